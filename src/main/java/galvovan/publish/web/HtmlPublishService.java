/*
 * Publishes a web publish profile as static HTML. It picks the models from the profile's settings,
 * with overrides taking precedence, writes one page per model and an index linking them into a
 * temporary folder, and hands that folder to the upload profile. PublishActions services found
 * through the extension framework are told before writing, after each model page, before uploading
 * and when the upload ends. Progress runs in two steps, writing then uploading, and the user can
 * abort after any model. The temporary folder is deleted in every outcome.
 */
package galvovan.publish.web;

import galvovan.language.Babel;
import galvovan.publish.RecentPublications;
import galvovan.publish.excel.PublishSorter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.ObjectMapper;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishActions;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.publish.custom.CustomPublishException;
import se.pelrabex.extensions.store.MTAttributeType;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTQuery;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.mt.tools.file.FileUtil;

/**
 * The PublishService of web publish profiles: writes index.html and a page per model (model-ID.html),
 * then hands the folder to the upload profile, calling the PublishActions services on the way.
 */
public class HtmlPublishService implements PublishService {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    @Override
    public boolean isCompatible(PublishProfile profile) {
        return profile instanceof WebPublishProfile;
    }

    @Override
    public boolean isImportCompatible(File profileFile) {
        try {
            // An unreadable or non-JSON file counts as incompatible, because Jackson's parse
            // errors are IOExceptions.
            return "web".equals(readProfile(profileFile).get("type"));
        } catch (IOException ex) {
            return false;
        }
    }

    /** Reads a profile file: a JSON object of the form the workspace keeps its profiles in. */
    @Override
    public PublishProfile importProfile(File profileFile) throws IOException {
        return new WebPublishProfile(readProfile(profileFile));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readProfile(File file) throws IOException {
        return new ObjectMapper().readValue(file, Map.class);
    }

    @Override
    public void publish(PublishProfile profile, UploadProfile uploadProfile, ProgressCallback progress,
            Map<String, Object> properties, boolean notifySubscribers, Map<String, Object> overrides)
            throws CustomPublishException, IOException {
        // Copied so the overrides never change the profile's own settings map.
        Map<String, Object> settings = new HashMap<>(((WebPublishProfile) profile).getSettings());
        settings.putAll(overrides);
        List<MTCompleteModel> models = findModels(ExtensionFramework.getStore().getCurrentWorkspace(), settings);
        List<PublishActions> actions = ExtensionFramework.getServices(PublishActions.class);
        // Pages are built in a fresh temporary folder, so the upload profile receives only this
        // publication's files.
        File target = Files.createTempDirectory("publish").toFile();
        try {
            progress.startProgress(2);
            progress.startStep(0, langBundle.getString("Publish.writing"), false);
            actions.forEach(a -> a.beforeWriteSteps(target));
            // IDs of the models in this publication; model pages link a breakdown only when its
            // model is among them.
            Set<Long> published = models.stream().map(MTModelHeader::getID).collect(Collectors.toSet());
            StringBuilder index = new StringBuilder("<h1>").append(escape(profile.getTitle())).append("</h1>\n<ul>\n");
            for (int i = 0; i < models.size(); i++) {
                MTCompleteModel model = models.get(i);
                index.append("<li>").append(link(model)).append("</li>\n");
                List<MTCompleteVertex> vertices = PublishSorter.sortFlowOrder(model);
                write(target, "model-" + model.getID() + ".html", model.getTitle(), modelPage(model, vertices, published));
                actions.forEach(a -> a.afterWriteModel(model, vertices));
                // Integer percent of models written; with three models this gives 33, 66, then
                // 100.
                progress.stepProgress(100 * (i + 1) / models.size());
                if (progress.isUserAborting()) {
                    progress.aborted();
                    // Aborting returns before the index is written and before any upload, so the
                    // target folder is left untouched; the finally block still deletes the
                    // temporary folder.
                    return;
                }
            }
            write(target, "index.html", profile.getTitle(), index.append("</ul>\n").toString());
            progress.startStep(1, langBundle.getString("Publish.uploading"), true);
            actions.forEach(a -> a.beforeUpload(uploadProfile, target));
            // an earlier publication's pages go, other files stay
            uploadProfile.upload(target, (path, name) -> name.equals("index.html") || name.matches("model-\\d+\\.html"), progress);
            actions.forEach(a -> a.uploadFinished(notifySubscribers));
            // Records the upload profile among the recent publications and releases that instance
            // right away.
            RecentPublications recent = new RecentPublications();
            recent.addLocation(uploadProfile);
            recent.dispose();
            progress.finished();
        } catch (UploadException ex) {
            // Upload failures reach the caller as a CustomPublishException with the same message.
            throw new CustomPublishException(ex.getMessage(), ex);
        } finally {
            // Runs on success, failure and abort alike.
            FileUtil.deltree(target);
        }
    }

    /** The profile's models: from the start model (following breakdowns if set) or all, only locked if set. */
    private static List<MTCompleteModel> findModels(MTWorkspace ws, Map<String, Object> settings) {
        Object uuid = settings.get("startModel");
        MTModelHeader start = uuid == null ? null : ws.findModel(uuid.toString());
        // Only a Boolean true turns on followBreakdowns; the string "true" does not.
        List<Long> ids = start == null ? ws.findModelIDs()
                : Boolean.TRUE.equals(settings.get("followBreakdowns")) ? PublishSorter.sortModelFlowOrder(start.load())
                : List.of(start.getID());
        MTQuery.Selection<MTCompleteModel> selection = ws.createQuery().models().select(ids);
        if (Boolean.TRUE.equals(settings.get("onlyLocked"))) {
            selection.withLockedRevisions(false);
        }
        List<MTCompleteModel> models = selection.execute().getResults();
        // Puts the query results back into the order of ids, so the index and the pages follow the
        // flow order.
        models.sort((a, b) -> ids.indexOf(a.getID()) - ids.indexOf(b.getID()));
        return models;
    }

    private static String modelPage(MTCompleteModel model, List<MTCompleteVertex> vertices, Set<Long> published) {
        List<MTAttributeType> types = ExtensionFramework.getStore().getCurrentRepository().findAttributeTypes();
        StringBuilder sb = new StringBuilder("<p><a href=\"index.html\">").append(escape(langBundle.getString("All_models")))
                .append("</a></p>\n<h1>").append(escape(model.getTitle())).append("</h1>\n");
        for (MTCompleteVertex v : vertices) {
            MTCompleteSymbol symbol = v.getSymbol();
            sb.append("<h2>").append(escape(symbol.getTitle())).append("</h2>\n<p>").append(escape(symbol.getVariant().getName())).append("</p>\n");
            for (MTAttributeType type : types) {
                String value = symbol.getAttribute(type);
                // Empty and absent values get no heading.
                if (value != null && !value.isEmpty()) {
                    // rich text is HTML already; plain text is escaped
                    sb.append("<h3>").append(escape(type.getTitle())).append("</h3>\n<div>")
                            .append("se.pelrabex.rich.text".equals(type.getDataType()) ? value.replaceAll("(?is)<head>.*?</head>|</?(html|body)[^>]*>", "")
                                    : escape(value).replace("\n", "<br>"))
                            .append("</div>\n");
                }
            }
            // A breakdown outside this publication is shown as plain text, so the page never links
            // to a page that was not written.
            for (MTModelHeader breakdown : symbol.findBreakdownHeaders()) {
                sb.append("<p>").append(escape(langBundle.getString("Publish.breakdown"))).append(' ')
                        .append(published.contains(breakdown.getID()) ? link(breakdown) : escape(breakdown.getTitle())).append("</p>\n");
            }
        }
        return sb.toString();
    }

    private static String link(MTModelHeader model) {
        // Page names follow model-ID.html; for example, model 42 links to model-42.html, which
        // matches the files written and the pattern the upload clears.
        return "<a href=\"model-" + model.getID() + ".html\">" + escape(model.getTitle()) + "</a>";
    }

    private static void write(File folder, String name, String title, String body) throws IOException {
        // The meta charset matches the UTF-8 encoding the file is written in.
        Files.writeString(new File(folder, name).toPath(), "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>"
                + escape(title) + "</title>\n</head>\n<body>\n" + body + "</body>\n</html>\n", StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        // & is replaced first so the entities added next are not escaped again; for example, "a<b"
        // becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

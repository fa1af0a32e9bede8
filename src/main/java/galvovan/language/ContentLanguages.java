/*
 * "New language..." and "Edit language..." of the main window: the content languages of the open repository.
 */
package galvovan.language;

import galvovan.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAttributeTypeHeader;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.extensions.store.MTQuery;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.ui.ProgressCallback;

public final class ContentLanguages
{
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    private ContentLanguages()
    {
    }

    /** Asks for a new language, then creates it, copying the texts of the chosen language, while a progress dialog shows the steps. */
    public static void showNewLanguageDialog()
    {
        MTStore store = ExtensionFramework.getStore();
        MTRepository repository = store.getCurrentRepository();
        // Without an open repository there is nowhere to add a language, so no dialog is shown.
        if (repository == null) {
            return;
        }
        // The dialog gets the store's current languages; the chosen copy-from language, name and
        // locale are read from it later, on the worker thread.
        CreateLanguageDialog dialog = new CreateLanguageDialog(null, true, store.getCurrentLanguages());
        dialog.setLocationRelativeTo(Application.getMainFrame());
        if (dialog.showDialog() != CreateLanguageDialog.OK_OPTION) {
            return;
        }
        // The dictionary is passed on only when hyphenation is checked; otherwise the new language
        // gets null.
        String dictionary = dialog.isHyphenated() ? dialog.getHyphenationDictionary() : null;
        CreateLanguageProgress progress = new CreateLanguageProgress(null, true, () -> { });
        // The copying runs on its own thread while the progress dialog is shown. A null result
        // from createLanguage means the user aborted, and any exception is handed to the progress
        // dialog instead of being thrown.
        new Thread(() -> {
            try {
                if (createLanguage(repository, dialog.getCopyFromLanguage(), dialog.getLanguageName(),
                        dialog.getLanguageLocale(), dictionary, progress) == null) {
                    progress.aborted();
                } else {
                    progress.finished();
                }
            } catch (Exception ex) {
                progress.exception(ex);
            }
        }, "Create language").start();
    }

    /** Edits the title, locale and hyphenation dictionary of the current language. */
    public static void showEditLanguageDialog()
    {
        MTStore store = ExtensionFramework.getStore();
        MTLanguage language = store.getCurrentLanguage();
        if (language == null) {
            return;
        }
        CreateLanguageDialog dialog = new CreateLanguageDialog(null, true, store.getCurrentLanguages());
        dialog.setLocationRelativeTo(Application.getMainFrame());
        // All three settings are written and saved only on OK; cancelling leaves the language
        // unchanged.
        if (dialog.showDialogForEditing(language) == CreateLanguageDialog.OK_OPTION) {
            language.setTitle(dialog.getLanguageName());
            language.setLocale(dialog.getLanguageLocale());
            language.setHyphenationDictionary(dialog.isHyphenated() ? dialog.getHyphenationDictionary() : null);
            language.save();
        }
    }

    /**
     * Creates a language in the repository with the titles and attribute texts of another. The texts are
     * read first (a step per workspace, then the repository's types), and the language is added only
     * when the user has not aborted meanwhile.
     *
     * @return the new language, or null when the user aborted
     */
    static MTLanguage createLanguage(MTRepository repository, MTLanguage copyFrom, String title, MTLocale locale,
            String dictionary, ProgressCallback progress)
    {
        // Attribute types are read once and serve two uses: as objects whose own titles are
        // copied, and as the keys of the texts copied for every object.
        List<MTWorkspace> workspaces = repository.findWorkspaces();
        List<MTAttributeTypeHeader> attributeTypes = repository.findAttributeTypeHeaders();
        List<Consumer<MTLanguage>> copies = new ArrayList<>();
        // One step per workspace, one for the repository's types and one for saving. With 3
        // workspaces the steps are 0 to 2, then 3 for types and 4 for saving.
        progress.startProgress(workspaces.size() + 2);
        // The bound is inclusive: the extra pass at step == workspaces.size() collects the
        // attribute and layer types instead of workspace content.
        for (int step = 0; step <= workspaces.size(); step++) {
            List<MTDataObject> objects = new ArrayList<>();
            if (step < workspaces.size()) {
                MTQuery query = workspaces.get(step).createQuery();
                objects.addAll(query.models().selectAll().execute().getResults());
                objects.addAll(query.symbols().selectAll().execute().getResults());
                objects.addAll(query.documents().selectAll().execute().getResults());
                objects.addAll(query.documentTypes().selectAll().execute().getResults());
                objects.addAll(query.variables().selectAll().execute().getResults());
                objects.addAll(query.lists().selectAll().execute().getResults());
                progress.startStep(step, langBundle.getString("ContentLanguages.copying")
                        .replace("###", workspaces.get(step).getTitle()), false);
            } else {
                objects.addAll(attributeTypes);
                // Layer types are read through the first workspace's query, so with no workspace
                // none are copied.
                if (!workspaces.isEmpty()) {
                    objects.addAll(workspaces.get(0).createQuery().layerTypes().selectAll().execute().getResults());
                }
                progress.startStep(step, langBundle.getString("ContentLanguages.copyingTypes"), false);
            }
            for (int i = 0; i < objects.size(); i++) {
                // Checked before each object. Returning here happens before
                // repository.createLanguage, so an abort leaves the repository without a partial
                // language.
                if (progress.isUserAborting()) {
                    return null;
                }
                copyTexts(objects.get(i), copyFrom, attributeTypes, copies);
                // Percent of the current step: with 4 objects the bar shows 25, 50, 75 and 100.
                progress.stepProgress((i + 1) * 100 / objects.size());
            }
        }
        progress.startStep(workspaces.size() + 1, langBundle.getString("ContentLanguages.saving"), true);
        MTLanguage language = repository.createLanguage();
        language.setTitle(title);
        language.setLocale(locale);
        language.setHyphenationDictionary(dictionary);
        // The deferred copies can only run now, because the target language exists only from
        // createLanguage on; each writes one title or attribute text into it.
        copies.forEach(copy -> copy.accept(language));
        language.save();
        return language;
    }

    private static void copyTexts(MTDataObject object, MTLanguage copyFrom, List<MTAttributeTypeHeader> attributeTypes,
            List<Consumer<MTLanguage>> copies)
    {
        // Records writes instead of doing them, capturing the object, type and text. Null titles
        // and values are skipped, so the new language gets no entry where the source language has
        // none.
        String title = object.getTitle(copyFrom);
        if (title != null) {
            copies.add(language -> object.setTitle(language, title));
        }
        for (MTAttributeTypeHeader type : attributeTypes) {
            String value = object.getAttribute(type, copyFrom);
            if (value != null) {
                copies.add(language -> object.setAttribute(type, language, value));
            }
        }
    }
}

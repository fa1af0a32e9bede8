/*
 * Builds an HSSF workbook in memory and writes it to the given path. The summary sheet gets a
 * header and one row per chosen model: title, type, symbol count and, with extended set, one
 * column per description type. With includeModels set, each model also gets its own sheet with one
 * row per symbol in flow order. Description types whose UUID is in the excluded set are left out
 * everywhere. The workbook sits in a field only during publish, so that sheetName can check which
 * names are taken, and dispose closes it.
 */
package galvovan.publish.excel;

import galvovan.language.Babel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAttributeType;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * Writes the chosen models to an Excel (.xls) file: a summary sheet and, unless summary only, a sheet per model.
 */
public class PublishExcel {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final String path;
    private final Set<Long> models;
    private final boolean includeModels;
    private final boolean extended;
    private final Set<String> excludedDescriptionTypes;
    private HSSFWorkbook workbook;

    public PublishExcel(String path, Set<Long> models, boolean includeModels, boolean extended, Set<String> excludedDescriptionTypes) {
        this.path = path;
        this.models = models;
        this.includeModels = includeModels;
        this.extended = extended;
        this.excludedDescriptionTypes = excludedDescriptionTypes;
    }

    /**
     * Writes the file; the models come in the flow order of the start model chosen for publishing, the
     * others after them by title.
     */
    public boolean publish() throws IOException {
        MTStore store = ExtensionFramework.getStore();
        MTWorkspace ws = store.getCurrentWorkspace();
        List<MTAttributeType> types = store.getCurrentRepository().findAttributeTypes().stream()
                .filter(t -> !excludedDescriptionTypes.contains(t.getUUID())).collect(Collectors.toList());
        workbook = new HSSFWorkbook();
        Sheet summary = workbook.createSheet(WorkbookUtil.createSafeSheetName(langBundle.getString("Summary")));
        List<String> header = new ArrayList<>(List.of(langBundle.getString("Model"),
                langBundle.getString("Model_type"), langBundle.getString("Symbols")));
        if (extended) {
            types.forEach(t -> header.add(t.getTitle()));
        }
        addRow(summary, header);
        for (MTCompleteModel model : sortModels(ws, store.getRepositoryConnection().getStringProperty("publish.startModel"))) {
            // The flow-ordered vertices give both the symbol count here and the row order of the
            // model's sheet.
            List<MTCompleteVertex> vertices = PublishSorter.sortFlowOrder(model);
            List<String> row = new ArrayList<>(List.of(model.getTitle(), model.getType().getName(), Integer.toString(vertices.size())));
            if (extended) {
                types.forEach(t -> row.add(description(model, t)));
            }
            addRow(summary, row);
            if (includeModels) {
                Sheet sheet = workbook.createSheet(sheetName(model.getTitle()));
                List<String> symbolHeader = new ArrayList<>(List.of(langBundle.getString("Symbol"), langBundle.getString("Symbol_type")));
                // Model sheets always carry every non-excluded description type, whatever extended
                // says.
                types.forEach(t -> symbolHeader.add(t.getTitle()));
                addRow(sheet, symbolHeader);
                for (MTCompleteVertex v : vertices) {
                    List<String> symbolRow = new ArrayList<>(List.of(v.getSymbol().getTitle(), v.getSymbol().getVariant().getName()));
                    types.forEach(t -> symbolRow.add(description(v.getSymbol(), t)));
                    addRow(sheet, symbolRow);
                }
            }
        }
        try (OutputStream out = new FileOutputStream(path)) {
            workbook.write(out);
        } finally {
            // Runs whether or not the write fails, so the workbook is closed and the field cleared
            // in both cases.
            dispose();
        }
        return true;
    }

    /**
     * Can be called more than once: the null check skips a workbook already closed, and the field
     * is cleared after closing; a failure to close is only logged.
     */
    public void dispose() {
        try {
            if (workbook != null) {
                workbook.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(PublishExcel.class.getName()).log(Level.SEVERE, null, ex);
        }
        workbook = null;
    }

    private List<MTCompleteModel> sortModels(MTWorkspace ws, String startModelUUID) {
        List<MTCompleteModel> chosen = ws.createQuery().models().select(models).execute().getResults();
        // Sorts by title first, ignoring case, so models outside the start model's flow keep title
        // order among themselves.
        chosen.sort(Comparator.comparing(MTModelHeader::getTitle, String.CASE_INSENSITIVE_ORDER));
        // Without a start model setting, or when the setting names no model, only the title order
        // applies.
        MTModelHeader start = startModelUUID == null ? null : ws.findModel(startModelUUID);
        if (start != null) {
            List<Long> order = PublishSorter.sortModelFlowOrder(start.load());
            // List.sort is stable, so models missing from the flow order all share the key
            // order.size() and stay in title order after the flow-ordered ones. Example: flow
            // order [5, 3] and models A (ID 3), B (ID 7), C (ID 5) sorted by title get keys 1, 2,
            // 0, giving C, A, B.
            chosen.sort(Comparator.comparingInt(m -> order.contains(m.getID()) ? order.indexOf(m.getID()) : order.size()));
        }
        return chosen;
    }

    private String sheetName(String title) {
        String base = WorkbookUtil.createSafeSheetName(title);
        String name = base;
        // Tries " (2)", " (3)" and so on against the unchanged base until a name is free, cutting
        // the base so the suffix still fits the length limit. Example: with the 31-character
        // limit, a second sheet for a 31-character title keeps its first 27 characters plus "
        // (2)".
        for (int i = 2; workbook.getSheet(name) != null; i++) {
            String suffix = " (" + i + ")";
            name = base.substring(0, Math.min(base.length(), Workbook.MAX_SENSITIVE_SHEET_NAME_LEN - suffix.length())) + suffix;
        }
        return name;
    }

    /** The description as plain text: rich text loses its tags. */
    private static String description(MTDataObject object, MTAttributeType type) {
        String value = object.getAttribute(type);
        if (value == null) {
            return "";
        }
        if ("se.pelrabex.rich.text".equals(type.getDataType())) {
            // Strips every tag, then decodes a few entities; &amp; is decoded last, so "&amp;lt;"
            // ends as the text "&lt;" rather than "<".
            value = value.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&amp;", "&").trim();
        }
        return value;
    }

    private static void addRow(Sheet sheet, List<String> values) {
        // Rows are only ever appended from 0 without gaps, so the physical row count is the next
        // free index.
        Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
        for (int i = 0; i < values.size(); i++) {
            row.createCell(i).setCellValue(values.get(i));
        }
    }
}

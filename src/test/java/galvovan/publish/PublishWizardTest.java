/*
 * Checks publishing to Excel in two ways. The ordering services are called directly against a demo
 * repository. The publish wizard is also driven through its Swing windows until it writes .xls
 * files, whose sheet names are then compared. One repository is opened in open(), and its
 * workspace is kept in ws for the model lookups. Each GUI step follows the same pattern: a click
 * that may open a modal window is posted with invokeLater, the test thread finds that window and
 * edits it inside invokeAndWait, and waitFor polls before the next click.
 */
package galvovan.publish;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.AppData;
import galvovan.TestApp;
import galvovan.publish.excel.PublishSorter;
import galvovan.publish.wizard.ModelSelector;
import galvovan.publish.wizard.PublishWizard;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.mt.graph.ModelOrderGenerator;

/** The publish wizard to Excel; the sorter's orders, the read order and the locked filter. */
class PublishWizardTest {

    /**
     * Workspace of the repository opened in open(); model() queries it, so it must be set before
     * any test runs.
     */
    private static MTWorkspace ws;

    @BeforeAll
    static void open() throws Exception {
        TestApp.start();
        MTStore store = ExtensionFramework.getStore();
        // Creates a repository named PublishWizard in the folder held by the
        // AppData.REPOS_PROPERTY system property, fills it from the demo repository.json and opens
        // it; the current workspace is read only after open().
        MTLocalRepositoryConnection.create(store, new File(System.getProperty(AppData.REPOS_PROPERTY)), "PublishWizard",
                MTStore.class.getResource("/demo/repository.json")).open();
        ws = store.getCurrentWorkspace();
    }

    private static MTCompleteModel model(String title) {
        // Fetches every model and keeps the first whose title is exactly equal; get() throws
        // NoSuchElementException when no model has that title, which fails the calling test.
        return ws.createQuery().models().selectAll().execute().getResults().stream().filter(m -> m.getTitle().equals(title)).findFirst().get();
    }

    private static List<String> titles(List<MTCompleteVertex> vertices) {
        // Keeps the order of the input vertices, so the assertions below compare orders, not just
        // sets.
        return vertices.stream().map(v -> v.getSymbol().getTitle()).collect(Collectors.toList());
    }

    @Test
    void readOrderFollowsTheEdgesFromTheSymbolsNoEdgeEnters() {
        MTCompleteModel receive = model("Receive order");
        ModelOrderGenerator gen = ExtensionFramework.getService(ModelOrderGenerator.class);
        // With a filter that accepts every vertex, the read order holds all six symbols; the next
        // call drops only the ROLE symbol Sales and keeps the rest in the same order.
        assertEquals(List.of("Order received", "Register order", "Credit approved?", "Confirm order", "Order form", "Sales"),
                titles(gen.generateReadOrder(receive, v -> true)));
        assertEquals(List.of("Order received", "Register order", "Credit approved?", "Confirm order", "Order form"),
                titles(gen.generateReadOrder(receive, v -> v.getSymbol().getVariant() != SymbolType.ROLE)));
        assertEquals(List.of("Warehouse", "Pick goods", "Ship goods", "Order form"), titles(PublishSorter.sortFlowOrder(model("Deliver goods"))));
        // Alphabetical by title: "Order form" comes before "Order received" because f sorts before
        // r.
        assertEquals(List.of("Confirm order", "Credit approved?", "Order form", "Order received", "Register order", "Sales"),
                titles(PublishSorter.sortAlpha(receive)));
        MTCompleteModel customer = model("Customer order");
        // The model flow order is a list of IDs that starts at the given model; the wizard's first
        // export below writes its sheets in this same order after Summary.
        assertEquals(List.of(customer.getID(), receive.getID(), model("Deliver goods").getID()), PublishSorter.sortModelFlowOrder(customer));
        // Only Receive order comes back from this query; the wizard test matches this, since
        // Customer order is refused there as a locked start model while Receive order is accepted.
        assertEquals(List.of(receive.getID()), ws.createQuery().models().selectAll().withLockedRevisions(false).execute().getIDs(MTCompleteModel.class));
    }

    @Test
    void allModelsAreChosenBeforeTheChooserIsThere() throws Exception {
        List<List<Long>> chosen = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            ModelSelector selector = new ModelSelector(false);
            selector.retrieveSelectedModels(chosen::add);
            selector.dispose();
        });
        // The consumer was called exactly once, with an empty list, before invokeAndWait returned,
        // so the answer is delivered at once rather than through a later event.
        assertEquals(List.of(List.of()), chosen);
    }

    @Test
    void wizardExportsAllThenALockedSubset() throws Exception {
        File all = File.createTempFile("all", ".xls");
        File subset = File.createTempFile("subset", ".xls");
        // The fresh temp files are deleted so that export() can wait for length() > 0, because
        // File.length() is 0 for a file that does not exist.
        all.delete();
        subset.delete();

        Window w = showWizard();
        JLabel start = TestApp.find(w, JLabel.class, l -> "No model selected".equals(l.getText()));
        assertNotNull(start, "no start model shows its message");
        // Before a start model is chosen, neither Next nor Previous is enabled.
        waitFor(() -> button(w, "Next >").isEnabled() == false && button(w, "< Previous").isEnabled() == false);
        chooseStartModel(w, "Customer order");
        waitFor(() -> button(w, "Next >").isEnabled());
        TestApp.click(w, "Next >");
        waitFor(() -> button(w, "Next >").isEnabled());
        TestApp.click(w, "Next >");
        // Two Next clicks reach the page with the Export button; export() also waits for the
        // wizard to close.
        export(w, "Export", all);
        // Summary comes first, then one sheet per model in the order sortModelFlowOrder gave for
        // Customer order.
        assertEquals(List.of("Summary", "Customer order", "Receive order", "Deliver goods"), sheets(all));

        Window w2 = showWizard();
        // In this second wizard, Next becomes enabled without a start model being chosen.
        waitFor(() -> button(w2, "Next >").isEnabled());
        TestApp.click(w2, "Subset of models");
        // The model table is the one with two columns whose second is named Model; column 0 holds
        // the tick box.
        JTable models = TestApp.find(w2, JTable.class, t -> t.getColumnCount() == 2 && "Model".equals(t.getColumnName(1)));
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < models.getRowCount(); i++) {
                // Ticks only the Customer order row and clears every other row, on the event
                // thread like every direct Swing edit here.
                models.setValueAt("Customer order".equals(models.getValueAt(i, 1).toString()), i, 0);
            }
        });
        TestApp.click(w2, "Next >");
        waitFor(() -> button(w2, "Next >").isEnabled());
        TestApp.click(w2, "Only locked revisions");
        TestApp.click(w2, "Next >");
        // When only locked revisions are asked for, the Customer order start model is refused in a
        // message dialog.
        Window message = TestApp.waitForWindow(x -> x instanceof JDialog && "Invalid start model".equals(((JDialog) x).getTitle()));
        assertNotNull(TestApp.find(message, JOptionPane.class, p -> p.getMessage().equals("There is no locked version of the start model.")));
        SwingUtilities.invokeAndWait(message::dispose);
        waitFor(() -> button(w2, "< Previous").isEnabled());
        TestApp.click(w2, "< Previous");
        // Going back a page and swapping the start model for Receive order, which has a locked
        // revision, lets the wizard move on.
        chooseStartModel(w2, "Receive order");
        waitFor(() -> button(w2, "Next >").isEnabled());
        TestApp.click(w2, "Next >");
        waitFor(() -> button(w2, "Next >").isEnabled());
        TestApp.click(w2, "Next >");
        export(w2, "Export", subset);
        // Only the Summary sheet and the Receive order sheet are written.
        assertEquals(List.of("Summary", "Receive order"), sheets(subset));
    }

    private static Window showWizard() throws Exception {
        // Posted rather than run with invokeAndWait, so the test thread stays free to find and
        // drive the wizard before the call returns.
        SwingUtilities.invokeLater(() -> PublishWizard.showWizard(null));
        // Skips wizards that were returned before, so the second call does not hand back the
        // first, already closed window.
        Window w = TestApp.waitForWindow(x -> x instanceof PublishWizard && !seen.contains(x));
        seen.add(w);
        return w;
    }

    /**
     * Every wizard window that showWizard has returned so far, shared by all tests.
     */
    private static final List<Window> seen = new ArrayList<>();

    private static void chooseStartModel(Window wizard, String title) throws Exception {
        // The button labelled ... opens the model chooser dialog.
        AbstractButton dots = TestApp.find(wizard, AbstractButton.class, b -> "...".equals(b.getText()));
        SwingUtilities.invokeLater(dots::doClick);
        Window chooser = TestApp.waitForWindow(x -> x instanceof JDialog && "Choose model".equals(((JDialog) x).getTitle()));
        @SuppressWarnings("unchecked")
        JList<Object> list = TestApp.find(chooser, JList.class, l -> true);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Compares each entry's toString() with the title; if several match, the last
                // stays selected, and if none match, nothing is selected and the wait below fails.
                if (title.equals(list.getModel().getElementAt(i).toString())) {
                    list.setSelectedIndex(i);
                }
            }
        });
        TestApp.click(chooser, "OK");
        // Finished once the wizard shows a label with the chosen title.
        waitFor(() -> TestApp.find(wizard, JLabel.class, l -> title.equals(l.getText())) != null);
    }

    private static void export(Window wizard, String button, File file) throws Exception {
        // Checks for null first, because button() returns null until the page holding that button
        // is shown.
        waitFor(() -> button(wizard, button) != null && button(wizard, button).isEnabled());
        // Posted because the click opens a file chooser dialog that would block the caller until
        // it closed.
        SwingUtilities.invokeLater(() -> button(wizard, button).doClick());
        Window dialog = TestApp.waitForWindow(x -> x instanceof JDialog && TestApp.find(x, JFileChooser.class, c -> true) != null);
        JFileChooser chooser = TestApp.find(dialog, JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // The export counts as done once the file has bytes and the wizard window has been
        // disposed.
        waitFor(() -> file.length() > 0 && !wizard.isDisplayable());
    }

    private static List<String> sheets(File file) throws Exception {
        // The wait in export() ends as soon as the file has any bytes, so this pause gives the
        // writer time to finish before POI reads the workbook.
        Thread.sleep(500);
        List<String> names = new ArrayList<>();
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(file))) {
            // Iterating the workbook yields its sheets in workbook order.
            for (Sheet s : wb) {
                names.add(s.getSheetName());
            }
        }
        return names;
    }

    private static AbstractButton button(Window w, String text) {
        return TestApp.find(w, AbstractButton.class, b -> text.equals(b.getText()));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 200 times with 50 ms pauses, about 10 seconds, then asserts one final check
        // so that a timeout fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

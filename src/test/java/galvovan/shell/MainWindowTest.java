/*
 * Drives the main window opened on a new local repository. It covers showing and closing,
 * switching workspaces and languages, creating new models, the demo licence limit, the allowed
 * model types property, and opening models and symbols as pages. open builds each repository from
 * the demo template, adding a second workspace, an image and optional model copies, and writes the
 * result to a temp file. close shuts the workspace and any dialogs after each test. Swing state is
 * read and changed through onEdt, and waitFor polls conditions on the event thread.
 */
package galvovan.shell;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.Application;
import galvovan.RepositoryConfigurationManager;
import galvovan.TestApp;
import galvovan.gui.SwitchLanguagePopup;
import galvovan.gui.WorkspaceMenu;
import galvovan.repository.manager.RepositoryManager;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSwimlaneModel;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;
import se.pelrabex.extensions.ui.ShellNotificationHTML;
import se.pelrabex.mt.gui.CreateSwimlaneDialog;
import se.pelrabex.mt.gui.NewModelDialog;

class MainWindowTest {

    /**
     * Bytes of a 4×3 PNG, stored as image 900 in the template and compared with what the dbimage
     * URL returns.
     */
    private static final byte[] PNG = png();
    /**
     * Counter giving each repository its own title, "Shell test 1", "Shell test 2" and so on.
     */
    private static int count;
    private MTStore store;
    private MTLocalRepositoryConnection conn;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @AfterEach
    void close() throws Exception {
        // Closes the workspace on the event thread first, then disposes whatever dialogs are still
        // open.
        onEdt(() -> Application.closeWorkspace(false, false));
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog) {
                SwingUtilities.invokeAndWait(w::dispose);
            }
        }
    }

    /** The demo repository with an image (ID 900), a newer second workspace "Second" and extra models. */
    private MainWindow open(int extraModels) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode root = (ObjectNode) mapper.readTree(MTStore.class.getResource("/demo/repository.json"));
        ArrayNode workspaces = (ArrayNode) root.get("workspaces");
        ObjectNode main = (ObjectNode) workspaces.get(0);
        // The second workspace is a deep copy of the first, given its own id, uuid, title and
        // creation date, and not marked as default.
        ObjectNode second = main.deepCopy();
        second.put("id", 901).put("uuid", UUID.randomUUID().toString()).put("title", "Second")
                .put("defaultWorkspace", false).put("creationDate", "2024-06-01T09:00:00Z");
        ArrayNode secondModels = (ArrayNode) second.get("models");
        // Index 2 is removed before index 1 so the first removal does not shift the second; only
        // the first model is left, and its title under that key becomes "Customer order v2".
        secondModels.remove(2);
        secondModels.remove(1);
        ((ObjectNode) secondModels.get(0).get("title")).put("11111111-1111-4111-8111-111111111111", "Customer order v2");
        workspaces.add(second);
        // Jackson writes the byte array as a base64 string in the JSON.
        main.putArray("images").addObject().put("id", 900).put("uuid", UUID.randomUUID().toString())
                .put("mimeType", "image/png").put("data", PNG);
        ArrayNode models = (ArrayNode) main.get("models");
        for (int i = 0; i < extraModels; i++) {
            // Copies of model 2 with ids 950, 951 and so on; open(7) adds ids 950 to 956, for 3 +
            // 7 = 10 models in the main workspace.
            models.add(((ObjectNode) models.get(2).deepCopy()).put("id", 950 + i).put("uuid", UUID.randomUUID().toString()));
        }
        File template = Files.createTempFile("template", ".json").toFile();
        mapper.writeValue(template, root);
        store = ExtensionFramework.getStore();
        conn = MTLocalRepositoryConnection.create(store, store.getLocalServer().getRepositoriesFolder(),
                "Shell test " + ++count, template.toURI().toURL());
        Application.openRepository(conn);
        return MainWindow.getInstance();
    }

    private static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Runs the task on the event thread and returns its result; a checked exception is wrapped in
     * IllegalStateException, which invokeAndWait passes on as an InvocationTargetException.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        return result.get();
    }

    private static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Each check runs on the event thread, up to 100 times with 50 ms pauses, before the final
        // assertion.
        for (int i = 0; i < 100 && !onEdt(condition::getAsBoolean); i++) {
            Thread.sleep(50);
        }
        assertTrue(onEdt(condition::getAsBoolean));
    }

    private MTCompleteModel model(String title) {
        return store.getCurrentWorkspace().createQuery().models().selectAll().execute().getResults().stream()
                .filter(m -> m.getTitle().equals(title)).findFirst().get();
    }

    private static JMenuItem item(MainWindow w, String text) {
        for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = w.getJMenuBar().getMenu(i);
            // Null menus are skipped, and so are null items, which JMenu.getItem returns for
            // separators.
            for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static void press(ModelPage page, int x, int y, int clicks) throws Exception {
        onEdt(() -> {
            // A press followed by a click at the same point, both with the given click count; a
            // count of 2 acts as a double click.
            page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
            page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, clicks, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    void openingShowsTheMainWindowAndClosingReturnsToTheManager() throws Exception {
        MainWindow w = open(0);
        assertTrue(w.isShowing());
        assertSame(w, Application.getMainFrame());
        assertSame(w.getShell(), Application.getShell().get());
        assertSame(w.getShell(), ExtensionFramework.getService(Shell.class));
        assertSame(w.getBinder(), ExtensionFramework.getService(Binder.class));
        assertFalse(RepositoryManager.instance().isVisible());
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
            if (w.getJMenuBar().getMenu(i) != null) {
                menus.add(w.getJMenuBar().getMenu(i).getText());
            }
        }
        // Only non-null menus are collected, and they must appear in exactly this order.
        assertEquals(Arrays.asList("File", "Edit", "View", "Switch workspace", "Revision", "Tools", "Help"), menus);

        AtomicInteger fired = new AtomicInteger();
        w.getShell().addNotification(ShellNotification.newShellNotification(ShellNotification.Category.ERROR, "Oops",
                ShellNotificationHTML.create().paragraph("Something failed").link("Report...", 7, fired::set)));
        JEditorPane pane = onEdt(() -> TestApp.find(w, JEditorPane.class, p -> p.getText().contains("Something failed")));
        onEdt(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "#7")));
        assertEquals(7, fired.get());

        // Closing the window must drop the shell and binder services, close the repository and
        // bring back the repository manager as the main frame.
        onEdt(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertFalse(Application.getShell().isPresent());
        assertNull(ExtensionFramework.getService(Shell.class));
        assertNull(store.getCurrentRepository());
        assertTrue(RepositoryManager.instance().isVisible());
        assertSame(RepositoryManager.instance(), Application.getMainFrame());
        // Opening again must create a new MainWindow instead of reusing the closed one.
        MainWindow again = open(0);
        assertNotSame(w, again);
        assertTrue(again.isShowing());
        assertFalse(RepositoryManager.instance().isVisible());
    }

    @Test
    void theWorkspaceMenuSwitchesToTheOtherWorkspace() throws Exception {
        MainWindow w = open(0);
        // A model is opened first, so the switch can be checked to close its page.
        onEdt(() -> w.open(model("Receive order")));
        WorkspaceMenu menu = onEdt(() -> TestApp.find(w.getJMenuBar(), WorkspaceMenu.class, m -> true));
        onEdt(() -> menu.setPopupMenuVisible(true));
        // The menu fills its items after it is shown, so the test waits until both workspaces are
        // listed.
        waitFor(() -> menu.getItemCount() == 2);
        assertEquals("Second", menu.getItem(0).getText());
        assertTrue(menu.getItem(0).isEnabled());
        assertEquals("Main", menu.getItem(1).getText());
        // The current workspace, Main, is listed but disabled; clicking the enabled Second
        // switches to it.
        assertFalse(menu.getItem(1).isEnabled());
        onEdt(() -> {
            menu.setPopupMenuVisible(false);
            menu.getItem(0).doClick();
        });
        assertEquals("Second", store.getCurrentWorkspace().getTitle());
        assertTrue(w.getBinder().findAllPages().isEmpty());
        // Clicked with invokeLater, not invokeAndWait, so the test thread can go on to wait for
        // the dialog while the click runs.
        SwingUtilities.invokeLater(item(w, "Open model...")::doClick);
        OpenModelDialog chooser = (OpenModelDialog) TestApp.waitForWindow(x -> x instanceof OpenModelDialog);
        JList<?> list = onEdt(() -> TestApp.find(chooser, JList.class, l -> true));
        // Second kept only one model, under its new title.
        assertEquals(1, list.getModel().getSize());
        assertEquals("Customer order v2", ((MTCompleteModel) list.getModel().getElementAt(0)).getTitle());
    }

    @Test
    void switchingTheLanguageShowsTitlesInTheOtherLanguage() throws Exception {
        MainWindow w = open(0);
        onEdt(() -> w.open(model("Receive order")));
        JButton button = onEdt(() -> TestApp.find(w.getJMenuBar(), JButton.class, b -> "English".equals(b.getText())));
        onEdt(() -> button.doClick());
        SwitchLanguagePopup popup = (SwitchLanguagePopup) TestApp.waitForWindow(x -> x instanceof SwitchLanguagePopup);
        JList<?> list = onEdt(() -> TestApp.find(popup, JList.class, l -> true));
        onEdt(() -> {
            // Index 1 in the language list is the one whose title the assertions below expect,
            // "Svenska".
            list.setSelectedIndex(1);
            popup.close(true);
        });
        // The open page's tab title changes to the model's title in the new language.
        waitFor(() -> w.getBinder().getTitleAt(0).equals("Ta emot order"));
        assertEquals("Svenska", button.getText());
        assertEquals("Svenska", store.getCurrentLanguage().getTitle());
    }

    private NewModelDialog newModelDialog(MainWindow w) throws Exception {
        SwingUtilities.invokeLater(item(w, "New model...")::doClick);
        return (NewModelDialog) TestApp.waitForWindow(x -> x instanceof NewModelDialog);
    }

    private void fill(NewModelDialog d, String name, ModelType type) throws Exception {
        onEdt(() -> {
            TestApp.find(d, JTextField.class, t -> true).setText(name);
            TestApp.find(d, JComboBox.class, c -> true).setSelectedItem(type);
        });
    }

    @Test
    void newModelsAreCreatedSavedAndOpened() throws Exception {
        MainWindow w = open(0);
        NewModelDialog d = newModelDialog(w);
        JButton ok = onEdt(() -> TestApp.find(d, JButton.class, b -> "OK".equals(b.getText())));
        // OK stays disabled both with no name and with a name of spaces only.
        assertFalse(ok.isEnabled());
        fill(d, "   ", ModelType.PROCESS_MODEL);
        assertFalse(ok.isEnabled());
        fill(d, "Order handling", ModelType.PROCESS_MODEL);
        onEdt(() -> ok.doClick());
        waitFor(() -> w.getCurrentModel() != null && w.getCurrentModel().getTitle().equals("Order handling"));
        // Three demo models plus the new one give 4.
        assertEquals(4, store.getCurrentRepository().findModelCount());

        NewModelDialog d2 = newModelDialog(w);
        fill(d2, "Lanes", ModelType.SWIMLANE_MODEL);
        SwingUtilities.invokeLater(TestApp.find(d2, JButton.class, b -> "OK".equals(b.getText()))::doClick);
        Window lanes = TestApp.waitForWindow(x -> x instanceof CreateSwimlaneDialog);
        // The swimlane dialog's defaults are accepted as shown.
        TestApp.click(lanes, "OK");
        waitFor(() -> w.getCurrentModel() != null && w.getCurrentModel().getTitle().equals("Lanes"));
        MTSwimlaneModel swimlane = (MTSwimlaneModel) w.getCurrentModel();
        // With the defaults, a ROLE is linked to an ACTIVITY by RESPONSIBLE.
        assertEquals(EdgeType.RESPONSIBLE, swimlane.getSwimlaneSettings().get(SymbolType.ROLE).get(SymbolType.ACTIVITY));
        assertEquals(2, w.getBinder().findAllPages().size());
        // The repository file is read from disk to show both new models were saved, not only
        // created in memory.
        String saved = new String(Files.readAllBytes(new File(conn.getDataSource().getDirectory(), "repository.json").toPath()), "UTF-8");
        assertTrue(saved.contains("Order handling") && saved.contains("Lanes"));
    }

    @Test
    void theDemoLicenceRefusesModelsPastItsLimit() throws Exception {
        MainWindow w = open(7);
        // 3 demo models plus 7 copies reach the demo licence's limit of 10.
        assertEquals(10, store.getCurrentRepository().findModelCount());
        NewModelDialog d = newModelDialog(w);
        fill(d, "One too many", ModelType.PROCESS_MODEL);
        SwingUtilities.invokeLater(TestApp.find(d, JButton.class, b -> "OK".equals(b.getText()))::doClick);
        Window message = TestApp.waitForWindow(x -> x instanceof JDialog && "Demo license restriction".equals(((JDialog) x).getTitle()));
        TestApp.click(message, "OK");
        // Fixed pause for the refused creation to settle before the model count is checked again.
        Thread.sleep(300);
        assertEquals(10, store.getCurrentRepository().findModelCount());
        assertTrue(w.getBinder().findAllPages().isEmpty());
    }

    @Test
    void theRepositoryPropertyListsTheAllowedModelTypes() throws Exception {
        MainWindow w = open(0);
        // Without the property every ModelType is allowed, in enum order.
        assertEquals(Arrays.asList(ModelType.values()), RepositoryConfigurationManager.instance().getAllowedModels());
        conn.setStringProperty(RepositoryConfigurationManager.ALLOWED_MODEL_TYPES, "SWIMLANE_MODEL, PROCESS_MODEL");
        // The result follows enum order, not the order written in the property.
        assertEquals(Arrays.asList(ModelType.PROCESS_MODEL, ModelType.SWIMLANE_MODEL), RepositoryConfigurationManager.instance().getAllowedModels());
        NewModelDialog d = onEdt(() -> new NewModelDialog(w, store, null, null));
        assertEquals(2, TestApp.find(d, JComboBox.class, c -> true).getItemCount());
        conn.setStringProperty(RepositoryConfigurationManager.ALLOWED_MODEL_TYPES, null);
        // Clearing the property restores the full list, six types here.
        assertEquals(6, RepositoryConfigurationManager.instance().getAllowedModels().size());
    }

    @Test
    void modelsOpenAsPagesAndSymbolsAreSelected() throws Exception {
        MainWindow w = open(0);
        SwingUtilities.invokeLater(item(w, "Open model...")::doClick);
        OpenModelDialog chooser = (OpenModelDialog) TestApp.waitForWindow(x -> x instanceof OpenModelDialog);
        onEdt(() -> TestApp.find(chooser, JList.class, l -> true).setSelectedValue(model("Customer order"), false));
        TestApp.click(chooser, "OK");
        waitFor(() -> w.getCurrentModelPage() != null);
        ModelPage page = w.getCurrentModelPage();
        assertEquals("Customer order", w.getBinder().getTitleAt(0));
        List<Object> selections = new ArrayList<>();
        w.addSelectionListener(selections::add);

        // With one click at this point the page selects the "Receive order" symbol, and the
        // listener gets the same object.
        press(page, 100, 70, 1);
        assertEquals("Receive order", ((MTCompleteSymbol) page.getSelection()).getTitle());
        assertSame(page.getSelection(), selections.get(selections.size() - 1));
        // A double click at the same point opens "Receive order" as a second page.
        press(page, 100, 70, 2);
        assertEquals(2, w.getBinder().findAllPages().size());
        assertEquals("Receive order", w.getCurrentModel().getTitle());

        Binder binder = ExtensionFramework.getService(Binder.class);
        assertSame(page, binder.findPageByContent(model("Customer order")));
        // Pages can be found by content or by the tag "model:" plus the model's UUID; an unknown
        // tag gives an empty Optional.
        assertSame(page, binder.findPageByTag("model:" + model("Customer order").getUUID()).get());
        assertFalse(binder.findPageByTag("model:none").isPresent());
        // Opening a model that already has a page selects that page instead of adding one.
        onEdt(() -> Application.open(model("Customer order")));
        assertEquals(2, binder.findAllPages().size());
        assertSame(page, binder.getSelectedPage());

        // With layer 23 hidden, the same point hits no symbol, so the model itself becomes the
        // selection.
        page.setLayerHidden(23, true);
        press(page, 100, 70, 1);
        assertSame(model("Customer order"), page.getSelection());

        MTCompleteSymbol warehouse = store.getCurrentWorkspace().createQuery().symbols().select(Arrays.asList(222L)).execute().getResults().get(0);
        // Opening a symbol opens the model that holds it, "Deliver goods", as a third page with
        // that symbol selected.
        onEdt(() -> Application.open(warehouse));
        assertEquals("Deliver goods", w.getCurrentModel().getTitle());
        assertEquals(warehouse, w.getCurrentModelPage().getSelectedSymbol());
        assertEquals(3, binder.findAllPages().size());

        // The dbimage URL handler serves image 900 with its stored MIME type and exactly the bytes
        // written into the template.
        URLConnection image = new URL("dbimage://900").openConnection();
        assertEquals("image/png", image.getContentType());
        try (InputStream in = image.getInputStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }
}

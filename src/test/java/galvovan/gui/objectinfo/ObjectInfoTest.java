/*
 * Tests the object info loader, the object info panel and the object info settings against a
 * temporary copy of the demo repository. The class setup appends five copies of the third model of
 * the first workspace to that copy and opens it through a local repository connection kept in
 * static fields for every test. Tests find symbols by title through symbol(), run Swing calls
 * through invokeAndWait, and poll with waitFor because the model loads tabs on its own executor.
 * The settings test restores the saved tab order in a finally block so the profile is left as it
 * was found.
 */
package galvovan.gui.objectinfo;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.ApplicationProfileManager;
import galvovan.TestApp;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.mt.server.Pair;
import se.pelrabex.mt.ui.UIHyperlinkLabel;

/** Object info panel and its loader; object info settings. */
class ObjectInfoTest {

    /**
     * Shared by every test; the connection is opened once in open() and closed once in close().
     */
    private static MTStore store;
    private static MTLocalRepositoryConnection conn;

    /** The demo repository with "Deliver goods" copied five times: "Order form" is used in seven models. */
    @BeforeAll
    static void open() throws Exception {
        TestApp.start();
        ObjectMapper mapper = new ObjectMapper();
        // The JSON is read as a mutable tree so models can be appended before it is written out as
        // the template of the new repository.
        ObjectNode root = (ObjectNode) mapper.readTree(MTStore.class.getResource("/demo/repository.json"));
        ArrayNode models = (ArrayNode) root.get("workspaces").get(0).get("models");
        for (int i = 0; i < 5; i++) {
            // Each deep copy of the model at index 2 gets ids 960 to 964 and a fresh random uuid,
            // so no two models share either field.
            models.add(((ObjectNode) models.get(2).deepCopy()).put("id", 960 + i).put("uuid", UUID.randomUUID().toString()));
        }
        // The edited tree goes to a temp file whose URL is passed to create() as the repository
        // template.
        File template = Files.createTempFile("objectinfo", ".json").toFile();
        mapper.writeValue(template, root);
        store = ExtensionFramework.getStore();
        conn = MTLocalRepositoryConnection.create(store, store.getLocalServer().getRepositoriesFolder(),
                "Object info test", template.toURI().toURL());
        conn.open();
    }

    @AfterAll
    static void close() {
        conn.close();
    }

    @SuppressWarnings("unchecked")
    @Test
    void loaderLimitsListsAndCountsAll() {
        ObjectInfoLoader loader = new ObjectInfoLoader(store, symbol("Order form"));
        // Passing false then true gives the limited load: the map holds only LIMIT entries, while
        // getResultSize still reports the full count of seven.
        Map<MTModelHeader, Boolean> limited = (Map<MTModelHeader, Boolean>) loader.loadTab(TabType.Participates, false, true);
        assertEquals(ObjectInfoLoader.LIMIT, limited.size());
        assertEquals(7, loader.getResultSize());
        // Passing true then false loads every model; the Boolean value of each entry marks whether
        // that model is the symbol's home.
        Map<MTModelHeader, Boolean> all = (Map<MTModelHeader, Boolean>) loader.loadTab(TabType.Participates, true, false);
        assertEquals(7, all.size());
        // its home is the first model that holds it
        assertEquals(List.of("Receive order"), all.entrySet().stream().filter(Map.Entry::getValue)
                .map(e -> e.getKey().getTitle()).collect(Collectors.toList()));

        ObjectInfoLoader register = new ObjectInfoLoader(store, symbol("Register order"));
        // The Relationships tab returns a Pair whose first element is the list of relations and
        // whose second maps Long keys to values.
        Pair<List<?>, Map<Long, ?>> relations = (Pair<List<?>, Map<Long, ?>>) register.loadTab(TabType.Relationships, false, true);
        assertEquals(4, relations.getFirst().size());
        assertEquals(2, ((Map<?, ?>) register.loadTab(TabType.Descriptions, false, true)).size());
        assertEquals(1, ((List<?>) register.loadTab(TabType.Documents, false, true)).size());
        assertEquals(1, ((List<?>) register.loadTab(TabType.Lists, false, true)).size());
    }

    @Test
    void panelShowsCardsAndAllResultsOnMore() throws Exception {
        // Each model gets its own single-thread executor, so tab loading runs off the event thread
        // and the checks below must poll.
        ObjectInfoModel model = new ObjectInfoModel(store, Executors.newSingleThreadExecutor());
        ObjectInfoPanel panel = new ObjectInfoPanel(model);
        List<TabType> tabs = Arrays.asList(TabType.values());
        SwingUtilities.invokeAndWait(() -> panel.reset(tabs));
        // The panel ends up with more components than tab types, because reset adds more than one
        // card for some types.
        waitFor(() -> panel.getComponentCount() > tabs.size());
        SwingUtilities.invokeAndWait(() -> model.loadDataObject(symbol("Order form"), tabs));

        // The count 2 is the seven results minus the five links the limited tab shows.
        String moreText = String.format(Babel.getInstance().getLanguageBundle().getString("plus_x_more_results"), 2);
        ParticipatesTab usedIn = TestApp.find(panel, ParticipatesTab.class, t -> true);
        waitFor(() -> TestApp.find(usedIn, JLabel.class, l -> moreText.equals(l.getText())) != null);
        assertEquals(5, links(usedIn));
        assertNotNull(TestApp.find(panel, JLabel.class, l -> "Order form".equals(l.getText())));
        assertTrue(TestApp.find(panel, DecoratorTab.class, t -> t.getTabType() == TabType.Revision).isVisible());
        JLabel more = TestApp.find(usedIn, JLabel.class, l -> moreText.equals(l.getText()));
        // The press is dispatched straight to the label on the event thread; the tab then loads
        // everything and the link count grows from 5 to 7.
        SwingUtilities.invokeAndWait(() -> more.dispatchEvent(
                new MouseEvent(more, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
        waitFor(() -> links(usedIn) == 7);

        // Clearing drops the current object and hides every card of the panel.
        SwingUtilities.invokeAndWait(model::clear);
        assertNull(model.getCurrentObject());
        assertFalse(Arrays.stream(panel.getComponents()).anyMatch(Component::isVisible));
        assertTrue(TestApp.find(panel, PermissionsTab.class, t -> true).updateInfo(null, 0));
    }

    @Test
    void settingsKeepHiddenCardsAndOrder() throws Exception {
        ApplicationProfileManager profile = ApplicationProfileManager.instance();
        // Kept so the finally block can put the profile back as it was.
        List<OrderedObjectTabType> before = profile.getOrderedObjectTabTypes();
        List<TabType> expected = before.stream().map(OrderedObjectTabType::getType).collect(Collectors.toList());
        int descriptions = expected.indexOf(TabType.Descriptions);
        int permissions = expected.indexOf(TabType.Permissions);
        // Expected order moves Descriptions up one place: with Descriptions at index 3, it is
        // removed and reinserted at 2, pushing the former index 2 entry to 3; this needs
        // Descriptions not to be first.
        expected.add(descriptions - 1, expected.remove(descriptions));
        try {
            ObjectInfoSettings settings = new ObjectInfoSettings();
            JTable table = TestApp.find(settings, JTable.class, t -> true);
            // The first button found in the toolbar is used as the move-up button.
            AbstractButton up = TestApp.find(TestApp.find(settings, JToolBar.class, t -> true), AbstractButton.class, b -> true);
            // Unchecking, selecting, moving and saving run in one event-thread task, so the save
            // sees every change.
            SwingUtilities.invokeAndWait(() -> {
                // Permissions is unchecked before the move, so its row index from the original
                // order is still correct; column 0 holds the visible flag.
                table.setValueAt(false, permissions, 0);
                table.getSelectionModel().setSelectionInterval(descriptions, descriptions);
                up.doClick();
                settings.saveSettings();
            });
            // Reloading reads the saved profile back, so the checks below test what was persisted,
            // not state in memory.
            ApplicationProfileManager.reload();
            List<OrderedObjectTabType> after = ApplicationProfileManager.instance().getOrderedObjectTabTypes();
            assertEquals(expected, after.stream().map(OrderedObjectTabType::getType).collect(Collectors.toList()));
            List<TabType> visible = after.stream().filter(OrderedObjectTabType::isVisible)
                    .map(OrderedObjectTabType::getType).collect(Collectors.toList());
            assertFalse(visible.contains(TabType.Permissions));

            // the panel shows them in that order, one description card per attribute type
            ObjectInfoPanel panel = new ObjectInfoPanel(new ObjectInfoModel(store, Executors.newSingleThreadExecutor()));
            SwingUtilities.invokeAndWait(() -> panel.reset(visible));
            // One component more than visible types: the extra description card.
            waitFor(() -> panel.getComponentCount() == visible.size() + 1);
            List<TabType> cards = new ArrayList<>(visible);
            // Inserting a second Descriptions at its own index gives adjacent cards, e.g. [A,
            // Descriptions, B] becomes [A, Descriptions, Descriptions, B].
            cards.add(cards.indexOf(TabType.Descriptions), TabType.Descriptions);
            assertEquals(cards, shown(panel));

            // with Descriptions hidden no description card is shown
            cards.removeIf(t -> t == TabType.Descriptions);
            SwingUtilities.invokeAndWait(() -> panel.reset(cards));
            waitFor(() -> panel.getComponentCount() == cards.size());
            // An empty event-thread task lets events still queued by reset run before the children
            // are read.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(cards, shown(panel));
        } finally {
            profile.setOrderedObjectTabTypes(before);
            ApplicationProfileManager.reload();
        }
    }

    /**
     * Every child is cast to DecoratorTab, so any other kind of child would make this throw
     * ClassCastException.
     */
    private static List<TabType> shown(ObjectInfoPanel panel) {
        List<TabType> shown = new ArrayList<>();
        for (Component c : panel.getComponents()) {
            shown.add(((DecoratorTab) c).getTabType());
        }
        return shown;
    }

    /**
     * Counts only direct children that are hyperlink labels, not nested ones.
     */
    private static int links(java.awt.Container tab) {
        int n = 0;
        for (Component c : tab.getComponents()) {
            n += c instanceof UIHyperlinkLabel ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the first symbol of the current workspace whose title matches exactly; orElseThrow
     * fails the test when none does.
     */
    private static MTCompleteSymbol symbol(String title) {
        return store.getCurrentWorkspace().createQuery().symbols().selectAll().execute().getResults().stream()
                .filter(s -> s.getTitle().equals(title)).findFirst().orElseThrow();
    }

    /**
     * Polls at most 100 times with 50 ms pauses, about five seconds, stopping as soon as the
     * condition holds; the final assert checks once more so a timeout fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

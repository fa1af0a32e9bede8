/*
 * Tests revision operations on models of a local repository built from the demo template.
 * Numbering and locks are run through MTRevisionOperation directly, then through
 * RevisionOperationDialog and the revision card. A further test checks the dialog after an
 * operation throws. One repository is opened in open for all tests and closed in close, and each
 * test uses its own model title.
 */
package galvovan.revision.gui;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;
import galvovan.gui.objectinfo.DecoratorTab;
import galvovan.gui.objectinfo.ObjectInfoModel;
import galvovan.gui.objectinfo.RevisionTab;
import galvovan.language.Babel;

import java.awt.Frame;
import java.awt.Window;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTRevisionLogEntry;
import se.pelrabex.extensions.store.MTRevisionLogEntry.LogEventType;
import se.pelrabex.extensions.store.MTRevisionOperation;
import se.pelrabex.extensions.store.MTRevisionOperation.OperationType;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;

/** Revision operations, their numbering and locks, the dialog and the revision card. */
class RevisionTest {

    private static MTStore store;
    private static MTLocalRepositoryConnection conn;

    @BeforeAll
    static void open() throws Exception {
        TestApp.start();
        store = ExtensionFramework.getStore();
        // The repository is created from the demo JSON under the local server's repositories
        // folder and shared by every test.
        conn = MTLocalRepositoryConnection.create(store, store.getLocalServer().getRepositoriesFolder(),
                "Revision test", MTStore.class.getResource("/demo/repository.json"));
        conn.open();
    }

    @AfterAll
    static void close() throws Exception {
        // Disposes any dialog a failing test left open before closing the connection.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog) {
                SwingUtilities.invokeAndWait(w::dispose);
            }
        }
        conn.close();
    }

    @Test
    void numberingAndLocks() {
        MTCompleteModel model = model("Deliver goods");
        // Demo models start at revision 1.
        assertEquals(1, model.getRevision().getRevision());
        perform(OperationType.LOCK_REVISION, model, "Approved");
        assertTrue(model.getRevision().isLocked());
        assertEquals(LogEventType.LOCKED, last(model).getEventType());
        assertEquals("Approved", last(model).getMessage());
        // Creating a revision moves 1 to 2, clears the lock and writes a log entry marked as a new
        // revision.
        perform(OperationType.CREATE_REVISION, model, "");
        assertEquals(2, model.getRevision().getRevision());
        assertFalse(model.getRevision().isLocked());
        assertTrue(last(model).isNewRevision());
        model.setTitle("Deliver goods, changed");
        // Reverting after a title change brings back "Deliver goods" and leaves the model at
        // revision 2, locked.
        perform(OperationType.REVERT_TO_REVISION, model, null);
        assertEquals("Deliver goods", model.getTitle());
        assertEquals(2, model.getRevision().getRevision());
        assertTrue(model.getRevision().isLocked());
        // Changing the revision unlocks it again without changing the number.
        perform(OperationType.CHANGE_REVISION, model, null);
        assertFalse(model.getRevision().isLocked());
    }

    @Test
    void dialogLocksAndCardShowsIt() throws Exception {
        MTCompleteModel model = model("Customer order");
        // The card model loads on a single-thread executor, so label updates arrive later; hence
        // the waitFor on the new number.
        ObjectInfoModel info = new ObjectInfoModel(store, Executors.newSingleThreadExecutor());
        DecoratorTab card = new DecoratorTab(new RevisionTab(info));
        SwingUtilities.invokeAndWait(() -> info.loadDataObject(model, List.of(card.getTabType())));
        // The label is the bundle text for this key followed by the number, so the lookup follows
        // whatever language is active.
        String revision = Babel.getInstance().getLanguageBundle().getString("[Revision:]");
        assertNotNull(TestApp.find(card, JLabel.class, l -> (revision + " 1").equals(l.getText())));

        RevisionOperationDialog dialog = show(new MTRevisionOperation(OperationType.CREATE_REVISION,
                Collections.singletonList(model), Collections.emptyList()));
        SwingUtilities.invokeAndWait(() -> TestApp.find(dialog, JTextArea.class, t -> true).setText("Next"));
        // Clicking Ok runs the operation with the typed message "Next", then the dialog closes,
        // which waitFor polls for.
        SwingUtilities.invokeAndWait(button(dialog, "Ok")::doClick);
        waitFor(() -> !dialog.isDisplayable());
        assertTrue(dialog.isOk());
        assertEquals(2, model.getRevision().getRevision());
        waitFor(() -> TestApp.find(card, JLabel.class, l -> (revision + " 2").equals(l.getText())) != null);
    }

    @Test
    void failedOperationLeavesCancelUsable() throws Exception {
        MTCompleteModel model = model("Receive order");
        RevisionOperationDialog dialog = show(new MTRevisionOperation(OperationType.LOCK_REVISION,
                Collections.singletonList(model), Collections.emptyList()) {
            @Override
            public void performOperation(String logMessage) {
                throw new MTAccessException("The repository cannot be written.");
            }
        });
        JButton ok = button(dialog, "Ok");
        JButton cancel = button(dialog, "Cancel");
        SwingUtilities.invokeAndWait(ok::doClick);
        // Once the failure is handled, Ok is enabled again, Cancel stays usable, isOk stays false,
        // and Cancel closes the dialog.
        waitFor(ok::isEnabled);
        assertTrue(cancel.isEnabled());
        assertFalse(dialog.isOk());
        SwingUtilities.invokeAndWait(cancel::doClick);
        assertFalse(dialog.isDisplayable());
    }

    private static RevisionOperationDialog show(MTRevisionOperation op) throws Exception {
        RevisionOperationDialog[] dialog = new RevisionOperationDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            // Non-modal, so setVisible returns inside invokeAndWait and the test can go on.
            dialog[0] = new RevisionOperationDialog((Frame) null, false, op);
            dialog[0].setVisible(true);
        });
        return dialog[0];
    }

    private static JButton button(JDialog dialog, String key) {
        // Buttons are found by their translated text, taken from the same bundle the dialog uses.
        String text = Babel.getInstance().getLanguageBundle().getString(key);
        return TestApp.find(dialog, JButton.class, b -> text.equals(b.getText()));
    }

    private static void perform(OperationType type, MTCompleteModel model, String message) {
        MTRevisionOperation op = new MTRevisionOperation(type, Collections.singletonList(model), Collections.emptyList());
        // The operation must report its locks before performOperation is called.
        assertTrue(op.hasLocks());
        op.performOperation(message);
    }

    private static MTRevisionLogEntry last(MTCompleteModel model) {
        // The newest entry is the last one; an empty log would throw here.
        List<MTRevisionLogEntry> log = model.getRevisionLog();
        return log.get(log.size() - 1);
    }

    private static MTCompleteModel model(String title) {
        // orElseThrow fails the test at once if the demo repository has no model with this title.
        return store.getCurrentWorkspace().createQuery().models().selectAll().execute().getResults().stream()
                .filter(m -> m.getTitle().equals(title)).findFirst().orElseThrow();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls about five seconds (100 × 50 ms), then checks once more, so a timeout fails the
        // test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}

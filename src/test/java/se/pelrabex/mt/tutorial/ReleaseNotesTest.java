/*
 * Checks that Tutorials keeps the release-notes flag across a reload of the application
 * properties. It also checks that ReleaseNotesDialog.showIfNeeded opens the dialog once, that
 * clicking its page's first button hides it on the Swing event thread and marks it shown, and that
 * a second call opens nothing.
 */
package se.pelrabex.mt.tutorial;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.ApplicationProperties;
import galvovan.TestApp;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.HierarchyEvent;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.mt.releasenotes.ReleaseNotesDialog;

class ReleaseNotesTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @Test
    void theShownFlagIsKeptInTheSettings() {
        Tutorials tutorials = new Tutorials();
        tutorials.setBeenShown(Tutorial.RELEASE_NOTES, false);
        assertTrue(tutorials.shouldShow(Tutorial.RELEASE_NOTES));
        tutorials.setBeenShown(Tutorial.RELEASE_NOTES, true);
        // Reloading before making a new Tutorials shows that the flag came from the stored
        // settings and not from memory.
        ApplicationProperties.reload();
        assertFalse(new Tutorials().shouldShow(Tutorial.RELEASE_NOTES));
    }

    @Test
    void theReleaseNotesShowOnceAndNotAgain() throws Exception {
        new Tutorials().setBeenShown(Tutorial.RELEASE_NOTES, false);
        SwingUtilities.invokeAndWait(() -> ReleaseNotesDialog.showIfNeeded(null));
        Window notes = null;
        // the first page in JavaFX may take a while
        for (int i = 0; i < 400 && notes == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof ReleaseNotesDialog && w.isShowing()) {
                    notes = w;
                }
            }
        }
        assertNotNull(notes);
        Window shown = notes;
        // A one-element array lets the lambda record a result, since it may only capture
        // effectively final locals.
        boolean[] hiddenOnEventThread = {false};
        shown.addHierarchyListener(e -> {
            // Only the event that makes the window stop showing sets the flag.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !shown.isShowing()) {
                hiddenOnEventThread[0] = SwingUtilities.isEventDispatchThread();
            }
        });
        // the page's Skip button closes it through app.skip()
        JFXPanel panel = TestApp.find((Container) notes, JFXPanel.class, p -> true);
        // WebEngine must be used on the JavaFX application thread, hence runLater; the WebView is
        // taken as the first child of the root VBox.
        Platform.runLater(() -> ((WebView) ((VBox) panel.getScene().getRoot()).getChildren().get(0)).getEngine()
                .executeScript("document.querySelector('button').click()"));
        for (int i = 0; i < 100 && notes.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertFalse(notes.isShowing());
        // Waiting for an empty task on the event thread makes sure queued hierarchy events have
        // run before the flag is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(hiddenOnEventThread[0]);
        assertFalse(new Tutorials().shouldShow(Tutorial.RELEASE_NOTES));
        SwingUtilities.invokeAndWait(() -> ReleaseNotesDialog.showIfNeeded(null));
        // The first dialog needed polling to appear, so the test waits before checking that none
        // shows.
        Thread.sleep(500);
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof ReleaseNotesDialog && w.isShowing());
        }
    }
}

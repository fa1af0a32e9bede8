/*
 * Starts the shared program, checks that two help documents lie in the doc folder under the
 * working directory, then moves the licence document away, runs the action that opens it and
 * expects the "No default program found" dialog.
 */
package galvovan;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppDocumentsTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @Test
    void theHelpDocumentsLieInDocAndAMissingOneGivesTheNoDefaultProgramMessage() throws Exception {
        Path doc = Path.of(System.getProperty("user.dir"), "doc");
        assertTrue(Files.isRegularFile(doc.resolve("User guide.pdf")));
        assertTrue(Files.isRegularFile(doc.resolve("System requirements.pdf")));
        Path eula = doc.resolve("EULA.pdf");
        // Moved aside rather than deleted so the finally block can put it back even when the
        // dialog never shows.
        Path aside = Files.move(eula, doc.resolve("EULA.pdf.aside"));
        try {
            // Queued with invokeLater so the test thread is free to look for the dialog while the
            // action may still run on the event thread.
            SwingUtilities.invokeLater(() -> AppDocuments.getOpenDocAction(AppDocuments.AppDocType.LICENSE_AGREEMENT)
                    .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null)));
            Dialog d = (Dialog) TestApp.waitForWindow(w -> w instanceof Dialog && "No default program found".equals(((Dialog) w).getTitle()));
            SwingUtilities.invokeAndWait(d::dispose);
        } finally {
            Files.move(aside, eula);
        }
    }
}

/*
 * Tests saving a model as a PNG through a file chooser when the chosen file already exists. The
 * first save closes the "Replace file?" window and the old bytes must remain; the second answers
 * Yes, then the file is polled until it has grown and is decoded to check its size and two pixels.
 */
package galvovan.publish;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.AppData;
import galvovan.TestApp;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;

/** A model saved as PNG; an existing file is replaced only after a yes. */
class PublishImageTest {

    @Test
    void savesAModelAsPngReplacingOnlyAfterYes() throws Exception {
        TestApp.start();
        MTStore store = ExtensionFramework.getStore();
        MTLocalRepositoryConnection.create(store, new File(System.getProperty(AppData.REPOS_PROPERTY)), "PublishImage",
                MTStore.class.getResource("/demo/repository.json")).open();
        MTCompleteModel model = store.getCurrentWorkspace().createQuery().models().selectAll().execute().getResults().stream()
                .filter(m -> m.getTitle().equals("Receive order")).findFirst().get();
        // The file is filled with "old" so the chosen file exists and the replace question
        // appears.
        File file = File.createTempFile("model", ".png");
        Files.writeString(file.toPath(), "old");

        save(model, file);
        Window replace = TestApp.waitForWindow(w -> w instanceof JDialog && "Replace file?".equals(((JDialog) w).getTitle()));
        // WINDOW_CLOSING closes the question as the window frame would, without choosing an
        // answer.
        SwingUtilities.invokeAndWait(() -> replace.dispatchEvent(new WindowEvent(replace, WindowEvent.WINDOW_CLOSING)));
        // The pause gives any write started by the close time to land before the content is
        // checked.
        Thread.sleep(300);
        assertArrayEquals("old".getBytes(), Files.readAllBytes(file.toPath()), "closing the question keeps the file");

        save(model, file);
        TestApp.click(TestApp.waitForWindow(w -> w instanceof JDialog && "Replace file?".equals(((JDialog) w).getTitle())), "Yes");
        // Waits at most 100 times 50 ms until the file reaches 100 bytes; the three bytes of "old"
        // stay below that until the image is written.
        for (int i = 0; i < 100 && file.length() < 100; i++) {
            Thread.sleep(50);
        }
        BufferedImage image = ImageIO.read(file);
        assertEquals(640, image.getWidth());
        assertEquals(260, image.getHeight());
        // The mask drops the alpha byte so only RGB is compared; the pixel at (5, 5) must be
        // white.
        assertEquals(0xFFFFFF, image.getRGB(5, 5) & 0xFFFFFF, "background");
        assertNotEquals(0xFFFFFF, image.getRGB(45, 45) & 0xFFFFFF, "the box of Order received");
    }

    private static void save(MTCompleteModel model, File file) throws Exception {
        // invokeLater keeps the test thread free to find the chooser dialog the export opens.
        SwingUtilities.invokeLater(() -> ModelImageExporterHelper.saveToImage(model));
        Window dialog = TestApp.waitForWindow(w -> w instanceof JDialog && TestApp.find(w, JFileChooser.class, c -> true) != null);
        JFileChooser chooser = TestApp.find(dialog, JFileChooser.class, c -> true);
        // Setting the file and approving on the event thread acts as a user choosing it and
        // pressing the approve button.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }
}

/*
 * Fills a temporary folder with one subfolder holding a text file and a PDF at the top level,
 * points the folder service at it, opens the demo repository and waits for the document sidebar's
 * tree to list three rows with the subfolder second. It then shows the sidebar and a model page in
 * one frame and uses Robot to drag a tree row onto a vertex's box on the page. After the drop it
 * waits for the vertex's symbol to be selected and for that symbol's documents tab to hold exactly
 * the PDF. The frame is disposed and the connection closed in finally, even when an assertion
 * fails.
 */
package galvovan.sidebars.dnd;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;
import galvovan.gui.objectinfo.ObjectInfoLoader;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.shell.ModelPage;
import galvovan.sidebars.DocumentExtensionSidebar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.documents.Document;
import se.pelrabex.extensions.documentservice.DocumentHierarchy;
import se.pelrabex.extensions.documentservice.DocumentService;
import se.pelrabex.extensions.documentservice.FolderDocumentService;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.mt.ui.tree.UIThreadedTree;

/** The document folder's tree, and a file dragged onto a symbol becomes a document of that symbol. */
class DocumentSidebarTest {

    @Test
    void treeShowsFolderAndDropAttachesDocument() throws Exception {
        TestApp.start();
        Path folder = Files.createTempDirectory("docs");
        Files.createDirectories(folder.resolve("Routines"));
        Files.writeString(folder.resolve("Routines/picking.txt"), "pick");
        Files.writeString(folder.resolve("handbook.pdf"), "handbook");
        System.setProperty(FolderDocumentService.FOLDER_PROPERTY, folder.toString());
        MTStore store = ExtensionFramework.getStore();
        MTLocalRepositoryConnection conn = MTLocalRepositoryConnection.create(store,
                store.getLocalServer().getRepositoriesFolder(), "Document sidebar test", MTStore.class.getResource("/demo/repository.json"));
        conn.open();
        JFrame frame = new JFrame();
        try {
            DocumentService service = ExtensionFramework.getServices(DocumentService.class).stream()
                    .filter(s -> s instanceof FolderDocumentService).findFirst().orElseThrow();
            DocumentExtensionSidebar sidebar = new DocumentExtensionSidebar(service, service.createHierarchy());
            UIThreadedTree tree = TestApp.find(sidebar, UIThreadedTree.class, t -> true);
            // The tree fills in asynchronously, so its row count is polled; three rows means the
            // subfolder's file is not listed.
            waitFor(() -> tree.getRowCount() == 3);
            Object folderNode = ((DefaultMutableTreeNode) tree.getPathForRow(1).getLastPathComponent()).getUserObject();
            assertEquals("Routines", ((DocumentHierarchy) folderNode).getName());

            MTCompleteModel model = store.getCurrentWorkspace().createQuery().models().selectAll().execute().getResults()
                    .stream().filter(m -> m.getTitle().equals("Receive order")).findFirst().orElseThrow();
            ModelPage page = new ModelPage(model, store.getCurrentWorkspace());
            // The drop handler is installed on the page, so a drop onto the page reaches it.
            page.setTransferHandler(new DocumentDropHandler(page));
            MTCompleteVertex target = model.getVertices().stream()
                    .filter(v -> v.getSymbol().getTitle().equals("Confirm order")).findFirst().orElseThrow();
            SwingUtilities.invokeAndWait(() -> {
                sidebar.setPreferredSize(new Dimension(250, 400));
                frame.add(sidebar, BorderLayout.WEST);
                frame.add(page.getComponent(), BorderLayout.CENTER);
                frame.setBounds(20, 20, 1100, 500);
                frame.setVisible(true);
                frame.toFront();
            });
            // Gives the frame time to appear, since screen positions can only be read from a
            // showing component.
            Thread.sleep(500);
            Point from = onScreen(tree, tree.getRowBounds(2));
            // the page draws the model's bounds at an equal margin on all sides
            Rectangle bounds = model.getBounds();
            // For example, a preferred width of 900 and a model width of 700 give a margin of 100.
            // The same margin is applied to y, as the comment above says.
            int margin = (page.getPreferredSize().width - bounds.width) / 2;
            Rectangle box = target.getBounds();
            // Moves the vertex box into page coordinates: with bounds.x 40, a vertex at x 240 and
            // a margin of 100, the box starts at 240 − 40 + 100 = 300.
            box.translate(margin - bounds.x, margin - bounds.y);
            Point to = onScreen(page, box);
            Robot robot = new Robot();
            robot.setAutoDelay(30);
            robot.mouseMove(from.x, from.y);
            // The first click selects row 2, and the second press starts the drag from that
            // selected row.
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            // The path is split into 40 integer steps so the drag gesture sees many moves. For
            // example, from.x 100 and to.x 500 give 110 at step 1, and step 40 lands exactly on
            // the target.
            for (int i = 1; i <= 40; i++) {
                robot.mouseMove(from.x + (to.x - from.x) * i / 40, from.y + (to.y - from.y) * i / 40);
            }
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

            // The drop is expected to select the target's symbol, which shows that the page
            // handled it.
            waitFor(() -> target.getSymbol().equals(page.getSelectedSymbol()));
            ObjectInfoLoader loader = new ObjectInfoLoader(store, target.getSymbol());
            // loadTab returns an untyped object that is cast to a List; the assertion after the
            // wait reloads the tab to check the title.
            waitFor(() -> ((List<?>) loader.loadTab(TabType.Documents, true, true)).size() == 1);
            assertEquals("handbook.pdf", ((Document) ((List<?>) loader.loadTab(TabType.Documents, true, true)).get(0)).getTitle());
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
            conn.close();
        }
    }

    /**
     * Returns the screen point at the centre of r, which is given in c's coordinates. It runs on
     * the EDT because getLocationOnScreen needs a showing component and throws
     * IllegalComponentStateException otherwise.
     */
    private static Point onScreen(java.awt.Component c, Rectangle r) throws Exception {
        Point[] p = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            Point origin = c.getLocationOnScreen();
            p[0] = new Point(origin.x + r.x + r.width / 2, origin.y + r.y + r.height / 2);
        });
        return p[0];
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds in all.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a condition that never became true fails here.
        assertTrue(condition.getAsBoolean());
    }
}

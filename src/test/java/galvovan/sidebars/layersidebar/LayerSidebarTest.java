/*
 * Opens the demo repository, puts the model page of one model into a layer sidebar and drives its
 * layer table. It sets the eye cell to hidden and then to transparent, comparing the page's
 * painted pixels each time. It then selects a row, writes an opacity into the second table and
 * renames a layer, waiting for the new name to reach repository.json. Finally it shows the sidebar
 * in a frame and uses Robot to click an eye and drag the top row down two rows. It then checks the
 * new row order and the z-orders saved in the file.
 */
package galvovan.sidebars.layersidebar;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;
import galvovan.shell.ModelPage;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;

/** The eye hides or makes a layer transparent on the page, the slider sets its opacity, renames and moves are saved. */
class LayerSidebarTest {

    @Test
    void eyeOpacityRenameAndMove() throws Exception {
        TestApp.start();
        MTStore store = ExtensionFramework.getStore();
        MTLocalRepositoryConnection conn = MTLocalRepositoryConnection.create(store,
                store.getLocalServer().getRepositoriesFolder(), "Layer sidebar test", MTStore.class.getResource("/demo/repository.json"));
        conn.open();
        // The repository file of the open connection, read directly to see what was saved.
        File file = new File(conn.getDataSource().getDirectory(), "repository.json");
        JFrame frame = new JFrame();
        try {
            MTCompleteModel model = store.getCurrentWorkspace().createQuery().models().selectAll().execute().getResults()
                    .stream().filter(m -> m.getTitle().equals("Receive order")).findFirst().orElseThrow();
            ModelPage page = new ModelPage(model, store.getCurrentWorkspace());
            LayerSidebar sidebar = new LayerSidebar();
            // The two tables are told apart only by their model class: the LayerModel table holds
            // the layers and the other one holds the opacity.
            JTable table = TestApp.find(sidebar.getContent(), JTable.class, t -> t.getModel() instanceof LayerModel);
            JTable opacity = TestApp.find(sidebar.getContent(), JTable.class, t -> !(t.getModel() instanceof LayerModel));
            SwingUtilities.invokeAndWait(() -> {
                sidebar.setPage(page);
                // Only the first three rows are compared, so any further rows do not matter.
                assertEquals(List.of("Information", "Process flow", "Roles"), titles(table).subList(0, 3));
                int[] shown = drawn(page);
                // Column 0 is the eye; setting it to FALSE must change the painted pixels.
                table.setValueAt(TriBoolean.FALSE, 2, 0);
                int[] hidden = drawn(page);
                assertFalse(Arrays.equals(shown, hidden));
                // The third eye state must paint differently from hidden, and it sets the opacity
                // checked next to 0.5.
                table.setValueAt(TriBoolean.TRULSE, 2, 0);
                assertFalse(Arrays.equals(hidden, drawn(page)));
                assertEquals(0.5f, page.getLayerOpacity(21), 0.001);
                IgnoreSelectionModel selection = (IgnoreSelectionModel) table.getSelectionModel();
                // The row is selected and then changeSelection is called. After that, the write to
                // the opacity table's single cell changes the same layer's opacity, as the
                // following assertion checks.
                selection.setSelectionInterval(2, 2);
                selection.changeSelection();
                opacity.setValueAt(0.3f, 0, 0);
                assertEquals(0.3f, page.getLayerOpacity(21), 0.001);
                // Column 1 holds the title, so this renames row 2.
                table.setValueAt("Actors", 2, 1);
            });
            // The file is polled rather than read once, because the rename may not have reached
            // the file by the time the EDT block returns.
            waitFor(() -> new String(Files.readAllBytes(file.toPath())).contains("\"Actors\""));

            // drag the top layer onto the third row with the mouse, with no row selected before
            SwingUtilities.invokeAndWait(() -> {
                table.clearSelection();
                frame.add(sidebar.getContent());
                frame.setBounds(50, 50, 300, 400);
                frame.setVisible(true);
                frame.toFront();
            });
            // Gives the frame time to show before screen coordinates are read.
            Thread.sleep(500);
            // Centres of the title cells in rows 0 and 2.
            Rectangle from = cell(table, 0, 1);
            Rectangle to = cell(table, 2, 1);
            Robot robot = new Robot();
            robot.setAutoDelay(40);
            // a click on the eye goes through its editor and turns the layer transparent
            Rectangle eye = cell(table, 0, 0);
            robot.mouseMove(eye.x, eye.y);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            // The comparison uses ==, so the table must return the TriBoolean constant itself.
            waitFor(() -> table.getValueAt(0, 0) == TriBoolean.TRULSE);
            robot.mouseMove(from.x, from.y);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            // Moves down in 4-pixel steps, so the last move can fall up to 3 pixels short of the
            // target. With from.y 110 and to.y 152, the last move is to 150.
            for (int y = from.y; y <= to.y; y += 4) {
                robot.mouseMove(from.x, y);
            }
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            // Information was at row 0 before the drag.
            waitFor(() -> titles(table).get(2).equals("Information"));
            // z-order follows the rows, top first, and is saved; the background stays last
            waitFor(() -> zOrders(file).equals(Map.of(20L, 2, 21L, 1, 22L, 0)));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
            conn.close();
        }
    }

    /**
     * Returns the screen position of the cell's centre as a zero-sized rectangle, read on the EDT
     * because getLocationOnScreen needs a showing table.
     */
    private static Rectangle cell(JTable table, int row, int column) throws Exception {
        Rectangle[] r = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            Rectangle c = table.getCellRect(row, column, true);
            Point p = table.getLocationOnScreen();
            r[0] = new Rectangle(p.x + c.x + c.width / 2, p.y + c.y + c.height / 2, 0, 0);
        });
        return r[0];
    }

    /** The pixels the page draws at its preferred size. */
    private static int[] drawn(ModelPage page) {
        // The page is sized first because it is painted off-screen without a layout, and a
        // BufferedImage cannot have zero width or height.
        page.setSize(page.getPreferredSize());
        BufferedImage image = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        page.paint(g);
        g.dispose();
        // The pixels come back row by row, with the image width as the scan size.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    private static List<String> titles(JTable table) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            // Column 1 is the title; toString turns the cell value into the text that is compared.
            result.add(table.getValueAt(i, 1).toString());
        }
        return result;
    }

    private static Map<Long, Integer> zOrders(File file) throws Exception {
        Map<Long, Integer> result = new HashMap<>();
        for (JsonNode l : new ObjectMapper().readTree(file).get("layerTypes")) {
            if (l.path("modelType").asText().equals("PROCESS_MODEL")) {
                // Only process-model layer types are kept; path returns a missing node for an
                // absent zOrder, which asInt(0) reads as 0.
                result.put(l.get("id").asLong(), l.path("zOrder").asInt(0));
            }
        }
        return result;
    }

    /**
     * Polls like a BooleanSupplier loop, but as a Callable, so the condition may throw the
     * IOException that reading the file can raise.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}

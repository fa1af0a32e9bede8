/*
 * Draws a model into an RGB image and encodes it as PNG for the image export service. It sizes the
 * image from the properties or the model bounds and fills it white. It then orders the vertices by
 * layer z-order and maps each symbol to one box. Edges are drawn as lines between box centres,
 * then the boxes with their centred titles on top. The mime type and the file filter describe the
 * format to the service.
 */
package galvovan.publish;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.mt.tools.graphics.MTRenderingHints;

/**
 * The PNG image exporter service: draws a model as its page does, each vertex a box with its symbol's
 * title, each edge a line between the centres of its boxes.
 */
public class PngModelImageExporter implements ModelImageExporter {

    private final FileNameExtensionFilter filter = new FileNameExtensionFilter("PNG (*.png)", "png");

    @Override
    public String getMimeType() {
        return "image/png";
    }

    @Override
    public boolean isVisibleInUI() {
        return true;
    }

    @Override
    public FileNameExtensionFilter getFilter() {
        return filter;
    }

    /** Writes the model; the properties "width" and "height" ("640px") give the image size. */
    @Override
    public void write(MTCompleteModel model, MTLanguage language, OutputStream out, Properties props) throws IOException {
        Rectangle bounds = model.getBounds();
        // The defaults reach from the origin to the model's right and bottom edges, so a model at
        // x 50 with width 300 gives 350 pixels; a property such as "640px" overrides this.
        int width = length(props.getProperty("width"), bounds.x + bounds.width);
        int height = length(props.getProperty("height"), bounds.y + bounds.height);
        // BufferedImage rejects a zero or negative size, so each side is at least one pixel.
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.addRenderingHints(MTRenderingHints.getDesktopRenderingHints());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        List<MTCompleteVertex> vertices = model.getVertices();
        // Vertices without a layer type count as z-order 0. Lower orders come first and are
        // painted first, so higher layers end up on top.
        vertices.sort(Comparator.comparingInt(v -> v.getLayerType() == null ? 0 : v.getLayerType().getZOrder()));
        Map<Long, Rectangle> boxes = new HashMap<>();
        // putIfAbsent keeps the first box per symbol after sorting, so a symbol shown by several
        // vertices connects its edges at its lowest-layer box.
        vertices.stream().filter(v -> v.getSymbol() != null).forEach(v -> boxes.putIfAbsent(v.getSymbol().getID(), v.getBounds()));
        g.setColor(Color.DARK_GRAY);
        g.setStroke(new BasicStroke(1.5f));
        // Edges are drawn before the boxes so the fills cover the line ends; an edge is skipped
        // when either of its symbols has no box.
        for (MTEdgeHeader e : model.getEdges()) {
            Rectangle from = boxes.get(e.getFromSymbolID());
            Rectangle to = boxes.get(e.getToSymbolID());
            if (from != null && to != null) {
                g.drawLine((int) from.getCenterX(), (int) from.getCenterY(), (int) to.getCenterX(), (int) to.getCenterY());
            }
        }
        FontMetrics fm = g.getFontMetrics();
        for (MTCompleteVertex v : vertices) {
            Rectangle r = v.getBounds();
            g.setColor(new Color(0xEEF4F4));
            g.fill(r);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            String title = v.getSymbol() == null ? "" : v.getSymbol().getTitle();
            // The child graphics is translated and clipped to the box, so text positions are
            // relative to the box and long titles are cut at its edge.
            Graphics2D text = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
            text.setColor(Color.BLACK);
            // Centres the title: for a 100-pixel box and a 40-pixel title, x is 30, and x never
            // drops below 2. The baseline is the ascent below the vertically centred text line.
            text.drawString(title, Math.max(2, (r.width - fm.stringWidth(title)) / 2), (r.height - fm.getHeight()) / 2 + fm.getAscent());
            text.dispose();
        }
        g.dispose();
        ImageIO.write(image, "png", out);
    }

    private static int length(String value, int defaultValue) {
        // Strips "px" and rounds up: "640px" gives 640 and "12.3" gives 13; a missing property
        // keeps the default.
        return value == null ? defaultValue : (int) Math.ceil(Double.parseDouble(value.replace("px", "").trim()));
    }
}

/*
 * Paints either a model type as a small diagram or a symbol type as its shape; each constructor
 * sets one of the two types and leaves the other null. Shapes are laid out on a 24 by 24 grid that
 * paintIcon scales to size, so at size 16 the factor is 16/24 and a shape spanning 2 to 22 covers
 * about 1.3 to 14.7 pixels. Every filled shape goes through paint, which fills it and then
 * outlines it.
 */
package se.pelrabex.mt.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.mt.tools.graphics.MTRenderingHints;

/**
 * An icon drawn for a model type (a small diagram) or a symbol type (the symbol's shape), of a given size.
 */
public class DrawableIcon implements Icon {

    /**
     * Fill colour of every shape except the END symbol.
     */
    private static final Color FILL = new Color(0xDDE8F5);
    /**
     * Outline colour, and also the solid fill of the END symbol.
     */
    private static final Color LINE = new Color(0x3B5F8A);

    private final ModelType modelType;
    private final SymbolType symbolType;
    private final int size;

    public DrawableIcon(ModelType type, int size) {
        this.modelType = type;
        this.symbolType = null;
        this.size = size;
    }

    public DrawableIcon(SymbolType type, int size) {
        this.modelType = null;
        this.symbolType = type;
        this.size = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // A copy, so the translate, scale, stroke and colour set below do not reach the caller's
        // graphics; it is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHints(MTRenderingHints.getDesktopRenderingHints());
        g2.translate(x, y);
        g2.scale(size / 24.0, size / 24.0);
        // The stroke is scaled with the grid, so at size 16 outlines are one pixel wide.
        g2.setStroke(new BasicStroke(1.5f));
        if (modelType != null) {
            paintModel(g2);
        } else if (symbolType != null) {
            // With both types null nothing is drawn, yet the icon still reports its size.
            paint(g2, symbolShape(symbolType), symbolType == SymbolType.END);
        }
        g2.dispose();
    }

    private void paintModel(Graphics2D g2) {
        switch (modelType) {
            case SWIMLANE_MODEL:
                paint(g2, new Rectangle2D.Double(2, 2, 20, 20), false);
                // The two lines split the square at y 9 and 16 into three lanes; they are drawn
                // after the fill so they stay visible.
                g2.draw(new Line2D.Double(2, 9, 22, 9));
                g2.draw(new Line2D.Double(2, 16, 22, 16));
                break;
            case VALUE_CHAIN_MODEL:
                paint(g2, arrow(1, 7, 11, 10), false);
                paint(g2, arrow(12, 7, 11, 10), false);
                break;
            case ORGANISATION_MODEL:
            case CONCEPT_MODEL:
                // Connector lines are drawn before the boxes so the boxes cover their ends.
                g2.draw(new Line2D.Double(12, 8, 5, 16));
                g2.draw(new Line2D.Double(12, 8, 19, 16));
                paint(g2, box(modelType, 8, 2), false);
                paint(g2, box(modelType, 1, 15), false);
                paint(g2, box(modelType, 15, 15), false);
                break;
            default:
                g2.draw(new Line2D.Double(5, 6, 19, 18));
                paint(g2, box(modelType, 1, 2), false);
                paint(g2, box(modelType, 15, 15), false);
        }
    }

    private static Shape box(ModelType type, double x, double y) {
        // Concept and information models get ellipses, all other types rectangles, each 8 by 7
        // grid units.
        return type == ModelType.CONCEPT_MODEL || type == ModelType.INFORMATION_MODEL
                ? new Ellipse2D.Double(x, y, 8, 7) : new Rectangle2D.Double(x, y, 8, 7);
    }

    private static Shape arrow(double x, double y, double w, double h) {
        // A chevron with a back notched 3 units in and a point 3 units deep: arrow(1, 7, 11, 10)
        // gives (1,7), (9,7), (12,12), (9,17), (1,17), (4,12).
        Path2D p = new Path2D.Double();
        p.moveTo(x, y);
        p.lineTo(x + w - 3, y);
        p.lineTo(x + w, y + h / 2);
        p.lineTo(x + w - 3, y + h);
        p.lineTo(x, y + h);
        p.lineTo(x + 3, y + h / 2);
        p.closePath();
        return p;
    }

    private static Shape symbolShape(SymbolType type) {
        switch (type) {
            case EVENT:
                return new Polygon(new int[]{2, 6, 18, 22, 18, 6}, new int[]{12, 5, 5, 12, 19, 19}, 6);
            case DECISION:
                return new Polygon(new int[]{12, 22, 12, 2}, new int[]{2, 12, 22, 12}, 4);
            case START:
            case END:
                // START and END share the circle; paintIcon asks for the dark fill only for END.
                return new Ellipse2D.Double(3, 3, 18, 18);
            case ROLE:
            case CONCEPT:
                return new Ellipse2D.Double(2, 5, 20, 14);
            case INFORMATION:
            case DOCUMENT:
            case NOTE:
                return new Polygon(new int[]{4, 15, 20, 20, 4}, new int[]{2, 2, 7, 22, 22}, 5);
            case SUBPROCESS:
                return arrow(2, 5, 20, 14);
            case SYSTEM:
                return new Rectangle2D.Double(2, 5, 20, 14);
            default:
                return new RoundRectangle2D.Double(2, 5, 20, 14, 6, 6);
        }
    }

    private static void paint(Graphics2D g2, Shape shape, boolean filledDark) {
        g2.setColor(filledDark ? LINE : FILL);
        g2.fill(shape);
        g2.setColor(LINE);
        g2.draw(shape);
    }

    @Override
    public int getIconWidth() {
        // Width and height are both size, so the icon is square.
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}

package se.pelrabex.mt.ui;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;

import javax.swing.SwingUtilities;

/** Small Swing helpers. */
public final class UIUtil {

    private UIUtil() {
    }

    /** The mouse position in the component's coordinates, or null when the mouse is not over it. */
    public static Point getMousePosition(Component c) {
        if (c == null || !c.isShowing()) {
            return null;
        }
        try {
            PointerInfo info = MouseInfo.getPointerInfo();
            if (info == null) {
                return null;
            }
            Point p = info.getLocation();
            SwingUtilities.convertPointFromScreen(p, c);
            return c.contains(p) ? p : null;
        } catch (HeadlessException ex) {
            return null;
        }
    }
}

package se.pelrabex.mt.tools.graphics;

import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

/** Rendering hints shared by the program's painting code. */
public final class MTRenderingHints {

    private MTRenderingHints() {
    }

    /** The desktop's text anti-aliasing settings, or plain text anti-aliasing where the desktop gives none. */
    public static RenderingHints getDesktopRenderingHints() {
        RenderingHints hints = new RenderingHints(null);
        Object desktop = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktop instanceof Map) {
            hints.putAll((Map<?, ?>) desktop);
        } else {
            hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        return hints;
    }
}

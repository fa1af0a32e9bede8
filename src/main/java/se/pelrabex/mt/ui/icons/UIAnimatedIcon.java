/*
 * Forwards painting and size to the wrapped bars loading icon, so this icon draws whatever frame
 * that animation is on; starting, stopping and repainting stay with the wrapped icon.
 */
package se.pelrabex.mt.ui.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** An icon that shows the current step of an animation. */
public class UIAnimatedIcon implements Icon {

    private final UIBarsLoadIcon animation;

    public UIAnimatedIcon(UIBarsLoadIcon animation) {
        this.animation = animation;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        animation.paintIcon(c, g, x, y);
    }

    @Override
    public int getIconWidth() {
        return animation.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return animation.getIconHeight();
    }
}

package se.pelrabex.mt.ui.buttons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * A check box with a third, mixed state (INDEFINITE), for a value that differs between the objects
 * it edits. A click leaves the mixed state for SELECTED; from then on it toggles as usual.
 */
public class UIMultiValueCheckBox extends JCheckBox {

    public enum State {
        SELECTED, UNSELECTED, INDEFINITE
    }

    private boolean indefinite;

    public UIMultiValueCheckBox(String text, State state) {
        super(text);
        setIcon(new StateIcon());
        setState(state);
    }

    public State getState() {
        if (indefinite) {
            return State.INDEFINITE;
        }
        return isSelected() ? State.SELECTED : State.UNSELECTED;
    }

    public void setState(State state) {
        setSelected(state == State.SELECTED);
        indefinite = state == State.INDEFINITE;
        repaint();
    }

    @Override
    protected void fireItemStateChanged(ItemEvent event) {
        // any change of the selection leaves the mixed state
        indefinite = false;
        super.fireItemStateChanged(event);
    }

    // the look and feel's check box icon, with a dash over it in the mixed state
    private class StateIcon implements Icon {

        private Icon base() {
            return UIManager.getIcon("CheckBox.icon");
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Icon base = base();
            if (base != null) {
                base.paintIcon(c, g, x, y);
            }
            if (indefinite) {
                int w = getIconWidth();
                int h = getIconHeight();
                g.setColor(isEnabled() ? getForeground() : Color.GRAY);
                g.fillRect(x + w / 4, y + h / 2 - 1, w - 2 * (w / 4), 2);
            }
        }

        @Override
        public int getIconWidth() {
            Icon base = base();
            return base == null ? 13 : base.getIconWidth();
        }

        @Override
        public int getIconHeight() {
            Icon base = base();
            return base == null ? 13 : base.getIconHeight();
        }
    }
}

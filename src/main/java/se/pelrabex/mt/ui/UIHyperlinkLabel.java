/*
 * Draws a label in a fixed link blue with a hand cursor. On a mouse click it runs its action with
 * the label as the event source and the label's text as the command.
 */
package se.pelrabex.mt.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JLabel;

/** A label that looks like a link and runs its action when clicked. */
public class UIHyperlinkLabel extends JLabel {

    private static final Color LINK_COLOR = new Color(0, 102, 204);

    /**
     * Null until setAction is called; a click with no action does nothing.
     */
    private Action action;

    public UIHyperlinkLabel() {
        this("");
    }

    public UIHyperlinkLabel(String text) {
        super(text);
        setForeground(LINK_COLOR);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Both enabled states are checked on every click, so enabling the action or the
                // label later takes effect at once.
                if (action != null && action.isEnabled() && isEnabled()) {
                    action.actionPerformed(new ActionEvent(UIHyperlinkLabel.this,
                            ActionEvent.ACTION_PERFORMED, getText()));
                }
            }
        });
    }

    public void setAction(Action action) {
        this.action = action;
    }
}

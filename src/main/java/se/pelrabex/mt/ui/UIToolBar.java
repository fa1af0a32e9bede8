package se.pelrabex.mt.ui;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/** A tool bar whose addLeft places buttons one after the other from its left edge. */
public class UIToolBar extends JToolBar {

    private int leftCount;

    public UIToolBar(int orientation) {
        super(orientation);
    }

    public JButton addLeft(Action action) {
        JButton button = createActionComponent(action);
        button.setAction(action);
        add(button, leftCount++);
        return button;
    }
}

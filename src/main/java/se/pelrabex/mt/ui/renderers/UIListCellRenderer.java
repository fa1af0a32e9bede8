package se.pelrabex.mt.ui.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/** A list renderer whose subclasses adjust the label in updateRendererComponent. */
public class UIListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        updateRendererComponent(label, value);
        return label;
    }

    /** Called for each cell after the label got the value's text and the list's colours; does nothing here. */
    public void updateRendererComponent(JLabel label, Object value) {
    }
}

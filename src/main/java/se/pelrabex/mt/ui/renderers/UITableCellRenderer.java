package se.pelrabex.mt.ui.renderers;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** A table renderer whose subclasses adjust the label in updateRendererComponent. */
public class UITableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        updateRendererComponent(label, value);
        return label;
    }

    /** Called for each cell after the label got the value's text and the table's colours; does nothing here. */
    public void updateRendererComponent(JLabel label, Object value) {
    }
}

/*
 * Header renderer for a Boolean column that also acts on clicks: the constructor adds a mouse
 * listener to the header, and the renderer and that listener both use allSelected to decide
 * whether every row holds Boolean.TRUE. The check box drawn is checked exactly when that holds,
 * and a click writes the opposite value into each editable row of the clicked column. A model
 * listener repaints the header so the box follows edits made in the cells.
 */
package se.pelrabex.mt.ui.table;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Header renderer of a Boolean column: a check box that is checked when every row is, and that
 * checks or unchecks all editable rows of the column when clicked.
 */
public class UISelectAllTableHeader implements TableCellRenderer {

    private final JCheckBox checkBox = new JCheckBox();
    private final JTableHeader header;

    public UISelectAllTableHeader(JTableHeader header) {
        this.header = header;
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setBorderPainted(true);
        checkBox.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        if (header.getTable() != null) {
            // The listener goes on the model the table has at this moment; only that model's
            // changes repaint the header.
            header.getTable().getModel().addTableModelListener(e -> header.repaint());
        }
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JTable table = header.getTable();
                int viewColumn = header.columnAtPoint(e.getPoint());
                // The header gets clicks on every column, so the renderer identity check limits
                // the toggle to columns that use this instance; a click outside any column gives
                // -1.
                if (table == null || viewColumn < 0
                        || header.getColumnModel().getColumn(viewColumn).getHeaderRenderer() != UISelectAllTableHeader.this) {
                    return;
                }
                // Stopping the edit first commits the editor's pending value, so an open editor
                // can't later write its old value over the one set below.
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                int column = table.convertColumnIndexToModel(viewColumn);
                TableModel model = table.getModel();
                // Example: rows true, true, false give allSelected false, so every editable row is
                // set to true; a second click finds all true and sets them to false.
                Boolean value = !allSelected(model, column);
                for (int row = 0; row < model.getRowCount(); row++) {
                    if (model.isCellEditable(row, column)) {
                        model.setValueAt(value, row, column);
                    }
                }
                header.repaint();
            }
        });
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        checkBox.setBackground(header.getBackground());
        checkBox.setSelected(table != null
                && allSelected(table.getModel(), table.convertColumnIndexToModel(column)));
        return checkBox;
    }

    /**
     * An empty model gives false, so the box is unchecked; null or non-Boolean cell values count
     * as unchecked too.
     */
    private static boolean allSelected(TableModel model, int column) {
        if (model.getRowCount() == 0) {
            return false;
        }
        for (int row = 0; row < model.getRowCount(); row++) {
            if (!Boolean.TRUE.equals(model.getValueAt(row, column))) {
                return false;
            }
        }
        return true;
    }
}

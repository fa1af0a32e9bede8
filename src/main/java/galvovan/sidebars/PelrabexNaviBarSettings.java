/*
 * The settings of the navigation bar: which sidebars it shows and in which order. Changes apply to the
 * bar at once; the order is kept in the application properties that NavigationBarListener reads.
 */
package galvovan.sidebars;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import se.pelrabex.mt.ui.navibar.UINaviBar;
import se.pelrabex.mt.ui.navibar.UINaviPanel;

/**
 * The table holds no rows of its own: every cell is read straight from the bar, so reorders and
 * show or hide changes made here appear at once.
 */
@SuppressWarnings("serial")
public class PelrabexNaviBarSettings extends JPanel {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /** Told when the settings' Close button is pressed. */
    public interface CloseCallback {
        void closeButtonPressed();
    }

    /**
     * The single source of the table's rows, their order and their checkbox state.
     */
    private final UINaviBar bar;
    private final PanelsModel tableModel = new PanelsModel();

    public PelrabexNaviBarSettings(UINaviBar bar, CloseCallback callback) {
        this.bar = bar;
        initComponents();
        // The model can be set only here, after initComponents has created the table.
        table.setModel(tableModel);
        // Single selection, because move works on one row.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column 0 holds only the checkbox, so it is kept at most 25 pixels wide.
        table.getColumnModel().getColumn(0).setMaxWidth(25);
        upButton.addActionListener(e -> move(-1));
        downButton.addActionListener(e -> move(1));
        // Only tells the callback; hiding or removing this panel is left to the caller.
        closeButton.addActionListener(e -> callback.closeButtonPressed());
    }

    // moves the selected sidebar one step and keeps the new order
    private void move(int step) {
        // Out-of-range moves are ignored: with 3 panels, row 0 with step -1 gives -1, and row 2
        // with step +1 gives 3; both return without change.
        int row = table.getSelectedRow();
        if (row < 0 || row + step < 0 || row + step >= bar.getNaviPanelCount()) {
            return;
        }
        // For example, with 3 panels, row 1 and step +1 move that panel to index 2.
        bar.moveNaviPanel(bar.getNaviPanel(row), row + step);
        // Every NaviWrapper's index is written again, not only the moved one's, since a move
        // shifts its neighbours too. Panels of other types get no stored position.
        for (int i = 0; i < bar.getNaviPanelCount(); i++) {
            if (bar.getNaviPanel(i) instanceof NaviWrapper) {
                ApplicationProperties.setProperty("navigation.bar.order.prefix."
                    + ((NaviWrapper) bar.getNaviPanel(i)).getID(), String.valueOf(i));
            }
        }
        // Saves at once, so the order survives a restart without a separate save.
        ApplicationProperties.storeProperties();
        tableModel.fireTableDataChanged();
        // The selection follows the moved panel, so repeated clicks keep moving the same sidebar.
        table.getSelectionModel().setSelectionInterval(row + step, row + step);
    }

    private void initComponents() {
        table = new JTable();
        JScrollPane scroll = new JScrollPane(table);
        upButton = new JButton(langBundle.getString("PelrabexNaviBarSettings.up"));
        downButton = new JButton(langBundle.getString("PelrabexNaviBarSettings.down"));
        closeButton = new JButton(langBundle.getString("Close"));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(upButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(downButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(closeButton)))
            .addContainerGap());
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(upButton)
                .addComponent(downButton)
                .addComponent(closeButton))
            .addContainerGap());
    }

    // the bar's sidebars in order: shown or not, and title
    private class PanelsModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return bar.getNaviPanelCount();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            // The checkbox column has no header text.
            return column == 0 ? "" : langBundle.getString("PelrabexNaviBarSettings.sidebar");
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Boolean.class makes JTable render and edit column 0 as a checkbox.
            return column == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the checkbox can be edited; the titles are read-only.
            return column == 0;
        }

        @Override
        public Object getValueAt(int row, int column) {
            UINaviPanel panel = bar.getNaviPanel(row);
            return column == 0 ? bar.isShowing(panel) : panel.getTitle();
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Any value other than TRUE, null included, hides the panel; this choice is not
            // written to the properties here.
            if (Boolean.TRUE.equals(value)) {
                bar.show(bar.getNaviPanel(row));
            } else {
                bar.hide(bar.getNaviPanel(row));
            }
            fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Assigned in initComponents and null until it runs, which is why the constructor calls it
     * first.
     */
    private JTable table;
    private JButton upButton;
    private JButton downButton;
    private JButton closeButton;
}

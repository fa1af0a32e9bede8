/*
 * Edits which object info tabs are visible and in what order. The constructor loads the
 * OrderedObjectTabType list from ApplicationProfileManager into TabModel, which shows a
 * visibility checkbox column and a localized name column and edits the list entries in place. The
 * up and down toolbar actions move the single selected row, and the selection listener enables
 * them only when the move stays inside the table. saveSettings copies the rows in their current
 * order and hands them back to the profile.
 */
package galvovan.gui.objectinfo;

import galvovan.ApplicationProfileManager;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.table.UISelectAllTableHeader;

/**
 * For editing object info settings.
 */
@SuppressWarnings("serial")
public class ObjectInfoSettings extends JPanel {

  // resources
  private static final ResourceBundle langBundle =
        Babel.getInstance().getLanguageBundle();

  // internals
  private TabModel tableModel;
  /**
   * Enabled and disabled only by the selection listener, so neither action can fire for a row at
   * the matching edge.
   */
  private Action upAction;
  private Action downAction;

  /** Creates new form ObjectInfoSettings */
  public ObjectInfoSettings() {
    initComponents();

    table.getSelectionModel().setSelectionMode(
          ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(
          new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
              // Example: with five rows, row 0 disables up and enables down, row 4 the reverse,
              // and no selection (-1) disables both.
              int selectedRow = table.getSelectedRow();
              upAction.setEnabled(selectedRow > 0);
              downAction.setEnabled(selectedRow >= 0
                    && selectedRow < tableModel.getRowCount() - 1);
            }
          });

    // initiate table
    List<OrderedObjectTabType> visibilityAndOrder =
          ApplicationProfileManager.instance().getOrderedObjectTabTypes();
    // Replaces the placeholder model from initComponents; column 0 is the visibility checkbox.
    table.setModel(tableModel = new TabModel(visibilityAndOrder));
    table.getColumnModel().getColumn(0).setMaxWidth(25);
    table.getColumnModel().getColumn(0).setHeaderRenderer(
          new UISelectAllTableHeader(table.getTableHeader()));

    // white background
    jScrollPane1.getViewport().setBackground(Color.WHITE);

    // setup toolbar
    setupToolBar();
  }

  // save settings
  public void saveSettings() {
    // Copies entries in current row order, which after moves is the order the user arranged.
    List<OrderedObjectTabType> list =
          new ArrayList<OrderedObjectTabType>();
    for (int i = 0; i < tableModel.model.size(); i++) {
      list.add(tableModel.model.get(i));
    }

    ApplicationProfileManager.instance().setOrderedObjectTabTypes(list);
  }
  
  private void setupToolBar() {
    upAction =
          new AbstractAction("",
            new HiDpiIcon(URLS.createURL("icon:t24/arrow_up.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
              // The action is enabled only when selectedRow > 0, so row - 1 is always valid here.
              tableModel.moveUp(table.getSelectedRow());

            }
          };

    ((UIToolBar) jToolBar1).addLeft(upAction);
    upAction.setEnabled(false);

    downAction =
          new AbstractAction("",
            new HiDpiIcon(URLS.createURL("icon:t24/arrow_down.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
              tableModel.moveDown(table.getSelectedRow());

            }
          };

    ((UIToolBar) jToolBar1).addLeft(downAction);
    downAction.setEnabled(false);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    jScrollPane1 = new JScrollPane();
    table = new JTable();
    jToolBar1 = new UIToolBar(SwingConstants.HORIZONTAL);

    // Placeholder data only; the constructor swaps in TabModel straight after this.
    table.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {
      { null, null, null, null }, { null, null, null, null },
      { null, null, null, null }, { null, null, null, null }
    }, new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
    jScrollPane1.setViewportView(table);

    jToolBar1.setFloatable(false);
    jToolBar1.setRollover(true);

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(layout.createParallelGroup(
          GroupLayout.Alignment.LEADING).addGroup(
          GroupLayout.Alignment.TRAILING,
          layout.createSequentialGroup().addContainerGap().addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                      .addComponent(jToolBar1,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE).addComponent(jScrollPane1,
                            GroupLayout.DEFAULT_SIZE, 318,
                            Short.MAX_VALUE)).addContainerGap()));
    layout.setVerticalGroup(layout.createParallelGroup(
          GroupLayout.Alignment.LEADING).addGroup(
          layout.createSequentialGroup().addContainerGap().addComponent(
                jScrollPane1, GroupLayout.DEFAULT_SIZE, 285,
                Short.MAX_VALUE).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(jToolBar1,
                GroupLayout.PREFERRED_SIZE, 36,
                GroupLayout.PREFERRED_SIZE).addGap(9, 9, 9)));
  }

  /**
   * Reads and writes the wrapped list directly; every accessor is overridden, so
   * DefaultTableModel's own row storage is never used.
   */
  private class TabModel extends DefaultTableModel {

    List<OrderedObjectTabType> model;

    public TabModel(List<OrderedObjectTabType> model) {
      this.model = model;
    }

    @Override
    public int getRowCount() {
      // A null list shows an empty table instead of failing.
      if (model == null) {
        return 0;
      }
      return model.size();
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Only the visibility checkbox can be edited; the name column is read-only.
      return columnIndex == 0;
    }

    @Override
    public String getColumnName(int columnIndex) {
      return columnIndex == 0 ? ""
        : langBundle.getString("ObjectInfoSettings.tabType");
    }

    @Override
    public Object getValueAt(int row, int column) {
      if (column == 0) {
        // Returns a Boolean to match getColumnClass, so JTable renders it as a checkbox.
        return model.get(row).isVisible();
      }

      // tab
      String key = model.get(row).getType().getResourceBundleKey();
      // The name shown is the localized text for the tab type's resource bundle key.
      return langBundle.getString(key);
    }

    public OrderedObjectTabType get(int index) {
      return model.get(index);
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
      if (column == 0) {
        model.get(row).setVisible((Boolean) aValue);
      }
      else {
        model.get(row).setType((TabType) aValue);
      }
      // Notifies the table so the edited row is redrawn.
      fireTableRowsUpdated(row, row);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      if (columnIndex == 0) {
        // visible
        return Boolean.class;
      }

      // tab
      return String.class;
    }

    // move row up
    private void moveUp(int row) {
      move(row, -1);
    }

    // move row down
    private void moveDown(int row) {
      move(row, +1);
    }

    // move row
    private void move(int row, int step) {
      // Example: moving row 2 up sets its order to 1, removes it and reinserts it at 1; only the
      // moved entry's order is changed here.
      OrderedObjectTabType tabType = model.get(row);
      tabType.setOrder(row + step);
      model.remove(row);
      // Removal and insertion are announced as two separate events so the table view stays in step
      // with the list after each change.
      tableModel.fireTableRowsDeleted(row, row);

      model.add(row + step, tabType);
      tableModel.fireTableRowsInserted(row + step, row + step);

      // Moves the lead selection index to the row's new position.
      table.getSelectionModel().setLeadSelectionIndex(row + step);
    }
  }

  private JScrollPane jScrollPane1;
  private JToolBar jToolBar1;
  private JTable table;
}

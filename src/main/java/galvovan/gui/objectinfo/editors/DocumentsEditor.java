/*
 * Attaches the workspace's documents to a model or symbol, or detaches them: one checkbox per document.
 */
package galvovan.gui.objectinfo.editors;

import galvovan.language.Babel;

import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTDocument;

@SuppressWarnings("serial")
class DocumentsEditor extends ObjectEditors.ObjectEditor {

  private final MTDataObject object;
  private final List<MTDocument> documents;
  private final DefaultTableModel tableModel;

  DocumentsEditor(MTDataObject object) {
    this.object = object;
    // The document list is fixed here, and rows are added in the same order, so row i of the table
    // stays tied to documents.get(i); no sorter is set up to reorder them.
    documents = ExtensionFramework.getStore().getCurrentWorkspace().createQuery().documents().selectAll()
      .execute().getResults();
    tableModel = new DefaultTableModel(new Object[] { "", Babel.getInstance().getLanguageBundle()
      .getString("Documents") }, 0) {
      @Override
      public Class<?> getColumnClass(int column) {
        // Declaring column 0 as Boolean makes JTable render and edit it as a checkbox; only that
        // column is editable, so the titles stay read-only.
        return column == 0 ? Boolean.class : String.class;
      }

      @Override
      public boolean isCellEditable(int row, int column) {
        return column == 0;
      }
    };
    for (MTDocument d : documents) {
      tableModel.addRow(new Object[] { d.getObjectIDs().contains(object.getID()), d.getTitle() });
    }
    initComponents();
  }

  @Override
  void apply() {
    // Boxed as Long so that ids.remove(id) resolves to List.remove(Object) and drops the ID by
    // value rather than an entry by index.
    Long id = object.getID();
    for (int i = 0; i < documents.size(); i++) {
      List<Long> ids = documents.get(i).getObjectIDs();
      // Removing the ID first and adding it back only for checked rows keeps a single entry when
      // the document held it once. An attached document that stays checked gets its ID moved to
      // the end of the list.
      ids.remove(id);
      if (Boolean.TRUE.equals(tableModel.getValueAt(i, 0))) {
        ids.add(id);
      }
    }
  }

  private void initComponents() {
    JTable table = new JTable(tableModel);
    table.getColumnModel().getColumn(0).setMaxWidth(25);
    JScrollPane scroll = new JScrollPane(table);
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(layout.createParallelGroup().addComponent(scroll, GroupLayout.DEFAULT_SIZE, 360,
      Short.MAX_VALUE));
    layout.setVerticalGroup(layout.createParallelGroup().addComponent(scroll, GroupLayout.DEFAULT_SIZE, 200,
      Short.MAX_VALUE));
  }
}

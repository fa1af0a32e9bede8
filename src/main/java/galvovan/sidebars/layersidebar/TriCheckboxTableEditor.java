/*
 * Makes a shared TriCheckbox the editor for TriBoolean cells. Before an edit starts, the clicked
 * cell's value is copied into the checkbox. Each item change then advances the state from TRUE to
 * TRULSE to FALSE and back to TRUE, and stops editing at once, so the table stores
 * getCellEditorValue, which is the checkbox state.
 */
package galvovan.sidebars.layersidebar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TriCheckboxTableEditor extends AbstractCellEditor implements TableCellEditor {
   
   private TriCheckbox checkbox;
   private JTable tableToEdit;
   
   public TriCheckboxTableEditor(TriCheckbox cbox, JTable tableToEdit) {
      super();
      this.checkbox = cbox;
      this.tableToEdit = tableToEdit;
      
      checkbox.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            if(checkbox.getState()==TriBoolean.TRUE) checkbox.setState(TriBoolean.TRULSE);
            else if(checkbox.getState()==TriBoolean.TRULSE) checkbox.setState(TriBoolean.FALSE);
            else checkbox.setState(TriBoolean.TRUE);
            // Ending the edit here commits the new state after a single click.
            TriCheckboxTableEditor.this.stopCellEditing();
         }
      });
   }
   
   @Override
   public boolean isCellEditable(EventObject e) {
      // Events that are not mouse events start editing with whatever state the checkbox last held.
      if(e instanceof MouseEvent) {
         //take over the current value of the clicked cell
         MouseEvent me = (MouseEvent)e;
         int row = tableToEdit.rowAtPoint(me.getPoint());
         int col = tableToEdit.columnAtPoint(me.getPoint());
         // A point outside any cell still allows editing, with the checkbox state unchanged.
         if(row==-1 || col==-1) return true;
         Object val = tableToEdit.getValueAt(row, col);
         if(val instanceof TriBoolean) {
            checkbox.setState((TriBoolean)val);
         }
      }
      return true;
   }
   
   public Dimension getPreferredSize() {
      return checkbox.getPreferredSize();
   }

   @Override
   public Object getCellEditorValue() {
      return checkbox.getState();
   }
   
   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      return checkbox;
   }
   
}

/*
 * Edits and draws opacity cells that hold a Float from 0 to 1, using a slider from 0 to 100.
 * Rendering stamps a separate slider into a transparent image used as a label icon. Editing shows
 * a live slider whose every change writes value/100 back to the table. Hovering over a cell whose
 * editor is this object starts editing it, so the slider reacts without a first click.
 */
package galvovan.sidebars.layersidebar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.renderers.UITableCellRenderer;

public class OpacityEditor  extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

   private JSlider slider;
   /**
    * Kept apart from slider so that painting other cells leaves the edited slider's value alone.
    */
   private JSlider sliderRenderer;
   private TableCellRenderer renderer;


   public OpacityEditor(final JTable tableToEdit) {
      super();
      renderer = new UITableCellRenderer();
      slider = new JSlider();
      sliderRenderer = new JSlider();
      init(slider);
      init(sliderRenderer);
      
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      panel.add(sliderRenderer);
      slider.addChangeListener(new ChangeListener() {
         @Override
         public void stateChanged(ChangeEvent e) {
            int value = slider.getValue();
            // Writes on every change, not only when editing stops, so the model follows the drag;
            // slider 75 is stored as 0.75f. With no edit running, the row or column is -1 and
            // nothing is written.
            int col = tableToEdit.getEditingColumn();
            int row = tableToEdit.getEditingRow();
            if(row!=-1 && col!=-1) {
               tableToEdit.setValueAt(value/100f, row, col);            
            }
         }
      });
      
      tableToEdit.addMouseMotionListener(new MouseAdapter() {
         @Override
         public void mouseMoved(MouseEvent e) {
            //start editing the cell under the mouse
            int row = tableToEdit.rowAtPoint(e.getPoint());
            int col = tableToEdit.columnAtPoint(e.getPoint());
            // Only cells that use this editor start an edit, and the cell already being edited is
            // left as it is.
            if(row!=-1 && col!=-1) {
               if(tableToEdit.isEditing()) {
                  int editingRow = tableToEdit.getEditingRow();
                  int editingCol = tableToEdit.getEditingColumn();
                  if(editingRow==row && editingCol==col) {
                     return;
                  }
               }
               if(tableToEdit.getCellEditor(row, col)==OpacityEditor.this) {
                  tableToEdit.editCellAt(row, col);
               }
            }
         }
      });

   }

   /**
    * Both sliders share the range 0 to 100, ticks every 5 and 25, and snapping to ticks; they are
    * non-opaque so the cell background shows through.
    */
   private void init(JSlider slider) {
      slider.setMinimum(0);
      slider.setMaximum(100);
      slider.setMajorTickSpacing(25);
      slider.setMinorTickSpacing(5);
      slider.setPaintTicks(true);
      slider.setSnapToTicks(true);
      slider.setOpaque(false);
   }
   
   public Dimension getPreferredSize() {
      return this.slider.getPreferredSize();
   }
   
   @Override
   public Object getCellEditorValue() {
      // Converts back to the model's scale of 0 to 1; slider 50 gives 0.5f.
      return slider.getValue()/100f;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      //paint the slider into a transparent image
      int height = table.getRowHeight(row);
      int width = table.getColumnModel().getColumn(column).getWidth();
      final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2 = image.createGraphics();

      sliderRenderer.setValue(Math.round(((Float)value)*100f));
      sliderRenderer.setOpaque(false);
      sliderRenderer.setSize(width, height);
      sliderRenderer.print(g2);
      g2.dispose();
      JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      label.setIcon(new HiDpiIcon(new Image[]{image}));
      label.setText("");
      label.setHorizontalAlignment(SwingConstants.CENTER);
      return label;
   }
   
   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      //here should set value
      slider.setValue(Math.round(((Float)value)*100f));
      return slider;
   }
   
}

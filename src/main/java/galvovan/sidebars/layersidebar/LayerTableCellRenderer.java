/*
 * Renders the layer table's first two columns: column 0 shows one of three eye icons for a
 * TriBoolean value, and column 1 shows a layer type's icon and title. Both columns pick their
 * background from selection first, then hover under the mouse pointer, then the default. Other
 * columns keep the base renderer's look apart from the larger font.
 */
package galvovan.sidebars.layersidebar;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.renderers.UITableCellRenderer;

public class LayerTableCellRenderer  extends UITableCellRenderer {

   private static final Icon onIcon = new HiDpiIcon(URLS.createURL("icon:t16/eye.png"));
   private static final Icon offIcon  = new HiDpiIcon(URLS.createURL("icon:t16/eye_delete.png"));
   private static final Icon transparentIcon  = new HiDpiIcon(URLS.createURL("icon:t16/eye_disabled.png"));

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Column 0 is passed to the base renderer as never selected; its background is set
      // explicitly below.
      JLabel label = (JLabel)super.getTableCellRendererComponent(table, value,  isSelected && column!=0, hasFocus, row, column);
      label.setFont(label.getFont().deriveFont(14f));
      
      //cell under the mouse pointer, for hover highlighting
      int r = -1;
      int c = -1;
      // The pointer's screen position is converted into table coordinates, and rowAtPoint and
      // columnAtPoint give -1 outside the table. Any exception, such as a null pointer info,
      // leaves both at -1, so no cell is highlighted.
      try {
         PointerInfo  pi = MouseInfo.getPointerInfo();
         Point  p = pi.getLocation();
         SwingUtilities.convertPointFromScreen(p, table);
         r = table.rowAtPoint(p);
         c = table.columnAtPoint(p);
      } catch(Exception ex) {
         Logger.getLogger(LayerTableCellRenderer.this.getClass().getName()).log(Level.WARNING, "Sometimes getPointerInfo just fails", ex);
      }


      if(column==0) {         
         label.setText("");
         // Values that are not TriBoolean show no icon; TRUE maps to onIcon, TRULSE to
         // transparentIcon and FALSE to offIcon.
         if(value instanceof TriBoolean) {
            TriBoolean bool = (TriBoolean)value;
            if(bool==TriBoolean.TRUE) {
               label.setIcon(onIcon);            
            } else if (bool==TriBoolean.TRULSE) {
               label.setIcon(transparentIcon);            
            } else {
               label.setIcon(offIcon);
            }
         } else {
            label.setIcon(null);
         }         
         label.setHorizontalAlignment(SwingConstants.CENTER);
         if (isSelected) {
            label.setBackground(UIColorScheme.PELRABEX_SELECTION);
         } else if(r==row && c==column)  {
            label.setBackground(UIColorScheme.PELRABEX_ITEM_HOVER);
         } else {
            label.setBackground(UIColorScheme.PELRABEX_BACKGROUND);
         }
      } else if(column==1 && value instanceof MTLayerType) {
         MTLayerType layerType = (MTLayerType)value;
         label.setHorizontalAlignment(SwingConstants.LEFT);
         // A new icon is built from the layer type's URL on every paint of this cell.
         label.setIcon(new HiDpiIcon(layerType.getIconURL()));
         label.setText(layerType.getTitle());
         if (isSelected) {
            label.setBackground(UIColorScheme.PELRABEX_SELECTION);
         } else if(r==row && c==column)  {
            label.setBackground(UIColorScheme.PELRABEX_ITEM_HOVER);
         } else {
            label.setBackground(UIColorScheme.PELRABEX_BACKGROUND);
         }
      }
      return label;
   }
   
   
}

/*
 * Lets rows of the layer table be reordered by drag and drop inside the table. A mouse listener
 * records the pressed row and the selection seen at each press. The transferable sends that row
 * index as a string, which canImport and importData parse back. They refuse external or pointless
 * drops, ask the layer model to move the row, restore the active selection and pass new z-orders
 * to the sidebar. The last row can neither be dragged nor be a drop target.
 */
package galvovan.sidebars.layersidebar;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import se.pelrabex.extensions.store.MTLayerType;

class LayerSidebarTransferHandler extends TransferHandler {

   private LayerModel layerModel;
   private JTable table;
   private RowClickListener rowListener;
   private LayerSidebar sidebar;
   
   /**
    * Registers the row listener on the table right away, so dispose must be called to detach it
    * when the handler is discarded.
    */
   @SuppressWarnings("LeakingThisInConstructor")
   public LayerSidebarTransferHandler(JTable table, LayerSidebar sidebar, LayerModel layerModel) {
      this.layerModel = layerModel;
      this.table = table;
      this.rowListener = new RowClickListener();
      this.sidebar = sidebar;
      this.table.addMouseListener(rowListener);
   }
   
   public void dispose() {
      table.removeMouseListener(rowListener);
   }
   
   @Override
   public boolean canImport(TransferSupport support) {
      if(!support.isDrop()) return false;
      if(!support.isDataFlavorSupported(DataFlavor.stringFlavor)) return false;

      // The payload must parse as a row index, so null (dragging the last row) and non-numeric
      // text from outside this table are refused, as is dropping a row onto its own position.
      try {
         Object data = support.getTransferable().getTransferData(DataFlavor.stringFlavor);
         if(data==null) return false;
         JTable.DropLocation dl = (JTable.DropLocation)support.getDropLocation(); 

         String row = data.toString();
         try {
            int movingRow = Integer.parseInt(row);
            if(movingRow==dl.getRow()) return false;            
         } catch(NumberFormatException ex) {
            return false;//it was from external DND data
         }         
      } catch (UnsupportedFlavorException ex) {
         return false;
      } catch (IOException ex) {
         return false;
      }
      
      //can't drop after very last row
      return !(((JTable.DropLocation)support.getDropLocation()).getRow()==table.getRowCount()-1);
   }


      
   @Override
   public boolean importData(TransferHandler.TransferSupport support) {
      //check if we can do it
      if (!canImport(support))  return false;

      JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();
      int row = dl.getRow();
      if(row == table.getRowCount())   return false;
      
      //now do the actual reordering
      int movingRow = -1;
      try {
         String data = (String)support.getTransferable().getTransferData(DataFlavor.stringFlavor);
         try {
            movingRow = Integer.parseInt(data);
         } catch(NumberFormatException ex) {
            //from some external DND thing
            return false;
         }
      } catch (UnsupportedFlavorException ex) {
         return false;
      } catch (IOException ex) {
         return false;
      }

      // The row selected at the press before the latest one is taken as the active layer; its
      // layer type is captured before the move so its new row can be found afterwards.
      int activeRow = this.rowListener.previousSelection;
      MTLayerType active = activeRow == -1 ? null : layerModel.layerTypeAtRow(activeRow);
      
      List<MTLayerType> affected = null;
      // A movingRow of -1 comes from a drag whose press hit no row; the import then changes
      // nothing but still reports success.
      if(movingRow!=-1 && movingRow!=row) {
         affected = layerModel.moveRow(movingRow, row);
         
         activeRow = layerModel.rowForLayerType(active);
         if(activeRow!=-1) {
            table.getSelectionModel().setSelectionInterval(activeRow, activeRow);
            // Storing the restored row as newSelection makes the next press report it as
            // previousSelection.
            this.rowListener.newSelection = activeRow;            
         }

         // Each affected layer type gets z-order rowCount - 2 - its new row, counting up from the
         // bottom and leaving out the fixed last row; with 5 rows, a layer now in row 0 gets 3 and
         // one in row 3 gets 0.
         Integer[] zorders = new Integer[affected.size()];
         //swapped rows
         for(int i=0 ; i<affected.size() ; i++) {
            zorders[i] = layerModel.getRowCount()-1-layerModel.rowForLayerType(affected.get(i))-1 ;            
         }
         sidebar.switchLayerTypeZOrders(affected, zorders);            
      }
      
      return true;
   }

   @Override
   protected Transferable createTransferable(JComponent c) {
      return new RowTransferable();
   }

   @Override
   public int getSourceActions(JComponent c) {
      return MOVE | COPY;
   }

   /**
    * Holds the row under the latest press, reset to -1 on release, and on each press moves the
    * last recorded selection into previousSelection before reading the table's selected row into
    * newSelection.
    */
   private class RowClickListener extends MouseAdapter {

      private int row = -1;
      private int previousSelection = -1;
      private int newSelection = -1;

      public Integer getRow() {
         return row;
      }

      @Override
      public void mousePressed(MouseEvent e) {
         row = table.rowAtPoint(e.getPoint());
         previousSelection = newSelection;
         newSelection = table.getSelectedRow();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
         row = -1;
      }
   }


   /**
    * Offers only the string flavor and ignores the flavor asked for when giving data: the pressed
    * row as text, or null when it is the last row.
    */
   private class RowTransferable implements Transferable {

      public RowTransferable() {
      }

      @Override
      public DataFlavor[] getTransferDataFlavors() {
         return new DataFlavor[]{DataFlavor.stringFlavor};
      }

      @Override
      public boolean isDataFlavorSupported(DataFlavor flavor) {
         if (flavor.equals(DataFlavor.stringFlavor)) {
            return true;
         }
         return false;
      }

      @Override
      public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
         if(rowListener.getRow() == table.getRowCount()-1)
            return null;//unable to move
         else {
            return rowListener.getRow().toString();
         }
      }
   }
}

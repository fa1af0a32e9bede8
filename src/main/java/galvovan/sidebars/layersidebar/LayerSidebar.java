/*
 * The layer sidebar: the layers of the open model page's model type, top layer first, with an eye that
 * cycles visible, transparent and hidden, the layer's name (renamed in place) and, for the selected
 * layer, the opacity it is drawn with while transparent. Layers are reordered by drag; the new z-order
 * and names are saved to the store. The last row is the background, which stays last.
 */
package galvovan.sidebars.layersidebar;

import galvovan.language.Babel;
import galvovan.shell.ModelPage;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.ui.Sidebar;
import se.pelrabex.extensions.ui.SidebarSettings;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class LayerSidebar implements Sidebar {

   public static final String ID = "se.pelrabex.layer.sidebar";
   private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
   private static final float DEFAULT_OPACITY = 0.5f;

   private final LayerModel layerModel = new LayerModel();
   private final JTable table = new JTable(layerModel);
   private final OpacityModel opacityModel = new OpacityModel();
   private final JTable opacityTable = new JTable(opacityModel);
   private final LayerSidebarTransferHandler transferHandler;
   private final JPanel content = new JPanel(new BorderLayout());
   private final MTLayerType background = new MTLayerType();
   private final Map<Long, Float> opacities = new HashMap<>();
   private ModelPage page;

   public LayerSidebar() {
      background.setTitle(langBundle.getString("[Background]"));
      background.setZOrder(-1);

      table.setSelectionModel(new IgnoreSelectionModel(table, 0));
      table.setRowHeight(24);
      table.getColumnModel().getColumn(0).setMaxWidth(30);
      table.getColumnModel().getColumn(0).setCellRenderer(new LayerTableCellRenderer());
      table.getColumnModel().getColumn(1).setCellRenderer(new LayerTableCellRenderer());
      TriCheckbox eye = new TriCheckbox(icon("eye.png"), icon("eye_delete.png"), icon("eye_disabled.png"));
      table.getColumnModel().getColumn(0).setCellEditor(new TriCheckboxTableEditor(eye, table));
      table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JTextField()));
      table.setDragEnabled(true);
      table.setDropMode(DropMode.ON);
      transferHandler = new LayerSidebarTransferHandler(table, this, layerModel);
      table.setTransferHandler(transferHandler);
      layerModel.addTableModelListener(e -> applyToPage());

      OpacityEditor opacityEditor = new OpacityEditor(opacityTable);
      // the slider still editing shows the layer selected before; it is read again for the new one
      table.getSelectionModel().addListSelectionListener(e -> {
         opacityEditor.cancelCellEditing();
         opacityModel.fireTableDataChanged();
      });
      opacityTable.setTableHeader(null);
      opacityTable.setRowHeight(36);
      opacityTable.getColumnModel().getColumn(0).setCellRenderer(opacityEditor);
      opacityTable.getColumnModel().getColumn(0).setCellEditor(opacityEditor);
      JPanel opacity = new JPanel(new BorderLayout());
      opacity.add(new JLabel(langBundle.getString("LayerSidebar.opacity")), BorderLayout.NORTH);
      opacity.add(opacityTable, BorderLayout.CENTER);
      content.add(new JScrollPane(table), BorderLayout.CENTER);
      content.add(opacity, BorderLayout.SOUTH);
   }

   /** Shows the layers of the page's model type and applies them to the page; null for no model page. */
   public void setPage(ModelPage page) {
      this.page = page;
      // a name still being edited belongs to the page before; kept, it would rename this page's layer
      if (table.isEditing()) {
         table.getCellEditor().cancelCellEditing();
      }
      if (page == null || ExtensionFramework.getStore().getCurrentWorkspace() == null) {
         layerModel.setContext(null);
         return;
      }
      ModelType type = page.getContent().getType();
      List<MTLayerType> layers = new ArrayList<>();
      for (MTLayerType l : ExtensionFramework.getStore().getCurrentWorkspace().createQuery().layerTypes()
            .selectAll().execute().getResults()) {
         if (l.getModelType() == type) {
            layers.add(l);
         }
      }
      layers.sort(Comparator.comparingInt(MTLayerType::getZOrder).reversed());
      layers.add(background);
      if (layerModel.initContext(type, layers)) {
         layerModel.contextChanged(type, layers);
      }
      layerModel.setContext(type);
      applyToPage();
   }

   /** Gives the layers their new z-order, saves it and redraws the page. */
   void switchLayerTypeZOrders(List<MTLayerType> layerTypes, Integer[] zOrders) {
      for (int i = 0; i < layerTypes.size(); i++) {
         layerTypes.get(i).setZOrder(zOrders[i]);
      }
      if (!layerTypes.isEmpty()) {
         layerTypes.get(0).save();
      }
      if (page != null) {
         page.repaint();
      }
   }

   // hides, shows or makes transparent the page's layers as the rows say
   private void applyToPage() {
      if (page == null) {
         return;
      }
      for (int row = 0; row < layerModel.getRowCount(); row++) {
         MTLayerType type = layerModel.layerTypeAtRow(row);
         TriBoolean visible = (TriBoolean) layerModel.getValueAt(row, 0);
         page.setLayerHidden(type.getID(), visible == TriBoolean.FALSE);
         page.setLayerOpacity(type.getID(), visible == TriBoolean.TRULSE ? opacity(type) : 1f);
      }
   }

   private float opacity(MTLayerType type) {
      return opacities.getOrDefault(type.getID(), DEFAULT_OPACITY);
   }

   private static Icon icon(String name) {
      return new HiDpiIcon(URLS.createURL("icon:t16/" + name));
   }

   @Override
   public String getID() {
      return ID;
   }

   @Override
   public String getTitle() {
      return langBundle.getString("LayerSidebar.title");
   }

   @Override
   public Icon getSmallIcon() {
      return icon("layers.png");
   }

   @Override
   public Icon getMediumIcon() {
      return new HiDpiIcon(URLS.createURL("icon:t24/layers.png"));
   }

   @Override
   public Icon getIcon() {
      return new HiDpiIcon(URLS.createURL("icon:t32/layers.png"));
   }

   @Override
   public JComponent getContent() {
      return content;
   }

   @Override
   public void dispose() {
      transferHandler.dispose();
      layerModel.clear();
   }

   @Override
   public SidebarSettings getSettings() {
      return null;
   }

   // one row while a layer is selected: the opacity it is drawn with while transparent
   @SuppressWarnings("serial")
   private class OpacityModel extends AbstractTableModel {

      private MTLayerType selected() {
         int row = table.getSelectedRow();
         return row < 0 || row >= layerModel.getRowCount() ? null : layerModel.layerTypeAtRow(row);
      }

      @Override
      public int getRowCount() {
         return selected() == null ? 0 : 1;
      }

      @Override
      public int getColumnCount() {
         return 1;
      }

      @Override
      public boolean isCellEditable(int row, int column) {
         return true;
      }

      @Override
      public Object getValueAt(int row, int column) {
         return opacity(selected());
      }

      @Override
      public void setValueAt(Object value, int row, int column) {
         MTLayerType type = selected();
         if (type != null) {
            opacities.put(type.getID(), (Float) value);
            applyToPage();
         }
      }
   }
}

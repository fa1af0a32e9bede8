/*
 * Wraps a document service in a sidebar panel that shows the service's folders and documents as a
 * draggable tree. The constructor builds the scroll pane and tree first. If a preloaded hierarchy
 * is given, it installs a DocumentTreeModel, a DocumentTreeRenderer and a drag transfer handler;
 * otherwise it hides the tree. Title, ID and icons all come from the service, and dispose releases
 * the tree model when one was installed.
 */
package galvovan.sidebars;

import galvovan.language.Babel;
import galvovan.sidebars.dnd.DocumentExtensionTransferHandler;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import se.pelrabex.extensions.documentservice.DocumentHierarchy;
import se.pelrabex.extensions.documentservice.DocumentService;
import se.pelrabex.extensions.ui.Sidebar;
import se.pelrabex.extensions.ui.SidebarSettings;
import se.pelrabex.mt.ui.tree.UIThreadedTree;

public class DocumentExtensionSidebar extends JPanel implements Sidebar {

   private static final ResourceBundle langBundle =
      Babel.getInstance().getLanguageBundle();

   private final DocumentHierarchy hierarchy;
   private final String serviceName;
   private final DocumentService service;

   private JTree docTree; 
   private JScrollPane jScrollPane1;
      
   /**
    * Builds the ID from a fixed prefix plus the service name with spaces turned into dots and
    * lowercased, so a service named "My Docs" ends in "my.docs".
    */
   public static String getSidebarID(DocumentService s) {
      return "se.pelrabex.extension.document.sidebar." + asID(s.getServiceName());
   }
   
   public DocumentExtensionSidebar(final DocumentService service,
      DocumentHierarchy preLoadedHierarchy) {

      // Must run before the tree is touched, because docTree is only created inside
      // initComponents.
      initComponents();

      hierarchy = preLoadedHierarchy;
      serviceName = service.getServiceName();
      if (preLoadedHierarchy != null) {
         docTree.setModel(new DocumentTreeModel(hierarchy));
         docTree.setCellRenderer(new DocumentTreeRenderer());
         docTree.setDragEnabled(true);
         docTree.setTransferHandler(new DocumentExtensionTransferHandler(docTree, serviceName,
            service.getIcon(16)));
      } else {
         // With no hierarchy the tree keeps whatever model it was created with and stays hidden,
         // and dispose then leaves that model alone.
         docTree.setVisible(false);
      }
      this.service = service;
   }

   public DocumentService getDocumentService() {
      return service;
   }

   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      jScrollPane1 = new JScrollPane();
      docTree = new UIThreadedTree();

      jScrollPane1.setViewportView(docTree);

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      // The scroll pane fills the panel between default container gaps, preferring 254 by 313
      // pixels and free to grow without bound in both directions.
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
         .addContainerGap()
         .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE)
         .addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
         .addContainerGap()
         .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE)
         .addContainerGap())
      );
   }// </editor-fold>//GEN-END:initComponents

   private static String asID(String serviceName) {
      return serviceName.replace(' ', '.').toLowerCase();
   }

   @Override
   public String getID() {
      return getSidebarID(service);
   }

   @Override
   public String getTitle() {
      return serviceName;
   }

   @Override
   public Icon getSmallIcon() {
      return service.getIcon(16);
   }

   @Override
   public Icon getMediumIcon() {
      return service.getIcon(24);
   }

   @Override
   public Icon getIcon() {
      return service.getIcon(32);
   }

   @Override
   public JPanel getContent() {
      return this;
   }
   
   @Override
   public void dispose() {
      // Only a DocumentTreeModel owns an executor that needs shutting down, so any other model is
      // skipped.
      if (docTree.getModel() instanceof DocumentTreeModel) {
         ((DocumentTreeModel) docTree.getModel()).dispose();
      }
   }

   @Override
   public SidebarSettings getSettings() {
      return null;
   }
   
   
}

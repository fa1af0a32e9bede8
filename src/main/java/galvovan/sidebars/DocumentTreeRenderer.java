/*
 * Renders nodes from DocumentTreeModel. Hierarchies show their name with their own icon or a
 * folder icon, and documents show their name with their own icon or an empty-document icon. Plain
 * strings such as the model's "Error" appear as text without an icon, and hierarchies and
 * documents first pass through the superclass for selection and focus styling.
 */
package galvovan.sidebars;

import galvovan.language.Babel;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;

import se.pelrabex.extensions.documentservice.Document;
import se.pelrabex.extensions.documentservice.DocumentHierarchy;
import se.pelrabex.extensions.documentservice.exception.DocumentServiceException;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.renderers.UITreeCellRenderer;

public class DocumentTreeRenderer extends UITreeCellRenderer {

   private static final ResourceBundle langBundle =
      Babel.getInstance().getLanguageBundle();

   /**
    * Starts as a bare label, but after the first hierarchy or document cell it holds the component
    * the superclass returned, which the string branches then reuse.
    */
   JLabel renderer = new JLabel();

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean selected, boolean expanded, boolean leaf, int row,
      boolean hasFocus) {

      if (value instanceof String) {
         renderer.setIcon(null);
         renderer.setText((String) value);
         return renderer;
      } else if (!(value instanceof DocumentHierarchy) && !(value instanceof Document)) {
         renderer.setText(langBundle.getString("This_value_cannot_be_handled_by_this_tree."));
         renderer.setIcon(null);
         return renderer;
      }
      try {
         renderer = (JLabel) super.getTreeCellRendererComponent(tree, value,
            selected, expanded, leaf, row, hasFocus);
         // Relies on the model reporting every hierarchy as a non-leaf and everything else as a
         // leaf, since the leaf flag alone decides which cast is made.
         if (!leaf) {
            renderer.setText(((DocumentHierarchy) value).getName());
            Icon icon = ((DocumentHierarchy) value).getIcon();
            if (icon == null) {
               renderer.setIcon(new HiDpiIcon(URLS.createURL("icon:t16/folder.png")));
            } else {
               renderer.setIcon(icon);
            }
         } else {
            renderer.setText(((Document) value).getName());

            Icon icon = ((Document) value).getIcon();
            if (icon == null) {
               renderer.setIcon(new HiDpiIcon(URLS.createURL("icon:t16/document_empty.png")));
            } else {
               renderer.setIcon(icon);
            }
         }
         return renderer;
      } catch (DocumentServiceException ex) {
         // A failed name or icon lookup still yields a styled cell, labelled "Error", and the
         // exception is logged.
         renderer = (JLabel) super.getTreeCellRendererComponent(tree, value,
            selected, expanded, leaf, row, hasFocus);
         renderer.setText("Error");
         Logger.getLogger(this.getClass().getName()).log(
            Level.SEVERE, "", ex);
         return renderer;
      }
   }
}

/*
 * Opens the editor of one part of a model or symbol, as the object info cards ask for it through
 * Shell.edit (context "documents", "permissions", "description", "attributes" or "revisions"); what an
 * editor changes is saved to the store.
 */
package galvovan.gui.objectinfo.editors;

import galvovan.language.Babel;
import galvovan.revision.gui.RevisionOperations;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTModelHeader;

public final class ObjectEditors {

  private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

  private ObjectEditors() {
  }

  /** @return true when the object was changed and saved */
  public static boolean edit(Frame owner, Object object, String context) {
    if (context == null || !(object instanceof MTDataObject)) {
      return false;
    }
    MTDataObject o = (MTDataObject) object;
    switch (context) {
      case "documents":
        return show(owner, new DocumentsEditor(o), langBundle.getString("Documents"), o);
      case "permissions":
        return show(owner, new PermissionsEditor(o), langBundle.getString("Permissions"), o);
      case "description":
      case "attributes":
        return show(owner, new AttributesEditor(o, context.equals("description")),
          langBundle.getString("InfoPanel.descriptions"), o);
      case "revisions":
        return o instanceof MTModelHeader && RevisionOperations.showOperations(owner, (MTModelHeader) o);
      default:
        return false;
    }
  }

  // shows the editor in an OK/Cancel dialog; on OK, applies its changes and saves the object
  private static boolean show(Frame owner, ObjectEditor editor, String title, MTDataObject object) {
    int answer = JOptionPane.showConfirmDialog(owner, editor, title, JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.PLAIN_MESSAGE);
    if (answer != JOptionPane.OK_OPTION) {
      return false;
    }
    editor.apply();
    object.save();
    return true;
  }

  /** The form of one editor; apply writes its changes into the object. */
  @SuppressWarnings("serial")
  abstract static class ObjectEditor extends javax.swing.JPanel {

    abstract void apply();
  }
}

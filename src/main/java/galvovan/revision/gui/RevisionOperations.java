/*
 * The revision operations of a model, as the main window's Revision menu starts them: each opens a
 * RevisionOperationDialog for the model and the symbols placed in it, and tells whether it was done.
 */
package galvovan.revision.gui;

import galvovan.language.Babel;

import java.awt.Frame;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRevisionOperation;
import se.pelrabex.extensions.store.MTRevisionOperation.OperationType;

public final class RevisionOperations {

  /**
   * The bundle is read once, when the class is loaded.
   */
  private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

  private RevisionOperations() {
  }

  public static boolean lockRevision(Frame owner, MTModelHeader model) {
    return perform(owner, model, OperationType.LOCK_REVISION);
  }

  public static boolean changeRevision(Frame owner, MTModelHeader model) {
    return perform(owner, model, OperationType.CHANGE_REVISION);
  }

  public static boolean newRevision(Frame owner, MTModelHeader model) {
    return perform(owner, model, OperationType.CREATE_REVISION);
  }

  public static boolean revertToRevision(Frame owner, MTModelHeader model) {
    return perform(owner, model, OperationType.REVERT_TO_REVISION);
  }

  /** Asks which revision operation to perform on the model, then performs it. */
  public static boolean showOperations(Frame owner, MTModelHeader model) {
    String[] options = { langBundle.getString("RevisionOperations.lock"),
      langBundle.getString("RevisionOperations.change"), langBundle.getString("RevisionOperations.create"),
      langBundle.getString("RevisionOperations.revert"), langBundle.getString("Cancel") };
    String message = model.getTitle() + ": " + langBundle.getString("[Revision:]") + " "
      + model.getRevision().getRevision();
    int choice = JOptionPane.showOptionDialog(owner, message, langBundle.getString("[Revision]"),
      JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
    // An index of -1 from closing the dialog, or 4 from Cancel, returns false without acting.
    // Indexes 0 to 3 are used as OperationType ordinals, so the four labels have to stay in the
    // order of the enum's first four constants.
    return choice >= 0 && choice < 4 && perform(owner, model, OperationType.values()[choice]);
  }

  private static boolean perform(Frame owner, MTModelHeader header, OperationType type) {
    // The whole model is loaded from its header so that its vertices can be walked.
    MTCompleteModel model = header.load();
    // A linked set keeps each symbol once even when several vertices place it, in the order first
    // met; vertices without a symbol are skipped.
    Set<MTCompleteSymbol> symbols = new LinkedHashSet<>();
    for (MTCompleteVertex v : model.getVertices()) {
      if (v.getSymbol() != null) {
        symbols.add(v.getSymbol());
      }
    }
    RevisionOperationDialog dialog = new RevisionOperationDialog(owner, true,
      new MTRevisionOperation(type, Collections.singletonList(model), symbols));
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    dialog.setVisible(true);
    // The result is whatever the dialog reports through isOk once setVisible has returned.
    return dialog.isOk();
  }
}

/*
 * Lets a model page take the documents dragged from a document service sidebar: a drop on a symbol's
 * box selects that symbol and attaches each dropped document to it as a document of the workspace
 * (one already linking the same address is reused).
 */
package galvovan.sidebars.dnd;

import galvovan.shell.ModelPage;

import java.awt.Point;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTDocument;
import se.pelrabex.extensions.store.MTExtensionDocument;
import se.pelrabex.extensions.store.MTWorkspace;

@SuppressWarnings("serial")
public class DocumentDropHandler extends TransferHandler {

   private final ModelPage page;

   public DocumentDropHandler(ModelPage page) {
      this.page = page;
   }

   @Override
   public boolean canImport(TransferSupport support) {
      return support.isDrop()
         && support.isDataFlavorSupported(DocumentExtensionTransferHandler.EXTENSION_DOCUMENT_FLAVOR);
   }

   @Override
   public boolean importData(TransferSupport support) {
      if (!canImport(support)) {
         return false;
      }
      // the page selects the symbol under a press, as a click would
      Point p = support.getDropLocation().getDropPoint();
      page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, p.x, p.y,
         1, false, MouseEvent.BUTTON1));
      MTCompleteSymbol symbol = page.getSelectedSymbol();
      if (symbol == null) {
         return false;
      }
      try {
         ExtensionDocumentList list = (ExtensionDocumentList) support.getTransferable()
            .getTransferData(DocumentExtensionTransferHandler.EXTENSION_DOCUMENT_FLAVOR);
         MTWorkspace ws = ExtensionFramework.getStore().getCurrentWorkspace();
         for (int i = 0; i < list.size(); i++) {
            MTExtensionDocument d = list.get(i);
            MTDocument doc = ws.createQuery().documents().selectAll().execute().getResults().stream()
               .filter(x -> x.getURL() != null && x.getURL().toString().equals(d.getHref())).findFirst()
               .orElseGet(() -> ws.createDocument(d.getName(), d.getHref()));
            if (!doc.getObjectIDs().contains(symbol.getID())) {
               doc.getObjectIDs().add(symbol.getID());
            }
         }
         symbol.save();
         return true;
      } catch (UnsupportedFlavorException | IOException ex) {
         Logger.getLogger(DocumentDropHandler.class.getName()).log(Level.SEVERE, null, ex);
         return false;
      }
   }
}

/*
 * Presents a document hierarchy as a Swing TreeModel in which each hierarchy node lists its child
 * hierarchies first and its documents after them. The root comes from a preloaded hierarchy or,
 * when the model is built from a service, from a fresh service call on every getRoot. getChild,
 * getChildCount and getIndexOfChild all follow the same hierarchies-then-documents order. Service
 * failures come back as the string "Error", 0 or -1, and are logged on a private single-thread
 * executor that dispose shuts down.
 */
package galvovan.sidebars;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import se.pelrabex.extensions.documentservice.Document;
import se.pelrabex.extensions.documentservice.DocumentHierarchy;
import se.pelrabex.extensions.documentservice.DocumentService;
import se.pelrabex.extensions.documentservice.exception.DocumentServiceException;

public class DocumentTreeModel implements TreeModel {

   private DocumentService service;
   private DocumentHierarchy root;
   private List<TreeModelListener> listeners;
   /**
    * Runs log tasks one at a time in submission order, away from the calling thread.
    */
   private ExecutorService singleThread;

   public DocumentTreeModel(DocumentService ds) {
      singleThread = Executors.newSingleThreadExecutor();
      service = ds;
      listeners = new LinkedList<TreeModelListener>();
   }

   public DocumentTreeModel(DocumentHierarchy dh) {
      singleThread = Executors.newSingleThreadExecutor();
      root = dh;
      listeners = new LinkedList<TreeModelListener>();
   }

   @Override
   public Object getRoot() {
      try {
         if (root != null) {
            return root.getRoot();
         }
         return service.createHierarchy().getRoot();
      } catch (DocumentServiceException ex) {
         log("getRoot failed", ex);
      }
      // Reached only after a failure; the renderer shows string nodes as plain text.
      return "Error";
   }

   @Override
   public Object getChild(Object parent, int index) {
      try {
         Collection<DocumentHierarchy> children =
            ((DocumentHierarchy) parent).getChildHierarchies();
         Iterator<DocumentHierarchy> it = children.iterator();
         // Skips past the first index child hierarchies, stopping early once they run out; for two
         // child hierarchies and index 3 it advances twice, breaks at i = 2 and falls through to
         // the documents.
         for (int i = 0; i < index; i++) {
            if (i >= children.size()) {
               break;
            }
            it.next();
         }
         if (it.hasNext()) {
            return it.next();
         }
         Collection<Document> documents =
            ((DocumentHierarchy) parent).getDocuments();
         Iterator<Document> itd = documents.iterator();
         // Documents are numbered from children.size(), so in that example this loop advances once
         // and the next call returns the second document.
         for (int i = children.size(); i < index; i++) {
            itd.next();
         }
         return itd.next();
      } catch (DocumentServiceException ex) {
         log("getChild failed", ex);
      }
      return "Error";
   }

   @Override
   public int getChildCount(Object parent) {
      // Documents, the "Error" string and any node whose service call fails all report no
      // children.
      if (parent instanceof DocumentHierarchy) {
         int size = 0;
         try {
            size = ((DocumentHierarchy) parent).getChildHierarchies().size();
            int docSize = ((DocumentHierarchy) parent).getDocuments().size();
            return size + docSize;
         } catch (DocumentServiceException ex) {
            log("getChildCount failed", ex);
         }
      }
      return 0;
   }

   @Override
   public boolean isLeaf(Object node) {
      // A hierarchy counts as a branch even when it has no children or documents.
      if (node instanceof DocumentHierarchy) {
         return false;
      }
      return true;
   }

   @Override
   public void valueForPathChanged(TreePath path, Object newValue) {
   }

   @Override
   public int getIndexOfChild(Object parent, Object child) {
      if (parent == null || child == null) {
         return -1;
      }
      int i;
      try {
         Collection<DocumentHierarchy> children =
            ((DocumentHierarchy) parent).getChildHierarchies();
         i = 0;
         // Hierarchies are matched by name and documents by unique ID, so sibling hierarchies
         // sharing a name all resolve to the first one's index.
         if(!isLeaf(child)) {
            for (DocumentHierarchy childDH : children) {
               if (((DocumentHierarchy) child).getName().equals(childDH.getName())) {
                  return i;
               }
               i++;
            }
         } else {
            // documents are indexed after all child hierarchies
            i = children.size();
            for (Document d : ((DocumentHierarchy) parent).getDocuments()) {
               if (((Document) child).getUniqueID().equals(
                  d.getUniqueID())) {
                  return i;
               }
               i++;
            }
         }
      } catch (DocumentServiceException ex) {
         log("getIndexOfChild failed", ex);
         return -1;
      }
      return -1;
   }

   /** Stops the thread that logs errors. */
   public void dispose() {
      // After shutdown the executor rejects new tasks, so any later failure passed to log cannot
      // be queued; dispose belongs at the end of the model's use.
      singleThread.shutdown();
   }

   @Override
   public void addTreeModelListener(TreeModelListener l) {
      listeners.add(l);
   }

   @Override
   public void removeTreeModelListener(TreeModelListener l) {
      listeners.remove(l);
   }

   private void log(final String s, final Throwable t) {
      // The SwingWorker is run as a plain Runnable on singleThread, so doInBackground executes on
      // that executor's thread rather than on SwingWorker's own pool.
      SwingWorker worker = new SwingWorker() {

         @Override
         protected Object doInBackground() throws Exception {
            Logger.getLogger(DocumentTreeModel.class.getName()).log(Level.SEVERE, s, t);
            return null;
         }

      };
      singleThread.execute(worker);
   }
}

/*
 * Wraps a possibly slow TreeModel so its children are read off the event thread: setModel builds a
 * root UILoadingTreeNode, each non-leaf node starts with one "Loading..." child, and the
 * will-expand listener calls load. load lets each node start only once through startLoad, reads
 * the children in a SwingWorker and, in done on the event thread, swaps the placeholder for the
 * real nodes. The source field is shared with every worker, which compares it with the model it
 * read from before changing the tree.
 */
package se.pelrabex.mt.ui.tree;

import galvovan.language.Babel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * A tree whose model may be slow: setModel wraps the given model, each node in a
 * {@link UILoadingTreeNode}, and a node's children are read on a worker thread when the node is
 * expanded, with a "Loading..." node shown meanwhile. The cell renderer gets the source model's
 * nodes (the loading node as its text).
 */
public class UIThreadedTree extends JTree {

    /**
     * The model being wrapped; null while the tree shows null or a LoadingTreeModel directly.
     */
    private TreeModel source;

    public UIThreadedTree() {
        // A LoadingTreeModel goes through setModel's first branch, so it is installed as it is,
        // with no source.
        super(new LoadingTreeModel(null));
        addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                Object node = event.getPath().getLastPathComponent();
                if (node instanceof UILoadingTreeNode) {
                    load((UILoadingTreeNode) node);
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
    }

    @Override
    public void setModel(TreeModel model) {
        // A LoadingTreeModel is already made of loading nodes and is not wrapped again.
        if (model == null || model instanceof LoadingTreeModel) {
            source = null;
            super.setModel(model);
            return;
        }
        source = model;
        Object sourceRoot = model.getRoot();
        UILoadingTreeNode root = createNode(sourceRoot, model.isLeaf(sourceRoot));
        super.setModel(new LoadingTreeModel(root));
        // JTree shows the root expanded without asking the expansion listeners
        load(root);
    }

    @Override
    public void setCellRenderer(TreeCellRenderer renderer) {
        if (renderer == null) {
            super.setCellRenderer(null);
            return;
        }
        super.setCellRenderer((tree, value, selected, expanded, leaf, row, hasFocus) -> {
            // The wrapped renderer sees the user object: the source node for a UILoadingTreeNode,
            // the "Loading..." text for the placeholder.
            Object shown = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
            return renderer.getTreeCellRendererComponent(tree, shown, selected, expanded, leaf, row, hasFocus);
        });
    }

    private static UILoadingTreeNode createNode(Object sourceNode, boolean leaf) {
        UILoadingTreeNode node = new UILoadingTreeNode(sourceNode, leaf);
        if (!leaf) {
            // The placeholder gives the row shown under the node until its children have been
            // read.
            node.add(new DefaultMutableTreeNode(Babel.getInstance().getLanguageBundle().getString("Loading..."), false));
        }
        return node;
    }

    private void load(UILoadingTreeNode node) {
        // startLoad refuses leaves and nodes whose load has already begun, so collapsing and
        // expanding again does not read the children twice.
        if (!node.startLoad()) {
            return;
        }
        // Captured so the worker reads the model this node came from even if setModel runs
        // meanwhile.
        final TreeModel model = source;
        new SwingWorker<List<UILoadingTreeNode>, Void>() {
            @Override
            protected List<UILoadingTreeNode> doInBackground() {
                List<UILoadingTreeNode> children = new ArrayList<>();
                Object parent = node.getUserObject();
                int count = model.getChildCount(parent);
                for (int i = 0; i < count; i++) {
                    Object child = model.getChild(parent, i);
                    children.add(createNode(child, model.isLeaf(child)));
                }
                return children;
            }

            @Override
            protected void done() {
                // When setModel has since put another source in place, the result is dropped.
                if (model != source) {
                    return;
                }
                // The placeholder is removed here, in the same step that adds the children.
                node.removeAllChildren();
                try {
                    get().forEach(node::add);
                } catch (Exception ex) {
                    // On failure the node is left with no children, since the placeholder is
                    // already gone.
                    Logger.getLogger(UIThreadedTree.class.getName()).log(Level.SEVERE, null, ex);
                }
                // JTree keeps the node expanded through this change
                ((DefaultTreeModel) getModel()).nodeStructureChanged(node);
            }
        }.execute();
    }

    // the tree's own model of loading nodes
    private static class LoadingTreeModel extends DefaultTreeModel {

        LoadingTreeModel(UILoadingTreeNode root) {
            super(root);
        }
    }
}

package se.pelrabex.mt.ui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a {@link UIThreadedTree}: it holds one node of the tree's source model as its user
 * object, and gets its children once they have been loaded.
 */
public class UILoadingTreeNode extends DefaultMutableTreeNode {

    private final boolean sourceLeaf;
    private boolean loadStarted;

    public UILoadingTreeNode(Object sourceNode, boolean sourceLeaf) {
        super(sourceNode, !sourceLeaf);
        this.sourceLeaf = sourceLeaf;
    }

    /** Whether the source model calls the held node a leaf. */
    @Override
    public boolean isLeaf() {
        return sourceLeaf;
    }

    boolean startLoad() {
        if (loadStarted || sourceLeaf) {
            return false;
        }
        loadStarted = true;
        return true;
    }
}

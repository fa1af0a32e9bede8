package se.pelrabex.mt.ui.renderers;

import javax.swing.tree.DefaultTreeCellRenderer;

/** The program's tree renderer base. */
public class UITreeCellRenderer extends DefaultTreeCellRenderer {
}

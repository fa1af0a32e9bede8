/*
 * A modal dialog that lists a repository's workspaces in a three-column table. The workspace list
 * is loaded once in the constructor into a field, and the inner table model reads it for every
 * cell. Creating, renaming or ticking the active box each change a repository object and then call
 * save. save stores the repository, fetches the list afresh and tells the table that all its data
 * changed. The Rename button works on the selected row and is enabled only while one is selected.
 */
package galvovan.repository.manager;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.mt.ui.dialog.UIDialog;

/**
 * The workspaces of a repository: each with its title, whether it is active and its creation date;
 * new ones are created and renamed here and set active by their check box. Every change is saved.
 */
public class WorkspacesDialog extends UIDialog {

    /**
     * Static, so the bundle is read once when the class loads and shared by every dialog.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final MTRepository repository;
    /**
     * Replaced by a new list after each save rather than changed in place; table rows index
     * straight into it.
     */
    private List<MTWorkspace> workspaces;

    public static void showDialog(Frame parent, MTRepositoryConnection connection) {
        WorkspacesDialog dialog = new WorkspacesDialog(parent, connection);
        // initComponents has already packed the dialog, so centring uses its real size.
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    private WorkspacesDialog(Frame parent, MTRepositoryConnection connection) {
        super(parent, true);
        repository = connection.getRepository();
        // Must be loaded before the table model is set, since the model reads it for the row
        // count.
        workspaces = repository.findWorkspaces();
        initComponents();
        setTitle(langBundle.getString("WorkspacesDialog.title") + " - " + connection.getName());
        mWorkspaceTable.setModel(new WorkspaceModel());
        // Column 1 holds the active check box, so it is capped at 60 pixels while the other
        // columns share the rest.
        mWorkspaceTable.getColumnModel().getColumn(1).setMaxWidth(60);
        mWorkspaceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // getSelectedRow is -1 when nothing is selected, which disables Rename again.
        mWorkspaceTable.getSelectionModel().addListSelectionListener(e -> mRenameButton.setEnabled(mWorkspaceTable.getSelectedRow() >= 0));
        // Starts disabled because no row is selected when the dialog opens.
        mRenameButton.setEnabled(false);
    }

    private String askTitle(String current) {
        // The input box is titled with this dialog's title and prefilled with current. A null
        // current gives an empty field, and Cancel returns null.
        String title = (String) JOptionPane.showInputDialog(this, langBundle.getString("WorkspacesDialog.name"),
                getTitle(), JOptionPane.QUESTION_MESSAGE, null, null, current);
        // A cancelled or blank answer becomes null so callers do nothing; otherwise "  Draft "
        // comes back as "Draft".
        return title == null || title.trim().isEmpty() ? null : title.trim();
    }

    private void save() {
        try {
            // A RuntimeException from saving is shown to the user instead of thrown. The list is
            // still reloaded so the table shows what the repository now holds.
            repository.save();
        } catch (RuntimeException ex) {
            ExceptionHandler.show(ex);
        }
        // The new list must be in place before the table is told, because the model reads this
        // field when it repaints.
        workspaces = repository.findWorkspaces();
        ((AbstractTableModel) mWorkspaceTable.getModel()).fireTableDataChanged();
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        mWorkspaceTable = new JTable();
        mNewButton = new JButton();
        mRenameButton = new JButton();
        mCloseButton = new JButton();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jScrollPane1.setViewportView(mWorkspaceTable);

        mNewButton.setText(langBundle.getString("WorkspacesDialog.new"));
        mNewButton.addActionListener(this::mNewButtonActionPerformed);
        mRenameButton.setText(langBundle.getString("WorkspacesDialog.rename"));
        mRenameButton.addActionListener(this::mRenameButtonActionPerformed);
        mCloseButton.setText(langBundle.getString("Close"));
        mCloseButton.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(mNewButton)
                    .addComponent(mRenameButton)
                    .addComponent(mCloseButton))
                .addContainerGap())
        );
        // Gives the three buttons the width of the widest.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{mNewButton, mRenameButton, mCloseButton});
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(mNewButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(mRenameButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(mCloseButton)))
                .addContainerGap())
        );
        // The scroll pane prefers 360 by 200 pixels, and both it and the gap above Close take any
        // extra space when the dialog grows.
        pack();
    }

    private void mNewButtonActionPerformed(ActionEvent evt) {
        String title = askTitle(null);
        if (title != null) {
            // The new workspace shows up in the table only after save has fetched the list again.
            repository.createWorkspace(title);
            save();
        }
    }

    private void mRenameButtonActionPerformed(ActionEvent evt) {
        // The row can be used as a list index because no sorter is installed, and Rename is
        // enabled only when the row is at least 0.
        MTWorkspace workspace = workspaces.get(mWorkspaceTable.getSelectedRow());
        String title = askTitle(workspace.getTitle());
        if (title != null) {
            // The title is set on the workspace object and becomes lasting when save stores the
            // repository.
            workspace.setTitle(title);
            save();
        }
    }

    private class WorkspaceModel extends AbstractTableModel {

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public int getRowCount() {
            return workspaces.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            MTWorkspace workspace = workspaces.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return workspace.getTitle();
                case 1:
                    return workspace.isActive();
                default:
                    // Any column after 1, which in practice is only column 2, shows the creation
                    // date.
                    return workspace.getCreationDate();
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Only column 1 is editable, so aValue always comes from the check box as a Boolean.
            // Each tick is saved at once.
            workspaces.get(rowIndex).setActive((Boolean) aValue);
            save();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // These classes make the table draw column 1 as a check box and column 2 with its date
            // renderer.
            return columnIndex == 1 ? Boolean.class : columnIndex == 2 ? Date.class : String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Titles and dates are read-only in the table; titles change only through Rename.
            return columnIndex == 1;
        }

        @Override
        public String getColumnName(int column) {
            // Column 0 is headed by the workspace key, column 1 by the active key and column 2 by
            // the created key.
            return langBundle.getString(column == 0 ? "WorkspacesDialog.workspace" : column == 1 ? "WorkspacesDialog.active" : "WorkspacesDialog.created");
        }
    }

    /**
     * Assigned in initComponents; only the table and the Rename button are used again after it.
     */
    private JScrollPane jScrollPane1;
    private JTable mWorkspaceTable;
    private JButton mNewButton;
    private JButton mRenameButton;
    private JButton mCloseButton;
}

/*
 * Modal dialog that writes the chosen local repositories and color profiles into one .bmb zip
 * backup. A table shows the repository list next to a parallel list of check flags. On Create
 * backup the checked repositories are grouped by name, a target file is chosen and confirmed, and
 * a background thread streams each repository's data directory and each selected color profile
 * into the zip. BackupProgressBar reports that thread's progress. The dialog is disposed as soon
 * as the thread starts, so progress appears only in the separate progress dialog owned by the
 * parent frame.
 */
package galvovan.repository.manager;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;
import galvovan.util.progressbar.IProgressBarDialog;
import galvovan.util.progressbar.IProgressBarMediator;
import galvovan.util.progressbar.ProgressBarDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import se.pelrabex.extensions.store.MTColorSchemeHeader;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.mt.colors.ColorProfilesPanel;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.table.UISelectAllTableHeader;

public class BackupDialog extends UIDialog {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    private final List<MTLocalRepositoryConnection> mRepositories;
    /**
     * Index-aligned with mRepositories: entry i is the check state of table row i. Every entry
     * starts false in the constructor.
     */
    private final List<Boolean> mCheckedRepositories;
    /**
     * One copy buffer reused for every file written into the zip.
     */
    private final byte[] buffer = new byte[512];
    /**
     * Created on first use by getProgressBar.
     */
    private BackupProgressBar mProgressBar;
    private final JFrame parentFrame;

    /**
     * Returns only after the dialog closes, because the dialog is modal.
     */
    public static void showBackupDialog(JFrame parent, List<MTLocalRepositoryConnection> aRepositories) {
        final BackupDialog dialog = new BackupDialog(parent, aRepositories);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    private BackupDialog(JFrame parent, List<MTLocalRepositoryConnection> aRepositories) {
        // initComponents must run before the lines below, since it creates the table, scroll pane
        // and tabs they configure.
        super(parent, true);
        initComponents();
        parentFrame = parent;
        setTitle(langBundle.getString("Backup_repositories"));
        mRepositories = aRepositories;
        mCheckedRepositories = new ArrayList<>();
        for (int i = 0; i < mRepositories.size(); i++) {
            mCheckedRepositories.add(false);
        }
        // Replaces the placeholder model from initComponents with one backed by mRepositories and
        // mCheckedRepositories.
        mRepositoryTable.setModel(new RepositoryModel());
        TableColumn col = mRepositoryTable.getColumnModel().getColumn(0);
        // Column 0 holds the check boxes; it is kept narrow and its header gets a select-all
        // renderer.
        col.setMaxWidth(30);

        col.setHeaderRenderer(new UISelectAllTableHeader(mRepositoryTable.getTableHeader()));
        // With the selection background equal to the normal background, selected rows look the
        // same as the others.
        mRepositoryTable.setSelectionBackground(mRepositoryTable.getBackground());
        jScrollPane1.setBorder(BorderFactory.createEmptyBorder());
        jTabbedPane1.putClientProperty("__draw_first_tab_left__", false);

        jTabbedPane1.putClientProperty("__tab_container_bg_color__", UIColorScheme.PELRABEX_TAB_BACKGROUND);
        jTabbedPane1.setBorder(BorderFactory.createEmptyBorder());
    }

    private void hideDialog() {
        dispose();
    }

    /**
     * The first call creates the mediator and registers it with a progress dialog on the parent
     * frame. Later calls return the same instance.
     */
    private BackupProgressBar getProgressBar() {
        if (mProgressBar == null) {
            mProgressBar = new BackupProgressBar();
            ProgressBarDialog.createDialog(mProgressBar, parentFrame);
        }
        return mProgressBar;
    }

    /**
     * Save dialog that opens in the last backup folder and lists .bmb files and folders. A name
     * without ".bmb" gets it appended, so "weekly" becomes "weekly.bmb". The chosen folder is
     * remembered, and cancelling returns null.
     */
    private File getOutputFile() {
        final JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {
                return f.getName().endsWith(".bmb") || f.isDirectory();
            }

            @Override
            public String getDescription() {
                return langBundle.getString("2Pelrabex_BMT_Backup_(*.bmb)");
            }

        });

        final String backupPath = ApplicationProperties.getProperty("backupDirectory");
        if (backupPath != null) {
            chooser.setCurrentDirectory(new File(backupPath));
        }
        final int result = chooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            if (!selectedFile.getName().endsWith(".bmb")) {
                selectedFile = new File(selectedFile.getAbsolutePath() + ".bmb");
            }
            ApplicationProperties.setProperty("backupDirectory", selectedFile.getParent());

            return selectedFile;
        }
        return null;
    }

    private void backup() {
        // TreeMap keyed by repository name, so repositories are written in name order and
        // same-named ones stay together in table order.
        final Map<String, List<MTLocalRepositoryConnection>> selected = new TreeMap<>();
        for (int i = 0; i < mRepositories.size(); i++) {
            if (mCheckedRepositories.get(i)) {
                final MTLocalRepositoryConnection repo = mRepositories.get(i);
                List<MTLocalRepositoryConnection> list = selected.get(repo.getName());
                if (list == null) {
                    list = new ArrayList<>();
                    selected.put(repo.getName(), list);
                }
                list.add(repo);
            }
        }
        // With nothing checked, an info message is shown and no file dialog opens.
        if (selected.isEmpty()) {
            JOptionPane.showMessageDialog(this, langBundle.getString("No_repositories_selected_for_backup"), 
                    langBundle.getString("No_selected_repositories"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        final File outputFile = getOutputFile();
        if (outputFile == null) {
            return;
        }
        // Replacing an existing file needs an explicit Yes; any other answer aborts the backup.
        if (outputFile.exists()) {
            int result = JOptionPane.showConfirmDialog(this, 
                    langBundle.getString("A_backup_file_with_that_name_already_exists_Do_you_want_to_replace_it"), 
                    langBundle.getString("File_already_exists"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
        }
        
        // The backup runs off the event thread. A failure hides the progress dialog and shows the
        // error, and this dialog is disposed right after the thread starts, whatever the outcome.
        new Thread() {
            @Override
            public void run() {
                try {
                    getProgressBar().show(langBundle.getString("Creating_backup"));
                    // The color profiles come from the selection in the Color profiles tab.
                    runBackup(outputFile, selected, ((ColorProfilesPanel) colorProfilesPanel).getSelectedProfiles());
                } catch (Exception ex) {
                    getProgressBar().hide();
                    ExceptionHandler.show(ex);
                }
            }
        }.start();
        hideDialog();
    }

    /**
     * Writes all repositories first, then the color profiles. The zip is closed by
     * try-with-resources before done() shows 100 percent.
     */
    private void runBackup(File outputFile, Map<String, List<MTLocalRepositoryConnection>> selected, List<MTColorSchemeHeader> colorProfiles) throws Exception {
        try (ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)))) {
            for (List<MTLocalRepositoryConnection> list : selected.values()) {
                for (int i = 0; i < list.size(); i++) {
                    final MTLocalRepositoryConnection repo = list.get(i);
                    String name = repo.getName();
                    // Repeated names get a suffix from their position, so three repositories named
                    // Sales are stored as "Sales", "Sales (2)" and "Sales (3)" and their zip paths
                    // stay distinct.
                    if (i > 0) {
                        name = name + " (" + (i + 1) + ")";
                    }
                    getProgressBar().setText(langBundle.getString("Adding_") + name + "...");
                    storeRepository(zipStream, repo, name);
                }
            }
            for (MTColorSchemeHeader colorScheme : colorProfiles) {
                // Each profile becomes a URL-encoded "<title>.clr" entry, so title "My Colors"
                // gives "My+Colors.clr". The data is written with the platform default charset.
                zipStream.putNextEntry(new ZipEntry(encode(colorScheme.getTitle() + ".clr")));
                zipStream.write(colorScheme.expand().getColorSchemeData().getBytes());
                zipStream.closeEntry();
            }
        }
        getProgressBar().done();
    }

    /**
     * The repository's data source directory is stored under the given name, so its contents end
     * up in a zip folder named after the repository.
     */
    private void storeRepository(ZipOutputStream zipStream, MTLocalRepositoryConnection repository, String name) throws IOException, FileNotFoundException {
        storeFile(zipStream, name, repository.getDataSource().getDirectory());
    }

    /**
     * Recurses through the tree. A directory writes an empty entry ending in "/" and then handles
     * each child as name + "/" + child name. A file is copied into its own entry through the
     * 512-byte buffer. A data directory holding sub/x, stored as Sales, gives "Sales/",
     * "Sales/sub/" and "Sales/sub/x".
     */
    private void storeFile(ZipOutputStream zipStream, String name, File file) throws IOException, FileNotFoundException {
        if (file.isDirectory()) {
            final ZipEntry entry = new ZipEntry(name + "/");
            zipStream.putNextEntry(entry);
            zipStream.closeEntry();
            final File[] children = file.listFiles();
            for (File child : children) {
                storeFile(zipStream, name + "/" + child.getName(), child);
            }
        } else {
            final ZipEntry entry = new ZipEntry(name);
            zipStream.putNextEntry(entry);
            try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(file))) {
                int read = 0;
                // read returns how many bytes it filled, and only that many are written, so a
                // final short chunk is not padded.
                while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                    zipStream.write(buffer, 0, read);
                }
            }
            zipStream.closeEntry();
        }
    }

    /**
     * Falls back to the raw name if the UTF-8 encoding is reported as unsupported.
     */
    private String encode(String aName) {
        try {
            return URLEncoder.encode(aName, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            return aName;
        }
    }

    /**
     * Drives the progress dialog for a backup. It is indeterminate with no buttons while running,
     * and done() switches it to 100 percent with the cancel button shown as Close.
     * setProgressBarDialog must come first, because every other method uses mDialog.
     */
    public static class BackupProgressBar implements IProgressBarMediator {

        private IProgressBarDialog mDialog;

        @Override
        public void doOk() {
            // OK and Cancel both only hide the dialog; neither stops a running backup.
            mDialog.hideDialog(true);
        }

        @Override
        public void doCancel() {
            mDialog.hideDialog(true);
        }

        @Override
        public void setProgressBarDialog(IProgressBarDialog aDialog) {
            mDialog = aDialog;
            mDialog.setIndeterminate(true);
            mDialog.setOkButtonVisible(false);
            mDialog.setCancelButtonVisible(false);
        }

        public void show(String aTitle) {
            mDialog.setDialogTitle(aTitle);
            mDialog.showDialog();
        }

        public void setText(String aText) {
            mDialog.setProgressText(aText);
        }

        public void hide() {
            mDialog.hideDialog(true);
        }

        public void done() {
            mDialog.setIndeterminate(false);
            mDialog.setProgress(100);
            mDialog.setCancelButtonText(langBundle.getString("Close"));
            mDialog.setCancelButtonVisible(true);
            mDialog.setProgressText(langBundle.getString("Finished"));
        }

    }

    /**
     * Presents the two parallel lists as a table: column 0 is the editable check flag and column 1
     * is the repository name.
     */
    private class RepositoryModel extends AbstractTableModel {

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return mRepositories.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return mCheckedRepositories.get(rowIndex);
            } else {
                return mRepositories.get(rowIndex).getName();
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Only column 0 is editable, so every value written here is a check flag arriving as a
            // Boolean from the check box editor.
            mCheckedRepositories.set(rowIndex, (Boolean) aValue);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                // Reporting Boolean makes JTable draw this column as check boxes.
                return Boolean.class;
            } else {
                return String.class;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 0;
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                // Left blank because the select-all renderer draws this header.
                return " ";
            }
            return langBundle.getString("Repository");
        }

    }

    /**
     * Builds the two tabs, the repository table and the color profiles panel, and lays out the
     * Create backup and Cancel buttons below them.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mCancelButton = new JButton();
        mCreateBackupButton = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jScrollPane1 = new JScrollPane();
        mRepositoryTable = new JTable();
        colorProfilesPanel = new ColorProfilesPanel(this);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        mCancelButton.setText(langBundle.getString("Cancel"));
        mCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mCancelButtonActionPerformed(evt);
            }
        });

        mCreateBackupButton.setText(langBundle.getString("Create_backup"));
        mCreateBackupButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mCreateBackupButtonActionPerformed(evt);
            }
        });

        // Placeholder model, replaced by RepositoryModel in the constructor.
        mRepositoryTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(mRepositoryTable);

        jTabbedPane1.addTab(langBundle.getString("Repositories"), jScrollPane1);
        jTabbedPane1.addTab(langBundle.getString("Color_profiles"), colorProfilesPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(354, Short.MAX_VALUE)
                .addComponent(mCreateBackupButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mCancelButton)
                .addContainerGap())
            .addComponent(jTabbedPane1, GroupLayout.Alignment.TRAILING)
        );

        // Gives both buttons the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {mCancelButton, mCreateBackupButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(mCancelButton)
                    .addComponent(mCreateBackupButton))
                .addContainerGap())
        );

        pack();
    }//</editor-fold>//GEN-END:initComponents

    private void mCreateBackupButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mCreateBackupButtonActionPerformed
        // Runs every check and dialog before any file is written.
        backup();
    }//GEN-LAST:event_mCreateBackupButtonActionPerformed

    private void mCancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mCancelButtonActionPerformed
        // Closes without writing anything.
        hideDialog();
    }//GEN-LAST:event_mCancelButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel colorProfilesPanel;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane1;
    private JButton mCancelButton;
    private JButton mCreateBackupButton;
    private JTable mRepositoryTable;
    // End of variables declaration//GEN-END:variables
}

/*
 * Lets the user pick a backup archive, lists the top-level repository folders it holds, and
 * restores the ticked ones into a repository directory, optionally under new names.
 * showRestoreDialog drives the flow: getInputFile picks the file, readRepositories scans its
 * directory entries, and the modal dialog shows them in a two-column table backed by parallel
 * lists. Pressing Restore asks before overwriting existing names, hides the dialog and runs
 * runRestore on a background thread. That thread first copies color profile entries and then the
 * repository entries, while RestoreProgressBar reports progress. On success the source model is
 * reloaded.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.mt.tools.file.FileUtil;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.table.UISelectAllTableHeader;

public class RestoreDialog extends UIDialog {
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private String mRepositoryPath;
    private File mInputFile;
    private List<String> mExistingRepositories;
    /**
     * Repository names as they appear in the archive; their order defines the row indices shared
     * with the two lists below.
     */
    private List<String> mRepositoriesInFile;
    /**
     * Target name per row, at the same index as mRepositoriesInFile; it starts as a copy and
     * changes when the user edits the name column, so entry "alpha/x" restores to "beta/x" if row
     * "alpha" is renamed to "beta".
     */
    private List<String> mNewRepositories;
    /**
     * Tick state per row at the same indices; every row starts ticked.
     */
    private List<Boolean> mCheckedRepositories;
    private RestoreProgressBar mProgressBar;
    private LocalRepositorySourceModel model;
    
    /**
     * Copy buffer reused for every repository file written by runRestore, so entries are copied
     * 512 bytes at a time.
     */
    private byte[] buffer = new byte[512];

	/**
	 * Owner for the progress dialog, which is first created from the background thread.
	 */
	private final JFrame parentFrame;
	
    public static void showRestoreDialog( JFrame aParent, LocalRepositorySourceModel model,
    	    String aRepositoryPath,
            List<String> aExistingRepositories) 
    {
    	// A cancelled chooser yields null, and then nothing else happens.
    	File file = getInputFile(aParent);
    	if (null == file) {
    		return;
    	}
    	try {
    		// Reading the archive before building the dialog means an unreadable file is reported
    		// through the catch below and no dialog opens.
    		List<String> repositories = readRepositories(file);
    		RestoreDialog dialog = new RestoreDialog(aParent, model,
    				aRepositoryPath, aExistingRepositories, file, 
    				repositories);
    		dialog.setLocationRelativeTo(aParent);
    		dialog.setVisible(true);
    	} catch (Exception ex) {
    		Logger.getLogger(RestoreDialog.class.getName()).log(Level.SEVERE, null, ex);
    		ExceptionHandler.show(ex);
    	}
    }

    /**
     * Collects repository names as the part of each directory entry's name before its first slash,
     * ignoring file entries. Entries "alpha/" and "alpha/sub/" both give "alpha", and the HashSet
     * keeps it once, so the returned list has no duplicates but no particular order.
     */
    private static List<String> readRepositories(File aFile)
            throws FileNotFoundException, IOException {
        try ( ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(aFile)))) {
            Set<String> repositories = new HashSet<String>();
            ZipEntry entry = null;
            while ((entry = zipStream.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    String name = entry.getName();
                    String repository = name.substring(0, name.indexOf("/"));
                    repositories.add(repository);
                }
            }
            return new ArrayList<String>(repositories);
        }
    }

    private static File getInputFile(JFrame parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Directories stay visible so the user can navigate; among files, only names
                // ending in .bmb are offered.
                return f.getName().endsWith(".bmb") || f.isDirectory();
            }

            @Override
            public String getDescription() {
                return langBundle.getString("2Pelrabex_BMT_Backup_(*.bmb)");
            }
        });
        // Starts in the folder remembered from the previous pick, if there is one.
        String backupPath = ApplicationProperties.getProperty("backupDirectory");
        if (backupPath != null) {
            chooser.setCurrentDirectory(new File(backupPath));
        }
        int result = chooser.showOpenDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            // A typed name without the extension gets it appended, so "backup" becomes
            // "backup.bmb" in the same folder.
            if (!selectedFile.getName().endsWith(".bmb")) {
                selectedFile = new File(selectedFile.getAbsolutePath() + ".bmb");
            }
            // Remembers the chosen file's folder for the next time the chooser opens.
            ApplicationProperties.setProperty("backupDirectory", selectedFile.getParent());
            return selectedFile;
        } else {
            return null;
        }
    }

    private RestoreDialog(JFrame parent, LocalRepositorySourceModel model,
    		String aRepositoryPath,
            List<String> aExistingRepositories, File aInputFile,
            List<String> aRepositoriesInFile) {
        super(parent, true);
        this.parentFrame = parent;
        // Components must exist before the table model and column settings below are applied to
        // mRepositoryTable.
        initComponents();
        setTitle(langBundle.getString("Restore_Backup"));
        this.model = model;
        mRepositoryPath = aRepositoryPath;
        mInputFile = aInputFile;
        mExistingRepositories = aExistingRepositories;
        mRepositoriesInFile = aRepositoriesInFile;
        mNewRepositories = new ArrayList<String>();
        mCheckedRepositories = new ArrayList<Boolean>();
        // Every archive repository starts ticked and under its own name.
        for (String repositoryInFile : aRepositoriesInFile) {
            mNewRepositories.add(repositoryInFile);
            mCheckedRepositories.add(true);
        }
        // Replaces the placeholder model from initComponents; column 0 is then capped at 30 pixels
        // and gets a select-all header.
        mRepositoryTable.setModel(new RestoreModel());
        mRepositoryTable.getColumnModel().getColumn(0).setMaxWidth(30);
        mRepositoryTable.getColumnModel().getColumn(0).setHeaderRenderer(
                new UISelectAllTableHeader(mRepositoryTable.getTableHeader()));
        // The selection color equals the normal background, so clicking a row does not highlight
        // it.
        mRepositoryTable.setSelectionBackground(mRepositoryTable.getBackground());
        jScrollPane1.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Created lazily on first use and kept, so later calls reuse the same mediator.
     */
    private RestoreProgressBar getProgressBar() {
        if (mProgressBar == null) {
            mProgressBar = new RestoreProgressBar();
            ProgressBarDialog.createDialog(mProgressBar, parentFrame);
        }
        return mProgressBar;
    }

    private void restore() {
        // Both iterators advance together because the two lists share indices; the check uses the
        // possibly renamed target name.
        Iterator<String> nameIt = mNewRepositories.iterator();
        Iterator<Boolean> checkedIt = mCheckedRepositories.iterator();
        while (nameIt.hasNext()) {
            String repository = nameIt.next();
            boolean checked = checkedIt.next();
            if (checked && mExistingRepositories.contains(repository)) {
                String msg = String.format(langBundle.getString(
                        "A_repository_with_the_name_x_already_exists"), repository);
                int result = JOptionPane.showConfirmDialog(this, msg,
                        langBundle.getString("Overwrite_existing_repository?"),
                        JOptionPane.YES_NO_OPTION);
                // Declining any single overwrite aborts the whole restore, and the dialog stays
                // open so the user can untick or rename rows.
                if (result != JOptionPane.YES_OPTION) {
                    return;
                }
            }
        }
        // The copy runs off the event thread so the UI stays responsive; the dialog is hidden
        // right after the thread starts, before the work finishes.
        new Thread() {
            public void run() {
                try {
                    getProgressBar().show(langBundle.getString("Restoring_backup"));
                    // Short pause after showing the progress dialog before the archive work
                    // begins.
                    Thread.sleep(500);
                    if (runRestore()) {
                        model.reload();
                    }
                } catch (InterruptedException e) {
                    // if it's interrupted, just return
                } catch ( Exception ex ) {
                	ExceptionHandler.show(ex);
                } finally {
                    // Runs on success, failure and interruption alike, so the progress dialog is
                    // always taken down.
                    getProgressBar().hide();
                }
            }
        }.start();
        setVisible(false);
    }

    /**
     * Makes two passes over the archive entries. The first writes each .clr entry, after
     * URL-decoding its name, into the color profiles folder under the directory named by the
     * settings system property, and only when no file of that name exists there yet. The second
     * maps each remaining entry to its row by the prefix before the first slash, skips unticked
     * rows and writes the entry under the row's target name. Returns true when both passes
     * complete; exceptions propagate to the caller.
     */
    private boolean runRestore()
            throws Exception {
        try (ZipFile zipFile = new ZipFile(mInputFile)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            File path = new File(System.getProperty("2c8.appdata.settings")
                    + "/color profiles");
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.endsWith(".clr")) {
                    name = decode(name);
                    File f = new File(path, name);
                    // Entries whose decoded path resolves outside the profiles folder are skipped.
                    if (!isInsideDirectory(path, f)) {
                        continue;
                    }
                    if (!f.exists()) {
                        // Creates any missing parent folders; the copy happens only if the parent
                        // really is a directory afterwards.
                        f.getParentFile().mkdirs();
                        if (f.getParentFile().isDirectory()) {
                            try (InputStream is = zipFile.getInputStream(entry)) {
                                FileUtil.copy(is, f);
                            }
                        }
                    }
                }
            }
            // Uses the field directly; getProgressBar has already created it in the thread before
            // this method runs.
            mProgressBar.setText(langBundle.getString("Restoring_repositories..."));
            File repositoryBase = new File(mRepositoryPath + "/");
            entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Publish entries are never restored, and .clr entries were handled in the first
                // pass.
                if (name.endsWith(".clr") || name.endsWith(".publish")) {
                    continue;
                }
                String repository = name.substring(0, name.indexOf("/"));
                // Entries of repositories not in the scanned list are skipped.
                int index = mRepositoriesInFile.indexOf(repository);
                if (index == -1) {
                    continue;
                }
                String newRepository = mNewRepositories.get(index);
                // Swaps the archive repository prefix for the target name and keeps the rest of
                // the path, slash included.
                String newName = newRepository + name.substring(name.indexOf("/"));
                if (mCheckedRepositories.get(index)) {
                    if (entry.isDirectory()) {
                        File newDir = new File(mRepositoryPath + "/" + newName);
                        if (!isInsideDirectory(repositoryBase, newDir)) {
                            continue;
                        }
                        // mkdir creates only the last level, so the parent must already exist, for
                        // example from an earlier directory entry.
                        newDir.mkdir();
                    } else {
                        File newFile = new File(mRepositoryPath + "/" + newName);
                        if (!isInsideDirectory(repositoryBase, newFile)) {
                            continue;
                        }
                        // FileOutputStream truncates an existing file, so restored files replace
                        // any existing ones.
                        try (OutputStream output = new BufferedOutputStream(new FileOutputStream(newFile)); InputStream input = new BufferedInputStream(
                                zipFile.getInputStream(entry))) {
                            int read = 0;
                            while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                                output.write(buffer, 0, read);
                            }
                        }
                    }
                }
            }
            // Switches the progress dialog to its finished state before returning.
            getProgressBar().done();
            return true;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." parts and symbolic links, and requires the
     * target to start with the base plus a separator. With base "/repos", "/repos/a/b" passes,
     * while "/repos2/x" and "/repos" itself do not.
     */
    private static boolean isInsideDirectory(File aBase, File aFile) throws IOException {
        String base = aBase.getCanonicalPath();
        String target = aFile.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * URLDecoder turns "+" into a space and "%xx" escapes into characters, so "my+profile.clr"
     * becomes "my profile.clr"; a malformed escape throws, and the raw name is used instead.
     */
    private String decode(String aName) {
        try {
            return URLDecoder.decode(aName, "utf-8");
        } catch (Exception ex) {
            return aName;
        }
    }

    private void initComponents() {
        mCancelButton = new JButton();
        mRestoreButton = new JButton();
        jScrollPane1 = new JScrollPane();
        mRepositoryTable = new JTable();
        // Closing through the window frame disposes the dialog, whereas Cancel only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        mCancelButton.setText(langBundle.getString("Cancel"));
        mCancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mCancelButtonActionPerformed(evt);
            }
        });

        mRestoreButton.setText(langBundle.getString("Restore"));
        mRestoreButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mRestoreButtonActionPerformed(evt);
            }
        });

        // Placeholder model, replaced by RestoreModel in the constructor.
        mRepositoryTable.setModel(new DefaultTableModel(new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                }, new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }));
        mRepositoryTable.setRowHeight(20);
        jScrollPane1.setViewportView(mRepositoryTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The buttons sit right-aligned below the table, which takes all spare width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(290, Short.MAX_VALUE)
                .addComponent(mRestoreButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mCancelButton)
                .addContainerGap())
            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );

        // Linked sizes give both buttons the width of the wider label.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{mCancelButton, mRestoreButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 292, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(mCancelButton)
                    .addComponent(mRestoreButton))
                .addContainerGap())
        );

        pack();
    }

    private void mRestoreButtonActionPerformed(ActionEvent evt) {
        restore();
    }

    private void mCancelButtonActionPerformed(ActionEvent evt) {
        // Only hides the dialog; no restore is started.
        setVisible(false);
    }

    /**
     * Presents the parallel lists as rows, with the tick box in column 0 and the target name in
     * column 1. Edits write straight back into those lists, which runRestore reads later.
     */
    private class RestoreModel extends AbstractTableModel {

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            return mNewRepositories.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return mCheckedRepositories.get(rowIndex);
            } else {
                return mNewRepositories.get(rowIndex);
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                mCheckedRepositories.set(rowIndex, (Boolean) aValue);
            } else {
                // Trimmed so stray spaces typed around a new name do not end up in the folder
                // name.
                mNewRepositories.set(rowIndex, ((String) aValue).trim());
            }
            fireTableRowsUpdated(rowIndex, rowIndex);
        }

        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return Boolean.class;
            } else {
                return String.class;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Both columns are editable, so any row can be ticked and renamed.
            return true;
        }

        public String getColumnName(int column) {
            if (column == 0) {
                return " ";
            } else {
                return langBundle.getString("Repository");
            }
        }
    }

    /**
     * Adapts the generic progress dialog to the restore: an indeterminate bar with no buttons
     * while working, then a full bar with a Close button once done() is called. Every method
     * except doCancel uses mDialog, so setProgressBarDialog must run first.
     */
    public static class RestoreProgressBar implements IProgressBarMediator {
        private IProgressBarDialog mDialog;

        public void doOk() {
            mDialog.hideDialog(true);
        }

        /**
         * Does nothing; the cancel button is hidden in setProgressBarDialog.
         */
        public void doCancel() {
        }

        public void setProgressBarDialog(IProgressBarDialog aDialog) {
            mDialog = aDialog;
            mDialog.setIndeterminate(true);
            mDialog.setOkButtonVisible(false);
            mDialog.setCancelButtonVisible(false);
        }

        public void show(String aTitle) {
            mDialog.setDialogTitle(aTitle);
            // The first stage shown is the profile pass; runRestore later replaces this text
            // through setText.
            mDialog.setProgressText(langBundle.getString("Restoring_HTML_and_color_profiles..."));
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
            // Leaves indeterminate mode and sets progress to 100, then shows the OK button
            // relabelled Close.
            mDialog.setProgress(100);
            mDialog.setOKButtonText(langBundle.getString("Close"));
            mDialog.setOkButtonVisible(true);
            mDialog.setOkButtonEnabled(true);
            mDialog.setProgressText(langBundle.getString("Finished"));
        }
    }
    private JScrollPane jScrollPane1;
    private JButton mCancelButton;
    private JTable mRepositoryTable;
    private JButton mRestoreButton;
    // End of variables declaration//GEN-END:variables
}

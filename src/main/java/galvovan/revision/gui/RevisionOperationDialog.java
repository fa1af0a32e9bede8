/*
 * Shows the models and symbols a revision operation will touch, collects an optional log message,
 * and runs the operation on a background worker. init fills in localized texts and picks the title
 * and description from the operation type. It then switches a card layout between a log-entry
 * panel and a lock-failure notice, depending on whether the operation holds its locks. Pressing Ok
 * disables both buttons, animates a ticker on Ok and hands the log text to OperationWorker. On
 * success the worker's done() sets the ok flag and disposes the dialog, so callers read isOk()
 * after the dialog closes.
 */
package galvovan.revision.gui;

import galvovan.language.Babel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRevisionOperation;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.mt.gui.DrawableIcon;
import se.pelrabex.mt.ui.icons.UIAnimatedIcon;
import se.pelrabex.mt.ui.icons.UIBarsLoadIcon;

@SuppressWarnings("serial")
public class RevisionOperationDialog extends JDialog {
    
    /**
     * Static, so it is looked up once for the class and shared by every dialog instance.
     */
    private static final ResourceBundle langBundle = 
            Babel.getInstance().getLanguageBundle();
    
    private MTRevisionOperation op;
    /**
     * One ticker drives both the normal and the disabled animated icon on Ok. It is started in
     * btnOkActionPerformed and stopped in the worker's done().
     */
    private UIBarsLoadIcon ticker = new UIBarsLoadIcon(new Dimension(16, 16), 3);
    /**
     * Becomes true only after performOperation has returned without throwing. Cancel, closing the
     * window or a failed operation leave it false.
     */
    private boolean ok = false;
    /**
     * Placeholder text put into taLog by init. getLogText compares against it, so an untouched
     * placeholder is sent as an empty message.
     */
    private String defaultLogText;
    
    private JButton btnCancel;
    private JButton btnOk;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JLabel lblAffectedObjects;
    private JLabel lblLocksFailed;
    private JLabel lblLogMessage;
    private JList lstObjects;
    private JPanel pnlBottom;
    private JPanel pnlLockFail;
    private JPanel pnlLog;
    private JTextArea taLog;

    /**
     * The two constructors differ only in the owner type. op must be non-null, since init
     * dereferences it at once.
     */
    public RevisionOperationDialog(Frame parent, boolean modal, MTRevisionOperation op) {
        super(parent, modal);
        init(op);
    }
    
    public RevisionOperationDialog(JDialog parent, boolean modal, MTRevisionOperation op) {
        super(parent, modal);
        init(op);
    }
    
    private void init(MTRevisionOperation op) {
        this.op = op;
        
        // Must run first, because every following line uses widget fields that initComponents
        // creates. The English texts set there are overwritten here.
        initComponents();
        
        // language support
        btnCancel.setText(langBundle.getString("Cancel"));
        btnOk.setText(langBundle.getString("Ok"));
        lblLocksFailed.setText(langBundle.getString("RevisionOperationDialog.locksFailed"));
        lblLogMessage.setText(langBundle.getString("Revision_log"));
        taLog.setText(defaultLogText = langBundle
                .getString("Enter_a_message_for_the_revision_log"));
        
        // There is no default branch. Any other operation type leaves the title unset and the
        // description at the "-" set in initComponents.
        switch(op.getOperationType()) {
        case LOCK_REVISION:
            setTitle(langBundle.getString("RevisionOperationDialog.lockRevisions"));
            lblAffectedObjects.setText(langBundle.getString("RevisionOperationDialog.lockRevisionsDesc"));
            break;
        case CHANGE_REVISION:
            setTitle(langBundle.getString("RevisionOperationDialog.changeRevisions"));
            lblAffectedObjects.setText(langBundle.getString("RevisionOperationDialog.changeRevisionsDesc"));
            break;
        case CREATE_REVISION:
            setTitle(langBundle.getString("RevisionOperationDialog.newRevisions"));
            lblAffectedObjects.setText(langBundle.getString("RevisionOperationDialog.newRevisionsDesc"));
            break;
        case REVERT_TO_REVISION:
            setTitle(langBundle.getString("RevisionOperationDialog.revertToRevision"));
            lblAffectedObjects.setText(langBundle.getString("RevisionOperationDialog.revertToRevisionDesc"));
            break;
        }
        
        // flip card based on whether we could get locks or not
        // a different card is displayed in case of failed locks...
        
        CardLayout cl = (CardLayout)(pnlBottom.getLayout());
        // With locks held, the log card is shown and Ok is enabled. Otherwise the lock-failure
        // card is shown and Ok stays disabled as initComponents left it, so only Cancel or closing
        // the window remains.
        if(op.hasLocks()) {
            cl.show(pnlBottom, "logCard");
            
            btnOk.setEnabled(true);
            // Deferred through the event queue because the dialog is not showing while the
            // constructor runs. Selecting all the text lets the first typed key replace the
            // placeholder.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    taLog.selectAll();
                    taLog.requestFocusInWindow();
                }
            });
                        
            // With nothing affected, the log area is locked but Ok stays enabled. The placeholder
            // is never changed, so getLogText yields "" and the operation still runs.
            if(op.getModels().isEmpty() && op.getSymbols().isEmpty())
            {
            	taLog.setEnabled(false);
            	taLog.setEditable(false);
            }
            
        } else { 
            cl.show(pnlBottom, "lockFailCard");
        }
        
        // Models are listed first, then symbols, each in the iteration order of op's collections.
        // This replaces the dummy five-item model from initComponents.
        DefaultListModel listModel = new DefaultListModel();
        for(MTModel model : op.getModels()) {
            listModel.addElement(model);
        }
        for(MTSymbol symbol : op.getSymbols()) {
            listModel.addElement(symbol);
        }
        lstObjects.setModel(listModel);
        // The super call applies selection colours and a toString text. Models and symbols then
        // get their title and a 16-pixel icon; any other value keeps the default rendering. A new
        // icon object is built on every paint of a cell.
        lstObjects.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if(value instanceof MTModel) {
                    setText(((MTModel)value).getTitle());
                    setIcon(new DrawableIcon(((MTModel)value).getType(), 16));
                } else if (value instanceof MTSymbol) {
                    setText(((MTSymbol)value).getTitle());
                    setIcon(new DrawableIcon(((MTSymbol)value).getVariant(), 16));
                }
                return this;
            }
        });
    }
    
    /**
     * For example, if the placeholder is left as is, this returns "". Any edit, even one extra
     * space, makes the whole text go through unchanged.
     */
    private String getLogText() {
        String txt = taLog.getText();
        return defaultLogText.equals(txt)? "" : txt;
    }

    public boolean isOk() {
        return ok;
    }
    
    /**
     * doInBackground runs off the event dispatch thread, while done() runs back on it. This is why
     * done() may touch the buttons and dispose the dialog.
     */
    private class OperationWorker extends SwingWorker<Void, Void> {
        
        private String logMessage;
        
        public OperationWorker(String logMessage) {
            this.logMessage = logMessage;
        }

        @Override
        protected Void doInBackground() throws Exception {
            // An exception thrown here is held by SwingWorker and resurfaces from get() in done().
            op.performOperation(logMessage);
            return null;
        }

        @Override
        protected void done() {
            // get() rethrows a background failure wrapped in ExecutionException. On success, ok is
            // set before dispose, so isOk already reads true once the dialog is gone. On failure
            // the dialog stays open and the error is rethrown on the event thread.
            try {
                get();
                ok = true;
                dispose();
            } catch(Exception ex) {
                throw new RuntimeException(ex);
            } finally {
                // Runs on both paths, before any RuntimeException propagates. After a failure the
                // buttons are usable again, so the user can retry or cancel.
                ticker.stop();
                btnOk.setIcon(null);
                btnOk.setDisabledIcon(null);
                btnOk.setEnabled(true);
                btnCancel.setEnabled(true);
            }
        }
    }
    
    private void initComponents() {

        btnCancel = new JButton();
        btnOk = new JButton();
        jSeparator1 = new JSeparator();
        lblAffectedObjects = new JLabel();
        jScrollPane1 = new JScrollPane();
        lstObjects = new JList();
        pnlBottom = new JPanel();
        pnlLog = new JPanel();
        lblLogMessage = new JLabel();
        jScrollPane2 = new JScrollPane();
        taLog = new JTextArea();
        pnlLockFail = new JPanel();
        lblLocksFailed = new JLabel();

        // Closing the window acts like Cancel: the dialog is disposed and ok stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnOk.setText("Ok");
        // Disabled until init finds that the operation holds its locks.
        btnOk.setEnabled(false);
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        lblAffectedObjects.setText("-");

        // Design-time dummy items; init always replaces this model with the real objects.
        lstObjects.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            @Override
            public int getSize() { return strings.length; }
            @Override
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(lstObjects);

        // The card names added below, "logCard" and "lockFailCard", must match the names init
        // passes to CardLayout.show.
        pnlBottom.setLayout(new CardLayout());

        lblLogMessage.setText("Log message:");

        taLog.setColumns(20);
        taLog.setRows(5);
        jScrollPane2.setViewportView(taLog);

        GroupLayout pnlLogLayout = new GroupLayout(pnlLog);
        pnlLog.setLayout(pnlLogLayout);
        pnlLogLayout.setHorizontalGroup(
            pnlLogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlLogLayout.createSequentialGroup()
                .addComponent(lblLogMessage)
                .addContainerGap(440, Short.MAX_VALUE))
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE)
        );
        pnlLogLayout.setVerticalGroup(
            pnlLogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlLogLayout.createSequentialGroup()
                .addComponent(lblLogMessage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE))
        );

        pnlBottom.add(pnlLog, "logCard");

        lblLocksFailed.setForeground(Color.red);
        lblLocksFailed.setHorizontalAlignment(SwingConstants.CENTER);
        lblLocksFailed.setText("Locks failed!");

        GroupLayout pnlLockFailLayout = new GroupLayout(pnlLockFail);
        pnlLockFail.setLayout(pnlLockFailLayout);
        pnlLockFailLayout.setHorizontalGroup(
            pnlLockFailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlLockFailLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblLocksFailed, GroupLayout.DEFAULT_SIZE, 486, Short.MAX_VALUE)
                .addContainerGap())
        );
        pnlLockFailLayout.setVerticalGroup(
            pnlLockFailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlLockFailLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblLocksFailed, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
                .addContainerGap())
        );

        pnlBottom.add(pnlLockFail, "lockFailCard");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE)
                    .addComponent(pnlBottom, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE)
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnOk, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))
                    .addComponent(lblAffectedObjects, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives Ok and Cancel the same width whatever their localized labels are.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {btnCancel, btnOk});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblAffectedObjects)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlBottom, GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnOk))
                .addContainerGap())
        );

        // Sizes the dialog for the English placeholder texts. init later sets longer or shorter
        // localized texts without packing again.
        pack();
    }

    /**
     * Only closes the dialog; the operation is not run and ok stays false. Cancel is disabled
     * while a worker is running.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Ok is disabled first so a second click cannot start another worker. The disabled icon is
     * also animated, because a disabled button paints its disabled icon. The log text is read here
     * on the event thread, before the worker starts, so the background thread never reads the text
     * area.
     */
    private void btnOkActionPerformed(ActionEvent evt) {
        btnOk.setEnabled(false);
        ticker.start(new Component[] {btnOk});
        btnOk.setIcon(new UIAnimatedIcon(ticker));
        btnOk.setDisabledIcon(new UIAnimatedIcon(ticker));
        btnCancel.setEnabled(false);
        
        new OperationWorker(getLogText()).execute();
    }
}

/*
 * Checks off the Swing event thread whether the server link can be restored and, if it cannot,
 * shows an undecorated modal dialog offering Exit or Retry. checkConnection and the Retry button
 * both run a RetryWorker, whose callback runs on the event thread from done(). Each successful
 * outcome resets ExceptionHandler's connection status and then runs onClose. Exit also runs
 * onClose, but it goes on to dispose the message service and then either closes the open workspace
 * or tells the RepositoryManager that the connection was lost.
 */
package galvovan.util;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryManager;

import java.awt.Cursor;
import java.awt.Frame;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.messaging.MessageService;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.connection.MTServerConnection;

/**
 * A dialog of this type is shown when the connection to the server is lost.
 * It lets the user retry the connection or exit.
 */
@SuppressWarnings("serial")
public class ConnectionLostDialog extends javax.swing.JDialog {

    /**
     * Loaded once when the class is initialised; the constructor uses it to replace the
     * placeholder texts that initComponents sets.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * Runs on each path that ends the dialog: a successful reconnect from checkConnection or from
     * Retry, and the Exit button.
     */
    private final Runnable onClose;
    private javax.swing.JButton btnOk;
    private javax.swing.JButton btnRetry;
    private javax.swing.JLabel lblMessage;
    private javax.swing.JLabel lblTitle;

    /**
     * Private, so a dialog exists only after a check made through checkConnection has failed.
     */
    private ConnectionLostDialog(java.awt.Frame parent, boolean modal, Runnable onClose) {
        super(parent, modal);
        this.onClose = onClose;
        // Must run before the setText calls below, because it creates the labels and buttons they
        // change.
        initComponents();

        btnOk.setText(langBundle.getString("ConnectionLostDialog.exit"));
        lblTitle.setText(langBundle.getString("ConnectionLostDialog.title"));
        lblMessage.setText(langBundle.getString("ConnectionLostDialog.message"));
        btnRetry.setText(langBundle.getString("ConnectionLostDialog.retry"));
    }

    /**
     * Reconnects without showing anything when it can; otherwise shows the dialog. For example, if
     * the user is found and reconnect returns true, onClose runs and no dialog appears.
     */
    public static void checkConnection(final Frame parent, Runnable onClose) {
        new RetryWorker((connected, ex) -> {
            if (connected) {
                ExceptionHandler.resetConnectionStatus();
                onClose.run();
            } else {
                // A plain false result carries no exception, so only failures thrown by the worker
                // are logged here.
                ex.ifPresent(e -> Logger.getLogger(ConnectionLostDialog.class.getName()).log(Level.SEVERE, null, e));
                // Modal, so setVisible blocks this callback until the dialog is disposed by Exit
                // or by a successful Retry.
                ConnectionLostDialog dialog = new ConnectionLostDialog(parent, true, onClose);
                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);
            }
        }).execute();
    }

    /**
     * Result true means the message service reconnected; false covers a user not found, no server
     * connection, or a reconnect that failed.
     */
    private static class RetryWorker extends SwingWorker<Boolean, Void> {

        private final BiConsumer<Boolean, Optional<Exception>> callback;

        public RetryWorker(BiConsumer<Boolean, Optional<Exception>> callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            // The current user must still be found on the server before a reconnect is tried; a
            // null lookup result ends the attempt with false.
            MTStore store = ExtensionFramework.getStore();
            MTUserHeader user = store.getServer().findUser(store.getCurrentUser().getUserName());
            if (user != null) {
                MTServerConnection conn = store.getServerConnection();
                if (conn != null) {
                    return conn.getMessageService().reconnect();
                }
            }
            return false;
        }

        @Override
        protected void done() {
            try {
                // get() returns the background result here; if doInBackground threw, get() throws
                // ExecutionException instead, which becomes false with the exception attached.
                callback.accept(get(), Optional.empty());
            } catch (InterruptedException | ExecutionException ex) {
                callback.accept(false, Optional.of(ex));
            }
        }
    }

    private void initComponents() {

        lblTitle = new javax.swing.JLabel();
        btnOk = new javax.swing.JButton();
        lblMessage = new javax.swing.JLabel();
        btnRetry = new javax.swing.JButton();

        // With no close action and no window decorations, the only way out is Exit or a successful
        // Retry.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        setUndecorated(true);

        lblTitle.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTitle.setText("The connection to the server was lost.");

        btnOk.setText("Ok");

        btnOk.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {

                btnOkActionPerformed(evt);
            }
        });

        lblMessage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMessage.setText("message");

        btnRetry.setText("Retry");

        btnRetry.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {

                btnRetryActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addContainerGap()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(lblMessage, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 312, Short.MAX_VALUE)
                                                        .addComponent(lblTitle, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 312, Short.MAX_VALUE)))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGap(59, 59, 59)
                                                .addComponent(btnOk, javax.swing.GroupLayout.PREFERRED_SIZE, 104, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnRetry)))
                                .addContainerGap())
        );

        // Linking gives both buttons the width of the wider one, so Retry matches the 104-pixel
        // preferred width set for Exit, or more if its own text needs it.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{btnOk, btnRetry});

        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblTitle)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnOk)
                                        .addComponent(btnRetry))
                                .addContainerGap())
        );

        // Sizes the dialog to the layout's preferred sizes, since it cannot be resized.
        pack();
    }

    /**
     * Disposes the dialog and resets the connection status before running onClose, then shuts down
     * the message service if one is registered. Only after that does it close the workspace,
     * without the two confirmations that the false arguments stand for, or, with no workspace
     * open, hand off to the RepositoryManager.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {

        dispose();
        ExceptionHandler.resetConnectionStatus();
        onClose.run();
        MessageService svc = ExtensionFramework.getService(MessageService.class);
        if (svc != null) {
            svc.dispose();
        }
        if (ExtensionFramework.getStore().getCurrentWorkspace() != null) {
            Application.closeWorkspace(false, false);
        } else {
            RepositoryManager.instance().connectionLost();
        }
    }

    private void btnRetryActionPerformed(java.awt.event.ActionEvent evt) {
        // The wait cursor and the disabled Retry button keep a second worker from starting while
        // one is still running.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        btnRetry.setEnabled(false);
        new RetryWorker((connected, ex) -> {
            // Logs any exception the worker threw, whether or not the reconnect counted as
            // successful.
            ex.ifPresent(e -> Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e));
            if (connected) {
                ExceptionHandler.resetConnectionStatus();
                dispose();
                onClose.run();
            } else {
                // Restores the controls after a failed attempt so the user can retry again or
                // exit.
                setCursor(Cursor.getDefaultCursor());
                btnRetry.setEnabled(true);
                btnOk.setEnabled(true);
            }
        }).execute();
    }
}

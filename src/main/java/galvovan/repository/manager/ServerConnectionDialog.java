/*
 * A modal login form that fills in host, port, SSL and user name from an optional earlier
 * connection, but never the password. The static showDialog builds the dialog, shows it and then
 * reads the server field. The Log in button, which Enter also presses, calls login. Login parses
 * the form, connects through FolderServer.connect and closes the dialog only when that succeeds.
 * On a failure login writes a message into the red error label and keeps the dialog open for
 * another try. Cancel and the window's close box both dispose without setting server, so
 * showDialog then returns null.
 */
package galvovan.repository.manager;

import galvovan.language.Babel;

import java.awt.Frame;
import java.util.ResourceBundle;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTConnectionLostException;
import se.pelrabex.extensions.store.connection.MTServerConnection;
import se.pelrabex.mt.server.FolderServer;
import se.pelrabex.mt.ui.dialog.UIDialog;

/**
 * Asks for a server's address, user name and password and logs in; stays open while the login is refused.
 */
@SuppressWarnings("serial")
public class ServerConnectionDialog extends UIDialog {

    /**
     * Fetched once per dialog; the constructor replaces each fixed English text from
     * initComponents with the bundle's text.
     */
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final MTStore store;
    /**
     * Stays null until a login succeeds, and showDialog returns whatever it holds when the dialog
     * closes.
     */
    private FolderServer server;

    private ServerConnectionDialog(Frame parent, MTStore store, MTServerConnection initial) {
        // showDialog reads server as soon as setVisible(true) returns, so this only works if that
        // call blocks until the dialog closes, as it does for a modal dialog.
        super(parent, true);
        this.store = store;
        // Creates every component, so it must run before any of the setText calls below, which
        // would otherwise meet null fields.
        initComponents();
        setTitle(langBundle.getString("ServerConnectionDialog.title"));
        labelHost.setText(langBundle.getString("ServerConnectionDialog.host"));
        labelPort.setText(langBundle.getString("ServerConnectionDialog.port"));
        checkBoxSSL.setText(langBundle.getString("ServerConnectionDialog.ssl"));
        labelUserName.setText(langBundle.getString("ServerConnectionDialog.userName"));
        labelPassword.setText(langBundle.getString("ServerConnectionDialog.password"));
        buttonLogin.setText(langBundle.getString("ServerConnectionDialog.login"));
        buttonCancel.setText(langBundle.getString("Cancel"));
        // A single space keeps the error label one line high when pack sizes the dialog, so a
        // later message does not need room that was never laid out.
        labelError.setText(" ");
        // Without an initial connection, the port field keeps the default of 80 and the other
        // fields stay empty. The password is never filled in, so it is asked for on every login.
        if (initial != null) {
            textFieldHost.setText(initial.getHost());
            textFieldPort.setText(Integer.toString(initial.getPort()));
            checkBoxSSL.setSelected(initial.isSSL());
            textFieldUserName.setText(initial.getUserName());
        }
        // Pressing Enter in any field triggers login just as clicking the button does.
        getRootPane().setDefaultButton(buttonLogin);
        // pack runs after the translated texts are set, so the dialog fits them. Centring on the
        // parent comes after pack so the final size is known.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Shows the dialog, filled from initial when given, until the login succeeds or is cancelled.
     *
     * @return the server logged in to (its getServerConnection() is the connection), or null
     */
    public static FolderServer showDialog(Frame parent, MTStore store, MTServerConnection initial) {
        ServerConnectionDialog dialog = new ServerConnectionDialog(parent, store, initial);
        dialog.setVisible(true);
        return dialog.server;
    }

    private void login() {
        try {
            // Host, port and user name are trimmed, but the password is not. A port of " 8443 "
            // becomes 8443, while an empty port or "80a" throws NumberFormatException.
            MTServerConnection conn = new MTServerConnection(textFieldHost.getText().trim(), Integer.parseInt(textFieldPort.getText().trim()),
                    checkBoxSSL.isSelected(), textFieldUserName.getText().trim(), new String(passwordField.getPassword()));
            // If connect throws, server keeps its earlier value and the dialog stays open.
            server = FolderServer.connect(store, conn);
            // Disposing is what ends the wait in showDialog, and it happens only after server has
            // been set.
            dispose();
        } catch (NumberFormatException | MTConnectionLostException ex) {
            labelError.setText(langBundle.getString("ServerConnectionDialog.unreachable"));
        } catch (MTAccessException ex) {
            labelError.setText(langBundle.getString("ServerConnectionDialog.refused"));
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        labelHost = new javax.swing.JLabel();
        textFieldHost = new javax.swing.JTextField();
        labelPort = new javax.swing.JLabel();
        textFieldPort = new javax.swing.JTextField();
        checkBoxSSL = new javax.swing.JCheckBox();
        labelUserName = new javax.swing.JLabel();
        textFieldUserName = new javax.swing.JTextField();
        labelPassword = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        labelError = new javax.swing.JLabel();
        buttonLogin = new javax.swing.JButton();
        buttonCancel = new javax.swing.JButton();

        // Closing the window disposes it like Cancel, so server stays null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        labelHost.setText("Host");
        textFieldHost.setColumns(20);
        labelPort.setText("Port");
        textFieldPort.setColumns(6);
        // This default shows only when no initial connection overwrites it.
        textFieldPort.setText("80");
        checkBoxSSL.setText("Use SSL");
        labelUserName.setText("User name");
        labelPassword.setText("Password");
        labelError.setForeground(java.awt.Color.RED);
        buttonLogin.setText("Log in");
        // Action listeners run on the event dispatch thread, so the window does not respond while
        // the connect call is running.
        buttonLogin.addActionListener(evt -> login());
        buttonCancel.setText("Cancel");
        buttonCancel.addActionListener(evt -> dispose());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels form one column and fields a second one. The port field keeps its preferred width
        // with the SSL box beside it, the error label spans the width, and the two buttons sit
        // right-aligned beneath.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(labelHost)
                            .addComponent(labelPort)
                            .addComponent(labelUserName)
                            .addComponent(labelPassword))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(textFieldHost)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(textFieldPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(checkBoxSSL))
                            .addComponent(textFieldUserName)
                            .addComponent(passwordField)))
                    .addComponent(labelError)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(buttonLogin)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonCancel)))
                .addContainerGap())
        );
        // Each label and its field share a baseline on one row, and wider unrelated gaps set the
        // error line apart from the fields and the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelHost)
                    .addComponent(textFieldHost, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelPort)
                    .addComponent(textFieldPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkBoxSSL))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelUserName)
                    .addComponent(textFieldUserName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelPassword)
                    .addComponent(passwordField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(labelError)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(buttonLogin)
                    .addComponent(buttonCancel))
                .addContainerGap())
        );
    }

    /**
     * All assigned in initComponents, which the constructor calls before using any of them.
     */
    private javax.swing.JButton buttonCancel;
    private javax.swing.JButton buttonLogin;
    private javax.swing.JCheckBox checkBoxSSL;
    private javax.swing.JLabel labelError;
    private javax.swing.JLabel labelHost;
    private javax.swing.JLabel labelPassword;
    private javax.swing.JLabel labelPort;
    private javax.swing.JLabel labelUserName;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JTextField textFieldHost;
    private javax.swing.JTextField textFieldPort;
    private javax.swing.JTextField textFieldUserName;
}

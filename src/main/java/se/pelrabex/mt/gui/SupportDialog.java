/*
 * Shows a localized message and a read-only text area filled from getSupportInformation, with one
 * button copying that text to the system clipboard and one closing the dialog.
 * getSupportInformation is static, so it can be called without showing the dialog; it reads the
 * application's version calls and system properties at the time of the call. The components are
 * fields created in initComponents, which the constructor runs before touching infoArea.
 */
package se.pelrabex.mt.gui;

import galvovan.AppData;
import galvovan.Application;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import se.pelrabex.mt.ui.dialog.UIDialog;

/**
 * How to reach support, with the facts about this installation that support asks for, to copy.
 */
public class SupportDialog extends UIDialog {

    private final ResourceBundle langBundle;

    public SupportDialog(Frame parent, boolean modal, ResourceBundle langBundle) {
        super(parent, modal);
        // Assigned before initComponents, which reads it for every text.
        this.langBundle = langBundle;
        initComponents();
        // The text is built once; values that change after the dialog opens do not show.
        infoArea.setText(getSupportInformation());
        // Setting the text can leave the caret at the end on the event thread; moving it to 0
        // keeps the view on the first line.
        infoArea.setCaretPosition(0);
    }

    /** The version, Java runtime, system and data folders of this installation, a line each. */
    public static String getSupportInformation() {
        StringBuilder sb = new StringBuilder();
        // One fact per line, each ending in a newline, so the copied text pastes as separate
        // lines.
        sb.append("Version: ").append(Application.getVersion()).append(" (build ").append(Application.getClientBuild()).append(")\n");
        sb.append("Java: ").append(System.getProperty("java.version")).append(", ").append(System.getProperty("java.vendor")).append('\n');
        sb.append("OS: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
                .append(" (").append(System.getProperty("os.arch")).append(")\n");
        // System.getProperty returns null for an unset property and StringBuilder appends it as
        // the text "null", so a missing folder shows that word rather than failing.
        sb.append("Settings: ").append(System.getProperty(AppData.SETTINGS)).append('\n');
        sb.append("Repositories: ").append(System.getProperty(AppData.REPOS_PROPERTY)).append('\n');
        return sb.toString();
    }

    private void initComponents() {
        messageLabel = new JLabel();
        scrollPane = new JScrollPane();
        infoArea = new JTextArea();
        copyButton = new JButton();
        closeButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(langBundle.getString("repository.manager.help.menu.support"));
        messageLabel.setText(langBundle.getString("SupportDialog.message"));
        // Read-only but still selectable, so part of the text can be copied by hand.
        infoArea.setEditable(false);
        infoArea.setRows(6);
        scrollPane.setViewportView(infoArea);
        copyButton.setText(langBundle.getString("Copy"));
        // The whole area is copied, not the selection; the null owner means nothing is told when
        // the clipboard is later replaced.
        copyButton.addActionListener((ActionEvent evt) -> Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new StringSelection(infoArea.getText()), null));
        closeButton.setText(langBundle.getString("Close"));
        closeButton.addActionListener((ActionEvent evt) -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The text area takes any width beyond 440 pixels and, in the vertical group, any height
        // beyond 120.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(messageLabel)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(copyButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(copyButton)
                    .addComponent(closeButton))
                .addContainerGap())
        );
        pack();
    }

    /**
     * Created in initComponents and null until it runs.
     */
    private JButton closeButton;
    private JButton copyButton;
    private JTextArea infoArea;
    private JLabel messageLabel;
    private JScrollPane scrollPane;
}

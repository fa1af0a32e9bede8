/*
 * Builds a modal dialog that shows a plain-text error report in a read-only area, with buttons
 * that copy the report to the system clipboard, write it to a file the user picks, or close the
 * dialog. The constructor lays out the components first and then fills the area from createReport,
 * so the text is there before any button can read it. Copy and save both take the area's current
 * text instead of building the report again.
 */
package se.pelrabex.mt.support;

import galvovan.language.Babel;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.mt.gui.SupportDialog;
import se.pelrabex.mt.ui.dialog.UIDialog;

/**
 * A report of an error (its trace, the program and the licence) for the user to copy or save; nothing is sent.
 */
public class ErrorReportDialog extends UIDialog {

    /**
     * One bundle, looked up once when the class loads, supplies the title, the message, the button
     * labels and the title of the save error box.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * The parent frame owns the modal dialog. Activation may be null, which leaves out the licence
     * lines, but error may not be null because its stack trace is printed.
     */
    public ErrorReportDialog(Frame parent, Activation activation, Throwable error) {
        super(parent, true);
        initComponents();
        reportArea.setText(createReport(activation, error));
        // Moving the caret to the start makes the view open at the support information, wherever
        // setText left the caret.
        reportArea.setCaretPosition(0);
    }

    /**
     * The report holds the support information, then a newline, then the licence block (which ends
     * in a blank line) when there is an activation, then the stack trace; with a null activation
     * it is only the support information, a newline and the trace.
     */
    private static String createReport(Activation activation, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        StringBuilder sb = new StringBuilder(SupportDialog.getSupportInformation()).append('\n');
        if (activation != null) {
            // A demo licence gets " (demo)" after its version.
            sb.append("Licence: ").append(activation.getVersion()).append(activation.isDemoLicense() ? " (demo)" : "").append('\n');
            sb.append("Licence key: ").append(activation.getLicenseKey()).append('\n');
            sb.append("Company: ").append(activation.getCompany()).append(", ").append(activation.getDepartment()).append('\n');
            sb.append("Name: ").append(activation.getFirstName()).append(' ').append(activation.getLastName())
                    .append(", ").append(activation.getEmail()).append('\n');
            // Objects.toString writes "-" for a missing activation or expiry date instead of
            // "null".
            sb.append("Activated: ").append(Objects.toString(activation.getActivated(), "-"))
                    .append(", expires: ").append(Objects.toString(activation.getExpires(), "-")).append("\n\n");
        }
        sb.append(trace);
        return sb.toString();
    }

    /**
     * The chooser suggests error-report.txt, and a cancelled chooser writes nothing;
     * Files.writeString writes UTF-8 and replaces an existing file without asking.
     */
    private void save() {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File("error-report.txt"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                Files.writeString(chooser.getSelectedFile().toPath(), reportArea.getText());
            } catch (IOException ex) {
                // A failed write is logged and its message is shown in an error box, and the
                // dialog stays open so the user can try again or copy the report instead.
                Logger.getLogger(ErrorReportDialog.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), langBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Creates the components, labels them from the bundle, wires the three buttons and lays
     * everything out with GroupLayout.
     */
    private void initComponents() {
        messageLabel = new JLabel();
        scrollPane = new JScrollPane();
        reportArea = new JTextArea();
        copyButton = new JButton();
        saveButton = new JButton();
        closeButton = new JButton();

        // Closing through the window frame disposes the dialog, just as the Close button does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(langBundle.getString("ErrorReportDialog.title"));
        messageLabel.setText(langBundle.getString("ErrorReportDialog.message"));
        reportArea.setEditable(false);
        // Sixteen rows by sixty columns set the area's preferred size, which the scroll pane and
        // pack then use.
        reportArea.setRows(16);
        reportArea.setColumns(60);
        scrollPane.setViewportView(reportArea);
        copyButton.setText(langBundle.getString("Copy"));
        // The clipboard owner is null, so nothing is told when other content later replaces the
        // report.
        copyButton.addActionListener((ActionEvent evt) -> Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new StringSelection(reportArea.getText()), null));
        saveButton.setText(langBundle.getString("ErrorReportDialog.save"));
        saveButton.addActionListener((ActionEvent evt) -> save());
        closeButton.setText(langBundle.getString("Close"));
        closeButton.addActionListener((ActionEvent evt) -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label, the report and the button row share one column between container gaps; the
        // scroll pane starts 560 wide and may grow without limit, and the buttons sit at its
        // trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(messageLabel)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(copyButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeButton)))
                .addContainerGap())
        );
        // The scroll pane starts 300 tall and takes any extra height, and the three buttons line
        // up on a shared baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(copyButton)
                    .addComponent(saveButton)
                    .addComponent(closeButton))
                .addContainerGap())
        );
        // Packing sizes the dialog to these preferred sizes before the constructor puts the text
        // in.
        pack();
    }

    private JButton closeButton;
    private JButton copyButton;
    private JTextArea reportArea;
    private JLabel messageLabel;
    private JButton saveButton;
    private JScrollPane scrollPane;
}

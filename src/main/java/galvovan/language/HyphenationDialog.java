/*
 * showDialog builds the modal dialog, blocks until it is disposed, then returns whether an import
 * succeeded while it was open. The read-only text field acts as a clickable link: its mouse
 * handlers swap the dialog's cursor and open the field's text in the system browser. The import
 * handler passes a chosen .jar file to HyphenationManager and records success in the imported
 * flag, which showDialog reads once the dialog has closed.
 */
package galvovan.language;

import galvovan.Application;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import se.pelrabex.mt.tools.text.HyphenationManager;
import se.pelrabex.mt.ui.UISwingUtils;
import se.pelrabex.mt.ui.dialog.UIDialog;

/**
 * Dialog which informs the user on how to get hyphenation dictionaries. The
 * user can also import dictionaries using the 'import' feature
 */
public class HyphenationDialog extends UIDialog
{
    private final static ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * Because the dialog is modal, setVisible returns only after Close or the window's close
     * button has disposed it, so the imported value read here is final.
     */
    public static boolean showDialog()
    {
        HyphenationDialog dialog = new HyphenationDialog(Application.getMainFrame(), true);
        dialog.setLocationRelativeTo(Application.getMainFrame());
        dialog.setVisible(true);

        return dialog.imported;
    }

    /**
     * True only after HyphenationManager.importFile returned without throwing; a failed or
     * cancelled import leaves it false.
     */
    private boolean imported = false;

    private JButton closeButton;

    private JButton importButton;

    private JLabel jLabel1;

    private JSeparator jSeparator1;

    private JTextField linkField;

    private HyphenationDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();

        setTitle(langBundle.getString("Hyphenation_dictonaries"));
    }

    private void initComponents()
    {

        jLabel1 = new JLabel();
        linkField = new JTextField();
        importButton = new JButton();
        closeButton = new JButton();
        jSeparator1 = new JSeparator();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        jLabel1.setText(langBundle.getString("First_download_the_dictionaries_at:"));

        // The field is non-editable, borderless, transparent and drawn in an accent colour, so it
        // looks like a link while the user can still select and copy the address.
        linkField.setEditable(false);
        linkField.setForeground(new Color(216, 128, 11));
        linkField.setText("http://www.downloads.example/mt/hyphenation/");
        linkField.setBorder(null);
        linkField.setOpaque(false);
        // Hover and click on the field are routed to the handlers below; the field has no other
        // action.
        linkField.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                linkFieldMouseClicked(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt)
            {
                linkFieldMouseEntered(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt)
            {
                linkFieldMouseExited(evt);
            }

        });

        importButton.setText(langBundle.getString("Import_dictionaries..."));
        importButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                importButtonActionPerformed(evt);
            }

        });

        closeButton.setText(langBundle.getString("Close"));
        closeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                closeButtonActionPerformed(evt);
            }

        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap(297, Short.MAX_VALUE)
                    .addComponent(closeButton)
                    .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addContainerGap(191, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                            .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(linkField, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                            .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(importButton)
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabel1)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(linkField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(11, 11, 11)
                    .addComponent(importButton)
                    .addPreferredGap(ComponentPlacement.RELATED, 51, Short.MAX_VALUE)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(closeButton)
                    .addContainerGap())
        );

        pack();
    }

    private void linkFieldMouseEntered(MouseEvent evt)
    {
        // The cursor is set on the whole dialog rather than on the field, and mouseExited restores
        // the default.
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void linkFieldMouseClicked(MouseEvent evt)
    {
        try
        {
            // The field's text is used directly as the URI; a malformed address or a failed
            // browser launch is only logged.
            Desktop.getDesktop().browse(new URI(linkField.getText()));

        } catch (URISyntaxException ex)
        {
            Logger.getLogger(CreateLanguageDialog.class.getName()).log(Level.SEVERE, null, ex);

        } catch (IOException ex)
        {
            Logger.getLogger(CreateLanguageDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void linkFieldMouseExited(MouseEvent evt)
    {
        setCursor(Cursor.getDefaultCursor());
    }

    private void importButtonActionPerformed(ActionEvent evt)
    {
        // Lets the user choose a single file, filtered to .jar names; a null result means the
        // chooser was cancelled and nothing happens.
        File file = UISwingUtils.selectFile(getParent(), JFileChooser.FILES_ONLY,
            null, null,
            langBundle.getString("Import2"),
            langBundle.getString("Hypenation_dictionaries_jar"),
            new String[]
            {
                ".jar"
            });

        if (file != null)
        {
            try
            {
                // Any exception from the import is treated as a bad file.
                HyphenationManager.instance().importFile(file);

            } catch(Exception ex)
            {
                // Shows the error, logs the cause and returns early, so imported stays false and
                // the button stays enabled for another try.
                JOptionPane.showMessageDialog(null,
                    langBundle.getString("File_invalid_or_corrupt._Try_to_remove_it_and_download_it_again."),
                    langBundle.getString("Failed_to_import_dictionaries"),
                    JOptionPane.ERROR_MESSAGE);

                Logger.getLogger(CreateLanguageDialog.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }

            // Marks success for showDialog and disables the button, so at most one dictionary file
            // is imported each time the dialog is open.
            imported = true;
            importButton.setEnabled(false);
        }
    }

    private void closeButtonActionPerformed(ActionEvent evt)
    {
        // Disposing the dialog ends the modal wait in showDialog.
        dispose();
    }
}

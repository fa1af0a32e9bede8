/*
 * Modal dialog that announces a newer release found by an UpdateChecker and shows where to
 * download it. The constructor copies the checker's download URL into mURL and into a read-only
 * text field styled as a link, and fills the version name into the translated description. A left
 * click on the field opens the URL in the system browser, and the popup gesture over it offers a
 * Copy item that puts mURL on the system clipboard. The checker must already have run
 * checkForUpdates, since the dialog only reads the values it stored.
 */
package galvovan.about;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class NewVersionDialog extends UIDialog {

    /**
     * Address used by the browse and copy handlers. It is set once from the checker and does not
     * depend on what the text field shows.
     */
    private String mURL;
    
    /**
     * An instance initialiser runs before the constructor body, so this bundle is ready when
     * initComponents reads the translated strings.
     */
    ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * Creates new form NewVersionDialog
     */
    public NewVersionDialog(UpdateChecker aChecker ) {
        super( Application.getMainFrame(), true );
        initComponents();
        mURL = aChecker.getDownloadURL();
        // Replaces the placeholder address set by the generated code.
        mURLText.setText(aChecker.getDownloadURL());

        mURLText.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // The translated text holds "###" where the version name goes. A latest version name of
        // "5.2" would appear in the sentence in place of "###".
        String desc = mDescription.getText()
                .replace("###", aChecker.getLatestVersionName());
        mDescription.setText("<html>" + desc + "</html>"); // wraps within the form's two lines

        jLabel1.setIcon(new HiDpiIcon(URLS.createURL("icon:t32/hand_truck_box.png"))); 
        // Centres the dialog over the main frame. This comes after pack in initComponents, so the
        // final size is already known.
        setLocationRelativeTo(Application.getMainFrame());
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mDescription = new JLabel();
        jLabel2 = new JLabel();
        mCloseButton = new JButton();
        mURLText = new JTextField();
        jLabel1 = new JLabel();

        // Closing the window disposes the dialog, while the Close button only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(langBundle.getString("New_version_avaliable"));

        mDescription.setText(langBundle.getString("Version_###_of_2c8_Modeling_Tool_is_now_avaliable"));

        jLabel2.setText(langBundle.getString("You_can_download_it_from:_"));

        mCloseButton.setText(langBundle.getString("Close"));
        mCloseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mCloseButtonActionPerformed(evt);
            }
        });

        // Not editable, no border and an orange foreground, so the field looks like a link but its
        // text can still be selected.
        mURLText.setEditable(false);
        mURLText.setForeground(new Color(216, 128, 11));
        mURLText.setText("http://www.vendor.example/products.htm");
        mURLText.setBorder(null);
        // Both press and release go to popup because platforms differ on which of the two events
        // counts as the popup trigger.
        mURLText.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                mURLTextMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                mURLTextMouseReleased(evt);
            }
            public void mouseClicked(MouseEvent evt) {
                mURLTextMouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(mCloseButton, GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
                    .addComponent(mURLText, GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(mDescription, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(mDescription, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mURLText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(mCloseButton)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void mURLTextMouseReleased(MouseEvent evt) {//GEN-FIRST:event_mURLTextMouseReleased
        popup( evt );
    }//GEN-LAST:event_mURLTextMouseReleased
    
    private void popup( MouseEvent evt ) {
        // Ordinary presses and releases are ignored; only the platform's popup gesture builds the
        // menu.
        if ( evt.isPopupTrigger() ) {
            // A new menu and action are built for each trigger, so nothing is kept between popups.
            JPopupMenu menu =new JPopupMenu();
            Action action = new AbstractAction( langBundle.getString("Copy") ) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Copies mURL rather than the field text, so the clipboard gets the checker's
                    // address.
                    StringSelection stringSelection = new StringSelection( mURL );
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents( stringSelection, null);
                }
                
            };
            menu.add(action);
            // Shown at the mouse position relative to the field.
            menu.show(mURLText, evt.getX(), evt.getY() );
        }
    }

    private void mURLTextMouseClicked(MouseEvent evt) {//GEN-FIRST:event_mURLTextMouseClicked

        // Only the primary button opens the browser, so a right click that shows the menu does not
        // also launch it.
        if ( evt.getButton() != MouseEvent.BUTTON1 ) return;

         try {
            // URI syntax errors and browser launch failures are logged, and the dialog stays open.
            Desktop.getDesktop().browse(new URI( mURL ));
        } catch (MalformedURLException ex) {
            Logger.getLogger( NewVersionDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger( NewVersionDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger( NewVersionDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

    }//GEN-LAST:event_mURLTextMouseClicked

    private void mCloseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mCloseButtonActionPerformed
        // Only hides the dialog. Because it is modal, this returns control to the code that showed
        // it.
        setVisible(false);

    }//GEN-LAST:event_mCloseButtonActionPerformed

    private void mURLTextMousePressed(MouseEvent evt) {//GEN-FIRST:event_mURLTextMousePressed
        popup( evt );
    }//GEN-LAST:event_mURLTextMousePressed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private  JLabel jLabel1;
    private  JLabel jLabel2;
    private  JButton mCloseButton;
    private  JLabel mDescription;
    private  JTextField mURLText;
    // End of variables declaration//GEN-END:variables
}

/*
 * Shows the current license activation as a read-only two-column table, with translated field
 * labels on the left and values from the Activation service on the right. The constructor builds
 * the form, then swaps the generated placeholder model for ActivationTable and restyles the table
 * so it reads as a plain list rather than a grid. Three buttons close the dialog, hand over to the
 * activation dialog supplied by ActivationHelper, or run the license agreement document action.
 * The static language bundle is shared by the dialog's own texts and by the nested model's row
 * labels.
 */
package galvovan.about;

import galvovan.AppDocuments;
import galvovan.language.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.activation.ActivationHelper;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.mt.ui.dialog.UIDialog;

public class LicenseInfoDialog extends UIDialog {

    /**
     * Loaded once per class, so the generated UI texts and ActivationTable's labels both use the
     * bundle Babel returned when the class was first initialised.
     */
    private static ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    
    public LicenseInfoDialog( Frame parent, boolean modal ) {
        super( parent, modal );
        initComponents();
        table.setShowGrid( false );
        // Must follow initComponents, which installs a four-row placeholder model. Setting a model
        // rebuilds the table's columns, so the width settings below have to come after this line
        // to reach the new columns.
        table.setModel( new ActivationTable() );
        // Caps the label column at 150 px so the value column takes the remaining width when the
        // dialog is resized.
        table.getColumnModel().getColumn( 0 ).setMaxWidth( 150 );
        table.getColumnModel().getColumn( 0 ).setPreferredWidth( 150 );
        // The selection colour equals the normal background, so clicking a row leaves no visible
        // highlight.
        table.setSelectionBackground( table.getBackground() );
        // Removed again because the new model returns no column names; the generated code only
        // removed the header for the placeholder table.
        table.setTableHeader( null ); 
        table.putClientProperty( "noHover", true); 
        // With the header and border gone, a white viewport makes the empty area below the last
        // row blend with the table.
        jScrollPane1.getViewport().setBackground( Color.WHITE );
        jScrollPane1.setBorder( null );
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        table = new JTable();
        jButton1 = new JButton();
        jButton2 = new JButton();
        buttonLicenseAgreement = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(langBundle.getString("LicenseInfo.LicenseKey")); // NOI18N

        // Placeholder only; the constructor replaces it with ActivationTable.
        table.setModel(new DefaultTableModel(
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
        table.setTableHeader(null);
        jScrollPane1.setViewportView(table);

        jButton1.setText(langBundle.getString("Close")); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText(langBundle.getString("LicenseInfo.ChangeLicenseInformation")); // NOI18N
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        buttonLicenseAgreement.setText(langBundle.getString("LicenseInfo.LicenseAgreement")); // NOI18N
        buttonLicenseAgreement.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonLicenseAgreementActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(buttonLicenseAgreement)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1)
                .addContainerGap())
            .addComponent(jScrollPane1)
        );

        // Gives the three buttons one shared width, taken from the widest of their translated
        // texts.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {buttonLicenseAgreement, jButton1, jButton2});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2)
                    .addComponent(buttonLicenseAgreement))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Disposing releases the window's native resources, so a new dialog must be constructed to
        // show it again.
        setVisible( false );
        dispose();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        // Looked up at click time. If no ActivationHelper service is available, the click does
        // nothing and this dialog stays open.
        ActivationHelper helper = ExtensionFramework.getService( ActivationHelper.class );
        if ( helper != null ) {
            // Disposed before the activation dialog opens, so the two are never shown together.
            // The parent frame passed to the constructor becomes the owner of the activation
            // dialog.
            setVisible( false );
            dispose();
            helper.showActivationDialog( (Window)getParent() );

        }
    }//GEN-LAST:event_jButton2ActionPerformed

    private void buttonLicenseAgreementActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonLicenseAgreementActionPerformed
        // Reuses the application's document action for the license agreement, passing this dialog
        // as the event source and no command string.
        AppDocuments.AppDocType.LICENSE_AGREEMENT.getAction().actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, null ) );
        
    }//GEN-LAST:event_buttonLicenseAgreementActionPerformed
    
    /**
     * Read-only model with one row per entry of properties and two columns: the translated label
     * and the activation value.
     */
    private static class ActivationTable extends AbstractTableModel {

        /**
         * Resource keys for the row labels. Their order must match the KEY_ constants, because
         * getValueAt uses one row index for both the label lookup and the value switch.
         */
        private static final String [] properties = new String [] { 
                "LicenseInfo.Company",
                "LicenseInfo.Department", 
                "LicenseInfo.LicenseKey", 
                "LicenseInfo.Version", 
                "LicenseInfo.Activated", 
                "LicenseInfo.Expires", 
                "LicenseInfo.Name", 
                "LicenseInfo.Email", 
                "LicenseInfo.Phone", 
                "LicenseInfo.Country",
                "LicenseInfo.Reference" };
        
        private static final int KEY_COMPANY = 0;
        private static final int KEY_DEPARTMENT = 1;
        private static final int KEY_LICENSE_KEY = 2;
        private static final int KEY_VERSION = 3;
        private static final int KEY_ACTIVATED = 4;
        private static final int KEY_EXPIRES = 5;
        private static final int KEY_NAME = 6;
        private static final int KEY_EMAIL = 7;
        private static final int KEY_PHONE = 8;
        private static final int KEY_COUNTRY = 9;
        private static final int KEY_REFERENCE = 10;
        
        /**
         * Fetched once when the model is created. Each value cell calls this object's getters on
         * demand, so the values are read again on every repaint.
         */
        private final Activation activation = ExtensionFramework.getService( Activation.class );
        
        public ActivationTable() {
        }
        
        @Override
        public int getRowCount() {
            // Eleven rows, one per label key.
            return properties.length;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName( int columnIndex ) {
            // No column names, because the table header is removed.
            return null;
        }

        @Override
        public Class<?> getColumnClass( int columnIndex ) {
           return String.class;
        }

        @Override
        public boolean isCellEditable( int rowIndex, int columnIndex ) {
            return false;
        }

        @Override
        public Object getValueAt( int rowIndex, int columnIndex ) {            
            // Column 0 is the label: row 2, for example, looks up "LicenseInfo.LicenseKey" in the
            // bundle.
            if ( columnIndex == 0 ) 
                return langBundle.getString( properties[ rowIndex ] );
            
            // Column 1 holds the value for each row. For example, row 5 shows "-" when there is no
            // expiry date and otherwise the date formatted by StringUtil.date, and row 6 joins the
            // first and last names with one space.
            switch ( rowIndex ) {
                case KEY_COMPANY : return activation.getCompany();
                case KEY_DEPARTMENT : return clean(activation.getDepartment());
                case KEY_LICENSE_KEY : return activation.getLicenseKey();
                case KEY_VERSION : return activation.getVersion();
                case KEY_ACTIVATED : return StringUtil.date( activation.getActivated() );
                case KEY_EXPIRES : return activation.getExpires() == null ? "-" : StringUtil.date(activation.getExpires());
                case KEY_NAME : return activation.getFirstName() + " " + activation.getLastName();
                case KEY_EMAIL : return activation.getEmail();
                case KEY_PHONE : return activation.getPhone();
                case KEY_COUNTRY : return activation.getCountry();
                case KEY_REFERENCE : return clean(activation.getReference());
            };
            
            // Reached only for a row index outside 0..10, which getRowCount does not produce.
            return null;
        }
        
        private String clean( String s ) {
            // A value of exactly "?" becomes an empty string; any other value, null included, is
            // returned unchanged.
            return "?".equals(s) ? "" : s;
        }
        
    }

     // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton buttonLicenseAgreement;
    private JButton jButton1;
    private JButton jButton2;
    private JScrollPane jScrollPane1;
    private JTable table;
    // End of variables declaration//GEN-END:variables
}

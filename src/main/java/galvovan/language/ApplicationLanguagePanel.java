/*
 * Shows a combo box of the installed languages from Babel, with a flag for each, and stores the
 * chosen language's ISO code in the application profile. The constructor fills the combo and
 * preselects the current language while ignoreSelectChange is raised, so that this programmatic
 * selection is not treated as a user choice. itemStateChanged first asks the profile manager
 * whether the language preference may be edited. If it may not, it shows a notice and restores the
 * current language, again with the flag raised.
 */
package galvovan.language;

import galvovan.ApplicationPreference;
import galvovan.ApplicationProfileManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import se.pelrabex.mt.ui.renderers.UIListCellRenderer;

public class ApplicationLanguagePanel extends JPanel implements ItemListener
{

    
    /**
     * Resolved once, when the class loads, from the Babel singleton, so the label and messages use
     * the language that was active at that moment.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    
    
    public ApplicationLanguagePanel()
    {
        initComponents();
        
		Babel.ApplicationLanguage[] items = Babel.getInstance().getInstalledLanguages();
        // Replaces the placeholder model that initComponents installs.
        languagesCombo.setModel(new DefaultComboBoxModel(items));
        languagesCombo.addItemListener(this);
        // The listener is already attached, so the SELECTED event fired by the next call would
        // reach itemStateChanged; the flag makes it ignore that event.
        ignoreSelectChange = true;
        // getCurrentLanguage returns a new object on each call, and the item is found only because
        // ApplicationLanguage.equals compares ISO codes.
        languagesCombo.setSelectedItem(Babel.getInstance().getCurrentLanguage());
        ignoreSelectChange = false;
        languagesCombo.setRenderer(new ApplicationLanguageRenderer());
        

        
    }
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents()//GEN-BEGIN:initComponents
    {
        languagesCombo = new JComboBox();
        jLabel1 = new JLabel();

        // Placeholder items only; the constructor replaces this model.
        languagesCombo.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jLabel1.setText(langBundle.getString("ApplicationLanguagePanel.language")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(languagesCombo, GroupLayout.PREFERRED_SIZE, 195, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(55, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(languagesCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents
    
    

    /**
     * Listener for language-combo. If an item has been selected, it means that
     * another language has been chosen and consequently, the preference
     * containing the language needs to be updated.
     *
     * @param e An itemevent with information about the combo-box.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // Each change also fires a DESELECTED event for the old item; only the SELECTED event for
        // the new item is handled.
        if ((e.getStateChange() == ItemEvent.SELECTED) && (!ignoreSelectChange))
        {
			
			//see if the action is allowed
			if(!ApplicationProfileManager.instance().getEditability(ApplicationPreference.ApplicationLanguage)){
                
                JOptionPane.showMessageDialog(getRootPane(), 
                    langBundle.getString("Not_allowed_to_change_the_application_language"),
                    langBundle.getString("Not_allowed"),
                    JOptionPane.INFORMATION_MESSAGE);
                // Restoring the old selection fires another SELECTED event; the flag stops it from
                // repeating the check and the dialog.
                ignoreSelectChange = true;
                languagesCombo.setSelectedItem(Babel.getInstance().getCurrentLanguage());
                ignoreSelectChange = false;
                                
                return;
            }
            
            
            Babel.ApplicationLanguage al = (Babel.ApplicationLanguage) e.getItem();
            // Only writes the ISO code to the profile manager; this method does not call
            // Babel.refresh itself.
            ApplicationProfileManager.instance().setApplicationLanguage(al.getISOName());
        }
    }
	
	
    /**
     * Renderer for representing the languages.
     */
    private class ApplicationLanguageRenderer extends UIListCellRenderer
    {

        /**
         * Sets the flag icon of the rendered language on the label.
         * @param label A label to be updated.
         */
        @Override
        public void updateRendererComponent(JLabel label, Object value)
        {
			// Other values keep whatever the base renderer set. A language whose code is neither
			// "sv" nor "en" gets a null icon.
			if (value instanceof Babel.ApplicationLanguage){
				label.setIcon(ApplicationLanguageIcon.create((Babel.ApplicationLanguage) value).getIcon());
			}
			
		
		}
    }
   
    
    
    // Variables declaration - do not modify
    private JLabel jLabel1;
    private JComboBox languagesCombo;
    // End of variables declaration
    
    private boolean ignoreSelectChange;
}

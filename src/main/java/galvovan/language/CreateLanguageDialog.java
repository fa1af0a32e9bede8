/*
 * Runs a dialog that creates a new language or edits an existing one. The user enters a name,
 * picks a flag locale from every MTLocale value, may turn on hyphenation with a dictionary, and
 * for a new language picks an existing language to copy from. showDialog and showDialogForEditing
 * show the dialog and then return userOption; a modal dialog blocks until it closes. trySave sets
 * userOption to OK_OPTION and fills the result fields, while tryClose sets it to CANCEL_OPTION.
 * EditState snapshots the inputs, so closing with the window button or Cancel asks whether to save
 * or discard only when something has changed.
 */
package galvovan.language;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.mt.tools.text.HyphenationManager;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.mt.ui.dialog.CloseWindowDialog;
import se.pelrabex.mt.ui.dialog.UIDialog;

public class CreateLanguageDialog extends UIDialog
{
    /**
     * Option used for saving the profile.
     */
    public static final int OK_OPTION = 0;
    /**
     * Option used for canceling the saving of profile.
     */
    public static final int CANCEL_OPTION = 1;
    
    
    // The default Option...
    
    private int userOption = CANCEL_OPTION;
	
	/**
	 * Loaded once, when the class loads, from the Babel singleton.
	 */
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	// Holds the result of the dialog, if chosen to save

	private String languageName;
	/**
	 * Result fields; they are assigned only by trySave and are null before that.
	 */
	private MTLocale languageLocale;
	private MTLanguage copyFromLanguage;
    /**
     * Kept so that showDialogForEditing can select the locale of the language being edited.
     */
    private DefaultComboBoxModel localeModel;
	
	// The state of the editing

	private EditState editState;

    
   
    
    // The dialog, a parent is necessary
    
    public CreateLanguageDialog(JDialog parent, boolean modal, List<MTLanguage> availableLanguages)
    {
        super(parent, modal);
        
        initComponents();
		setTitle(langBundle.getString("Create_new_language"));
        // One entry for every MTLocale constant, in declaration order.
        localeModel = new DefaultComboBoxModel();
        
        for(MTLocale l : MTLocale.values()){
            localeModel.addElement(l);
        }
        
        iconCombo.setModel(localeModel);
        iconCombo.setRenderer(new FlagListCellRenderer());
        // Type-ahead search. A key pressed within 1000 ms of the previous one extends
        // searchString; otherwise the search restarts with that key. Because searchTime starts at
        // 0, the first key always starts a new search.
        iconCombo.setKeySelectionManager(
            (char c, ComboBoxModel<?> model) -> {
            long time = System.currentTimeMillis();
            if(time-searchTime<1000)
                searchString += c;
            else
                searchString = ""+c;
			searchTime = time;
			for (int i = 0; i < model.getSize(); i++) {
                Object elem = model.getElementAt(i);
                if(elem instanceof MTLocale) {
                    
					MTLocale locale = (MTLocale)elem;
                    // Builds the match text by dropping the first five characters of the constant
                    // name, so FLAG_SWEDEN gives "SWEDEN", which is then passed to
                    // StringUtil.enumToString.
                    String text = StringUtil.enumToString(locale.name().substring(5));
					// Selects the first entry whose lowercased text is not before the search
					// string. For example, "sw" compares below "sweden" because it is a prefix of
					// it, so that entry matches.
					if (searchString.toLowerCase().compareTo(
							text.toLowerCase()) <= 0) {
						return i;
					}
				}
			}
			// No match was found; JComboBox leaves the selection unchanged.
			return -1;
		});
        DefaultComboBoxModel languageModel = new DefaultComboBoxModel();
		MTLanguage defaultLanguage = null;
		// If several languages report isDefaultLanguage, the last one in the list wins.
		for(MTLanguage language : availableLanguages) {
			languageModel.addElement(language);
			if(language.isDefaultLanguage())
				defaultLanguage = language;
		}
		copyFromCombo.setModel(languageModel);
		copyFromCombo.setRenderer(new LanguageListCellRenderer());
		// When no language is the default, index 0 is selected, so availableLanguages must not be
		// empty: setSelectedIndex(0) on an empty model throws IllegalArgumentException.
		if(defaultLanguage != null)
			copyFromCombo.setSelectedItem(defaultLanguage);
		else
			copyFromCombo.setSelectedIndex(0);
		
		setAvailableDictionaries();
		dictionaryComboBox.setRenderer(new DictionaryRenderer());
		
		// The checkbox starts unchecked, so the dictionary combo starts disabled.
		updateHyphenEnabled();
						
		//close on X is handled by tryClose
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// This replaces the DISPOSE_ON_CLOSE set in initComponents, so closing with the window
		// button goes through the change check.
		addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                tryClose();
            }

        });
		
		// Created last, so the snapshot records the final models and default selections rather
		// than the placeholder items.
		editState = new EditState();
			
    }
	
    
    
    /**
     * Show the dialogbox
     * @return
     */
    public int showDialog()
    {
        setVisible(true);
        
        return userOption;
    }
	
    
    /**
     * Fills the fields from lang and then takes a new snapshot before showing the dialog, so the
     * loaded values do not count as changes.
     */
    public int showDialogForEditing(MTLanguage lang)
    {		
		nameField.setText(lang.getTitle());
		// Locales are enum constants held in localeModel, so this selects the matching entry.
		localeModel.setSelectedItem(lang.getLocale());
		
		//cannot change a language
		copyFromCombo.setVisible(false);
		copyFromLabel.setVisible(false);
		
		//update title
		setTitle(langBundle.getString("Edit_language"));
		
		//set hyphenation dict.
		String hyphenationDictionary = lang.getHyphenationDictionary();
		// Selecting the checkbox fires its item listener, which enables the dictionary combo.
		useHyphenationButton.setSelected(hyphenationDictionary != null);
		if(hyphenationDictionary != null) {
			languageHyphenDict = hyphenationDictionary;
			// The dictionary name is turned into a Locale. If that Locale is not in the model, the
			// non-editable combo keeps its current selection.
			Locale locale = HyphenationManager.instance()
					.getLocaleByDictionary(languageHyphenDict);
			dictionaryComboBox.setSelectedItem(locale);
		}
			
		//remember the initial state
		editState.newState();
			
        setVisible(true);
        
        return userOption;
    }
        
	/**
	 * This and the other result getters return the values saved by trySave, or null if the dialog
	 * was cancelled.
	 */
	public MTLanguage getCopyFromLanguage() {
		return copyFromLanguage;
	}
	
    // returns the chosen language locale
	public MTLocale getLanguageLocale () {
		return languageLocale;
	}
	
	// returns the chosen name
    public String getLanguageName()
    {
        return languageName;
    }
	
	/**
	 * Reads the checkbox directly rather than a saved value, so the result reflects the last state
	 * even after cancelling.
	 */
	public boolean isHyphenated() {
		return useHyphenationButton.isSelected();		
	}
	
	public String getHyphenationDictionary() {
		// Returns the Locale's toString form, for example "sv_SE", or null when nothing is
		// selected. It does not check whether hyphenation is turned on.
		return (dictionaryComboBox.getSelectedItem() instanceof Locale) ? 
			dictionaryComboBox.getSelectedItem().toString() : null;
	}
	
	/**
	 * Replacing the model resets the selection: DefaultComboBoxModel selects the first element
	 * added.
	 */
	private void setAvailableDictionaries() {
		
		dictionaryComboBox.setModel(createLanguagesModel());
	}
	
	private ComboBoxModel createLanguagesModel() {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// Lists one entry for each dictionary Locale reported by HyphenationManager, in its order.
		HyphenationManager.instance().listDictionaries().stream()
					.forEach((Locale locale) -> {
			model.addElement(locale);
		});
		return model;
	}
	
	private void updateHyphenEnabled() {
		
		dictionaryComboBox.setEnabled(useHyphenationButton.isSelected());
	}
    
    // BEGIN: Generated Code 
    
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        nameField = new JTextField();
        iconCombo = new JComboBox();
        cancelButton = new JButton();
        okButton = new JButton();
        copyFromLabel = new JLabel();
        copyFromCombo = new JComboBox();
        useHyphenationButton = new JCheckBox();
        dictionaryComboBox = new JComboBox();
        dictionariesButton = new JButton();

        // The constructor replaces this with DO_NOTHING_ON_CLOSE.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jLabel1.setText(langBundle.getString("Language_name:")); // NOI18N

        jLabel2.setText(langBundle.getString("Language_icon:")); // NOI18N

        iconCombo.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        cancelButton.setText(langBundle.getString("Cancel")); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText(langBundle.getString("Ok")); // NOI18N
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        copyFromLabel.setText(langBundle.getString("Copy_from:")); // NOI18N

        copyFromCombo.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        useHyphenationButton.setText(langBundle.getString("Use_hyphenation")); // NOI18N
        useHyphenationButton.setBorder(null);
        useHyphenationButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                useHyphenationButtonItemStateChanged(evt);
            }
        });

        dictionaryComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        dictionaryComboBox.setEnabled(false);

        dictionariesButton.setText("...");
        dictionariesButton.setToolTipText(langBundle.getString("Hyphenation_dictonaries"));
        dictionariesButton.addActionListener(evt -> {
            // The dictionary list is rebuilt only when the hyphenation dialog returns true, and
            // the rebuild moves the selection back to the first dictionary.
            if (HyphenationDialog.showDialog()) {
                setAvailableDictionaries();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 173, Short.MAX_VALUE)
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(iconCombo, 0, 274, Short.MAX_VALUE)
                            .addComponent(nameField, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(17, 17, 17)
                        .addComponent(dictionaryComboBox, 0, 346, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dictionariesButton))
                    .addComponent(useHyphenationButton, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(copyFromLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(copyFromCombo, 0, 305, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Gives OK and Cancel the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(iconCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(useHyphenationButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(dictionaryComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dictionariesButton))
                .addGap(27, 27, 27)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(copyFromLabel)
                    .addComponent(copyFromCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 34, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // END Generated Code
    
    
    private void tryClose()
    {
        // Has something changed in the inputfields?
        
		if (editState.hasChanged()) 
        {
                // The window that contains this dialog becomes the parent of the confirmation
                // dialog.
                Window w = SwingUtilities.getWindowAncestor(this);
            
        		// Yes, open up the dialog
        		
			int result = CloseWindowDialog.showDialog(w);
            
			// 0: save, 1: discard
			if (result==0)
				trySave();            
			else if (result==1)
			{
				// Canceled, set option to cancel!
				
				userOption = CANCEL_OPTION;
				// Results other than 0 or 1 leave the dialog open.
				dispose();
			}
		}
		else
		{
			// Nope, close silently
			
			userOption = CANCEL_OPTION;
			dispose();
		}
    }
	
	// Save and close the dialog & set the return data
	
	private void trySave()
	{
		// Also reached through the save choice in tryClose. The name is taken exactly as typed.
		userOption = OK_OPTION;
	
		languageName = nameField.getText();
		languageLocale = (MTLocale)iconCombo.getSelectedItem();
		// Read even when editing, where the combo is hidden, so the copy-from value then holds
		// whatever that combo had selected.
		copyFromLanguage = (MTLanguage)copyFromCombo.getSelectedItem();
		dispose();
	}
	
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Behaves like the window close button: the user is asked to save only if something has
        // changed.
        tryClose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Saves and closes at once, without checking for changes.
        trySave();
    }//GEN-LAST:event_okButtonActionPerformed

	private void useHyphenationButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_useHyphenationButtonItemStateChanged
		updateHyphenEnabled();		
		
	}//GEN-LAST:event_useHyphenationButtonItemStateChanged
	/**
	 * Renderer for the hyphenation dictionaries.
	 */
	private class DictionaryRenderer extends DefaultListCellRenderer {
		
		//always print in english
		private final Locale printLocale = new Locale("en");
				
		/**
		 * Shows each dictionary Locale's name in English, for example "Swedish (Sweden)" for
		 * sv_SE, and greys the text out while the combo is disabled.
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {

			JLabel label = (JLabel) super.getListCellRendererComponent(list, value,
				index, isSelected, cellHasFocus);

			if (!(value instanceof Locale)) {
				return label;
			}
			
			Locale locale = (Locale) value;

			label.setText(locale.getDisplayName(printLocale));
			label.setForeground(dictionaryComboBox.isEnabled() ? Color.BLACK : Color.GRAY);
			return label;
		}
	}
	
	/**
	 * Obtain a new copy of current settings, for later comparison
	 */
	private class EditState {

		/**
		 * Snapshot of the inputs. Combo selections are stored as indices, so only the chosen
		 * position matters, not the objects themselves.
		 */
		private String originalName;
		private int originalIcon;
		private int originalDictionary;
		private int originalCopyFrom;
		private boolean originalUseHyph;

		EditState() {
			newState();
		}

		/**
		 * Called by the constructor and again after showDialogForEditing has filled the fields. A
		 * null name is stored as "".
		 */
		public void newState() {
			originalName =
				(nameField.getText() != null) ? nameField.getText() : "";
			originalIcon = iconCombo.getSelectedIndex();
			originalDictionary = dictionaryComboBox.getSelectedIndex();
			originalCopyFrom = copyFromCombo.getSelectedIndex();
			originalUseHyph = useHyphenationButton.isSelected();
		}

		/**
		 * The copy-from combo counts only while it is visible, so its selection is ignored in edit
		 * mode, where it is hidden.
		 */
		public boolean hasChanged() {
			String name = (nameField.getText() != null) ? nameField.getText() : "";
			return !originalName.equals(name)
				|| originalIcon != iconCombo.getSelectedIndex()
				|| originalDictionary != dictionaryComboBox.getSelectedIndex()
				|| (copyFromCombo.isVisible()
				&& originalCopyFrom != copyFromCombo.getSelectedIndex())
				|| originalUseHyph != useHyphenationButton.isSelected();
		}
	}
	
	/**
	 * Assigned only in showDialogForEditing.
	 */
	private String languageHyphenDict;
	
	//Type-ahead search in the icon combo
	private String searchString = "";
	/**
	 * Time in milliseconds of the last type-ahead key; it starts at 0.
	 */
	private long searchTime;
	
    // BEGIN: Generated Variables
    private JButton cancelButton;
    private JComboBox copyFromCombo;
    private JLabel copyFromLabel;
    private JComboBox dictionaryComboBox;
    private JButton dictionariesButton;
    private JComboBox iconCombo;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JTextField nameField;
    private JButton okButton;
    private JCheckBox useHyphenationButton;
    // END Generated Variables
   
}

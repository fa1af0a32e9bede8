/*
 * Keeps a lazily created singleton that reads the application language from the profile, falls
 * back to "en" when the stored value is not an ISO 639 code, and builds the current Locale from
 * that language plus the JVM's default country and variant. getInstance creates the instance,
 * makes its locale the JVM default, puts translated file chooser and option pane strings into
 * UIManager, and then loads the LangBundle resource bundle. refresh discards the instance and
 * repeats these steps from the current profile. The nested ApplicationLanguage wraps a validated
 * ISO code together with the language's name in its own language, and instances are compared by
 * code.
 */
package galvovan.language;

import galvovan.ApplicationPreference;
import galvovan.ApplicationProfileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.UIManager;

import se.pelrabex.mt.tools.text.StringUtil;

/**
 * Language Integration Manager
 * 
 * Implements methods for multi-language support.
 */

public class Babel
{
    // The current locale
    private Locale current;
        
    // The default locale
    private static Locale def = Locale.getDefault();
    
    // Single instance of the manager
    private static Babel manager;
    
    // List of installed languages
	private List<ApplicationLanguage> installedLanguages;
    
    
    /**
     * Swing UIManager keys for JFileChooser texts. Each key must exist in LangBundle for the
     * current locale, because ResourceBundle.getString throws MissingResourceException for a
     * missing key.
     */
    private String[] fileChooserKeys  =
    {
        "FileChooser.openDialogTitleText",
        "FileChooser.saveDialogTitleText",
        "FileChooser.lookInLabelText",
        "FileChooser.saveInLabelText",
        "FileChooser.upFolderToolTipText",    
        "FileChooser.homeFolderToolTipText",    
        "FileChooser.newFolderToolTipText",    
        "FileChooser.listViewButtonToolTipText",     
        "FileChooser.detailsViewButtonToolTipText",  
        "FileChooser.fileNameHeaderText", 
        "FileChooser.fileSizeHeaderText", 
        "FileChooser.fileTypeHeaderText",
        "FileChooser.fileDateHeaderText",
        "FileChooser.fileAttrHeaderText",
        "FileChooser.fileNameLabelText",
        "FileChooser.filesOfTypeLabelText",
        "FileChooser.openButtonText",
        "FileChooser.openButtonToolTipText",
        "FileChooser.saveButtonText",
        "FileChooser.saveButtonToolTipText",
        "FileChooser.directoryOpenButtonText", 
        "FileChooser.directoryOpenButtonToolTipText",
        "FileChooser.cancelButtonText",
        "FileChooser.cancelButtonToolTipText",
        "FileChooser.updateButtonText",
        "FileChooser.updateButtonToolTipText",
        "FileChooser.helpButtonText",
        "FileChooser.helpButtonToolTipText",
        "FileChooser.newFolderErrorText",
        "FileChooser.acceptAllFileFilterText",
    };
    
    /**
     * UIManager keys for the JOptionPane button labels; these are read from LangBundle in the same
     * way as the file chooser keys.
     */
    private String[] optionPaneKeys =
    {
        "OptionPane.yesButtonText",
        "OptionPane.noButtonText",
        "OptionPane.cancelButtonText",
        "OptionPane.okButtonText"
    };
	
    
    /**
     * <code>ResourceBundle</code> file containing the strings for internationalization
     */
    private ResourceBundle langBundle;
    
    /**
     * The installed language list is built first. The stored language is then normalized and
     * combined with the JVM's default country and variant.
     */
    private Babel() {
		
		
		//find installed languages
		findInstalledLanguages ();
		
        String lang = ApplicationProfileManager.instance().getApplicationLanguage();
        // getISOLanguages returns lowercase codes, so for example "SV" must become "sv" before the
        // check.
        lang = lang.toLowerCase();
		
        if (!isISO(lang)) {
			lang = "en";
        }
		
		// The normalized code is written back only when the profile allows this preference to be
		// edited. Otherwise the stored value is left as it was, even if "en" replaced it here.
		if (ApplicationProfileManager.instance().getEditability(ApplicationPreference.ApplicationLanguage)){
			ApplicationProfileManager.instance().setApplicationLanguage(lang);
		}
                		
        // def is the JVM default captured when this class loaded, so "sv" with a default of en_US
        // gives sv_US.
        current = new Locale(lang, def.getCountry(), def.getVariant());
    }
    
    /**
     * @return The current application language
     */
    public ApplicationLanguage getCurrentLanguage()
    {
        // Creates a new object on each call, so callers must compare with equals, which uses the
        // ISO code.
        return new ApplicationLanguage(current.getLanguage());
    }
    
    /**
     * @return The current local
     */
    public Locale getCurrentLocale()
    {
        return current;
    }
    
    /**
     * Returns the string corresponding to the objects name
     * @param obj
     * @return
     */
    public String getName ( Enum obj)
    {
        return StringUtil.enumToString(obj);
        
    }
    
    /**
     * Gives you the installed languages
     */
    public ApplicationLanguage[] getInstalledLanguages()
    {
        // Returns a new array, so callers cannot change the internal list.
        return installedLanguages.toArray(new ApplicationLanguage[0]);
    }
    
    /**
     * 
     * @return Singleton instance of the manager
     */
    static public Babel getInstance()
    {
        // Order matters here: setDefaultLocale reads manager.current, so manager must be assigned
        // first. The bundle is loaded after Locale.setDefault has run.
        if (manager==null)
        {
            manager = new Babel();
            manager.setDefaultLocale();
            manager.langBundle = ResourceBundle.getBundle("LangBundle", manager.current);
        }
        
        return manager;
    }
    
    /**
     * @return The specific langbundle
     */
    public ResourceBundle getLanguageBundle()
    {
        return langBundle;
    }
    
    /**
     * Recreates the manager from the current preferences
     */
    public static void refresh()
    {
        // The next getInstance rereads the profile, changes the JVM default locale again and
        // reloads all Swing strings and the bundle.
        manager = null;
        getInstance();
    }
    
    /** 
     * Makes the current locale the default locale and updates the Swing strings
     */        
    public void setDefaultLocale()
    {
        // Changes the default for the whole JVM. The static def is not updated, so new Locales
        // built here keep the country and variant from class load.
        Locale.setDefault(current);
        
        setFileChooserLocaleStrings();
		setOptionPaneLocaleStrings();
    }
	
	
	/**
	 * Finds the installed languages. Right now, only languages for the ISO 639 
	 * will be enable
	 */
	private void findInstalledLanguages (){
		// The list is fixed: English first, then Swedish, and it is in this order in the language
		// combo.
		installedLanguages = new ArrayList<>();
		installedLanguages.add(getLanguage("en"));
		installedLanguages.add(getLanguage("sv"));		
	}
	
	private static ApplicationLanguage getLanguage(String langCode){
		return new ApplicationLanguage(langCode);
	}

	
	
	/**
	 * Checks if the String lang is a valid ISO 639 code
	 * @param lang
	 * @return 
	 */
	private static boolean isISO (String lang)
	{
		// Linear match against the two-letter codes, so a three-letter code such as "eng" is
		// rejected.
		for (String s : java.util.Locale.getISOLanguages()) {
			if (lang.equals(s)) {
				return true;
			}
		}
		return false;
	}
	
	
	
    /**
     * Immutable pair of an ISO code and a display name. The constructor throws
     * IllegalArgumentException for a code that isPaO rejects.
     */
    public static class ApplicationLanguage {
		
		public ApplicationLanguage (String iso) throws IllegalArgumentException {
			if (!isISO(iso)) {
				// The message text comes from the Babel bundle, so this path calls getInstance.
				throw new IllegalArgumentException (iso +  Babel.getInstance().getLanguageBundle().getString("[_is_not_a_valid_ISO_639_language_code._]"));
			}
			
			this.iso = iso;
			
			Locale l = new Locale(iso,  Babel.def.getCountry(), Babel.def.getVariant());
			
            // Capitalizes the language's name in its own language: for "sv", "svenska" becomes
            // "Svenska", and that text is shown by toString.
            String first = l.getDisplayLanguage(l).substring(0, 1);
            first = first.toUpperCase();
			rep = first + l.getDisplayLanguage(l).substring(1);						
		}
		
		public String getISOName () { return iso;}
		
		public String getRepresentative () { return rep;}
		
		String rep;
		String iso;

		@Override
		public String toString() {
			return rep;
		}

		/**
		 * Equality uses only the ISO code, and hashCode is built from the same field, so the two
		 * stay consistent.
		 */
		@Override
		public boolean equals(Object o) {

			if (!(o instanceof ApplicationLanguage)) {
				return false;
			}

			ApplicationLanguage other = (ApplicationLanguage) o;


			if (other.iso.equals(iso)) {
				return true;
			} 
			return false;

		}

		@Override
		public int hashCode() {
			int hash = 5;
			hash = 97 * hash + (this.iso != null ? this.iso.hashCode() : 0);
			return hash;
		}
		
		
	
	}
	
    
    
    
    /** 
     * Set the FileChooser locale strings
     */        
    private void setFileChooserLocaleStrings()
    {
        // Uses the singleton's locale. This runs from getInstance after manager has been assigned,
        // so manager is this instance.
        ResourceBundle bundle = ResourceBundle.getBundle("LangBundle", manager.current);
        
        for (String key : fileChooserKeys)
            UIManager.put(key, bundle.getString(key));
    }
    
    /**
     * Set OptionPane locale strings 
     */
    private void setOptionPaneLocaleStrings()
    {
        // Looks up the bundle once per key; ResourceBundle caches loaded bundles, so repeated
        // lookups reuse the same one.
        for (String key : optionPaneKeys)
            UIManager.put(key, ResourceBundle.getBundle("LangBundle",manager.current).getString(key));
    }
}

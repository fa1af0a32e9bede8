/*
 * Maps an application language to a flag locale by its ISO code and builds a HiDPI flag icon from
 * it. The code "sv" maps to SWEDISH and "en" to ENGLISH; any other code maps to UNKNOWN, which has
 * no locale and so no icon.
 */
package galvovan.language;

import javax.swing.Icon;

import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public enum ApplicationLanguageIcon 
{
    ENGLISH(MTLocale.FLAG_GREAT_BRITAIN),
    SWEDISH(MTLocale.FLAG_SWEDEN),
    UNKNOWN(null);
	
	
	
	private MTLocale locale;
	
	private ApplicationLanguageIcon(MTLocale locale) {
		this.locale = locale;
	}
	
		
	
	public Icon getIcon () {
		return locale == null ? null : new HiDpiIcon(locale.getIconURL());
	}
        
    public MTLocale getLocale(){
        return locale;
    }
	
	
	public static ApplicationLanguageIcon create (Babel.ApplicationLanguage language){
		String iso = language.getISOName ();
		
		switch (iso) {
			case "sv":
				return SWEDISH;
			case "en":
				return ENGLISH;
			default:
			
				return UNKNOWN;
		}

	}
	
	
	
	
}

/*
 * Renders content languages (MTLanguage) in a list as their title with the flag of their locale.
 */
package galvovan.language;

import javax.swing.JLabel;

import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;

public class LanguageListCellRenderer extends UIListCellRenderer
{
    @Override
    public void updateRendererComponent(JLabel label, Object value)
    {
        if (value instanceof MTLanguage)
        {
            MTLanguage language = (MTLanguage) value;
            label.setText(language.getTitle());
            label.setIcon(language.getLocale() == null ? null : new HiDpiIcon(language.getLocale().getIconURL()));
        }
    }
}

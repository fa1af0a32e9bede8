/*
 * Renders MTLocale entries in a list as a formatted name with the locale's flag icon, after the
 * base renderer has prepared the label; any other value keeps the base rendering.
 */
package galvovan.language;

import javax.swing.JLabel;

import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;

public class FlagListCellRenderer extends UIListCellRenderer
{
    @Override
    public void updateRendererComponent(JLabel label, Object value)
    {
        super.updateRendererComponent(label, value);
        
        if (value instanceof MTLocale)
        {
            MTLocale locale = (MTLocale)value;
            // Drops the first five characters of the enum constant name before
            // StringUtil.enumToString formats the rest.
            String text = StringUtil.enumToString(locale.name().substring(5));
            label.setText(text);
            label.setIcon(new HiDpiIcon(locale.getIconURL()));
        }
    }
}

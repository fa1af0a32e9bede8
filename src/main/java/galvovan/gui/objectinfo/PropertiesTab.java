/*
 * The object info card with the properties of the selected model or symbol: its type and ID.
 */
package galvovan.gui.objectinfo;

import galvovan.language.Babel;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;

import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

@SuppressWarnings("serial")
public class PropertiesTab extends ObjectInfoTab {

  private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
  private final JLabel type = new JLabel();
  private final JLabel id = new JLabel();

  public PropertiesTab(ObjectInfoModel model) {
    super(OrderedObjectTabType.TabType.Properties, model);
    // Two rows of caption and value pairs: GridLayout fills its cells row by row, so the order of
    // the adds below puts each caption to the left of its value label.
    setLayout(new GridLayout(2, 2));
    add(new JLabel(langBundle.getString("PropertiesTab.type")));
    add(type);
    add(new JLabel(langBundle.getString("PropertiesTab.id")));
    add(id);
  }

  @Override
  public String getTitle() {
    return langBundle.getString("InfoPanel.properties");
  }

  @Override
  public Icon getIcon() {
    return new HiDpiIcon(URLS.createURL("icon:t16/table.png"));
  }

  @Override
  public boolean updateInfo(Object data, int resultSize) {
    // The data and resultSize arguments go unused; the tab reads the current object straight from
    // the model.
    MTDataObject object = getModel().getCurrentObject();
    // Models show the name of their type and symbols the name of their variant. Any other object,
    // or none, returns false before the labels are touched, so they keep the text of the previous
    // object.
    if (object instanceof MTModelHeader) {
      type.setText(((MTModelHeader) object).getType().getName());
    } else if (object instanceof MTSymbolHeader) {
      type.setText(((MTSymbolHeader) object).getVariant().getName());
    } else {
      return false;
    }
    id.setText(String.valueOf(object.getID()));
    return true;
  }

  @Override
  public void disableUserInteraction() {
  }

  @Override
  public boolean isPreLoaded() {
    return true;
  }
}

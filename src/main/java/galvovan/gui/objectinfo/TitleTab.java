/*
 * The object info card with the title of the selected model or symbol.
 */
package galvovan.gui.objectinfo;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

@SuppressWarnings("serial")
public class TitleTab extends ObjectInfoTab {

  private final JLabel label = new JLabel();

  public TitleTab(ObjectInfoModel model) {
    super(OrderedObjectTabType.TabType.Title, model);
    setLayout(new BorderLayout());
    // Derives a bold 14-point font from the label's own font, so the font family stays that of the
    // look and feel.
    label.setFont(label.getFont().deriveFont(Font.BOLD, 14f));
    add(label, BorderLayout.CENTER);
  }

  @Override
  public String getTitle() {
    return Babel.getInstance().getLanguageBundle().getString("InfoPanel.title");
  }

  @Override
  public Icon getIcon() {
    return new HiDpiIcon(URLS.createURL("icon:t16/text.png"));
  }

  @Override
  public boolean updateInfo(Object data, int resultSize) {
    MTDataObject object = getModel().getCurrentObject();
    // With no current object the label is emptied and false is returned; the data argument is not
    // used, since the title comes from the model's current object.
    label.setText(object == null ? "" : object.getTitle());
    return object != null;
  }

  @Override
  public void disableUserInteraction() {
  }

  @Override
  public boolean isPreLoaded() {
    return true;
  }
}

/*
 * The object info card with the lists the selected symbol is assigned to, each with its entries.
 */
package galvovan.gui.objectinfo.listtab;

import galvovan.gui.objectinfo.ObjectInfoModel;
import galvovan.gui.objectinfo.ObjectInfoTab;
import galvovan.gui.objectinfo.OrderedObjectTabType;
import galvovan.language.Babel;

import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTList;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;

@SuppressWarnings("serial")
public class ListTab extends ObjectInfoTab {

  public ListTab(ObjectInfoModel model) {
    super(OrderedObjectTabType.TabType.Lists, model);
    // VerticalLayout stacks the children from top to bottom with a 3-pixel gap.
    setLayout(new VerticalLayout(3));
  }

  @Override
  public String getTitle() {
    return Babel.getInstance().getLanguageBundle().getString("InfoPanel.customRelations");
  }

  @Override
  public Icon getIcon() {
    return new HiDpiIcon(URLS.createURL("icon:t16/list.png"));
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean updateInfo(Object data, int resultSize) {
    // Clears what the previous object showed, since the same tab is filled again on each update.
    removeAll();
    // data is taken to be the list of MTList that ObjectInfoLoader builds for the Lists tab,
    // possibly cut to its limit.
    List<MTList> lists = (List<MTList>) data;
    for (MTList list : lists) {
      JLabel title = new JLabel(list.getTitle());
      title.setFont(title.getFont().deriveFont(Font.BOLD));
      add(title);
      JLabel items = new JLabel(String.join(", ", list.getItems()));
      items.setForeground(UIColorScheme.PELRABEX_GRAY_DARK);
      items.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
      add(items);
    }
    // resultSize counts the lists before the limit, so it exceeds the shown count only when the
    // list was cut. With 8 lists and a limit of 5, five are shown and the label gets 5 and 8.
    if (resultSize > lists.size()) {
      add(Box.createVerticalStrut(5));
      add(createMoreItemsLabel(lists.size(), resultSize));
    }
    // Children change after the tab may already be on screen, so the layout must be redone.
    revalidate();
    return !lists.isEmpty();
  }

  @Override
  public void disableUserInteraction() {
  }

  @Override
  public boolean isPreLoaded() {
    return false;
  }
}

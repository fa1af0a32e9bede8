/*
 * Base class for one section of the object info panel, tied to a tab type and the shared
 * ObjectInfoModel. Subclasses supply the title, the icon, how loaded data is shown and whether
 * user interaction can be disabled. createMoreItemsLabel gives them a clickable label that asks
 * the model to reload this tab without a result limit.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Object info window tab.
 */
@SuppressWarnings("serial")
public abstract class ObjectInfoTab extends JComponent {

  // resources
  private static final ResourceBundle langBundle =
    Babel.getInstance().getLanguageBundle();

  // internals
  private ObjectInfoModel model;
  private TabType tabType;

  public ObjectInfoTab(final TabType tabType, ObjectInfoModel model) {
    this.tabType = tabType;
    this.model = model;
  }

  // override to dispose resources after close
  public void dispose() {
  }

  public TabType getTabType() {
    return tabType;
  }

  public ObjectInfoModel getModel() {
    return model;
  }

  // tab title
  public abstract String getTitle();

  // icon
  public abstract Icon getIcon();

  /**
   * Receives the data and total result size that the model loaded for this tab's type.
   */
  public abstract boolean updateInfo(Object data, int resultSize);

  public abstract void disableUserInteraction();

  public abstract boolean isPreLoaded();

  public boolean isEditable() {
    return false;
  }

  public void edit() {
  }

  protected JLabel createMoreItemsLabel(int resultCount, int totalCount) {
    // Example: 10 results shown out of 25 gives "15" in the localized text.
    int more = totalCount - resultCount;
    String text =
      String.format(langBundle.getString("plus_x_more_results"), more);
    JLabel label = new JLabel(text);
    label.setForeground(Color.BLUE);
    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // limitResults false reloads the full result on the model's executor, and the new data
        // comes back through the model's infoLoaded event.
        getModel().reloadTab(getTabType(), false);
      }
    });

    return label;
  }
}

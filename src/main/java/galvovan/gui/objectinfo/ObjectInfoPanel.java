/*
 * Lays out, top to bottom, decorated info tabs for the object that a shared ObjectInfoModel shows.
 * The constructor builds one DecoratorTab for each fixed tab type. reset fetches the current
 * repository's attribute type headers off the event thread and then, on the event thread, rebuilds
 * the children in the requested order, putting one description tab per attribute type where
 * Descriptions appears. allTabs records every tab ever created, description ones included, so
 * dispose reaches tabs that are not displayed. While nothing is selected it paints a centred,
 * localized hint.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.gui.objectinfo.listtab.ListTab;
import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTAttributeTypeHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Object info panel
 */
@SuppressWarnings("serial")
public class ObjectInfoPanel extends JComponent {

  // internals
  private ObjectInfoModel model;

  private DecoratorTab titleTab;
  private DecoratorTab propertiesTab;
  private DecoratorTab permissionsTab;
  private DecoratorTab revisionTab;
  private DecoratorTab participatesTab;
  private DecoratorTab relationsTab;
  private DecoratorTab documentsTab;
  private DecoratorTab listTab;
  /**
   * A HashSet, so dispose visits tabs in no particular order.
   */
  private Collection<ObjectInfoTab> allTabs = new HashSet<ObjectInfoTab>();
  /**
   * Reused across resets, and grown or shrunk to match the number of attribute types.
   */
  private List<DecoratorTab> descriptionTabs = new ArrayList<DecoratorTab>();

  public ObjectInfoPanel(ObjectInfoModel model) {
    this.model = model;
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    setOpaque(false);

    setLayout(new VerticalLayout(10));

    // Until reset runs, this strut is the only child; removeAll in reset discards it.
    this.add(Box.createHorizontalStrut(1));

    allTabs.add(titleTab = new DecoratorTab(new TitleTab(model)));
    allTabs.add(propertiesTab = new DecoratorTab(new PropertiesTab(model)));
    allTabs.add(permissionsTab = new DecoratorTab(new PermissionsTab(model)));
    allTabs.add(revisionTab = new DecoratorTab(new RevisionTab(model)));
    allTabs.add(participatesTab =
      new DecoratorTab(new ParticipatesTab(model)));
    allTabs.add(relationsTab = new DecoratorTab(new RelationshipsTab(model)));
    allTabs.add(documentsTab = new DecoratorTab(new DocumentsTab(model)));
    allTabs.add(listTab = new DecoratorTab(new ListTab(model)));

    // Because a size is set here, super.getPreferredSize returns 10x10: width stays 10 and the
    // override below only raises the height.
    this.setPreferredSize(new Dimension(10, 10));
  }

  public ObjectInfoModel getModel() {
    return model;
  }

  @SuppressWarnings("unchecked")
  public void reset(final List<TabType> visibleTabs) {
    try {
      new SwingWorker<List<MTAttributeTypeHeader>, Object>() {
        @Override
        protected List<MTAttributeTypeHeader> doInBackground()
          throws Exception {
          MTRepository repo =
            ExtensionFramework.getStore().getCurrentRepository();
          // With no open repository the list is empty, so every description tab is removed.
          return repo == null ? new ArrayList<MTAttributeTypeHeader>()
            : repo.findAttributeTypeHeaders();
        }

        @Override
        protected void done() {
          try {
            // get rethrows a background failure as ExecutionException; that is logged and the
            // panel keeps its previous children because removeAll is never reached.
            List<MTAttributeTypeHeader> types = get();
            removeAll();

            int descriptionsIndex = -1;

            // Example: [Title, Descriptions, Documents] with two attribute types adds Title and
            // Documents, then inserts the two description tabs at 1 and 2, giving Title, D1, D2,
            // Documents.
            for (int i = 0; i < visibleTabs.size(); i++) {
              TabType type = visibleTabs.get(i);
              Object obj = getTab(type);

              if (type == TabType.Descriptions) {
                // note index but don't add now!
                descriptionsIndex = i;
              }
              else {
                add((DecoratorTab) obj);
              }
            }

            // add description tabs here (this is to preserve order)
            addDescriptionTabs(types, descriptionsIndex);

            // Children were replaced outside the layout's knowledge, so layout and painting must
            // be requested explicitly.
            revalidate();
            repaint();
          }
          catch (InterruptedException ex) {
            Logger.getLogger(ObjectInfoPanel.class.getName()).log(Level.SEVERE,
              null, ex);
          }
          catch (ExecutionException ex) {
            Logger.getLogger(ObjectInfoPanel.class.getName()).log(Level.SEVERE,
              null, ex);
          }
        }
      }.execute();
    }
    catch (MTAccessException ex) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
    }
  }

  public void dispose() {
    for (ObjectInfoTab tab : allTabs) {
      tab.dispose();
    }
  }

  public void disableUserInteraction() {
    // Only the tabs currently added are walked, not allTabs; children that are not ObjectInfoTab
    // are skipped.
    for (Component c : getComponents()) {
      // pipe action
      if (c instanceof ObjectInfoTab) {
        ObjectInfoTab tab = (ObjectInfoTab) c;
        tab.disableUserInteraction();
      }
    }
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension dim = super.getPreferredSize();
    // calc based on the visible components 

    int height = 10;
    // Example: visible children of heights 40 and 60 give 10 + 50 + 70 = 130; hidden ones add
    // nothing.
    for (Component c : this.getComponents()) {
      if (c.isVisible()) {
        height += c.getPreferredSize().height + 10;
      }
    }
    dim.height = Math.max(height, dim.height);
    return dim;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    if (model.getCurrentObject() == null) {
      // draw 'please select item' string
      g.setColor(UIColorScheme.PELRABEX_GRAY_LIGHT);
      g.setFont(new JLabel().getFont());
      FontMetrics fm = g.getFontMetrics();

      String text =
            Babel.getInstance().getLanguageBundle().getString("ObjectInfoPanel.noSelection");
      // Centred horizontally; y is the baseline at half the height.
      int x = (this.getWidth() - fm.stringWidth(text)) / 2;
      int y = this.getHeight() / 2;

      g.drawString(text, x, y);
    }
  }

  // add description tabs
  private void addDescriptionTabs(List<MTAttributeTypeHeader> descriptionTypes,
    int firstIndex) {
    // Surplus tabs are taken from the front, disposed, dropped from allTabs and unregistered from
    // the model.
    while (descriptionTabs.size() > descriptionTypes.size()) {
      DecoratorTab tab = descriptionTabs.remove(0);
      tab.dispose();
      allTabs.remove(tab);
      getModel().removeObjectInfoListener(tab);
    }

    while (descriptionTabs.size() < descriptionTypes.size()) {
      // New tabs start hidden and are added to allTabs so dispose covers them.
      DecoratorTab tab = new DecoratorTab(new DescriptionTab(model));
      tab.setVisible(false);
      descriptionTabs.add(tab);
      allTabs.add(tab);
    }

    // Types are assigned by position on every reset, so a reused tab can be given a different
    // attribute type than before.
    for (int i = 0; i < descriptionTypes.size(); i++) {
      ((DescriptionTab) descriptionTabs.get(i).getDelegate()).setDescriptionType(descriptionTypes.get(i));
      // -1: Descriptions is not among the visible tabs, so none is shown
      if (firstIndex >= 0) {
        this.add(descriptionTabs.get(i), firstIndex + i);
      }
    }
  }

  // return tab to use
  private Object getTab(TabType type) {
    // Descriptions yields the list rather than a single tab; reset handles that case separately.
    switch (type) {
      case Descriptions:
        return descriptionTabs;
      case Documents:
        return documentsTab;
      case Participates:
        return participatesTab;
      case Permissions:
        return permissionsTab;
      case Properties:
        return propertiesTab;
      case Relationships:
        return relationsTab;
      case Revision:
        return revisionTab;
      case Title:
        return titleTab;
      case Lists:
        return listTab;
      default:
        return null;
    }
  }
}

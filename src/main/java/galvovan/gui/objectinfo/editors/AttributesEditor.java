/*
 * Edits the texts a model or symbol has for the repository's attribute types, in the content language:
 * the rich-text types (descriptions) or the other ones.
 */
package galvovan.gui.objectinfo.editors;

import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAttributeTypeHeader;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTStore;

@SuppressWarnings("serial")
class AttributesEditor extends ObjectEditors.ObjectEditor {

  private final MTDataObject object;
  /**
   * types and texts are parallel lists: index i of texts holds the editable value of the attribute
   * type at index i of types.
   */
  private final List<MTAttributeTypeHeader> types = new ArrayList<>();
  private final List<JTextArea> texts = new ArrayList<>();

  AttributesEditor(MTDataObject object, boolean richText) {
    this.object = object;
    for (MTAttributeTypeHeader t : ExtensionFramework.getStore().getCurrentRepository().findAttributeTypeHeaders()) {
      // Comparing the two booleans picks the rich-text types when richText is true and all other
      // types when it is false; a missing value starts as an empty area.
      if (richText == "se.pelrabex.rich.text".equals(t.getDataType())) {
        types.add(t);
        String value = object.getAttribute(t);
        JTextArea area = new JTextArea(value == null ? "" : value, 4, 40);
        area.setLineWrap(true);
        texts.add(area);
      }
    }
    initComponents();
  }

  @Override
  void apply() {
    MTStore store = ExtensionFramework.getStore();
    for (int i = 0; i < types.size(); i++) {
      String old = object.getAttribute(types.get(i));
      String text = texts.get(i).getText();
      // Treats a missing value and an empty text as equal and writes only changed texts, so
      // confirming the editor without edits leaves every attribute untouched; writes go to the
      // store's current language.
      if (!text.equals(old == null ? "" : old)) {
        object.setAttribute(types.get(i), store.getCurrentLanguage(), text);
      }
    }
  }

  private void initComponents() {
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setAutoCreateGaps(true);
    GroupLayout.ParallelGroup horizontal = layout.createParallelGroup();
    GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
    // Each label sits above its scroll pane: the vertical group stacks them in order, while the
    // single parallel horizontal group puts all of them in one column.
    for (int i = 0; i < types.size(); i++) {
      JLabel label = new JLabel(types.get(i).getTitle());
      JScrollPane scroll = new JScrollPane(texts.get(i));
      horizontal.addComponent(label).addComponent(scroll);
      vertical.addComponent(label).addComponent(scroll);
    }
    layout.setHorizontalGroup(horizontal);
    layout.setVerticalGroup(vertical);
  }
}

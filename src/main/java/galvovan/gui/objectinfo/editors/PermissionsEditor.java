/*
 * Edits the read and write permissions of a model or symbol for its owner, its group and all users.
 */
package galvovan.gui.objectinfo.editors;

import galvovan.language.Babel;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTPermissions;

@SuppressWarnings("serial")
class PermissionsEditor extends ObjectEditors.ObjectEditor {

  private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
  private final MTPermissions permissions;
  /**
   * Six boxes in pairs: 0 and 1 for the owner, 2 and 3 for the group, 4 and 5 for all users, each
   * pair read then write.
   */
  private final JCheckBox[] boxes = new JCheckBox[6];

  PermissionsEditor(MTDataObject object) {
    permissions = object.getPermissions();
    boolean[] values = { permissions.isOwnerRead(), permissions.isOwnerWrite(), permissions.isGroupRead(),
      permissions.isGroupWrite(), permissions.isAllRead(), permissions.isAllWrite() };
    for (int i = 0; i < boxes.length; i++) {
      // Even indices get the Read caption and odd ones Write, matching the order of values above;
      // for example, index 3 is group write.
      boxes[i] = new JCheckBox(langBundle.getString(i % 2 == 0 ? "Read" : "Write"), values[i]);
    }
    initComponents();
  }

  @Override
  void apply() {
    // Passes the six states into the permissions instance taken from the object. They follow the
    // same owner, group, all order, read before write, that the constructor read them in.
    // ObjectEditors.show saves the object after this call.
    permissions.set(boxes[0].isSelected(), boxes[1].isSelected(), boxes[2].isSelected(),
      boxes[3].isSelected(), boxes[4].isSelected(), boxes[5].isSelected());
  }

  private void initComponents() {
    JLabel owner = new JLabel(langBundle.getString("Owner:_"));
    JLabel group = new JLabel(langBundle.getString("Group:_"));
    JLabel all = new JLabel(langBundle.getString("All:_"));
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setAutoCreateGaps(true);
    // Three columns: the row captions, then the read boxes (even indices), then the write boxes
    // (odd indices).
    layout.setHorizontalGroup(layout.createSequentialGroup()
      .addGroup(layout.createParallelGroup().addComponent(owner).addComponent(group).addComponent(all))
      .addGroup(layout.createParallelGroup().addComponent(boxes[0]).addComponent(boxes[2]).addComponent(boxes[4]))
      .addGroup(layout.createParallelGroup().addComponent(boxes[1]).addComponent(boxes[3]).addComponent(boxes[5])));
    // Three rows, one per caption, baseline-aligned so each caption lines up with the text of its
    // two checkboxes.
    layout.setVerticalGroup(layout.createSequentialGroup()
      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(owner).addComponent(boxes[0]).addComponent(boxes[1]))
      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(group).addComponent(boxes[2]).addComponent(boxes[3]))
      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(all).addComponent(boxes[4]).addComponent(boxes[5])));
  }
}

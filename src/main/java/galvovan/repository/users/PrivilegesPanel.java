/*
 * Shows one multi-value check box per repository privilege under a titled border and turns the
 * choices into add and remove calls on a subclass. Subclasses decide which privileges are
 * editable, each box's initial state, and what adding or removing a privilege does. Any box change
 * marks the panel edited and fires an "edited" property change, while reset and saveChanges clear
 * that flag. Selecting language editing forces throw-out on and locks its box.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox;

@SuppressWarnings("serial")
public abstract class PrivilegesPanel extends JPanel
{
  final private ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
  /**
   * EnumMap iterates in the enum's declaration order, so getPrivileges and saveChanges visit
   * privileges in that order whatever order they were added in.
   */
  final private Map<MTUserHeader.RepositoryPrivilege, UIMultiValueCheckBox> map = new EnumMap<>(RepositoryPrivilege.class);
  private boolean edited;


  public PrivilegesPanel()
  {
    this.setLayout(new VerticalLayout());

    // set border with title
    final TitledBorder border = BorderFactory.createTitledBorder(this.langBundle.getString("PrivilegesPanel.title"));
    border.setTitleFont(border.getTitleFont().deriveFont(14f));
    this.setBorder(border);

    // add checkboxes for all privileges
    this.addPrivilege(RepositoryPrivilege.MANAGE_USERS, "privilege_manage_users");
    this.addPrivilege(RepositoryPrivilege.MANAGE_WORKFLOW, "privilege_manage_workflow");
    this.addPrivilege(RepositoryPrivilege.LANGUAGE_EDIT, "privilege_edit_language");
    this.addPrivilege(RepositoryPrivilege.MANAGE_LISTS, "privilege_manage_lists");
    this.addPrivilege(RepositoryPrivilege.MANAGE_LAYERS, "privilege_manage_layers");
    this.addPrivilege(RepositoryPrivilege.SNAPSHOT_CREATE, "privilege_create_snapshot");
    this.addPrivilege(RepositoryPrivilege.SNAPSHOT_LOCK, "privilege_lock_snapshot");
    this.addPrivilege(RepositoryPrivilege.THROW_OUT, "privilege_throw_out");
    this.addPrivilege(RepositoryPrivilege.EXPORT_DATA, "privilege_export");
    this.addPrivilege(RepositoryPrivilege.PUBLISH, "privilege_publish");
    this.addPrivilege(RepositoryPrivilege.MANAGE_FIELDS, "privilege_fields");
    this.addPrivilege(RepositoryPrivilege.LOCK_PREFIX, "privilege_prefix");
    this.addPrivilege(RepositoryPrivilege.EDIT_APPROVED, "privilege_edit_approved");

    // language editing implies throw-out
    this.map.get(RepositoryPrivilege.LANGUAGE_EDIT).addItemListener(e -> {
      UIMultiValueCheckBox throwoutCb = this.map.get(RepositoryPrivilege.THROW_OUT);
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        throwoutCb.setSelected(true);
        throwoutCb.setEnabled(false);
      }
      else
      {
        // Deselecting language editing also clears throw-out, even if it was chosen on its own.
        throwoutCb.setSelected(false);
        throwoutCb.setEnabled(this.isPrivilegeEditable(RepositoryPrivilege.THROW_OUT));
      }
      this.repaint();
    });

  }

  public boolean isEdited()
  {
    return edited;
  }

  public void setEdited(boolean edited)
  {
    boolean old = this.edited;
    this.edited = edited;
    // Swing fires no event when the old and new values are equal.
    this.firePropertyChange("edited", old, edited);
  }


  abstract boolean isPrivilegeEditable(MTUserHeader.RepositoryPrivilege priv);

  abstract UIMultiValueCheckBox.State getInitialState(MTUserHeader.RepositoryPrivilege priv);

  abstract void addPrivilege(RepositoryPrivilege priv);

  abstract void removePrivilege(RepositoryPrivilege priv);

  public List<RepositoryPrivilege> getPrivileges()
  {
    final List<RepositoryPrivilege> list = new ArrayList<RepositoryPrivilege>();

    for (final Map.Entry<RepositoryPrivilege, UIMultiValueCheckBox> entry : this.map.entrySet())
    {
      // Only SELECTED counts; any other state is left out of the list.
      if (entry.getValue().getState() == UIMultiValueCheckBox.State.SELECTED)
      {
        list.add(entry.getKey());
      }
    }

    return list;
  }

  public void reset(List<RepositoryPrivilege> privileges)
  {
    for (final Map.Entry<RepositoryPrivilege, UIMultiValueCheckBox> entry : this.map.entrySet())
    {
      // Setting states may fire the boxes' item listeners, which set edited; setEdited(false)
      // below clears it afterwards.
      entry.getValue().setState(privileges.contains(entry.getKey()) ? UIMultiValueCheckBox.State.SELECTED : UIMultiValueCheckBox.State.UNSELECTED);
    }

    this.setEdited(false);
  }

  public void saveChanges()
  {
    for (final Map.Entry<RepositoryPrivilege, UIMultiValueCheckBox> entry : this.map.entrySet())
    {
      final RepositoryPrivilege priv = entry.getKey();
      final UIMultiValueCheckBox cb = entry.getValue();

      // only if privilege is editable, adjust it
      if (cb.isEnabled())
      {
        // A state other than SELECTED or UNSELECTED matches no branch, so the privilege is left as
        // it was.
        if (cb.getState() == UIMultiValueCheckBox.State.UNSELECTED)
        {
          // remove privilege if selection is unselected
          this.removePrivilege(priv);
        }
        else if (priv == RepositoryPrivilege.LANGUAGE_EDIT && cb.getState() == UIMultiValueCheckBox.State.SELECTED)
        {
          // always set throw-out for LANGUAGE_EDIT
          this.addPrivilege(priv);
          // Throw-out is added here because its box is disabled while language editing is
          // selected, and so it is skipped by the enabled check.
          this.addPrivilege(RepositoryPrivilege.THROW_OUT);
        }
        else if (cb.getState() == UIMultiValueCheckBox.State.SELECTED)
        {
          // selected -> add privilege
          this.addPrivilege(priv);
        }
      }
    }

    // Changes are now stored through the subclass, so the panel counts as unedited.
    this.setEdited(false);
  }

  private void addPrivilege(RepositoryPrivilege priv, String langKey)
  {
    // The initial state comes from the subclass, for example a per-privilege value for the edited
    // users.
    final UIMultiValueCheckBox cb = new UIMultiValueCheckBox(this.langBundle.getString(langKey), this.getInitialState(priv));
    cb.setFont(cb.getFont().deriveFont(14f));
    cb.setEnabled(this.isPrivilegeEditable(priv));
    // Any item change marks the panel edited, whatever its direction.
    cb.addItemListener(evt -> this.setEdited(true));

    this.add(cb);
    // getPrivileges, reset and saveChanges reach the boxes only through this map.
    this.map.put(priv, cb);
  }
}

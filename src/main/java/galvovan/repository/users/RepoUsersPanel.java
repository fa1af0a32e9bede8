/*
 * Shows a privileges editor for one or more users on a single repository, with a save button and
 * an optional remove button. The constructor builds the widgets. It then reads the current user's
 * MANAGE_USERS privilege on the repository to decide whether anything can be edited. It embeds an
 * anonymous PrivilegesPanel whose callbacks read and change privileges on every user in the shared
 * list. Save stays disabled until the privileges panel fires an "edited" change with true.
 * Pressing it runs the panel's saveChanges and then hands the same list to the model's saveUsers.
 * Admins, and users who get a privilege through a role, are never edited directly.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Panel for configuring repository privileges for one or more users.
 */
public class RepoUsersPanel extends JPanel {

    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    private final ServerUsersEditor editor;
    private final MTRepository repository;
    /**
     * The caller's list is kept as is, not copied. addPrivilege and removePrivilege change these
     * user objects in place, and the same list is what saveUsers receives.
     */
    private final List<MTUser> users;
    private final PrivilegesPanel privPanel;

    public RepoUsersPanel(ServerUsersEditor editor, MTRepository repository, List<MTUser> users, Action removeAction) {
        this.editor = editor;
        this.repository = repository;
        this.users = users;

        // Must run first, because it creates buttonSave and buttonRemove, which the next lines
        // configure.
        initComponents();

        // With more than one user the button reads as "save all" and gets the plural icon; with
        // one or zero users it gets the single form.
        buttonSave.setText(langBundle.getString(isMultipleUsers() ? "UserPanel.saveAll" : "UserPanel.save"));
        buttonSave.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/" + (isMultipleUsers() ? "floppy_disks.png" : "floppy_disk.png"))));
        // Without a remove action the button keeps the plain "Remove" text set in initComponents
        // and does nothing when pressed.
        if (removeAction != null) {
            buttonRemove.setAction(removeAction);
            buttonRemove.setIcon((Icon)removeAction.getValue(Action.SMALL_ICON));
        }

        // If the current user lacks MANAGE_USERS on this repository, both buttons are hidden and
        // every privilege is reported as not editable.
        boolean editable = getModel().getCurrentUser().hasPrivileges(repository, MTUserHeader.RepositoryPrivilege.MANAGE_USERS);
        buttonSave.setVisible(editable);
        buttonRemove.setVisible(editable);

        privPanel = createPrivilegesPanel(editable);
        panelPrivileges.add(privPanel);
        // Starts disabled. The listener then mirrors each "edited" value, so an event carrying
        // false disables it again.
        buttonSave.setEnabled(false);
        privPanel.addPropertyChangeListener("edited", evt -> buttonSave.setEnabled((boolean)evt.getNewValue()));
    }

    private ServerUsersModel getModel() {
        return editor.getModel();
    }

    private boolean isMultipleUsers() {
        return users.size() > 1;
    }

    private boolean isSingleUser() {
        return users.size() == 1;
    }

    /**
     * Callers must first check isSingleUser, since an empty list or a list of two or more throws.
     */
    private MTUser getUser() {
        if (users.isEmpty() || users.size() > 1) {
            throw new IllegalArgumentException("No user or more than one user.");
        }
        return users.iterator().next();
    }

    /**
     * saveChanges runs before saveUsers so that whatever the privileges panel applies to the users
     * is already in place when the model saves them.
     */
    private void save() {
        privPanel.saveChanges();
        getModel().saveUsers(users);
    }

    private boolean hasPrivilegeFromRole(MTUser user, MTUserHeader.RepositoryPrivilege priv) {
        return getModel().hasPrivilegeFromRole(repository, user, priv);
    }

    /**
     * A privilege counts as held if it is assigned directly or comes through a role; the check
     * asks the model about the role part.
     */
    private boolean hasPrivilege(MTUser user, MTUserHeader.RepositoryPrivilege priv) {
        return user.hasPrivileges(repository, priv) || hasPrivilegeFromRole(user, priv);
    }

    private PrivilegesPanel createPrivilegesPanel(boolean editable) {
        return new PrivilegesPanel() {
            @Override
            boolean isPrivilegeEditable(MTUserHeader.RepositoryPrivilege priv) {
                for (MTUser user : users) {
                    if (!user.isAdmin() && !hasPrivilegeFromRole(user, priv)) {
                        return editable;
                    }
                }
                return false;
            }

            @Override
            UIMultiValueCheckBox.State getInitialState(MTUserHeader.RepositoryPrivilege priv) {
                if (isSingleUser()) {
                    return hasPrivilege(getUser(), priv) ? UIMultiValueCheckBox.State.SELECTED : UIMultiValueCheckBox.State.UNSELECTED;
                }

                boolean allSelected = true, allUnselected = true;
                for (MTUser user : users) {
                    if (hasPrivilege(user, priv)) {
                        allUnselected = false;
                    } else {
                        allSelected = false;
                    }
                }
                if (allSelected) {
                    return UIMultiValueCheckBox.State.SELECTED;
                }
                if (allUnselected) {
                    return UIMultiValueCheckBox.State.UNSELECTED;
                }
                return UIMultiValueCheckBox.State.INDEFINITE;
            }

            @Override
            void addPrivilege(MTUserHeader.RepositoryPrivilege priv) {
                for (MTUser user : users) {
                    if (!user.isAdmin() && !hasPrivilegeFromRole(user, priv)) {
                        user.addPrivilege(repository, priv);
                    }
                }
            }

            @Override
            void removePrivilege(MTUserHeader.RepositoryPrivilege priv) {
                for (MTUser user : users) {
                    if (!user.isAdmin() && !hasPrivilegeFromRole(user, priv)) {
                        user.removePrivilege(repository, priv);
                    }
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        jPanel1 = new JPanel();
        panelPrivileges = new JPanel();
        jPanel4 = new JPanel();
        buttonSave = new JButton();
        buttonRemove = new JButton();

        panelPrivileges.setLayout(new BorderLayout());

        buttonSave.setFont(new Font("Tahoma", 0, 14));
        buttonSave.setText("Save");
        buttonSave.addActionListener(this::buttonSaveActionPerformed);
        jPanel4.add(buttonSave);

        buttonRemove.setFont(new Font("Tahoma", 0, 14));
        buttonRemove.setText("Remove");
        jPanel4.add(buttonRemove);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(panelPrivileges, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                                        .addComponent(jPanel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(panelPrivileges, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        add(jPanel1);
    }

    private void buttonSaveActionPerformed(ActionEvent evt) {
        save();
    }

    /**
     * These are assigned only in initComponents, so they are null until the constructor has called
     * it.
     */
    private JButton buttonRemove;
    private JButton buttonSave;
    private JPanel jPanel1;
    private JPanel jPanel4;
    private JPanel panelPrivileges;
}

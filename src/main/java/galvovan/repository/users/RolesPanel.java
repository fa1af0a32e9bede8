/*
 * Edits the title and privileges of roles in one repository, in one of three modes chosen from the
 * size of the role list. An empty list means a new role is being created. A single role is edited
 * directly. Two or more roles are edited together, with the title field disabled and showing a
 * placeholder. Save and "Save and new" are enabled only while the title field reports itself
 * valid, meaning its text is non-empty. That check runs again on each "valid" property change,
 * each document edit and each privilege edit. Saving a new role asks the model to create it from
 * the typed title and the panel's chosen privileges. Saving existing roles writes the title
 * (single role only), applies the panel's changes and asks the model to save the list.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRole;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.text.UIDocumentAdapter;
import se.pelrabex.mt.ui.text.UIValidatingTextField;

/**
 * Panel for creating or modifying roles.
 */
public class RolesPanel extends JPanel {

    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    private final ServerUsersEditor editor;
    private final MTRepository repository;
    private final List<MTRole> roles;
    private final PrivilegesPanel privPanel;

    /**
     * An empty list and no remove action put the panel in new-role mode.
     */
    public RolesPanel(ServerUsersEditor editor, MTRepository repository) {
        this(editor, repository, new ArrayList<>(), null);
    }

    public RolesPanel(ServerUsersEditor editor, MTRepository repository, List<MTRole> roles, Action removeAction) {
        this.editor = editor;
        this.repository = repository;
        // The list is stored as given. Its emptiness decides new-role mode, and addPrivilege and
        // removePrivilege change each role in it in place.
        this.roles = roles;

        // Must run before the rest of the setup. It also builds textFieldTitle through
        // createTitleField, which the cast in checkInput relies on.
        initComponents();

        labelTitle.setText(langBundle.getString("RolePanel.title"));
        buttonSave.setText(langBundle.getString(isMultipleRoles() ? "UserPanel.saveAll" : "UserPanel.save"));
        buttonSave.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/" + (isMultipleRoles() ? "floppy_disks.png" : "floppy_disk.png"))));
        buttonSaveAndNew.setText(langBundle.getString("UserPanel.saveAndNew"));
        buttonSaveAndNew.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/floppy_disk_add.png")));
        if (removeAction != null) {
            buttonRemove.setAction(removeAction);
            buttonRemove.setIcon((Icon)removeAction.getValue(Action.SMALL_ICON));
        }

        boolean editable = getModel().getCurrentUser().hasPrivileges(repository, MTUserHeader.RepositoryPrivilege.MANAGE_USERS);
        // With several roles the title cannot be edited, since one text cannot hold several
        // titles.
        textFieldTitle.setEnabled(editable && !isMultipleRoles());
        // New-role mode shows only "Save and new"; existing roles show Save and Remove instead.
        buttonSave.setVisible(editable && !isNewRole());
        buttonSaveAndNew.setVisible(editable && isNewRole());
        buttonRemove.setVisible(editable && !isNewRole());

        privPanel = createPrivilegesPanel(editable);
        panelPrivileges.add(privPanel);

        // These fonts replace the Tahoma fonts assigned to the three buttons in initComponents.
        Font standardFont = new Font("SansSerif", Font.PLAIN, 14);
        buttonSave.setFont(standardFont);
        buttonSaveAndNew.setFont(standardFont);
        buttonRemove.setFont(standardFont);

        if (!isNewRole()) {
            // In multiple-role mode the field shows the localized placeholder. save only writes
            // the title for a single role, so the placeholder is never stored as a title.
            if (isSingleRole()) {
                textFieldTitle.setText(getRole().getTitle());
            } else if (isMultipleRoles()) {
                textFieldTitle.setText(langBundle.getString("MultipleValues"));
            }
        }

        // Runs before the next statement, which overrides the Save state that checkInput has just
        // set. "Save and new" keeps checkInput's result.
        setupValidation();

        // saving is initially only enabled for a new role
        buttonSave.setEnabled(isNewRole());
        // Deferred to the event queue, because a request for focus made inside the constructor
        // comes before the panel has been added to a window.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (textFieldTitle.isEnabled()) {
                    textFieldTitle.requestFocusInWindow();
                }
            }
        });
    }

    private ServerUsersModel getModel() {
        return editor.getModel();
    }

    private boolean isNewRole() {
        return roles.isEmpty();
    }

    private boolean isMultipleRoles() {
        return roles.size() > 1;
    }

    private boolean isSingleRole() {
        return roles.size() == 1;
    }

    /**
     * Callers must first check isSingleRole, since an empty list or a list of two or more throws.
     */
    private MTRole getRole() {
        if (roles.isEmpty() || roles.size() > 1) {
            throw new IllegalArgumentException("No role or more than one role.");
        }
        return roles.iterator().next();
    }

    private void save() {
        if (isNewRole()) {
            // The role list stays empty after this call, so the panel remains in new-role mode and
            // can create another role.
            getModel().createRole(repository, textFieldTitle.getText(), privPanel.getPrivileges());
        } else {
            if (isSingleRole()) {
                getRole().setTitle(textFieldTitle.getText());
            }
            privPanel.saveChanges();
            getModel().saveRoles(roles);
        }
    }

    /**
     * Clearing the text fires a document event, so checkInput runs again for the now empty title.
     * Resetting the privileges panel with an empty list makes the next role start from nothing.
     */
    private void resetForNewRole() {
        textFieldTitle.setText("");
        textFieldTitle.requestFocusInWindow();
        privPanel.reset(new ArrayList<>());
    }

    private PrivilegesPanel createPrivilegesPanel(boolean editable) {
        return new PrivilegesPanel() {
            @Override
            boolean isPrivilegeEditable(MTUserHeader.RepositoryPrivilege priv) {
                return editable;
            }

            @Override
            UIMultiValueCheckBox.State getInitialState(MTUserHeader.RepositoryPrivilege priv) {
                if (isNewRole()) {
                    return UIMultiValueCheckBox.State.UNSELECTED;
                }
                if (isSingleRole()) {
                    return getRole().hasPrivileges(priv) ? UIMultiValueCheckBox.State.SELECTED : UIMultiValueCheckBox.State.UNSELECTED;
                }

                boolean allSelected = true, allUnselected = true;
                for (MTRole r : roles) {
                    if (r.hasPrivileges(priv)) {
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
                for (MTRole r : roles) {
                    r.addPrivilege(priv);
                }
            }

            @Override
            void removePrivilege(MTUserHeader.RepositoryPrivilege priv) {
                for (MTRole r : roles) {
                    r.removePrivilege(priv);
                }
            }
        };
    }

    private void setupValidation() {
        // Reacts to the field's "valid" property, so the buttons follow changes in validity as
        // well as text edits.
        PropertyChangeListener pcl = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                checkInput();
            }
        };

        // Called once before any listener is attached, so the buttons start out matching the
        // field's current validity.
        checkInput();
        textFieldTitle.addPropertyChangeListener("valid", pcl);
        UIDocumentAdapter dl = new UIDocumentAdapter() {
            @Override
            protected void onChange(DocumentEvent e) {
                checkInput();
            }
        };
        textFieldTitle.getDocument().addDocumentListener(dl);
        // Only a true "edited" value triggers a check; a false value leaves both buttons as they
        // are.
        privPanel.addPropertyChangeListener("edited", (evt) -> {
            if ((boolean)evt.getNewValue()) {
                checkInput();
            }
        });
    }

    private JTextField createTitleField() {
        return new UIValidatingTextField() {
            @Override
            protected boolean validateInput() {
                // Only empty text is rejected, so a title made only of spaces counts as valid.
                return !getText().isEmpty();
            }
        };
    }

    private void checkInput() {
        // The cast holds only because initComponents builds the field with createTitleField.
        boolean valid = ((UIValidatingTextField) textFieldTitle).isValid();
        buttonSave.setEnabled(valid);
        buttonSaveAndNew.setEnabled(valid);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        jPanel1 = new JPanel();
        textFieldTitle = createTitleField();
        labelTitle = new JLabel();
        jPanel4 = new JPanel();
        jPanel3 = new JPanel();
        buttonSaveAndNew = new JButton();
        buttonSave = new JButton();
        buttonRemove = new JButton();
        panelPrivileges = new JPanel();

        textFieldTitle.setFont(new Font("Tahoma", 0, 14));

        labelTitle.setFont(new Font("Tahoma", 1, 14));
        labelTitle.setText("Role name");

        buttonSaveAndNew.setFont(new Font("Tahoma", 0, 14));
        buttonSaveAndNew.setText("Save and new");
        buttonSaveAndNew.setEnabled(false);
        buttonSaveAndNew.addActionListener(this::buttonSaveAndNewActionPerformed);

        buttonSave.setFont(new Font("Tahoma", 0, 14));
        buttonSave.setText("Save");
        buttonSave.setEnabled(false);
        buttonSave.addActionListener(this::buttonSaveActionPerformed);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(buttonSave)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttonSaveAndNew))
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(buttonSave)
                                .addComponent(buttonSaveAndNew))
        );

        jPanel4.add(jPanel3);

        buttonRemove.setFont(new Font("Tahoma", 0, 14));
        buttonRemove.setText("Remove");
        buttonRemove.setEnabled(false);
        jPanel4.add(buttonRemove);

        panelPrivileges.setLayout(new BorderLayout());

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(panelPrivileges, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
                                        .addComponent(labelTitle, GroupLayout.Alignment.LEADING)
                                        .addComponent(textFieldTitle, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
                                        .addComponent(jPanel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(labelTitle)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(textFieldTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(panelPrivileges, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        add(jPanel1);
    }

    private void buttonSaveAndNewActionPerformed(ActionEvent evt) {
        // Acts only in new-role mode: it creates the role and then clears the form for the next
        // one.
        if (isNewRole()) {
            save();
            resetForNewRole();
        }
    }

    private void buttonSaveActionPerformed(ActionEvent evt) {
        save();
        // Save stays disabled after a save until a later edit runs checkInput again.
        buttonSave.setEnabled(false);
    }

    /**
     * These are assigned only in initComponents, so they are null until the constructor has called
     * it.
     */
    private JButton buttonRemove;
    private JButton buttonSave;
    private JButton buttonSaveAndNew;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JLabel labelTitle;
    private JPanel panelPrivileges;
    private JTextField textFieldTitle;
}

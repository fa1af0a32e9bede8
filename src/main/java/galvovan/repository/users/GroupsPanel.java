/*
 * Edits group titles in a repository: an empty list means creating a new group, one group lets its
 * title be renamed, and several groups are shown with a placeholder title and saved together. The
 * constructor builds the form, then shows, hides or enables controls according to the current
 * user's MANAGE_USERS privilege and the number of groups. The title field accepts only non-empty
 * text, and each document edit or "valid" property change calls checkInput to switch both save
 * buttons. Saving goes through the editor's model, which either creates a group or saves the
 * edited list.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import se.pelrabex.extensions.store.MTGroup;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.text.UIDocumentAdapter;
import se.pelrabex.mt.ui.text.UIValidatingTextField;

/**
 * Panel to manage groups.
 *
 *
 */
@SuppressWarnings("serial")
public class GroupsPanel extends javax.swing.JPanel
{
	/**
	 * Language bundle.
	 */
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * Users editor.
	 */
	private final ServerUsersEditor editor;

	/**
	 * Repository values.
	 */
	private final MTRepository repository;

	/**
	 * Groups to be edited.
	 */
	private final List<MTGroup> groups;

	/**
	 * Creates new form GroupsPanel without a specified remove action.
	 */
	public GroupsPanel(ServerUsersEditor editor, final MTRepository repository)
	{
		// An empty list puts the panel in new-group mode, where the remove button is hidden, so no
		// remove action is passed.
		this(editor, repository, new ArrayList<>(), null);
	}

	/**
	 * Creates new form GroupsPanel.
	 */
	public GroupsPanel(ServerUsersEditor editor, final MTRepository repository, final List<MTGroup> groups, Action removeAction)
	{
		this.editor = editor;
		this.repository = repository;
		// Keeps the caller's list itself; save() sets titles on its entries and hands this same
		// list to the model.
		this.groups = groups;

		// Must run first: it creates every component that the following lines configure, including
		// the validating title field.
		this.initComponents();


		// set text
		this.labelTitle.setText(langBundle.getString("GroupPanel.title"));
		// With more than one group the button gets the plural text and the stacked-disks icon.
		this.buttonSave.setText(langBundle.getString(this.isMultipleGroups() ? "UserPanel.saveAll" : "UserPanel.save"));
		this.buttonSave.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/" + (this.isMultipleGroups() ? "floppy_disks.png" : "floppy_disk.png"))));
		this.buttonSaveAndNew.setText(langBundle.getString("UserPanel.saveAndNew"));
		this.buttonSaveAndNew.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/floppy_disk_add.png")));

		// set action for remove button
		if (removeAction != null)
		{
			// setAction takes the text and enabled state from the action, so the generated
			// disabled state of the remove button no longer applies.
			this.buttonRemove.setAction(removeAction);
			this.buttonRemove.setIcon((Icon) removeAction.getValue(Action.SMALL_ICON));
		}


		// Without MANAGE_USERS on this repository, the title field is disabled and all three
		// buttons are hidden.
		final boolean editable = this.getModel().getCurrentUser().hasPrivileges(repository, MTUserHeader.RepositoryPrivilege.MANAGE_USERS);
		// With several groups the title is read-only, since one text cannot rename them all;
		// save() only writes a title in the single-group case.
		this.textFieldTitle.setEnabled(editable && !this.isMultipleGroups());
		// For example, an empty list shows only "Save and new", while one or more groups show Save
		// and Remove.
		this.buttonSave.setVisible(editable && !this.isNewGroup());
		this.buttonSaveAndNew.setVisible(editable && this.isNewGroup());
		this.buttonRemove.setVisible(editable && !this.isNewGroup());

		if (!this.isNewGroup())
		{
			if (this.isSingleGroup())
			{
				this.textFieldTitle.setText(this.getGroup().getTitle());
			}
			else if (this.isMultipleGroups())
			{
				// A placeholder text is shown instead of any real title when several groups are
				// edited.
				this.textFieldTitle.setText(langBundle.getString("MultipleValues"));
			}
		}

		// setupValidation runs checkInput once, which enables the save buttons if the current text
		// is valid.
		this.setupValidation();
		// Overrides that result: for existing groups Save stays disabled until the first edit runs
		// checkInput again; for a new group it is enabled but hidden.
		this.buttonSave.setEnabled(this.isNewGroup());

		// request focus
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (GroupsPanel.this.textFieldTitle.isEnabled())
				{
					GroupsPanel.this.textFieldTitle.requestFocusInWindow();
				}
			}
		});
	}

	/**
	 * Get user model.
	 */
	private ServerUsersModel getModel()
	{
		return editor.getModel();
	}

	/**
	 * Test if new group must be created.
	 */
	private boolean isNewGroup()
	{
		// This class never adds to or removes from the list, so the mode chosen here stays fixed
		// for the panel's lifetime.
		return this.groups.isEmpty();
	}

	/**
	 * Test if more than one group is edited.
	 */
	private boolean isMultipleGroups()
	{
		return this.groups.size() > 1;
	}

	/**
	 * Test if exactly one group is edited.
	 */
	private boolean isSingleGroup()
	{
		return this.groups.size() == 1;
	}

	/**
	 * Get single group.
	 */
	private MTGroup getGroup()
	{
		// Throws unless exactly one group is edited; callers check isSingleGroup before using it.
		if (this.groups.isEmpty() || this.groups.size() > 1)
		{
			throw new IllegalArgumentException("No group or more than one group.");
		}

		return this.groups.iterator().next();
	}

	/**
	 * Save group(s).
	 */
	private void save()
	{
		if (this.isNewGroup())
		{
			// Creates the group from the raw text; the list stays empty, so the panel remains in
			// create mode after saving.
			this.getModel().createGroup(this.repository, this.textFieldTitle.getText());
		}
		else
		{
			if (this.isSingleGroup())
			{
				// Only a single group is renamed; with several groups the field holds the
				// placeholder, which must not become a title.
				this.getGroup().setTitle(this.textFieldTitle.getText());
			}

			// save
			this.getModel().saveGroups(this.groups);
		}
	}

	/**
	 * Prepare panel for creating new group.
	 */
	private void resetForNewGroup()
	{
		// Clearing the text fires the document listener, so checkInput updates the save buttons
		// for the empty title.
		this.textFieldTitle.setText("");
		this.textFieldTitle.requestFocusInWindow(); // request focus
	}


	/**
	 * Setup validating for entered group title.
	 */
	private void setupValidation()
	{
		// property listener
		final PropertyChangeListener propertyListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				GroupsPanel.this.checkInput();
			}
		};
		// Sets the initial button state before any listener exists.
		this.checkInput();
		// Button state follows both the field's own "valid" property and, via the listener below,
		// every document edit.
		this.textFieldTitle.addPropertyChangeListener("valid", propertyListener);


		// document listener
		final UIDocumentAdapter documentListener = new UIDocumentAdapter()
		{
			@Override
			protected void onChange(DocumentEvent e)
			{
				GroupsPanel.this.checkInput();
			}
		};
		this.textFieldTitle.getDocument().addDocumentListener(documentListener);
	}


	/**
	 * Creates new instance of validating text field usable for title.
	 */
	private JTextField createTitleField()
	{
		return new UIValidatingTextField()
		{
			@Override
			protected boolean validateInput()
			{
				// An empty title is invalid; text is not trimmed, so a title of only spaces
				// passes.
				return !this.getText().isEmpty();
			}
		};
	}


	/**
	 * Check input and adjust save button state.
	 */
	private void checkInput()
	{
		// The cast holds because initComponents builds the field with createTitleField; a plain
		// JTextField there would throw ClassCastException.
		final boolean valid = ((UIValidatingTextField) this.textFieldTitle).isValid();

		// Both buttons share one flag, including whichever is hidden in the current mode.
		this.buttonSave.setEnabled(valid);
		this.buttonSaveAndNew.setEnabled(valid);
	}


	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		jPanel1 = new javax.swing.JPanel();
		labelTitle = new javax.swing.JLabel();
		// Uses the validating field factory rather than a plain JTextField, which checkInput
		// depends on.
		textFieldTitle = this.createTitleField();
		jPanel4 = new javax.swing.JPanel();
		jPanel3 = new javax.swing.JPanel();
		buttonSaveAndNew = new javax.swing.JButton();
		buttonSave = new javax.swing.JButton();
		buttonRemove = new javax.swing.JButton();

		// Style 1 is bold and style 0 plain, at 14 points.
		labelTitle.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
		labelTitle.setText("Group name");

		textFieldTitle.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N

		buttonSaveAndNew.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
		buttonSaveAndNew.setText("Save and new");
		// Generated buttons start disabled; the constructor and checkInput enable them.
		buttonSaveAndNew.setEnabled(false);
		buttonSaveAndNew.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonSaveAndNewActionPerformed(evt);
			}
		});

		buttonSave.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
		buttonSave.setText("Save");
		buttonSave.setEnabled(false);
		buttonSave.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonSaveActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addComponent(buttonSave)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(buttonSaveAndNew))
		);
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
				.addComponent(buttonSave)
				.addComponent(buttonSaveAndNew))
		);

		jPanel4.add(jPanel3);

		buttonRemove.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
		buttonRemove.setText("Remove");
		buttonRemove.setEnabled(false);
		jPanel4.add(buttonRemove);

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
				.addContainerGap())
			.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(labelTitle)
						.addComponent(textFieldTitle, javax.swing.GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE))
					.addContainerGap()))
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
				.addContainerGap(68, Short.MAX_VALUE)
				.addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(47, 47, 47))
			.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(labelTitle)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(textFieldTitle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addContainerGap(93, Short.MAX_VALUE)))
		);

		// Added to this panel using JPanel's default FlowLayout, since no layout is set on the
		// panel.
		add(jPanel1);
	}// </editor-fold>//GEN-END:initComponents

	private void buttonSaveAndNewActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonSaveAndNewActionPerformed
	{
		// Acts only in create mode; outside it the button is hidden.
		if (this.isNewGroup())
		{
			// Saves first, then clears the field so the next group can be typed without closing
			// the panel.
			this.save();
			this.resetForNewGroup();
		}
	}//GEN-LAST:event_buttonSaveAndNewActionPerformed

	private void buttonSaveActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonSaveActionPerformed
	{
		this.save();
		// Stays disabled until the next edit runs checkInput again.
		this.buttonSave.setEnabled(false);
	}//GEN-LAST:event_buttonSaveActionPerformed

	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.JButton buttonRemove;
	private javax.swing.JButton buttonSave;
	private javax.swing.JButton buttonSaveAndNew;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JLabel labelTitle;
	private javax.swing.JTextField textFieldTitle;
	// End of variables declaration//GEN-END:variables
}

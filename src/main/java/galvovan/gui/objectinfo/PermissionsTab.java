package galvovan.gui.objectinfo;

import galvovan.language.Babel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTPermissions;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * This panel displays permissions for the given model or symbol.
 */
public class PermissionsTab extends ObjectInfoTab {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private final JLabel owner;
	private final JLabel group; 
	private final JLabel all;
	private boolean editable = true;
	
	/**
	 * Creates a new permissions tab for the given data model.
	 * 
	 * @param model The data model for the display
	 */
	public PermissionsTab(ObjectInfoModel model) {
		super(OrderedObjectTabType.TabType.Permissions, model);
		setLayout(new GridBagLayout());
		add(new JLabel(langBundle.getString("Owner:_")), new GridBagConstraints(0, 0, 1, 1, 0d, 0d,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(owner = new JLabel("N/A"), new GridBagConstraints(1, 0, 1, 1, 1d, 0d,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(new JLabel(langBundle.getString("Group:_")), new GridBagConstraints(0, 1, 1, 1, 0d, 0d,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(group = new JLabel("N/A"), new GridBagConstraints(1, 1, 1, 1, 1d, 0d,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(new JLabel(langBundle.getString("All:_")), new GridBagConstraints(0, 2, 1, 1, 0d, 0d,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(all = new JLabel("N/A"), new GridBagConstraints(1, 2, 1, 1, 1d, 0d,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Returns true if this information panel supports editing for
	 * this content.
	 * @return True if edit() method is implemented and should be called
	 */
	@Override
	public boolean isEditable() {
		return editable;
	}
	
	/**
	 * Called when the tab should switch to editing state.
	 */
	@Override
	public void edit() {
		if(editable && getModel().getCurrentObject() != null) {
			Shell shell = ExtensionFramework.getService(Shell.class);
			shell.edit(getModel().getCurrentObject(), 0, 0, "permissions");
		}
	}

	/**
	 * @see ObjectInfoTab#disableUserInteraction()
	 */
	@Override
	public void disableUserInteraction() {
		editable = false;
	}

	/**
	 * @see ObjectInfoTab#isPreLoaded()
	 */
	@Override
	public boolean isPreLoaded() {
		return true;
	}

	/**
	 * Return a string representation of the given permissions.
	 * 
	 * @param read If read is allowed
	 * @param write If write is allowed
	 * @return String representation of permissions
	 */
	private String perm(boolean read, boolean write) {
		if(read && write) {
			return langBundle.getString("Read_and_write");
		} else if(read) {
			return langBundle.getString("Read");
		} else if(write) {
			return langBundle.getString("Write");			
		}
		return langBundle.getString("None");
	}
	
	/**
	 * @see ObjectInfoTab#getTitle()
	 */
	@Override
	public String getTitle() {
		return langBundle.getString("Permissions");
	}

	/**
	 * @see ObjectInfoTab#getIcon()
	 */
	@Override
	public Icon getIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t16/lock_options.png"));
	}

	/**
	 * @see ObjectInfoTab#updateInfo(Object, int)
	 */
	@Override
	public boolean updateInfo(Object data, int resultSize) {
		update(getModel().getCurrentObject());
		return true;
	}

	/**
	 * Update this permissions view for data in the given data model.
	 * 
	 * @param object The data object to show permissions for
	 */
	private void update(MTDataObject object) {
		MTPermissions p = getPermissions(object);
		if (p == null) {
			return;
		}
		owner.setText(perm(p.isOwnerRead(), p.isOwnerWrite()));
		group.setText(perm(p.isGroupRead(), p.isGroupWrite()));
		all.setText(perm(p.isAllRead(), p.isAllWrite()));
	}

	private MTPermissions getPermissions(MTDataObject currentObject) {
		if(currentObject instanceof MTCompleteModel) {
			return ((MTCompleteModel)currentObject).getPermissions();
		} else if(currentObject instanceof MTCompleteSymbol) {
			return ((MTCompleteSymbol)currentObject).getPermissions();
		}
		return null;
	}

}

/*
 * Shows the text of one attribute of the current object. The attribute type, set through
 * setDescriptionType, selects the text from a map supplied by the model on each infoLoaded. The
 * tab's title and icon come from that type. Editing opens the shell editor on the current object,
 * on the "description" page for the rich-text data type and on "attributes" for any other.
 */
package galvovan.gui.objectinfo;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAttributeTypeHeader;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * {@link ObjectInfoTab} implementation to render {@link MTAttributeTypeHeader}
 *
 */
public class DescriptionTab extends ObjectInfoTab {

	private JLabel label = new JLabel();
	private MTAttributeTypeHeader type;
	/**
	 * Stays true until disableUserInteraction is called.
	 */
	private boolean editable = true;
	
	public DescriptionTab(ObjectInfoModel model) {
		super(OrderedObjectTabType.TabType.Descriptions, model);
		setLayout(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}
	
	@Override
	public boolean isEditable() {
		return editable;
	}
	
	@Override
	public void edit() {
		if( getModel().getCurrentObject() != null ) {
			Shell shell = ExtensionFramework.getService(Shell.class);
			// setDescriptionType must have been called before editing, because type is read here
			// without a null check.
			if( type.getDataType().equals("se.pelrabex.rich.text") ) {
				shell.edit(getModel().getCurrentObject(), 0, 0, "description");
			}
			else {
				shell.edit(getModel().getCurrentObject(), 0, 0, "attributes");
			}
		}
	}

	public void setDescriptionType(MTAttributeTypeHeader type) {
		this.type = type;
	}

	@Override
	public boolean isPreLoaded() {
		return false;
	}
	
	@Override
	public void disableUserInteraction() {
		editable = false;
	}

	@Override
	public String getTitle() {
		return type==null ? "" : type.getTitle();
	}

	@Override
	public Icon getIcon() {
		return type==null ? null : new HiDpiIcon(type.getIconURL());
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean updateInfo(Object data, int resultSize) {
		// The data is expected to map attribute types to their text. A missing or null value for
		// this type returns false, which DecoratorTab uses to hide the tab.
		Map<MTAttributeTypeHeader, String> toRender = (Map<MTAttributeTypeHeader, String>) data;
		if( toRender.get(type) != null ) {
			label.setText(toRender.get(type));
			return true;
		}
		else {
			return false;
		}
	}


}

/*
 * Lists the current object's documents as hyperlinks, each of which opens its document in the
 * shell editor. When the total result size exceeds the number of documents shown, a "more items"
 * label is added below the list. The data arrives through infoLoaded, because the tab is not
 * preloaded. disableUserInteraction turns off both the edit action and the links.
 */
package galvovan.gui.objectinfo;

import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.documents.Document;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIHyperlinkLabel;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * {@link ObjectInfoTab} implementation to render the documents of an object
 * 
 */
public class DocumentsTab extends ObjectInfoTab {

	/**
	 * Fetched once, when the class is loaded.
	 */
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private boolean userInteractionEnabled = true;

	public DocumentsTab(ObjectInfoModel model) {
		super(OrderedObjectTabType.TabType.Documents, model);
		setLayout(new VerticalLayout());
	}
	
	@Override
	public boolean isEditable() {
		return userInteractionEnabled;
	}
	
	@Override
	public void edit() {
		if( getModel().getCurrentObject() != null ) {
			Shell shell = ExtensionFramework.getService(Shell.class);
			shell.edit(getModel().getCurrentObject(), 0, 0, "documents");
		}
	}

	@Override
	public boolean isPreLoaded() {
		return false;
	}

	@Override
	public String getTitle() {
		return langBundle.getString("Documents");
	}

	@Override
	public Icon getIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t16/document_empty.png"));
	}

	@Override
	public void disableUserInteraction() {
		userInteractionEnabled = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean updateInfo(Object data, int resultSize) {
		// Clears the links of the previously shown object before adding the new ones.
		removeAll();
		List<Document> documents = (List<Document>) data;
		for(Document document : documents ) {
			UIHyperlinkLabel label = new UIHyperlinkLabel(document.getTitle());
			label.setIcon(new HiDpiIcon(document.getIcon()));
			label.setAction(new AbstractAction() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The flag is read at click time, so links rendered earlier also stop working
					// once interaction is disabled.
					if( userInteractionEnabled ) {
						ExtensionFramework.getService(Shell.class).edit(document, null);
					}
				}
			});
			add(label);
		}
		// For example, 10 documents of a 25-item result add a spacer and a label built from 10 and
		// 25.
		if( resultSize > documents.size() ) {
			add(Box.createVerticalStrut(5));
			add(createMoreItemsLabel(documents.size(), resultSize));
		}
		revalidate();
		// An empty list returns false, which DecoratorTab uses to hide the tab.
		return !documents.isEmpty();
	}

}

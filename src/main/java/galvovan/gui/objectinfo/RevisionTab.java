/*
 * Shows the revision number of the current model or symbol, an optional newest-first revision log,
 * and a link that opens the model's revisions through the Shell service. updateInfo ignores its
 * arguments and rebuilds the whole grid from the current object each time, reusing the same three
 * long-lived labels. Whether the log is shown is read from application properties and saved back
 * whenever it is toggled. Listeners on the model and symbol stores call updateInfo again when the
 * current object's revision changes or is locked.
 */
package galvovan.gui.objectinfo;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRevisionLogEntry;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.event.MTModelStoreAdapter;
import se.pelrabex.extensions.store.event.MTSymbolStoreListener;
import se.pelrabex.extensions.store.event.SymbolChangeEvent;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.mt.ui.UIHyperlinkLabel;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Revision view panel that shows the current revision
 * and the revision log for a given model or symbol.
 */
public class RevisionTab extends ObjectInfoTab {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private final MTStore store;
	private boolean showLog = false;
	private List<MTRevisionLogEntry> logItems = new ArrayList<>();
	private final JLabel lblCurrentRevision = new JLabel();
	private final UIHyperlinkLabel lblToggleLog = new UIHyperlinkLabel();
	private final UIHyperlinkLabel lblViewRevisions = new UIHyperlinkLabel();
	
	/**
	 * Constructs a new revision tab.
	 * 
	 * @param model The data model for this tab
	 */
	public RevisionTab(ObjectInfoModel model) {
		super(OrderedObjectTabType.TabType.Revision, model);
		store = ExtensionFramework.getStore();
		initComponents();
		// This is read before any update runs, so the first updateInfo already uses the saved log
		// setting; it defaults to hidden.
		showLog = ApplicationProperties.getBoolean("infoTabShowRevisionLog", false);
		lblViewRevisions.setAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
			// Only models open the revisions editor; for a symbol the link does nothing.
			if(getModel().getCurrentObject() instanceof MTModel) {
				ExtensionFramework.getService(Shell.class).edit(getModel().getCurrentObject(), "revisions");	
			}
			}
		});
		lblToggleLog.setAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleLog();
			}
		});
		// Each listener reacts only when the event concerns the object currently displayed, and
		// then rebuilds the tab.
		ExtensionFramework.getStore().getModelStore().addMTModelStoreListener(new ModelRevisionListener());
		ExtensionFramework.getStore().getSymbolStore().addMTSymbolStoreListener(new SymbolRevisionListener());
	}

	/**
	 * @see ObjectInfoTab#disableUserInteraction()
	 */
	@Override
	public void disableUserInteraction() {
		// The link stays hidden across rebuilds because updateInfo re-adds this same component
		// without touching its visibility.
		lblViewRevisions.setVisible(false);
	}

	/**
	 * @see ObjectInfoTab#isPreLoaded()
	 */
	@Override
	public boolean isPreLoaded() {
		return true;
	}

	/**
	 * @see ObjectInfoTab#getTitle()
	 */
	@Override
	public String getTitle() {
		return langBundle.getString("[Revision]");
	}

	/**
	 * @see ObjectInfoTab#getIcon()
	 */
	@Override
	public Icon getIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t16/clock.png"));
	}

	@Override
	public boolean updateInfo(Object data, int resultSize) {
		// A null current object or any other type yields false without touching the panel.
		if(!isModel() && !isSymbol()) {
			return false;
		}
		findLogItems();
		
		String text = langBundle.getString("[Revision:]") + " " + getRevision();
		lblCurrentRevision.setText(text);
		
		text = showLog ? langBundle.getString("Hide_log") : langBundle.getString("Show_log"); 
		lblToggleLog.setText(text);
		// The toggle link is hidden when there are no log entries, though the saved showLog value
		// is kept.
		lblToggleLog.setVisible(!logItems.isEmpty());
		
		// The layout is reset along with the children because every update places all rows from
		// scratch.
		removeAll();
		setLayout(new GridBagLayout());
		
		JPanel top = new JPanel(new BorderLayout());
		top.add(lblCurrentRevision, BorderLayout.CENTER);
		top.add(lblToggleLog, BorderLayout.EAST);
		
		// The header row spans two columns; every following row uses one column, with gridRow
		// counting the rows.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 2, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		add(top, gbc);
		int gridRow = 1;
		
		if(showLog) {
			
			// Example: with two entries where only the first has a message, the header is row 0,
			// the first entry row 1, its message row 2, the second entry row 3 and the
			// view-revisions link row 4.
			for(MTRevisionLogEntry logItem : logItems) {
				
				JLabel logLabel = createLogLabel(logItem);
				// The 10-pixel top inset separates entries, while a message row sits directly
				// under its entry with no inset.
				gbc = new GridBagConstraints(0, gridRow++, 1, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST, 
						GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0);
				add(logLabel, gbc);

				JLabel msgLabel = createMessageLabel(logItem);
				if(msgLabel != null) {
					gbc = new GridBagConstraints(0, gridRow++, 1, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST, 
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
					add(msgLabel, gbc);					
				}
			}
		}

		int yOffset = 10;
		gbc = new GridBagConstraints(0, gridRow++, 1, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.HORIZONTAL, new Insets(yOffset, 0, 0, 0), 0, 0);
		add(lblViewRevisions, gbc);
		
		revalidate();
		return true;
	}

	private int getRevision() {
		if(isModel()) {
			return currentModel().getRevision().getRevision(); 
		} else if(isSymbol()) {
			return currentSymbol().getRevision().getRevision();
		}
		// Returns 0 when the current object is neither a model nor a symbol header.
		return 0;
	}

	private boolean isModel() {
		return getModel().getCurrentObject() instanceof MTModelHeader;
	}
	
	private boolean isSymbol() {
		return getModel().getCurrentObject() instanceof MTSymbolHeader;
	}
	
	private MTCompleteModel currentModel() {
		return (MTCompleteModel)getModel().getCurrentObject();
	}

	private MTCompleteSymbol currentSymbol() {
		return (MTCompleteSymbol)getModel().getCurrentObject();
	}

	private void findLogItems() {
		logItems = new ArrayList<>();
		if(getModel().getCurrentObject() != null) {
			// updateInfo has already checked for a model or symbol header, so the non-model branch
			// reads the object as a complete symbol.
			logItems.addAll(isModel() ? currentModel().getRevisionLog() : currentSymbol().getRevisionLog());
		}
		// Negating the timestamp comparison sorts the newest entries first; a null current object
		// leaves the list empty.
		Collections.sort(logItems, (o1, o2) -> -o1.getTimestamp().compareTo(o2.getTimestamp()));
	}
	
	private void initComponents() {
		lblViewRevisions.setText(langBundle.getString("[View_revisions]"));
	}

	private JLabel createLogLabel(MTRevisionLogEntry logItem) {
		JLabel label = new JLabel();
		label.setFont(label.getFont().deriveFont(Font.ITALIC));
		// The first matching branch wins: a new-revision entry reads as created whatever its event
		// type, other entries read as locked unless their type is CHANGES_IN_REVISION, which reads
		// as changed. Each format gets the formatted timestamp and the user's full name.
		if(logItem.isNewRevision()) {
			String text = String.format(langBundle.getString("[Created_%s_by_%s]"), 
					StringUtil.dateTime(logItem.getTimestamp()), logItem.getUser().getFullName());
			label.setText(text);
		} else if(!logItem.isNewRevision() && logItem.getEventType() != MTRevisionLogEntry.LogEventType.CHANGES_IN_REVISION) {
			String text = String.format(langBundle.getString("[Locked_%s_by_%s]"), 
					StringUtil.dateTime(logItem.getTimestamp()), logItem.getUser().getFullName());
			label.setText(text);
		} else if(logItem.getEventType() == MTRevisionLogEntry.LogEventType.CHANGES_IN_REVISION) {
			String text = String.format(langBundle.getString("Changed_x_by_x"),
					StringUtil.dateTime(logItem.getTimestamp()), logItem.getUser().getFullName());
			label.setText(text);
		}
		return label;
	}
	
	private JLabel createMessageLabel(MTRevisionLogEntry logItem) {
		JLabel label = null;
		// A trigger's message takes precedence over the entry's own; a null or empty result gives
		// no label and so no row.
		String message = logItem.getTrigger() == null ? logItem.getMessage() : logItem.getTrigger().getMessage();
		if(message != null && !message.isEmpty()) {
			label = new JLabel();
			// escape the user-entered message before rendering it as HTML
			message = "<html>" + langBundle.getString("[Message:]") + " " + message.replace("&", "&amp;")
					.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>") + "</html>";
			// Ampersands are escaped first so the entities made by the later replacements stay
			// intact; for example a<b becomes a&lt;b rather than a&amp;lt;b.
			label.setText(message);
		}
		return label;
	}

	private void toggleLog() {
		showLog = !showLog;
		// The new choice is saved and written out at once, then the tab is rebuilt with it.
		ApplicationProperties.setBoolean("infoTabShowRevisionLog", showLog);
		ApplicationProperties.storeProperties();
		updateInfo(null, 0);
	}

	/**
	 * Model change event listener for the revision tab.
	 */
	private class ModelRevisionListener extends MTModelStoreAdapter {
		
		public void revisionChanged(MTModel model, MTWorkspace workspace, MTRepository repo) {
			// Revision changes match models by ID, while locks match by equals on the current
			// model.
			if(isModel() && model.getID() == currentModel().getID()) {
				updateInfo(null, 0);
			}
		}
		
		public void revisionLocked(MTModel model, MTWorkspace workspace, MTRepository repo) {
			if(isModel() && model.equals(currentModel())) {
				updateInfo(null, 0);
			}
		}
	}

	/**
	 * Symbol change event listener for the revision tab.
	 */
	private class SymbolRevisionListener implements MTSymbolStoreListener {
		@Override
		public void symbolAdded(MTSymbol symbol, MTWorkspace workspace, MTRepository tempRepo) { }

		@Override
		public void symbolRemoved(MTSymbol symbol, MTWorkspace workspace, MTRepository tempRepo) { }

		@Override
		public void symbolChanged(MTSymbol symbol, SymbolChangeEvent event) { }

		@Override
		public void revisionChanged(MTSymbol symbol, MTWorkspace workspace, MTRepository repo) {
			if(isSymbol() && symbol.getID() == currentSymbol().getID()) {
				// updateInfo does not read the repository passed as data; it rebuilds from the
				// current object.
				updateInfo(repo, 0);
			}
		}
		
		@Override
		public void revisionLocked(MTSymbol symbol, MTWorkspace workspace, MTRepository repo) {
			if(isSymbol() && symbol.equals(currentSymbol())) {
				updateInfo(null, 0);
			}
		}

		@Override
		public void revisionCreated(MTSymbol symbol, Collection<MTModel> models, 
				MTWorkspace workspace, MTRepository tempRepo) { }
	}

}

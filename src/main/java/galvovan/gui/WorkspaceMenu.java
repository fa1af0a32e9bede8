/*
 * Fills itself with the current repository's active workspaces each time it is opened, loading
 * them on a SwingWorker thread. While loading, the menu shows an animated icon and a gray overlay.
 * When loading ends, it rebuilds one switch action per workspace and reopens the popup if the user
 * still wants it. Three flags coordinate this: isActive holds the last requested visibility,
 * isLoading marks a load in progress, and needsLoad blocks a second load from starting until the
 * first one has finished.
 */
package galvovan.gui;

import galvovan.language.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.SwingWorker;

import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.icons.UIAnimatedIcon;
import se.pelrabex.mt.ui.icons.UIBarsLoadIcon;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * A menu for switching between the active workspaces of the current repository
 *
 */
public class WorkspaceMenu extends JMenu {

	private final MTStore store;
	private final Shell shell;
	private final Icon defaultIcon;
	private final UIBarsLoadIcon loadIcon = new UIBarsLoadIcon(new Dimension(24, 24), 3);
	
	private boolean isLoading = false;
	private boolean needsLoad = true;
	private boolean isActive = false;

	/**
	 * Creates a new workspace menu
	 */
	public WorkspaceMenu(MTStore store, Shell shell) {
		super(Babel.getInstance().getLanguageBundle().getString("ShellActions.switchWorkspace"));
		this.store = store;
		this.shell = shell;
		defaultIcon = new HiDpiIcon(URLS.createURL("icon:t24/elements_tree.png"));
		setIcon(defaultIcon);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if( isLoading ) {
			Graphics2D g2 = (Graphics2D) g.create();
			// Gray at alpha 60 of 255, a light translucent veil over the menu while it loads.
			g2.setColor(new Color(127, 127, 127, 60));
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.dispose();
		}
	}
	
	@Override
	public void setPopupMenuVisible(boolean b) {
		// Recorded before branching so that the load callback can tell whether the popup is still
		// wanted.
		isActive = b;
		// A load starts only when an enabled menu is opened and no load is running; closing and
		// all other cases just pass through.
		if( !b || !isEnabled() || !needsLoad || isLoading ) {
			super.setPopupMenuVisible(b);
		}
		else {
			isLoading = true;
			needsLoad = false;
			UIAnimatedIcon ai = new UIAnimatedIcon(loadIcon);
			setIcon(ai);
			setDisabledIcon(ai);
			loadIcon.start(this);
			new LoadWorker(store, (workspaces) -> {
				// An empty result disables the menu. needsLoad then stays false, so later opens
				// skip loading.
				if( workspaces.isEmpty() ) {
					setEnabled(false);
				}
				else {
					removeAll();
					workspaces.forEach((ws) -> {
						Action switchAction = new AbstractAction(ws.getTitle(), new HiDpiIcon(URLS.createURL("icon:t24/elements_branch.png"))) {

							@Override
							public void actionPerformed(ActionEvent e) {
								shell.switchWorkspace(ws);
							}
						};
						// The entry for the workspace that is already current is shown disabled.
						switchAction.setEnabled(!ws.equals(store.getCurrentWorkspace()));
						add(switchAction);
					});
					// At this point isLoading is still true and needsLoad still false, so this
					// call takes the plain branch and reopens the popup without reloading.
					// needsLoad is set back to true only afterwards, which arms a reload for the
					// next opening.
					setPopupMenuVisible(isActive);
					needsLoad = true;
					isLoading = false;
				}
			}).execute();
		}
		
	}

	private class LoadWorker extends SwingWorker<List<MTWorkspace>, Void> {

		private final MTStore store;
		private final Consumer<List<MTWorkspace>> consumer;

		public LoadWorker(MTStore store, Consumer<List<MTWorkspace>> consumer) {
			this.store = store;
			this.consumer = consumer;
		}

		@Override
		protected List<MTWorkspace> doInBackground() throws Exception {
			// Keeps only active workspaces; the negated compareTo sorts them newest creation date
			// first.
			return store.getCurrentRepository().findWorkspaces().stream().filter((ws) -> ws.isActive()).sorted((a, b) -> {
				return -a.getCreationDate().compareTo(b.getCreationDate());
			}).collect(Collectors.toList());
		}

		@Override
		protected void done() {
			try {
				// get() rethrows any failure from doInBackground, and it is wrapped here as a
				// RuntimeException.
				consumer.accept(get());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			finally {
				// The finally block runs even when loading failed, so the flag is cleared. The
				// default icons are restored in the callback passed to stop.
				isLoading = false;
				loadIcon.stop(300, new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						setIcon(defaultIcon);
						setDisabledIcon(defaultIcon);
					}
				});
			}
		}

	}
}

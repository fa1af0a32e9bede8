package galvovan.shell;

import galvovan.MainFrame;
import galvovan.about.UpdateChecker;
import galvovan.gui.objectinfo.editors.ObjectEditors;
import galvovan.publish.SubscriberNotifications;
import galvovan.repository.manager.RepositoryManager;
import galvovan.sidebars.MainWindowSidebars;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.osgi.framework.ServiceRegistration;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDocument;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.store.event.MTModelStoreAdapter;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;
import se.pelrabex.mt.releasenotes.ReleaseNotesDialog;
import se.pelrabex.mt.ui.UIProgressBar;

/**
 * The main window of the open repository and its Shell: menus, the navigation bar area on the left,
 * the Binder's pages in the middle with the notifications below them, the object info area on the
 * right and a status bar. Its Shell (getShell; a JFrame cannot implement Shell.getState) and its Binder
 * are registered services while it is open.
 */
public class MainWindow extends MainFrame {

	private static MainWindow instance;

	private final MTStore store;
	private final MTRepositoryConnection connection;
	private final PageBinder binder = new PageBinder();
	private final Shell shell = new WindowShell();
	private final MainMenu menu;
	private final JPanel westPanel = new JPanel(new BorderLayout());
	private final JPanel eastPanel = new JPanel(new BorderLayout());
	private final NotificationArea notificationArea = new NotificationArea();
	private final JPanel statusIcons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
	private final UIProgressBar progressBar = new UIProgressBar();
	private final Map<Shell.StatusIcon, JLabel> iconLabels = new HashMap<>();
	private final List<Consumer<Object>> selectionListeners = new CopyOnWriteArrayList<>();
	private final Consumer<Object> pageSelectionListener = this::fireSelection;
	private final List<ServiceRegistration<?>> registrations = new ArrayList<>();
	private ModelPage shownPage;

	private final MTLanguageListener languageListener = new MTLanguageListener() {
		@Override
		public void languageChanged(MTLanguage oldLanguage, MTLanguage newLanguage) {
			SwingUtilities.invokeLater(() -> {
				refresh();
				// the object info shows the selection's texts in the new language
				fireSelection(shownPage == null ? null : shownPage.getSelection());
			});
		}

		@Override
		public void languageAdded(MTLanguage language) {
		}

		@Override
		public void languageEdited(MTLanguage language) {
			SwingUtilities.invokeLater(MainWindow.this::refresh);
		}

		@Override
		public void languageRemoved(MTLanguage language) {
		}
	};

	private final MTModelStoreAdapter modelListener = new MTModelStoreAdapter() {
		@Override
		public void modelChanged(MTModel model, MTWorkspace workspace, MTRepository repository) {
			SwingUtilities.invokeLater(MainWindow.this::refresh);
		}

		@Override
		public void modelRemoved(MTModel model, MTWorkspace workspace, MTRepository repository) {
			SwingUtilities.invokeLater(() -> {
				Page<?> page = binder.findPageByContent(model);
				if (page != null) {
					binder.closePage(page, false, null);
				}
			});
		}
	};

	/** The open main window, or null. */
	public static synchronized MainWindow getInstance() {
		return instance;
	}

	/**
	 * Opens the connection's repository in the store and shows its main window instead of the
	 * repository manager (any other main window is closed first).
	 */
	public static void open(MTRepositoryConnection connection) {
		MainWindow old = getInstance();
		if (old != null) {
			onEventThread(() -> old.close(false, false));
		}
		connection.open();
		onEventThread(() -> {
			MainWindow window = new MainWindow(ExtensionFramework.getStore());
			synchronized (MainWindow.class) {
				instance = window;
			}
			window.setVisible(true);
			RepositoryManager.instance().setVisible(false);
			UpdateChecker.runUpdateCheck(window.getShell());
			SubscriberNotifications.showNotifications(window.getShell());
			ReleaseNotesDialog.showIfNeeded(window);
		});
	}

	private MainWindow(MTStore store) {
		this.store = store;
		this.connection = store.getRepositoryConnection();
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(true, false);
			}
		});
		menu = new MainMenu(this, store);
		setJMenuBar(menu.createMenuBar());
		MainWindowSidebars.install(this, menu.getViewMenu());
		JPanel center = new JPanel(new BorderLayout());
		center.add(binder, BorderLayout.CENTER);
		center.add(notificationArea, BorderLayout.SOUTH);
		JPanel statusBar = new JPanel(new BorderLayout());
		statusBar.add(progressBar, BorderLayout.WEST);
		statusBar.add(statusIcons, BorderLayout.EAST);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(westPanel, BorderLayout.WEST);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(eastPanel, BorderLayout.EAST);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		getGlassPane().addMouseListener(new MouseAdapter() {
		});
		binder.addBinderListener(page -> {
			if (shownPage != null) {
				shownPage.removeSelectionListener(pageSelectionListener);
			}
			shownPage = page instanceof ModelPage ? (ModelPage) page : null;
			if (shownPage != null) {
				shownPage.addSelectionListener(pageSelectionListener);
			}
			fireSelection(shownPage == null ? null : shownPage.getSelection());
		});
		store.addLanguageListener(languageListener);
		store.getModelStore().addMTModelStoreListener(modelListener);
		registrations.add(ExtensionFramework.register(Shell.class, shell));
		registrations.add(ExtensionFramework.register(Binder.class, binder));
		updateTitle();
		setSize(1200, 800);
		setLocationRelativeTo(null);
	}

	/**
	 * Closes the pages, then the window and the repository, and shows the repository manager again,
	 * or ends the program when exit is set. askToSave: whether pages with unsaved changes ask first.
	 */
	public void close(boolean askToSave, boolean exit) {
		binder.closeAllPages(askToSave, () -> {
			registrations.forEach(ServiceRegistration::unregister);
			menu.dispose();
			registrations.clear();
			store.removeLanguageListener(languageListener);
			store.getModelStore().removeMTModelStoreListener(modelListener);
			synchronized (MainWindow.class) {
				if (instance == this) {
					instance = null;
				}
			}
			dispose();
			connection.close();
			if (exit) {
				RepositoryManager.instance().exit();
			} else {
				RepositoryManager.instance().setVisible(true);
			}
		});
	}

	public Shell getShell() {
		return shell;
	}

	public PageBinder getBinder() {
		return binder;
	}

	/** The selected page when it is a model page, else null. */
	public ModelPage getCurrentModelPage() {
		return binder.getSelectedPage() instanceof ModelPage ? (ModelPage) binder.getSelectedPage() : null;
	}

	/** The model of the selected page, or null. */
	public MTCompleteModel getCurrentModel() {
		ModelPage page = getCurrentModelPage();
		return page == null ? null : page.getContent();
	}

	/** Shows the component (the navigation bar) on the left. */
	public void setNavigationBarContent(JComponent content) {
		setPanelContent(westPanel, content);
	}

	/** Shows the component (the object info panel) on the right. */
	public void setObjectInfoContent(JComponent content) {
		setPanelContent(eastPanel, content);
	}

	@Override
	public void setNavigationBarVisible(boolean visible) {
		westPanel.setVisible(visible);
		getContentPane().revalidate();
	}

	/**
	 * Listeners told the selection whenever it changes: the selected symbol of the current model page,
	 * else its model, or null when no model page is selected.
	 */
	public void addSelectionListener(Consumer<Object> l) {
		selectionListeners.add(l);
	}

	/** Opens the model as a page, or selects its page when it is open. */
	public void open(MTModelHeader model) {
		MTCompleteModel complete = model.load();
		Page<?> page = binder.findPageByContent(complete);
		binder.openPage(page != null ? page : new ModelPage(complete, store.getCurrentWorkspace()));
	}

	/**
	 * Selects the symbol in a model where it is used: the current page, else another open page, else
	 * the first model of the workspace that uses it, opened as a page.
	 */
	public void open(MTSymbolHeader symbol) {
		List<ModelPage> pages = new ArrayList<>();
		if (getCurrentModelPage() != null) {
			pages.add(getCurrentModelPage());
		}
		binder.findAllPages().stream().filter(ModelPage.class::isInstance).forEach(p -> pages.add((ModelPage) p));
		for (ModelPage page : pages) {
			MTCompleteSymbol used = findUse(page.getContent(), symbol);
			if (used != null) {
				binder.openPage(page);
				page.setSelectedSymbol(used);
				return;
			}
		}
		for (MTCompleteModel model : store.getCurrentWorkspace().createQuery().models().selectAll().execute().getResults()) {
			MTCompleteSymbol used = findUse(model, symbol);
			if (used != null) {
				open(model);
				getCurrentModelPage().setSelectedSymbol(used);
				return;
			}
		}
	}

	private static MTCompleteSymbol findUse(MTCompleteModel model, MTSymbolHeader symbol) {
		for (MTCompleteVertex v : model.getVertices()) {
			if (v.getSymbol() != null && v.getSymbol().getID() == symbol.getID()) {
				return v.getSymbol();
			}
		}
		return null;
	}

	/** Switches the store to the workspace and closes the pages of other workspaces. */
	public void switchWorkspace(MTWorkspace workspace) {
		store.setCurrentWorkspace(workspace);
		for (Page<?> page : binder.findAllPages()) {
			if (page instanceof ModelPage && !workspace.equals(((ModelPage) page).getWorkspace())) {
				binder.closePage(page, true, null);
			}
		}
		updateTitle();
	}

	private void fireSelection(Object selection) {
		selectionListeners.forEach(l -> l.accept(selection));
	}

	/** Shows titles again in the current language. */
	private void refresh() {
		binder.updateTitles();
		binder.repaint();
		menu.updateLanguageButton();
		updateTitle();
	}

	private void updateTitle() {
		MTRepository repo = store.getCurrentRepository();
		MTWorkspace ws = store.getCurrentWorkspace();
		if (repo != null) {
			setTitle(repo.getTitle() + (ws == null ? "" : " - " + ws.getTitle()));
		}
	}

	private void setPanelContent(JPanel panel, JComponent content) {
		panel.removeAll();
		if (content != null) {
			panel.add(content, BorderLayout.CENTER);
		}
		panel.revalidate();
		panel.repaint();
	}

	/** The main window as the Shell. */
	private class WindowShell implements Shell {

		@Override
		public void open(MTModelHeader model) throws IllegalStateException {
			MainWindow.this.open(model);
		}

		@Override
		public void switchWorkspace(MTWorkspace workspace) {
			MainWindow.this.switchWorkspace(workspace);
		}

		@Override
		public void addNotification(ShellNotification notification) {
			onEventThreadLater(() -> notificationArea.addNotification(notification));
		}

		@Override
		public void showIcon(StatusIcon icon) {
			onEventThreadLater(() -> {
				JLabel label = new JLabel(icon.getIcon());
				label.setToolTipText(icon.getToolTip());
				iconLabels.put(icon, label);
				statusIcons.add(label);
				statusIcons.revalidate();
			});
		}

		@Override
		public void removeIcon(StatusIcon icon) {
			onEventThreadLater(() -> {
				JLabel label = iconLabels.remove(icon);
				if (label != null) {
					statusIcons.remove(label);
					statusIcons.revalidate();
					statusIcons.repaint();
				}
			});
		}

		/** Shows the progress in the status bar until its percent reaches 100. */
		@Override
		public void showProgress(StatusProgress progress) {
			onEventThreadLater(() -> {
				progressBar.showProgress(progress.getText(), progress.getPercent());
				Timer timer = new Timer(200, null);
				timer.addActionListener(e -> {
					if (progress.getPercent() >= 100) {
						timer.stop();
						progressBar.hideProgress();
					} else {
						progressBar.showProgress(progress.getText(), progress.getPercent());
					}
				});
				timer.start();
			});
		}

		/** Shows the text with an indeterminate progress in the status bar until the task is done. */
		@Override
		public void showProgress(Future<?> f, String text) {
			onEventThreadLater(() -> {
				progressBar.showProgress(text, -1);
				Timer timer = new Timer(200, null);
				timer.addActionListener(e -> {
					if (f.isDone()) {
						timer.stop();
						progressBar.hideProgress();
					}
				});
				timer.start();
			});
		}

		@Override
		public void edit(Object toEdit, int x, int y, String requestedContext, Consumer<Object> onSave) {
			edit(toEdit, requestedContext, onSave);
		}

		/**
		 * Opens the editor of the requested part of the object (documents, permissions, descriptions,
		 * revisions); without a context a model opens as a page, a symbol is selected where it is used, a
		 * document opens in the desktop's program for it.
		 */
		@Override
		public void edit(Object toEdit, String requestedContext, Consumer<Object> onSave) {
			if (requestedContext != null) {
				if (ObjectEditors.edit(MainWindow.this, toEdit, requestedContext) && onSave != null) {
					onSave.accept(toEdit);
				}
			} else if (toEdit instanceof MTModelHeader) {
				MainWindow.this.open((MTModelHeader) toEdit);
			} else if (toEdit instanceof MTSymbolHeader) {
				MainWindow.this.open((MTSymbolHeader) toEdit);
			} else if (toEdit instanceof MTDocument && ((MTDocument) toEdit).getURL() != null) {
				try {
					Desktop.getDesktop().browse(((MTDocument) toEdit).getURL().toURI());
				} catch (Exception ex) {
					Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

		@Override
		public JFrame getShellFrame() throws IllegalStateException {
			return MainWindow.this;
		}

		@Override
		public void setBusy(boolean isBusy) {
			onEventThreadLater(() -> {
				getGlassPane().setCursor(Cursor.getPredefinedCursor(isBusy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
				getGlassPane().setVisible(isBusy);
			});
		}

		@Override
		public ShellState getState() {
			return ShellState.MODELING;
		}
	}

	private static void onEventThreadLater(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	private static void onEventThread(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException ex) {
				throw new IllegalStateException(ex.getCause());
			}
		}
	}
}

/*
 * Builds the main window's menu bar and keeps the language button that sits at its right end.
 * createMenuBar has to run before getViewMenu or dispose, since it fills the viewMenu and
 * recentPublications fields through the create methods. Items that need a model are enabled and
 * disabled by binder events through whileModelOpen. The View menu's language item clicks the same
 * button whose popup and label updateLanguageButton maintains.
 */
package galvovan.shell;

import galvovan.AppDocuments;
import galvovan.Application;
import galvovan.about.AboutDialog;
import galvovan.about.CheckForUpdatesAction;
import galvovan.about.LicenseInfoDialog;
import galvovan.gui.SwitchLanguagePopup;
import galvovan.gui.WorkspaceMenu;
import galvovan.language.Babel;
import galvovan.language.ContentLanguages;
import galvovan.language.HyphenationDialog;
import galvovan.publish.ModelImageExporterHelper;
import galvovan.publish.RecentPublicationsMenu;
import galvovan.publish.web.WebPublishDialog;
import galvovan.publish.wizard.PublishWizard;
import galvovan.repository.users.ServerUsersEditor;
import galvovan.revision.gui.RevisionOperations;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.HelpActionProvider;
import se.pelrabex.mt.gui.NewModelDialog;
import se.pelrabex.mt.settings.ApplicationSettingsDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * The menu bar of the main window: File, Edit, View, Switch workspace, Tools and Help, and at its right
 * end the button that switches the content language. Items are added in the create method of their menu.
 */
public class MainMenu {

	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private final MainWindow window;
	private final MTStore store;
	/**
	 * One button is shared by the menu bar, the View menu item that clicks it, and
	 * updateLanguageButton.
	 */
	private final JButton languageButton = new JButton();
	private JMenu viewMenu;
	private RecentPublicationsMenu recentPublications;

	public MainMenu(MainWindow window, MTStore store) {
		this.window = window;
		this.store = store;
	}

	public JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createFileMenu());
		menuBar.add(createEditMenu());
		menuBar.add(viewMenu = createViewMenu());
		menuBar.add(new WorkspaceMenu(store, window.getShell()));
		menuBar.add(createRevisionMenu());
		menuBar.add(createToolsMenu());
		menuBar.add(createHelpMenu());
		// A menu with no items is disabled, so the empty Edit menu shows greyed out. The workspace
		// menu stays enabled whatever its count.
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			menuBar.getMenu(i).setEnabled(menuBar.getMenu(i).getItemCount() > 0 || menuBar.getMenu(i) instanceof WorkspaceMenu);
		}
		// The glue takes the spare width, pushing the language button to the bar's right end.
		menuBar.add(Box.createHorizontalGlue());
		// Not focusable, so clicking it leaves keyboard focus where it was.
		languageButton.setFocusable(false);
		languageButton.setToolTipText(langBundle.getString("MainWindow.switchLanguage"));
		// The language popup opens under the button's horizontal centre.
		languageButton.addActionListener(e -> new SwitchLanguagePopup(window, store)
				.show(languageButton, languageButton.getWidth() / 2, languageButton.getHeight()));
		menuBar.add(languageButton);
		updateLanguageButton();
		return menuBar;
	}

	/** The View menu, where the navigation bar adds its items. */
	public JMenu getViewMenu() {
		return viewMenu;
	}

	/** Stops following the repository; called when the window closes. */
	public void dispose() {
		// The field is set only by createFileMenu, so this needs createMenuBar to have run.
		recentPublications.dispose();
	}

	/** Shows the current content language on the language button. */
	public void updateLanguageButton() {
		MTLanguage language = store.getCurrentLanguage();
		// With no current language the button shows no text and no icon.
		languageButton.setText(language == null ? "" : language.getTitle());
		languageButton.setIcon(language == null ? null : new HiDpiIcon(language.getLocale().getIconURL(16)));
	}

	private JMenu createFileMenu() {
		JMenu menu = new JMenu(langBundle.getString("galvovan.repository.viewer.menu.file"));
		menu.add(action("MainWindow.newModel", KeyEvent.VK_N, e -> {
			NewModelDialog dialog = new NewModelDialog(window, store, null, null);
			dialog.setLocationRelativeTo(window);
			dialog.setVisible(true);
		}));
		menu.add(action("MainWindow.openModel", KeyEvent.VK_O, e -> {
			OpenModelDialog dialog = new OpenModelDialog(window, store.getCurrentWorkspace());
			dialog.setVisible(true);
			// The chosen models are read after setVisible returns, and each is opened in the
			// window.
			dialog.getChosenModels().forEach(window::open);
		}));
		menu.add(whileModelOpen(action("Save_To_Image", 0, e -> ModelImageExporterHelper.saveToImage(window.getCurrentModel()))));
		menu.addSeparator();
		menu.add(recentPublications = new RecentPublicationsMenu());
		menu.addSeparator();
		menu.add(whileModelOpen(action("MainWindow.closePage", KeyEvent.VK_W, e -> window.getBinder().closeCurrentPage(true, null))));
		// Exit below calls the same method, differing only in its second argument.
		menu.add(action("MainWindow.closeRepository", 0, e -> Application.closeWorkspace(true, false)));
		menu.addSeparator();
		menu.add(action("galvovan.repository.viewer.menu.exit", 0, e -> Application.closeWorkspace(true, true)));
		return menu;
	}

	private JMenu createEditMenu() {
		return new JMenu(langBundle.getString("galvovan.repository.viewer.menu.edit"));
	}

	private JMenu createViewMenu() {
		JMenu menu = new JMenu(langBundle.getString("MainWindow.menu.view"));
		// Clicking the button opens the same language popup as a direct click.
		menu.add(action("MainWindow.switchLanguage", 0, e -> languageButton.doClick()));
		return menu;
	}

	private JMenu createRevisionMenu() {
		JMenu menu = new JMenu(langBundle.getString("[Revision]"));
		// Each revision item works on the window's current model, which whileModelOpen keeps
		// available by enabling the items only on a model page.
		menu.add(whileModelOpen(action("RevisionOperations.lock", 0, e -> RevisionOperations.lockRevision(window, window.getCurrentModel()))));
		menu.add(whileModelOpen(action("RevisionOperations.change", 0, e -> RevisionOperations.changeRevision(window, window.getCurrentModel()))));
		menu.add(whileModelOpen(action("RevisionOperations.create", 0, e -> RevisionOperations.newRevision(window, window.getCurrentModel()))));
		menu.add(whileModelOpen(action("RevisionOperations.revert", 0, e -> RevisionOperations.revertToRevision(window, window.getCurrentModel()))));
		return menu;
	}

	private JMenu createToolsMenu() {
		JMenu menu = new JMenu(langBundle.getString("Tools"));
		menu.add(action("MainWindow.publishExcel", 0, e -> PublishWizard.showWizard(window)));
		menu.add(action("WebPublishDialog.title", 0, e -> WebPublishDialog.showDialog(window)));
		menu.addSeparator();
		menu.add(action("Create_new_language", 0, e -> ContentLanguages.showNewLanguageDialog()));
		menu.add(action("Edit_language", 0, e -> ContentLanguages.showEditLanguageDialog()));
		menu.add(action("Hyphenation_dictonaries", 0, e -> HyphenationDialog.showDialog()));
		menu.addSeparator();
		menu.add(action("ServerUsersEditor.title", 0, e -> ServerUsersEditor.showEditor(window)));
		menu.add(action("Settings...", 0, e -> show(new ApplicationSettingsDialog(window, true))));
		return menu;
	}

	/** Enables the action only while a model page is shown. */
	private Action whileModelOpen(Action action) {
		// The action starts disabled until the binder first reports a page. Each call adds its own
		// listener, which then follows every page change.
		action.setEnabled(false);
		window.getBinder().addBinderListener(page -> action.setEnabled(page instanceof ModelPage));
		return action;
	}

	private JMenu createHelpMenu() {
		JMenu menu = new JMenu(langBundle.getString("galvovan.repository.viewer.menu.help"));
		menu.add(AppDocuments.AppDocType.USER_GUIDE.getAction());
		menu.add(AppDocuments.AppDocType.SYSTEM_REQUIREMENTS.getAction());
		menu.addSeparator();
		// Items from every registered help provider go between the separator and the updates
		// action, in the order the services are returned.
		for (HelpActionProvider provider : ExtensionFramework.getServices(HelpActionProvider.class)) {
			for (JMenuItem item : provider.getHelpItems()) {
				menu.add(item);
			}
		}
		menu.add(new CheckForUpdatesAction());
		menu.add(action("galvovan.repository.viewer.menu.licenseKey", 0, e -> show(new LicenseInfoDialog(window, true))));
		menu.add(action("galvovan.repository.viewer.menu.about", 0, e -> show(new AboutDialog(window, true))));
		return menu;
	}

	private void show(JDialog dialog) {
		// Dialogs are centred on the main window before being shown.
		dialog.setLocationRelativeTo(window);
		dialog.setVisible(true);
	}

	/** An action named by the bundle key, with the menu shortcut key plus keyCode as accelerator (none for 0). */
	private Action action(String key, int keyCode, Consumer<ActionEvent> perform) {
		Action action = new AbstractAction(langBundle.getString(key)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				perform.accept(e);
			}
		};
		if (keyCode != 0) {
			// The mask is Control on most platforms and Command on macOS, so VK_N gives Ctrl+N or
			// Cmd+N.
			action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyCode, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		}
		return action;
	}
}

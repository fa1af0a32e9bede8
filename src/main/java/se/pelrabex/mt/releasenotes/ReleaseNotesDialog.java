/*
 * Shows the release notes at most until they are marked seen, in a modal dialog that embeds a
 * JavaFX WebView. showIfNeeded checks the tutorial flag. The page is then loaded on the JavaFX
 * thread from an httpjar URL. When loading succeeds, a JavaConnector is exposed to page scripts as
 * window.app, and the dialog is shown on the Swing thread and marked as shown. When loading fails,
 * the dialog is disposed and a warning is logged.
 */
package se.pelrabex.mt.releasenotes;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import se.pelrabex.mt.tutorial.Tutorial;
import se.pelrabex.mt.tutorial.Tutorials;
import se.pelrabex.mt.ui.dialog.UIDialog;

public class ReleaseNotesDialog extends UIDialog {

	public static void showIfNeeded(final Frame parent) {
		Tutorials tutorials = new Tutorials();

		if (tutorials.shouldShow(Tutorial.RELEASE_NOTES)) {
			new ReleaseNotesDialog(parent, tutorials).showReleaseNotes();
		}
	}

	private final java.awt.Frame parent;
	private JavaConnector javaCon;
	private final JFXPanel content = new JFXPanel();
	private final Dimension releaseNotesSize = new Dimension(700, 500);
	/**
	 * The index page name comes from the language bundle, so each language can point to its own
	 * page.
	 */
	private final String indexHTML = Babel.getInstance().getLanguageBundle().getString("ReleaseNotes.IndexHTML");
	private final Tutorials tutorials;

	private ReleaseNotesDialog(final java.awt.Frame parent, Tutorials tutorials) {
		super(parent, true);

		this.parent = parent;
		this.tutorials = tutorials;
	}

	private void showReleaseNotes() {
		// JavaFX nodes such as WebView must be created on the JavaFX application thread.
		Platform.runLater(()  -> loadContentAndShow(parent));
	}

	private void markAsShown() {
		tutorials.setBeenShown(Tutorial.RELEASE_NOTES, true);
	}

	private void loadContentAndShow(final Component parent) {
		//	 Initialise the webview and a panel to contain the release notes
		final WebView webView = new WebView();
		final WebEngine engine = webView.getEngine();
		final Worker<Void> worker = engine.getLoadWorker();

		content.setLayout(new BorderLayout());

		javaCon = new JavaConnector();

		// Registered before load starts, so the final state change is not missed.
		worker.stateProperty().addListener((observable, oldState, newState) -> {
			if (newState == Worker.State.SUCCEEDED) {
				final JSObject win = (JSObject) engine.executeScript("window");
				// Page scripts reach skip, start and openLink through window.app.
				win.setMember("app", javaCon);

				SwingUtilities.invokeLater(() -> {

					// insert the component
					add(content, BorderLayout.CENTER);

					getRootPane().setWindowDecorationStyle(JRootPane.NONE);
					setMinimumSize(releaseNotesSize);
					setLocationRelativeTo(parent);
					pack();
					setVisible(true);
					// Set only after the dialog is visible, so a failed load leaves the notes to
					// be shown next time.
					markAsShown();
				});
			} else if (newState == Worker.State.FAILED) {
				SwingUtilities.invokeLater(() -> {
					setVisible(false);
					dispose();
				});
				Logger.getLogger(getClass().getName()).log(Level.WARNING, " Release Notes Worker State failed:\n", worker.getException());
			}
		});

		// Set it up and display
		content.setScene(new Scene(new VBox(webView)));
		// The authority is release-notes and the path is the localized index file name.
		engine.load("httpjar://release-notes/" + indexHTML);
	}

	public class JavaConnector {

		/**
		 * Called from page script on the JavaFX thread; Swing calls are therefore passed to the
		 * event dispatch thread.
		 */
		public void skip() {
			SwingUtilities.invokeLater(() -> {
				setVisible(false);
				dispose();
			});
		}

		/**
		 * Closes the dialog exactly as skip does.
		 */
		public void start() {
			SwingUtilities.invokeLater(() -> {
				setVisible(false);
				dispose();
			});
		}

		// open links in the system browser
		public void openLink(final String href) {
			// Failures such as a malformed href are logged and not passed back to the page.
			try {
				Desktop.getDesktop().browse(new URI(href));
			} catch (URISyntaxException | IOException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, "Could not open link :" + href, e);
			}
		}
	}

}

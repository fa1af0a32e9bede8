/*
 * Stacks notification entries vertically in one panel that stays hidden until the first entry
 * arrives. Each entry's close button removes only that entry and hides the area again once no
 * entries are left. Every add or remove is followed by revalidate and repaint so that the layout
 * picks up the change.
 */
package galvovan.shell;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import se.pelrabex.extensions.ui.ShellNotification;

/**
 * The notifications of the main window, newest first, each with its title, its message and a close
 * button; activating a link of a message runs the link's callback.
 */
public class NotificationArea extends JPanel {

	public NotificationArea() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setVisible(false);
	}

	public void addNotification(ShellNotification notification) {
		// The ERROR category gets one stripe color; every other category shares the second one.
		Color color = notification.getCategory() == ShellNotification.Category.ERROR ? new Color(0xC0392B) : new Color(0x2E86C1);
		JPanel panel = new JPanel(new BorderLayout(4, 0));
		// The outer matte border draws a 6-pixel left stripe and a 1-pixel top line in the
		// category color, and the inner empty border pads the content.
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 6, 0, 0, color),
				BorderFactory.createEmptyBorder(4, 6, 4, 4)));
		JLabel title = new JLabel(notification.getTitle());
		title.setFont(title.getFont().deriveFont(java.awt.Font.BOLD));
		panel.add(title, BorderLayout.NORTH);
		JEditorPane message = new JEditorPane("text/html", notification.getMessage().getHTML());
		// A JEditorPane fires hyperlink events only while it is not editable, so the listener
		// below depends on this line.
		message.setEditable(false);
		message.setOpaque(false);
		message.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// The description is the href as written in the HTML, handed back to the same
				// message, which dispatches it to the link's callback.
				notification.getMessage().fireLink(e.getDescription());
			}
		});
		panel.add(message, BorderLayout.CENTER);
		JButton close = new JButton("\u00d7");
		close.setToolTipText(Babel.getInstance().getLanguageBundle().getString("Close"));
		close.setMargin(new Insets(0, 4, 0, 4));
		close.addActionListener(e -> {
			// The lambda captures its own panel, so closing one entry leaves the others untouched.
			remove(panel);
			setVisible(getComponentCount() > 0);
			revalidate();
			repaint();
		});
		panel.add(close, BorderLayout.EAST);
		// Index 0 puts the newest entry at the top.
		add(panel, 0);
		setVisible(true);
		revalidate();
		repaint();
	}
}

/*
 * Builds a Swing menu from the locations held by a RecentPublications instance and rebuilds it
 * each time the menu opens, so the items match the list at that moment. Each location item opens
 * its URL in the desktop browser, and a Clear item at the end empties the list. The
 * RecentPublications instance stays live until dispose is called.
 */
package galvovan.publish;

import galvovan.language.Babel;

import java.awt.Desktop;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The menu of the open repository's recent publications: each opens in the browser; the last item clears the list.
 */
public class RecentPublicationsMenu extends JMenu {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final RecentPublications recent = new RecentPublications();

    public RecentPublicationsMenu() {
        super(langBundle.getString("RecentPublications.menu"));
        addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // Rebuilt on every opening rather than once, so locations added or cleared since
                // the last opening show up.
                fill();
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        // Filled once here as well, so the menu has items before it is first opened.
        fill();
    }

    /** Stops following the repository's list; call when the repository closes. */
    public void dispose() {
        recent.dispose();
    }

    private void fill() {
        removeAll();
        for (RecentPublications.PublicationLocation loc : recent.getLocations()) {
            // Prefers the browser URL and falls back to the file URL when a location has none.
            URL url = loc.getBrowserURL() != null ? loc.getBrowserURL() : loc.getFileURL();
            JMenuItem item = new JMenuItem(loc.getTitle() + " (" + url + ")");
            item.addActionListener(e -> browse(url));
            add(item);
        }
        // With no locations a disabled placeholder takes their place, so the menu never shows only
        // a separator and Clear.
        if (recent.getLocations().isEmpty()) {
            JMenuItem none = new JMenuItem(langBundle.getString("RecentPublications.none"));
            none.setEnabled(false);
            add(none);
        }
        addSeparator();
        JMenuItem clear = new JMenuItem(langBundle.getString("RecentPublications.clear"));
        clear.setEnabled(!recent.getLocations().isEmpty());
        // Clearing does not rebuild the menu while it is open; the next opening shows the empty
        // list.
        clear.addActionListener(e -> recent.clearLocations());
        add(clear);
    }

    private static void browse(URL url) {
        try {
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception ex) {
            Logger.getLogger(RecentPublicationsMenu.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}

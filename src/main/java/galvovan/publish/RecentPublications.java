/*
 * Keeps the list of recent publication locations in memory and persists it as a single string
 * property, recentPublications, on the store's repository connection. Each location is a title
 * plus an optional browser URL and an optional file URL. Fields are separated by '|' and locations
 * by '#', and a backslash escapes either separator inside a value. A property listener reloads the
 * list whenever the property changes; methods that write the property detach that listener around
 * their own write so it does not trigger a reload, and dispose() detaches it for good.
 */
package galvovan.publish;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.uploadservice.UploadProfile;

public class RecentPublications {

    public static final String PROP_NAME = "recentPublications";
    /**
     * Ordered oldest to newest, since addLocation appends and moves an existing equal entry to the
     * end.
     */
    private final List<PublicationLocation> locations = new ArrayList<>();
    private final PropertyChangeListener changeListener;
    private final MTRepositoryConnection repo;

    /**
     * The stored list is read before the listener is registered, so the initial content does not
     * depend on a change event.
     */
    public RecentPublications() {
        repo = ExtensionFramework.getStore().getRepositoryConnection();
        readFromProperties();
        changeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                readFromProperties();
            }
        };
        repo.addPropertyChangeListener(PROP_NAME, changeListener);
    }

    public void dispose() {
        repo.removePropertyChangeListener(PROP_NAME, changeListener);
    }

    public List<PublicationLocation> getLocations() {
        // Read-only view backed by the live list, so it reflects later reloads and additions.
        return Collections.unmodifiableList(locations);
    }

    public void addLocation(UploadProfile profile) {
        repo.removePropertyChangeListener(PROP_NAME, changeListener);
        try {
            PublicationLocation loc = new PublicationLocation(profile);
            // A location with neither a browser nor a file URL is not stored; remove-then-add
            // relies on equals over all three fields to move a repeated location to the end
            // instead of duplicating it.
            if (loc.getBrowserURL() != null || loc.getFileURL() != null) {
                locations.remove(loc);
                locations.add(loc);
                repo.setStringProperty(PROP_NAME, toProperty());
            }
        } catch (MalformedURLException ex) {
            // A MalformedURLException from reading the profile's URLs is only logged, leaving the
            // list and the property unchanged.
            Logger.getLogger(getClass().getName()).log(Level.INFO, null, ex);
        } finally {
            // Re-registered in finally so that an exception cannot leave this instance without
            // change notifications.
            repo.addPropertyChangeListener(PROP_NAME, changeListener);
        }

    }

    public void clearLocations() {
        repo.removePropertyChangeListener(PROP_NAME, changeListener);
        locations.clear();
        repo.setStringProperty(PROP_NAME, "");
        repo.addPropertyChangeListener(PROP_NAME, changeListener);
    }

    /**
     * Rebuilds the list from scratch, and an empty or blank property yields an empty list.
     */
    private void readFromProperties() {
        locations.clear();
        String s = repo.getStringProperty(PROP_NAME);
        if (s == null || s.trim().isEmpty()) {
            return;
        }
        // Split only on separators that are not escaped
        for (String value : s.split("(?<!\\\\)#")) {
            try {
                locations.add(new PublicationLocation(value.replace("\\#", "#")));
            } catch (MalformedURLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.INFO, null, ex);
            }
        }
    }

    /**
     * Inverse of readFromProperties: each location's own encoding has its '#' escaped, and
     * locations are joined by single unescaped '#' characters with none trailing.
     */
    private String toProperty() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < locations.size(); i++) {
            PublicationLocation loc = locations.get(i);
            sb.append(loc.toProperty().replace("#", "\\#"));
            if (i < locations.size() - 1) {
                sb.append("#");
            }
        }
        return sb.toString();
    }

    public static final class PublicationLocation {

        private final String title;
        private final URL browserURL;
        private final URL fileURL;

        /**
         * A URL is taken only when the profile reports itself webbable or browsable; otherwise
         * that field stays null.
         */
        PublicationLocation(UploadProfile uploadProfile) throws MalformedURLException {
            title = uploadProfile.getTitle();
            if (uploadProfile.isWebbable()) {
                browserURL = uploadProfile.getURL();
            } else {
                browserURL = null;
            }
            if (uploadProfile.isBrowsable()) {
                fileURL = uploadProfile.getBrowsableURL();
            } else {
                fileURL = null;
            }
        }

        PublicationLocation(String value) throws MalformedURLException {
            // Split only on separators that are not escaped
            String[] parts = value.trim().split("(?<!\\\\)\\|");
            // String.split drops trailing empty parts, so a title-only entry such as Site| yields
            // one part and leaves both URLs null.
            title = parts[0].replace("\\|", "|");
            if (parts.length > 1) {
                // An unparsable URL becomes null instead of rejecting the entry: in Site||file:/x
                // the empty second part fails to parse, so browserURL is null and fileURL is
                // file:/x.
                URL url = null;
                try {
                    url = new URL(parts[1].replace("\\|", "|"));
                } catch (MalformedURLException ex) {
                    // Ignore.
                }
                browserURL = url;
            } else {
                browserURL = null;
            }
            if (parts.length > 2) {
                URL url = null;
                try {
                    url = new URL(parts[2].replace("\\|", "|"));
                } catch (MalformedURLException ex) {
                    // Ignore.
                }
                fileURL = url;
            } else {
                fileURL = null;
            }
        }

        public String getTitle() {
            return title;
        }

        public URL getBrowserURL() {
            return browserURL;
        }

        public URL getFileURL() {
            return fileURL;
        }

        public String toProperty() {
            StringBuilder sb = new StringBuilder();
            // The browser slot is written even when empty, so a following file URL stays in third
            // position, as in title||fileURL.
            sb.append(title.replace("|", "\\|")).append("|");
            if (browserURL != null) {
                sb.append(browserURL.toExternalForm().replace("|", "\\|"));
            }
            if (fileURL != null) {
                sb.append("|").append(fileURL.toExternalForm().replace("|", "\\|"));
            }
            return sb.toString();
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 61 * hash + Objects.hashCode(this.title);
            hash = 61 * hash + Objects.hashCode(this.browserURL);
            hash = 61 * hash + Objects.hashCode(this.fileURL);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final PublicationLocation other = (PublicationLocation) obj;
            if (!Objects.equals(this.title, other.title)) {
                return false;
            }
            if (!Objects.equals(this.browserURL, other.browserURL)) {
                return false;
            }
            if (!Objects.equals(this.fileURL, other.fileURL)) {
                return false;
            }
            return true;
        }
    }

}

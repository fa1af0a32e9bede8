/*
 * Holds the application profile in one Properties table. The table is read from the settings
 * folder when the lazily created singleton is first requested, and the whole table is written back
 * on every accepted change. Typed getters fall back to per-preference defaults when a key is
 * absent. Setters go through one guarded write that ignores changes to locked preferences. Server
 * connections and the card order are each stored as a single string and parsed into objects on
 * every read. reload only drops the singleton, so callers that still hold an earlier instance keep
 * using its table.
 */
package galvovan;

import galvovan.gui.objectinfo.OrderedObjectTabType;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.extensions.store.connection.MTServerConnection;

/**
 * The application profile: the preferences of {@link ApplicationPreference}, kept in
 * {@code applicationProfile.mtp} of the settings folder. A preference is locked when the profile
 * holds {@code <preference>.editable=false}; a locked preference keeps the profile's value.
 */
public final class ApplicationProfileManager {

    private static final String FILE_NAME = "applicationProfile.mtp";
    /**
     * Created by the first instance() call and set back to null by reload(), so the next
     * instance() reads the file again.
     */
    private static ApplicationProfileManager instance;
    private final Properties profile = new Properties();

    /**
     * A missing file or a read error leaves the table empty, so every getter returns its default
     * and every preference counts as editable.
     */
    private ApplicationProfileManager() {
        File file = getFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                profile.load(in);
            } catch (IOException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Synchronized so that two threads asking at the same time cannot each read the file and end
     * up with separate instances.
     */
    public static synchronized ApplicationProfileManager instance() {
        if (instance == null) {
            instance = new ApplicationProfileManager();
        }
        return instance;
    }

    /**
     * Forgets the profile read, so that the next call reads the settings folder again.
     */
    public static synchronized void reload() {
        instance = null;
    }

    /**
     * The folder comes from the system property named by AppData.SETTINGS and is looked up on each
     * call, so the path follows that property.
     */
    private static File getFile() {
        return new File(System.getProperty(AppData.SETTINGS), FILE_NAME);
    }

    private String get(ApplicationPreference preference, String defaultValue) {
        return profile.getProperty(preference.toString(), defaultValue);
    }

    /**
     * Only a stored "true" in any case reads as true, so a misspelt value turns a default-true
     * preference off; the default applies only when the key is absent.
     */
    private boolean is(ApplicationPreference preference, boolean defaultValue) {
        return Boolean.parseBoolean(get(preference, Boolean.toString(defaultValue)));
    }

    private synchronized void set(ApplicationPreference preference, String value) {
        // A locked preference is ignored without writing or logging, so the caller cannot tell
        // that the change was refused.
        if (!getEditability(preference)) {
            return;
        }
        // The whole table is stored, including the .editable entries and every value loaded from
        // the file, and the file is replaced each time.
        profile.setProperty(preference.toString(), value);
        File file = getFile();
        // Creates the settings folder on the first save; its result is not checked, and a failure
        // surfaces as the IOException below.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            profile.store(out, null);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public boolean getEditability(ApplicationPreference preference) {
        // The key is the preference name plus ".editable". An absent key means editable, but any
        // stored value other than "true" in any case, such as "no", locks the preference.
        return Boolean.parseBoolean(profile.getProperty(preference + ".editable", "true"));
    }

    public String getApplicationLanguage() {
        return get(ApplicationPreference.ApplicationLanguage, "en");
    }

    public void setApplicationLanguage(String iso) {
        set(ApplicationPreference.ApplicationLanguage, iso);
    }

    public boolean isLocalRepositoryEnabled() {
        return is(ApplicationPreference.LocalRepository, true);
    }

    public boolean isLocalRepositoryBackupEnabled() {
        return is(ApplicationPreference.LocalRepositoryBackUp, true);
    }

    public boolean isLocalRepositoryRestoreEnabled() {
        return is(ApplicationPreference.LocalRepositoryRestore, true);
    }

    public boolean isLocalRepositoryRestoreDemoEnabled() {
        return is(ApplicationPreference.LocalRepositoryRestoreDemo, true);
    }

    public boolean isLocalRepositoryFolderViewEnabled() {
        return is(ApplicationPreference.LocalRepositoryFolderView, true);
    }

    public boolean isProxyEnabled() {
        // Unlike the local repository switches above, which default to on, the proxy stays off
        // unless the profile says true.
        return is(ApplicationPreference.Proxy, false);
    }

    public String getProxyHost() {
        // The proxy getters return null when a value is unset, and the port is returned as an
        // unchecked string, so callers must handle a missing or non-numeric value.
        return get(ApplicationPreference.ProxyHost, null);
    }

    public String getProxyPort() {
        return get(ApplicationPreference.ProxyPort, null);
    }

    public String getProxyUser() {
        return get(ApplicationPreference.ProxyUser, null);
    }

    public String getProxyPassword() {
        return get(ApplicationPreference.ProxyPassword, null);
    }

    public String getNonProxyHosts() {
        return get(ApplicationPreference.NonProxyHosts, null);
    }

    public boolean isDrawShadows() {
        return is(ApplicationPreference.DrawShadows, false);
    }

    public String getApplicationUpdateServer() {
        return get(ApplicationPreference.ApplicationUpdateServer, null);
    }

    /**
     * @return the saved server connections, kept as "http[s]://user@host:port ..." (no passwords)
     */
    public List<MTServerConnection> getServerRepositories() {
        List<MTServerConnection> result = new ArrayList<>();
        // An absent preference gives "", which splits into one empty entry; new URI("") parses but
        // has no host, so that entry is skipped. Empty entries from doubled spaces are skipped the
        // same way.
        for (String entry : get(ApplicationPreference.ServerRepositories, "").split(" ")) {
            try {
                URI uri = new URI(entry);
                if (uri.getHost() != null) {
                    result.add(new MTServerConnection(uri.getHost(), uri.getPort(), "https".equals(uri.getScheme()), uri.getUserInfo(), null));
                }
            } catch (URISyntaxException ex) {
                // A malformed entry is logged and skipped, and the remaining entries are still
                // read.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return result;
    }

    public void setServerRepositories(List<MTServerConnection> connections) {
        StringBuilder sb = new StringBuilder();
        for (MTServerConnection c : connections) {
            try {
                // The multi-argument URI constructor quotes characters that are illegal in a user
                // name, and toASCIIString keeps each entry free of spaces, which matters because
                // spaces separate entries. A null user name leaves out the "user@" part, and a
                // port of -1 is omitted.
                sb.append(sb.length() > 0 ? " " : "").append(new URI(c.isSSL() ? "https" : "http", c.getUserName(), c.getHost(), c.getPort(), null, null, null).toASCIIString());
            } catch (URISyntaxException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        set(ApplicationPreference.ServerRepositories, sb.toString());
    }

    /**
     * @return the object information cards in their order, as "Type:visible,..." in the profile;
     *         cards that the profile does not name follow, visible, in their natural order
     */
    public List<OrderedObjectTabType> getOrderedObjectTabTypes() {
        List<OrderedObjectTabType> result = new ArrayList<>();
        List<TabType> named = new ArrayList<>();
        // An absent preference gives one empty entry, which valueOf rejects, so the result is
        // every card, visible and in enum order.
        for (String entry : get(ApplicationPreference.OrderedObjectTabTypes, "").split(",")) {
            String[] parts = entry.trim().split(":");
            try {
                TabType type = TabType.valueOf(parts[0]);
                // A card listed twice keeps its first position and visibility; its later entries
                // are ignored.
                if (!named.contains(type)) {
                    named.add(type);
                    // A card without ":value" is visible. Its position is its index in result, so
                    // positions run 0, 1, 2 with no gaps. Example: "X:false,Y" gives X hidden at 0
                    // and Y visible at 1, and the remaining cards follow from 2.
                    result.add(new OrderedObjectTabType(type, parts.length < 2 || Boolean.parseBoolean(parts[1]), result.size()));
                }
            } catch (IllegalArgumentException ex) {
                // not a card name: skipped
            }
        }
        // Cards the profile does not name are appended, visible, in declaration order, so every
        // card appears exactly once.
        for (TabType type : TabType.values()) {
            if (!named.contains(type)) {
                result.add(new OrderedObjectTabType(type, true, result.size()));
            }
        }
        return result;
    }

    public void setOrderedObjectTabTypes(List<OrderedObjectTabType> types) {
        StringBuilder sb = new StringBuilder();
        for (OrderedObjectTabType type : types) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Writes enum names in the same form that valueOf reads back. The order saved is the
            // list order, not each card's stored position.
            sb.append(type.getType().name()).append(':').append(type.isVisible());
        }
        set(ApplicationPreference.OrderedObjectTabTypes, sb.toString());
    }
}

/*
 * Tests web publishing: publishing from the command line to a folder or an upload profile,
 * notifications to subscribers, and the list of recent publications kept in a repository property.
 * Class setup opens the demo repository and writes two upload profiles into the settings folder:
 * "Intranet folder", webbable and notifying with a URL, and "Share" with only a folder. Tests
 * publish through PublishCommandLine or through PublishService with the first publish profile
 * found and a silent progress callback. Output folders all lie under the publish folder in out.
 */
package galvovan.publish;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.AppData;
import galvovan.TestApp;
import galvovan.cli.CLIShell;
import galvovan.cli.PublishCommandLine;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileLocatorService;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.ui.ShellNotification;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;

/** Web publication from the command line, subscribers' notifications, recent publications. */
class PublishWebTest {

    private static MTStore store;
    private static MTLocalRepositoryConnection conn;
    private static Path out;

    @BeforeAll
    static void open() throws Exception {
        // The publish folder is resolved under the path start() returns.
        out = TestApp.start().resolve("publish");
        store = ExtensionFramework.getStore();
        conn = MTLocalRepositoryConnection.create(store, new File(System.getProperty(AppData.REPOS_PROPERTY)), "PublishWeb",
                MTStore.class.getResource("/demo/repository.json"));
        conn.open();
        // Upload profiles are property files in the fileUpload folder of the settings path; they
        // are written before any test loads profiles.
        Path uploads = Files.createDirectories(Path.of(System.getProperty(AppData.SETTINGS), "fileUpload"));
        Files.writeString(uploads.resolve("intranet.properties"), "title=Intranet folder\nfolder=" + out.resolve("intranet")
                + "\nurl=http://intranet.example/models/\nwebbable=true\nnotifySubscribers=true\n");
        Files.writeString(uploads.resolve("share.properties"), "title=Share\nfolder=" + out.resolve("share") + "\n");
    }

    /**
     * Arguments are read as key and value pairs; a null value stands for an option with no value,
     * and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> options(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    void commandLinePublishesToAFolderAndToAnUploadProfile() throws Exception {
        Path dir = Files.createDirectories(out.resolve("cli"));
        // An earlier model page and an unrelated file are placed in the folder to check that
        // publishing removes only the former.
        Files.writeString(dir.resolve("model-999.html"), "earlier");
        Files.writeString(dir.resolve("keep.txt"), "not ours");
        // This lowercase profile name and the capitalized one below both find the profile.
        PublishCommandLine.publish(options("publish-profile", "intranet", "export", null, "output", dir.toString()));
        assertFalse(Files.exists(dir.resolve("model-999.html")), "an earlier publication's page is removed");
        assertTrue(Files.exists(dir.resolve("keep.txt")));
        String index = Files.readString(dir.resolve("index.html"));
        // The index lists Customer order, then Receive order, then Deliver goods.
        assertTrue(index.indexOf("Customer order") < index.indexOf("Receive order") && index.indexOf("Receive order") < index.indexOf("Deliver goods"));
        // The regex keeps only the href of the link whose text is Customer order; (?s) lets .*
        // span line breaks and the whole text is replaced by group 1.
        String page = Files.readString(dir.resolve(index.replaceAll("(?s).*href=\"(model-\\d+\\.html)\">Customer order.*", "$1")));
        assertTrue(page.contains("<a href=\"model-") && page.contains(">Receive order</a>"), "links to breakdown models");

        // Giving upload-profile instead of output writes into the folder of the Share profile.
        PublishCommandLine.publish(options("publish-profile", "Intranet", "export", null, "upload-profile", "share"));
        assertTrue(Files.exists(out.resolve("share/index.html")));

        // An unknown profile name fails with this exact message.
        Exception ex = assertThrows(Exception.class, () -> PublishCommandLine.publish(options("publish-profile", "Nope", "export", null, "output", dir.toString())));
        assertEquals("Could not find profile with name: Nope", ex.getMessage());

        Path config = out.resolve("config.json");
        // The config names the repository, server, credentials, profile and target; readConfig
        // turns it into arguments, of which the last five are checked, with --export taking no
        // value.
        Files.writeString(config, "{\"repository\":\"PublishWeb\",\"workspace\":\"Main\",\"host\":\"localhost\",\"port\":8080,\"ssl\":\"false\","
                + "\"user\":\"u\",\"password\":\"p\",\"profile\":\"Intranet\",\"target\":\"" + out.resolve("cfg") + "\"}");
        List<String> args = List.of(PublishCommandLine.readConfig(config.toFile()));
        assertEquals(List.of("--publish-profile", "Intranet", "--export", "--output", out.resolve("cfg").toString()), args.subList(args.size() - 5, args.size()));
    }

    @Test
    void subscribersAreNotifiedAndPublicationsListed() throws Exception {
        RecentPublications recent = new RecentPublications();
        // The list is cleared so the order checked below starts empty.
        recent.clearLocations();
        String user = store.getCurrentUser().getUserName();
        // A baseline count, since notifications for this user may already exist.
        int before = store.getNotificationStore().findNotifications(user).size();
        publish("Share", true);
        assertEquals(before, store.getNotificationStore().findNotifications(user).size(), "no notification without a webbable, notifying profile");
        publish("Intranet folder", true);
        assertEquals(before + 1, store.getNotificationStore().findNotifications(user).size());
        // The new notification is appended at index before and carries the URL of the upload
        // profile.
        assertEquals("http://intranet.example/models/", store.getNotificationStore().findNotifications(user).get(before).getURL());

        List<ShellNotification> shown = new ArrayList<>();
        // This shell collects notifications in a list instead of showing them.
        SubscriberNotifications.showNotifications(new CLIShell(store) {
            @Override
            public void addNotification(ShellNotification n) {
                shown.add(n);
            }
        });
        assertEquals(before + 1, shown.size());
        assertTrue(shown.get(before).getMessage().getHTML().contains("Receive order was published"));

        // Locations are listed in the order they were published to.
        assertEquals(List.of("Share", "Intranet folder"), recent.getLocations().stream().map(RecentPublications.PublicationLocation::getTitle).collect(Collectors.toList()));
        String property = conn.getStringProperty(RecentPublications.PROP_NAME);
        // Entries are joined by '#', fields by '|'; Share has no URL, so its title is followed by
        // an empty field and then its file location.
        assertTrue(property.startsWith("Share||file:") && property.contains("#Intranet folder|http://intranet.example/models/|file:"), property);
        RecentPublicationsMenu menu = new RecentPublicationsMenu();
        // Item 1 is the second location, shown as its title with the URL in parentheses.
        assertEquals("Intranet folder (http://intranet.example/models/)", menu.getItem(1).getText());
        // The last menu item clears the list.
        JMenuItem clear = menu.getItem(menu.getItemCount() - 1);
        clear.doClick();
        assertTrue(recent.getLocations().isEmpty());
        menu.dispose();
        recent.dispose();
    }

    @Test
    void recentListFormatEscapesAndStopsFollowingWhenDisposed() throws Exception {
        // A backslash escapes '|': A\|B#1 parses to title A|B#1, the URL keeps a|b, and toProperty
        // rebuilds the same escaped text.
        RecentPublications.PublicationLocation loc = new RecentPublications.PublicationLocation("A\\|B#1|http://x/a\\|b");
        assertEquals("A|B#1", loc.getTitle());
        assertEquals(new URL("http://x/a|b"), loc.getBrowserURL());
        assertEquals("A\\|B#1|http://x/a\\|b", loc.toProperty());
        RecentPublications first = new RecentPublications();
        first.clearLocations();
        first.addLocation(profile("Share"));
        first.dispose();
        RecentPublications second = new RecentPublications();
        second.addLocation(profile("Intranet folder"));
        // first was disposed before second added its location, so first still holds one entry
        // while second reads both.
        assertEquals(1, first.getLocations().size(), "a disposed list follows no more changes");
        assertEquals(2, second.getLocations().size());
        second.clearLocations();
        second.dispose();
    }

    private static UploadProfile profile(String title) throws Exception {
        return ExtensionFramework.getService(UploadService.class).loadProfiles().stream().filter(p -> p.getTitle().equals(title)).findFirst().get();
    }

    /**
     * Publishes with the first publish profile found to the named upload profile; notify is passed
     * on and both maps are empty.
     */
    private static void publish(String uploadProfile, boolean notify) throws Exception {
        PublishProfile profile = ExtensionFramework.getService(PublishProfileLocatorService.class).findProfiles().get(0);
        ExtensionFramework.getService(PublishService.class).publish(profile, profile(uploadProfile), new ProgressCallback() {
            // Every callback does nothing, never aborts and reports no GUI.
            public void startProgress(int steps) {}
            public void startStep(int step, String description, boolean indeterminate) {}
            public void stepProgress(int percent) {}
            public void stepDescription(String description) {}
            public void finished() {}
            public boolean isUserAborting() { return false; }
            public void aborted() {}
            public void exception(Exception ex) {}
            public void log(String msg) {}
            public boolean isGUI() { return false; }
            public void logWarning(String msg) {}
        }, new HashMap<>(), notify, new HashMap<>());
    }
}

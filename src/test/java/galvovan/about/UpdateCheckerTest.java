/*
 * Points the profile's update server at a version file in a temporary folder and checks how
 * UpdateChecker compares it with the running build, and that an address it can't read only makes
 * the check return false. The profile is removed after each test so no other test reads this
 * server.
 */
package galvovan.about;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.Application;
import galvovan.TestApp;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckerTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @AfterEach
    void noUpdateServer() throws Exception {
        TestApp.setProfile(null);
    }

    /**
     * Writes a file with one entry for the previous major version and one for the current major
     * with the given build, names it in the profile, and returns a checker whose check succeeded.
     */
    private UpdateChecker check(int build) throws Exception {
        Path xml = dir.resolve("version.xml");
        // The previous major's build 99999 is above every build tested, so finding no new version
        // for equal or lower builds shows that entries of another major are not compared.
        Files.writeString(xml, "<versions><version major=\"" + (Application.getVersion().getMajor() - 1) + "\" build=\"99999\" name=\"old\" download=\"x\"/>"
                + "<version major=\"" + Application.getVersion().getMajor() + "\" build=\"" + build
                + "\" name=\"5.9.0\" download=\"https://www.example.org/download\"/></versions>");
        TestApp.setProfile("ApplicationUpdateServer=" + xml.toUri() + "\n");
        UpdateChecker checker = new UpdateChecker();
        assertTrue(checker.checkForUpdates());
        return checker;
    }

    @Test
    void aNewerBuildOfTheSameMajorVersionIsNewAndAnOlderIsNot() throws Exception {
        // Client build + 1 is new and gives this entry's name and download address; the same build
        // and build - 1 are not new.
        UpdateChecker newer = check(Application.getClientBuild() + 1);
        assertTrue(newer.isNewVersion());
        assertEquals("5.9.0", newer.getLatestVersionName());
        assertEquals("https://www.example.org/download", newer.getDownloadURL());
        assertFalse(check(Application.getClientBuild()).isNewVersion());
        assertFalse(check(Application.getClientBuild() - 1).isNewVersion());

        NewVersionDialog[] dialog = new NewVersionDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new NewVersionDialog(newer));
        // The new-version dialog is expected to show the name of the newer version.
        assertNotNull(TestApp.find(dialog[0], JLabel.class, l -> l.getText().contains("5.9.0")));
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
    }

    @Test
    void anUnreadableAddressIsOnlyLogged() throws Exception {
        // A missing file makes checkForUpdates return false with no exception and leaves
        // isNewVersion false.
        TestApp.setProfile("ApplicationUpdateServer=" + dir.resolve("missing.xml").toUri() + "\n");
        UpdateChecker checker = new UpdateChecker();
        assertFalse(checker.checkForUpdates());
        assertFalse(checker.isNewVersion());
    }
}

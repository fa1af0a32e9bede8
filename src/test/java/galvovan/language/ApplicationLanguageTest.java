/*
 * Tests the application language setting: a choice made in the language panel is saved and applies
 * after the profile is reloaded, a language locked in the profile opens a "Not allowed" message
 * and stays English, and a value that is no ISO code falls back to English. After each test the
 * profile is reset and Babel refreshed so the next test starts in English.
 */
package galvovan.language;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.ApplicationProfileManager;
import galvovan.TestApp;

import java.awt.Dialog;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApplicationLanguageTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @AfterEach
    void backToEnglish() throws Exception {
        TestApp.setProfile(null);
        Babel.refresh();
    }

    private static void chooseSwedish(ApplicationLanguagePanel panel) throws Exception {
        JComboBox<?> combo = TestApp.find(panel, JComboBox.class, c -> true);
        // invokeLater leaves the test thread free, so in the locked case it can wait for the
        // message window the selection opens.
        SwingUtilities.invokeLater(() -> combo.setSelectedItem(new Babel.ApplicationLanguage("sv")));
    }

    @Test
    void choosingSwedishIsSavedAndTheNextStartIsInSwedish() throws Exception {
        chooseSwedish(new ApplicationLanguagePanel());
        // The empty task returns only after the queued selection has run and saved.
        SwingUtilities.invokeAndWait(() -> {});
        ApplicationProfileManager.reload();
        Babel.refresh();
        assertEquals("sv", Babel.getInstance().getCurrentLocale().getLanguage());
        // A Swedish translation from the bundle shows the bundle switched as well as the locale.
        assertEquals("Avbryt", Babel.getInstance().getLanguageBundle().getString("Cancel"));
    }

    @Test
    void aLockedLanguageShowsNotAllowedAndStays() throws Exception {
        TestApp.setProfile("applicationLanguage=en\napplicationLanguage.editable=false\n");
        chooseSwedish(new ApplicationLanguagePanel());
        Dialog message = (Dialog) TestApp.waitForWindow(w -> w instanceof Dialog && "Not allowed".equals(((Dialog) w).getTitle()));
        SwingUtilities.invokeAndWait(message::dispose);
        ApplicationProfileManager.reload();
        assertEquals("en", ApplicationProfileManager.instance().getApplicationLanguage());
    }

    @Test
    void aLanguageThatIsNoIsoCodeFallsBackToEnglish() throws Exception {
        TestApp.setProfile("applicationLanguage=klingon\n");
        Babel.refresh();
        assertEquals("en", Babel.getInstance().getCurrentLocale().getLanguage());
        assertEquals("en", ApplicationProfileManager.instance().getApplicationLanguage());
    }
}

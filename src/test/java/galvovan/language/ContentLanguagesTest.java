/*
 * Tests creating a content language in the demo repository, opened once for the class and closed
 * afterwards. An aborted creation returns null and leaves the language count unchanged; a finished
 * one adds one language with the given hyphenation dictionary and a copy of the English titles, so
 * a later English edit does not show in German.
 */
package galvovan.language;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;

class ContentLanguagesTest {

    private static MTStore store;
    private static MTLocalRepositoryConnection connection;

    @BeforeAll
    static void openDemo() throws Exception {
        TestApp.start();
        store = ExtensionFramework.getStore();
        File folder = store.getLocalServer().getRepositoriesFolder();
        connection = MTLocalRepositoryConnection.create(store, folder, "Languages demo", MTStore.class.getResource("/demo/repository.json"));
        connection.open();
    }

    @AfterAll
    static void close() {
        connection.close();
    }

    /**
     * Queried anew on each call, so titles read come from the current language.
     */
    private static List<MTCompleteModel> models() {
        return store.getCurrentWorkspace().createQuery().models().selectAll().execute().getResults();
    }

    @Test
    void aNewLanguageHasTheTitlesOfTheLanguageItIsCopiedFrom() throws Exception {
        MTRepository repository = store.getCurrentRepository();
        MTLanguage english = store.getCurrentLanguage();
        String title = models().get(0).getTitle();
        int languages = store.getCurrentLanguages().size();

        // This progress reports an abort from the start, so createLanguage stops at its first
        // check.
        CreateLanguageProgress aborting = new CreateLanguageProgress(null, false, () -> { }) {
            @Override
            public boolean isUserAborting() {
                return true;
            }
        };
        // Null is the aborted result; the unchanged count below confirms no language was left
        // behind.
        assertNull(ContentLanguages.createLanguage(repository, english, "Deutsch", MTLocale.FLAG_GERMANY, null, aborting));
        aborting.aborted();
        assertEquals(languages, store.getCurrentLanguages().size());

        CreateLanguageProgress progress = new CreateLanguageProgress(null, false, () -> { });
        MTLanguage german = ContentLanguages.createLanguage(repository, english, "Deutsch", MTLocale.FLAG_GERMANY, "de_DE", progress);
        progress.finished();
        assertEquals(languages + 1, store.getCurrentLanguages().size());
        assertEquals("de_DE", german.getHyphenationDictionary());

        // The English title is changed after the copy; reading in German still gives the old
        // title, so German holds its own titles.
        models().get(0).setTitle(english, title + " (changed)");
        store.setCurrentLanguage(german);
        try {
            assertEquals(title, models().get(0).getTitle());
        } finally {
            store.setCurrentLanguage(english);
        }
    }
}

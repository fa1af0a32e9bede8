/*
 * Opens the css:, httpjar:, icon: and mt: schemes through plain java.net.URL after TestApp.start,
 * so they only resolve once the application has installed its handlers. It checks the content of
 * the css: and httpjar: resources and that a missing httpjar resource reads as empty text. A
 * missing icon or repository image must raise FileNotFoundException, and a missing icon must still
 * give a 24 × 24 icon.
 */
package galvovan.url;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.MTLocalRepositoryConnection;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

class UrlProtocolsTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    private static String read(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails, and the whole body is
        // decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    void cssAndHttpjarUrlsOpenThroughTheInstalledFactory() throws Exception {
        assertTrue(read("css:default").contains("font-family:arial"));
        assertTrue(read("httpjar://demo/repository.json").contains("\"workspaces\""));
        // Unlike the icon and mt schemes, a missing httpjar resource yields empty content rather
        // than an exception.
        assertEquals("", read("httpjar://demo/missing.html"));
    }

    @Test
    void aMissingIconIsABlankPlaceholderOfItsSize() {
        URL url = URLS.createURL("icon:t24/none.png");
        assertThrows(FileNotFoundException.class, () -> url.openStream());
        HiDpiIcon icon = new HiDpiIcon(url);
        assertEquals(24, icon.getIconWidth());
        assertEquals(24, icon.getIconHeight());
    }

    @Test
    void aMissingImageOfTheOpenRepositoryIsNotFound() throws Exception {
        MTStore store = ExtensionFramework.getStore();
        MTLocalRepositoryConnection conn = MTLocalRepositoryConnection.create(store,
                store.getLocalServer().getRepositoriesFolder(), "Image URL test", MTStore.class.getResource("/demo/repository.json"));
        // mt: URLs are resolved against an open repository, so one is opened and then closed in
        // finally.
        conn.open();
        try {
            assertThrows(FileNotFoundException.class, () -> read("mt:image/1999"));
        } finally {
            conn.close();
        }
    }
}

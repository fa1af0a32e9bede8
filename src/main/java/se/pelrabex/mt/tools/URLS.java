package se.pelrabex.mt.tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * URL helpers.
 */
public final class URLS {

    private URLS() {
    }

    /**
     * @return the URL of the text, or null (logged) when it is malformed or its protocol is unknown
     */
    public static URL createURL(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException ex) {
            Logger.getLogger(URLS.class.getName()).log(Level.WARNING, null, ex);
            return null;
        }
    }
}

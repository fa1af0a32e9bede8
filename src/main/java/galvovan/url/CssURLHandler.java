/*
 * Opens every URL it handles as a CssURLConnection, so every such URL yields the same stylesheet.
 */
package galvovan.url;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class CssURLHandler extends URLStreamHandler {

	@Override
	public URLConnection openConnection(URL u) throws IOException {
		return new CssURLConnection(u);
	}

}

/*
 * Resolves icon: URLs by reading the classpath resource under /icons named by the URL's path,
 * opening nothing until the stream is asked for.
 */
package galvovan.url;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Serves {@code icon:<path>} from the classpath resource {@code /icons/<path>}.
 */
public class IconURLHandler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return new URLConnection(u) {
			@Override
			public void connect() {
			}

			@Override
			public InputStream getInputStream() throws IOException {
				InputStream is = IconURLHandler.class.getResourceAsStream("/icons/" + url.getPath());
				// A missing resource becomes FileNotFoundException, the usual signal to URL
				// readers that nothing is there.
				if (is == null) {
					throw new FileNotFoundException(url.toString());
				}
				return is;
			}
		};
	}
}

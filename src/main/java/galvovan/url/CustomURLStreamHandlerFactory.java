/*
 * Maps a URL protocol name to a stream handler, creating a new handler on each call, for the names
 * "dbimage", "css", "httpjar", "icon" and "mt".
 */
package galvovan.url;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import se.pelrabex.extender.JarToHttpURLStreamHandler;

public class CustomURLStreamHandlerFactory implements URLStreamHandlerFactory {

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {

		if (protocol.equals("dbimage")) {
			return new DbImageURLHandler();

		} else if (protocol.equals("css")) {
			return new CssURLHandler();
		} else if (protocol.equals("httpjar")) {
			return new JarToHttpURLStreamHandler();
		} else if (protocol.equals("icon")) {
			return new IconURLHandler();
		} else if (protocol.equals("mt")) {
			return new MtURLHandler();
		}

		// Returning null lets the JDK fall back to its own built-in handler for any other
		// protocol.
		return null;
	}

}

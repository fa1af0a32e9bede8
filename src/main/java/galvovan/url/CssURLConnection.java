/*
 * Serves one fixed, in-memory stylesheet for every URL it backs, whatever the URL's host or path.
 */
package galvovan.url;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CssURLConnection extends URLConnection {
	private static final String CSS = "body { font-family:arial; font-size:10pt }";

	public CssURLConnection(URL u) {
		super(u);
	}

	/**
	 * Nothing to open here: the content is a constant, and each getInputStream call returns a
	 * fresh stream over it.
	 */
	@Override
	public void connect() throws IOException {
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(CSS.getBytes());
	}

}

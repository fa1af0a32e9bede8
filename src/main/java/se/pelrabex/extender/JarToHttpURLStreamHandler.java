package se.pelrabex.extender;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class JarToHttpURLStreamHandler extends URLStreamHandler {
	
	
	@Override
	protected URLConnection openConnection(URL url){
		return new ReleaseNotesURLConnection(url);
	}
	
	private static final class ReleaseNotesURLConnection extends URLConnection {
		protected ReleaseNotesURLConnection(URL url) {
			super(url);
		}

		@Override
		public void connect() {
		}

		@Override
		public InputStream getInputStream() {
			String resource = "/" + url.getAuthority() + url.getPath();
			final InputStream is = getClass().getResourceAsStream(resource);
			// A missing resource gives an empty stream, not null or an exception.
			if (is == null)
				return new ByteArrayInputStream(new byte[0]);
			return is;
		}
	}

}

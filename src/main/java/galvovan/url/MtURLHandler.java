/*
 * Resolves mt: URLs against the current workspace of the store found through the extension
 * framework. The image is looked up once, when the connection is opened, and the connection then
 * serves its bytes, MIME type and length from that object.
 */
package galvovan.url;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.List;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTImage;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * The "mt:" protocol: "mt:image/&lt;id&gt;" serves the image with that ID of the open repository's current workspace.
 */
public class MtURLHandler extends URLStreamHandler {

	private static final String IMAGE = "image/";

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		String path = u.getPath();
		MTWorkspace ws = ExtensionFramework.getStore().getCurrentWorkspace();
		// No open workspace, or any path other than image/..., is reported as not found.
		if (ws == null || !path.startsWith(IMAGE)) {
			throw new FileNotFoundException(u.toString());
		}
		List<MTImage> images;
		try {
			// For mt:image/42 the path is image/42 and the ID is 42; a non-numeric rest such as
			// image/abc fails to parse and is reported as not found.
			images = ws.createQuery().images().select(Collections.singletonList(Long.valueOf(path.substring(IMAGE.length()))))
					.execute().getResults();
		} catch (NumberFormatException ex) {
			throw new FileNotFoundException(u.toString());
		}
		// An unknown ID, or an image without data, is also not found, so the connection below only
		// ever sees non-null data.
		if (images.isEmpty() || images.get(0).getData() == null) {
			throw new FileNotFoundException(u.toString());
		}
		MTImage image = images.get(0);
		return new URLConnection(u) {
			@Override
			public void connect() {
				connected = true;
			}

			@Override
			public InputStream getInputStream() {
				return new ByteArrayInputStream(image.getData());
			}

			@Override
			public String getContentType() {
				return image.getMimeType();
			}

			@Override
			public long getContentLengthLong() {
				return image.getData().length;
			}
		};
	}
}

package se.pelrabex.extensions.uploadservice;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.function.BiFunction;

import se.pelrabex.extensions.ui.ProgressCallback;

/**
 * A place a publication is uploaded to.
 */
public interface UploadProfile
{
	long getID();

	boolean isEditable();

	void save() throws IOException;

	void remove() throws IOException;

	String getTitle();

	String getDescription();

	URL getURL();

	/** Copies the publication in source to the target, first removing the entries that the filter accepts. */
	void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress)
			throws UploadException, IOException;

	Class<? extends UploadService> getUploadService();

	boolean isWebbable();

	boolean isBrowsable();

	URL getBrowsableURL() throws MalformedURLException;

	default boolean isNotifySubscribers()
	{
		return false;
	}
}

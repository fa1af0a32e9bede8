/*
 * Declares a service that publishes the current workspace with a publish profile to an upload
 * profile, and that can tell which profiles it handles and read a profile from a file.
 */
package se.pelrabex.extensions.publish;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import se.pelrabex.extensions.publish.custom.CustomPublishException;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadProfile;

/**
 * Publishes the current workspace with a publish profile to an upload profile.
 */
public interface PublishService
{
	boolean isCompatible(PublishProfile profile);

	boolean isImportCompatible(File profileFile);

	PublishProfile importProfile(File profileFile) throws IOException;

	/**
	 * MTAccessException is unchecked, since it extends RuntimeException, so this clause only
	 * documents it and callers need not catch it.
	 */
	void publish(PublishProfile profile, UploadProfile uploadProfile, ProgressCallback progress,
			Map<String, Object> properties, boolean notifySubscribers, Map<String, Object> overrides)
			throws MTAccessException, CustomPublishException, IOException;
}

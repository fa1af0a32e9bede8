package se.pelrabex.extensions.uploadservice;

import java.io.IOException;
import java.util.List;

/**
 * Keeps the upload profiles of one kind of upload target.
 */
public interface UploadService
{
	List<UploadProfile> loadProfiles() throws IOException;
}

package se.pelrabex.extensions.publish;

import java.io.File;
import java.util.Collection;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.uploadservice.UploadProfile;

/**
 * Called by a publish service at the stages of a publication.
 */
public interface PublishActions
{
	void beforeWriteSteps(File target);

	void afterWriteModel(MTCompleteModel model, Collection<MTCompleteVertex> includedVertices);

	void beforeUpload(UploadProfile uploadProfile, File target);

	void uploadFinished(boolean notifySubscribers);
}

/*
 * Collects the IDs of the models written during a publish and remembers the upload profile. After
 * a finished upload it records the publication for that profile and the current workspace, then
 * passes the collected IDs to its notification processing. The callbacks are expected in this
 * order: beforeWriteSteps, afterWriteModel once per model, beforeUpload, then uploadFinished. This
 * state lives in instance fields and is cleared when writing starts and again at the end of
 * uploadFinished, whether or not notifications were sent.
 */
package galvovan.publish;

import galvovan.language.Babel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishActions;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTNotificationStore;
import se.pelrabex.extensions.store.MTPublication;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.uploadservice.UploadProfile;

public class PublicationNotifierActions implements PublishActions {

    /**
     * Filled by afterWriteModel; an ID is added again if the same model is written twice.
     */
    private final List<Long> modelIds = new ArrayList<>();
    private UploadProfile uploadProfile;
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    @Override
    public void beforeWriteSteps(File target) {
        cleanup();
    }
    
    @Override
    public void afterWriteModel(MTCompleteModel model, Collection<MTCompleteVertex> includedVertices) {
        modelIds.add(model.getID());
    }

    @Override
    public void beforeUpload(UploadProfile uploadProfile, File target) {
        this.uploadProfile = uploadProfile;
    }

    @Override
    public void uploadFinished(boolean notifySubscribers) {
        // Notifies only if beforeUpload supplied a profile, both the caller and the profile ask
        // for subscriber notification, at least one model was written, and the profile is
        // webbable.
        if (uploadProfile != null
                && notifySubscribers
                && uploadProfile.isNotifySubscribers()
                && !modelIds.isEmpty() 
                && uploadProfile.isWebbable()) {
          
           MTStore store = ExtensionFramework.getStore();
           MTNotificationStore notificationStore = ExtensionFramework.getStore().getNotificationStore();
           
           // A publication is keyed by upload profile ID and workspace ID; an existing one gets a
           // new publish date and the profile's current URL as base URL before it is saved.
           MTPublication publication = notificationStore.findPublication(uploadProfile.getID(), store.getCurrentWorkspace().getID());
           
           if (publication == null) {
               publication = notificationStore.createPublication(uploadProfile.getID(), store.getCurrentWorkspace().getID(), uploadProfile.getURL().toExternalForm());
               publication.save();
           } else {
               publication.setPublishDate(new Date());
               publication.setBaseUrl(uploadProfile.getURL().toExternalForm());
               publication.save();
           }
           
           publication.processNotifications(modelIds);
        }

        cleanup();
    }

    private void cleanup() {
        modelIds.clear();
        uploadProfile = null;
    }
}

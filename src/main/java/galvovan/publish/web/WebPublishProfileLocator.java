/*
 * Collects the publish profiles of the open workspace whose type is web, each wrapped as a stored
 * web profile; with no workspace open the result is empty.
 */
package galvovan.publish.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileLocatorService;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * The PublishProfileLocatorService of the open workspace's web publish profiles.
 */
public class WebPublishProfileLocator implements PublishProfileLocatorService {

    @Override
    public List<PublishProfile> findProfiles() {
        List<PublishProfile> result = new ArrayList<>();
        MTWorkspace ws = ExtensionFramework.getStore().getCurrentWorkspace();
        if (ws != null) {
            for (Map<String, Object> p : ws.createQuery().publishProfiles().selectAll().execute().getResults()) {
                // Putting the literal first makes the test false for a missing or null type, so
                // such profiles are skipped.
                if ("web".equals(p.get("type"))) {
                    result.add(new WebPublishProfile.Stored(p));
                }
            }
        }
        return result;
    }
}

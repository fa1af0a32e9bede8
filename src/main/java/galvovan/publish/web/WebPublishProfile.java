package galvovan.publish.web;

import java.util.Collections;
import java.util.Map;

import se.pelrabex.extensions.publish.MutablePublishProfile;
import se.pelrabex.extensions.publish.PublishProfile;

/**
 * A web publish profile: title, startModel (UUID; none for all models), followBreakdowns, onlyLocked.
 */
public class WebPublishProfile implements PublishProfile {

    private final Map<String, Object> settings;

    public WebPublishProfile(Map<String, Object> settings) {
        this.settings = settings;
    }

    @Override
    public String getTitle() {
        return String.valueOf(settings.get("title"));
    }

    public Map<String, Object> getSettings() {
        return Collections.unmodifiableMap(settings);
    }

    /** A web publish profile that is content of a workspace. */
    public static class Stored extends WebPublishProfile implements MutablePublishProfile {

        public Stored(Map<String, Object> settings) {
            super(settings);
        }
    }
}

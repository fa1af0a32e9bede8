/*
 * Whether a tutorial has been shown in this version of the program, kept in the settings (ApplicationProperties).
 */
package se.pelrabex.mt.tutorial;

import galvovan.Application;
import galvovan.ApplicationProperties;

public class Tutorials {

    public boolean shouldShow(Tutorial tutorial) {
        return !ApplicationProperties.getBoolean(key(tutorial), false);
    }

    public void setBeenShown(Tutorial tutorial, boolean shown) {
        ApplicationProperties.setBoolean(key(tutorial), shown);
    }

    // with the version, so that the settings copied from an older version do not hide the new release notes
    private static String key(Tutorial tutorial) {
        return "tutorial." + tutorial.name() + ".shown." + Application.getVersion();
    }
}

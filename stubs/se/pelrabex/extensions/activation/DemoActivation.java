/*
 * Stand-in for the licence service (a sign-in/licence host that is not rebuilt): it always reports an
 * unactivated demo licence with a fixed model limit. Nothing changes it.
 */
package se.pelrabex.extensions.activation;

import java.util.Date;

public class DemoActivation implements Activation {

    /** The number of models a repository may hold under the demo licence. */
    public static final int MODEL_LIMIT = 10;

    @Override
    public String getCompany() {
        return "-";
    }

    @Override
    public String getDepartment() {
        return "?";
    }

    @Override
    public String getLicenseKey() {
        return "DEMO";
    }

    @Override
    public String getVersion() {
        return "Demo";
    }

    @Override
    public Date getActivated() {
        return null;
    }

    @Override
    public Date getExpires() {
        return null;
    }

    @Override
    public String getFirstName() {
        return "";
    }

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public String getEmail() {
        return "";
    }

    @Override
    public String getPhone() {
        return "";
    }

    @Override
    public String getCountry() {
        return "";
    }

    @Override
    public String getReference() {
        return "?";
    }

    @Override
    public boolean isDemoLicense() {
        return true;
    }

    @Override
    public int getModelLimits() {
        return MODEL_LIMIT;
    }
}

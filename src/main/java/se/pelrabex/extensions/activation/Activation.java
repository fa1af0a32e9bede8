/*
 * Exposes the licence details, the licensee's contact data, a demo flag and a model limit, all
 * read-only through getters.
 */
package se.pelrabex.extensions.activation;

import java.util.Date;

/**
 * The licence the program runs under.
 */
public interface Activation
{
	String getCompany();

	String getDepartment();

	String getLicenseKey();

	String getVersion();

	Date getActivated();

	Date getExpires();

	String getFirstName();

	String getLastName();

	String getEmail();

	String getPhone();

	String getCountry();

	String getReference();

	boolean isDemoLicense();

	int getModelLimits();
}

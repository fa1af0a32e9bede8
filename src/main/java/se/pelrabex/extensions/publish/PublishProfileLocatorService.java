package se.pelrabex.extensions.publish;

import java.util.List;

/**
 * Finds the publish profiles available to the program.
 */
public interface PublishProfileLocatorService
{
	List<PublishProfile> findProfiles();
}

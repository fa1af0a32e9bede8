package se.pelrabex.extensions.publish;

/**
 * The settings of a publication.
 */
public interface PublishProfile
{
	String getTitle();
}

package se.pelrabex.extensions.publish;

/**
 * A publish profile stored in a workspace.
 */
public interface MutablePublishProfile extends PublishProfile
{
}

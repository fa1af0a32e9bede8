/*
 * A model that can be removed from its workspace.
 */
package se.pelrabex.extensions.store;

public class MTModel extends MTModelHeader
{
	/** Removes the model from its workspace and writes the repository. */
	public void remove()
	{
		if (workspace.models.remove(this)) {
			repository.save();
			repository.store().getModelStore().fireModelRemoved(this, workspace, repository);
		}
	}
}

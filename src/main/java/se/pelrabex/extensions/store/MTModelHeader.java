/*
 * A model of a workspace, by ID, UUID, title and model type.
 */
package se.pelrabex.extensions.store;

import se.pelrabex.extensions.type.ModelType;

public class MTModelHeader extends MTDataObject
{
	ModelType type;

	public ModelType getType()
	{
		return type;
	}

	public String getTypeID()
	{
		return type.getID();
	}

	/** The model with its content. */
	public MTCompleteModel load()
	{
		return workspace.findModel(id);
	}
}

/*
 * A symbol placed in a model at a bounds, on a layer (layer type ID, 0 for the background).
 */
package se.pelrabex.extensions.store;

import java.awt.Rectangle;

public class MTCompleteVertex
{
	long id;
	long symbolID;
	int x;
	int y;
	int width;
	int height;
	long layerTypeID;
	transient MTCompleteModel model;

	public long getID()
	{
		return id;
	}

	public MTCompleteSymbol getSymbol()
	{
		return model.workspace.findSymbol(symbolID);
	}

	public Rectangle getBounds()
	{
		return new Rectangle(x, y, width, height);
	}

	public MTLayerType getLayerType()
	{
		return model.repository.layerTypes.stream().filter(l -> l.id == layerTypeID).findFirst().orElse(null);
	}
}

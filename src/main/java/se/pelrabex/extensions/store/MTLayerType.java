/*
 * A layer of the models of one model type; layers are drawn in z-order.
 */
package se.pelrabex.extensions.store;

import java.net.URL;

import se.pelrabex.extensions.type.ModelType;

public class MTLayerType extends MTDataObject
{
	ModelType modelType;
	int zOrder;
	String icon;

	/** A layer type that belongs to no repository (for example one read from an export file). */
	public MTLayerType()
	{
	}

	public ModelType getModelType()
	{
		return modelType;
	}

	public int getZOrder()
	{
		return zOrder;
	}

	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	public URL getIconURL()
	{
		return url(icon == null ? "icon:t16/layer.png" : icon);
	}
}

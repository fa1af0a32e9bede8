/*
 * A list of a workspace: its entries and the models and symbols it is assigned to.
 */
package se.pelrabex.extensions.store;

import java.util.ArrayList;
import java.util.List;

public class MTList extends MTDataObject
{
	List<String> items = new ArrayList<>();
	List<Long> objectIDs = new ArrayList<>();

	public List<String> getItems()
	{
		return items;
	}

	public List<Long> getObjectIDs()
	{
		return objectIDs;
	}
}

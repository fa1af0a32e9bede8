/*
 * A reference to a document or folder of a document service, as dragged into the repository.
 */
package se.pelrabex.extensions.store;

import java.util.Date;

public class MTExtensionDocument
{
	long id;
	String uuid;
	String href;
	String name;
	String provider;
	Date created;
	boolean leaf;
	byte[] icon;

	/**
	 * Leaves every field at its Java default: 0, null or false.
	 */
	MTExtensionDocument()
	{
	}

	/**
	 * MTRepository.createExtensionDocument calls this with a fresh ID from the repository's
	 * nextID(). The date and icon array are stored as passed, so later changes made to them by the
	 * caller show here.
	 */
	MTExtensionDocument(long id, String uuid, String href, String name, String provider, Date created, boolean leaf, byte[] icon)
	{
		this.id = id;
		this.uuid = uuid;
		this.href = href;
		this.name = name;
		this.provider = provider;
		this.created = created;
		this.leaf = leaf;
		this.icon = icon;
	}

	public long getID()
	{
		return id;
	}

	public String getUUID()
	{
		return uuid;
	}

	public String getHref()
	{
		return href;
	}

	public String getName()
	{
		return name;
	}

	public Date getCreated()
	{
		return created;
	}

	public boolean isLeaf()
	{
		return leaf;
	}
}

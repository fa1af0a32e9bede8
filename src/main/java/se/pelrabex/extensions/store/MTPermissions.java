/*
 * Read and write permissions of a model or symbol for its owner, its group and all users.
 */
package se.pelrabex.extensions.store;

public class MTPermissions
{
	/**
	 * Defaults when none was read: everyone reads; owner and group write, all others cannot.
	 * MTDataObject.getPermissions creates an object with these defaults on first use.
	 */
	boolean ownerRead = true;
	boolean ownerWrite = true;
	boolean groupRead = true;
	boolean groupWrite = true;
	boolean allRead = true;
	boolean allWrite = false;

	public boolean isOwnerRead()
	{
		return ownerRead;
	}

	public boolean isOwnerWrite()
	{
		return ownerWrite;
	}

	public boolean isGroupRead()
	{
		return groupRead;
	}

	public boolean isGroupWrite()
	{
		return groupWrite;
	}

	public boolean isAllRead()
	{
		return allRead;
	}

	public boolean isAllWrite()
	{
		return allWrite;
	}

	/**
	 * Replaces all six flags at once and changes only memory; they reach repository.json when the
	 * owning object's repository is saved.
	 */
	public void set(boolean ownerRead, boolean ownerWrite, boolean groupRead, boolean groupWrite, boolean allRead, boolean allWrite)
	{
		this.ownerRead = ownerRead;
		this.ownerWrite = ownerWrite;
		this.groupRead = groupRead;
		this.groupWrite = groupWrite;
		this.allRead = allRead;
		this.allWrite = allWrite;
	}
}

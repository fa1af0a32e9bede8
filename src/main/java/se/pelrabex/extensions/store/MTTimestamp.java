/*
 * A named point in time of a repository, with a label saying what made it.
 */
package se.pelrabex.extensions.store;

import java.util.Date;

public class MTTimestamp
{
	long id;
	String uuid;
	String label;
	String title;
	Date time;
	transient MTRepository repository;

	public Date getTime()
	{
		return time;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/** Adds the timestamp to its repository if new, and writes the repository. */
	public void save()
	{
		if (!repository.timestamps.contains(this)) {
			repository.timestamps.add(this);
		}
		repository.save();
	}
}

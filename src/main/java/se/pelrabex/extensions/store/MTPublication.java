/*
 * A publication of a workspace made with an upload profile, at a base URL.
 */
package se.pelrabex.extensions.store;

import java.util.Collection;
import java.util.Date;

public class MTPublication
{
	long id;
	long uploadProfileID;
	long workspaceID;
	String baseUrl;
	Date publishDate;
	transient MTRepository repository;

	public void setPublishDate(Date publishDate)
	{
		this.publishDate = publishDate;
	}

	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	/** Adds the publication to its repository if new, and writes the repository. */
	public void save()
	{
		if (!repository.publications.contains(this)) {
			repository.publications.add(this);
		}
		repository.save();
	}

	/** Leaves a notification for each subscriber of each published model, and writes the repository. */
	public void processNotifications(Collection<Long> modelIDs)
	{
		Date now = new Date();
		for (MTNotificationStore.Subscription s : repository.subscriptions) {
			if (modelIDs.contains(s.objectID)) {
				MTNotificationStore.Notification n = new MTNotificationStore.Notification();
				n.userName = s.userName;
				n.objectID = s.objectID;
				n.publicationID = id;
				n.url = baseUrl;
				n.date = now;
				repository.notifications.add(n);
			}
		}
		repository.save();
	}
}

/*
 * Publications of the open repository's workspaces and the notifications they leave for users who
 * subscribe to published models.
 */
package se.pelrabex.extensions.store;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class MTNotificationStore
{
	private final MTStore store;

	/** A user's subscription to a model or symbol. */
	static class Subscription
	{
		String userName;
		long objectID;
	}

	/** Tells a user that a model the user subscribes to was published at an URL. */
	public static class Notification
	{
		String userName;
		long objectID;
		long publicationID;
		String url;
		Date date;

		public String getUserName()
		{
			return userName;
		}

		public long getObjectID()
		{
			return objectID;
		}

		public String getURL()
		{
			return url;
		}

		public Date getDate()
		{
			return date;
		}
	}

	MTNotificationStore(MTStore store)
	{
		this.store = store;
	}

	/** The publication made with the upload profile from the workspace, or null. */
	public MTPublication findPublication(long uploadProfileID, long workspaceID)
	{
		return store.getCurrentRepository().publications.stream()
				.filter(p -> p.uploadProfileID == uploadProfileID && p.workspaceID == workspaceID)
				.findFirst().orElse(null);
	}

	/** A new publication, published now; it joins the repository when saved. */
	public MTPublication createPublication(long uploadProfileID, long workspaceID, String baseUrl)
	{
		MTRepository repo = store.getCurrentRepository();
		MTPublication p = new MTPublication();
		p.id = repo.nextID();
		p.uploadProfileID = uploadProfileID;
		p.workspaceID = workspaceID;
		p.baseUrl = baseUrl;
		p.publishDate = new Date();
		p.repository = repo;
		return p;
	}

	public List<Notification> findNotifications(String userName)
	{
		return store.getCurrentRepository().notifications.stream()
				.filter(n -> n.userName.equals(userName)).collect(Collectors.toList());
	}
}

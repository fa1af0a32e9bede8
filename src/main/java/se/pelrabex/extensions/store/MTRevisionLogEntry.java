/*
 * One entry of a model's or symbol's revision log: who did what, when, with what message. An entry
 * made because of an operation on another object carries that object's entry as its trigger.
 */
package se.pelrabex.extensions.store;

import java.util.Date;

public class MTRevisionLogEntry
{
	public enum LogEventType
	{
		NEW_REVISION, LOCKED, CHANGES_IN_REVISION, REVERTED
	}

	String userName;
	String fullName;
	Date timestamp;
	String message;
	LogEventType eventType;
	int revision;
	MTRevisionLogEntry trigger;

	MTRevisionLogEntry()
	{
	}

	MTRevisionLogEntry(MTUserHeader user, LogEventType eventType, int revision, String message, MTRevisionLogEntry trigger)
	{
		this.userName = user.getUserName();
		this.fullName = user.getFullName();
		this.timestamp = new Date();
		this.eventType = eventType;
		this.revision = revision;
		this.message = message;
		this.trigger = trigger;
	}

	public MTUserHeader getUser()
	{
		return new MTUserHeader(userName, fullName);
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public String getMessage()
	{
		return message;
	}

	public LogEventType getEventType()
	{
		return eventType;
	}

	public boolean isNewRevision()
	{
		return eventType == LogEventType.NEW_REVISION;
	}

	public MTRevisionLogEntry getTrigger()
	{
		return trigger;
	}
}

/*
 * A revision operation on models and symbols: lock their revision, open it for changes, create a new
 * revision, or revert to the content as last locked. Creating the operation takes the objects' edit
 * locks for the current user; performOperation writes a log entry per object and releases them.
 */
package se.pelrabex.extensions.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.fasterxml.jackson.databind.node.ObjectNode;

import se.pelrabex.extensions.store.MTRevisionLogEntry.LogEventType;
import se.pelrabex.extensions.store.event.SymbolChangeEvent;

public class MTRevisionOperation
{
	public enum OperationType
	{
		LOCK_REVISION, CHANGE_REVISION, CREATE_REVISION, REVERT_TO_REVISION
	}

	private final OperationType type;
	private final List<MTModel> models;
	private final List<MTSymbol> symbols;
	/**
	 * Holds the models first and then the symbols; performOperation relies on this order so that
	 * its before and logSizes entries line up with each object by index.
	 */
	private final List<MTDataObject> all = new ArrayList<>();
	private final MTRepository repository;
	private final boolean locks;

	public MTRevisionOperation(OperationType type, Collection<? extends MTModel> models, Collection<? extends MTSymbol> symbols)
	{
		this.type = type;
		this.models = new ArrayList<>(models);
		this.symbols = new ArrayList<>(symbols);
		all.addAll(models);
		all.addAll(symbols);
		// With no objects the repository stays null, so locks becomes true without calling lock,
		// and performOperation then does nothing.
		repository = all.isEmpty() ? null : all.get(0).repository;
		// The locks are taken here, when the operation is built; if lock returns false,
		// performOperation refuses to run.
		locks = repository == null || repository.lock(all, repository.store().getCurrentUser().getUserName());
	}

	public OperationType getOperationType()
	{
		return type;
	}

	/** True when the operation holds the edit locks of all its objects. */
	public boolean hasLocks()
	{
		return locks;
	}

	public List<MTModel> getModels()
	{
		return new ArrayList<>(models);
	}

	public List<MTSymbol> getSymbols()
	{
		return new ArrayList<>(symbols);
	}

	public void performOperation(String logMessage)
	{
		if (!locks) {
			throw new MTAccessException("Another user holds a lock on the objects.");
		}
		if (repository == null) {
			return;
		}
		// A blank or whitespace-only message is logged as null.
		String message = logMessage == null || logMessage.trim().isEmpty() ? null : logMessage;
		MTUserHeader user = repository.store().getCurrentUser();
		List<MTRevision> before = new ArrayList<>();
		for (MTDataObject o : all) {
			// A copy of the fields is taken because apply changes the live MTRevision in place; on
			// failure this copy becomes the object's revision.
			MTRevision r = new MTRevision(), now = o.getRevision();
			r.revision = now.revision;
			r.locked = now.locked;
			r.lockedContent = now.lockedContent;
			before.add(r);
		}
		// The log lengths are recorded so that a rollback can cut away exactly the entries that
		// apply appended.
		int[] logSizes = all.stream().mapToInt(o -> o.revisionLog.size()).toArray();
		try {
			MTRevisionLogEntry trigger = null;
			for (MTModel m : models) {
				MTRevisionLogEntry e = apply(m, user, message, null);
				// The first model's entry becomes the trigger. With 2 models and 3 symbols, both
				// models log the message, and each symbol logs a null message with that entry as
				// its trigger. Symbols carry the message themselves only when there are no models.
				trigger = trigger == null ? e : trigger;
			}
			for (MTSymbol s : symbols) {
				apply(s, user, trigger == null ? message : null, trigger);
			}
			repository.save();
		} catch (RuntimeException ex) {
			// not saved: the revisions and logs go back as they were, so that no later save writes them
			for (int i = 0; i < all.size(); i++) {
				all.get(i).revision = before.get(i);
				all.get(i).revisionLog.subList(logSizes[i], all.get(i).revisionLog.size()).clear();
			}
			throw ex;
		} finally {
			// The unlock runs on success and on failure alike, so the locks taken in the
			// constructor are released after every call that reaches the try block.
			repository.unlock(all);
		}
		MTModelStore ms = repository.store().getModelStore();
		MTSymbolStore ss = repository.store().getSymbolStore();
		for (MTModel m : models) {
			// A lock fires only revisionLocked. Every other type fires revisionChanged, which a
			// create precedes with revisionCreated and a revert with modelChanged. A change fires
			// revisionChanged only.
			if (type == OperationType.LOCK_REVISION) {
				ms.fireRevisionLocked(m, m.workspace, repository);
				continue;
			}
			if (type == OperationType.CREATE_REVISION) {
				ms.fireRevisionCreated(m, getSymbols(), m.workspace, repository);
			} else if (type == OperationType.REVERT_TO_REVISION) {
				ms.fireModelChanged(m, m.workspace, repository);
			}
			ms.fireRevisionChanged(m, m.workspace, repository);
		}
		for (MTSymbol s : symbols) {
			if (type == OperationType.LOCK_REVISION) {
				ss.fireRevisionLocked(s, s.workspace, repository);
				continue;
			}
			if (type == OperationType.CREATE_REVISION) {
				ss.fireRevisionCreated(s, getModels(), s.workspace, repository);
			} else if (type == OperationType.REVERT_TO_REVISION) {
				ss.fireSymbolChanged(s, new SymbolChangeEvent(s, s.workspace, repository));
			}
			ss.fireRevisionChanged(s, s.workspace, repository);
		}
	}

	/**
	 * Changes the object's live revision for this operation's type, appends the new log entry to
	 * the object's log, and returns that entry.
	 */
	private MTRevisionLogEntry apply(MTDataObject o, MTUserHeader user, String message, MTRevisionLogEntry trigger)
	{
		MTRevision r = o.getRevision();
		LogEventType event;
		switch (type) {
		case LOCK_REVISION:
			// The snapshot is the object serialized by Jackson without its revision state and log,
			// so a later revert leaves those two untouched.
			ObjectNode content = Json.MAPPER.valueToTree(o);
			content.remove("revision");
			content.remove("revisionLog");
			r.lockedContent = content;
			r.locked = true;
			event = LogEventType.LOCKED;
			break;
		case CHANGE_REVISION:
			r.locked = false;
			event = LogEventType.CHANGES_IN_REVISION;
			break;
		case CREATE_REVISION:
			// For example, revision 3 becomes 4 and is opened for changes.
			r.revision++;
			r.locked = false;
			event = LogEventType.NEW_REVISION;
			break;
		// Handles REVERT_TO_REVISION. Without locked content nothing is restored, yet a REVERTED
		// entry is still logged.
		default:
			if (r.lockedContent != null) {
				try {
					// readerForUpdating merges the snapshot into the existing object, so fields
					// missing from the snapshot, such as revision and revisionLog, keep their
					// current values.
					Json.MAPPER.readerForUpdating(o).readValue(r.lockedContent);
				} catch (java.io.IOException ex) {
					throw new MTAccessException("Cannot revert " + o.getTitle(), ex);
				}
				o.workspace.attach(repository);
				r.locked = true;
			}
			event = LogEventType.REVERTED;
		}
		// The entry records the revision after the change, for example 4 after a create from 3.
		MTRevisionLogEntry entry = new MTRevisionLogEntry(user, event, r.revision, message, trigger);
		o.revisionLog.add(entry);
		return entry;
	}
}

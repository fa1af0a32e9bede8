/*
 * Queries on the content of a workspace: pick a kind (models(), symbols(), ...), select by IDs or all,
 * optionally keep only objects with a locked revision, then execute.
 */
package se.pelrabex.extensions.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

public class MTQuery
{
	private final MTWorkspace ws;

	MTQuery(MTWorkspace ws)
	{
		this.ws = ws;
	}

	public Selection<MTCompleteModel> models()
	{
		return new Selection<>(() -> ws.models, MTDataObject::getID);
	}

	public Selection<MTCompleteSymbol> symbols()
	{
		return new Selection<>(() -> ws.symbols, MTDataObject::getID);
	}

	public Selection<MTDocument> documents()
	{
		return new Selection<>(() -> ws.documents, MTDataObject::getID);
	}

	public Selection<MTDocumentType> documentTypes()
	{
		return new Selection<>(() -> ws.documentTypes, MTDataObject::getID);
	}

	public Selection<MTImage> images()
	{
		return new Selection<>(() -> ws.images, MTDataObject::getID);
	}

	public Selection<MTVariable> variables()
	{
		return new Selection<>(() -> ws.variables, MTDataObject::getID);
	}

	public Selection<MTList> lists()
	{
		return new Selection<>(() -> ws.lists, MTDataObject::getID);
	}

	/** The workspace's publish profiles as plain JSON objects (their "id" is the ID). */
	public Selection<Map<String, Object>> publishProfiles()
	{
		return new Selection<>(() -> ws.publishProfiles, p -> p.get("id") instanceof Number ? ((Number) p.get("id")).longValue() : 0);
	}

	public Selection<MTLayerType> layerTypes()
	{
		return new Selection<>(() -> ws.repository.layerTypes, MTDataObject::getID);
	}

	public Selection<MTAttributeType> attributeTypes()
	{
		return new Selection<>(() -> ws.repository.attributeTypes, MTDataObject::getID);
	}

	public Selection<MTTimestamp> timestamps()
	{
		return new Selection<>(() -> ws.repository.timestamps, t -> t.id);
	}

	/** The colour scheme the repository uses. */
	public Selection<MTColorScheme> colorSchemes()
	{
		return new Selection<>(() -> ws.repository.colorScheme == null ? Collections.emptyList()
				: Collections.singletonList(ws.repository.colorScheme), c -> 0);
	}

	public static class Selection<T>
	{
		private final Supplier<List<T>> source;
		private final ToLongFunction<T> idOf;
		private Collection<Long> ids;
		private Boolean earlierLocks;

		Selection(Supplier<List<T>> source, ToLongFunction<T> idOf)
		{
			this.source = source;
			this.idOf = idOf;
		}

		public Selection<T> select(Collection<Long> ids)
		{
			this.ids = new HashSet<>(ids);
			return this;
		}

		public Selection<T> selectAll()
		{
			ids = null;
			return this;
		}

		/**
		 * Keeps only models and symbols whose revision is locked; with includeEarlier also those that
		 * were locked in an earlier revision.
		 */
		public Selection<T> withLockedRevisions(boolean includeEarlier)
		{
			earlierLocks = includeEarlier;
			return this;
		}

		public Result<T> execute()
		{
			List<T> result = new ArrayList<>();
			for (T o : new ArrayList<>(source.get())) {
				if ((ids == null || ids.contains(idOf.applyAsLong(o))) && (earlierLocks == null || isLocked(o))) {
					result.add(o);
				}
			}
			return new Result<>(result, idOf);
		}

		private boolean isLocked(T o)
		{
			if (!(o instanceof MTDataObject)) {
				return false;
			}
			MTDataObject d = (MTDataObject) o;
			return d.getRevision().isLocked() || (earlierLocks && d.revisionLog.stream()
					.anyMatch(e -> e.eventType == MTRevisionLogEntry.LogEventType.LOCKED));
		}
	}

	public static class Result<T>
	{
		private final List<T> results;
		private final ToLongFunction<T> idOf;

		Result(List<T> results, ToLongFunction<T> idOf)
		{
			this.results = results;
			this.idOf = idOf;
		}

		public List<T> getResults()
		{
			return results;
		}

		/** The IDs of the results that are of the given type. */
		public List<Long> getIDs(Class<?> type)
		{
			return results.stream().filter(type::isInstance).map(idOf::applyAsLong).collect(Collectors.toList());
		}
	}
}

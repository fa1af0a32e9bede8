/*
 * Merges an imported object into an existing one with the same UUID, both in the store's JSON form.
 */
package se.pelrabex.extensions.merge;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MTMerger
{
	/** What the import does with a conflict: MERGED merges the imported object in, SKIPPED keeps the existing one. */
	public enum MergeResult
	{
		MERGED,
		SKIPPED
	}

	/**
	 * The existing object with the imported one's values: objects (titles, descriptions per language) are
	 * merged field by field, other values are the imported ones.
	 */
	public ObjectNode merge(ObjectNode existing, ObjectNode imported)
	{
		ObjectNode result = existing.deepCopy();
		for (Map.Entry<String, JsonNode> f : imported.properties()) {
			JsonNode old = result.get(f.getKey());
			if (old != null && old.isObject() && f.getValue().isObject()) {
				result.set(f.getKey(), merge((ObjectNode) old, (ObjectNode) f.getValue()));
			} else {
				result.set(f.getKey(), f.getValue());
			}
		}
		return result;
	}
}

/*
 * A conflict of an import: the existing and the imported object of type T (same UUID) in the store's
 * JSON form, and the fields in which they differ.
 */
package se.pelrabex.extensions.merge;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class MergeDifferences<T>
{
	private final ObjectNode existing;
	private final ObjectNode imported;

	public MergeDifferences(ObjectNode existing, ObjectNode imported)
	{
		this.existing = existing;
		this.imported = imported;
	}

	public ObjectNode getExisting()
	{
		return existing;
	}

	public ObjectNode getImported()
	{
		return imported;
	}

	/** The names of the imported fields whose values differ from the existing ones. */
	public List<String> getFields()
	{
		List<String> result = new ArrayList<>();
		imported.fieldNames().forEachRemaining(f -> {
			if (!Objects.equals(existing.get(f), imported.get(f))) {
				result.add(f);
			}
		});
		return result;
	}
}

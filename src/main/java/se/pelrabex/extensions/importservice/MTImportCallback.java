/*
 * Told of an import's progress, and asked what to do when imported content has the UUID of existing content.
 */
package se.pelrabex.extensions.importservice;

import se.pelrabex.extensions.merge.MTMerger;
import se.pelrabex.extensions.merge.MergeDifferences;

public interface MTImportCallback
{
	void update(String message, boolean indeterminate, int percent);

	<T> MTMerger.MergeResult conflict(MTMerger merger, Class<T> type, MergeDifferences<T> differences);
}

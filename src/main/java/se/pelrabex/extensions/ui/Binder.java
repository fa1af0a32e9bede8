/*
 * Pages in the middle of the main window are reached through this contract: listeners hear of
 * selection, pages are found by content or tag, opened, and closed with an optional
 * unsaved-changes check and a callback.
 */
package se.pelrabex.extensions.ui;

import java.util.List;
import java.util.Optional;

/**
 * The pages shown in the middle of the main window.
 */
public interface Binder
{
	void addBinderListener(BinderListener l);

	void removeBinderListener(BinderListener l);

	Page<?> getSelectedPage();

	List<Page<?>> findAllPages();

	Page<?> findPageByContent(Object content);

	/**
	 * Unlike findPageByContent, a missing tag yields an empty Optional.
	 */
	Optional<Page<?>> findPageByTag(String tag);

	void openPage(Page<?> page);

	void openAttachedPage(Page<?> page, int relativePosition);

	void closePage(Page<?> page, boolean checkForUnsavedChanges, Runnable callback);

	void closeCurrentPage(boolean checkForUnsavedChanges, Runnable callback);

	void closeAllPages(boolean checkForUnsavedChanges, Runnable callback);

	void closeOtherPages(boolean checkForUnsavedChanges, Runnable callback);
}

/*
 * Implements Binder as a no-op for command-line runs: listener registration is ignored, lookups
 * return null, false, an empty list or an empty Optional, and every open or close call does
 * nothing.
 */
package galvovan.cli;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.BinderListener;
import se.pelrabex.extensions.ui.Page;

/**
 * Empty binder used for running Galvovan in command-line mode.
 */
public class CLIBinder implements Binder
{
	@Override
	public void addBinderListener(BinderListener l) {}

	@Override
	public void removeBinderListener(BinderListener l) {}

	@Override
	public Page getSelectedPage() {return null;}

	public boolean isAttached(Page page) {return false;}

	public Page findPage(Page page) {return null;}

	/**
	 * A new list is made on each call, so a caller that adds to it changes nothing shared.
	 */
	@Override
	public List<Page<?>> findAllPages() {return new ArrayList<>();}

	@Override
	public Page findPageByContent(Object content) {return null;}

	@Override
	public Optional<Page<?>> findPageByTag(String tag) {return Optional.empty();}

	@Override
	public void openPage(Page page) {}

	public void openAttachedPage(Page page) {}

	@Override
	public void openAttachedPage(Page page, int relativePosition) {}

	public void openPageAt(Page page, int relativePosition) {}

	/**
	 * The callback is never run, here or in the other close methods, so any work a caller chains
	 * onto it does not happen.
	 */
	@Override
	public void closePage(Page page, boolean checkForUnsavedChanges, Runnable callback) {}

	public void closePage(Page page, boolean checkForUnsavedChanges, Runnable callback, boolean forceClose) {}

	@Override
	public void closeCurrentPage(boolean checkForUnsavedChanges, Runnable callback) {}

	@Override
	public void closeAllPages(boolean checkForUnsavedChanges, Runnable callback) {}

	@Override
	public void closeOtherPages(boolean checkForUnsavedChanges, Runnable callback) {}
}

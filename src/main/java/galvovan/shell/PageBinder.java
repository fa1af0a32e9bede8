package galvovan.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTabbedPane;

import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.BinderListener;
import se.pelrabex.extensions.ui.Page;

/**
 * The Binder of the main window: its pages as tabs. The stand-in pages have no unsaved changes, so
 * closing never asks to save.
 */
public class PageBinder extends JTabbedPane implements Binder {

	private final List<Page<?>> pages = new ArrayList<>();
	private final List<BinderListener> listeners = new CopyOnWriteArrayList<>();

	public PageBinder() {
		addChangeListener(e -> {
			Page<?> page = getSelectedPage();
			listeners.forEach(l -> l.pageSelected(page));
		});
	}

	@Override
	public void addBinderListener(BinderListener l) {
		listeners.add(l);
	}

	@Override
	public void removeBinderListener(BinderListener l) {
		listeners.remove(l);
	}

	@Override
	public Page<?> getSelectedPage() {
		int index = getSelectedIndex();
		return index < 0 || index >= pages.size() ? null : pages.get(index);
	}

	@Override
	public List<Page<?>> findAllPages() {
		return new ArrayList<>(pages);
	}

	@Override
	public Page<?> findPageByContent(Object content) {
		return pages.stream().filter(p -> Objects.equals(p.getContent(), content)).findFirst().orElse(null);
	}

	@Override
	public Optional<Page<?>> findPageByTag(String tag) {
		return pages.stream().filter(p -> Objects.equals(p.getTag(), tag)).findFirst();
	}

	/** Adds the page as the last tab (unless it is open) and selects it. */
	@Override
	public void openPage(Page<?> page) {
		openPageAt(page, pages.size());
	}

	/** Adds the page relativePosition tabs after the selected one (unless it is open) and selects it. */
	@Override
	public void openAttachedPage(Page<?> page, int relativePosition) {
		openPageAt(page, Math.max(0, Math.min(pages.size(), getSelectedIndex() + relativePosition)));
	}

	private void openPageAt(Page<?> page, int index) {
		if (!pages.contains(page)) {
			pages.add(index, page);
			insertTab(page.getTitle(), null, page.getComponent(), null, index);
		}
		setSelectedIndex(pages.indexOf(page));
	}

	@Override
	public void closePage(Page<?> page, boolean checkForUnsavedChanges, Runnable callback) {
		removePage(page);
		if (callback != null) {
			callback.run();
		}
	}

	@Override
	public void closeCurrentPage(boolean checkForUnsavedChanges, Runnable callback) {
		Page<?> page = getSelectedPage();
		if (page != null) {
			removePage(page);
		}
		if (callback != null) {
			callback.run();
		}
	}

	@Override
	public void closeAllPages(boolean checkForUnsavedChanges, Runnable callback) {
		findAllPages().forEach(this::removePage);
		if (callback != null) {
			callback.run();
		}
	}

	@Override
	public void closeOtherPages(boolean checkForUnsavedChanges, Runnable callback) {
		Page<?> current = getSelectedPage();
		findAllPages().stream().filter(p -> p != current).forEach(this::removePage);
		if (callback != null) {
			callback.run();
		}
	}

	/** Shows the pages' titles again (after a change of language or content). */
	public void updateTitles() {
		for (int i = 0; i < pages.size(); i++) {
			setTitleAt(i, pages.get(i).getTitle());
		}
	}

	private void removePage(Page<?> page) {
		int index = pages.indexOf(page);
		if (index >= 0) {
			pages.remove(index);
			removeTabAt(index);
			page.dispose();
		}
	}
}

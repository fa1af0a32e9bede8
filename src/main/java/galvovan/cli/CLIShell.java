/*
 * Implements Shell for running without a window. Status, progress, notification, open, edit and
 * close calls do nothing, and queries return fixed answers: no frame, not busy and the MODELING
 * state. Only the current language is looked up, from the store given to the constructor.
 */
package galvovan.cli;

import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.swing.JFrame;

import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;

/**
 * Empty shell used for running Galvovan in command-line mode.
 */
public class CLIShell implements Shell
{
	/**
	 * Used only by getCurrentLanguage, so a null store fails only when that method is called.
	 */
	private final MTStore store;

	public CLIShell(MTStore store)
	{
		this.store = store;
	}

	@Override
	public void showIcon(StatusIcon icon) {}

	@Override
	public void removeIcon(StatusIcon icon) {}

	@Override
	public void showProgress(StatusProgress progress) {}

	@Override
	public void showProgress(Future f, String text) {}

	@Override
	public void addNotification(ShellNotification notification) {}

	@Override
	public void open(MTModelHeader model) throws IllegalStateException {}

	public void open(Page page) throws IllegalStateException {}

	public void edit(Object toEdit, int x, int y, String requestedContext, Consumer onSave) {}

	public void edit( Object toEdit, String requestedContext, Consumer onSave ) {}

	public void editProperties(MTModelHeader model) throws IllegalStateException {}

	public void close(MTModelHeader model) throws IllegalStateException {}

	public void close(Page page) throws IllegalStateException {}

	/**
	 * Delegates on each call instead of caching, so the answer follows whatever the store holds at
	 * that moment.
	 */
	public MTLanguage getCurrentLanguage() throws IllegalStateException
	{
		return store.getCurrentLanguage();
	}

	@Override
	public JFrame getShellFrame() throws IllegalStateException {return null;}

	public boolean isBusy() {return false;}

	@Override
	public void setBusy(boolean isBusy) {}

	@Override
	public void switchWorkspace(MTWorkspace workspace) {}

	/**
	 * Fixed answer: setBusy and switchWorkspace are ignored, so nothing here ever changes it.
	 */
	@Override
	public ShellState getState() {return ShellState.MODELING;}
}

package se.pelrabex.extensions.ui;

import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JFrame;

import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * The main window of an open repository, as seen by the rest of the program and by extensions.
 */
public interface Shell
{
	void showIcon(StatusIcon icon);

	void removeIcon(StatusIcon icon);

	void showProgress(StatusProgress progress);

	void showProgress(Future<?> f, String text);

	void addNotification(ShellNotification notification);

	void open(MTModelHeader model) throws IllegalStateException;

	void edit(Object toEdit, int x, int y, String requestedContext, Consumer<Object> onSave);

	void edit(Object toEdit, String requestedContext, Consumer<Object> onSave);

	default void edit(Object toEdit, int x, int y, String requestedContext)
	{
		edit(toEdit, x, y, requestedContext, null);
	}

	default void edit(Object toEdit, String requestedContext)
	{
		edit(toEdit, requestedContext, null);
	}

	JFrame getShellFrame() throws IllegalStateException;

	void setBusy(boolean isBusy);

	void switchWorkspace(MTWorkspace workspace);

	ShellState getState();

	/** What the shell is showing. */
	enum ShellState
	{
		MODELING
	}

	/** An icon shown in the shell's status area. */
	class StatusIcon
	{
		private final Icon icon;
		private final String toolTip;

		public StatusIcon(Icon icon, String toolTip)
		{
			this.icon = icon;
			this.toolTip = toolTip;
		}

		public Icon getIcon()
		{
			return icon;
		}

		public String getToolTip()
		{
			return toolTip;
		}
	}

	/** A running task shown in the shell's status area; percent -1 means indeterminate. */
	class StatusProgress
	{
		private final String text;
		private volatile int percent = -1;

		public StatusProgress(String text)
		{
			this.text = text;
		}

		public String getText()
		{
			return text;
		}

		public int getPercent()
		{
			return percent;
		}

		public void setPercent(int percent)
		{
			this.percent = percent;
		}
	}
}

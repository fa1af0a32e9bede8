package se.pelrabex.extensions.ui.widgets;

import java.awt.Component;
import java.util.List;

import javax.swing.JDialog;

/**
 * Creates choosers of repository content (models, symbols...).
 */
public interface WidgetFactory
{
	<T> JDialog createChooserDialog(Class<T> type, boolean multiSelection, List<T> selected,
			ChooserDialogCallback<T> callback, Component owner, boolean modal, boolean centerOnOwner);

	<T> MultiChooserWidget<T> getMultiChooserWidget(Class<T> type);
}

/*
 * Builds choosers of the current workspace's models for extensions: a list dialog that reports a
 * single or multiple choice to a callback, and a check-box table widget whose choice is read on
 * demand. Both take their rows from models(), which queries the store afresh and sorts by title.
 * Both accept only MTModelHeader as the chosen type. The dialog is returned unshown, and its OK,
 * Cancel, window close and double-click all funnel into the OK and Cancel listeners.
 */
package galvovan.widgets;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.ui.widgets.ChooserCallback;
import se.pelrabex.extensions.ui.widgets.ChooserDialogCallback;
import se.pelrabex.extensions.ui.widgets.MultiChooserWidget;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.table.UISelectAllTableHeader;

/**
 * The program's WidgetFactory service: choosers of the models of the open workspace.
 */
public class DefaultWidgetFactory implements WidgetFactory {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    @Override
    @SuppressWarnings("unchecked")
    public <T> JDialog createChooserDialog(Class<T> type, boolean multiSelection, List<T> selected,
            ChooserDialogCallback<T> callback, Component owner, boolean modal, boolean centerOnOwner) {
        checkType(type);
        // A null owner stays null, and a non-window owner is replaced by its enclosing window,
        // which is null when it has none; a null window falls through to the Frame constructor.
        Window window = owner == null || owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
        UIDialog dialog = window instanceof Dialog ? new UIDialog((Dialog) window, modal) : new UIDialog((Frame) window, modal);
        List<MTModelHeader> models = models();
        JList<MTModelHeader> list = new JList<>(models.toArray(new MTModelHeader[0]));
        list.setSelectionMode(multiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        if (selected != null) {
            for (T value : selected) {
                // Preselection matches by equals against the listed models; values not among them
                // are skipped.
                int i = models.indexOf(value);
                if (i >= 0) {
                    list.addSelectionInterval(i, i);
                }
            }
        }
        JButton ok = new JButton(langBundle.getString("Ok"));
        JButton cancel = new JButton(langBundle.getString("Cancel"));
        ok.addActionListener(e -> {
            // With nothing selected, OK does nothing and the dialog stays open.
            if (!list.isSelectionEmpty()) {
                dialog.dispose();
                callback.done((List<T>) list.getSelectedValuesList());
            }
        });
        cancel.addActionListener(e -> {
            dialog.dispose();
            callback.cancelled();
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // A double click acts as OK, with the same empty-selection rule.
                    ok.doClick();
                }
            }
        });
        // Closing the window is routed through Cancel, so the callback hears cancelled instead of
        // nothing.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel.doClick();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter presses OK.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setSize(360, 400);
        if (centerOnOwner) {
            dialog.setLocationRelativeTo(owner);
        }
        // The dialog is not shown here; the caller makes it visible, which blocks when it is
        // modal.
        return dialog;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> MultiChooserWidget<T> getMultiChooserWidget(Class<T> type) {
        checkType(type);
        // The unchecked cast holds because checkType has rejected every type but MTModelHeader.
        return (MultiChooserWidget<T>) new ModelMultiChooser();
    }

    private static void checkType(Class<?> type) {
        if (type != MTModelHeader.class) {
            throw new IllegalArgumentException("No chooser for " + type.getName());
        }
    }

    /** The models of the open workspace by title. */
    private static List<MTModelHeader> models() {
        List<MTModelHeader> models = new ArrayList<>(ExtensionFramework.getStore().getCurrentWorkspace().createQuery()
                .models().selectAll().execute().getResults());
        // Titles sort without regard to case, so alpha, Beta, gamma keep that order rather than
        // Beta coming first.
        models.sort(Comparator.comparing(MTModelHeader::getTitle, String.CASE_INSENSITIVE_ORDER));
        return models;
    }

    /** A table of the workspace's models with a check box each. */
    private static class ModelMultiChooser implements MultiChooserWidget<MTModelHeader> {

        /**
         * Loaded once per widget; row i of the table shows models.get(i), which findChosenValues
         * relies on.
         */
        private final List<MTModelHeader> models = models();
        private final JPanel panel = new JPanel(new BorderLayout());
        private final DefaultTableModel tableModel = new DefaultTableModel(new Object[]{" ", langBundle.getString("Model")}, 0) {
            @Override
            public Class<?> getColumnClass(int column) {
                // The Boolean class makes the table draw and edit column 0 as check boxes.
                return column == 0 ? Boolean.class : Object.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the check boxes can be changed; the model column is read-only.
                return column == 0;
            }
        };

        ModelMultiChooser() {
            models.forEach(m -> tableModel.addRow(new Object[]{false, m}));
            JTable table = new JTable(tableModel);
            table.getColumnModel().getColumn(0).setMaxWidth(30);
            // The header of the check-box column is a select-all control.
            table.getColumnModel().getColumn(0).setHeaderRenderer(new UISelectAllTableHeader(table.getTableHeader()));
            panel.add(new JScrollPane(table), BorderLayout.CENTER);
        }

        @Override
        public JComponent getChooserComponent() {
            return panel;
        }

        @Override
        public void findChosenValues(ChooserCallback<MTModelHeader> callback) {
            List<MTModelHeader> chosen = new ArrayList<>();
            for (int i = 0; i < models.size(); i++) {
                // Boolean.TRUE.equals also treats a null cell as unchecked.
                if (Boolean.TRUE.equals(tableModel.getValueAt(i, 0))) {
                    chosen.add(models.get(i));
                }
            }
            // The callback is answered at once, on the calling thread.
            callback.done(chosen);
        }

        @Override
        public void reset() {
            for (int i = 0; i < models.size(); i++) {
                // Unchecks every row; the model list itself is not reloaded.
                tableModel.setValueAt(false, i, 0);
            }
        }
    }
}

/*
 * Builds a read-only, two-column table of keyboard shortcuts by walking the menu bar of the parent
 * frame, recursing into submenus, and shows each accelerator as modifier text plus key text. The
 * table model is filled once in the constructor, so later menu changes do not appear. A parent
 * that is not a JFrame, or that has no menu bar, gives an empty table.
 */
package galvovan;

import galvovan.language.Babel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.mt.ui.dialog.UIDialog;

/**
 * Lists the keyboard shortcuts of the menus of the window that opens it.
 */
public class ShortcutsDialog extends UIDialog {

    /**
     * Loaded when the class initialises, so every dialog's texts come from the bundle Babel
     * returned at that moment.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    public ShortcutsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        DefaultTableModel model = new DefaultTableModel(new Object[]{
            langBundle.getString("ShortcutsDialog.shortcut"), langBundle.getString("ShortcutsDialog.action")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Returning false keeps the listed shortcuts from being edited in place.
                return false;
            }
        };
        // UIDialog accepts any Frame, but only a JFrame exposes getJMenuBar, hence the check.
        if (parent instanceof JFrame && ((JFrame) parent).getJMenuBar() != null) {
            for (String[] row : findShortcuts(((JFrame) parent).getJMenuBar())) {
                model.addRow(row);
            }
        }
        table.setModel(model);
    }

    /**
     * @return each menu item with a keyboard shortcut, as {shortcut, item text}
     */
    static List<String[]> findShortcuts(JMenuBar menuBar) {
        List<String[]> rows = new ArrayList<>();
        // Menus are visited in bar order and items from top to bottom, so the rows follow the
        // on-screen order.
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            addShortcuts(menuBar.getMenu(i), rows);
        }
        return rows;
    }

    private static void addShortcuts(JMenu menu, List<String[]> rows) {
        // getItem returns null for separators and for entries that are not menu items, and a bar
        // slot may hold no JMenu, hence the null checks.
        for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            // A JMenu is itself a JMenuItem, so submenus are checked first and walked depth first;
            // a submenu's own accelerator is not listed.
            if (item instanceof JMenu) {
                addShortcuts((JMenu) item, rows);
            } else if (item != null && item.getAccelerator() != null) {
                KeyStroke ks = item.getAccelerator();
                String mods = java.awt.event.InputEvent.getModifiersExText(ks.getModifiers());
                String key = java.awt.event.KeyEvent.getKeyText(ks.getKeyCode());
                // AWT supplies the modifier and key text. With no modifiers only the key is shown;
                // otherwise the two are joined by "+", for example "Ctrl+S".
                rows.add(new String[]{mods.isEmpty() ? key : mods + "+" + key, item.getText()});
            }
        }
    }

    private void initComponents() {
        scrollPane = new JScrollPane();
        table = new JTable();
        closeButton = new JButton();

        // Disposing on close releases the dialog, so each opening needs a new instance.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(langBundle.getString("ShortcutsDialog.title"));
        scrollPane.setViewportView(table);
        closeButton.setText(langBundle.getString("Close"));
        closeButton.addActionListener((ActionEvent evt) -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane stretches with the window, while the Close button keeps its size and
        // aligns to the right edge below it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(closeButton))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(closeButton)
                .addContainerGap())
        );
        pack();
    }

    private JButton closeButton;
    private JScrollPane scrollPane;
    private JTable table;
}

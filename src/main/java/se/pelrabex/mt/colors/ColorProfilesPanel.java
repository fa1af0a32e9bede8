/*
 * Builds a two-column check-box table of colour schemes gathered from the store's server and local
 * server, and reports which rows are ticked. The constructor fills two parallel lists, profiles
 * and checked, that the inner table model reads and writes by row index, so row i shows
 * profiles.get(i) with its tick in checked.get(i). getSelectedProfiles walks the same lists and
 * returns the ticked schemes in row order.
 */
package se.pelrabex.mt.colors;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTColorSchemeHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.mt.ui.table.UISelectAllTableHeader;

/**
 * The colour profiles to pick from: the colour schemes of the server and the .clr files of the
 * settings folder's "color profiles" folder, each with a check box.
 */
public class ColorProfilesPanel extends JPanel {

    /**
     * One scheme per distinct title, index-aligned with checked, which gets one entry for each add
     * here.
     */
    private final List<MTColorSchemeHeader> profiles = new ArrayList<>();
    private final List<Boolean> checked = new ArrayList<>();

    public ColorProfilesPanel(Window owner) {
        MTStore store = ExtensionFramework.getStore();
        // Server schemes come first, so when both sides have a title the server's header is the
        // one kept.
        List<MTColorSchemeHeader> all = new ArrayList<>(store.getServer().findColorSchemes());
        all.addAll(store.getLocalServer().findColorSchemes());
        for (MTColorSchemeHeader profile : all) {
            // Keeps the first scheme of each title: with server "Blue" and local "Blue" and
            // "Green", the rows are the server's Blue, then the local Green.
            if (profiles.stream().noneMatch(p -> p.getTitle().equals(profile.getTitle()))) {
                profiles.add(profile);
                checked.add(false);
            }
        }
        JTable table = new JTable(new ProfileModel());
        table.getColumnModel().getColumn(0).setMaxWidth(30);
        table.getColumnModel().getColumn(0).setHeaderRenderer(new UISelectAllTableHeader(table.getTableHeader()));
        // Selected rows look like the others, so only the check box shows the choice.
        table.setSelectionBackground(table.getBackground());
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * @return the checked colour profiles
     */
    public List<MTColorSchemeHeader> getSelectedProfiles() {
        List<MTColorSchemeHeader> result = new ArrayList<>();
        for (int i = 0; i < profiles.size(); i++) {
            if (checked.get(i)) {
                result.add(profiles.get(i));
            }
        }
        return result;
    }

    private class ProfileModel extends AbstractTableModel {

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return profiles.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return columnIndex == 0 ? checked.get(rowIndex) : profiles.get(rowIndex).getTitle();
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // JTable edits only column 0 (see isCellEditable), whose class is Boolean, so aValue
            // arrives as a Boolean.
            checked.set(rowIndex, (Boolean) aValue);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return columnIndex == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 0;
        }

        @Override
        public String getColumnName(int column) {
            // Column 0's header is a single space; column 1's title is read from the language
            // bundle on each call.
            return column == 0 ? " " : Babel.getInstance().getLanguageBundle().getString("Color_profiles");
        }
    }
}

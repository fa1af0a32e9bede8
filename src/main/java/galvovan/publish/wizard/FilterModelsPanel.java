/*
 * A wizard page that narrows which models and description types get published. The constructor
 * swaps in DescriptionTableModel. init() keeps wizard navigation disabled until load() has fetched
 * the attribute types on a background thread and handed them to the table on the event thread.
 * calculateFilters() takes the models and start model from the previous step, records unchecked
 * description types as excluded and, when only locked models are wanted, re-queries the workspace
 * for both. The getters then expose what it computed. calculateFilters relies on load() having
 * finished whenever the description filter is switched on, because collectExcluded then walks
 * descTypeList.
 */
package galvovan.publish.wizard;

import galvovan.language.Babel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAttributeType;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.mt.ui.table.UISelectAllTableHeader;

/**
 * Logic to filter the models to export.
 *
 */
public class FilterModelsPanel extends JPanel {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private PublishWizard wizard;
    /**
     * Set on the event thread once the description types arrive; init() uses it to decide between
     * locking navigation and starting the load, or enabling navigation at once.
     */
    private boolean isLoaded = false;
    /**
     * Null until load() finishes. While null, DescriptionTableModel shows a single "Loading..."
     * row. Afterwards, table row i describes element i.
     */
    private List<MTAttributeType> descTypeList;
    private DescriptionTableModel descModel;
    /**
     * Holds the UUIDs of unchecked description types. The same set instance is cleared and
     * refilled on every calculateFilters call, so a reference obtained from
     * getExcludedDescriptionTypes sees later recalculations.
     */
    private volatile Set<String> excludedDescriptionTypes = new HashSet<String>();
    /**
     * Null until calculateFilters runs; then either the very set passed in, or a new set holding
     * the query result when only locked models are wanted.
     */
    private volatile Set<Long> models;
    public long startModelID;

    /**
     * Creates new form FilterModelsPanel
     */
    public FilterModelsPanel(PublishWizard wizard) {
        this.wizard = wizard;
        initComponents();
        // Replaces the four-column placeholder model built in initComponents; column 0 becomes the
        // check box column and column 1 the type title.
        descriptionTable.setModel(descModel = new DescriptionTableModel());
        // Keeps the check box column narrow, at most 30 pixels.
        descriptionTable.getColumnModel().getColumn(0).setMaxWidth(30);
        descriptionTable.getColumnModel().getColumn(0).setHeaderRenderer(new UISelectAllTableHeader(descriptionTable.getTableHeader()));
    }

    /**
     * Sets the wizard title and loads the description types on first use.
     */
    public void init() {
        wizard.setTitle(langBundle.getString("PublishWizard.chooseModels"));
        // First visit: both buttons stay disabled until the background load re-enables them. Later
        // visits find the list already loaded and enable them directly.
        if (!isLoaded) {
            wizard.setPreviousEnabled(false);
            wizard.setNextEnabled(false);
            load();
        } else {
            wizard.setPreviousEnabled(true);
            wizard.setNextEnabled(true);
        }
    }

    /**
     * Excluded types are collected first. Without the only-locked option, models and start model
     * are stored exactly as given. With it, the model set becomes the IDs returned by a workspace
     * query using withLockedRevisions(false). For example, if models is {1, 2, 3} and the query
     * returns {1, 3}, models becomes {1, 3}.
     */
    public void calculateFilters(Set<Long> modelsBeforeFilter, long startModelBeforeFilter) {
        collectExcluded();

        this.models = modelsBeforeFilter;
        this.startModelID = startModelBeforeFilter;

        if (onlyLockedButton.isSelected()) {
            List<Long> asList = new ArrayList<Long>(models);
            this.models = new HashSet<Long>(ExtensionFramework.getStore().
                    getCurrentWorkspace().createQuery().models().select(asList).
                    withLockedRevisions(false).execute().getIDs(MTModelHeader.class));

            // The start model goes through the same query on its own, so its result can be checked
            // separately from the model set.
            List<Long> toFilter = new ArrayList<Long>();
            toFilter.add(this.startModelID);
            Set<Long> startModelSet = new HashSet<Long>(ExtensionFramework.getStore().
                    getCurrentWorkspace().createQuery().models().select(toFilter).
                    withLockedRevisions(false).execute().getIDs(MTModelHeader.class));

            // An empty result leaves startModelID at the unfiltered value. The message is queued
            // with invokeLater, so it shows on the event thread after this method returns, and it
            // re-enables navigation.
            if (startModelSet.isEmpty()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        invalidStartModel();
                    }
                });

            } else {
                // Otherwise the first ID the query returned becomes the start model ID.
                startModelID = startModelSet.iterator().next();
            }
        }
    }

    public boolean isPublishOnlyLockedModels() {
        return onlyLockedButton.isSelected();
    }

    /**
     * Returns null if calculateFilters has not run yet.
     */
    public Set<Long> getSelectedModels() {
        return models;
    }

    public long getStartModelID() {
        return startModelID;
    }

    public Set<String> getExcludedDescriptionTypes() {
        return excludedDescriptionTypes;
    }

    /**
     * Re-enables navigation and tells the user that the start model has no
     * locked version.
     */
    private void invalidStartModel() {
        wizard.setPreviousEnabled(true);
        wizard.setNextEnabled(true);
        JOptionPane.showMessageDialog(this, langBundle.getString("There_is_no_locked_version_of_the_start_model."), langBundle.getString("Invalid_start_model"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Collects a list containing all excluded description types. From all
     * non-checked description types.
     */
    private void collectExcluded() {
        // Cleared first so that types checked again since the previous call drop out of the set.
        excludedDescriptionTypes.clear();

        // With the filter switched off, nothing is excluded, whatever the check boxes show.
        if (descriptionButton.isSelected()) {
            // Index i addresses both descTypeList and the model's checked list. This works because
            // createCheckedList builds exactly one entry per type.
            for (int i = 0; i < descTypeList.size(); i++) {
                if (!descModel.isChecked(i)) {
                    excludedDescriptionTypes.add(descTypeList.get(i).getUUID());
                }
            }
        }
    }

    /**
     * Loads the description types in the background to populate the panel.
     */
    private void load() {
        // The repository query runs on a plain thread so the dialog stays responsive. Everything
        // that touches the table or fields is done inside invokeLater on the event thread.
        // descTypeList must be assigned before createCheckedList, which sizes its list from it.
        // fireTableDataChanged then makes the table read the new row count. isLoaded is set last.
        new Thread() {
            @Override
            public void run() {
                final List<MTAttributeType> dList = ExtensionFramework.getStore().getCurrentRepository().findAttributeTypes();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        descTypeList = dList;
                        descModel.createCheckedList();
                        descModel.fireTableDataChanged();
                        wizard.setPreviousEnabled(true);
                        wizard.setNextEnabled(true);
                        isLoaded = true;
                    }
                });
            }
        }.start();
    }

    /**
     * Table model for the associated table.
     */
    private class DescriptionTableModel extends AbstractTableModel {

        /**
         * One flag per description type, all true at first; null until createCheckedList runs.
         */
        private List<Boolean> checked;

        public int getColumnCount() {
            return 2;
        }

        public boolean isChecked(int row) {
            return checked.get(row);
        }

        /**
         * Every type starts checked, so all are included until the user unchecks some; calling
         * this again discards earlier choices.
         */
        public void createCheckedList() {
            checked = new ArrayList<Boolean>();
            for (int i = 0; i < descTypeList.size(); i++) {
                checked.add(true);
            }
        }

        /**
         * While loading, the one placeholder row shows an unchecked box and the "Loading..." text.
         */
        public Object getValueAt(int aRow, int aColumn) {
            if (descTypeList == null) {
                return (aColumn == 0 ? false : langBundle.getString("Loading..."));
            }
            MTAttributeType type = descTypeList.get(aRow);
            return (aColumn == 0 ? checked.get(aRow) : type.getTitle());
        }

        @Override
        public void setValueAt(Object aObject, int aRow, int aColumn) {
            // Only column 0 is editable, so the value here is the Boolean from the check box
            // editor; the row event repaints that row.
            checked.set(aRow, (Boolean) aObject);
            fireTableRowsUpdated(aRow, aRow);
        }

        @Override
        public String getColumnName(int columnIndex) {
            // The check box column gets a blank header.
            return (columnIndex == 0 ? " " : langBundle.getString("Description_type"));
        }

        public int getRowCount() {
            // One placeholder row while loading, otherwise one row per description type.
            return (descTypeList == null ? 1 : descTypeList.size());
        }

        @Override
        public Class<?> getColumnClass(int aCol) {
            // Declaring Boolean for column 0 makes JTable render and edit that column as check
            // boxes.
            return (aCol == 0 ? Boolean.class : Object.class);
        }

        @Override
        public boolean isCellEditable(int aRow, int aColumn) {
            // the loading row has no check box
            return (aColumn == 0 && descTypeList != null);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        descriptionTable = new JTable();
        descriptionButton = new JCheckBox();
        onlyLockedButton = new JCheckBox();

        descriptionTable.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        // The table stays disabled until the description filter box is ticked; the item listener
        // below toggles it.
        descriptionTable.setEnabled(false);
        jScrollPane2.setViewportView(descriptionTable);

        descriptionButton.setText(langBundle.getString("Show_only_the_following_description_types"));
        descriptionButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                descriptionButtonItemStateChanged(evt);
            }
        });

        onlyLockedButton.setText(langBundle.getString("PublishFilterPanel.onlyLockedButton.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(onlyLockedButton)
                .addComponent(descriptionButton))
                .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(onlyLockedButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(descriptionButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(23, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void descriptionButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_descriptionButtonItemStateChanged
        // Enabled only while the description filter is selected, so the check boxes cannot be
        // changed when collectExcluded would ignore them anyway.
        descriptionTable.setEnabled((evt.getStateChange() == ItemEvent.SELECTED));
    }//GEN-LAST:event_descriptionButtonItemStateChanged
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox descriptionButton;
    private JTable descriptionTable;
    private JScrollPane jScrollPane2;
    private JCheckBox onlyLockedButton;
    // End of variables declaration//GEN-END:variables
}

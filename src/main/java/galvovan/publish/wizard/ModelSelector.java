/*
 * A panel where the user publishes either all models or a chosen subset, the subset optionally
 * widened by its breakdowns. The chooser widget arrives asynchronously: the constructor asks an
 * OSGi service binder, on a background task, to deliver a WidgetFactory to setWidgetFactory, which
 * installs the chooser on the event thread. load() fetches every model ID with a SwingWorker and
 * then notifies the listener. retrieveSelectedModels answers through a callback, taking IDs from
 * allModelIDs or from the chooser's chosen headers. Since allModelIDs stays empty until the worker
 * completes, asking for all models before loadCompleted yields an empty list.
 */
package galvovan.publish.wizard;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.dynamicjava.osgi.service_binding_utils.OsgiServiceBinder;
import org.dynamicjava.osgi.service_binding_utils.ServiceFilter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.ui.widgets.ChooserCallback;
import se.pelrabex.extensions.ui.widgets.MultiChooserWidget;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * A panel presenting a filter to decide which models to be exported.
 *
 */
public class ModelSelector extends JPanel {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    /**
     * Empty until LoadWorker completes, then replaced by a new set of every model ID in the
     * current workspace.
     */
    private Set<Long> allModelIDs;
    /**
     * Set only after the listener has been called, so isLoaded() still returns false from inside
     * loadCompleted.
     */
    private boolean loaded = false;
    private ModelSelectorListener listener;
    /**
     * Null until a WidgetFactory is bound and supplies a chooser.
     */
    private MultiChooserWidget<MTModelHeader> modelChooser;

    public interface ModelSelectorListener {

        void loadCompleted();
    }

    /**
     * Creates new form ModelSelector
     */
    public ModelSelector(boolean includeRunnableModels) {
        initComponents();

        allModelIDs = new HashSet<Long>();

        // "All models" is selected in initComponents, so the chooser panel starts hidden.
        chooserPanel.setVisible(!allModelsButton.isSelected());

        OsgiServiceBinder binder = new OsgiServiceBinder(ExtensionFramework.getContext());
        // The binding runs on a background task, so the constructor returns before any chooser
        // exists. The method named here receives the WidgetFactory service.
        CompletableFuture.runAsync(() -> binder.bind(this, "setWidgetFactory", ServiceFilter.forInterface(WidgetFactory.class.getName())));
    }

    public void dispose() {
        if (modelChooser != null) {
            modelChooser.reset();
        }
    }

    /**
     * May be called from any thread; the body runs directly on the event thread or is queued onto
     * it. The panel is emptied first, so a later binding replaces the old chooser rather than
     * adding a second one. If the factory or its chooser is null, the panel is left empty.
     */
    public void setWidgetFactory(WidgetFactory widgets) {
        Runnable runner = new Runnable() {

            public void run() {

                chooserPanel.removeAll();

                if (widgets != null) {
                    modelChooser = widgets.getMultiChooserWidget(MTModelHeader.class);
                    if (modelChooser != null) {
                        ((JComponent) modelChooser.getChooserComponent().getComponents()[0]).setBorder(BorderFactory.createLineBorder(UIColorScheme.PELRABEX_BORDER_COLOR));
                        chooserPanel.add(modelChooser.getChooserComponent(), BorderLayout.CENTER);
                    }
                }
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }

    public void setFollowBreakdowns(boolean follow) {
        followBreakdownsButton.setSelected(follow);
    }

    public void setModelSelectorListener(ModelSelectorListener listener) {
        this.listener = listener;
    }

    public boolean isExportAll() {
        return allModelsButton.isSelected();
    }

    public boolean isFollowingBreakdowns() {
        return followBreakdownsButton.isSelected();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Each call starts a new worker whose result replaces allModelIDs.
     */
    public void load() {
        new LoadWorker().execute();
    }

    /**
     * Calls the provided callback with the list of models to export once it
     * has been collected.
     */
    public void retrieveSelectedModels(ChooserCallback<Long> callback) throws IllegalStateException {
        // Turns chosen headers into IDs. With "all" selected, chosenValue is ignored and
        // allModelIDs is returned. Otherwise, suppose headers with IDs 4 and 7 were chosen: with
        // breakdowns followed, the result is whatever findSubset returns for {4, 7}; without, it
        // is 4 and 7 in set order.
        ChooserCallback<MTModelHeader> decorator = new ChooserCallback<MTModelHeader>() {

            @Override
            public void done(List<MTModelHeader> chosenValue) {
                List<Long> result = new ArrayList<Long>();
                if (allModelsButton.isSelected()) {
                    result.addAll(allModelIDs);
                } else {
                    // Collecting into a set drops duplicate IDs before they reach the callback.
                    HashSet<Long> userSelectedModels = new HashSet<Long>();
                    for (MTModelHeader model : chosenValue) {
                        userSelectedModels.add(model.getID());
                    }
                    if (followBreakdownsButton.isSelected()) {
                        Set<Long> includingBreakdowns = getSubset(userSelectedModels);
                        result.addAll(includingBreakdowns);
                    } else {
                        result.addAll(userSelectedModels);
                    }
                }
                callback.done(result);
            }
        };
        // all models need no chooser, and without one nothing is chosen
        if (allModelsButton.isSelected() || modelChooser == null) {
            // When a subset is selected but no chooser exists, the callback gets an empty list, or
            // the subset of an empty set if breakdowns are followed.
            decorator.done(new ArrayList<MTModelHeader>());
        } else {
            // The callback runs whenever the chooser reports its values, which may be after this
            // method returns.
            modelChooser.findChosenValues(decorator);
        }
    }

    /**
     * Copies the workspace's findSubset result for the given IDs into a new set.
     */
    protected Set<Long> getSubset(Set<Long> modelIdList) {
        Set<Long> result = new HashSet<Long>();
        result.addAll(ExtensionFramework.getStore().getCurrentWorkspace().findSubset(modelIdList));
        return result;
    }

    /**
     * The workspace query runs off the event thread in doInBackground; done() runs on the event
     * thread.
     */
    private class LoadWorker extends SwingWorker<Collection<Long>, Void> {

        @Override
        protected Collection<Long> doInBackground() throws Exception {
            return ExtensionFramework.getStore().getCurrentWorkspace().findModelIDs();
        }

        @Override
        protected void done() {
            try {
                // get() rethrows a background failure as ExecutionException. In that case
                // allModelIDs and loaded stay unchanged, the listener is not called, and the error
                // is only logged.
                allModelIDs = new HashSet<Long>(get());

                if (listener != null) {
                    listener.loadCompleted();
                }
                loaded = true;
            } catch (InterruptedException ex) {
                Logger.getLogger(ModelSelector.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger(ModelSelector.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        allModelsButton = new JRadioButton();
        subsetButton = new JRadioButton();
        followBreakdownsButton = new JCheckBox();
        chooserPanel = new JPanel();

        buttonGroup1.add(allModelsButton);
        // "All models" is the default choice.
        allModelsButton.setSelected(true);
        allModelsButton.setText(langBundle.getString("All_models"));
        allModelsButton.setBorder(null);
        allModelsButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                allModelsButtonItemStateChanged(evt);
            }
        });

        buttonGroup1.add(subsetButton);
        subsetButton.setText(langBundle.getString("Subset_of_models"));
        subsetButton.setBorder(null);

        followBreakdownsButton.setSelected(true);
        followBreakdownsButton.setText(langBundle.getString("Follow_breakdowns"));
        followBreakdownsButton.setBorder(null);
        // Breakdowns start checked but disabled, because they only apply to a subset.
        followBreakdownsButton.setEnabled(false);

        chooserPanel.setLayout(new BorderLayout());

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(chooserPanel, GroupLayout.DEFAULT_SIZE, 478, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(subsetButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 270, Short.MAX_VALUE)
                .addComponent(followBreakdownsButton))
                .addComponent(allModelsButton))
                .addGap(0, 0, 0))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(allModelsButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(subsetButton)
                .addComponent(followBreakdownsButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chooserPanel, GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void allModelsButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_allModelsButtonItemStateChanged
        // Only allModelsButton has a listener. The two radio buttons share a group, so picking
        // "subset" deselects it, which shows the chooser and enables the breakdowns box.
        boolean enable = (evt.getStateChange() == ItemEvent.DESELECTED);
        chooserPanel.setVisible(enable);
        followBreakdownsButton.setEnabled((evt.getStateChange() == ItemEvent.DESELECTED));
    }//GEN-LAST:event_allModelsButtonItemStateChanged
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JRadioButton allModelsButton;
    private ButtonGroup buttonGroup1;
    private JPanel chooserPanel;
    private JCheckBox followBreakdownsButton;
    private JRadioButton subsetButton;
    // End of variables declaration//GEN-END:variables
}

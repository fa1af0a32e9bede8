/*
 * A publish-wizard page that lets the user pick one start model and a set of models. The start
 * model's UUID is kept in the repository property "publish.startModel". init reads that property,
 * a LoadWorker resolves the UUID to a model header off the event thread, and doUpdateModel stores
 * the result and shows its title and icon. Next stays disabled while the ModelSelector loads, and
 * each place that enables it checks that a start UUID is set. calculateModels later turns the
 * selection into IDs, resolves the start model ID, and then runs the caller's callback.
 */
package galvovan.publish.wizard;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.dynamicjava.osgi.service_binding_utils.OsgiServiceBinder;
import org.dynamicjava.osgi.service_binding_utils.ServiceFilter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extender.ExtensionsHelperImpl;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.widgets.ChooserCallback;
import se.pelrabex.extensions.ui.widgets.ChooserDialogCallback;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;
import se.pelrabex.mt.gui.DrawableIcon;

public final class ChooseModelsPanel extends javax.swing.JPanel {
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private PublishWizard wizard;
    /**
     * Set by the selector's load listener, so later calls to init skip reloading and only restore
     * the buttons.
     */
    private boolean isLoaded = false;
    private ModelSelector modelSelector;
    private Set<Long> selectedModels = new HashSet<>();
    /**
     * Stays null until a calculateModels callback has run.
     */
    private Long startModelID;

    /**
     * Null means no start model is chosen, and that keeps Next disabled.
     */
    private String startModelUUID;
    private WidgetFactory widgets;
    private MTStore store;
	private ExtensionsHelperImpl helper = new ExtensionsHelperImpl(ExtensionFramework.getContext());
    
    /**
     * Creates new form ChooseModelsPanel
     */
    public ChooseModelsPanel(final PublishWizard wizard) {
        this.wizard = wizard;
        this.store = ExtensionFramework.getStore();

        // Must run before the binding below, because setWidgetFactory touches startModelButton,
        // and before the cast, which needs modelsPanel to exist.
        initComponents();

		OsgiServiceBinder binder = new OsgiServiceBinder(ExtensionFramework.getContext());
        // The binder is handed the method name as a string, so renaming setWidgetFactory would
        // silently break the binding.
        binder.bind(this, "setWidgetFactory", ServiceFilter.forInterface(WidgetFactory.class.getName()));
        
        // initComponents creates modelsPanel as a ModelSelector, so this cast holds.
        modelSelector = (ModelSelector)modelsPanel;
        startModelLabel.setBorder(UIManager.getBorder("TextField.border"));
    }

    public void init() {
        wizard.setTitle(langBundle.getString("PublishWizard.chooseModels"));

        if (!isLoaded) {
            // Both buttons stay off until the selector reports that its load has finished.
            wizard.setNextEnabled(false);
            wizard.setPreviousEnabled(false);
        
            // Restores the start model chosen in an earlier session and resolves it in the
            // background.
            startModelUUID = store.getRepositoryConnection().getStringProperty("publish.startModel");
            
            if (startModelUUID != null) {
                updateModel();
            }
            
            modelSelector.setModelSelectorListener(new ModelSelector.ModelSelectorListener() {
                @Override
                public void loadCompleted() {
                    isLoaded = true;

                    wizard.setPreviousEnabled(true);
                    wizard.setNextEnabled(startModelUUID != null? true : false);
                }
            });
            modelSelector.load();
        } else {
            wizard.setPreviousEnabled(true);
            wizard.setNextEnabled(startModelUUID != null? true : false);            
        }
    }

    /**
     * The binder may call this from any thread, so the change is applied on the event thread. A
     * null factory disables the chooser button.
     */
    public void setWidgetFactory(final WidgetFactory widgets) {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                startModelButton.setEnabled(widgets != null);            
                ChooseModelsPanel.this.widgets = widgets;
            }
        };
        
        // Hack.... can be nasty.
        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }
    
    public Set<Long> getSelectedModels() {
        return selectedModels;
    }
    
    /**
     * Unboxes startModelID, so it may be called only after calculateModels has run its callback.
     */
    public long getPreliminaryStartModelID() {
        return startModelID;
    }
    
    /**
     * Asynchronous: selectedModels is replaced with a fresh set, and the start model ID is looked
     * up from the current UUID. Only then does whenCalculationDone run.
     */
    public void calculateModels(final Runnable whenCalculationDone) {
        modelSelector.retrieveSelectedModels(new ChooserCallback<Long>() {
            @Override
            public void done(List<Long> chosenValue) {
                selectedModels = new HashSet<Long>();
                selectedModels.addAll(chosenValue);
                MTStore store = ExtensionFramework.getStore();
                MTModelHeader model = store.getCurrentWorkspace().findModel(startModelUUID);
                startModelID = model.getID();
                
                whenCalculationDone.run();
            }
        });
        
    }

    
    /**
     * Resolves a model UUID to its header off the event thread. The wizard's loading state is
     * switched on in the constructor and cleared in done.
     */
    private class LoadWorker extends SwingWorker<MTModelHeader, Void> {
        private volatile String toFind;

        public LoadWorker(String toFind) {
            wizard.setLoadingState(true);
            this.toFind = toFind;
        }

        @Override
        protected MTModelHeader doInBackground() throws Exception {
            long time = System.currentTimeMillis();
            MTStore store = ExtensionFramework.getStore();
            MTModelHeader model = store.getCurrentWorkspace().findModel(toFind);
            
            // Pads the lookup to about 800 ms. If the lookup took 200 ms, the worker sleeps 600
            // ms. If it took 750 ms, the remaining 50 ms is not above 100, so there is no sleep.
            long sleepTime = 800 - (System.currentTimeMillis() - time);
            if (sleepTime > 100) {
                Thread.sleep(sleepTime);
            }
            return model;
        }

        @Override
        protected void done() {
            try {
                // get rethrows a failure from doInBackground as an ExecutionException, which is
                // shown to the user. The finally block clears the loading state on every path.
                MTModelHeader model = get();
                doUpdateModel(model);

                // doUpdateModel has just set or cleared startModelUUID, so an unresolved model
                // leaves Next disabled.
                wizard.setNextEnabled(startModelUUID != null? true : false);
            } catch (InterruptedException ex) {
                Logger.getLogger(ChooseModelsPanel.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                ExceptionHandler.show(ex);
            } finally {
                wizard.setLoadingState(false);
            }
        }
    }

    /**
     * A null header clears the start UUID and shows the "no model selected" text without an icon.
     * The label change is posted to the event thread.
     */
    private void doUpdateModel(MTModelHeader model) {
        if (model == null) {
            startModelUUID = null;
        } else {
            startModelUUID = model.getUUID();
        }
        
        final String text = model == null? langBundle.getString("No_model_selected") : model.getTitle();
        final Icon icon = model == null? null : new DrawableIcon(model.getType(), 16);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                startModelLabel.setText(text);
                startModelLabel.setIcon(icon);
            }
        });        
    }
    
    /**
     * The UUID is set before the lookup, and it is not cleared until the worker reports that no
     * model was found.
     */
    private void updateModel() {
        // TODO: Verify that this model can be used with publish.
        if (startModelUUID != null) {
            LoadWorker lw = new LoadWorker(startModelUUID);
            lw.execute();
        }
    }
    
    /**
     * Does nothing while no widget factory is bound.
     */
    private void chooseStartModel() {
        if (widgets != null) {
            JDialog modelChooser = widgets.createChooserDialog(MTModelHeader.class, false, null, new ChooserDialogCallback<MTModelHeader>() {
                @Override
                public void cancelled() {
                    // Do nothing.
                }

                @Override
                public void done(List<MTModelHeader> chosenModels) {
                    // Only the first chosen header is used. Its UUID is saved to the repository at
                    // once, while the label updates later, when the LoadWorker finishes.
                    MTModelHeader chosenModel = chosenModels.get(0);
                    startModelUUID = chosenModel.getUUID();
                    updateModel();

                    store.getRepositoryConnection().setStringProperty("publish.startModel", startModelUUID);
                }
            }, wizard, true, true);

            modelChooser.setTitle(langBundle.getString("chooser.title.model"));
            modelChooser.setVisible(true);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        startModelLabel = new javax.swing.JLabel();
        startModelButton = new javax.swing.JButton();
        // The argument true is passed straight to ModelSelector's constructor.
        modelsPanel = new ModelSelector(true);

        jLabel1.setText(langBundle.getString("Start_model:")); // NOI18N

        // The label needs to be opaque for its white background to be painted.
        startModelLabel.setBackground(new java.awt.Color(255, 255, 255));
        startModelLabel.setText(langBundle.getString("No_model_selected")); // NOI18N
        startModelLabel.setOpaque(true);

        startModelButton.setText("..."); // NOI18N
        startModelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startModelButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(startModelLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(startModelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(modelsPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(startModelButton)
                    .addComponent(startModelLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(modelsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void startModelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_startModelButtonActionPerformed
        // The "..." button opens the start-model chooser.
        chooseStartModel();
    }//GEN-LAST:event_startModelButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel modelsPanel;
    private javax.swing.JButton startModelButton;
    private javax.swing.JLabel startModelLabel;
    // End of variables declaration//GEN-END:variables
}

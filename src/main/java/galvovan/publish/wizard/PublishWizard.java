/*
 * Runs a modal three-page dialog: page 0 chooses models, page 1 filters them and page 2 exports
 * the filtered models. The pages sit in a CardLayout keyed by their index, and the current index
 * in page decides the button text, which panel's init is called and what Next does. Pages report
 * readiness through setNextEnabled and setPreviousEnabled. While a load runs, setLoadingState
 * shows a spinner and keeps Next off, then restores the last state a page asked for.
 */
package galvovan.publish.wizard;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.icons.UIBarsLoadIcon;

/**
 * The publish wizard: choose models, filter them, export them to Excel.
 */
public class PublishWizard extends UIDialog {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final ChooseModelsPanel chooseModels;
    private final FilterModelsPanel filterModels;
    private final ExcelPanel excel;
    private final UIBarsLoadIcon loadIcon = new UIBarsLoadIcon(new Dimension(16, 16), 3);
    /**
     * Index of the shown page, 0 to 2; it is also the CardLayout key and picks the branch in next.
     */
    private int page;
    /**
     * Last Next state a page asked for, kept so that the end of a load can restore it.
     */
    private boolean nextEnabled;
    private boolean loading;

    /**
     * Shows the wizard for the open workspace (from the main window's menu).
     */
    public static void showWizard(Frame owner) {
        PublishWizard wizard = new PublishWizard(owner);
        wizard.setLocationRelativeTo(owner);
        wizard.setVisible(true);
    }

    /**
     * initComponents must run first because it creates pagesPanel, loadingLabel and the buttons
     * used below; each page is added under the string of its index, which showPage later passes to
     * the CardLayout.
     */
    public PublishWizard(Frame parent) {
        super(parent, true);
        initComponents();
        loadingLabel.setIcon(loadIcon);
        loadingLabel.setVisible(false);
        pagesPanel.add(chooseModels = new ChooseModelsPanel(this), "0");
        pagesPanel.add(filterModels = new FilterModelsPanel(this), "1");
        pagesPanel.add(excel = new ExcelPanel(this), "2");
        // Starts on page 0, which also sets the Next text and calls init on the model chooser.
        showPage(0);
    }

    /**
     * Next is enabled only when the page asks for it and no load is running; a page asking for
     * true during a load leaves the button off, and setLoadingState(false) then turns it on from
     * nextEnabled.
     */
    public void setNextEnabled(boolean enabled) {
        nextEnabled = enabled;
        nextButton.setEnabled(enabled && !loading);
    }

    public void setPreviousEnabled(boolean enabled) {
        // This setter keeps the button off on page 0 whatever the caller asks.
        previousButton.setEnabled(enabled && page > 0);
    }

    public void setLoadingState(boolean loading) {
        this.loading = loading;
        loadingLabel.setVisible(loading);
        if (loading) {
            loadIcon.start(loadingLabel);
        } else {
            loadIcon.stop();
        }
        nextButton.setEnabled(nextEnabled && !loading);
    }

    private void showPage(int index) {
        page = index;
        ((CardLayout) pagesPanel.getLayout()).show(pagesPanel, Integer.toString(index));
        // Page 2 labels the button Export; the other pages use the Next text.
        nextButton.setText(langBundle.getString(index == 2 ? "Export" : "PublishWizard.next"));
        // init runs every time a page is shown, including a return through Previous, not just the
        // first time.
        if (index == 0) {
            chooseModels.init();
        } else if (index == 1) {
            filterModels.init();
        } else {
            excel.init();
            showNewFeatureInfo();
        }
    }

    private void next() {
        // Both buttons go off while a step runs, so a repeated click cannot start it again
        // meanwhile.
        setNextEnabled(false);
        setPreviousEnabled(false);
        if (page == 0) {
            // Model calculation finishes through a callback, so page 1 appears once the callback
            // runs, not when calculateModels returns.
            chooseModels.calculateModels(() -> showPage(1));
        } else if (page == 1) {
            // The lock test below reads the start model from filterModels right after this call,
            // which uses the models and preliminary start model chosen on page 0.
            filterModels.calculateFilters(chooseModels.getSelectedModels(), chooseModels.getPreliminaryStartModelID());
            // without a locked start model the panel tells the user and the wizard stays
            if (!filterModels.isPublishOnlyLockedModels() || isLocked(filterModels.getStartModelID())) {
                showPage(2);
            }
        } else {
            excel.doNext(filterModels.getSelectedModels(), filterModels.getExcludedDescriptionTypes());
            // isDisplayable turns false once the dialog is disposed, so the buttons are re-enabled
            // only if the export left the wizard open.
            if (isDisplayable()) {
                setNextEnabled(true);
                setPreviousEnabled(true);
            }
        }
    }

    /**
     * True when the query for this single model ID with withLockedRevisions(false) returns any
     * result; it needs an open workspace.
     */
    private static boolean isLocked(long modelID) {
        return !ExtensionFramework.getStore().getCurrentWorkspace().createQuery().models().select(List.of(modelID))
                .withLockedRevisions(false).execute().getResults().isEmpty();
    }

    /** Points once at the export button to tell of the extended summary. */
    private void showNewFeatureInfo() {
        // The flag is stored before the popup is shown, so the popup appears at most once, even if
        // it cannot be shown now.
        if (!ApplicationProperties.getBoolean("publish.excelNewFeatureShown", false)) {
            ApplicationProperties.setBoolean("publish.excelNewFeatureShown", true);
            // Deferred until the page switch has been handled; isShowing skips the popup if the
            // dialog has gone meanwhile, and the popup is anchored at the middle of the Next
            // button's bottom edge.
            SwingUtilities.invokeLater(() -> {
                if (isShowing()) {
                    new NewFeatureInfoPopUp(this, langBundle.getString("PublishWizard.newFeature"))
                            .show(nextButton, nextButton.getWidth() / 2, nextButton.getHeight());
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pagesPanel = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        loadingLabel = new javax.swing.JLabel();
        previousButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes the dialog, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // showPage casts this layout to CardLayout, so it must stay a CardLayout.
        pagesPanel.setLayout(new java.awt.CardLayout());

        loadingLabel.setText(langBundle.getString("Loading...")); // NOI18N

        previousButton.setText(langBundle.getString("PublishWizard.previous")); // NOI18N
        previousButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previousButtonActionPerformed(evt);
            }
        });

        nextButton.setText(langBundle.getString("PublishWizard.next")); // NOI18N
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(langBundle.getString("Cancel")); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pagesPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)
            .addComponent(jSeparator1)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(loadingLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(previousButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nextButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pagesPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(loadingLabel)
                    .addComponent(previousButton)
                    .addComponent(nextButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        // Sizes the dialog from preferred sizes, with the page area preferring 540 by 380.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void previousButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_previousButtonActionPerformed
        showPage(page - 1);
    }//GEN-LAST:event_previousButtonActionPerformed

    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed
        next();
    }//GEN-LAST:event_nextButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel loadingLabel;
    private javax.swing.JButton nextButton;
    private javax.swing.JPanel pagesPanel;
    private javax.swing.JButton previousButton;
    // End of variables declaration//GEN-END:variables
}

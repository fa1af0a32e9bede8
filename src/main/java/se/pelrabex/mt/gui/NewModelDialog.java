/*
 * Modal dialog that asks for a model type and a name, then creates and opens that model. The type
 * combo holds the repository configuration's allowed models, and OK is enabled only while the name
 * is not blank. Pressing OK enforces the demo licence's model limit and closes the dialog. A
 * swimlane type first asks for swimlane settings in a second dialog. A SwingWorker then creates,
 * titles and saves the model off the event thread, and opens it on the event thread, handing it to
 * the optional onCreate callback.
 */
package se.pelrabex.mt.gui;

import galvovan.Application;
import galvovan.RepositoryConfigurationManager;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSwimlaneModel;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;
import se.pelrabex.mt.ui.text.UIDocumentAdapter;

public class NewModelDialog extends UIDialog {
	/**
	 * Looked up once per class load; the constructor overwrites the generated English texts with
	 * strings from this bundle.
	 */
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * Starts as the requested preselection and is replaced by the combo's selection when OK is
	 * pressed.
	 */
	private ModelType modelType;
	private MTStore store;
	/**
	 * May be null; done() checks before calling it.
	 */
	private final Consumer<MTCompleteModel> onCreate;

	private JButton btnCancel;
	private JButton btnOk;
	private JComboBox cbType;
	private JLabel lblName;
	private JLabel lblType;
	private JTextField tfName;

	public NewModelDialog(java.awt.Frame parent, MTStore store, ModelType modelType, Consumer<MTCompleteModel> onCreate) {
		super(parent, true);
		this.modelType = modelType;
		this.store = store;
		this.onCreate = onCreate;
		
		// initComponents must run first because it creates every component used below; setupCombo
		// then replaces the generated placeholder items.
		initComponents();
		setupCombo();

		// On a non-editable combo, a type missing from the allowed list leaves setupCombo's choice
		// of the first item in place.
		if (modelType != null) {
			cbType.setSelectedItem(modelType);
		} else {
			cbType.setSelectedIndex(0);
		}

		// Runs on every edit, so a name of only spaces, such as "  ", keeps OK disabled, as it was
		// disabled in initComponents.
		tfName.getDocument().addDocumentListener(new UIDocumentAdapter() {
			@Override
			protected void onChange(DocumentEvent e) {
				btnOk.setEnabled(!tfName.getText().trim().isEmpty());
			}
		});

		// Replaces the Tahoma fonts set by the generated layout code.
		Font standardFont = new Font("SansSerif", Font.PLAIN, 14);

		lblType.setText(langBundle.getString("Model_type:"));
		lblType.setFont(standardFont);

		lblName.setText(langBundle.getString("Model_name:"));
		lblName.setFont(standardFont);


		btnOk.setText(langBundle.getString("Ok"));
		btnOk.setFont(standardFont);

		btnCancel.setText(langBundle.getString("Cancel"));
		btnCancel.setFont(standardFont);

		setTitle(langBundle.getString("Create_a_new_model"));

		tfName.selectAll();
		tfName.requestFocusInWindow();
		// Enter presses OK, but a disabled default button does not fire, so Enter does nothing
		// until a name is entered.
		getRootPane().setDefaultButton(btnOk);
		// Packed again because the localized texts can differ in width from the generated ones.
		pack();
	}

	private void setupCombo() {
		// At least one allowed model is needed, since setSelectedIndex(0) throws on an empty
		// model; list order decides the default type.
		DefaultComboBoxModel model = new DefaultComboBoxModel(RepositoryConfigurationManager.instance().getAllowedModels().toArray());
		cbType.setModel(model);

		cbType.setRenderer(new ModelTypeCellRenderer());
		cbType.setSelectedIndex(0);
	}

	private void createModel() {
		Activation activation = ExtensionFramework.getService(Activation.class);
		// With a demo licence, a limit of 10 and 10 models already in the repository, the message
		// shows the limit, the dialog closes and nothing is created.
		if (ExtensionFramework.getService(Activation.class).isDemoLicense() && store.getCurrentRepository().findModelCount() >= activation.getModelLimits()) {
			JOptionPane.showMessageDialog(this, String.format(langBundle.getString("Demo_license_model.message"), activation.getModelLimits()), langBundle.getString("Demo_license_restriction.title"), JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}

		this.modelType = (ModelType) cbType.getSelectedItem();
		// Fields stay readable after dispose, so tfName is still used below.
		dispose();

		// The swimlane dialog starts with the typed name and may change it; if it is cancelled, no
		// model is created.
		if (modelType.getID().equals("SWIMLANE_MODEL")) {
			CreateSwimlaneDialog dialog = new CreateSwimlaneDialog(Application.getMainFrame(), true, tfName.getText());
			dialog.setVisible(true);

			if (dialog.isOk()) {
				dialog.dispose();
				new CreateModelWorker(modelType, dialog.getModelName(), dialog.getSettings()).execute();
			}
		} else {
			// Other model types carry no swimlane settings.
			new CreateModelWorker(modelType, tfName.getText(), null).execute();
		}
	}

	/**
	 * Shows each type by its name and a 24-pixel icon; the cast assumes every combo item is a
	 * ModelType.
	 */
	private class ModelTypeCellRenderer extends UIListCellRenderer {

		@Override
		public void updateRendererComponent(JLabel label, Object value) {
			super.updateRendererComponent(label, value);
			ModelType type = (ModelType) value;
			label.setText(type.getName());
			label.setIcon(new DrawableIcon(type, 24));
		}

	}
	
	/**
	 * doInBackground runs off the event dispatch thread, and done runs back on it, so only done
	 * touches the UI.
	 */
	private class CreateModelWorker extends SwingWorker<MTCompleteModel, Void> {
		private ModelType modelType;
		private String title;
		private Map<SymbolType, Map<SymbolType, EdgeType>> swimlaneSettings;

		public CreateModelWorker(ModelType modelType, String title, Map<SymbolType, Map<SymbolType, EdgeType>> swimlaneSettings) {
			this.modelType = modelType;
			this.title = title;
			this.swimlaneSettings = swimlaneSettings;
		}

		@Override
		protected MTCompleteModel doInBackground() throws Exception {
			// The identifier is a random UUID; the entered name is used only as a title.
			MTCompleteModel model =
				store.getCurrentWorkspace().createModel(modelType, UUID.randomUUID().toString());

			// Settings are applied only when the ID matches and the created instance really is a
			// swimlane model.
			if (modelType.getID().equals("SWIMLANE_MODEL") && model instanceof MTSwimlaneModel) {
				((MTSwimlaneModel) model).setSwimlaneSettings(swimlaneSettings);
			}

			// The same title is set for every current language; with no languages, no title is
			// set.
			for (MTLanguage lang : store.getCurrentLanguages()) {
				model.setTitle(lang, title);
			}

			// Saved before it is returned, so done opens a stored model.
			model.save();
			return model;
		}

		@Override
		protected void done() {
			dispose();
			try {
				// get() rethrows any failure from doInBackground, wrapped; it is shown to the
				// user, and onCreate is skipped when creation or opening fails.
				Application.open(get());
				if (onCreate != null) {
					onCreate.accept(get());
				}
			} catch (Exception ex) {
				ExceptionHandler.show(ex);
			}
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblType = new JLabel();
        cbType = new JComboBox<>();
        lblName = new JLabel();
        tfName = new JTextField();
        btnCancel = new JButton();
        btnOk = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        lblType.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        lblType.setText("Model type:");

        cbType.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        // Placeholder items, replaced by setupCombo.
        cbType.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        lblName.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        lblName.setText("Model name:");

        tfName.setFont(tfName.getFont().deriveFont(14f));

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnOk.setText("Ok");
        btnOk.setEnabled(false);
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(lblName)
                            .addComponent(lblType))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(tfName, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
                            .addComponent(cbType, 0, 249, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 145, Short.MAX_VALUE)
                        .addComponent(btnOk)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Gives OK and Cancel the same width, taken from Cancel's preferred 90.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {btnCancel, btnOk});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(cbType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblType))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblName)
                    .addComponent(tfName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnOk))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Closes without creating anything.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    private void btnOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        createModel();
    }//GEN-LAST:event_btnOkActionPerformed
}

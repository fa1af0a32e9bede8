/*
 * The constructor builds the components, replaces their placeholder texts with strings from the
 * language bundle, and lists every symbol type with ROLE preselected and every edge type with
 * RESPONSIBLE preselected. OK stays enabled only while the trimmed name is non-empty and at least
 * one lane type is selected; a document listener and a selection listener recheck this on each
 * change. OK sets ok and hides the dialog without disposing it, so the caller can read
 * getModelName and getSettings afterwards; Cancel and the window's close box dispose it with ok
 * still false.
 */
package se.pelrabex.mt.gui;

import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;
import se.pelrabex.mt.ui.text.UIDocumentAdapter;

/**
 * Chooses the name of a new swimlane model, the symbol types that form its lanes and the edge type that
 * joins a symbol placed in a lane to the lane's symbol.
 */
public class CreateSwimlaneDialog extends UIDialog {
	/**
	 * Fetched once when the class loads and shared by every instance of the dialog.
	 */
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * True only after OK was pressed; a caller checks it once a modal dialog returns.
	 */
	private boolean ok;

	private JButton btnCancel;
	private JButton btnOk;
	private JComboBox<EdgeType> cbEdge;
	private JLabel lblEdge;
	private JLabel lblLanes;
	private JLabel lblName;
	private JList<SymbolType> lstLanes;
	private JScrollPane spLanes;
	private JTextField tfName;

	public CreateSwimlaneDialog(Frame parent, boolean modal, String name) {
		super(parent, modal);
		initComponents();
		setTitle(langBundle.getString("CreateSwimlaneDialog.title"));
		lblName.setText(langBundle.getString("Model_name:"));
		lblLanes.setText(langBundle.getString("CreateSwimlaneDialog.lanes"));
		lblEdge.setText(langBundle.getString("CreateSwimlaneDialog.edgeType"));
		btnOk.setText(langBundle.getString("Ok"));
		btnCancel.setText(langBundle.getString("Cancel"));

		// The list shows every SymbolType value in enum order, the same values getSettings
		// iterates.
		lstLanes.setListData(SymbolType.values());
		// The true argument scrolls the list so the preselected ROLE row is visible.
		lstLanes.setSelectedValue(SymbolType.ROLE, true);
		lstLanes.setCellRenderer(new UIListCellRenderer() {
			@Override
			public void updateRendererComponent(JLabel label, Object value) {
				label.setText(((SymbolType) value).getName());
				// Each row draws the symbol's shape at 16 pixels beside its name.
				label.setIcon(new DrawableIcon((SymbolType) value, 16));
			}
		});
		cbEdge.setModel(new DefaultComboBoxModel<>(EdgeType.values()));
		cbEdge.setSelectedItem(EdgeType.RESPONSIBLE);
		cbEdge.setRenderer(new UIListCellRenderer() {
			@Override
			public void updateRendererComponent(JLabel label, Object value) {
				// A combo box renderer can be handed null, which shows as blank text here.
				label.setText(value == null ? "" : ((EdgeType) value).getForwardName());
			}
		});

		// Set before the listener is added, so it triggers no update; the explicit updateOk call
		// below covers the starting text.
		tfName.setText(name);
		tfName.getDocument().addDocumentListener(new UIDocumentAdapter() {
			@Override
			protected void onChange(DocumentEvent e) {
				updateOk();
			}
		});
		lstLanes.addListSelectionListener(e -> updateOk());
		// Listeners fire only on later changes, so this sets the button state for the initial name
		// and the ROLE selection.
		updateOk();
		// Enter presses OK, but only while updateOk keeps the button enabled.
		getRootPane().setDefaultButton(btnOk);
		pack();
		setLocationRelativeTo(parent);
	}

	public boolean isOk() {
		return ok;
	}

	public String getModelName() {
		// Trimmed, so leading and trailing blanks never reach the model name; updateOk tests the
		// same trimmed text.
		return tfName.getText().trim();
	}

	/** For each lane symbol type: the edge type joining each other symbol type placed in the lane to it. */
	public Map<SymbolType, Map<SymbolType, EdgeType>> getSettings() {
		// Selected types come back in list order, which fixes the key order of the LinkedHashMap.
		List<SymbolType> lanes = lstLanes.getSelectedValuesList();
		Map<SymbolType, Map<SymbolType, EdgeType>> settings = new LinkedHashMap<>();
		// Every lane gets the same join map: with ROLE and SYSTEM selected, both map each symbol
		// type that is neither ROLE nor SYSTEM to the one edge type chosen in the combo box.
		// Selecting every type gives each lane an empty map.
		for (SymbolType lane : lanes) {
			Map<SymbolType, EdgeType> joins = new LinkedHashMap<>();
			for (SymbolType type : SymbolType.values()) {
				if (!lanes.contains(type)) {
					// The combo box's current item is read for each entry, so all entries get the
					// same edge type.
					joins.put(type, (EdgeType) cbEdge.getSelectedItem());
				}
			}
			settings.put(lane, joins);
		}
		return settings;
	}

	private void updateOk() {
		// A blank name or an empty lane selection leaves OK disabled; a name of only spaces counts
		// as blank.
		btnOk.setEnabled(!tfName.getText().trim().isEmpty() && !lstLanes.isSelectionEmpty());
	}

	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblName = new JLabel();
        tfName = new JTextField();
        lblLanes = new JLabel();
        spLanes = new JScrollPane();
        lstLanes = new JList<>();
        lblEdge = new JLabel();
        cbEdge = new JComboBox<>();
        btnOk = new JButton();
        btnCancel = new JButton();

        // Closing the window disposes it without setting ok, the same outcome as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // Placeholder texts; the constructor overwrites these and the button texts with localized
        // strings.
        lblName.setText("Model name:");

        lblLanes.setText("Lanes:");

        // Several lane types may be selected, including rows that are not next to each other.
        lstLanes.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        lstLanes.setVisibleRowCount(6);
        spLanes.setViewportView(lstLanes);

        lblEdge.setText("Edge type:");

        btnOk.setText("Ok");
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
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
                            .addComponent(lblLanes)
                            .addComponent(lblEdge))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(tfName, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
                            .addComponent(spLanes, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
                            .addComponent(cbEdge, 0, 249, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 145, Short.MAX_VALUE)
                        .addComponent(btnOk)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // OK and Cancel are forced to the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {btnCancel, btnOk});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblName)
                    .addComponent(tfName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblLanes)
                    .addComponent(spLanes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblEdge)
                    .addComponent(cbEdge, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnOk))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        // Hidden, not disposed, so the components stay readable by the caller after a modal show
        // returns.
        ok = true;
        setVisible(false);
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // ok stays false, so a caller testing isOk treats this as a cancel.
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed
}

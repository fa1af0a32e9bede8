/*
 * Lists every model of the given workspace in one modal chooser, sorted by title without regard to
 * case and shown with a type icon. OK is enabled only while something is selected, and a
 * double-click on a selected row or the Enter key goes through the same OK button. OK copies the
 * selection into chosen and disposes the dialog. Cancel and the window's close box dispose it
 * without touching chosen, so callers read getChosenModels once the dialog is gone and get an
 * empty list for a cancel.
 */
package galvovan.shell;

import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.mt.gui.DrawableIcon;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;

/**
 * Chooses models of a workspace to open, by title.
 */
public class OpenModelDialog extends UIDialog {
	/**
	 * Static, so it holds the bundle that was current when the class was first loaded.
	 */
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * Starts empty and is replaced only in btnOkActionPerformed; that is how a cancel yields an
	 * empty list.
	 */
	private List<MTCompleteModel> chosen = new ArrayList<>();

	private JButton btnCancel;
	private JButton btnOk;
	private JList<MTCompleteModel> lstModels;
	private JScrollPane spModels;

	public OpenModelDialog(Frame parent, MTWorkspace workspace) {
		super(parent, true);
		// Must run first, because it creates the list and buttons used below; the plain
		// "Ok"/"Cancel" texts it sets are then replaced by localized ones.
		initComponents();
		setTitle(langBundle.getString("chooser.title.model"));
		btnOk.setText(langBundle.getString("Ok"));
		btnCancel.setText(langBundle.getString("Cancel"));
		List<MTCompleteModel> models = workspace.createQuery().models().selectAll().execute().getResults();
		// Sorts the query's result list in place, so that list must be mutable; for example
		// "alpha" comes before "Beta" although 'B' sorts before 'a' by char code.
		models.sort(Comparator.comparing(MTCompleteModel::getTitle, String.CASE_INSENSITIVE_ORDER));
		lstModels.setListData(models.toArray(new MTCompleteModel[0]));
		lstModels.setCellRenderer(new UIListCellRenderer() {
			@Override
			public void updateRendererComponent(JLabel label, Object value) {
				MTCompleteModel model = (MTCompleteModel) value;
				label.setText(model.getTitle());
				// The icon is drawn from the model's type at size 24.
				label.setIcon(new DrawableIcon(model.getType(), 24));
			}
		});
		// Keeps OK enabled exactly while the list has a selection.
		lstModels.addListSelectionListener(e -> btnOk.setEnabled(!lstModels.isSelectionEmpty()));
		lstModels.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click on empty space with no selection does nothing; doClick runs the
				// same listener that a press of OK runs.
				if (e.getClickCount() == 2 && !lstModels.isSelectionEmpty()) {
					btnOk.doClick();
				}
			}
		});
		// Starts disabled because nothing is selected yet. A disabled default button is not fired
		// by Enter, so OK cannot return an empty choice.
		btnOk.setEnabled(false);
		getRootPane().setDefaultButton(btnOk);
		pack();
		// Comes after pack so that the dialog's final size is known when it is centered.
		setLocationRelativeTo(parent);
	}

	/** The models chosen, empty when cancelled. */
	public List<MTCompleteModel> getChosenModels() {
		// Returns the field itself, not a copy.
		return chosen;
	}

	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        spModels = new JScrollPane();
        lstModels = new JList<>();
        btnOk = new JButton();
        btnCancel = new JButton();

        // Closing from the title bar only disposes the dialog, which leaves chosen empty, as
        // Cancel does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        lstModels.setVisibleRowCount(12);
        spModels.setViewportView(lstModels);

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
                    .addComponent(spModels, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnOk)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Gives both buttons the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {btnCancel, btnOk});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(spModels, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnOk))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        // JList allows multiple selection by default, so this can hold several models, in list
        // order, which is the sorted title order.
        chosen = lstModels.getSelectedValuesList();
        dispose();
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed
}

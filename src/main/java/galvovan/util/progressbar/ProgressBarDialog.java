/*
 * Modal, fixed-size progress dialog with a bar, a single-line status label and OK and Cancel
 * buttons. createDialog builds it on the event dispatch thread and links it to a mediator in both
 * directions through SwingProxy wrappers, and the mediator then drives it through the
 * IProgressBarDialog setters, each marked to run on the event dispatch thread. Closing the window
 * never disposes it; closing and the buttons only report doCancel or doOk, and OK may also dispose
 * the dialog. dispose clears the mediator link, and every handler checks for that.
 */
package galvovan.util.progressbar;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;
import galvovan.util.SwingProxy;
import galvovan.util.SwingProxyThread;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class ProgressBarDialog extends JDialog implements IProgressBarDialog {

    /**
     * Loaded once per class; supplies the localized OK and Cancel captions.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    /**
     * Null until setMediator runs and again after dispose; every event handler checks it before
     * calling.
     */
    private IProgressBarMediator mMediator;
    private Window parent;
    /**
     * Read only by the OK handler; unlike the multi-line dialog, it never changes the close
     * behaviour.
     */
    private boolean disposeOnOk = true;

    public static void createDialog(final IProgressBarMediator aMediator) {
        createDialog(aMediator, Application.getMainFrame());
    }

    public static void createDialog(final IProgressBarMediator aMediator, final JFrame parent) {
        createDialog(aMediator, (Window) parent);
    }

    public static void createDialog(final IProgressBarMediator aMediator, final JDialog parent) {
        createDialog(aMediator, (Window) parent);
    }

    public static void createDialog(final IProgressBarMediator aMediator, final Window parent) {
        Runnable runnable = new Runnable() {

            public void run() {
                try {
                    ProgressBarDialog dialog;
                    // A parent that is not a JFrame takes the JDialog cast: null becomes a null
                    // owner, and any other Window type throws ClassCastException, which is shown
                    // through ExceptionHandler.
                    if (parent instanceof JFrame) {
                        dialog = new ProgressBarDialog((JFrame) parent);
                    } else {
                        dialog = new ProgressBarDialog((JDialog) parent);
                    }
                    // The mediator link is set before the mediator gets its proxied dialog, so
                    // events raised during its setup already reach it.
                    dialog.setMediator(SwingProxy.newSwingProxy(aMediator));
                    aMediator.setProgressBarDialog(SwingProxy.newSwingProxy(dialog));
                } catch (Exception ex) {
                    ExceptionHandler.show(ex);
                }

            }
        };
        // Runs inline on the event dispatch thread; otherwise invokeAndWait blocks the caller
        // until the dialog is linked, and an interrupted wait is only logged.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception ex) {
                Logger.getLogger(ProgressBarDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    public ProgressBarDialog(JDialog aDialogParent) {
        // true makes the dialog modal.
        super(aDialogParent, true);
        parent = aDialogParent;
        init();
    }

    public ProgressBarDialog(JFrame aFrameParent) {
        super(aFrameParent, true);
        parent = aFrameParent;
        init();
    }

    private void init() {
        // The components are packed before centring, so setLocation uses the real size rather than
        // 0x0.
        initComponents();
        setLocation();
        // With DO_NOTHING_ON_CLOSE, the window's close button only reports Cancel; the dialog
        // stays open until the mediator hides or disposes it.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                if (mMediator != null) {
                    mMediator.doCancel();
                }
            }
        });
    }

    @SwingProxyThread(onEDT = true)
    @Override
    public void setDisposeOnOk(boolean aValue) {
        // Only the flag changes; the close operation stays DO_NOTHING_ON_CLOSE.
        disposeOnOk = aValue;
    }

    @SwingProxyThread(onEDT = true)
    @Override
    public void setOKButtonText(String aText) {
        mOkButton.setText(aText);
    }

    @SwingProxyThread(onEDT = true)
    @Override
    public void setCancelButtonText(String aText) {
        mCancelButton.setText(aText);
    }

    @SwingProxyThread(onEDT = true)
    @Override
    public void showMessage(String aMessage, String aTitle, int aMessageType) {
        JOptionPane.showMessageDialog(this, aMessage, aTitle, aMessageType);
    }

    /**
     * Centers the dialog on the visible parent, or on the screen otherwise.
     */
    private void setLocation() {
        // Example: an owner at (100, 50) sized 800x600 and a 400x120 dialog land at (300, 290); a
        // hidden or null owner centres it on the screen instead, for example (760, 480) on
        // 1920x1080.
        if (parent != null && parent.isVisible()) {
            Rectangle mainBounds = parent.getBounds();
            Dimension size = getSize();

            int x = mainBounds.x + (mainBounds.width - size.width) / 2;
            int y = mainBounds.y + (mainBounds.height - size.height) / 2;

            setLocation(x, y);
        } else {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = getSize();

            Point location = new Point((screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);
            setLocation(location);
        }
    }

    public void setMediator(IProgressBarMediator aMediator) {
        mMediator = aMediator;
    }

    @SwingProxyThread(onEDT = true)
    public void setProgress(int aProgress) {
        // The bar keeps its default JProgressBar range of 0 to 100, so setProgress(50) shows it
        // half full.
        mProgressBar.setValue(aProgress);
    }

    @SwingProxyThread(onEDT = true)
    public void setProgressText(String aText) {
        mProgressText.setText(aText);
    }

    @SwingProxyThread(onEDT = true)
    public void setDialogTitle(String aTitle) {
        setTitle(aTitle);
    }

    @SwingProxyThread(onEDT = true)
    public void setOkButtonVisible(boolean aVisible) {
        mOkButton.setVisible(aVisible);
    }

    @SwingProxyThread(onEDT = true)
    public void setOkButtonEnabled(boolean aEnabled) {
        mOkButton.setEnabled(aEnabled);
    }

    @SwingProxyThread(onEDT = true)
    public void setCancelButtonVisible(boolean aVisible) {
        mCancelButton.setVisible(aVisible);
    }

    @SwingProxyThread(onEDT = true)
    public void setDefaultButton(int aButton) {
        // NO_DEFAULT_BUTTON leaves any earlier default in place; values other than 0, 1 or 2 throw
        // IllegalArgumentException.
        if (aButton == IProgressBarDialog.OK_BUTTON) {
            getRootPane().setDefaultButton(mOkButton);
        } else if (aButton == IProgressBarDialog.CANCEL_BUTTON) {
            getRootPane().setDefaultButton(mCancelButton);
        } else if (aButton != IProgressBarDialog.NO_DEFAULT_BUTTON) {
            throw new IllegalArgumentException("Value must be equal toIProgressBarDialog.OK_BUTTON, IProgressBarDialog.CANCEL_BUTTON orIProgressBarDialog.NO_DEFAULT_BUTTON");
        }
    }

    @SwingProxyThread(onEDT = true)
    public void setIndeterminate(boolean aValue) {
        mProgressBar.setIndeterminate(aValue);
    }

    @SwingProxyThread(onEDT = true)
    public void setVisibility(boolean aValue) {
        setVisible(aValue);
    }

    @SwingProxyThread(onEDT = true)
    public void showDialog() {
        // Re-centres on every show because the owner may have moved since construction; as the
        // dialog is modal, setVisible(true) blocks until it is hidden.
        setLocation();
        setVisible(true);
    }

    @SwingProxyThread(onEDT = true)
    public void hideDialog(boolean dispose) {
        // Either disposes, which also clears the mediator link, or merely hides the dialog so it
        // can be shown again.
        if (dispose) {
            dispose();
        } else {
            setVisible(false);
        }
    }

    /**
     * Once mMediator is cleared, the button and close handlers become no-ops; the content pane is
     * then removed from the root pane.
     */
    public void dispose() {
        mMediator = null;
        super.dispose();
        getRootPane().remove(getContentPane());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        mProgressBar = new JProgressBar();
        mCancelButton = new JButton();
        mOkButton = new JButton();
        mProgressText = new JLabel();

        // Closing is reported to the mediator through the window listener instead of closing the
        // dialog directly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        mCancelButton.setText(langBundle.getString("Cancel"));
        mCancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mCancelButtonActionPerformed(evt);
            }
        });

        mOkButton.setText(langBundle.getString("Ok"));
        // OK starts disabled and stays so until setOkButtonEnabled(true).
        mOkButton.setEnabled(false);
        mOkButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mOkButtonActionPerformed(evt);
            }
        });

        // A JLabel keeps the message on one line; longer texts are clipped, unlike the multi-line
        // variant.
        mProgressText.setText("Progressing...");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The bar spans the full width; below it the label (preferred width 289) grows to fill the
        // space left of the buttons, and Cancel has a fixed preferred width of 90.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mProgressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(mProgressText, GroupLayout.DEFAULT_SIZE, 289, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(mOkButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(mCancelButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))).addContainerGap()));

        // Gives both buttons the width of the wider one, so OK becomes at least 90 wide as well.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{mCancelButton, mOkButton});

        // The flexible gap under the bar pushes the label and baseline-aligned buttons to the
        // bottom when there is extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(mProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mCancelButton).addComponent(mOkButton).addComponent(mProgressText)).addContainerGap()));

        pack();
    }

    private void mCancelButtonActionPerformed(ActionEvent evt) {
        if (mMediator != null) {
            mMediator.doCancel();
        }
    }

    /**
     * doOk runs first while the dialog is open; disposal follows only if disposeOnOk is set, and
     * nothing happens at all once the mediator has been cleared.
     */
    private void mOkButtonActionPerformed(ActionEvent evt) {
        if (mMediator != null) {
            mMediator.doOk();
            if (disposeOnOk) {
                dispose();
            }
        }
    }

    private JButton mCancelButton;
    private JButton mOkButton;
    private JProgressBar mProgressBar;
    private JLabel mProgressText;
}

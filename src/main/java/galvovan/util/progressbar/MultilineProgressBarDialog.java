/*
 * Modal progress dialog whose status message is a word-wrapping text area beside the OK and Cancel
 * buttons. createDialog builds it on the event dispatch thread and links it to a mediator in both
 * directions through SwingProxy wrappers. The mediator then drives it through the
 * IProgressBarDialog setters, each marked to run on the event dispatch thread. Button presses and
 * window closing flow back as doOk and doCancel. By default closing the window disposes the
 * dialog, and dispose clears the mediator link.
 */
package galvovan.util.progressbar;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;
import galvovan.util.SwingProxy;
import galvovan.util.SwingProxyThread;

import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import se.pelrabex.mt.ui.dialog.UIDialog;

public class MultilineProgressBarDialog extends UIDialog implements IProgressBarDialog {

    /**
     * Loaded once per class; supplies the localized OK and Cancel captions.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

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
                    MultilineProgressBarDialog dialog;
                    // The constructors take only a JFrame or JDialog owner, so every other parent
                    // takes the JDialog cast; null passes as a null owner, and any other Window
                    // type throws ClassCastException, which the catch below reports.
                    if (parent instanceof JFrame) {
                        dialog = new MultilineProgressBarDialog((JFrame) parent);
                    } else {
                        dialog = new MultilineProgressBarDialog((JDialog) parent);
                    }
                    // Each side gets a proxy of the other, and the mediator link is set before the
                    // mediator receives its dialog, so button or close events during its setup
                    // already reach it.
                    dialog.setMediator(SwingProxy.newSwingProxy(aMediator));
                    aMediator.setProgressBarDialog(SwingProxy.newSwingProxy(dialog));
                } catch (Exception ex) {
                    ExceptionHandler.show(ex);
                }

            }
        };
        // On the event dispatch thread this runs inline; otherwise invokeAndWait blocks the caller
        // until the dialog exists and is linked. An interrupted wait is only logged.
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

    /**
     * Null until setMediator runs and again after dispose; the close listener and the button
     * handlers read it.
     */
    private IProgressBarMediator mMediator;
    /**
     * Kept so the dialog can be centred on its owner each time it is shown.
     */
    private Window parent;

    public MultilineProgressBarDialog(JDialog parent) {
        super(parent, true);
        this.parent = parent;
        init();
    }

    public MultilineProgressBarDialog(JFrame parent) {
        super(parent, true);
        this.parent = parent;
        init();
    }

    private void init() {
        // pack runs inside initComponents first, so getSize in setLocation returns the real size;
        // centring a 0x0 dialog would put its top-left corner at the centre.
        initComponents();
        setLocation();
        // Closing the window counts as Cancel; the null check skips the call once dispose has
        // cleared the mediator.
        addWindowListener(new WindowAdapter() {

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
        // Keeps the close button in step with the flag: with false, closing only calls doCancel
        // and the dialog stays open; with true, closing also disposes it.
        if (aValue == false) {
            setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        } else {
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        }
        disposeOnOk = aValue;
    }
    /**
     * The OK handler reads this; true matches the DISPOSE_ON_CLOSE set in initComponents.
     */
    private boolean disposeOnOk = true;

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
        // Example: an owner at (100, 50) sized 800x600 and a 400x120 dialog give x = 100 + 200 =
        // 300 and y = 50 + 240 = 290; a dialog larger than its owner gets a negative offset and
        // overhangs it.
        if (parent != null && parent.isVisible()) {
            Rectangle mainBounds = parent.getBounds();
            Dimension size = getSize();

            int x = mainBounds.x + (mainBounds.width - size.width) / 2;
            int y = mainBounds.y + (mainBounds.height - size.height) / 2;

            setLocation(x, y);
        } else {
            // A hidden or null owner falls back to the screen: a 1920x1080 screen and a 400x120
            // dialog give (760, 480).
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
        // NO_DEFAULT_BUTTON changes nothing, so a default button set earlier stays; any value
        // other than 0, 1 or 2 throws IllegalArgumentException.
        if (aButton == IProgressBarDialog.OK_BUTTON) {
            getRootPane().setDefaultButton(mOkButton);
        } else if (aButton == IProgressBarDialog.CANCEL_BUTTON) {
            getRootPane().setDefaultButton(mCancelButton);
        } else if (aButton != IProgressBarDialog.NO_DEFAULT_BUTTON) {
            throw new IllegalArgumentException("Value must be equal to" +
                    "IProgressBarDialog.OK_BUTTON, " +
                    "IProgressBarDialog.CANCEL_BUTTON or" +
                    "IProgressBarDialog.NO_DEFAULT_BUTTON");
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
        // Re-centres on every show because the owner may have moved or become visible since
        // construction; being modal, setVisible(true) does not return until the dialog is hidden.
        setLocation();
        setVisible(true);
    }

    @SwingProxyThread(onEDT = true)
    public void hideDialog(boolean dispose) {
        // Hides in both cases; with dispose true it also releases the window and clears the
        // mediator link.
        setVisible(false);
        if (dispose) {
            dispose();
        }
    }

    /**
     * Once mMediator is cleared the close listener skips doCancel; the content pane is detached
     * from the root pane before the window is released.
     */
    public void dispose() {
        mMediator = null;
        getRootPane().remove(getContentPane());
        super.dispose();
    }

    private void initComponents() {
        mProgressBar = new JProgressBar();
        mOkButton = new JButton();
        mCancelButton = new JButton();
        mProgressText = new JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        mOkButton.setText(langBundle.getString("Ok"));
        // OK stays disabled until setOkButtonEnabled(true), even after setOkButtonVisible(true).
        mOkButton.setEnabled(false);
        mOkButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mOkButtonActionPerformed(evt);
            }
        });

        mCancelButton.setText(langBundle.getString("Cancel"));
        mCancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mCancelButtonActionPerformed(evt);
            }
        });

        // A read-only, transparent, word-wrapping text area that reads like a label but breaks
        // long messages over several lines; the fixed preferred size replaces the size that
        // columns and rows would give.
        mProgressText.setColumns(20);
        mProgressText.setEditable(false);
        mProgressText.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        mProgressText.setLineWrap(true);
        mProgressText.setRows(5);
        mProgressText.setText("Progressing...");
        mProgressText.setWrapStyleWord(true);
        mProgressText.setOpaque(false);
        mProgressText.setPreferredSize(new Dimension(164, 35));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // Horizontally the bar spans the full width (preferred 380), and below it the text
        // (preferred 252) fills the space left of OK and Cancel; both may grow without limit.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mProgressBar, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(mProgressText, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(mOkButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(mCancelButton))).addContainerGap()));

        // Vertically the bar sits on top, then the baseline-aligned buttons share a row with the
        // text, and the bottom gap absorbs any extra height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(mProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mCancelButton).addComponent(mOkButton)).addComponent(mProgressText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        pack();
    }

    /**
     * doOk runs while the dialog is still open, and only then is the dialog disposed if
     * disposeOnOk is set.
     */
    private void mOkButtonActionPerformed(ActionEvent evt) {
        mMediator.doOk();
        if (disposeOnOk) {
            dispose();
        }
    }

    /**
     * Cancel only notifies the mediator; hiding or disposing the dialog is left to it, for example
     * through hideDialog.
     */
    private void mCancelButtonActionPerformed(ActionEvent evt) {
        mMediator.doCancel();
    }

    private JButton mCancelButton;

    private JButton mOkButton;

    private JProgressBar mProgressBar;

    private JTextArea mProgressText;
}

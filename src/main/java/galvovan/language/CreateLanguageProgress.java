/*
 * Shows a progress dialog for a background job that reports through the ProgressCallback methods,
 * which may be called from any thread. Every callback that touches the UI is wrapped in
 * SwingUtilities.invokeLater, so the bars, label and visibility change only on the event dispatch
 * thread and in the order the calls were made. startProgress must come first, because it stores
 * the step count that startStep divides by and makes the dialog visible. The Abort button only
 * sets a shared flag that the job polls through isUserAborting; the dialog closes and onCompleted
 * runs only when the job reports aborted, exception or finished.
 */
package galvovan.language;

import galvovan.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

import se.pelrabex.extensions.ui.ProgressCallback;

public class CreateLanguageProgress extends JDialog implements ProgressCallback
{
    private final static ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * Number of steps passed to startProgress; it stays 0 until that queued call runs, and
     * startStep reads it to scale the overall bar.
     */
    private int totalSteps;

    /**
     * Runs on the event dispatch thread after the dialog is disposed, from whichever of aborted,
     * exception or finished is called.
     */
    private Runnable onCompleted;

    /**
     * The Abort button sets this on the event dispatch thread and the worker reads it through
     * isUserAborting, so an AtomicBoolean makes the change visible to the worker without locking.
     */
    private final AtomicBoolean aborted;

    /**
     * Owner the dialog is centred on when startProgress shows it.
     */
    private JDialog parent;

    private JButton buttonAbort;

    private JPanel jPanel1;

    private JLabel lblDescription;

    private JProgressBar stepProgress;

    private JProgressBar totalProgress;

    public CreateLanguageProgress(JDialog parent, boolean modal, Runnable onCompleted)
    {
        super(parent, modal);
        this.parent = parent;
        this.onCompleted = onCompleted;
        this.aborted = new AtomicBoolean(false);

        initComponents();
        // Replaces the placeholder text that initComponents gives the button with the localized
        // label.
        buttonAbort.setText(langBundle.getString("Abort"));
    }

    @Override
    public void aborted()
    {
        // The worker calls this after it has seen the flag through isUserAborting, and only then
        // is the dialog closed.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                shutdown();
            }
        });
    }

    @Override
    public void exception(final Exception ex)
    {
        // The progress dialog is already disposed and onCompleted has already run by the time
        // ExceptionHandler.show receives ex.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                shutdown();
                ExceptionHandler.show(ex);
            }
        });
    }

    @Override
    public void finished()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Fills the overall bar, which startStep leaves below 100 for any step smaller
                // than totalSteps.
                totalProgress.setValue(100);
                shutdown();
            }
        });
    }

    @Override
    public boolean isGUI()
    {
        return true;
    }

    @Override
    public boolean isUserAborting()
    {
        // Polled by the worker; it becomes true once Abort is pressed and never resets for this
        // dialog instance.
        return aborted.get();
    }

    @Override
    public void log(String msg)
    {
        // Logging runs directly on the calling thread, since it touches no Swing components.
        Logger.getLogger(getClass().getName()).log(Level.INFO, msg);
    }

    @Override
    public void startProgress(final int steps)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                totalSteps = steps;
                // Until the first startStep arrives, the step bar animates instead of showing a
                // value.
                stepProgress.setIndeterminate(true);
                setLocationRelativeTo(parent);
                // For a modal dialog this call blocks inside the queued runnable, but Swing keeps
                // dispatching events, so later invokeLater updates from the worker still reach the
                // bars.
                setVisible(true);
            }
        });
    }

    @Override
    public void startStep(final int step, final String description, final boolean indeterminate)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                lblDescription.setText(description);
                stepProgress.setIndeterminate(indeterminate);
                // Each new step starts the step bar again at zero.
                stepProgress.setValue(0);
                // The overall percentage is step divided by totalSteps, truncated by the int cast:
                // step 1 of 3 gives 0.333 * 100 = 33.33, shown as 33, and step 3 of 4 gives 75.
                totalProgress.setValue((int)(((float) step / totalSteps) * 100f));
            }
        });
    }

    @Override
    public void stepDescription(final String description)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                lblDescription.setText(description);
            }
        });
    }

    @Override
    public void stepProgress(final int percent)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // A negative percent puts the bar into animated mode and leaves its last value in
                // place; zero or more switches it back to a determinate bar showing that value.
                if (percent < 0)
                {
                    stepProgress.setIndeterminate(true);
                } else
                {
                    stepProgress.setIndeterminate(false);
                    stepProgress.setValue(percent);
                }
            }
        });
    }

    @Override
    public void logWarning(String msg)
    {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, msg);
    }

    private void shutdown()
    {
        // Shared end point of aborted, exception and finished: the dialog is released first, then
        // the caller's completion code runs on the event dispatch thread.
        dispose();
        onCompleted.run();
    }

    private void initComponents()
    {

        totalProgress = new JProgressBar();
        stepProgress = new JProgressBar();
        lblDescription = new JLabel();
        jPanel1 = new JPanel();
        buttonAbort = new JButton();

        // The window's close button does nothing, so the dialog only goes away through shutdown,
        // after the worker reports that it has ended.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(langBundle.getString("Creating_new_language"));
        setResizable(false);

        lblDescription.setText("...");

        buttonAbort.setText("jButton1");
        buttonAbort.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                buttonAbortActionPerformed(evt);
            }

        });
        jPanel1.add(buttonAbort);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jPanel1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE)
                        .addComponent(stepProgress, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE)
                        .addComponent(totalProgress, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE)
                        .addComponent(lblDescription, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(totalProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(stepProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(lblDescription)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        pack();
    }

    private void buttonAbortActionPerformed(ActionEvent evt)
    {
        // Disabling the button ignores further clicks; the dialog stays open until the worker
        // notices the flag and calls aborted.
        buttonAbort.setEnabled(false);
        aborted.set(true);
    }
}

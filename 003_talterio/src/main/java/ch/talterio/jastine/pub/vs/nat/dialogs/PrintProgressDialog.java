/*
 * Shows print progress as a status line, the latest message and a progress bar, and lets the user
 * cancel the print job. The dialog registers itself with the PrintJobMonitor, which drives it
 * through propertyChange. Each event shows the event's new value as the message and moves the bar
 * one step, and the bar's maximum is the monitor's job count. Both close and onCancel unregister
 * the dialog from the monitor. Without a print job no cancel button is added, and onCancel does
 * nothing.
 */
package ch.talterio.jastine.pub.vs.nat.dialogs;

import ch.talterio.jastine.pub.startpanel.PrintJobMonitor;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

/**
 * Displays a message to the user that the selected Documents are being printed.
 * 
 */
public class PrintProgressDialog extends BaseDialog implements
        PropertyChangeListener {
    private PrinterJob printJob;

    private TextLabel statusLabel;

    private TextLabel messageLabel;

    private JProgressBar progressBar;

    private PrintJobMonitor printMonitor = null;

    /* Number of progress notifications received so far. */
    private int progressCount = 0;

    /**
     * Constructs a <code>PrintProgressDialog</code>. The cancel button is
     * available through inheritance.
     * 
     * @param parent
     *            parent frame
     * @param printJob
     *            the printjob
     * @param printMonitor
     *            reports the printing progress
     */
    public PrintProgressDialog(Frame parent, PrinterJob printJob,
            PrintJobMonitor printMonitor) {
        // Should be modal
        super(parent, "_dlgDruckStatusTitel", true);

        // There is nothing to cancel without a job, so the cancel button is only offered when a
        // job is given.
        if (printJob != null) {
            setButtons(CANCEL);
        }

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (PrintProgressDialog.this.printJob != null) {
                    super.windowClosing(e);
                }
            }
        });

        setResizable(false);

        this.printJob = printJob;

        // The monitor must be set before initComponents, which reads its job count for the bar's
        // maximum.
        this.printMonitor = printMonitor;
        this.printMonitor.addListener(this);

        initComponents();
        layoutComponents();
    }

    private void initComponents() {
        statusLabel = new TextLabel("_druckStatusLaeuft");
        messageLabel = new TextLabel("");

        progressBar = new JProgressBar();
        progressBar.setMinimum(0);
        // For example, with 3 jobs the bar is full after the third progress event.
        progressBar.setMaximum(printMonitor.getJobCount());
    }

    private void layoutComponents() {
        BasePanel mainPanel = new BasePanel(new BorderLayout());
        mainPanel.setPreferredSize(new Dimension(300, 50));
        mainPanel.add(statusLabel, BorderLayout.NORTH);
        mainPanel.add(messageLabel, BorderLayout.CENTER);
        mainPanel.add(progressBar, BorderLayout.SOUTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    /*
     * Overridden for removal of PropertyChangeListener.
     */
    public void close() {
        this.printMonitor.removeListener(this);
        super.close();
    }

    /*
     * Overridden for removal of PropertyChangeListener.
     */
    public boolean onCancel() {
        if (printJob != null) {
            // The dialog unregisters first so that a later progress event cannot overwrite the
            // abort message.
            this.printMonitor.removeListener(this);

            statusLabel.setRawText("");
            messageLabel.setText("_druckStatusAbbruch");
            getCancelButton().setEnabled(false);
            // Repacking resizes the dialog to fit the changed label texts.
            pack();

            // Trigger explicit cancellation
            printJob.cancel();
        }

        return false;
    }

    private void setMessage(String message) {
        messageLabel.setRawText(message);
        // Repacking after each message keeps longer texts from being cut off.
        pack();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The event's new value must be a String. The count rises on every event, whatever the
        // property name.
        setMessage((String) evt.getNewValue());
        this.progressCount++;
        progressBar.setValue(progressCount);
    }
}

/*
 * Shows a translucent dark overlay that tracks a SwingWorker with a progress bar, a message and a
 * Cancel button, all placed at absolute coordinates around the parent dialog's center. setWorker
 * attaches a property listener that feeds progress events into the bar. When the worker's state
 * becomes DONE, the listener swaps Cancel for Close, writes the outcome message and sets the
 * dialog's return value: 1 on success, 2 on cancel or error. Cancel asks the worker to stop, and
 * Close hides the panel and closes the dialog. setWorker must run before Cancel is pressed, since
 * actionPerformed uses the stored worker.
 */
package ch.talterio.jastine.pub.vs.nat.attachments.splitter;

import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.LocalizedButton;
import ch.talterio.jfw.widgets.LocalizedLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;

/**
 * A monitor Panel for worker activities.
 */
public class ProgressPanel extends BasePanel implements ActionListener {

    /**
     * The center of the parent dialog.
     */
    private int centerX, centerY;

    /**
     * The parent dialog.
     */
    private BaseDialog dialog;

    /**
     * The progressbar/spinner.
     */
    private JProgressBar progressBar;

    /**
     * Text describing the operation progress.
     */
    private LocalizedLabel messageLabel;

    /**
     * Cancel button.
     */
    private LocalizedButton cancelButton;

    /**
     * Close button.
     */
    private LocalizedButton closeButton;

    /**
     * The executed worker.
     */
    private SwingWorker<?, ?> worker;

    /**
     * The listener observing the given swing worker and updating messages and progress.
     */
    private PropertyChangeListener workerListener;

    public ProgressPanel(BaseDialog theDialog) {
        // Remember the parent dialog.
        if (theDialog != null) {
            this.dialog = theDialog;
            // The center comes from the dialog's size at construction, so a width of 801 gives
            // centerX 400 through integer division, and later resizing does not move the
            // components; without a dialog both centers stay 0.
            this.centerX = (int) Math.floor(theDialog.getWidth() / 2);
            this.centerY = (int) Math.floor(theDialog.getHeight() / 2);
        }
        // absolute placing of all components inside this panel.
        setLayout(null);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        setOpaque(false);
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBar.setMaximumSize(new Dimension(400, 25));
        // Index 0 puts the bar first in the child order, so it is painted above later children
        // where they overlap.
        add(progressBar, 0);
        // The 400-pixel bar is centered horizontally, so with centerX 400 it spans x 200 to 600,
        // its top edge on the center line, and the message label below sits 60 pixels above it.
        progressBar.setBounds(centerX - 200, centerY, 400, 30);

        messageLabel = new LocalizedLabel("attachments.splitter.progress");
        messageLabel.setFont(messageLabel.getFont().deriveFont((float) 14));
        messageLabel.setOpaque(false);
        messageLabel.setForeground(Color.WHITE);
        add(messageLabel, 1);
        messageLabel.setBounds(centerX - 200, centerY - 60, 400, 50);

        cancelButton = new LocalizedButton("_buttonCancel");
        cancelButton.setBorder(BorderFactory.createSoftBevelBorder(BevelBorder.RAISED));
        cancelButton.addActionListener(this);
        add(cancelButton);
        cancelButton.setBounds(centerX - 50, centerY + 50, 100, 40);

        closeButton = new LocalizedButton("_buttonClose");
        closeButton.setBorder(BorderFactory.createSoftBevelBorder(BevelBorder.RAISED));
        closeButton.addActionListener(this);
        // Close stays hidden until the worker reports DONE, which also keeps clickClose from
        // acting earlier; Cancel and Close share the same bounds, and only one is visible at a
        // time.
        closeButton.setVisible(false);
        add(closeButton);
        closeButton.setBounds(centerX - 50, centerY + 50, 100, 40);
    }


    /**
     * Detaches the listener from the previous worker first, so its events no longer reach this
     * panel; the new listener refers to theWorker rather than the field.
     */
    public void setWorker(final SwingWorker<?, ?> theWorker) {
        // Remove the old property listener.
        if (worker != null && workerListener != null)
            worker.removePropertyChangeListener(workerListener);
        worker = theWorker;
        // Create the new one.
        workerListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                switch (evt.getPropertyName()) {
                    // Any progress event ends indeterminate mode, and the value is taken as 0 to
                    // 100, matching the bar's range.
                    case "progress":
                        progressBar.setIndeterminate(false);
                        progressBar.setValue((Integer) evt.getNewValue());
                        break;
                    case "state" :
                        switch ((SwingWorker.StateValue) evt.getNewValue()) {
                            case DONE:
                                ProgressPanel.this.setCursor(null);
                                cancelButton.setVisible(false);
                                closeButton.setVisible(true);

                                // The worker itself carries the result when it is a SplitWorker.
                                ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.SplitWorker retVal = null;
                                // retVal stays null for other worker types, in which case the
                                // success message gets an empty count and no exception check
                                // happens.
                                if (evt.getSource() != null
                                        && evt.getSource() instanceof ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.SplitWorker)
                                    retVal = (ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.SplitWorker) evt
                                            .getSource();


                                if (theWorker.isCancelled()) {
                                    // handle interrupted process
                                    messageLabel
                                            .setText("attachments.splitter.progress.canceld");
                                    dialog.setReturnValue(2);
                                }
                                else {
                                    progressBar.setValue(100);

                                    // handle finished operation
                                    String
                                            msg =
                                            Resources.getInstance()
                                                    .format("attachments.splitter.progress.success",
                                                            new Object[]{retVal != null ? Integer.valueOf(retVal.getAttachmentCount()) : ""});
                                    messageLabel.setText(msg);
                                    dialog.setReturnValue(1);
                                }

                                // This runs after the success branch, so a worker that finished
                                // with an exception replaces the success text and turns return
                                // value 1 into 2.
                                if (retVal != null && retVal.exception != null) {
                                    // handle exceptions
                                    messageLabel
                                            .setText("attachments.splitter.progress.error");
                                    dialog.setReturnValue(2);
                                }
                                break;
                        }
                }
            }
        };
        worker.addPropertyChangeListener(workerListener);
    }

    public SwingWorker<?, ?> getWorker() {
        return worker;
    }


    /**
     * Handle cancel and close button clicks.
     */
    public void actionPerformed(ActionEvent event) {
        // cancel(false) requests cancellation without interrupting a running thread; the worker
        // then reaches DONE and the state listener shows Close.
        if (event.getSource() != null && event.getSource().equals(cancelButton)) worker.cancel(false);
        if (event.getSource() != null && event.getSource().equals(closeButton)) {
            setVisible(false);
            dialog.close();
        }
    }


    /**
     * Click the close button by code.
     */
    public void clickClose() {
        // Acts only once the worker is DONE, when Close is visible, and doClick goes through the
        // same actionPerformed path as a user click.
        if (closeButton != null && closeButton.isVisible()) closeButton.doClick();
    }

    /**
     * Fills the whole panel with 90% opaque dark gray and skips the superclass painting; because
     * the panel is not opaque, the dialog underneath shows through dimmed.
     */
    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setColor(new Color(0.3f, 0.3f, 0.3f, 0.9f));
        g2d.fillRect(0, 0, getWidth(), getHeight());
    }
}

/*
 * Links the progress window to the worker it reports on, so closing or cancelling the dialog
 * interrupts that thread. The bar runs from 0 to the maximum given to the constructor, and
 * updateProgress can be called from the worker because it defers all component changes to the
 * event thread. The dialog is modal and non-resizable, and it centers over its owner each time it
 * is shown.
 */
package ch.talterio.jastine.pub.gr.nat.perueb;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.TextManager;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.gui.CancelButton;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Zeigt einen modalen Dialog, welcher den Fortschritt (Anzahl/Maximum) anzeigt. Der Fortschritt wird
 * dabei von einem Worker-Thread mit der updateProgress-Methode bekanntgegeben; die Aktualisierung
 * der Komponenten erfolgt mit SwingUtilities.invokeLater(...).
 */
public class ProgressDialog extends JfwDialog
{
    /**
     * Set once in the constructor and cleared by cancel.
     */
    private WorkerThread worker = null;
    public JProgressBar progressBar = null;
    private int maximum = 0;
    /**
     * Starts with the plain status text; updateProgress replaces it with that text plus a count.
     */
    private TextLabel statusLabel = new TextLabel("_lblPeruebStatus");
    private CancelButton cancelButton = null;

    public ProgressDialog(Window parent, WorkerThread worker, int max) throws HeadlessException
    {
        super(parent);
        this.setTitle("_lblPeruebStatusTitle");
        this.maximum = max;
        this.worker = worker;
        this.setResizable(false);
        this.setModal(true);
        initComponents();
    }

    /**
     * Interrupts the worker before the window closes.
     */
    public void close()
    {
        cancel();
        super.close();
    }
    
    private void initComponents()
    {
        // Fixed 400 by 120 size, first centered over the main frame; setVisible centers it again
        // over its owner.
        setSize(400, 120);
        setLocationRelativeTo(JfwApplication.thisApp.getMainFrame());
        this.progressBar = new JProgressBar(0, maximum);
        this.cancelButton = new CancelButton();
        JfwPanel progressPanel = new JfwPanel(new FlowLayout(FlowLayout.LEFT));
        JfwPanel buttonPanel = new JfwPanel(new FlowLayout(FlowLayout.RIGHT));
        progressPanel.add(statusLabel);
        buttonPanel.add(cancelButton);
        this.setContentPane(new JfwPanel(new BorderLayout()));
        this.getContentPane().add(progressBar, BorderLayout.NORTH);
        this.getContentPane().add(progressPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Example: with maximum 5, progress 3 sets the bar to 3 and the label to the status text
     * followed by " 3/5".
     */
    public void updateProgress(final int progress)
    {
        SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
                progressBar.setValue(progress);
                statusLabel.setText(TextManager.getInstance().getText("_lblPeruebStatus") + " " +String.valueOf(progress) + "/" + String.valueOf(maximum));
            }
        });
    }
    
    /**
     * Takes the worker into a local variable and clears the field before interrupting; the
     * interrupt only sets the thread's flag or wakes a blocking call, so the import stops only
     * where its code checks for it.
     */
    public void cancel()
    {
        WorkerThread worker = this.worker;
        this.worker = null;
        worker.interrupt();
    }
    
    public void setVisible(boolean visible)
    {
        // Centers over the owner window each time the dialog is shown.
        if (visible)
            this.setLocationRelativeTo(this.getOwner());
        super.setVisible(visible);
    }
}

/*
 * Modal status window for a print run: a status line, a detail line and a progress bar driven by
 * change events from a CountModel. Each event translates the first word of its new value, shows
 * it, and moves the bar one step. A Cancel button is offered only when a PrinterJob is given;
 * cancelling detaches from the model and cancels the job.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.pub.gr.nat.CountModel;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

public class ProgressDialog extends BaseDialog implements PropertyChangeListener {
  /**
   * Null when no job is given; then there is no Cancel button and onCancel does nothing.
   */
  private PrinterJob printJob;

  private TextLabel statusLabel, detailLabel;

  private JProgressBar progressBar;

  private CountModel printTask = null;

  private int count = 0;

  public ProgressDialog(Frame frame, PrinterJob printJobW2P,
      CountModel printTaskW2P) {
    super(frame, "_dlgDruckStatusTitel", true);
    if (printJobW2P != null)
      setButtons(CANCEL);
    addWindowListener(new WindowAdapter() {
      /**
       * {@inheritDoc}
       */
      @Override
      public void windowClosing(WindowEvent evt) {
        if (printJob != null) {
          super.windowClosing(evt);
        }
      }
    });
    setResizable(false);
    printJob = printJobW2P;
    printTask = printTaskW2P;
    // printTaskW2P must be non-null, and it is registered before createLabels reads its value.
    printTask.addChangeListener(this);
    createLabels();
    layoutComponents();
  }

  private void createLabels() {
    statusLabel = new TextLabel("_druckStatusLaeuft");
    detailLabel = new TextLabel("");
    progressBar = new JProgressBar();
    progressBar.setMinimum(0);
    // The maximum is the model's value at construction, and each event adds 1; with a value of 5,
    // the fifth event fills the bar.
    progressBar.setMaximum(printTask.getValue());
  }

  private void layoutComponents() {
    BasePanel p = new BasePanel(new BorderLayout());
    p.setPreferredSize(new Dimension(300, 50));
    p.add(statusLabel, BorderLayout.NORTH);
    p.add(detailLabel, BorderLayout.CENTER);
    p.add(progressBar, BorderLayout.SOUTH);
    getContentPane().add(p, BorderLayout.CENTER);
  }

  /**
   * Detaches from the model first so late events cannot overwrite the abort text, disables Cancel
   * to prevent a second cancel, then cancels the job.
   */
  public boolean onCancel() {
    if (printJob != null) {
      printTask.removeChangeListener(this);
      statusLabel.setPlainText("");
      detailLabel.setText("_druckStatusAbbruch");
      getCancelButton().setEnabled(false);
      pack();
      printJob.cancel();
      System.out.println(printJob.isCancelled());
    }
    // Always returns false, in every branch.
    return false;
  }

  private void setStatus(String m) {
    // The first space-separated word is translated as a resource key and the rest is appended
    // unchanged: "_key 3 10" becomes translate("_key") + " 3 10". Empty text splits into one empty
    // word, so the length check always passes.
    String[] a = m.split(" ");
    if (a.length > 0) {
      m = ch.talterio.jfw.TextResources.getInstance().translate(a[0]);
      for (int i = 1; a.length > i; i++) {
        m += " " + a[i];
      }
    }
    detailLabel.setPlainText(m);
    pack();
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // The event's new value must be a String, or the cast fails.
    setStatus((String) evt.getNewValue());
    count++;
    this.progressBar.setValue(count);
  }
}

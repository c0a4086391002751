/*
 * Hosts the upload wizard: a SelectionPanel at the top and, in the center, one panel per
 * UploadState.Step. The step panels are all built on first use and indexed by the step's ordinal.
 * The dialog and every step panel share one UploadController and its UploadState. onForward and
 * onBack move the step through the controller, and refreshStep then swaps in the matching panel
 * and sets the buttons from canForward, canBack and canCancel. Forward on the transmission and
 * receipt steps runs that panel's upload or print action instead of advancing.
 */
package ch.talterio.jastine.pub.vs.nat.steps;

import ch.talterio.docs.attachments.AttachmentChecker;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.steps.UploadState.Step;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.gui.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import org.apache.log4j.Logger;

/**
 * Container for the VS upload steps: question if there are additional files
 * for upload, entering of confirmation e-mail address, step by step process for
 * generation of assertion and handling of the communication with the upload server.
 *
 */
public class UploadDialog extends WizardDialog {

    static final Logger log = Logger.getLogger("TaxSubmissionDialog");

    private SelectionPanel uploadPanel;
    private BasePanel currentStep;
    /**
     * An empty array means the step panels are not built yet. getStep fills it on its first call.
     */
    private BasePanel[] steps = new BasePanel[0];
    private UploadController flow;
    private UploadState state;

  public UploadDialog(Frame frame) {
      super(frame, "upload.dialog.title", true);
      flow = new UploadController();
      state = flow.getState();
      
      this.setNoInnerBorder(true);

    setHelpId(26);

    {

      this.getContentPanel().add(getUploadPanel(), BorderLayout.NORTH);
    }
    // Builds all step panels and shows the step that the UploadController constructor already set.
    refreshStep();
  }

  SelectionPanel getUploadPanel() {
    if (uploadPanel == null) {
      uploadPanel = new SelectionPanel("upload.dialog.title", this.flow);
    }
    return uploadPanel;
  }
  
  /**
   * Each enum constant maps to its panel through ordinal(), so the array length equals the number
   * of steps.
   */
  private BasePanel getStep(Step stp) {

      if (steps.length == 0) {
    	  steps = new BasePanel[Step.values().length];
    	  steps[Step.CHOICE.ordinal()] = new ChoicePanel(this, flow);
    	  steps[Step.CONFIRMATION.ordinal()] = new ConfirmationPanel(this, flow);
    	  steps[Step.TRANSMISSION.ordinal()] = new TransmissionPanel(this, flow);
    	  steps[Step.RECIEPT.ordinal()] = new ReceiptStepPanel(this, flow);
    	  steps[Step.RESULT.ordinal()] = new ResultStepPanel(this, flow);
      }
      return steps[stp.ordinal()];
  }

  public void refreshStep() {
      showStep(false);
  }
  
  /**
   * If the step's panel is already shown, only the buttons are refreshed. Otherwise the old panel
   * is replaced, the selection panel rebuilt and the new panel activated. When selectButton is
   * true, focus stays where it is.
   */
  public void showStep(boolean selectButton) {
	  // step has not changed
	  if (this.currentStep != null) {
		  if (getStep(state.getStep()) == this.currentStep) {
		      updateButtons(selectButton);
		      revalidate();
			  repaint();
			  return;
		  }
		  
		  // replace step in view
		  getContentPanel().remove(this.currentStep);
	  }

      this.currentStep = getStep(state.getStep());
      this.getContentPanel().add(this.currentStep, BorderLayout.CENTER);
      this.getContentPanel().validate();

      getUploadPanel().buildLayout();
      updateButtons(selectButton);
      currentStep.activate();
      
      revalidate();
      repaint();
  }

  protected void updateButtons(boolean selectButton) {
      if (steps.length > 0) {

          getBackButton().setEnabled(flow.canBack());
          getForwardButton().setEnabled(flow.canForward());
          getCancelButton().setEnabled(flow.canCancel());
          
          // set finishing button title
          if (this.state.getStep().ordinal() == UploadState.Step.values().length - 1) {
              // The last enum constant, RESULT (ordinal 4 of 5), gets the finish label.
              getForwardButton().setText("upload.forward.finishbutton");
          } else {
              /* start transmission step */
              if (this.state.getStep() == Step.TRANSMISSION) {
                  if (!this.state.getTransmissionStarted()) {
                      getForwardButton().setText("upload.steps.transmission.start");
                  } else {
                      getForwardButton().setText("_buttonWeiter");
                  }
              }
              else if (this.state.getStep() == Step.RECIEPT){
                if(!this.state.getReceiptRequested())           
              	  getForwardButton().setText("upload.steps.reciept.printButton");
              	else
              	  getForwardButton().setText("_buttonWeiter");
              }
              else  
              getForwardButton().setText("_buttonWeiter");
          }

          // A footer button from the step becomes the default button. Otherwise the forward button
          // is the default, but only when forwarding is allowed.
          ActionButton footerPanel = currentStep.createFooter();

          // handle user input - activate next button
          // if the footer panel button currentStep provides no explicit default button
          if (footerPanel == null && this.flow.canForward()) {
              this.getRootPane().setDefaultButton(getForwardButton());
              if (!selectButton)
                getForwardButton().requestFocusInWindow();
          } else {
              this.getRootPane().setDefaultButton(footerPanel);
          }
      } else {
          getBackButton().setEnabled(false);
          getForwardButton().setEnabled(false);
          getCancelButton().setEnabled(true);
      }
  }

  /**
   * The user has requested to continue or proceed to the next step.
   */
  @Override
  public boolean onForward() {

      if (flow.canForward()) {

      	  // canForward for CHOICE requires attachments to be non-null, so it unboxes safely here.
      	  // The no-attachment case needs attachments chosen, a printed receipt and a count of 0 or
      	  // less.
      	  if (state.getStep() == Step.CHOICE) {
      		  
      		  // no attachments
        	  if (state.getAttachments() && state.getReceiptPrinted() && state.getAttachmentCount() <= 0) {

        		  MessageBox.showMessage(this, "upload.dialog.title", "upload.error.noAttachments");
        		  
        		  this.close();
        		  return false;
        	  }
        	  
        	  // attachments selected but missing
        	  if (state.getAttachments()) {
        		  // With missing attachments, the main view is refreshed and the wizard closes
        		  // without advancing.
        		  if (AttachmentChecker.getInstance().hasMissingAttachments(true)) {
        			  MessageBox.showMessage(this, "upload.dialog.title", "upload.error.attachmentsMissing");
        			  Start.getInstance().updateView(true, false, false);
        			  this.close();
        			  return false;
        		  }
        	  }
      	  }

            // start transmission step
          if (state.getStep() == Step.TRANSMISSION && !this.state.getTransmissionStarted()) {
              // The constructor's refreshStep already filled the array, so this slot holds the
              // TransmissionPanel.
              TransmissionPanel panel = ((TransmissionPanel) steps[Step.TRANSMISSION.ordinal()]);

              // Forward and cancel are disabled before the upload starts. Returning false keeps
              // the wizard on this step.
              getForwardButton().setEnabled(false);
              getCancelButton().setEnabled(false);

              panel.new StartUploadAction().actionPerformed(null);
              return false;
          }

          else if (state.getStep() == Step.RECIEPT && !this.state.getReceiptRequested()) {
          ReceiptStepPanel panel = ((ReceiptStepPanel) steps[Step.RECIEPT.ordinal()]);

          // Until a receipt is requested, forward prints instead of advancing.
          panel.new PrintAction().actionPerformed(null);
          return false;
      }
        
        // check if we have to show a new step
        Step origin = state.getStep();
        // getCurrentStep advances the shared step when canForward allows it, or returns null
        // otherwise.
        Step stp = flow.getCurrentStep();

        if (stp != null) {
        	refreshStep();
        }

        // trigger cleanup/finished action
        if (origin == Step.RESULT  && 
        	stp == origin) {
            // RESULT.next() returns RESULT itself, so forward on the last step yields the same
            // step and this branch returns true. The finished date is set only if
            // MDT_DSterkAbgeschlossen has no value yet.
            if (ch.talterio.jastine.Application.getInstance().getModel().getValue("MDT_DSterkAbgeschlossen") == null)
            	Start.getInstance().setFinishedDate(state.getCancelable(), null);

            return true;
        }
    }
    return false;
  }

    public boolean onBack() {
        // getPreviousStep moves the shared step back before the panel is swapped.
        if (flow.canBack() && flow.getPreviousStep() != null) {
            refreshStep();
        }
        return false;
    }

    @Override
    public boolean onCancel() {
        // Cancelling is refused only on the transmission step while forwardEnabled is set during
        // an upload.
        if (flow.canCancel()) {
            return true;
        }
        return false;
    }
  
  @Override
  public int showDialog() {
    // The same 750 by 580 dimension serves as both the size and the minimum size.
    Dimension preferredSize = new Dimension(750, 580);
    setSize(preferredSize);
    setMinimumSize(preferredSize);
    pack();
    
    return super.showDialog();
  }

  @Override
  public void close() {
    super.close();
  }

}

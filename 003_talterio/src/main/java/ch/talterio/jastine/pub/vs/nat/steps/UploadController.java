package ch.talterio.jastine.pub.vs.nat.steps;

import ch.talterio.jastine.model.ModelField;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.steps.UploadState.Step;

/**
 * The UploadController updates the {@link UploadState} depending on the input
 * from user interface.
 * 
 * Moreover this class implements additional logic on properties enabled/disabled
 * of the various {@link UploadState.Step}  within the submission wizard. 
 *
 */
public class UploadController {

	private UploadState state = new UploadState();
	
	/**
	 * Counts the record's attachments (0 when the list is null) and seeds receiptPrinted from the
	 * document before choosing the first step.
	 */
	public UploadController() {
		if (Start.getInstance().getRecord().getAttachments() != null)
			state.setAttachmentCount(Start.getInstance().getRecord().getAttachments().size());
        boolean firstTry = ch.talterio.jastine.Application.getInstance().getDocument().getElement("HA1_BStatusBelegPfilcht").getBooleanValue();
        state.setReceiptPrinted(firstTry);
		
		if (state.getStep() == null) 
			state.setStep(advance());
	}
	
	/**
	 * Step enablement is refreshed before moving, so the choice made on CHOICE decides whether
	 * CONFIRMATION or RECIEPT follows.
	 */
	private Step advance() {
		
		updateStepStates();

		// get first or next step
		if (state.getStep() == null) {
			state.setStep(Step.first());
		}
		else {
			state.setStep(state.getStep().next());
			
		}		
		return state.getStep();
	}
	
	private Step retreat() {
		
		if (state.getStep() == null)
			return null;
		
		state.setStep(state.getStep().previous());
		
		return state.getStep();
	}
	
	/**
	 * Returns the current step that has to be shown based on the actual state
	 * or null if the wizard can not advance any further.
	 */
	public Step getCurrentStep() {
		if (canForward()) {
			
			// Stores the entered e-mail in the record and saves it only when the value differs
			// from what is stored.
			if (state.getStep() == Step.CONFIRMATION && state.getEmail() != null) {
				// write mail
				ModelField numEl = (ModelField) 
					Start.getInstance().getRecord().getRoot().getChild("StaticElements").getChild("MDT_CMail");

				if (numEl.getObjectValue() == null
						|| (numEl.getObjectValue() != null && !numEl.getObjectValue().equals(state.getEmail()))) {
					numEl.setValue(state.getEmail(),false);
					Start.getInstance().trySaveRecord(Start.getInstance().getRecord());
				}
			}

            updateStepStates();
            return advance();
		}
		return null;
	}
	
	/**
	 * Moves back to the previous step and returns it, or null if the wizard
	 * can not go back.
	 */
	public Step getPreviousStep() {
		if (canBack()) {
			return retreat();
		}
		return null;
	}

	/**
	 * Checks if the user can proceed to the next step and validates the settings of
	 * the current step.
	 *  
	 * @return true if the next step can be shown
	 */
	public boolean canForward() {

		// we got no step yet!
		if (state.getStep() == null)
			return false;
		
		switch (state.getStep()) {
		case CHOICE:

			// Forward on CHOICE needs an explicit yes or no about attachments.
			return state.getAttachments() != null;
		case CONFIRMATION:

			// Exactly one of signed and transmitted must be true, together with the confirmation;
			// both true or both unset blocks Forward.
			boolean emailConfirmed = (state.getSigned() != null && state.getSigned()
					&& (state.getTransmitted() == null || (state.getTransmitted() != null && !state.getTransmitted())));
			boolean infoConfirmed = (state.getTransmitted() != null && state.getTransmitted()
					&& (state.getSigned() == null || (state.getSigned() != null && !state.getSigned())));

			return (state.getConfirmed() != null && state.getConfirmed().booleanValue() && (emailConfirmed || infoConfirmed));

		case TRANSMISSION:

			// Once an upload has started and is no longer running, Forward is allowed; while it
			// runs (forwardEnabled), Forward is blocked; before it starts, a typed transaction id
			// is required.
			if (state.getTransmissionStarted() && !state.getForwardEnabled()) {
				return true;
			} else if (state.getForwardEnabled()) {
				return false;
			} else if (state.getSendAttachments()){
				return true;
			}
			else {
				return false;
			}
		
		case RECIEPT:
		{
			
	        // Every branch returns true; getAttachments() is unboxed here and throws if it is
	        // still null.
	        if(state.getAttachments())
              	return true;
	        if (state.getReceiptRequested())
	          return true;
	        else return true;
		}	
		case RESULT:
			return true;
		}

		return false;
	}
	
	/**
	 * Checks if the user can rewind to a previous step.
	 */
	public boolean canBack() {

		// we got no step yet!
		if (state.getStep() == null)
			return false;
		
		switch (state.getStep()) {

		case CHOICE:
			return false;

		case CONFIRMATION:
		case TRANSMISSION:
			
			if (state.getForwardEnabled()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks if the user can cancel the wizard.
	 */
	public boolean canCancel() {

		if (state.getStep() == null)
			return true;
		
		switch (state.getStep()) {

		case TRANSMISSION:
			if (state.getForwardEnabled()) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Attachments yes turns on CONFIRMATION and turns off RECIEPT; no or undecided does the
	 * reverse, which writes to the shared enum flags.
	 */
	public void updateStepStates() {

		// disable confirmation step
		if ((state.getAttachments() != null &&  state.getAttachments().booleanValue())) {
			UploadState.Step.CONFIRMATION.setEnabled(true);
			UploadState.Step.RECIEPT.setEnabled(false);
		} else {
			UploadState.Step.CONFIRMATION.setEnabled(false);
			UploadState.Step.RECIEPT.setEnabled(true);
		}
	}
	
	public UploadState getState() {
		return this.state;
	}

	public void setState(UploadState state) {
		this.state = state;
	}

}

package ch.talterio.jastine.pub.vs.nat.steps;

/**
 * The UploadState keeps track of the completion status of various elements of the
 * declaration, signature and upload process. It is intended to be used as central point of the 
 * wizard steps or step panels - all data that is required during the sterk step can be accessed
 * here.
 *
 */
public class UploadState {

	/** 
	 * Represents a single step of the VS submission wizard. Each step can be enabled and
	 * disabled so the user is not bothered with steps that are not necessary and do not have
	 * to be completed.
	 *
	 */
	enum Step {
		CHOICE, CONFIRMATION, TRANSMISSION, RECIEPT, RESULT;

		private boolean enabled = true;
		private boolean visited;

		/**
		 * Disabling a step also clears its visited flag.
		 */
		void setEnabled(boolean value) {
			this.enabled = value;
			if (!value) {
				this.setVisited(false);
			}
		}

		boolean getEnabled() {
			return this.enabled;
		}
		
		void setVisited(boolean value) {
			this.visited = value;
		}
		
		boolean getVisited() {
			return this.visited;
		}
		
		/**
		 * Returns CHOICE if it is enabled, otherwise the next enabled step.
		 */
		static Step first() {
			// check first choice
			if (values()[0].enabled) 
				return values()[0];

			return values()[0].next();
		}

		/**
		 * Skips disabled steps by recursion and stops at the last constant, so RESULT.next() is
		 * RESULT. For example, with RECIEPT disabled, TRANSMISSION.next() gives RESULT.
		 */
		Step next() {

			int curIndex = this.ordinal();
			int next = curIndex + 1;

			// the last step can't be queried. Stop at the last known step
			if (values().length > next) {

				Step stp = values()[next];

				// request the next enabled step or end of declaration
				if (stp.getEnabled()) {
					return values()[next];
				} else {
					next++;
					if (values().length > next) {
						// Recursion from the disabled step itself continues the search past it.
						return values()[next - 1].next();
					} else {
						return values()[values().length - 1];
					}
				}
			}

			return values()[values().length-1];
		}

		/**
		 * This mirrors next(): disabled steps are skipped and the search stops at the first
		 * constant, so CHOICE.previous() is CHOICE even if CHOICE is disabled.
		 */
		Step previous() {

			int curIndex = this.ordinal();
			int prev = curIndex - 1;

			// the first step can't be queried. Stop at the first step
			if (prev >= 0) {

				Step stp = values()[prev];

				// request the previous enabled step or start of declaration
				if (stp.enabled) {
					return values()[prev];
				} else {
					prev--;
					if (prev >= 0) {
						return values()[prev+1].previous();
					} else {
						return values()[0];
					}
				}
			}

			return values()[0];
		}

		/**
		 * Returns a localization key; an empty string is returned only when a constant has no
		 * case.
		 */
		String getTitle() {
			switch (this) {
    		case CHOICE :
      			return "upload.steps.choice.title";
    		case CONFIRMATION :
      			return "upload.steps.confirmationQs.title";
    		case RECIEPT :
          		return "upload.steps.reciept.title";
    		case RESULT :
      			return "upload.steps.result.title";
    		case TRANSMISSION :
        		return "upload.steps.transmission.title";
    		}
			return "";
		}
	}
	
	// the current step
	private Step step = null;
	
	/**
	 * Boxed flags stay null until the user answers, and null means "not decided yet";
	 * getAttachments() is unboxed by callers and would fail while still null.
	 */
	private Boolean attachments = null;
	private Boolean confirmed = null;
	
	private String email = null;
	private Boolean signed = null;
	private Boolean transmitted = null;
	private Boolean receiptPrinted = null;
	private int attachmentCount = 0;
	private boolean sendAttachments = false;
	private boolean transmissionStarted = false;
	
	/**
	 * Set to true while an upload runs; the controller then blocks back, forward and cancel on the
	 * transmission step.
	 */
	private boolean forwardEnabled = false;
	private String filePath;
    private boolean busy = false;
	private boolean receiptRequested = false;
	private boolean cancelable = true;
	private boolean backEnabled = true;

	/* ------------ status properties ------------------ */	
	
	public Step getStep() {
		return  this.step;
	}

	public void setStep(Step value) {
		this.step = value;
	}
	
	public Boolean getAttachments() {
		return this.attachments;
	}
	
	public void setAttachments(Boolean value) {
		this.attachments = value;
	}
	
	public String getEmail() {
		return this.email;	
	}
	
	public void setEmail(String value) {
		this.email = value;	
	}
	
	public Boolean getConfirmed() {
		return this.confirmed;
	}
	
	public void setConfirmed(Boolean value) {
		this.confirmed = value;
	}
		
	public Boolean getSigned() {
		return this.signed;
	}
	
	public void setSigned(Boolean value) {
		this.signed = value;
	}
	
	public Boolean getTransmitted() {
		return transmitted;
	}
	
	public void setTransmitted(Boolean value) {
		this.transmitted = value;
	}
	
	public Boolean getReceiptPrinted() {
        return receiptPrinted;
    }

    public void setReceiptPrinted(Boolean value) {
        receiptPrinted = value;
    }

    public int getAttachmentCount() {
		return this.attachmentCount;
	}
	
	public void setAttachmentCount(int value) {
		this.attachmentCount = value;
	}
	
	
	public boolean getSendAttachments() {
		return this.sendAttachments;
	}
	
	/**
	 * Takes a Boolean and unboxes it into a primitive field, so null throws.
	 */
	public void setSendAttachments(Boolean value) {
		this.sendAttachments = value;
	}

	public boolean getTransmissionStarted() {
		return this.transmissionStarted;
	}
	
	public void setTransmissionStarted(boolean value) {
		this.transmissionStarted = value;
	}
	public String getFilePath() {
		return this.filePath;
	}
	
	public void setFilePath(String value) {
		this.filePath = value;
	}
	
    public boolean getForwardEnabled() {
        return forwardEnabled;
    }

    public void setForwardEnabled(boolean value) {
        this.forwardEnabled = value;
    }
    
    public boolean getBusy() {
        return busy;
    }

    public void setBusy(boolean value) {
        this.busy = value;
    }
    
    public boolean getReceiptRequested() {
        return receiptRequested;
    }

    public void setReceiptRequested(boolean value) {
        this.receiptRequested = value;
    }
    
    public boolean getCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean value) {
        this.cancelable = value;
    }
    public boolean getBackEnabled() {
        return backEnabled;
    }

    public void setBackEnabled(boolean value) {
        this.backEnabled = value;
    }
}

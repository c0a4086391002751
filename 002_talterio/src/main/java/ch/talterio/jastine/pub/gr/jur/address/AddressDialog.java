/*
 * Registration dialog with only OK and Cancel buttons, whose accepted OK closes it with FORWARD
 * once the superclass reports it initialized.
 */
package ch.talterio.jastine.pub.gr.jur.address;

public class AddressDialog extends CompanyRegistrationDialog {

	public AddressDialog(java.awt.Frame frame){
		super(frame);
	}

	protected void configure() {
		setButtons(OK | CANCEL);
	    getFocusTarget().setVerifyInputWhenFocusTarget(false);
		
	}


    

	@Override
	public boolean onCancel() {
		return super.onCancel();
	}
	@Override
	public boolean onOk() {
		if (super.onOk()) {
			// Before initialization an accepted OK just returns true; a rejected OK returns false.
			if (super.initialized) {
				setReturnValue(FORWARD);
				close();
				return false;
			}
			return true;
		}      
		return false;
	}


}

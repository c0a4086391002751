package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.BaseTextField;
import ch.talterio.jfw.gui.Validatable;

/**
 * Text field for a registration number, checked on validation against a fixed pattern.
 */
public class RegisterNrField extends BaseTextField implements Validatable {

	/**
	 * Flag whether the entry is valid (an empty or loaded number is, until an entry is checked)
	 */
	private boolean valid = true;

	public RegisterNrField() {
		setDocument(new SocialNumberDocument());
	}
	
	/**
	 * If the entered character sequence is not a valid registration number, an input error dialog is shown
	 */
	@Override
	public boolean validateInput() {
		String text = this.getText();

		// An empty field counts as valid; only a partly or wrongly filled number raises the error.
		if ("".equals(text)) {
			setValid(true);
		} else if (text.matches("\\d{3}[-]\\d{3}[.]\\d{2}[.]\\d{3}[.]\\d{3}")) {
			setValid(true);
		} else {
			setValid(false);

			MessageUtil.showError("_Eingabefehler", "_ErrorRegisterNrUnvollstaendig");
		}

		return isInputValid();
	}
	
	public boolean isInputValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/** Whether the user changed the text (dirty). */
	public boolean isChanged() {
		return isDirty();
	}
}

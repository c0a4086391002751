package ch.talterio.jastine.pub.gr.jur.address;

import ch.talterio.jfw.ui.ResourceRadioButton;

/**
 * The payment address part of the firm data dialog (program 002): the {@link BankAccountPanel}
 * with its "payment address changed" yes/no choice, and the confirmation asked when the account
 * data are incomplete.
 */
public class ZahladresseView extends BankAccountPanel {
	private static final long serialVersionUID = 1L;

	/** "Payment address changed: yes" and "no". */
	public final ResourceRadioButton changedCheckBox;
	public final ResourceRadioButton unchangedCheckBox;

	private final FirmDataDialog dialog;
	private boolean confirmed;

	public ZahladresseView(CompanyRegistrationDialog owner) {
		super(owner);
		dialog = owner;
		changedCheckBox = yesRadio;
		unchangedCheckBox = noRadio;
	}

	public void loadValues() {
		// Each load starts unconfirmed, so newly loaded incomplete data are asked about again.
		confirmed = false;
		loadData();
	}

	public void saveValues() {
		saveData();
	}

	/** Whether the account data are incomplete and the user has not yet confirmed them as they are. */
	public boolean needsConfirmation() {
		return !confirmed && !isInputValid();
	}

	/** Asks whether to go on with the incomplete account data; yes closes the dialog with OK again. */
	public void requestConfirmation() {
		if (validateAndConfirm()) {
			// Set before pressOk so that needsConfirmation returns false when OK runs again, and
			// the question is not asked twice.
			confirmed = true;
			dialog.pressOk();
		} else {
			requestIbanFocus();
		}
	}
}

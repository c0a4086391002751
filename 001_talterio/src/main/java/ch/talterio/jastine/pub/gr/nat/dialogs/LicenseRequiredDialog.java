package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;

/**
 * Tells the user that the function (the batch deadline extension) needs a licence the standard
 * edition does not have.
 */
public class LicenseRequiredDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	public LicenseRequiredDialog(Frame owner) {
		super(owner, "_ProgramName", true);
		TextLabel text = new TextLabel("_LizenzErforderlich");
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(text, BorderLayout.CENTER);
		setButtons(OK);
		pack();
	}

	@Override
	public boolean onOk() {
		// OK only closes the dialog; there is nothing to check or store.
		return true;
	}
}

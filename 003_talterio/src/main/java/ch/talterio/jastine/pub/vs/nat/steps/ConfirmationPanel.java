/*
 * Mirrors every control of the confirmation step into the shared UploadState. Clicks on the two
 * radio buttons or the checkbox, and each edit of the e-mail field, all call takeOver().
 * takeOver() copies all four values at once and then redraws the step. activate() fills in the tax
 * return's e-mail address only when the state has none.
 */
package ch.talterio.jastine.pub.vs.nat.steps;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Confirmation step of the upload with attachments: how the declaration is confirmed (signed
 * confirmation to the e-mail address, or information that it was transmitted), the e-mail address,
 * and the user's confirmation that the data are complete and true.
 */
public class ConfirmationPanel extends BasePanel {

	private final UploadDialog dialog;
	private final UploadController flow;
	private final JTextField email = new JTextField(30);
	private final JRadioButton signed;
	private final JRadioButton transmitted;
	private final JCheckBox confirmed;

	public ConfirmationPanel(UploadDialog dialog, UploadController flow) {
		this.dialog = dialog;
		this.flow = flow;
		setLayout(new GridLayout(0, 1, 0, 8));
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(25, 35, 25, 35));
		signed = new JRadioButton(Messages.getInstance().getString("upload.steps.confirmation.signed"));
		transmitted = new JRadioButton(Messages.getInstance().getString("upload.steps.confirmation.transmitted"));
		confirmed = new JCheckBox(Messages.getInstance().getString("upload.steps.confirmation.confirmed"));
		ButtonGroup group = new ButtonGroup();
		// Only the two confirmation kinds exclude each other. The checkbox stays independent of
		// them.
		group.add(signed);
		group.add(transmitted);
		ActionListener update = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				takeOver();
			}
		};
		add(new TextLabel("upload.steps.confirmationQs.title"));
		// The loop wires all three buttons the same way. They are added one by one below, so the
		// e-mail label and field sit between the radio buttons and the checkbox in the single
		// column.
		for (javax.swing.AbstractButton b : new javax.swing.AbstractButton[] { signed, transmitted, confirmed }) {
			b.setOpaque(false);
			b.addActionListener(update);
		}
		add(signed);
		add(transmitted);
		add(new TextLabel("upload.steps.confirmation.email"));
		add(email);
		add(confirmed);
		// Document events fire on every keystroke and on setText, so the state always holds the
		// field's current text.
		email.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				takeOver();
			}

			public void removeUpdate(DocumentEvent e) {
				takeOver();
			}

			public void changedUpdate(DocumentEvent e) {
				takeOver();
			}
		});
	}

	/**
	 * All four values are written each time, not only the one that changed, so the state never
	 * holds a mix of old and new values. Selection flags are never null here.
	 */
	private void takeOver() {
		UploadState state = flow.getState();
		state.setSigned(Boolean.valueOf(signed.isSelected()));
		state.setTransmitted(Boolean.valueOf(transmitted.isSelected()));
		state.setConfirmed(Boolean.valueOf(confirmed.isSelected()));
		state.setEmail(email.getText().trim().length() > 0 ? email.getText().trim() : null);
		dialog.refreshStep();
	}

	/** Shows the e-mail address of the tax return (MDT_CMail) when none was entered yet. */
	@Override
	public void activate() {
		// Checking for an existing address keeps one the user already entered when the step is
		// shown again. setText fires the document listener, so the filled-in address also reaches
		// the state.
		if (flow.getState().getEmail() == null && ch.talterio.jastine.pub.startpanel.Start.getInstance().getRecord() != null) {
			Object mail = ch.talterio.jastine.pub.startpanel.Start.getInstance().getRecord().getModel().getValue("MDT_CMail");
			if (mail != null) {
				email.setText(mail.toString());
			}
		}
	}
}

/*
 * Keeps the upload's attachment choice in the controller's shared state. Each click on either
 * radio button stores it as a Boolean, recomputes the step states and redraws the step. activate()
 * sets the buttons back from that state whenever the step is shown again.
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
import javax.swing.JRadioButton;

/**
 * First step of the upload: the user chooses whether attachments are transmitted with the tax
 * return (then the confirmation step follows) or not (then the receipt is printed).
 */
public class ChoicePanel extends BasePanel {

	private final UploadDialog dialog;
	private final UploadController flow;
	private final JRadioButton withAttachments;
	private final JRadioButton withoutAttachments;

	public ChoicePanel(UploadDialog dialog, UploadController flow) {
		this.dialog = dialog;
		this.flow = flow;
		// One column of rows with 8 pixels between them, so the title and the two buttons stack in
		// the order they are added.
		setLayout(new GridLayout(0, 1, 0, 8));
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(25, 35, 25, 35));
		withAttachments = new JRadioButton(Messages.getInstance().getString("upload.steps.choice.withAttachments"));
		withoutAttachments = new JRadioButton(Messages.getInstance().getString("upload.steps.choice.withoutAttachments"));
		ButtonGroup group = new ButtonGroup();
		// Both buttons share this listener. The ButtonGroup leaves exactly one selected after a
		// click, so withAttachments alone decides the value: true for the first button, false for
		// the second.
		ActionListener choose = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The choice is stored before updateStepStates and refreshStep run, so the steps
				// are recomputed and redrawn after the new value is in place.
				ChoicePanel.this.flow.getState().setAttachments(Boolean.valueOf(withAttachments.isSelected()));
				ChoicePanel.this.flow.updateStepStates();
				ChoicePanel.this.dialog.refreshStep();
			}
		};
		add(new TextLabel("upload.steps.choice.title"));
		for (JRadioButton b : new JRadioButton[] { withAttachments, withoutAttachments }) {
			// Not opaque, so the panel's white background shows behind the buttons.
			b.setOpaque(false);
			b.addActionListener(choose);
			group.add(b);
			add(b);
		}
	}

	/** Shows the choice made so far. */
	@Override
	public void activate() {
		Boolean attachments = flow.getState().getAttachments();
		// The buttons follow the stored Boolean: true selects the first and false the second. The
		// null checks keep a choice that was never made from unboxing a null.
		withAttachments.setSelected(attachments != null && attachments.booleanValue());
		withoutAttachments.setSelected(attachments != null && !attachments.booleanValue());
	}
}

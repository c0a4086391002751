package ch.talterio.jfw.ui;

import javax.swing.JRadioButton;

/** A radio button of the framework (program 002); its text is set by the dialog. */
public class JfwRadioButton extends JRadioButton {

	public JfwRadioButton() {
		super();
	}
}

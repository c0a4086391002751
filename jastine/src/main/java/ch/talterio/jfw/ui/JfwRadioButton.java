package ch.talterio.jfw.ui;

import javax.swing.JRadioButton;

/** A radio button of the framework (program 002); its text is a resource key (like JfwButton). */
public class JfwRadioButton extends JRadioButton {

	public JfwRadioButton() {
		super();
	}

	@Override
	public void setText(String key) {
		// Null and "" skip the lookup. The JRadioButton constructor itself calls this with null.
		super.setText(key == null || key.isEmpty() ? key : ch.talterio.jfw.Messages.getInstance().getString(key));
	}
}

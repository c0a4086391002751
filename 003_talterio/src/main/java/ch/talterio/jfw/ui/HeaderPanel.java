package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.ContentPanel;

/** A dialog's header (title and subtitle, resource keys) above its content in the centre. */
public class HeaderPanel extends ContentPanel {

	private static final long serialVersionUID = 1L;

	public void setTitleKey(String titleKey) {
		// Both keys are passed on to ContentPanel as they stand, not looked up here.
		setTitle(titleKey);
	}

	public void setSubTitleKey(String subTitleKey) {
		setDescription(subTitleKey);
	}
}

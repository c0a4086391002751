package ch.talterio.jfw.gui;

/** The group of radio buttons of one choice (one of them selected). */
public class RadioButtonGroup extends javax.swing.ButtonGroup {
	/**
	 * No members of its own; the selection rules are ButtonGroup's, with at most one button
	 * selected.
	 */
	private static final long serialVersionUID = 1L;
}

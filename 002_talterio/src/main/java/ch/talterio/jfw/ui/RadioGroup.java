package ch.talterio.jfw.ui;

import javax.swing.ButtonGroup;

/** A group of radio buttons of which one is selected (program 002). */
public class RadioGroup extends ButtonGroup {
	/**
	 * Adds no behaviour to ButtonGroup; at most one member is selected.
	 */
	private static final long serialVersionUID = 1L;
}

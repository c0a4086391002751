package ch.talterio.jfw.ui;

import javax.swing.ButtonGroup;

/** Check boxes of which one at a time is on (only part 003 uses this name of a ButtonGroup). */
public class CheckBoxGroup extends ButtonGroup {

	/**
	 * ButtonGroup's rule applies: selecting one box clears the one selected before.
	 */
	private static final long serialVersionUID = 1L;
}

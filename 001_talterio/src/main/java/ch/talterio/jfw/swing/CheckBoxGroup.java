package ch.talterio.jfw.swing;

import javax.swing.ButtonGroup;

/** A group of buttons of which one is selected at a time (gr.nat's name of {@link ButtonGroup}). */
public class CheckBoxGroup extends ButtonGroup {
	/**
	 * ButtonGroup is serializable; change this value only when the serial form changes.
	 */
	private static final long serialVersionUID = 1L;
}

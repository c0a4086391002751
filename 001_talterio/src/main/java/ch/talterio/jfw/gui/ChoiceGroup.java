package ch.talterio.jfw.gui;

/** A group of options of which at most one is selected. */
public class ChoiceGroup extends javax.swing.ButtonGroup {
	/**
	 * ButtonGroup is serializable; change this value only when the serial form changes.
	 */
	private static final long serialVersionUID = 1L;
}

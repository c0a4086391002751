package ch.talterio.jfw.ui;

/** A group of options of which at most one is selected. */
public class OptionButtonGroup extends javax.swing.ButtonGroup {
	/**
	 * The behaviour is ButtonGroup's; none is selected until a button is chosen.
	 */
	private static final long serialVersionUID = 1L;
}

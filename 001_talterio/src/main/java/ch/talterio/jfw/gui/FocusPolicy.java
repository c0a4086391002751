package ch.talterio.jfw.gui;

/**
 * The focus order of a dialog (Swing's layout order); dialogs override e.g. the default component.
 */
public class FocusPolicy extends javax.swing.LayoutFocusTraversalPolicy {

	/**
	 * Serializable through its Swing superclass, hence the version field.
	 */
	private static final long serialVersionUID = 1L;
}

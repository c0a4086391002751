package ch.talterio.jfw.gui;

/** A dialog's focus order: the layout's order (subclasses name the component focused first). */
public class BaseFocusTraversalPolicy extends javax.swing.LayoutFocusTraversalPolicy {
	/**
	 * Fixed serial id for this Serializable Swing policy subclass.
	 */
	private static final long serialVersionUID = 1L;
}

package ch.talterio.jfw.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/** Dialog of a sequence of steps, with back and forward buttons; the subclass shows the steps. */
public class WizardDialog extends ch.talterio.jfw.ui.ModalDialog {
	private static final long serialVersionUID = 1L;

	/** The buttons of a wizard that chooses none: back, forward and cancel. */
	@Override
	protected int getDefaultButtons() {
		// The flags are joined with |, one bit for each button.
		return BACK | FORWARD | CANCEL;
	}

	/**
	 * The constructors only pass their arguments to ModalDialog.
	 */
	public WizardDialog() {
		super();
	}

	public WizardDialog(Frame owner) {
		super(owner);
	}

	public WizardDialog(Dialog owner) {
		super(owner);
	}

	public WizardDialog(Window owner) {
		super(owner);
	}

	public WizardDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public WizardDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public WizardDialog(Window owner, boolean modal) {
		super(owner, modal);
	}

	public WizardDialog(Frame owner, String title) {
		super(owner, title);
	}

	public WizardDialog(Dialog owner, String title) {
		super(owner, title);
	}

	public WizardDialog(Window owner, String title) {
		super(owner, title);
	}

	public WizardDialog(Window owner, int buttons) {
		super(owner, buttons);
	}

	public WizardDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public WizardDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public WizardDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/** Puts an empty border of the given width around the dialog's content. */
	public void setBorderWidth(int width) {
		((javax.swing.JComponent) getContentPane()).setBorder(javax.swing.BorderFactory.createEmptyBorder(width, width, width, width));
	}

	/** Lays the dialog out once its content is added: builds the button bar. */
	public void initLayout() {
		// Call this after the content is added, because the button bar is built at this point.
		buildButtonPanel();
	}

	/** Whether a field in the container (at any depth) was changed by the user (DirtyComponent). */
	protected boolean isDirty(java.awt.Container c) {
		// Walks nested containers to any depth and stops at the first dirty field. Hidden
		// components count as well.
		for (java.awt.Component comp : c.getComponents()) {
			// A DirtyComponent that is also a container counts as dirty when it or any child is.
			if ((comp instanceof DirtyComponent && ((DirtyComponent) comp).isDirty())
					|| (comp instanceof java.awt.Container && isDirty((java.awt.Container) comp))) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Subclass of the framework's BaseDialog with the same set of constructors, each forwarded
 * unchanged: Frame, Dialog or Window owners, optionally with a title, a modal flag or a buttons
 * value.
 */
package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.BaseDialog;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/** BaseDialog of the framework under the name some parts import. */
public class JfwDialog extends ch.talterio.jfw.gui.BaseDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Passes no owner, so what the dialog gets instead is decided by the superclass.
	 */
	public JfwDialog() {
		super();
	}

	public JfwDialog(Frame owner) {
		super(owner);
	}

	public JfwDialog(Dialog owner) {
		super(owner);
	}

	public JfwDialog(Window owner) {
		super(owner);
	}

	public JfwDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public JfwDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public JfwDialog(Window owner, boolean modal) {
		super(owner, modal);
	}

	public JfwDialog(Frame owner, String title) {
		super(owner, title);
	}

	public JfwDialog(Dialog owner, String title) {
		super(owner, title);
	}

	public JfwDialog(Window owner, String title) {
		super(owner, title);
	}

	/**
	 * Only the Window owner has a form with an int buttons argument, which is handed straight to
	 * the superclass.
	 */
	public JfwDialog(Window owner, int buttons) {
		super(owner, buttons);
	}

	/**
	 * Each of the three owner types has a title-and-modal form.
	 */
	public JfwDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public JfwDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public JfwDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal);
	}
}

package ch.talterio.jfw.ui;

import javax.swing.Icon;

/** BaseAction of the framework under the name some parts import. */
public class BaseAction extends ch.talterio.jfw.swing.EditorHolder {
	private static final long serialVersionUID = 1L;

	public BaseAction() {
		super();
	}

	public BaseAction(String nameKey) {
		super(nameKey);
	}

	public BaseAction(String nameKey, Icon icon) {
		super(nameKey, icon);
	}

	public BaseAction(String nameKey, String toolTipKey) {
		super(nameKey, toolTipKey);
	}

	public BaseAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}

	@Override
	protected void onAction(java.awt.event.ActionEvent e) {
		// Routes the framework callback to doAction, so subclasses may override either one. The
		// default does nothing.
		doAction(e);
	}

	/** What the action does, for subclasses that override this name. */
	protected void doAction(java.awt.event.ActionEvent e) {
	}
}

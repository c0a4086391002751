package ch.talterio.jastine.inside.taxmodel.actions;

import ch.talterio.jastine.inside.taxmodel.JstInsideFormInstancesFrame;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Opens the frame listing the form instances of the tax model. The action stays disabled while the
 * frame is open; closing the frame enables it again.
 */
public class JstInsideShowFormInstancesAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	public JstInsideShowFormInstancesAction() {
		super("inside.taxmodel.showforminstances.text", "inside.taxmodel.showforminstances.tooltip");
	}

	@Override
	protected void performAction(ActionEvent e) {
		// Disabled first so a second frame cannot be opened; closing the frame enables the action
		// again.
		setEnabled(false);
		new JstInsideFormInstancesFrame().setVisible(true);
	}
}

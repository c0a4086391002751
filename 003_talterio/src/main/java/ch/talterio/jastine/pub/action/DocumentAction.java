package ch.talterio.jastine.pub.action;

import ch.talterio.jastine.Core;
import ch.talterio.jfw.action.BaseAction;

/**
 * An action whose state follows the shown document: active (state 1) while a document is shown,
 * inactive (state 0, disabled) otherwise; {@link #refresh()} takes the state over.
 */
public class DocumentAction extends BaseAction {

	private int state = 0;

	public DocumentAction() {
		super();
	}

	/**
	 * Asked anew on each call, while the stored state changes only on refresh or setState.
	 */
	public boolean isActive() {
		return Core.getInstance().getCurrentDocument() != null;
	}

	public void refresh() {
		setState(isActive() ? 1 : 0);
	}

	/**
	 * Any nonzero state enables the action.
	 */
	public void setState(int state) {
		this.state = state;
		setEnabled(state != 0);
	}

	public int getState() {
		return state;
	}
}

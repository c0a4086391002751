package ch.talterio.jfw.action;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A menu/toolbar action (own text, tooltip and icon) whose work is done by another action, the
 * delegate; it is enabled when the delegate is.
 */
public class DelegatingAction extends MenuAction {
	private static final long serialVersionUID = 1L;

	private Action delegate;

	/**
	 * Kept in a field so setDelegate can remove this same listener from the old delegate.
	 */
	private final PropertyChangeListener enabledFollower = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			if ("enabled".equals(e.getPropertyName())) {
				// Any new value other than Boolean.TRUE disables this action.
				setEnabled(Boolean.TRUE.equals(e.getNewValue()));
			}
		}
	};

	public DelegatingAction(String nameKey, String toolTipKey, Icon icon) {
		super(nameKey, toolTipKey, icon);
	}

	public void setDelegate(Action action) {
		if (delegate != null) {
			delegate.removePropertyChangeListener(enabledFollower);
		}
		delegate = action;
		if (delegate != null) {
			delegate.addPropertyChangeListener(enabledFollower);
			// The listener reports only later changes, so the current state is copied now.
			setEnabled(delegate.isEnabled());
		}
	}

	public Action getDelegate() {
		return delegate;
	}

	@Override
	protected void performAction(ActionEvent e) {
		// With no delegate a click does nothing.
		if (delegate != null) {
			delegate.actionPerformed(e);
		}
	}
}

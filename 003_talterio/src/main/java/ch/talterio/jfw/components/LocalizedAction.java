package ch.talterio.jfw.components;

import javax.swing.Icon;

/** An action with a resource-key name ({@link ch.talterio.jfw.action.BaseAction}) under the name part 003 imports. */
public abstract class LocalizedAction extends ch.talterio.jfw.action.BaseAction {

	private static final long serialVersionUID = 1L;

	/**
	 * nameKey is a resource key; it goes to BaseAction unchanged, with the icon.
	 */
	public LocalizedAction(String nameKey, Icon icon) {
		super(nameKey, icon);
	}
}

package ch.talterio.jfw.action;

/**
 * An action for a command of the program (not bound to a menu), named by a resource key.
 */
public class CommandAction extends BaseAction {
	private static final long serialVersionUID = 1L;

	/**
	 * The name key is translated once, here in BaseAction, not on each display.
	 */
	public CommandAction(String nameKey) {
		super(nameKey);
	}
}

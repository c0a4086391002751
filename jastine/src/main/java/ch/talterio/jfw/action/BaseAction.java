package ch.talterio.jfw.action;

import ch.talterio.jfw.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action of the framework: its name and tooltip are resource keys, and a click runs
 * {@link #performAction(ActionEvent)}.
 */
public class BaseAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/** Key of the untranslated name (resource key) in the action's values. */
	public static final String NAME_KEY = "jfw.nameKey";

	public BaseAction() {
		super();
	}

	public BaseAction(String nameKey) {
		this(nameKey, null, null);
	}

	public BaseAction(String nameKey, Icon icon) {
		this(nameKey, null, icon);
	}

	public BaseAction(String nameKey, String toolTipKey) {
		this(nameKey, toolTipKey, null);
	}

	/** Icon-only action (toolbar) with a tooltip key. */
	public BaseAction(Icon icon, String toolTipKey) {
		this(null, toolTipKey, icon);
	}

	public BaseAction(String nameKey, String toolTipKey, Icon icon) {
		super();
		// A null name key leaves NAME unset, as for icon-only actions.
		setName(nameKey);
		if (toolTipKey != null) setToolTip(toolTipKey);
		if (icon != null) putValue(SMALL_ICON, icon);
	}

	static String text(String key) {
		// Null or empty keys are returned as they are, without a lookup.
		return key == null || key.isEmpty() ? key : Messages.getInstance().getString(key);
	}

	/** Sets the shown name from a resource key. */
	public void setName(String nameKey) {
		if (nameKey == null) return;
		// The key is kept beside the translated name so getNameKey can return it.
		putValue(NAME_KEY, nameKey);
		putValue(NAME, text(nameKey));
	}

	public String getName() {
		return (String) getValue(NAME);
	}

	public String getNameKey() {
		return (String) getValue(NAME_KEY);
	}

	/** Sets the tooltip from a resource key. */
	public void setToolTip(String toolTipKey) {
		putValue(SHORT_DESCRIPTION, text(toolTipKey));
	}

	/** A tooltip put as a resource key (putValue(SHORT_DESCRIPTION, key)) shows its text. */
	@Override
	public void putValue(String key, Object value) {
		// Every String tooltip goes through text(), whichever way it is set.
		super.putValue(key, SHORT_DESCRIPTION.equals(key) && value instanceof String ? text((String) value) : value);
	}

	public void setIcon(Icon icon) {
		putValue(SMALL_ICON, icon);
	}

	public Icon getIcon() {
		return (Icon) getValue(SMALL_ICON);
	}

	/**
	 * Runs the action. Buttons, menu items and key bindings do not fire a disabled action; a
	 * direct call (e.g. the start panel's New while the menus are off) runs it.
	 */
	public void actionPerformed(ActionEvent e) {
		performAction(e);
	}

	/** What the action does; subclasses override it (or {@link #execute} / {@link #perform}). */
	protected void performAction(ActionEvent e) {
		// The chain performAction, execute, perform, onAction lets a subclass override any one
		// name; overriding an earlier one skips the later ones.
		execute(e);
	}

	/** What the action does, for subclasses that override this name. */
	protected void execute(ActionEvent e) {
		perform(e);
	}

	/** What the action does, for subclasses that override this name. */
	protected void perform(ActionEvent e) {
		onAction(e);
	}

	/** What the action does, for subclasses that override this name. */
	protected void onAction(ActionEvent e) {
	}
}

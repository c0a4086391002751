package ch.talterio.jfw.gui;

import javax.swing.Action;
import javax.swing.Icon;

/** Button that runs an action (or shows a resource-key text and icon). */
public class ActionButton extends ch.talterio.jfw.gui.ResourceButton {
	private static final long serialVersionUID = 1L;

	public ActionButton() {
		super();
	}

	public ActionButton(String key) {
		super(key);
	}

	public ActionButton(Icon icon) {
		super(icon);
	}

	public ActionButton(String key, Icon icon) {
		super(key, icon);
	}

	/** Button with a text key, its icon and the icon shown while pressed (image resource names). */
	public ActionButton(String key, String iconName, String pressedIconName) {
		this(key, iconName, pressedIconName, null);
	}

	public ActionButton(String key, String iconName, String pressedIconName, Icon pressedIcon) {
		super(key, image(iconName));
		Icon pressed = pressedIcon != null ? pressedIcon : image(pressedIconName);
		if (pressed != null) setPressedIcon(pressed);
	}

	private static Icon image(String name) {
		java.net.URL url = name == null ? null : ch.talterio.jfw.ResourceLoader.getInstance().getImageResource(name);
		return url == null ? null : new javax.swing.ImageIcon(url);
	}

	public ActionButton(Action action) {
		super(action);
	}

	/** Button with a text key and the icon of an image resource. */
	public ActionButton(String key, String iconName) {
		this(key, iconName, null, null);
	}

	public ActionButton(String key, String iconName, Icon pressedIcon) {
		this(key, iconName, null, pressedIcon);
	}

	public ActionButton(Icon icon, String key) {
		super(key, icon);
	}

	/** Called after the listeners when the button is clicked; subclasses override it. */
	protected void onAction(java.awt.event.ActionEvent e) {
	}

	@Override
	protected void fireActionPerformed(java.awt.event.ActionEvent e) {
		super.fireActionPerformed(e);
		onAction(e);
	}
}

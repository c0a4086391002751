package ch.talterio.jfw.ui;

/** A button with a resource-key text ({@link ch.talterio.jfw.gui.ResourceButton}) under the name part 003 imports. */
public class ResourceButton extends ch.talterio.jfw.gui.ResourceButton {

	private static final long serialVersionUID = 1L;

	public ResourceButton(String key) {
		super(key);
	}
}

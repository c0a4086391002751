package ch.talterio.jfw.components;

/** LocalizedLabel of the framework under the name 006 help imports. */
public class LocalizedLabel extends ch.talterio.jfw.gui.LocalizedLabel {
	private static final long serialVersionUID = 1L;

	public LocalizedLabel(String key) {
		super(key);
	}
}

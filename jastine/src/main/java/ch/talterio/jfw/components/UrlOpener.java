package ch.talterio.jfw.components;

/** UrlOpener of the framework under the name 006 help imports. */
public class UrlOpener extends ch.talterio.jfw.gui.UrlOpener {
	private static final long serialVersionUID = 1L;

	public UrlOpener(String textKey, String urlKey) {
		super(textKey, urlKey);
	}
}

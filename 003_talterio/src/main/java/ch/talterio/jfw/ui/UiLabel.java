package ch.talterio.jfw.ui;

/** A label with a resource-key text ({@link ch.talterio.jfw.widgets.LocalizedLabel}) under the name part 003 imports. */
public class UiLabel extends ch.talterio.jfw.widgets.LocalizedLabel {

	private static final long serialVersionUID = 1L;

	public UiLabel(String key) {
		// key goes to LocalizedLabel unchanged.
		super(key);
	}
}

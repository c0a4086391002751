package ch.talterio.jfw.event;

/**
 * An event carrying a key (e.g. a form address "formKey:tab:table").
 */
public class JfwKeyEvent extends JfwEvent {

	public JfwKeyEvent(Object source, String key) {
		super(source, key);
	}

	public String getKey() {
		// The cast holds: data is set only by the constructor, always to the key String.
		return (String) getData();
	}
}

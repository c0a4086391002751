package ch.talterio.jastine;

import java.util.ArrayList;

/**
 * The help ids of the place help was asked for, most specific first; the help window shows the
 * first id its help mapping knows.
 */
public class HelpContext extends ArrayList<Object> {

	private final String name;

	public HelpContext() {
		// Without a name, toString() starts with "null".
		this(null);
	}

	/** @param name what the help is asked for (kept for log messages) */
	public HelpContext(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// E.g. name "x" with ids a and b gives "x[a, b]".
		return name + super.toString();
	}
}

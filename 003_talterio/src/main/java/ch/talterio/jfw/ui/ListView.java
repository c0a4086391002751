package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.JfwList;

/** The framework's list ({@link JfwList}) under the name part 003 imports. */
public class ListView extends JfwList<Object> {

	/**
	 * Any element type is accepted; JfwList's behaviour is kept unchanged.
	 */
	private static final long serialVersionUID = 1L;
}

package ch.talterio.jastine.inside;

import org.apache.log4j.HTMLLayout;

/**
 * The HTML layout of the Jastine Inside log (JastInside.log.html), configured by name in
 * {@link JstInside#configureLogging()}.
 */
public class JstInsideHTMLLayout extends HTMLLayout {

	public JstInsideHTMLLayout() {
		// setLocationInfo(false) leaves out the caller's file and line per entry, which log4j
		// would otherwise work out for every event.
		setTitle("Jastine Inside");
		setLocationInfo(false);
	}
}

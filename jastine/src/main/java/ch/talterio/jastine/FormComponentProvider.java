package ch.talterio.jastine;

import java.net.URL;

/**
 * Shows the help of the tax model and runs its printing (set by the program).
 */
public interface FormComponentProvider {

	/** Shows the help document at the topic of the request. */
	void showHelp(URL helpDocument, HelpRequest request);

	/** Stops a running print. */
	void stop();
}

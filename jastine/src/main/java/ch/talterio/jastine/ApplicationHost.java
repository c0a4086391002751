package ch.talterio.jastine;

/**
 * The program that hosts the framework (its start class), as registered with the context.
 */
public interface ApplicationHost {

	/** Shows the help (guide) at the page of the first code that maps to one (AppContext.showHelp). */
	void showHelp(CodeList codes);
}

package ch.talterio.jastine.navigation;

/**
 * The program's workflow as the navigation sees it: it maps class codes to dialog classes and
 * reacts when the target changes.
 */
public interface TransitionHandler {

	/** The dialog class for the code, or null. */
	String classNameForCode(int code);

	/**
	 * oldTarget is null when nothing was current before.
	 */
	void onTargetChanged(Target oldTarget, Target newTarget);
}

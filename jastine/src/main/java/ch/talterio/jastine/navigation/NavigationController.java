package ch.talterio.jastine.navigation;

/**
 * Navigation of the program (program 002): passes each change of target to the registered
 * workflow and remembers the current target.
 */
public class NavigationController {

	private TransitionHandler handler;
	private Target current;

	public void setHandler(TransitionHandler handler) {
		this.handler = handler;
	}

	/** Goes from {@code from} (may be null: the current target) to {@code to}. */
	public void navigate(Target from, Target to) {
		// A null from falls back to the previous current target, so the handler receives the
		// target before the change.
		Target old = from != null ? from : current;
		// Current is updated before the handler runs, so getCurrent inside the handler already
		// returns the new target.
		current = to;
		if (handler != null) {
			handler.onTargetChanged(old, to);
		}
	}

	/** Same as {@link #navigate(Target, Target)} (the dispatcher's name). */
	public void dispatch(Target from, Target to) {
		navigate(from, to);
	}

	public String classNameForCode(int code) {
		// Returns null when no handler is set.
		return handler == null ? null : handler.classNameForCode(code);
	}

	/** The dialog-class target for the class code (e.g. 13 the table dialog, 2 the finish panel). */
	public Target getTable(int code) {
		// Mode 0 is a dialog-class target. Its code is null when there is no handler or no mapping
		// for the code.
		return new Target(0, classNameForCode(code));
	}

	public Target createRequest(int code) {
		return getTable(code);
	}

	/** The target of the class code (the name gr.nat's actions use; e.g. 2 the finish panel). */
	public Target getPage(int code) {
		return createRequest(code);
	}

	public Target getCurrent() {
		return current;
	}

	/** Whether the page history has a page to go back to. */
	public boolean canGoBack() {
		return ch.talterio.jfw.history.NavigationHistory.getInstance().canGoBack();
	}

	/** Goes back to the page shown before (in the page history). */
	public void goBack() {
		ch.talterio.jfw.history.NavigationHistory.getInstance().goBack();
	}

	/** Forgets the current target. */
	public void reset() {
		// Only the current target is cleared; the page history used by goBack stays.
		current = null;
	}

	/** Part 003's name of {@link #navigate(Target, Target)} (a workflow step). */
	public void execute(Target from, Target to) {
		navigate(from, to);
	}
}

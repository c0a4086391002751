package ch.talterio.jastine.workflow;

import ch.talterio.jastine.navigation.NavigationTarget;

/** A step of the program's workflow: a page of a form to go to (the actions' name of {@link NavigationTarget}). */
public class WorkflowStep extends NavigationTarget {

	public WorkflowStep(int type, String form, int page) {
		// Adds nothing; type, form and page go to NavigationTarget unchanged.
		super(type, form, page);
	}
}

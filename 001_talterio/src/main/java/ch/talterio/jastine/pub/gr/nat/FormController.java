package ch.talterio.jastine.pub.gr.nat;

/**
 * The controller of the main window's form view (its ValidationPanel); one per program.
 */
public class FormController {

	private static FormController instance;

	public FormController() {
		// Each new controller replaces the shared instance, so the last one made is the one
		// returned.
		instance = this;
	}

	/** The controller of the form view (made with the main window). */
	public static synchronized FormController getInstance() {
		if (instance == null) {
			instance = new FormController();
		}
		return instance;
	}
}

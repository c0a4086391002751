package ch.talterio.jfw.action;

/**
 * An action offered at a field of a form (e.g. the button that opens a table or a form), labelled
 * with the given text or resource key.
 */
public class FieldAction extends MenuAction {
	private static final long serialVersionUID = 1L;

	/**
	 * The label is handed on unchanged as the name key.
	 */
	public FieldAction(String label) {
		super(label);
	}
}

package ch.talterio.jfw.widgets;

import java.awt.Container;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

import ch.talterio.jfw.ui.EditorContainer;

/**
 * Input verifier of form editors: before the focus leaves an editor, its container
 * ({@link EditorContainer}, e.g. the form field) commits the input; a refused input keeps the focus
 * and its container shows the message.
 */
public class FieldInputVerifier extends InputVerifier {

	/**
	 * One instance serves every editor, since verify works only from its argument.
	 */
	private static final FieldInputVerifier SHARED = new FieldInputVerifier();

	/** The verifier all form editors share (it keeps no state). */
	public static FieldInputVerifier getShared() {
		return SHARED;
	}

	/**
	 * The nearest EditorContainer above the editor decides alone. False keeps the focus in the
	 * editor, as Swing's InputVerifier does. An editor outside any container may always lose
	 * focus.
	 */
	@Override
	public boolean verify(JComponent input) {
		for (Container c = input.getParent(); c != null; c = c.getParent()) {
			if (c instanceof EditorContainer) {
				boolean ok = ((EditorContainer) c).tryCommit();
				if (!ok) {
					// the container shows why the input is refused (and takes the message, so that a
					// valid input is taken next)
					((EditorContainer) c).onFocusLost();
				}
				return ok;
			}
		}
		return true;
	}
}

package ch.talterio.jfw.widgets;

import java.awt.Container;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

import ch.talterio.jfw.ui.EditorContainer;

/**
 * Input verifier of form editors: before the focus leaves an editor, its container
 * ({@link EditorContainer}, e.g. the form field) commits the input; a refused input keeps the focus.
 */
public class FieldInputVerifier extends InputVerifier {

	private static final FieldInputVerifier SHARED = new FieldInputVerifier();

	/** The verifier all form editors share (it keeps no state). */
	public static FieldInputVerifier getShared() {
		return SHARED;
	}

	@Override
	public boolean verify(JComponent input) {
		for (Container c = input.getParent(); c != null; c = c.getParent())
			if (c instanceof EditorContainer) return ((EditorContainer) c).tryCommit();
		return true;
	}
}

package ch.talterio.jfw.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;

/**
 * A button of a panel's button row, like a tool bar button: narrow margins, no focus, and it may
 * be narrower than its text (the text is then shortened), so the row does not widen its panel.
 */
public class UiButton extends ch.talterio.jfw.gui.JfwButton {

	private static final long serialVersionUID = 1L;

	public UiButton(Action action) {
		super(action);
		setMargin(new Insets(2, 2, 2, 2));
		// Not focusable, so a click leaves the focus where it was.
		setFocusable(false);
	}

	@Override
	public Dimension getMinimumSize() {
		// A width of 16 lets a layout shrink the button below its text width. The height stays the
		// usual minimum.
		return new Dimension(16, super.getMinimumSize().height);
	}
}

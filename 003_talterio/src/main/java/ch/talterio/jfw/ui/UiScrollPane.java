package ch.talterio.jfw.ui;

import java.awt.Component;

/** The framework's scroll pane ({@link ch.talterio.jfw.gui.JfwScrollPane}) around a view, under the name part 003 imports. */
public class UiScrollPane extends ch.talterio.jfw.gui.JfwScrollPane {

	private static final long serialVersionUID = 1L;

	public UiScrollPane(Component view) {
		super();
		// The view is set only after JfwScrollPane's no-argument constructor has run.
		setViewportView(view);
	}
}

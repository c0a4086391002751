package ch.talterio.jastine.view;

import ch.talterio.jastine.gui.DocumentPane;

import java.awt.Frame;

/**
 * A view of a form page of the main window (the framework's document pane), shown at the window's
 * zoom.
 */
public class FormView extends DocumentPane {

	/**
	 * Only the zoom is applied after the pane is built.
	 */
	public FormView(Frame owner, double zoom) {
		super();
		setZoom(zoom);
	}
}

package ch.talterio.jastine.gui.form;

import ch.talterio.jastine.pub.gr.nat.FormController;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The main window's form view, driven by the program's form controller; only an active view
 * is shown.
 */
public class ValidationPanel extends JPanel {

	private final FormController controller;

	public ValidationPanel(FormController controller) {
		super(new BorderLayout());
		this.controller = controller;
	}

	public FormController getController() {
		return controller;
	}

	/**
	 * Only visibility changes; the controller is not told.
	 */
	public void activate() {
		setVisible(true);
	}

	public void deactivate() {
		setVisible(false);
	}
}

package ch.talterio.common.ui;

import java.awt.Window;

/**
 * Lays out and repaints the program's open windows after their content changed (e.g. a new
 * declaration type with other forms).
 */
public class UiRefresher {

	private static final UiRefresher INSTANCE = new UiRefresher();

	public static UiRefresher getInstance() {
		return INSTANCE;
	}

	public void refresh() {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i].isDisplayable()) {
				windows[i].validate();
				windows[i].repaint();
			}
		}
	}
}

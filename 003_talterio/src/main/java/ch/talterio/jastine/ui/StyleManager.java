package ch.talterio.jastine.ui;

import java.awt.Component;

import javax.swing.UIManager;

/**
 * The program's look for components it draws itself (e.g. the attachment tree's cells): the look and feel's
 * tree font.
 */
public class StyleManager {

	private static StyleManager instance;

	public static synchronized StyleManager getInstance() {
		// Created on the first call under the class lock, so concurrent first calls share one
		// instance.
		if (instance == null) {
			instance = new StyleManager();
		}
		return instance;
	}

	public void apply(Component component) {
		// Only when the look and feel defines Tree.font; otherwise the component keeps its own
		// font.
		if (UIManager.getFont("Tree.font") != null) {
			component.setFont(UIManager.getFont("Tree.font"));
		}
	}
}

/*
 * Frame settings for the guidelines window, built on the coordinate, zoom, split and state keys of
 * GuidelinesKeys, with a starting zoom factor of 0.9. apply calls the handler's run, so setHandler
 * must come first.
 */
package ch.talterio.jastine.pub.gr.jur.guidelines;

import ch.talterio.jastine.config.frame.FrameSettings;
import ch.talterio.jastine.gui.MainWindow;

import java.net.URL;

/**
 * Kapselt die Fensterposition des Richtlinienfensters.
 * 
 */
public class GuidelinesSettings extends FrameSettings {
	private GuidelinesHandler	handler	= null;

	public GuidelinesSettings(MainWindow root, String name, URL base) {
		super(root, name, base, GuidelinesKeys.COORD_KEY, GuidelinesKeys.ZOOM_FACTOR_KEY, GuidelinesKeys.SPLIT_KEY, GuidelinesKeys.STATE_KEY);
		super.setZoomFactor(0.9);
	}

	public void setHandler(GuidelinesHandler _handler) {
		handler = _handler;
	}
	
	public void apply(){
		handler.run();
	}
}

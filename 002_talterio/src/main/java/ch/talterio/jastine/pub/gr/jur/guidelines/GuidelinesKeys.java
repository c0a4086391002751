/*
 * Preference key strings for the guidelines window; GuidelinesSettings passes the coordinate,
 * zoom, split and state keys to FrameSettings.
 */
package ch.talterio.jastine.pub.gr.jur.guidelines;

import ch.talterio.jastine.PreferenceKeys;

public interface GuidelinesKeys extends PreferenceKeys {
	public String ZOOM_FACTOR_KEY = "factor.zoom.richtlinien";
	public String COORD_KEY = "frame.coord.richtlinien";
	public String SPLIT_KEY = "integer.split.richtlinien";
	public String STATE_KEY = "frame.state.richtlinien";
	public String SHOW_KEY = "richtliniendlg.start.show";
	public String LIST_SHOW_KEY = "lastusedliste.show";
}

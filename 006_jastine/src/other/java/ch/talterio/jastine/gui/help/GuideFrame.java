/*
 * Shows a help window that saves and restores its position, zoom, split divider and window state
 * under its own keys; closing it by window or button asks the tax manager to stop printing.
 */
package ch.talterio.jastine.gui.help;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.ui.JfwFrame;

import java.net.URL;

/**
 * NiceFrame fuer die Wegleitung
 */
public class GuideFrame extends HelpFrame
{
	/**
	 * Konstruktor
	 */
	public GuideFrame(JfwFrame frame, String title, URL url)
	{
		// These literal keys differ from the manual window's, so this window's saved position,
		// zoom and state are kept apart.
		super(frame, title, url,
				"frame.coord.wegleitung",
				"factor.zoom.wegleitung",
				PubDefaultProperties.INTEGER_SPLIT_WEGLEITUNG,
				"frame.state.wegleitung");
	}

	/**
	 * dismiss
	 */
	@Override
	public void dismiss()
	{
		// Fenster schliessen...
		TaxManager.getInstance().stopPrinting();
	}
}

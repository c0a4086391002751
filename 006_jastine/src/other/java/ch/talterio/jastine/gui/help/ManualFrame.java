package ch.talterio.jastine.gui.help;

import ch.talterio.jastine.ManualManager;
import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.ui.JfwFrame;

import java.net.URL;

/**
 * NiceFrame fuer die Anleitung
 */
public class ManualFrame extends HelpFrame
{
	/**
	 * Referenz zum AnleitungsManager
	 */
	private ManualManager controller = null;

	/**
	 * Konstruktor
	 */
	public ManualFrame(JfwFrame frame, String title, URL url)
	{
		super(frame, title, url,
				"frame.coord.anleitung",
				"factor.zoom.anleitung",
				PubDefaultProperties.INTEGER_SPLIT_ANLEITUNG,
				"frame.state.anleitung");
	}

	/**
	 * Setzt die Referenz zum Controller
	 */
	public void setController(ManualManager ganzService)
	{
		// Must be set before the frame closes, since dismiss calls the controller without a null
		// check.
		controller = ganzService;
	}

	/**
	 * dismiss
	 */
	@Override
	public void dismiss()
	{
		// und das Fenster schliessen
		controller.closeManual();
	}
}

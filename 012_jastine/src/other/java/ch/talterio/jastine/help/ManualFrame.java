package ch.talterio.jastine.help;

import ch.talterio.jastine.HelpController;
import ch.talterio.jastine.pub.constants.PreferenceKeys;
import ch.talterio.jfw.ui.AppFrame;

import java.net.URL;

/**
 * Help window for the manual; closing is delegated to the help controller.
 */
public class ManualFrame extends HelpFrame {
	/**
	 * A reference to the help controller is stored, so the controller can be updated when the
	 * frame is closed by the X-button
	 */
	private HelpController helpController = null;
	
	public ManualFrame(AppFrame parentFrame, String title, URL pdfDocument) {
		super(parentFrame, title, pdfDocument, "frame.coord.anleitung", "factor.zoom.anleitung", PreferenceKeys.MANUAL_SPLIT_LOCATION, "frame.state.anleitung"); // $JL-TITLE_LOOKUP$
	}
	
	/**
	 * Must be called before the window can be closed, or onWindowClosing throws a
	 * NullPointerException.
	 */
	public void setHelpController(HelpController helpController) {
		this.helpController = helpController;
	}
	
	/**
	 * @see HelpFrame#onWindowClosing()
	 */
	@Override
	public void onWindowClosing() {
		// The controller is told about the close so its state stays correct when the X button is
		// used.
		this.helpController.closeManual();
	}
}

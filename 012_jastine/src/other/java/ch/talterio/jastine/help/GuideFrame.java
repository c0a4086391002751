/*
 * A help window for the guide PDF that passes its own preference keys to HelpFrame, and tells the
 * application context to close the guide when it closes.
 */
package ch.talterio.jastine.help;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.constants.PreferenceKeys;
import ch.talterio.jfw.ui.AppFrame;

import java.net.URL;

public class GuideFrame extends HelpFrame {
	public GuideFrame(AppFrame parentFrame, String title, URL pdfDocument) {
		super(parentFrame, title, pdfDocument, "frame.coord.wegleitung", "factor.zoom.wegleitung", PreferenceKeys.GUIDE_SPLIT_LOCATION, "frame.state.wegleitung"); // $JL-TITLE_LOOKUP$
	}
	
	/**
	 * @see HelpFrame#onWindowClosing()
	 */
	@Override
	public void onWindowClosing() {
		AppContext.getInstance().closeGuide();
	}
}

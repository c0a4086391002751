package ch.talterio.jfw.ui;

import javax.swing.JComponent;

/** A hint shown in a balloon below a component (program 002; over jfw.gui.BalloonManager). */
public class HintBalloon {

	private static final HintBalloon INSTANCE = new HintBalloon();

	public static HintBalloon getInstance() {
		return INSTANCE;
	}

	/**
	 * Caption and message go to BalloonManager as given; there is no resource lookup here.
	 */
	public void show(JComponent component, String caption, String message) {
		ch.talterio.jfw.gui.BalloonManager.getInstance().showBalloon(component, caption, message);
	}
}

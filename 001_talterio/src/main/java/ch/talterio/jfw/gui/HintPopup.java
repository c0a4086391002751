/*
 * Shows one hint popup at a time just below a component, in an HTML label with the title in bold
 * above the text. showHint always hides the current hint first, then shows the new one and starts
 * a one-shot ten-second timer; the timer, a click on the label or an explicit hideHint all close
 * it through the same shared popup and timer fields.
 */
package ch.talterio.jfw.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

/**
 * A hint shown below a component (title and text) that closes on a click or after ten seconds;
 * one hint at a time.
 */
public class HintPopup {

	private static final HintPopup INSTANCE = new HintPopup();

	private Popup popup;

	private Timer timer;

	public static HintPopup getInstance() {
		return INSTANCE;
	}

	public synchronized void showHint(Component component, String title, String text) {
		// Stopping the old timer here keeps it from firing later and closing the new hint.
		hideHint();
		// getLocationOnScreen throws IllegalComponentStateException for a component that is not
		// showing, so no hint is shown then.
		if (component == null || !component.isShowing()) {
			return;
		}
		JLabel label = new JLabel("<html><b>" + title + "</b><br>" + text + "</html>");
		label.setOpaque(true);
		label.setBackground(new Color(255, 255, 225));
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(4, 6, 4, 6)));
		label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				hideHint();
			}
		});
		Point p = component.getLocationOnScreen();
		// The popup's top edge is the component's bottom edge: a component at screen y 200 with
		// height 20 gets its hint at y 220.
		popup = PopupFactory.getSharedInstance().getPopup(component, label, p.x, p.y + component.getHeight());
		popup.show();
		timer = new Timer(10000, e -> hideHint());
		timer.setRepeats(false);
		timer.start();
	}

	public synchronized void hideHint() {
		// Calling this again is harmless, because both fields are set to null once they are
		// closed.
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		if (popup != null) {
			popup.hide();
			popup = null;
		}
	}
}

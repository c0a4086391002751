package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Shows one balloon (a small note with a title) below a component, e.g. to point at an update or
 * an invalid entry. A new balloon replaces the one shown; it goes when its component loses the focus.
 */
public class BalloonManager {

	private static BalloonManager instance = null;

	private Popup popup = null;
	/**
	 * Counts shows, so a delayed hide can tell whether its balloon is still the one showing.
	 */
	private int shown = 0;
	private Component owner = null;
	private final FocusListener leave = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e) {
			hide();
		}
	};

	protected BalloonManager() {
	}

	public static synchronized BalloonManager getInstance() {
		if (instance == null) {
			instance = new BalloonManager();
		}
		return instance;
	}

	/**
	 * @param owner the component the balloon points at
	 * @param titleKey resource key of the title
	 * @param text the message, as it is
	 */
	public void showBalloon(Component owner, String titleKey, String text) {
		// Hides first, so a call with a null or hidden owner just removes the current balloon.
		hide();
		// getLocationOnScreen below throws when the owner is not showing.
		if (owner == null || !owner.isShowing()) {
			return;
		}
		JPanel content = new JPanel(new BorderLayout(0, 4));
		Color background = UIManager.getColor("ToolTip.background");
		// Falls back to a fixed colour when the look and feel defines no tooltip background.
		content.setBackground(background != null ? background : new Color(255, 255, 225));
		content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(6, 8, 6, 8)));
		JLabel title = new JLabel(Messages.getInstance().getString(titleKey));
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		content.add(title, BorderLayout.NORTH);
		// Wrapped in html so that newlines in the text show as separate lines.
		content.add(new JLabel("<html>" + (text == null ? "" : text.replace("\n", "<br>")) + "</html>"),
				BorderLayout.CENTER);
		Point p = owner.getLocationOnScreen();
		// Placed at the owner's left edge, directly below it.
		popup = PopupFactory.getSharedInstance().getPopup(owner, content, p.x, p.y + owner.getHeight());
		popup.show();
		shown++;
		this.owner = owner;
		// Added after showing and removed in hide, so an owner carries the listener only while its
		// balloon shows.
		owner.addFocusListener(leave);
	}

	/** Hides the balloon if it points at the component or one inside it (e.g. its input is valid now). */
	public void hideBalloon(Component component) {
		if (owner != null && (owner == component || javax.swing.SwingUtilities.isDescendingFrom(owner, component))) {
			hide();
		}
	}

	/**
	 * Hides the balloon after the delay (0: at once).
	 * 
	 * @param force false: only the balloon shown now is hidden, not one shown again meanwhile;
	 *            true: whatever balloon shows then is hidden
	 */
	public void hideBalloon(int delayMillis, final boolean force) {
		// force makes no difference for an immediate hide.
		if (delayMillis <= 0) {
			hide();
			return;
		}
		// Captured now; when the timer fires it compares this with the count at that moment.
		final int balloon = shown;
		// A Swing timer, so the hide runs on the event dispatch thread.
		Timer timer = new Timer(delayMillis, e -> {
			if (force || balloon == shown) {
				hide();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Does nothing when no balloon shows; both fields end up null.
	 */
	private void hide() {
		if (owner != null) {
			owner.removeFocusListener(leave);
			owner = null;
		}
		if (popup != null) {
			popup.hide();
			popup = null;
		}
	}
}

package ch.talterio.jastine.pub.startpanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Status line at the bottom of the main window: the record's status on the left and, in
 * fiduciary mode, the completion note on the right.
 */
public class StatusPanel extends JPanel {

	/**
	 * A single space keeps the label's line height while no status is shown.
	 */
	private final JLabel statusLabel = new JLabel(" ");
	private final JLabel fiduciaryLabel = new JLabel();

	public StatusPanel() {
		super(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
				BorderFactory.createEmptyBorder(1, 4, 1, 4)));
		add(statusLabel, BorderLayout.CENTER);
		add(fiduciaryLabel, BorderLayout.EAST);
	}

	public void setStatusText(String text) {
		// Null or empty text falls back to the space, so the status line does not collapse.
		statusLabel.setText(text == null || text.length() == 0 ? " " : text);
	}

	/** A null text hides the fiduciary note. */
	public void setFiduciaryText(String text) {
		fiduciaryLabel.setText(text);
		// An empty string keeps the note visible; only null hides it.
		fiduciaryLabel.setVisible(text != null);
	}
}

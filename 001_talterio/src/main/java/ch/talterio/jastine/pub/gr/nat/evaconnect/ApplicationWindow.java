package ch.talterio.jastine.pub.gr.nat.evaconnect;

import javax.swing.ImageIcon;

import ch.talterio.jastine.gui.ZoomWindow;
import ch.talterio.jfw.ResourceManager;

/**
 * A simple Jastine window with the SofTax icon that remembers whether it has been closed.
 *
 */
public class ApplicationWindow extends ZoomWindow {

	/** The closed flag. */
	private boolean closed = false;

	/**
	 * Creates the window and sets its icon.
	 */
	public ApplicationWindow(String title, String subTitle, String appName, String appVersion) {
		super(title, subTitle, appName, appVersion);
		setIconImage(new ImageIcon(ResourceManager.getInstance().getResource("SofTax.gif")).getImage());
	}

	/**
	 * Checks if is closed.
	 *
	 * @return true, if is closed
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Disposes the window. Closed flag returns true.
	 */
	@Override
	public void close() {
		// The flag is set before the superclass disposes the window, so isClosed() already returns
		// true while the close is in progress.
		closed = true;
		super.close();
	}

}

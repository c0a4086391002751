/*
 * An empty BasePanel that adds no components or settings of its own.
 */
package ch.talterio.jastine.pub.vs.nat.attachments.importdialog;

import ch.talterio.jfw.gui.BasePanel;

/**
 * An empty panel.
 */
public class BlankPanel extends BasePanel {
	public BlankPanel() {
	}
}

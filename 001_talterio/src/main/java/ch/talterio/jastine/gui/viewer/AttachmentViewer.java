package ch.talterio.jastine.gui.viewer;

import ch.talterio.jastine.attachments.preview.JstAttachmentsFrame;
import ch.talterio.jastine.pub.gr.nat.attachments.AttachmentsPanel;

import javax.swing.ImageIcon;

/**
 * gr.nat's window of the return's attachments: the framework's attachment preview, stepping
 * through the attachments panel's list and showing the attachment selected there.
 */
public class AttachmentViewer extends JstAttachmentsFrame {

	private static final long serialVersionUID = 1L;

	public AttachmentViewer(String title, ImageIcon icon, AttachmentsPanel attachments) {
		super(title, icon, attachments);
		attachments.addSelectionListener(e -> {
			// Refresh only once the selection has settled and this window is on screen, so each
			// pick redraws at most once and a hidden viewer not at all.
			if (!e.getValueIsAdjusting() && isShowing()) {
				refresh();
			}
		});
	}
}

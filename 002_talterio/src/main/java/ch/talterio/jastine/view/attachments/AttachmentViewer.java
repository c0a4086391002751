package ch.talterio.jastine.view.attachments;

import ch.talterio.jastine.gui.frames.TitledWindow;

import java.awt.Component;

import javax.swing.Icon;

/**
 * The separate window of the attachments panel of program 002's main window
 * (ApplicationWindow.getAttachmentViewer): opened by OpenAttachmentsAction, refreshed when
 * attachments were removed.
 */
public class AttachmentViewer extends TitledWindow {

	public AttachmentViewer(String title, Icon icon, Component attachments) {
		super(title, icon, attachments);
	}

	/** Lays out and repaints the attachments panel after its list changed. */
	public void refresh() {
		getContentPane().validate();
		repaint();
	}
}

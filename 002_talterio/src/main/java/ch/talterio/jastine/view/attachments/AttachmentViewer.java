package ch.talterio.jastine.view.attachments;

import ch.talterio.jastine.gui.frames.TitledWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;

/**
 * The separate window of the attachments panel of program 002's main window
 * (ApplicationWindow.getAttachmentViewer): opened by OpenAttachmentsAction, refreshed when
 * attachments were removed. While it shows, it holds the panel; closed, it gives the panel back to
 * the main window.
 */
public class AttachmentViewer extends TitledWindow {

	private final Component attachments;
	private final Container home;

	public AttachmentViewer(String title, Icon icon, Component attachments) {
		// The parent is read before the super constructor runs, which may move the panel into this
		// window.
		this(title, icon, attachments, attachments.getParent());
	}

	private AttachmentViewer(String title, Icon icon, Component attachments, Container home) {
		super(title, icon, attachments);
		this.attachments = attachments;
		this.home = home;
		// The window is not shown yet, so the panel goes back to the main window at once.
		giveBack();
	}

	@Override
	public void setVisible(boolean visible) {
		// Adding moves the panel out of the main window, since a component has only one parent.
		if (visible && attachments.getParent() != getContentPane()) {
			getContentPane().add(attachments, BorderLayout.CENTER);
			getContentPane().validate();
		}
		super.setVisible(visible);
		if (!visible) {
			giveBack();
		}
	}

	/** Lays out and repaints the attachments panel after its list changed. */
	public void refresh() {
		getContentPane().validate();
		repaint();
	}

	/** Puts the panel back where it stood in the main window. */
	private void giveBack() {
		if (home != null && attachments.getParent() != home) {
			home.add(attachments);
			home.validate();
			home.repaint();
		}
	}
}

/*
 * Builds an opaque white header panel with a 20-point title label at the top and a 15-point
 * subtitle label at the bottom of a BorderLayout.
 */
package ch.talterio.jastine.pub.vs.nat.attachments.importdialog;

import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * A header component showing the cloud dialog title and subtitle.
 */
public class CloudDialogHeader extends BasePanel {
	
	/**
	 * Constructor
	 */
	public CloudDialogHeader() {
		setLayout(new BorderLayout());
		// Without opacity, Swing would not paint the white background.
		setOpaque(true);
		setBackground(Color.WHITE);
		// Padding of 25 pixels above, 15 below and 10 on each side.
		setBorder(BorderFactory.createEmptyBorder(25, 10, 15, 10));

		TextLabel titleLabel = new TextLabel("cloud.dialog.title");
		titleLabel.setFont(titleLabel.getFont().deriveFont(20.0f));
		add(titleLabel, BorderLayout.NORTH);
	
		TextLabel infoLabel = new TextLabel("cloud.dialog.subtitle");
		infoLabel.setFont(infoLabel.getFont().deriveFont(15.0f));
		add(infoLabel, BorderLayout.SOUTH);
	}
}

/*
 * Builds the white top banner of the splitter: a 20-point heading above a 15-point subheading,
 * both labels created from resource keys.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.ui;

import ch.talterio.jfw.components.TextLabel;
import ch.talterio.jfw.components.BasePanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Header des PDF Splitters
 *
 */
public class SplitterHeader extends BasePanel {

	public SplitterHeader() {
		
		setLayout(new BorderLayout());
	
		setOpaque(true);
		setBackground(Color.WHITE);
		// Padding of 25 at the top and 15 at the bottom keeps the two lines clear of the panel
		// edges.
		setBorder(BorderFactory.createEmptyBorder(25, 10, 15, 10));
		
        TextLabel heading = new TextLabel("attachments.splitter.heading");
        heading.setFont(heading.getFont().deriveFont(20f));
        add(heading, BorderLayout.NORTH);
         
        TextLabel subheading = new TextLabel("attachments.splitter.subheading");
        subheading.setFont(subheading.getFont().deriveFont(15f));
        add(subheading, BorderLayout.SOUTH);
      
	}
}

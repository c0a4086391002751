/*
 * Builds a white header strip with a 20-point localized heading at the top and a 15-point
 * subheading at the bottom of a BorderLayout.
 */
package ch.talterio.jastine.pub.vs.nat.attachments.splitter;

import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.widgets.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;

public class HeadingPanel extends BasePanel {

    public HeadingPanel() {
        setLayout(new BorderLayout());
        setOpaque(true);
        setBackground(Color.WHITE);
        // Empty border padding of 25 pixels above, 15 below and 10 on each side of the two labels.
        setBorder(BorderFactory.createEmptyBorder(25, 10, 15, 10));

        LocalizedLabel heading = new LocalizedLabel(
                "attachments.splitter.heading");
        heading.setFont(heading.getFont().deriveFont((float) 20));
        add(heading, BorderLayout.NORTH);

        LocalizedLabel subHeading = new LocalizedLabel(
                "attachments.splitter.subheading");
        subHeading.setFont(subHeading.getFont().deriveFont((float) 15));
        add(subHeading, BorderLayout.SOUTH);

    }

}

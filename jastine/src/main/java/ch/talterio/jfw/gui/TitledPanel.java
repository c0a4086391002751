/*
 * Frames a panel with one TitledBorder whose title is looked up in Messages from a resource key.
 * When the panel is collapsible, clicks on the title strip toggle the collapsed state. The
 * subtitle, header, footer and icon panel are made on first use and placed according to the
 * current layout. Padding wraps the same border in a 5-pixel margin.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Panel framed with a title (a resource key). A collapsible panel hides and shows its
 * content when its title is clicked; a padded one keeps a margin inside the frame.
 */
public class TitledPanel extends ch.talterio.jfw.gui.ContainerPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * One border object lives as long as the panel, so setTitle changes the title in place and
	 * updateBorder only decides whether to wrap it.
	 */
	private final TitledBorder titledBorder = BorderFactory.createTitledBorder("");
	private boolean collapsible;
	private boolean collapsed;
	private boolean padded;

	public TitledPanel() {
		this("");
	}

	public TitledPanel(String titleKey) {
		super();
		setTitle(titleKey);
		updateBorder();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// getInsets().top includes the title's height, so a click at or above that line
				// counts as a click on the title.
				if (collapsible && e.getY() <= getInsets().top) setCollapsed(!collapsed);
			}
		});
	}

	public TitledPanel(String titleKey, LayoutManager layout) {
		this(titleKey);
		setLayout(layout);
	}

	public void setTitle(String titleKey) {
		titledBorder.setTitle(titleKey == null || titleKey.isEmpty() ? titleKey : Messages.getInstance().getString(titleKey));
		repaint();
	}

	public String getTitle() {
		return titledBorder.getTitle();
	}

	private JPanel iconPanel;
	private javax.swing.JLabel subtitleLabel, headerLabel, footerLabel;

	/** A line of text (resource key) below the title. */
	public void setSubtitle(String key) {
		subtitleLabel = line(subtitleLabel, key, java.awt.BorderLayout.NORTH);
	}

	public void setHeader(String key) {
		headerLabel = line(headerLabel, key, java.awt.BorderLayout.NORTH);
	}

	public void setFooter(String key) {
		footerLabel = line(footerLabel, key, java.awt.BorderLayout.SOUTH);
	}

	/**
	 * Makes the label only on the first call, at the given BorderLayout position or else at index
	 * 0, and afterwards just changes its key; callers therefore keep the returned label.
	 */
	private javax.swing.JLabel line(javax.swing.JLabel label, String key, String position) {
		if (label == null) {
			label = new TextLabel();
			if (getLayout() instanceof java.awt.BorderLayout) add(label, position);
			else add(label, 0);
		}
		((TextLabel) label).setText(key);
		revalidate();
		return label;
	}

	/** Panel at the left of the content for an icon. */
	public JPanel getIconPanel() {
		if (iconPanel == null) {
			iconPanel = new JPanel();
			iconPanel.setOpaque(false);
			if (getLayout() instanceof java.awt.BorderLayout) add(iconPanel, java.awt.BorderLayout.WEST);
			else add(iconPanel, 0);
		}
		return iconPanel;
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		// Turning collapsing off shows the content again, so it cannot stay hidden with no title
		// click left to bring it back.
		if (!collapsible) setCollapsed(false);
	}

	public boolean isCollapsible() {
		return collapsible;
	}

	/** Hides (or shows again) the content below the title. */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		// Every child is hidden, including the subtitle, header, footer labels and icon panel, so
		// only the border and its title remain.
		for (Component c : getComponents()) c.setVisible(!collapsed);
		revalidate();
		repaint();
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setPadded(boolean padded) {
		this.padded = padded;
		updateBorder();
	}

	private void updateBorder() {
		setBorder(padded ? BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(5, 5, 5, 5))
				: titledBorder);
	}
}

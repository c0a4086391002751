package ch.talterio.jastine.ui.panels;

import ch.talterio.jastine.gui.view.html.HtmlDocumentView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/** An HTML page under a title bar, in the given colours (the framework's HtmlDocumentView). */
public class HtmlPanel extends HtmlDocumentView {

	private static final long serialVersionUID = 1L;

	public HtmlPanel(Frame parent, String title, URL url, Color headerColor, Color textColor, Color backgroundColor,
			Color borderColor) {
		super(null, title, url, 5);
		JLabel header = new JLabel(title);
		header.setOpaque(true);
		header.setBackground(headerColor);
		header.setForeground(textColor);
		header.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		// The NORTH constraint takes effect only while the view's layout is a BorderLayout.
		add(header, BorderLayout.NORTH);
		setBackground(backgroundColor);
		setBorder(BorderFactory.createLineBorder(borderColor));
	}

	/** Size of the text relative to the normal size. */
	public void setScale(double scale) {
		// For example, 1.5 shows the text at one and a half times its normal size.
		setContentScale(scale);
	}
}

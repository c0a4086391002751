/*
 * Label whose bold and italic live in its font, so their getters read the font back, while
 * underline is a separate flag that paintComponent draws after the normal paint.
 */
package ch.talterio.jfw.ui;

import java.awt.Font;

import javax.swing.JLabel;

/** Label whose font style (bold, italic) and underline are set as flags. */
public class StyledLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	private boolean underline;

	public StyledLabel() {
		super();
	}

	public StyledLabel(String text) {
		super(text);
	}

	public void setBold(boolean bold) {
		setStyle(Font.BOLD, bold);
	}

	public boolean isBold() {
		return getFont() != null && getFont().isBold();
	}

	public void setItalic(boolean italic) {
		setStyle(Font.ITALIC, italic);
	}

	public boolean isItalic() {
		return getFont() != null && getFont().isItalic();
	}

	/**
	 * Sets or clears one style bit and keeps the others: a BOLD font (1) given setItalic(true)
	 * becomes 1 | 2 = 3, bold italic; with no font yet nothing changes.
	 */
	private void setStyle(int style, boolean on) {
		Font f = getFont();
		if (f == null) return;
		setFont(f.deriveFont(on ? f.getStyle() | style : f.getStyle() & ~style));
	}

	/**
	 * Only repaints, since the underline is drawn by paintComponent and is not part of the font.
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
		repaint();
	}

	public boolean isUnderline() {
		return underline;
	}

	@Override
	protected void paintComponent(java.awt.Graphics g) {
		super.paintComponent(g);
		if (underline && getText() != null && !getText().isEmpty()) {
			java.awt.FontMetrics fm = g.getFontMetrics();
			java.awt.Insets in = getInsets();
			// Top inset plus ascent is the text baseline; one pixel lower puts the line just under
			// the letters, as wide as the text measured in the current font.
			int y = in.top + fm.getAscent() + 1;
			g.setColor(getForeground());
			g.drawLine(in.left, y, in.left + fm.stringWidth(getText()), y);
		}
	}
}

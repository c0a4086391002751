package ch.talterio.jfw.swing;

import java.awt.Font;

import javax.swing.UIManager;

/** Sizes the framework's Swing components share. */
public final class SwingDefaults {

	private SwingDefaults() {
	}

	/** Height of a table row: the table font's height plus a margin, at least 16 pixels. */
	public static int getRowHeight() {
		Font font = UIManager.getFont("Table.font");
		// A 12-point font gives 18; a 9-point font or no font gives 16.
		return font == null ? 16 : Math.max(16, font.getSize() + 6);
	}
}

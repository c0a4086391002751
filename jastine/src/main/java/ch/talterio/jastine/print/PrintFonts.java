package ch.talterio.jastine.print;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.Settings;

import java.awt.Font;

/**
 * Fonts used to print and measure form fields, taken from the current tax model.
 */
public final class PrintFonts {

	/**
	 * Setting naming the data element flag of comment fields; 0 (the default) means no field is
	 * printed with the comment font.
	 */
	public static final String COMMENT_FLAG_KEY = "print.comment.flag";

	private PrintFonts() {
	}

	public static Font getDefaultFont() {
		// Taken from TaxPageable, so the fonts here and in the print document come from one place.
		return TaxPageable.getDefaultFont();
	}

	public static Font defaultFont() {
		return getDefaultFont();
	}

	/** @param name font file bundled with the tax model (see TaxPageable.loadFont) */
	public static Font getNamedFont(String name) {
		return TaxPageable.loadFont(name);
	}

	public static int getCommentFlag() {
		// Read on each call, so a changed setting takes effect at once.
		return Settings.getInstance().getInt(COMMENT_FLAG_KEY, 0);
	}

	/** @return the alternative font of the tax model */
	public static Font getCommentFont() {
		// Looked up on each call, so it follows the tax model currently set in TaxManager.
		return TaxManager.getInstance().getTaxModel().getAltFont();
	}
}

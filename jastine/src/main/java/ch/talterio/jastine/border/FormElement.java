package ch.talterio.jastine.border;

import java.awt.Insets;

/**
 * An editor component of a form field. The field asks it how it wants to be framed; the
 * defaults are those of a plain input field.
 */
public interface FormElement {

	String getName();

	/** Whether the field draws its focus border around this editor. */
	default boolean usesFocusBorder() {
		return true;
	}

	/** Space between the focus border and the editor's content; null for none. */
	default Insets getInnerInsets() {
		return null;
	}

	/** Whether the editor can be shown in a field of this size (pixels). */
	default boolean fitsSize(int width, int height) {
		return width > 0 && height > 0;
	}

	/** Whether the editor shows validation icons. */
	default boolean hasInfoIcons() {
		return false;
	}

	/** Whether the editor keeps a border when it is used as table cell editor. */
	default boolean hasBorder() {
		return true;
	}

	/** Margin inside the border of a table cell editor; null for none. */
	default Insets getMargin() {
		return null;
	}
}

package ch.talterio.jastine.border;

import java.awt.Insets;

/**
 * An editor component of a form field. The field asks it how it wants to be framed; the
 * defaults are those of a plain input field.
 */
public interface FormElement extends ch.talterio.jastine.form.item.FormComponent {

	String getName();


	/** The component at the index: 0 the editor itself, 1 its inner input component (if any). */
	default java.awt.Component getChild(int index) {
		// Answers only index 0, and only when the element is itself an AWT component. Editors with
		// an inner input component override this.
		return index == 0 && this instanceof java.awt.Component ? (java.awt.Component) this : null;
	}

	/**
	 * getFormChild, isFormFocusable and getFormInsets forward to getChild, isTraversable and
	 * getItemInsets. Overriding the latter therefore changes both.
	 */
	default java.awt.Component getFormChild(int index) {
		return getChild(index);
	}

	/** Whether the focus may move into the editor. */
	default boolean isTraversable() {
		return true;
	}

	default boolean isFormFocusable() {
		return isTraversable();
	}

	/** Whether a click on the field goes to the editor. */
	default boolean isClickable() {
		return false;
	}

	/** Whether the point (editor coordinates) lies on the editor. */
	default boolean containsPoint(int x, int y) {
		// Always false for implementations that are not AWT components, unless overridden.
		return this instanceof java.awt.Component && ((java.awt.Component) this).contains(x, y);
	}

	/** Space kept around the editor inside the field; null for none. */
	default Insets getItemInsets() {
		return null;
	}

	default Insets getFormInsets() {
		return getItemInsets();
	}

	/** Whether the editor may take another size than its field's. */
	default boolean isResizable() {
		return false;
	}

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
		// Any positive size fits. A zero or negative width or height does not.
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

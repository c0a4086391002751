package ch.talterio.jastine.border;

import ch.talterio.jastine.form.item.FormField;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/** An editor component that prints its own content when its form field is printed. */
public interface FormContainer {

	/**
	 * Called while the field is printed. g draws onto the page that format describes.
	 */
	void printContent(Graphics2D g, FormField field, PageFormat format);
}

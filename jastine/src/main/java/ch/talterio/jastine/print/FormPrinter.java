package ch.talterio.jastine.print;

import ch.talterio.jastine.gui.ChangeNotifier;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * Prints the pages of a form instance itself instead of the default drawing. The form names the
 * class (Form.getPrinterClassName()); TaxManager creates it and sets it on each instance.
 */
public interface FormPrinter {

	/** @return the number of sheets the instance prints; 0 leaves the instance out */
	int countSheets();

	/**
	 * Draws one page of the instance.
	 * 
	 * @param page page of the instance (1-based)
	 * @param index running number of the page in the print job (0-based)
	 */
	void print(TaxPageable pageable, Graphics2D g, PageFormat format, ChangeNotifier formWindow, int page, int index);
}

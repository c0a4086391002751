package ch.talterio.jastine.print;

import ch.talterio.jastine.gui.ChangeNotifier;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * The printer of a form of a data tax model (printerClass in its daten/model.properties): each form
 * prints on its one sheet (so its instances take part in printing); the page itself is drawn by
 * the print document (the model's page class).
 */
public class SheetPrinter implements FormPrinter {

	public int countSheets() {
		return 1;
	}

	/**
	 * Draws nothing, because the model's page class draws the page; this printer only has to
	 * exist.
	 */
	public void print(TaxPageable pageable, Graphics2D g, PageFormat format, ChangeNotifier formWindow, int page, int index) {
	}
}

package ch.talterio.taxmodel;

import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.print.FormPrinter;
import ch.talterio.jastine.print.TaxPageable;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * The printer of a form of the gr.jur model: each form prints on its one sheet (so its instances
 * take part in printing); the page itself is drawn by the print document ({@link FormPage}).
 */
public class SheetPrinter implements FormPrinter {

	public int countSheets() {
		return 1;
	}

	public void print(TaxPageable pageable, Graphics2D g, PageFormat format, ChangeNotifier formWindow, int page, int index) {
	}
}

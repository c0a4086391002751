package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.CodeList;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.util.GuiUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Diese Klasse zeigt im PDF Format an.
 * Es handelt sich um einen Funktionsaufruf.
 */
public class PdfPrintAction extends ch.talterio.jfw.action.BaseAction {

	/**
	 * Default-Konstruktor.
	 */
	private PdfPrintAction() {
		super("_menuItemPdfDruckAnzeigen",new ImageIcon(ResourceLoader.getInstance().getResource("document.png")));
	}

	/**
	 * Stellt die Anzeige des Formulars im PDF Format sicher.
	 */
	protected void execute(ActionEvent pEv) {
		//Sanduhr anzeigen
		GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		// The operation is bracketed so the finally block always ends it and clears the wait
		// cursor, even if showing the print form throws.
		AppContext.getInstance().beginOperation();
		try {
			// A null code list is passed, so no specific codes are selected for the print view.
			Start.getInstance().showPrintForm((CodeList)null);
		} finally {
			AppContext.getInstance().endOperation();
			//Sanduhr wieder ausschalten
			GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
		}
	}
}

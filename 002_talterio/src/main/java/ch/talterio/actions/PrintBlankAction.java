package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.blankforms.BlankFormsDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

/**
 * Diese Klasse stellt die Funktionalitaet zur Anzeige des
 * Blankoformuladialogs bereit. Sie wird ausgefuehrt, indem
 * er den Dialog anzeigt und falls noetig das entsprechende
 * Ausschnitt aus dem Formular druckt. Ausserdem werden auch
 * alle Elemente im Dialog wieder zurueckgesetzt.
 */
public class PrintBlankAction extends BaseAction {

	/**
	 * Default-Konstruktor.
	 */
	private PrintBlankAction() {
		super("_menuItemDruckenLeer","_menuItemDruckenLeerToolTip");
		// Variant 2 starts with this action disabled.
		if ("2".equals(JfwApplication.getVariant()))
			this.setEnabled(false);
	}

	/**
	 * Zeigt den Dialog an und steuert die Ausfuehrung an.
	 */
	protected void execute(ActionEvent pEv) {
		//Seiten
		final LinkedList lPages = new LinkedList();
		//Waren vorher schon Aenderungen vorhanden?
		final boolean lAuszustellen 
			= AppContext.getInstance().getDataModel().hasChanged();
		// The dialog fills lPages with the pages chosen for printing.
		BlankFormsDialog lDlg = new BlankFormsDialog(Start.getInstance().getMainFrame(),lPages);
		int lResult;
		// Only result 1 triggers printing and the cleanup that follows.
		if ((lResult = lDlg.showDialog()) == BaseDialog.OK) {
			Start.getInstance().printPages(lPages,false,false);
			lDlg.resetFormElements();
			lDlg.restoreLocale();	
			//Status wieder auf korrekt
			if (!lAuszustellen) AppContext.getInstance().getDataModel().clearChanged();
		}
	}
}

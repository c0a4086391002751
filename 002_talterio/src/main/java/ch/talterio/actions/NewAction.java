package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.persistence.document.SaveQuestion;
import ch.talterio.jastine.persistence.document.TaxDocument;
import ch.talterio.jastine.pub.gr.jur.DocumentStore;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jastine.pub.gr.jur.blankforms.EntityTypeDialog;
import ch.talterio.jastine.pub.gr.jur.persistence.FileExport;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Startet ein neues Formular.
 *
 */
public class NewAction extends BaseAction {
	
	/**
	 * Konstante fuer den Action-Command, fuer Speichern mit Wechsel zum Startdialog/
	 * Auswahl der Formularart.
	 */
	public static final String RETURN_TO_START_PANEL_COMMAND = "returnToStartPanel";
	
	private NewAction() {
		super("_menuItemNeu","_menuItemNeuToolTip",new ImageIcon(ResourceLoader.getInstance().getResource("document_new.png")));
		this.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_N,Event.CTRL_MASK));
	}
	
	protected void execute(ActionEvent pEv) {
		
		//Zuerst fragen ob das Formular gespeichert werden soll
		final SaveQuestion lSave 
			= new SaveQuestion(new FileExport(),DocumentStore.getInstance());
		// If the save question is declined, the action stops here; the return-to-start command
		// then switches to the start dialog.
		if (!lSave.confirm()) {
			//Dann zurueck zum Startbildschirm?
			if (pEv != null && RETURN_TO_START_PANEL_COMMAND.equals(pEv.getActionCommand()))
				ActionRegistry.get(StartDialogAction.class).actionPerformed(null);
			return;
		}
		//Bei aktiver SaveAction nur wenn der WF es erlaubt
		if (ActionRegistry.get(SaveAction.class).isEnabled() && !Workflow.getInstance().confirmSave()) return;
		if (ActionRegistry.get(SaveAction.class).isEnabled() && !Workflow.getInstance().saveAndReturn()) return;
		//Navigation darf auch nicht passieren!
		AppContext.getInstance().resetNavigation();
		// A fresh document is set immediately, so the old one is already replaced while the dialog
		// is open.
		Start.getInstance().setCurrentDocument(Start.getInstance().createNewDocument());
		// A second, separate document is created, and it becomes current only if the dialog is
		// confirmed.
		final TaxDocument lNewDocument = Start.getInstance().createNewDocument();
		final EntityTypeDialog lDlg 
			= new EntityTypeDialog(Start.getInstance().getMainFrame(),lNewDocument.getEntityType());
		final int lResult = lDlg.showDialog();
		// Result 1 means confirmed.
		if (lResult == BaseDialog.OK) {			
			//Aufraueumen
			lDlg.close();
			//Aktuelles Dokument setzen
			Start.getInstance().setCurrentDocument(lNewDocument);
			//Tabellendialog anzeigen
			Workflow.getInstance().navigate(AppContext.getInstance().getNavigator().getTable(13));
		} else {
			//Abbrechen und zurueck zum Startdialog
			lDlg.close();
			// On cancel the user ends up back at the start dialog.
			ActionRegistry.get(StartDialogAction.class).actionPerformed(null);
		}
	}
}

/*
 * Imports a file into the data structures and then shows a start-panel page that depends on the
 * importer's outcome. The action first clears the global structure when unsaved changes may be
 * dropped, then reloads data initialization. It then builds a FileImporter, either for a file
 * preset through setImportFile or without one. finishImport loads defaults and then the current
 * record, and every branch calls it before a panel is shown.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.data.init.DataInitializer;
import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.data.NatDataSource;
import ch.talterio.jastine.pub.vs.nat.form.FileImporter;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;

/**
 * Importiert eine Datei und zeigt danach das passende Panel an.
 *
 * @see ch.talterio.jastine.pub.vs.nat.form.FileImporter
 */
public class ImportAction extends BaseAction {

	/**
	 * One-shot value: the next performAction uses it and resets it to null, so a later import
	 * without a new call starts a FileImporter without a file.
	 */
	private File importFile = null;

	/** Noargument constructor. */
	private ImportAction() {
		super("_ImportFortschrittDialogTitel", "_ImportPfadDialogTitel", (Icon) null);
	}

	public void setImportFile(File importFile) {
		this.importFile = importFile;
	}

	@Override
	protected void performAction(ActionEvent e) {

		// Clears when Save is disabled, or when a current page exists, changes may be discarded
		// and the record is saved. Example: Save enabled and no current page make the first term
		// false, so nothing is cleared.
		if ((!ActionRegistry.get(SaveAction.class).isEnabled()
				|| Application.getInstance().getCurrentPage() != null && ProfileSettings.getInstance().mayDiscardChanges())
				&& (!ActionRegistry.get(SaveAction.class).isEnabled() || ProfileSettings.getInstance().isSaved())) {
			//globale Struktur loeschen
			Application.getInstance().clearAll();
			Start.getInstance().setRecord(null);
		}

		//Daten initialisieren
		new DataInitializer(new NatDataSource()).reload(); //neu laden
		FileImporter ii = null;
		if (importFile != null) {
			ii = new FileImporter(importFile);
			importFile = null;
		} else {
			ii = new FileImporter();
		}

		// Nothing was imported and the import was not aborted: the action starts with an empty
		// record on panel 1.
		if (!ii.hasImported() && !ii.aborted) {

			Start.getInstance().setRecord(null);
			finishImport();
			ProfileSettings.getInstance().showPanel(ProfileSettings.getInstance().getPanel(1));

		} else {

			// Answer 0 skips apply, so the importer's data is not used: empty record, panel 1.
			if (0 == ii.getAnswer()) {

				Start.getInstance().setRecord(null);
				finishImport();
				ProfileSettings.getInstance().showPanel(ProfileSettings.getInstance().getPanel(1));

			} else if (1 == ii.getAnswer() && ii.aborted == false) {

				// Answer 1 without abort applies the import to the current record and marks its
				// model changed and dirty, so it counts as unsaved; then panel 5 opens.
				ii.apply();
				finishImport();

				//Write sign to mark the dirty state to document
				Start.getInstance().getRecord().getModel().setChanged();
				Start.getInstance().getRecord().getModel().setDirty(true);

				ProfileSettings.getInstance().showPanel(ProfileSettings.getInstance().getPanel(5));

			} else {

				// Any other answer, including an aborted answer 1, still calls apply but then
				// drops the record and returns to panel 1.
				ii.apply();
				Start.getInstance().setRecord(null);
				finishImport();
				ProfileSettings.getInstance().showPanel(ProfileSettings.getInstance().getPanel(1));
			}
		}
	}

	/**
	 * Uses two fresh DataInitializer instances: first defaults, with the mode from
	 * ConfigKey.DATA_INIT_MODE, then the record currently held by Start, which several callers
	 * have just set to null.
	 */
	private void finishImport() {
		new DataInitializer(new NatDataSource()).loadDefaults(Settings.getInstance().getInteger(ConfigKey.DATA_INIT_MODE));
		new DataInitializer(new NatDataSource()).loadRecord(Start.getInstance().getRecord());
	}

}

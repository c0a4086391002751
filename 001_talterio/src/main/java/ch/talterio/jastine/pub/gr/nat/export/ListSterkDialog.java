/*
 * Runs a one-page wizard that collects export settings from a ListSterkSettingsPanel and passes
 * them to a CsvExporter that runs on a separate WorkerThread. Pressing the forward button starts
 * the export and keeps the dialog open. The exporter reports back through handleWorkerResult with
 * a numeric code, where 0 means success. On success the settings page is replaced by a
 * SuccessPanel with only an OK button; on any other code the busy state is cleared and the inputs
 * are re-enabled, so the user can change the settings and try again.
 */
package ch.talterio.jastine.pub.gr.nat.export;

import ch.talterio.jfw.gui.WizardDialog;
import ch.talterio.jfw.gui.HeaderPanel;
import ch.talterio.jfw.gui.WizardContainer;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.thread.WorkerThread;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Wizard-Dialog zum Exportieren der Sterk-Liste als CSV-Datei.
 ******************************************************************************/
public class ListSterkDialog extends WizardDialog {

	static final Logger LOGGER = Logger.getLogger("DlgListSterkDialog");
	private ListSterkSettingsPanel settingsPanel;
	private WizardContainer wizardPanel;

	/**
	 * Null until the first forward press, which lets onCancel skip cancelling when no export was
	 * started; each forward press replaces it with a new exporter.
	 */
	private CsvExporter worker;



	public ListSterkDialog(Frame parent) {
		super(parent);
		setModal(true);
		buildLayout();
		pack();
	}

	private void buildLayout() {
		HeaderPanel mainPanel = new HeaderPanel();
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		settingsPanel = new ListSterkSettingsPanel();
		wizardPanel = new WizardContainer();
		wizardPanel.add(settingsPanel);
		mainPanel.add(wizardPanel, BorderLayout.CENTER);
		
		mainPanel.setTitleKey("listSterk.DlgTitle");
		mainPanel.setSubtitleKey("listSterk.DlgSubTitle");

		setNoInnerBorder(true);

		setButtonMode(CANCEL | FORWARD);
		// The forward button serves as the generate action, since the button mode offers only
		// cancel and forward.
		getForwardButton().setText("listSterk.generate");
	}

	/**
	 * Starte Export
	 */
	public boolean onForward() {
		
		// All five settings are read at this moment, so edits made while the export runs do not
		// reach this exporter.
		worker = new CsvExporter(this, settingsPanel.isFilterFinished(), settingsPanel.isFilterRunning(), settingsPanel.getSearchDir(), settingsPanel.getExportDir(), settingsPanel.getCsvFileName());
		
		wizardPanel.showBusy();
		settingsPanel.setButtonsEnabled(false);
		
		Thread workerThread = new WorkerThread(worker);
		workerThread.start();
		
		// Verhindere das direkte Schliessen/Ausführen
		return false;
	}
	
	public boolean onOk() {
		return super.onOk();
	}
	
	public boolean onCancel() {
	
		// worker not open yet -> no problem
		if (worker != null) {
			worker.cancel();
		}

		// Returning true lets the dialog close right after the cancel request.
		return true;
	}

	private void showResultPanel(File exportDir) {
		// Disable back button
		getBackButton().setEnabled(false);

		// Hide forward button
		getForwardButton().setVisible(false);
		getButtonPanel().remove(getForwardButton());

		setButtonMode(OK);

		// Result panel 
		SuccessPanel resultPanel = new SuccessPanel(exportDir);
		wizardPanel.remove(settingsPanel);
		wizardPanel.add(resultPanel);

		repaint();
	}


	/**
	 * Shows an error message for each known non-zero code, naming the path involved; 0 and codes
	 * without a case show nothing here. The paths are read again from the settings panel, whose
	 * inputs stay disabled during the export, so they match what the exporter received.
	 */
	void handleWorkerResult(int result, Object[] values) {
		// Fehlercodes des Exporters, 0 = Erfolg
		switch (result) {
		case 31:
			MessageUtil.showErrorWithArgs(this,
					"listSterk.DlgTitle", "listSterk.errorSavePath", new Object[] { settingsPanel.getExportDir().getAbsolutePath() }); 
			break;
		case 15:
			MessageUtil.showErrorWithArgs(this,
					"listSterk.DlgTitle", "listSterk.errorSearchPath", new Object[] { settingsPanel.getSearchDir().getAbsolutePath() });
			break; 
		case 1:
			MessageUtil.showError(this,
					"listSterk.DlgTitle", "listSterk.errorNoFiles"); 
			break;
		case 63:
			MessageUtil.showErrorWithArgs(this,
					"listSterk.DlgTitle", "listSterk.errorValidFilename", new Object[] { settingsPanel.getExportDir().getAbsolutePath() + File.separator + settingsPanel.getCsvFileName() }); 
			break;
		case 3:
			MessageUtil.showErrorWithArgs(this,
					"listSterk.DlgTitle", "listSterk.errorFilesNotCreate", new Object[] { settingsPanel.getExportDir().getAbsolutePath() + File.separator + settingsPanel.getCsvFileName() });
			
			break;
		case 7:
			MessageUtil.showErrorWithArgs(this,
					"listSterk.DlgTitle", "listSterk.errorFilesNotWrite", new Object[] { settingsPanel.getExportDir().getAbsolutePath() + File.separator + settingsPanel.getCsvFileName() });
			break;
		default:
			break;
		}
		
		
		// The UI changes go through invokeLater so they run on the Swing event thread whichever
		// thread delivers the result; an unknown non-zero code still re-enables the inputs.
		if (result != 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					wizardPanel.hideBusy();		
					settingsPanel.setButtonsEnabled(true);
				}
			});
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
			
					wizardPanel.hideBusy();		
					showResultPanel(settingsPanel.getExportDir());
				}
			});
		}
	}
}

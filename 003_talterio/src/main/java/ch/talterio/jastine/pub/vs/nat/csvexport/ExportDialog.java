package ch.talterio.jastine.pub.vs.nat.csvexport;

import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.ui.CardPanel;
import ch.talterio.jfw.ui.HeaderPanel;
import ch.talterio.jfw.gui.WizardDialog;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 
 * Dialog for the CSV Export
 * 
 * The info we need are:
 * 1. Source Directory
 * 2. checkboxes for completed / running
 * 3. name of the CSV-File and 
 * 4. the target directory
 * 
 * The dialog first shows the {@link ExportOptionsPanel} and,
 * after a successful export, the {@link ExportSuccessPanel}.
 * 
 * The Controller of this dialog is a Runnable {@link CsvExportTask}, that is started
 * on the onForward Event.
 * 
 */
public class ExportDialog extends WizardDialog {

	@SuppressWarnings("unused")
	static final Logger LOG = Logger.getLogger("DlgListSterkDialog");
	
	private ExportOptionsPanel optionsPanel;
	private CardPanel cardPanel;
	private CsvExportTask exportTask;

	public ExportDialog() {
		super();
		// Modal, so the caller blocks until the dialog closes while the task reports back through
		// showResult.
		this.setModal(true);

		initLayout();
		pack();
	}

	public void initLayout() {

		HeaderPanel ub = new HeaderPanel();
		this.getContentPane().add(ub, BorderLayout.CENTER);
		
		optionsPanel = new ExportOptionsPanel();
		
		cardPanel = new CardPanel();
		cardPanel.add(optionsPanel);

		ub.add(cardPanel, BorderLayout.CENTER);
		ub.setTitleKey("fiduciary.listSterk.DlgTitle");
		ub.setSubTitleKey("fiduciary.listSterk.DlgSubTitle");

		this.setNoInnerBorder(true);
		this.setButtons(CANCEL | FORWARD);
		this.getForwardButton().setText("fiduciary.listSterk.generate");
	}

	
	/**
	 * Starts the export task in its own thread; the options are locked meanwhile.
	 */
	@Override
	public boolean onForward() {
		
		// create a configured task
		exportTask = new CsvExportTask(this, optionsPanel.isCompleted(),optionsPanel.isRunning(),
								optionsPanel.getSearchDir(), optionsPanel.getExportDir(),
								optionsPanel.getCsvName());

		// start the export
		this.cardPanel.showBusy();
		this.optionsPanel.setButtonsEnabled(false);
		// Runs outside the event thread so the dialog keeps repainting; returning false keeps the
		// wizard on the options card.
		Thread t = new WorkerThread(exportTask);
		t.start();
		return false;
	}

	
	@Override
	public boolean onOk() {
		return super.onOk();
	}

	/**
	 * if cancel while generating> cancel+cleanup
	 */
	@Override
	public boolean onCancel() {
		if (exportTask != null) { 
			exportTask.cancel(); // cleanup
		}
		// Always allows closing; a running task is only flagged and cleans up its own file.
		return true;
	}

	/**
	 * To be called on the event dispatch thread.
	 * @param displayFile the file shown on the success panel
	 */
	private void showSuccess(final File displayFile) {

		// Leaves only the single closing button, so the export cannot be started again from the
		// success card.
		this.getBackButton().setEnabled(false);
		this.getForwardButton().setVisible(false);
		this.getButtonPanel().remove(getForwardButton());
		this.setButtons(OK);

		// Receives the export directory, not the CSV file itself, so the label opens the folder.
		ExportSuccessPanel panel = new ExportSuccessPanel(displayFile);
			
		cardPanel.remove(optionsPanel);
		cardPanel.add(panel);
		repaint();
	}


	/**
	 * Callback from the export task; reports the result on the event dispatch thread.
	 * @param code the status code of the task
	 * @param args not used
	 */
	void showResult(final int code, Object[] args) {
		// Called from the worker thread; Swing updates are moved to the event thread with
		// invokeLater.
		if (code == CsvExportTask.STATUS_OK) {
			SwingUtilities.invokeLater( new Runnable() {
				@Override
				public void run() {
					cardPanel.hideBusy();
					showSuccess(optionsPanel.getExportDir());
				}
			});
		}
		else {

			// These message boxes are opened on the event thread; unknown
			// codes, such as STATUS_NOT_OVERWRITTEN, show no message.
			SwingUtilities.invokeLater( new Runnable() {
				@Override
				public void run() {
			switch (code) {
			case CsvExportTask.STATUS_NO_FILES:
				MessageBox.showMessage(ExportDialog.this, "fiduciary.listSterk.DlgTitle", "fiduciary.listSterk.errorNoFiles");
				break;
			case CsvExportTask.STATUS_BAD_FILENAME:
				MessageBox.showError(ExportDialog.this, "fiduciary.listSterk.DlgTitle", 
						"fiduciary.listSterk.errorValidFilename", 
						new Object[] {optionsPanel.getExportDir().getAbsolutePath()+File.separator+optionsPanel.getCsvName()});
				break;
			case CsvExportTask.STATUS_CREATE_FAILED:
				MessageBox.showError(ExportDialog.this, "fiduciary.listSterk.DlgTitle", 
						"fiduciary.listSterk.errorFilesNotCreate", 
						new Object[] {optionsPanel.getExportDir().getAbsolutePath()+File.separator+optionsPanel.getCsvName()});
				break;
			case CsvExportTask.STATUS_WRITE_FAILED:
				MessageBox.showError(ExportDialog.this, "fiduciary.listSterk.DlgTitle", 
						"fiduciary.listSterk.errorFilesNotWrite", 
						new Object[] {optionsPanel.getExportDir().getAbsolutePath()+File.separator+optionsPanel.getCsvName()});
				break;

			case CsvExportTask.STATUS_BAD_SAVE_DIR:
				MessageBox.showError(ExportDialog.this, "fiduciary.listSterk.DlgTitle", 
						"fiduciary.listSterk.errorSavePath", 
						new Object[] {optionsPanel.getExportDir().getAbsolutePath()});
				break;
			case CsvExportTask.STATUS_BAD_SOURCE_DIR:
				MessageBox.showError(ExportDialog.this, "fiduciary.listSterk.DlgTitle", 
						"fiduciary.listSterk.errorSearchPath", 
						new Object[] {optionsPanel.getSearchDir().getAbsolutePath()});
				break;
			default:
			}
			// Unlocks the options so the user can correct them and try again.
					cardPanel.hideBusy();
					optionsPanel.setButtonsEnabled(true);
				}
			});
		}
	}
}

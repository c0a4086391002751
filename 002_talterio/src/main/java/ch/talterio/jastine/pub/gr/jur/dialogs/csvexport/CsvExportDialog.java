/*
 * onForward builds a CsvGenerator from the trimmed fields, disables the settings and returns
 * false, so the wizard stays on its page. The worker thread reports once through onStatus, which
 * moves the result to the event thread. There showStatus either swaps in the success panel or
 * shows an error and enables the settings again. The generator field is set only between a start
 * and an error report. It stays set after a success, so onCancel can stop an export that is still
 * running.
 */
package ch.talterio.jastine.pub.gr.jur.dialogs.csvexport;

import ch.talterio.jastine.pub.gr.jur.DocumentSettings;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.WizardDialog;
import ch.talterio.jfw.thread.WorkerThread;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Export of the list of tax returns (the .softaxj21 files of a folder) as CSV file: the settings
 * (folder searched, closed/running returns, target folder, file name), then {@link CsvGenerator}
 * in a worker thread, which reports through {@link #onStatus(int, Object)}; on success the
 * {@link SuccessDialog} panel replaces the settings.
 */
public class CsvExportDialog extends WizardDialog {
	private static final long serialVersionUID = 1L;

	private final InputField sourceField = new InputField(30);
	private final InputField targetField = new InputField(30);
	private final InputField fileNameField = new InputField(30);
	private final CheckBox closedBox = new CheckBox("listSterk.abgeschlSterks", true);
	private final CheckBox runningBox = new CheckBox("listSterk.laufendeSterks", true);
	private final JPanel settingsPanel = new JPanel(new GridBagLayout());
	private CsvGenerator generator;

	public CsvExportDialog(Frame parent) {
		super(parent, "listSterk.DlgTitle", true);
		File dir = DocumentSettings.getInstance().getSaveDirectory();
		// The source and target fields both start at the save directory, or at the user's home
		// folder when none is set.
		String path = dir == null ? System.getProperty("user.home") : dir.getAbsolutePath();
		sourceField.setText(path);
		targetField.setText(path);
		fileNameField.setText(text("listSterk.csvDefaultFileName"));
		buildLayout();
		setButtons(FORWARD | CANCEL);
		getForwardButton().setText(text("listSterk.generate"));
		pack();
	}

	private void buildLayout() {
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is shared by all rows. Each row sets gridy first, and addRow
		// resets gridx, fill and weightx, so the order of these calls fixes the layout.
		c.insets = new Insets(3, 5, 3, 5);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		addRow(c, "listSterk.suchenIn", sourceField, true);
		// The checkboxes sit in column 1 under the source field. fill is still HORIZONTAL from the
		// row above.
		c.gridx = 1;
		c.gridy++;
		settingsPanel.add(closedBox, c);
		c.gridy++;
		settingsPanel.add(runningBox, c);
		c.gridy++;
		addRow(c, "listSterk.exportOPts", targetField, true);
		c.gridy++;
		addRow(c, "listSterk.csvName", fileNameField, false);
		getContentPane().add(new TextLabel("listSterk.DlgSubTitle"), BorderLayout.NORTH);
		getContentPane().add(settingsPanel, BorderLayout.CENTER);
	}

	/**
	 * The label goes in column 0 without fill. The field goes in column 1 with weightx 1, so only
	 * that column takes extra width. weightx goes back to 0 before the optional "..." button in
	 * column 2.
	 */
	private void addRow(GridBagConstraints c, String labelKey, final InputField field, boolean chooser) {
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		settingsPanel.add(new TextLabel(labelKey), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		settingsPanel.add(field, c);
		c.weightx = 0;
		if (chooser) {
			c.gridx = 2;
			JfwButton button = new JfwButton("...");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser opens at the path currently typed and allows folders only.
					// Approving it overwrites the field with the absolute path.
					JFileChooser fc = new JFileChooser(field.getText());
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					if (fc.showOpenDialog(CsvExportDialog.this) == JFileChooser.APPROVE_OPTION) {
						field.setText(fc.getSelectedFile().getAbsolutePath());
					}
				}
			});
			settingsPanel.add(button, c);
		}
	}

	/** Starts the export; the dialog stays open until the generator reports. */
	@Override
	public boolean onForward() {
		// Fields are trimmed, so a name typed as " liste.csv " is used as "liste.csv".
		generator = new CsvGenerator(this, closedBox.isSelected(), runningBox.isSelected(),
				new File(sourceField.getText().trim()), new File(targetField.getText().trim()), fileNameField.getText().trim());
		// Disabling the fields and the forward button keeps a second export from starting while
		// the worker runs.
		setSettingsEnabled(false);
		new WorkerThread(generator, "csvExport").start();
		return false;
	}

	@Override
	public boolean onCancel() {
		// After an error report, generator is null again, so only a running or finished export is
		// cancelled here.
		if (generator != null) {
			generator.cancel();
		}
		close();
		return true;
	}

	@Override
	public boolean onOk() {
		close();
		return true;
	}

	/** The generator's result ({@link CsvGenerator} STATUS_*); called from the worker thread. */
	public void onStatus(final int status, Object value) {
		// The call comes from the worker thread, and Swing components may only be changed on the
		// event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showStatus(status);
			}
		});
	}

	private void showStatus(int status) {
		File target = new File(targetField.getText().trim());
		// The paths are rebuilt from the fields. The fields are disabled during the run, so they
		// still match what the generator used.
		String targetFile = new File(target, fileNameField.getText().trim()).getAbsolutePath();
		switch (status) {
		case CsvGenerator.STATUS_OK:
			getContentPane().remove(settingsPanel);
			getContentPane().add(new SuccessDialog(target), BorderLayout.CENTER);
			// After a success only OK remains, and onOk just closes.
			setButtons(OK);
			validate();
			repaint();
			// This return skips the reset below, so the settings stay disabled once the export has
			// succeeded.
			return;
		case CsvGenerator.STATUS_NO_FILES:
			MessageBox.showError(this, "listSterk.DlgTitle", "listSterk.errorNoFiles");
			break;
		case CsvGenerator.STATUS_INVALID_SOURCE_DIR:
			MessageBox.showError(this, "listSterk.DlgTitle", "listSterk.errorSearchPath", new Object[] { sourceField.getText() });
			break;
		case CsvGenerator.STATUS_INVALID_TARGET_DIR:
			MessageBox.showError(this, "listSterk.DlgTitle", "listSterk.errorSavePath", new Object[] { target.getAbsolutePath() });
			break;
		case CsvGenerator.STATUS_INVALID_FILENAME:
			MessageBox.showError(this, "listSterk.DlgTitle", "listSterk.errorValidFilename", new Object[] { targetFile });
			break;
		case CsvGenerator.STATUS_FILE_CREATE_FAILED:
			MessageBox.showError(this, "listSterk.DlgTitle", "listSterk.errorFilesNotCreate", new Object[] { targetFile });
			break;
		case CsvGenerator.STATUS_WRITE_FAILED:
			MessageBox.showError(this, "listSterk.DlgTitle", "listSterk.errorFilesNotWrite", new Object[] { targetFile });
			break;
		default:
			break;
		}
		// On any other status the export is over, so clearing the generator and enabling the
		// fields again lets the user correct them and retry.
		generator = null;
		setSettingsEnabled(true);
	}

	private void setSettingsEnabled(boolean enabled) {
		for (java.awt.Component c : settingsPanel.getComponents()) {
			c.setEnabled(enabled);
		}
		getForwardButton().setEnabled(enabled);
	}
}

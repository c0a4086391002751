package ch.talterio.jfw.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/** File chooser of the framework; {@link #showDialog()} opens it without owner. */
public class FileChooser extends JFileChooser {
	private static final long serialVersionUID = 1L;

	public FileChooser() {
		super();
	}

	public FileChooser(String currentDirectory) {
		// An empty path becomes null, so the chooser opens in the default directory, as it does
		// for null.
		super(currentDirectory == null || currentDirectory.isEmpty() ? null : currentDirectory);
	}

	public FileChooser(File currentDirectory) {
		super(currentDirectory);
	}

	/** Shows the chooser in its dialog type; returns APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION. */
	public int showDialog() {
		// Null parent and null text: the dialog has no owner and keeps its current approve-button
		// text.
		return showDialog((Component) null, null);
	}

	/** File selection mode (FILES_ONLY, DIRECTORIES_ONLY, FILES_AND_DIRECTORIES). */
	public void setFileMode(int mode) {
		setFileSelectionMode(mode);
	}

	/** Mode 1: a save dialog asks before it overwrites an existing file. */
	public static final int CONFIRM_OVERWRITE = 1;
	private int saveMode;

	public void setSaveMode(int mode) {
		saveMode = mode;
	}

	public void setChooserMode(int mode) {
		setSaveMode(mode);
	}

	public void setButtonOptions(int mode) {
		setSaveMode(mode);
	}

	public void setFileCheckMode(int mode) {
		setSaveMode(mode);
	}

	@Override
	public void approveSelection() {
		File f = getSelectedFile();
		// This asks only in save mode, in a save dialog, for an existing file; any answer but Yes
		// keeps the chooser open.
		if (saveMode == CONFIRM_OVERWRITE && getDialogType() == SAVE_DIALOG && f != null && f.exists()
				&& ch.talterio.jfw.MessageBox.showConfirm(this, null, "_FileExists", new Object[] { f.getAbsolutePath() },
						javax.swing.JOptionPane.QUESTION_MESSAGE, javax.swing.JOptionPane.YES_NO_OPTION) != javax.swing.JOptionPane.YES_OPTION)
			return;
		super.approveSelection();
	}

	public File getSelection() {
		return getSelectedFile();
	}
}

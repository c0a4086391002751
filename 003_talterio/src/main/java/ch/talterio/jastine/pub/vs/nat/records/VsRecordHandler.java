package ch.talterio.jastine.pub.vs.nat.records;

import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.startpanel.TaxConstants;
import ch.talterio.jastine.pub.vs.nat.io.TaxFileHandler;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.gui.FileChooser;

import java.io.File;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Program 003's part of the record handling: the status line text of a tax return and the
 * tax file the user chooses to open or to save a return in.
 */
public class VsRecordHandler {

	/** The file name of the tax return, "new" for one not yet saved, empty without one. */
	public String getStatusText(AppContext record) {
		if (record == null) {
			return "";
		}
		if (record.getFile() == null) {
			// A record that has never been saved shows the translated "new" text.
			return ResourceManager.getInstance().getString("_menuItemNeu");
		}
		return record.getFile().getName();
	}

	/**
	 * Asks for a tax file in the save folder: to open one, or to save the record in one (offered:
	 * its file, else the name {@link TaxFileHandler} gives it). Null when the user cancels.
	 */
	public File chooseFile(AppContext record, boolean save) {
		File dir = new File(UserSettings.getInstance().getString("_SaveDir"));
		// Creates the save folder so that the chooser can open there even on first use.
		dir.mkdirs();
		FileChooser chooser = new FileChooser(dir);
		chooser.setFileFilter(new FileNameExtensionFilter("VSTax (*." + TaxConstants.CONFIG_NAME + ")", TaxConstants.CONFIG_NAME));
		if (!save) {
			return chooser.showOpenDialog(Start.getInstance().getWindow()) == FileChooser.APPROVE_OPTION
					? chooser.getSelectedFile() : null;
		}
		// Choosing an existing file asks for confirmation before it is overwritten.
		chooser.setSaveMode(FileChooser.CONFIRM_OVERWRITE);
		// The offered file is the record's own file. Without one, it is a name built from the
		// taxpayer data.
		chooser.setSelectedFile(record.getFile() != null ? record.getFile() : new TaxFileHandler().getFile(record));
		if (chooser.showSaveDialog(Start.getInstance().getWindow()) != FileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		// The extension is added only when the name has no dot at all: "Meier" becomes "Meier." +
		// CONFIG_NAME, but "a.b" stays "a.b".
		return file.getName().indexOf('.') < 0 ? new File(file.getPath() + "." + TaxConstants.CONFIG_NAME) : file;
	}
}

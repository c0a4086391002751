package ch.talterio.jastine.persistence.file;

import java.io.File;

import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Settings;

/**
 * Tax files with the program's extension (setting {@code jastine.pub.filetyp}) in the save
 * directory (setting {@code _SaveDir}).
 */
public class DefaultFileStorage implements FileStorage {

	public static final String EXTENSION_KEY = "jastine.pub.filetyp";
	public static final String DESCRIPTION_KEY = "jastine.persistence.file.description";
	public static final String DEFAULT_NAME_KEY = "jastine.persistence.file.defaultname";

	@Override
	public String getExtension() {
		// When the setting yields nothing, the second argument supplies the extension, without a
		// dot.
		return Settings.getInstance().getString(EXTENSION_KEY, "xml");
	}

	@Override
	public String getDescription() {
		return Localization.getInstance().getString(DESCRIPTION_KEY);
	}

	/** The handle's file path if it has one, else the default name in the save directory. */
	@Override
	public String getDefaultName(FileHandle fileHandle) {
		// A handle that already has a file proposes its own path, so a second save offers the same
		// place.
		if (fileHandle != null && fileHandle.getFile() != null) {
			return fileHandle.getFile().getPath();
		}
		String dir = Settings.getInstance().getString("_SaveDir");
		String name = Localization.getInstance().getString(DEFAULT_NAME_KEY) + "." + getExtension();
		// Without a save directory setting the bare name is returned, which resolves against the
		// working directory.
		return dir == null ? name : new File(dir, name).getPath();
	}
}

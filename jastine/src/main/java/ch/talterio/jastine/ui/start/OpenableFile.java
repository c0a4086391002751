package ch.talterio.jastine.ui.start;

import java.io.File;

/**
 * A tax return file offered on the start panel, with the flag whether the return was completed.
 */
public class OpenableFile extends File {

	private boolean accomplished;

	/**
	 * Only the path is taken over. The flag starts false whatever the file holds, until
	 * setAccomplished is called.
	 */
	public OpenableFile(File file) {
		super(file.getPath());
	}

	public void setAccomplished(boolean accomplished) {
		this.accomplished = accomplished;
	}

	public boolean isAccomplished() {
		return accomplished;
	}
}

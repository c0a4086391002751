package ch.talterio.jastine.pub.lastused;

import ch.talterio.jastine.persistence.document.RecentFile;

import java.io.File;

/** A recently used tax file whose accomplished (finished) state is known. */
public class LastUsedTaxFile extends RecentFile {

	/**
	 * Fixed at construction by whoever creates the entry; it is never read from the file.
	 */
	private final boolean accomplished;

	public LastUsedTaxFile(File file, boolean accomplished) {
		super(file);
		this.accomplished = accomplished;
	}

	public boolean isAccomplished() {
		return accomplished;
	}
}

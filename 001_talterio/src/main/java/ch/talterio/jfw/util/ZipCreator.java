package ch.talterio.jfw.util;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * gr.nat's second name of {@link ZipContainer}: packs the files of a directory into a zip file.
 */
public class ZipCreator extends ZipContainer {

	public void compress(String directory, String zipPath) throws NoSuchAlgorithmException, IOException {
		// Same as createZip; an existing zip file is overwritten.
		createZip(directory, zipPath);
	}
}

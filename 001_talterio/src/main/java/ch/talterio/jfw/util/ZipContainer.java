package ch.talterio.jfw.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of a directory into a zip archive.
 */
public class ZipContainer {

	/**
	 * Writes every file of the directory (not its subdirectories) into the zip file.
	 *
	 * @param directory the directory whose files are packed
	 * @param zipPath the archive to write
	 * @throws NoSuchAlgorithmException kept from the callers' contract (archives with a digest)
	 */
	public void createZip(String directory, String zipPath) throws NoSuchAlgorithmException, IOException {
		// listFiles gives null for a directory that does not exist or on an I/O error; then an
		// empty archive is written rather than an exception thrown.
		File[] files = new File(directory).listFiles();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			if (files != null) {
				for (File file : files) {
					// Subdirectories and other non-files are skipped; entries carry the bare file
					// name, so the archive is flat.
					if (!file.isFile()) {
						continue;
					}
					out.putNextEntry(new ZipEntry(file.getName()));
					try (InputStream in = new FileInputStream(file)) {
						in.transferTo(out);
					}
					// Ends the entry before the next putNextEntry; the input is already closed
					// here.
					out.closeEntry();
				}
			}
		}
	}
}

/*
 * Walks a directory tree depth-first in sorted order and writes each non-directory file as a zip
 * entry named by its path below the root, joined with "/". Directories get no entries of their
 * own, so empty ones are dropped.
 */
package ch.talterio.jfw.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs the files of a directory (with its subdirectories, relative names) into a zip file. */
public class ZipUtil {

	public void zip(String directory, String zipPath) throws IOException {
		File dir = new File(directory);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			add(out, dir, "");
		}
	}

	private void add(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a readable directory; then nothing is added,
		// so a missing root gives an empty zip.
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files);
		byte[] buf = new byte[8192];
		for (File f : files) {
			if (f.isDirectory()) {
				// For example, root/a/b.txt becomes the entry a/b.txt.
				add(out, f, prefix + f.getName() + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + f.getName()));
			try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			}
			out.closeEntry();
		}
	}
}

package ch.talterio.jfw.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive into a directory of the temporary directory. The directory is named after
 * the archive's content (name and MD5 digest), so the same archive is unpacked only once.
 */
public class ZipExtractor {

	/**
	 * @param name first part of the directory name
	 * @param zipPath the archive
	 * @return the directory holding the archive's entries (with their paths)
	 */
	public File extract(String name, String zipPath) throws NoSuchAlgorithmException, IOException {
		File zip = new File(zipPath);
		// The digest ties the directory to the archive's bytes: a changed archive gets a new
		// directory, the same one reuses the existing directory.
		File dir = new File(System.getProperty("java.io.tmpdir"), name + "_" + digest(zip));
		if (dir.isDirectory()) {
			return dir;
		}
		// Unpacked under a ".part" name and renamed at the end, so an interrupted run leaves no
		// half-filled directory under the final name.
		File work = new File(dir.getPath() + ".part");
		work.mkdirs();
		// The trailing separator matters: without it a sibling such as "x.partY" would pass the
		// prefix test.
		String root = work.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(work, entry.getName());
				// An entry whose path leads out of the work directory, e.g. "../x", ends the
				// extraction with an IOException.
				if (!target.getCanonicalPath().startsWith(root)) {
					throw new IOException("Zip entry outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Entries may come without their directory entries, so parents are made for
					// each file.
					target.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(target)) {
						copy(in, out);
					}
				}
			}
		}
		// A failed rename is accepted when the directory exists, e.g. made meanwhile by another
		// run.
		if (!work.renameTo(dir) && !dir.isDirectory()) {
			throw new IOException("Cannot create " + dir);
		}
		return dir;
	}

	private static String digest(File file) throws NoSuchAlgorithmException, IOException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
		}
		// MD5 gives 16 bytes, so the name ends in 32 hex digits.
		return PathUtil.toHexString(md.digest());
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}

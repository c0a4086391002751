package ch.talterio.jfw.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A file of the program: a {@link File} that may also stand for a resource URL (read only) and
 * that copies itself. Copy results: 0 done, 1 source missing, 2 target exists and may not be
 * overwritten, 3 read/write error.
 */
public class JfwFile extends File {

	private static final long serialVersionUID = 1L;

	public static final int COPY_OK = 0;
	public static final int COPY_NO_SOURCE = 1;
	public static final int COPY_TARGET_EXISTS = 2;
	public static final int COPY_FAILED = 3;

	/** Source of a file made from a non-file URL (e.g. inside a jar). */
	private final URL url;

	public JfwFile(String path) {
		super(path);
		this.url = null;
	}

	public JfwFile(File dir, String name) {
		super(dir, name);
		this.url = null;
	}

	public JfwFile(String dir, String name) {
		super(dir, name);
		this.url = null;
	}

	public JfwFile(File file) {
		super(file.getPath());
		// Keeps another JfwFile's URL, so the new file still reads from that resource.
		this.url = file instanceof JfwFile ? ((JfwFile) file).url : null;
	}

	public JfwFile(URL url) {
		super(pathOf(url));
		// file: URLs become plain files. Any other protocol keeps the URL and is read through it.
		this.url = "file".equals(url.getProtocol()) ? null : url;
	}

	private static String pathOf(URL url) {
		if ("file".equals(url.getProtocol())) {
			try {
				// toURI decodes escapes such as %20. A URL that is not a valid URI falls back to
				// its raw path.
				return new File(url.toURI()).getPath();
			} catch (URISyntaxException | IllegalArgumentException e) {
				return url.getPath();
			}
		}
		return url.getPath();
	}

	/** A file for the name (null for null). */
	public static JfwFile toFile(String name) {
		return name == null ? null : new JfwFile(name);
	}

	@Override
	public boolean exists() {
		// For a URL resource, existing means it can be opened; the stream is closed at once.
		if (url != null) {
			try {
				url.openStream().close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return super.exists();
	}

	public InputStream openInputStream() throws IOException {
		return url != null ? url.openStream() : new FileInputStream(this);
	}

	/** Copies with overwriting. */
	public static int copy(JfwFile from, JfwFile to) {
		// Overwrites, and the copy gets the current time.
		return copy(from, to, true, false);
	}

	/**
	 * Copies the content of {@code from} to {@code to}; {@code keepDate} gives the copy the
	 * source's modification time.
	 */
	public static int copy(JfwFile from, JfwFile to, boolean overwrite, boolean keepDate) {
		if (from == null || !from.exists()) {
			return COPY_NO_SOURCE;
		}
		// to must not be null.
		if (to.exists() && !overwrite) {
			return COPY_TARGET_EXISTS;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = from.openInputStream();
			// FileOutputStream truncates an existing target before writing.
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > -1;) {
				out.write(buf, 0, n);
			}
			// Closed inside the try so an error on close counts as COPY_FAILED. Clearing it keeps
			// finally from closing it again.
			out.close();
			out = null;
			// A URL source has no file date to copy.
			if (keepDate && from.url == null) {
				to.setLastModified(from.lastModified());
			}
			return COPY_OK;
		} catch (IOException e) {
			// A failed copy may leave a partial target behind.
			return COPY_FAILED;
		} finally {
			close(in);
			close(out);
		}
	}

	public int copyTo(JfwFile to, boolean overwrite, boolean keepDate) {
		return copy(this, to, overwrite, keepDate);
	}

	/**
	 * Close errors are ignored; the result code is already decided.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}

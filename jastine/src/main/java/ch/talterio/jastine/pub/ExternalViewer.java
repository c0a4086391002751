package ch.talterio.jastine.pub;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

/**
 * Opens a document (e.g. a PDF) in the program the system uses for its type.
 */
public class ExternalViewer {

	private static final Logger LOG = Logger.getLogger("jastine.pub.ExternalViewer");

	/**
	 * Opens the file; with {@code reportErrors} a failure is logged as an error, else as a warning.
	 */
	public boolean open(File file, boolean reportErrors) {
		try {
			// An unsupported desktop or a missing file throws a RuntimeException, which is caught
			// below so the call returns false.
			Desktop.getDesktop().open(file);
			return true;
		} catch (IOException | RuntimeException e) {
			if (reportErrors) {
				LOG.error("Datei kann nicht angezeigt werden: " + file, e);
			} else {
				LOG.warn("Datei kann nicht angezeigt werden: " + file);
			}
			return false;
		}
	}

	/**
	 * Opens the document of the URL; a document inside the program (jar) is copied to a temporary
	 * file first.
	 */
	public boolean open(URL url, boolean reportErrors) {
		if (url == null) {
			return false;
		}
		try {
			if ("file".equals(url.getProtocol())) {
				// Local files open in place, without a copy.
				return open(new File(url.toURI()), reportErrors);
			}
			String name = new File(url.getPath()).getName();
			int dot = name.lastIndexOf('.');
			// The suffix keeps the file's extension so the system picks the viewer by type;
			// without a dot, the default .tmp is used.
			File tmp = File.createTempFile("softax", dot >= 0 ? name.substring(dot) : null);
			// The file is removed only when the JVM exits, since the viewer may still read it
			// after this returns.
			tmp.deleteOnExit();
			InputStream in = url.openStream();
			try {
				Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			return open(tmp, reportErrors);
		} catch (Exception e) {
			// This is logged as an error whatever reportErrors says.
			LOG.error("Dokument kann nicht angezeigt werden: " + url, e);
			return false;
		}
	}
}

package ch.talterio.jastine.pub;

import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.io.JfwFile;
import ch.talterio.jfw.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

public class PdfReader {

	static final Logger LOGGER = Logger.getLogger("jastine.pub.JstPubPdfReader");

	private String viewerCommand = null;
	
	public PdfReader() {
		viewerCommand = Settings.getInstance().getProperty("pdf.viewer.cmd");
	}
	
	public boolean openUrl(URL url) {
		return openUrl(url, false);
	}
	
	public boolean openFile(File file) {
		return openFile(file, false);
	}
	
	/**
	 * helper for open: serves an URL
	 * @return true when ok, false when error
	 */
	public boolean openUrl(URL url, boolean showCommandErrorMessage) {
		int res = -1;

		// the content of the URL is copied into a temporary file first
		JfwFile tmpFile = null;
		try {
			tmpFile = new JfwFile(JfwFile.createTempFile("tmp", ".pdf"));
			tmpFile.deleteOnExit();
		} catch (IOException e) {
			LOGGER.error("Could not create Tempfile.", e);
		}
		res = JfwFile.copy(new JfwFile(url), tmpFile);
		boolean ok = (res == 0);
		
		// stop if the copy failed, with a message if showCommandErrorMessage is enabled
		if (!ok) {
			if (showCommandErrorMessage) {
				Dialogs.showErrorDialog("_ProgramName", "pdf.urlExtractError", new String[] { url.toExternalForm(), tmpFile.getPath() });
			}
			return ok;
		}
		
		return openFile(tmpFile, showCommandErrorMessage);
	}
	
	/**
	 * helper for open: serves a file
	 * @return true when ok, false when error
	 */
	public boolean openFile(File file, boolean showCommandErrorMessage) {
		boolean ok = false;
		if (file != null) {
			String path = file.getPath();
			ok = Tools.execute(viewerCommand, path);

			if (!ok && showCommandErrorMessage) {
				Dialogs.showErrorDialog("_ProgramName", "pdf.viewerStartError", new String[] { viewerCommand });
			}
		}
		
		return ok;
	}

}

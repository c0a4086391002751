/*
 * Opens a PDF from a file or URL. If the "pdf.viewer.cmd" setting, read once at construction, has
 * text, that command is used; otherwise the desktop's default application opens the file. URL
 * content is first copied into a temporary .pdf file that is deleted on exit. The methods return
 * true only when the viewer was started, and showErrors decides whether error dialogs appear.
 */
package ch.talterio.jastine.pub;

import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.io.JfwFile;
import ch.talterio.jfw.util.Utilities;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

public class JstPubPdfReader {
	static final Logger LOGGER = Logger.getLogger("jastine.pub.JstPubPdfReader");

	private String viewerCommand = null;

	public JstPubPdfReader() {
		viewerCommand = Settings.getInstance().getProperty( "pdf.viewer.cmd" );
	}

	public boolean openUrl(URL url) {
		return openUrl(url, false);
	}

	public boolean openFile(File clippedFile) {
		return openFile(clippedFile, false);
	}

	public boolean openUrl(URL url, boolean showErrors) {
		JfwFile clippedFile = null;

		// A failure here is only logged; the copy below still runs.
		try {
			clippedFile = new JfwFile(JfwFile.createTempFile("tmp", ".pdf"));
			clippedFile.deleteOnExit();
		} catch (IOException ioex) {
			LOGGER.error("Could not create Tempfile.", ioex);
		}

		boolean success = JfwFile.copy(new JfwFile(url), clippedFile) == JfwFile.COPY_OK;

		// A failed copy stops here, with a message if showErrors is set.
		if (!success) {
			if (showErrors) {
				Dialogs.showError("_ProgramName", "pdf.urlExtractError", new String[] { url.toExternalForm(), clippedFile.getPath() });
			}
			return success;
		}

		return openFile(clippedFile, showErrors);

	}

	/**
	 * A null file returns false without any message.
	 */
	public boolean openFile(File outputFile, boolean showErrors) {
		boolean success = false;

		if (outputFile != null) {

			if (!Utilities.hasText(viewerCommand) ) {

				// Without Desktop support, or when open throws, the method logs a warning and
				// returns false, showing a dialog only if showErrors is set.
				if (!Desktop.isDesktopSupported()) {
					if (!success && showErrors)
						Dialogs.showOwnedError(JfwApplication.thisApp.getMainFrame(), "_ProgramName", "pdf.viewerUnsupportedError");
					
					LOGGER.warn("Cant open PDF. Desktop is not supported.");
					
				} else {
					try {
						Desktop.getDesktop().open(outputFile);
						success = true;
					} catch (Exception ex) {
						if (!success && showErrors)
							Dialogs.showOwnedError(JfwApplication.thisApp.getMainFrame(), "_ProgramName", "pdf.viewerUnsupportedError");
						
						LOGGER.warn("Cant open PDF.");
					}
				}

			} else {
				String outputFilename = outputFile.getPath();
				 success = Utilities.startProgram(viewerCommand, outputFilename);

				// The setting is removed only when showErrors is set. New readers then fall back
				// to Desktop, while this instance still holds the command in viewerCommand.
				if (!success && showErrors) {
					Dialogs.showOwnedErrorWithArgs(JfwApplication.thisApp.getMainFrame(), "_ProgramName", "pdf.viewerStartError", new String[] { viewerCommand });
					LOGGER.warn("Cant open PDF. pdf.viewer.cmd has stored an invalid value: "
							+ Settings.getInstance().getProperty( "pdf.viewer.cmd" ) );
					Settings.getInstance().removeProperty( "pdf.viewer.cmd" );
				}

			}
		}
		return success;
	}

}

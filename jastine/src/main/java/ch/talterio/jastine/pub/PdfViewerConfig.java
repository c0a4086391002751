package ch.talterio.jastine.pub;

import ch.talterio.jastine.help.pdf.PdfViewerConfigDialog;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Environment;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.tools.Tools;

import java.awt.Frame;
import java.io.File;

/**
 * Manages configuration and detection of PDF viewers.
 */
public class PdfViewerConfig
{
	/**
	 * constant: Acrobat Reader DC command line (macOS)
	 */
	private static final String ACROBAT_READER_DC_APP = "/Applications/Adobe Acrobat Reader DC.app";
	/**
	 * constant: Adobe Reader command line (macOS)
	 */
	private static final String ADOBE_READER_APP = "/Applications/Adobe Reader.app";
	/**
	 * constant: Preview.app macOS command line
	 */
	private static final String PREVIEW_APP = "/Applications/Preview.app";
	/**
	 * constant: No viewer configured command line
	 */
	private static final String NO_VIEWER = "";


	/**
	 * Ensures that a PDF viewer is configured. If no viewer is currently
	 * configured, automatically detects and configures one. If a viewer
	 * is already configured but no longer exists, detects and configures
	 * a different one. Nothing happens if a viewer is already configured
	 * and it still exists.
	 */
	public void ensureViewerConfigured() {
		// Off macOS a plain command name fails viewerFileExists, but autoDetectViewer changes
		// nothing there, so the setting stays as it is.
		if(!Tools.hasText(Settings.getInstance().getProperty("pdf.viewer.cmd")) || !viewerFileExists()) {
			autoDetectViewer();
		}
	}

	/**
	 * Confirms that a viewer is configured and, on macOS, exists, prompting the user to select one if
	 * necessary. Off macOS the command may be a plain command name, which is not checked as a path.
	 * Opens the viewer selection dialog if no valid viewer is configured.
	 * 
	 * @param parent the parent window for the dialog
	 * @return false if the dialog was cancelled, true otherwise
	 */
	public boolean confirmViewerOrPrompt(Frame parent) {
		// Off macOS, only a blank command opens the dialog.
		if (!Tools.hasText(Settings.getInstance().getProperty("pdf.viewer.cmd")) || (Environment.isMacOs() && !viewerFileExists())) {
			PdfViewerConfigDialog dialog = new PdfViewerConfigDialog(parent);
			// Any result other than CANCEL counts as confirmed.
			if (dialog.showDialog() == PdfViewerConfigDialog.CANCEL) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Automatically detects and configures the best available PDF viewer.
	 * Priority: Acrobat Reader > Preview > unconfigured.
	 * Only applies auto-detection on macOS systems.
	 */
	public void autoDetectViewer() {
		if (Environment.isMacOs()) {
			// Acrobat comes before Preview, and the first one found is written to pdf.viewer.cmd.
			if (hasAcrobatInstalled()) {
				selectAcrobatViewer();
			} else if (hasPreviewInstalled()) {
				selectPreviewViewer();
			} else {
				clearViewer();
			}
		}
	}

	/**
	 * Checks if acrobat reader is selected.
	 * Adobe Reader is the older version
	 * Adobe Acrobat Reader is the DC version
	 * 
	 * @return true if Acrobat is selected
	 */
	public boolean isAcrobatSelected() {
		String command = Settings.getInstance().getProperty("pdf.viewer.cmd");
		// Both Reader paths count as Acrobat, compared without regard to case.
		if (command.equalsIgnoreCase(ACROBAT_READER_DC_APP) || command.equalsIgnoreCase(ADOBE_READER_APP)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if Preview is selected
	 * 
	 * @return true if Preview is selected
	 */
	public boolean isPreviewSelected() {
		String command = Settings.getInstance().getProperty("pdf.viewer.cmd");
		if (command.equalsIgnoreCase(PREVIEW_APP)) {
			return true;
		}
		return false;
	}

	/**
	 * Selects Acrobat Reader as the PDF viewer, unless Acrobat Reader DC is already selected.
	 * Adobe Reader will be selected if installed. Acrobat Reader DC will be selected otherwise.
	 */
	public void selectAcrobatViewer() {
		// A selected DC path is kept; otherwise the older Reader wins when it is present.
		if(!ACROBAT_READER_DC_APP.equals(Settings.getInstance().getProperty("pdf.viewer.cmd"))) {
			File adobeReaderFile = new File(ADOBE_READER_APP);
			if(adobeReaderFile != null && adobeReaderFile.exists()) {
				Settings.getInstance().setProperty("pdf.viewer.cmd", ADOBE_READER_APP);
			} else {
				// autoDetectViewer calls this only after hasAcrobatInstalled, so with the older
				// Reader absent this is the DC app it found.
				Settings.getInstance().setProperty("pdf.viewer.cmd", ACROBAT_READER_DC_APP);  // Default Acrobat Reader
			}
		}
	}

	/**
	 * Selects Preview as the PDF viewer (macOS only)
	 */
	public void selectPreviewViewer() {
		// The setting is written only when it differs.
		if(!PREVIEW_APP.equals(Settings.getInstance().getProperty("pdf.viewer.cmd"))) {
			Settings.getInstance().setProperty("pdf.viewer.cmd", PREVIEW_APP);
		}
	}

	/**
	 * Clears the PDF viewer configuration.
	 */
	public void clearViewer() {
		Settings.getInstance().setProperty("pdf.viewer.cmd", NO_VIEWER);
	}

	/**
	 * Checks if Adobe Acrobat Reader is installed on the system (macOS only)
	 * 
	 * @return true if Acrobat Reader DC or Adobe Reader is available
	 */
	public boolean hasAcrobatInstalled() {
		File acrobatReaderFile = new File(ACROBAT_READER_DC_APP);
		File adobeReaderFile = new File(ADOBE_READER_APP);

		return (acrobatReaderFile.exists() || adobeReaderFile.exists());
	}

	/**
	 * Checks if Preview.app is available (macOS only)
	 * 
	 * @return true if Preview is available
	 */
	public boolean hasPreviewInstalled() {
		File previewFile = new File(PREVIEW_APP);
		return previewFile.exists();
	}
	
	/**
	 * Checks if the currently configured PDF viewer path exists on the filesystem.
	 * 
	 * @return true if the configured viewer exists
	 */
	public boolean viewerFileExists()
	{
		String path = Settings.getInstance().getProperty("pdf.viewer.cmd");
		// The command is taken as a file path, so a bare command name counts as missing.
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Getter for the PDF viewer command
	 * 
	 * @return the PDF viewer command
	 */
	public String getViewerCommand()
	{
		return Settings.getInstance().getProperty("pdf.viewer.cmd");
	}
	
	
	/**
	 * checks viewer commands and shows an error message if necessary
	 * 
	 * @param command the viewer command to check
	 * @return true if the configuration is OK or if no check is necessary
	 */
	public static boolean checkViewerCommand(String command) {
		// only checked on macOS
		if (Environment.isMacOs() && !new File(command).exists()) {
			Dialogs.showErrorMessage(Environment.AppContext.getMainFrame(), "jastine.pub.pdfviewer.wrongCommand");
			return false;
		} else {
			return true;
		}
	}
}

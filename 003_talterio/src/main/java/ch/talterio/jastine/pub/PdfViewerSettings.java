package ch.talterio.jastine.pub;

import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Settings;

import java.io.File;

/**
 * The external PDF viewer (setting {@code pdf.viewer.cmd}, used when {@code pdf.viewer.useexternal}): the two
 * known viewers, Adobe Reader and (macOS) Preview, are looked for once; a custom command is checked for its
 * program.
 */
public class PdfViewerSettings {

	static final String CMD_KEY = "pdf.viewer.cmd";

	private static final String[] ADOBE = { "C:\\Program Files\\Adobe\\Acrobat DC\\Acrobat\\Acrobat.exe",
			"C:\\Program Files (x86)\\Adobe\\Acrobat Reader DC\\Reader\\AcroRd32.exe",
			"C:\\Program Files\\Adobe\\Acrobat Reader DC\\Reader\\AcroRd32.exe",
			"/Applications/Adobe Acrobat Reader.app", "/Applications/Adobe Acrobat Reader DC.app",
			"/usr/bin/acroread", "/usr/local/bin/acroread" };
	private static final String[] PREVIEW = { "/System/Applications/Preview.app", "/Applications/Preview.app" };

	private static boolean initialized;
	private static String adobeCommand;
	private static String previewCommand;

	private String command = Settings.getInstance().getProperty(CMD_KEY);

	public boolean isInitialized() {
		return initialized;
	}

	/** Looks for the known viewers. */
	public void initialize() {
		adobeCommand = find(ADOBE);
		previewCommand = find(PREVIEW);
		initialized = true;
	}

	private static String find(String[] candidates) {
		for (String c : candidates) {
			if (new File(c).exists()) {
				return c.endsWith(".app") ? "open -a \"" + c + "\"" : "\"" + c + "\"";
			}
		}
		return null;
	}

	public boolean isAdobeReaderAvailable() {
		return adobeCommand != null;
	}

	public boolean isPreviewAvailable() {
		return previewCommand != null;
	}

	public boolean isAdobeReaderSelected() {
		return adobeCommand != null && adobeCommand.equals(command);
	}

	public boolean isPreviewSelected() {
		return previewCommand != null && previewCommand.equals(command);
	}

	public void useAdobeReader() {
		command = adobeCommand;
	}

	public void usePreview() {
		command = previewCommand;
	}

	/** The viewer's command (the chosen known viewer, else the setting). */
	public String getCommand() {
		return command == null ? "" : command;
	}

	/**
	 * Checks a custom viewer command: empty, or its program (first word, or the quoted start) exists as a file
	 * or on the PATH ("open -a" on macOS counts). Tells the user when not.
	 */
	public static boolean checkCommand(String cmd) {
		if (cmd == null || cmd.trim().isEmpty()) {
			return true;
		}
		String c = cmd.trim();
		String program;
		if (c.startsWith("\"")) {
			int end = c.indexOf('"', 1);
			program = end > 0 ? c.substring(1, end) : c.substring(1);
		} else {
			int sp = c.indexOf(' ');
			program = sp > 0 ? c.substring(0, sp) : c;
		}
		if (new File(program).exists() || onPath(program)) {
			return true;
		}
		MessageBox.showError(null, "PDF-Anzeige", "Das Programm \u00ab" + program + "\u00bb wurde nicht gefunden.");
		return false;
	}

	private static boolean onPath(String program) {
		String path = System.getenv("PATH");
		if (path == null || program.contains(File.separator)) {
			return false;
		}
		for (String dir : path.split(File.pathSeparator)) {
			if (new File(dir, program).isFile() || new File(dir, program + ".exe").isFile()) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Shows a modal dialog with a read-only, scrollable text of program, Java, system, memory and
 * temp-directory facts. The text is built once by collect() in the constructor, so it reflects the
 * moment the dialog opens and is not refreshed while it stays open.
 */
package ch.talterio.jfw;

import ch.talterio.jfw.gui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Technical information about the running program (version, Java, system, directories, memory),
 * opened from the programs' about dialogs; the text can be copied for the support.
 */
public class AppInfoDialog extends BaseDialog {
	private static final long serialVersionUID = 1L;

	public AppInfoDialog(Dialog owner) {
		super(owner, "_AppInfos", true);
		setButtons(OK);
		JTextArea text = new JTextArea(collect());
		text.setEditable(false);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(520, 320));
		getContentPane().add(scroll, BorderLayout.CENTER);
		pack();
	}

	@Override
	public boolean onOk() {
		return true;
	}

	private static String collect() {
		StringBuilder b = new StringBuilder();
		JfwApplication app = JfwApplication.thisApp;
		if (app != null) {
			line(b, "Program", app.getAppName());
			// Version, build and release come from the application's stored values, each of which
			// is empty rather than null when missing, so the line can read as little as " (Build
			// .)".
			line(b, "Version", app.getAppVersion() + " (Build " + app.getAppBuild() + "." + app.getAppBuildSuffix() + ")");
			line(b, "Program directory", app.getAppDir());
		}
		String[] keys = { "java.version", "java.vendor", "java.home", "os.name", "os.version", "os.arch",
				"user.name", "user.home", "user.dir", "user.language", "user.country", "file.encoding" };
		for (String key : keys) {
			line(b, key, System.getProperty(key));
		}
		Runtime rt = Runtime.getRuntime();
		// Dividing by 1048576 turns bytes into whole MB, truncating: 536870912 free bytes read
		// 512, and 1048575 bytes read 0.
		line(b, "Memory (free/total/max MB)", rt.freeMemory() / 1048576 + " / " + rt.totalMemory() / 1048576 + " / "
				+ rt.maxMemory() / 1048576);
		line(b, "Temp directory", new File(System.getProperty("java.io.tmpdir")).getAbsolutePath());
		return b.toString();
	}

	private static void line(StringBuilder b, String name, String value) {
		// A null value is written as an empty text after the colon, never as the word null.
		b.append(name).append(": ").append(value == null ? "" : value).append('\n');
	}
}

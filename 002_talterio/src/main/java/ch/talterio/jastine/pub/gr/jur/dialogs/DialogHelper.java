/*
 * Edits five user settings. build loads them into checkboxes, and onOk writes all five back and
 * saves them. Both constructors share build, so the dialog works the same whether a frame or
 * another dialog owns it.
 */
package ch.talterio.jastine.pub.gr.jur.dialogs;

import ch.talterio.jastine.pub.config.PublicConfig;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Optionen des Programms: die Einstellungen, die das Programm liest (externer PDF-Betrachter,
 * automatische Aktualisierungsprüfung, zuletzt verwendete Dateien, Start-Richtlinien, Lage der
 * Prüfansicht). OK speichert sie, Abbrechen verwirft die Änderungen.
 */
public class DialogHelper extends BaseDialog {

	private final CheckBox externalViewer = new CheckBox("_optionExternerPdfViewer");
	private final CheckBox autoUpdate = new CheckBox("_optionAutoUpdate");
	private final CheckBox recentFiles = new CheckBox("_optionZuletztVerwendet");
	private final CheckBox startGuidelines = new CheckBox("_optionStartRichtlinien");
	private final CheckBox validationEast = new CheckBox("_optionPruefansichtRechts");

	public DialogHelper(Frame owner) {
		super(owner, "_menuItemOptionen", true);
		build();
	}

	public DialogHelper(Dialog owner) {
		super(owner, "_menuItemOptionen", true);
		build();
	}

	private void build() {
		UserSettings settings = UserSettings.getInstance();
		// If a key is missing, the external viewer defaults to off, and recent files and start
		// guidelines default to on.
		externalViewer.setSelected(settings.getBoolean("pdf.viewer.useexternal", false));
		autoUpdate.setSelected(settings.getBoolean("update.auto.enabled"));
		recentFiles.setSelected(settings.getBoolean(PublicConfig.RECENT_FILES_ENABLED, true));
		startGuidelines.setSelected(settings.getBoolean(PublicConfig.SHOW_START_GUIDELINES, true));
		// Only the exact stored value "east" checks this box. A missing or any other value leaves
		// it unchecked, and OK then stores "south".
		validationEast.setSelected("east".equals(settings.getProperty("validationpanel.position")));

		// One column with any number of rows and a vertical gap of 4 pixels.
		JPanel options = new JPanel(new GridLayout(0, 1, 0, 4));
		options.add(externalViewer);
		options.add(autoUpdate);
		options.add(recentFiles);
		options.add(startGuidelines);
		options.add(validationEast);
		getContentPanel().add(options);
		setButtons(OK + CANCEL);
		// Packing after all the boxes are added sizes the dialog to fit them.
		pack();
	}

	@Override
	public boolean onOk() {
		UserSettings settings = UserSettings.getInstance();
		settings.setBoolean("pdf.viewer.useexternal", externalViewer.isSelected());
		settings.setBoolean("update.auto.enabled", autoUpdate.isSelected());
		settings.setBoolean(PublicConfig.RECENT_FILES_ENABLED, recentFiles.isSelected());
		settings.setBoolean(PublicConfig.SHOW_START_GUIDELINES, startGuidelines.isSelected());
		settings.setProperty("validationpanel.position", validationEast.isSelected() ? "east" : "south");
		// The settings are saved once, after all five are set, and only then does the base class
		// decide whether to close.
		settings.save();
		return super.onOk();
	}
}

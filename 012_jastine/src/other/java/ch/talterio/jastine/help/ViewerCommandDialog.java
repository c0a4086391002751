/*
 * Modal dialog for editing the command stored in the "pdf.viewer.cmd" setting. Both constructors
 * let the superclass set the localized title and modality, then build the same form through
 * buildUi. The input field is prefilled from Settings, and the user can type a command or pick a
 * file with a chooser that opens in /Applications. Pressing OK writes the field back to Settings
 * and saves it. PdfHelpPanel only shows this dialog on a Mac when that setting is already
 * non-empty, before it opens the PDF.
 */
package ch.talterio.jastine.help;

import ch.talterio.jfw.Resources;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.LinkLabel;
import ch.talterio.jfw.gui.TextArea;
import ch.talterio.jfw.gui.TextButton;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.border.EmptyBorder;

/**
 * Dialog zum Festlegen des Kommandos, mit dem PDF-Dateien geoeffnet werden.
 */
public class ViewerCommandDialog extends BaseDialog {

	TextArea hintArea;
	LinkLabel linkPanel;
	InputField commandField;
	TextButton browseButton;

	/**
	 * The anonymous browse listener cannot reach the dialog through this, because there this is
	 * the listener, so it uses this field as the chooser's parent.
	 */
	ViewerCommandDialog self = this;

	/**
  	 * Constructor for ViewerCommandDialog.
  	 * @param owner
  	 * @throws HeadlessException
  	 */
	public ViewerCommandDialog(Dialog owner) throws HeadlessException {
		super(owner, Resources.getInstance().getText("_dlgPdfViewerForMac.dlgTitle"), true);

		buildUi();
	}

	/**
  	 * Constructor for ViewerCommandDialog.
  	 * @param owner
  	 * @throws HeadlessException
  	 */
	public ViewerCommandDialog(Frame owner) throws HeadlessException {
		super(owner, Resources.getInstance().getText("_dlgPdfViewerForMac.dlgTitle"), true);
		
		buildUi();
	}

	
	private void buildUi() {

		setButtonMode(3);
	
		BasePanel ui = new BasePanel(new BorderLayout());
		
		BasePanel hintPanel = new BasePanel(new BorderLayout());

		// for the user to type the command to open the pdf
		commandField = new InputField();
		commandField.setText(Settings.getInstance().getProperty("pdf.viewer.cmd"));
		
		// for the user to pick an application
		browseButton = new TextButton("_dlgPdfViewerForMac.durchsuchen");

		// for instruction text
		hintArea = new TextArea(Resources.getInstance().getText("_dlgPdfViewerForMac.hinweis"));
		// The hint area is made read-only and unfocusable, and takes the panel's background with
		// the field's font and colour, so it reads as wrapped label text rather than as an input.
		hintArea.setEditable(false);
		hintArea.setFocusable(false);
		hintArea.setRequestFocusEnabled(false);
		hintArea.setBackground(ui.getBackground());
		hintArea.setForeground(commandField.getForeground());
		hintArea.setLineWrap(true);
		hintArea.setWrapStyleWord(true);
		hintArea.setFont(commandField.getFont());
		
		// hyperlink to adobe
		linkPanel = new LinkLabel(
		   "_dlgPdfViewerForMac.adobe.text",
		   "_dlgPdfViewerForMac.adobe.link");
		linkPanel.setLinkEnabled(true);
		linkPanel.setBorder(new EmptyBorder(10, 0, 20, 0));
		
		// panel to build browse/entry area
		BasePanel commandPanel = new BasePanel(new GridBagLayout());
		
		// Only the field has weightx 1, so it takes all extra width in its row while the button
		// keeps its preferred size.
		GridBagConstraints fieldConstraints = new GridBagConstraints();
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor = GridBagConstraints.WEST;
		fieldConstraints.insets = new Insets(2, 0, 0, 2);
		fieldConstraints.weightx = 1.;
		
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
		buttonConstraints.anchor = GridBagConstraints.WEST;
		buttonConstraints.insets = new Insets(2, 0, 0, 2);
		// REMAINDER ends the grid row. This puts the label alone on the first row, and the field
		// and button together on the second.
		buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
		
		commandPanel.add(
			new TextLabel(
				"_dlgPdfViewerForMac.cmdLabel"),
			buttonConstraints);
		commandPanel.add(commandField, fieldConstraints);
		commandPanel.add(browseButton, buttonConstraints);
		
		commandPanel.setBorder(new EmptyBorder(0, 0, 10, 0));

		// pack panel together		
		hintPanel.add(hintArea, BorderLayout.CENTER);
		hintPanel.add(linkPanel, BorderLayout.SOUTH);
		
		ui.add(hintPanel, BorderLayout.CENTER);
		ui.add(commandPanel, BorderLayout.SOUTH);

		// listeners for buttons
		browseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				FileChooser fc = new FileChooser("");
				fc.setCurrentDirectory(new File("/Applications"));
				fc.setFileSelectionMode(FileChooser.FILES_ONLY);
				// Only an approved choice replaces the field text, with the file's full path.
				// Cancelling leaves any typed command as it was.
				if (fc.showOpenDialog(self) == FileChooser.APPROVE_OPTION) {
					String appPath = fc.getSelectedFile().getPath();
					commandField.setText(appPath);
				}
			}
			
		});
		
		// add panel to the dialog container
		getContentPane().add(ui, BorderLayout.CENTER);
		setSize(new Dimension(600, 480));
	}

	/**
	 * Speichert das eingegebene Kommando.
	 */
	public boolean onOk() {
		// The text is stored as entered, even when empty. Saving at once persists it, so the next
		// PDF open reads the new value.
		Settings.getInstance().setProperty("pdf.viewer.cmd", commandField.getText());
		Settings.getInstance().save();
		return true;
	}
}

/*
 * A modal dialog that lets the user type or browse for an external PDF viewer command and stores
 * it under the "pdf.viewer.cmd" setting when confirmed. Both constructors pass a localized title
 * and the modal flag to the base dialog, then call buildContent. That method stacks a read-only
 * hint text and a link above a row with a label, input field and browse button, with the input
 * prefilled from the stored setting. The browse button fills the input with the chosen file's
 * path, and onOk writes the input text back to the settings.
 */
package ch.talterio.jastine.pdfhelp;

import ch.talterio.jfw.AppSettings;
import ch.talterio.jfw.LocaleManager;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.BrowseButton;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.LinkPanel;
import ch.talterio.jfw.gui.MessageLabel;
import ch.talterio.jfw.gui.WrapTextArea;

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

import javax.swing.JFileChooser;
import javax.swing.border.EmptyBorder;

/**
 * Dialog for input external pdf viewer command.
 *
 */
public class PdfViewerDialog extends BaseDialog {

	//Controls 
	WrapTextArea textarea;
    LinkPanel linkpanel;
    InputField inputField;
    BrowseButton button;
	/**
	 * The anonymous browse listener uses this as the file chooser's parent, because inside the
	 * listener plain this refers to the listener, not the dialog.
	 */
	PdfViewerDialog self = this;
	
    /**
	 * Create Dialog with parent Dialog
	 * 
	 * @param owner
	 * @throws HeadlessException
	 */
	public PdfViewerDialog(Dialog owner) throws HeadlessException {
		super(owner, LocaleManager.getInstance().getText("_dlgPdfViewerForMac.dlgTitle"), true);
		buildContent();
	}

	/**
	 * Create Dialog with parent Frame
	 * 
	 * @param owner
	 * @throws HeadlessException
	 */
	public PdfViewerDialog(Frame owner) throws HeadlessException {
		super(owner, LocaleManager.getInstance().getText("_dlgPdfViewerForMac.dlgTitle"), true);
		buildContent();
	}

	/**
	 * Builds the dialog content: hint text, link and the command input with browse button.
	 */
	private void buildContent() {
		setButtonMode(3);

		BasePanel 	mainPanel = new BasePanel( new BorderLayout());
		BasePanel 	messagepanel = new BasePanel(new BorderLayout());
		inputField = new InputField();
		inputField.setText(AppSettings.getInstance().get("pdf.viewer.cmd"));
		button = new BrowseButton("_dlgPdfViewerForMac.durchsuchen");
		
		//Info werden nicht editierbar und als status darstellen
		textarea = new WrapTextArea(LocaleManager.getInstance().getText("_dlgPdfViewerForMac.hinweis"));
		textarea.setEditable(false);
		textarea.setFocusable(false);
		textarea.setRequestFocusEnabled(false);
		
		// These settings make the hint area look like a label: its background matches the panel,
		// and its font and foreground match the input field. Word wrapping keeps the long hint
		// inside the 600-pixel width.
		textarea.setBackground(mainPanel.getBackground());
		textarea.setForeground(inputField.getForeground());
		textarea.setLineWrap(true);
		textarea.setWrapStyleWord(true);
		textarea.setFont(inputField.getFont());
		linkpanel = new LinkPanel("_dlgPdfViewerForMac.adobe.text", "_dlgPdfViewerForMac.adobe.link");
		linkpanel.setLinkEnabled(true);
		linkpanel.setBorder(new EmptyBorder(10, 0, 20, 0));
		BasePanel 	inputpanel = new BasePanel(new GridBagLayout());
		GridBagConstraints gbc2field = new GridBagConstraints();
		// The field constraint has weightx 1.0, so the input field takes all spare width on its
		// row. The label constraint ends its row with REMAINDER, so the label fills row one alone
		// and the browse button closes row two.
		gbc2field.fill = GridBagConstraints.HORIZONTAL;
		gbc2field.anchor = GridBagConstraints.WEST;
		gbc2field.insets = new Insets(2, 0, 0, 2);
		gbc2field.weightx = 1.0;
		GridBagConstraints gbc2label = new GridBagConstraints();
		gbc2label.fill = GridBagConstraints.HORIZONTAL;
		gbc2label.anchor = GridBagConstraints.WEST;
		gbc2label.insets = new Insets(2, 0, 0, 2);
		gbc2label.gridwidth = GridBagConstraints.REMAINDER;

		//Order of adding component is important. GLManager take care of this with the GridBagConstraints
		inputpanel.add(new MessageLabel("_dlgPdfViewerForMac.cmdLabel"), gbc2label);
		// The same constraint objects are reused for several components, which works because
		// GridBagLayout keeps its own copy of each constraint on add.
		inputpanel.add(inputField, gbc2field);
		inputpanel.add(button, gbc2label);
		inputpanel.setBorder(new EmptyBorder(0, 0, 10, 0));
		messagepanel.add(textarea, BorderLayout.CENTER);
		messagepanel.add(linkpanel, BorderLayout.SOUTH);
		
		mainPanel.add(messagepanel, BorderLayout.CENTER);
		mainPanel.add(inputpanel, BorderLayout.SOUTH);
        
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
            	FileChooser chooser = new FileChooser("");
            	chooser.setCurrentDirectory(new File("/Applications"));
            	// FILES_ONLY stops a directory from being returned as the command path.
            	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            	int returnVal = chooser.showOpenDialog(self);
            	// Only an approved selection replaces the text, so cancelling the chooser keeps
            	// whatever was typed or loaded.
            	if(returnVal == JFileChooser.APPROVE_OPTION) {
            		String fileName = chooser.getSelectedFile().getPath();
            		inputField.setText(fileName);
            	}
            }
        });
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		// The fixed size sets the final window dimensions, since buildContent never calls pack.
		setSize(new Dimension(600, 480));
	}

	/**
	 * save the update in AppSettings
	 */
	@Override
	public boolean onOk() {
		// The text is stored exactly as entered, even when it is empty.
		AppSettings.getInstance().set("pdf.viewer.cmd", inputField.getText());
		LocaleManager.getInstance().save();

		return true;
    }
}

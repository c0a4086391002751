/*
 * Modal dialog for setting the program that opens PDF files. It shows a localized hint, a link and
 * a text field holding the command stored under the pdf.viewer.cmd setting. The browse button
 * fills the field with a file picked in a chooser. Only OK writes the field back to Settings and
 * then calls Localization.save, so cancelling leaves the setting unchanged.
 */
package ch.talterio.jastine.help.pdf;

import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.UrlOpener;
import ch.talterio.jfw.gui.JfwTextArea;
import ch.talterio.jfw.ui.JfwFileChooser;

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

public class PdfViewerConfigDialog extends JfwDialog {

	JfwTextArea hintArea;
	UrlOpener adobeLink;
	JfwTextField commandField;
	JfwButton browseButton;
	/**
	 * Refers to the dialog inside the browse listener, where this means the listener; it is used
	 * as the chooser's parent.
	 */
	PdfViewerConfigDialog dialog = this;
	
	/**
	 * The Dialog and Frame owner constructors build the same UI.
	 */
	public PdfViewerConfigDialog(Dialog parent) throws HeadlessException {
		super( parent, Localization.getInstance().getString( "_dlgPdfViewerForMac.dlgTitle" ), true );
		buildUi();
	}
	
	
	public PdfViewerConfigDialog( Frame parent ) throws HeadlessException {
		super( parent, Localization.getInstance().getString( "_dlgPdfViewerForMac.dlgTitle" ), true );
		buildUi();
	}
	
	

	private void buildUi() {
		setButtons( OK + CANCEL );
		
		ContainerPanel content = new ContainerPanel(new BorderLayout());

		ContainerPanel pdfPanelContent = new ContainerPanel(new BorderLayout());
		
		commandField = new JfwTextField();
		// Prefilled with the stored command, so reopening the dialog shows the current choice.
		commandField.setText(Settings.getInstance().getProperty("pdf.viewer.cmd"));

		browseButton = new JfwButton( "_dlgPdfViewerForMac.durchsuchen" );
		hintArea = new JfwTextArea( Localization.getInstance().getString( "_dlgPdfViewerForMac.hinweis" ) );
		hintArea.setEditable( false );
		hintArea.setFocusable(false);
		hintArea.setRequestFocusEnabled(false);
		// Styled to read like ordinary text: panel background, the field's foreground and font,
		// not focusable, wrapped at word boundaries.
		hintArea.setBackground(content.getBackground());
		hintArea.setForeground(commandField.getForeground());
		hintArea.setLineWrap(true);
		hintArea.setWrapStyleWord(true);
        hintArea.setFont(commandField.getFont());
        
        adobeLink = new UrlOpener( "_dlgPdfViewerForMac.adobe.text", "_dlgPdfViewerForMac.adobe.link" );
        adobeLink.setUnderlined(true);
        adobeLink.setBorder( new EmptyBorder( 10, 0, 20, 0 ) );
        
		 ContainerPanel commandPanel = new ContainerPanel(new GridBagLayout());

		 // gbc lets the field take the spare width beside the button; gbcl has REMAINDER, so the
		 // label gets a row of its own and the button ends the field's row.
		 GridBagConstraints gbc = new GridBagConstraints();
		 gbc.fill = GridBagConstraints.HORIZONTAL;
		 gbc.anchor = GridBagConstraints.WEST;
		 gbc.insets = new Insets( 2, 0, 0, 2 );
		 gbc.weightx = 1.0;
		 GridBagConstraints gbcl = new GridBagConstraints();
		 gbcl.fill = GridBagConstraints.HORIZONTAL;
		 gbcl.anchor = GridBagConstraints.WEST;
		 gbcl.insets = new Insets( 2, 0, 0, 2 );
		 gbcl.gridwidth = GridBagConstraints.REMAINDER;
		 
		 commandPanel.add( new LocalizedLabel( "_dlgPdfViewerForMac.cmdLabel" ), gbcl );
		 commandPanel.add( commandField, gbc );
		 commandPanel.add( browseButton, gbcl );
		 
		 commandPanel.setBorder( new EmptyBorder( 0, 0, 10, 0 ) );
		 
		 pdfPanelContent.add(hintArea,BorderLayout.CENTER);
		 pdfPanelContent.add(adobeLink,BorderLayout.SOUTH);
		 
		 content.add(pdfPanelContent,BorderLayout.CENTER);
		 content.add(commandPanel,BorderLayout.SOUTH);
		 
		 browseButton.addActionListener( new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					JfwFileChooser fileChooser = new JfwFileChooser("");
					// Starts in /Applications and allows files only; approving puts the chosen
					// path in the field, and cancelling leaves the field unchanged.
					fileChooser.setCurrentDirectory(new File("/Applications"));
					fileChooser.setFileSelectionMode(JfwFileChooser.FILES_ONLY);
					if( fileChooser.showOpenDialog( dialog ) == JfwFileChooser.APPROVE_OPTION ) {
						String path = fileChooser.getSelectedFile().getPath();
						commandField.setText( path );
					}
				}
			} );
		 
		getContentPane().add(content,BorderLayout.CENTER);
		
		setSize(new Dimension(600,480));
	}
	
	
	/**
	 * Stores the field text as it stands, including empty text, then returns true.
	 */
	public boolean onOk() {
		
		Settings.getInstance().setProperty("pdf.viewer.cmd", commandField.getText());
		
		Localization.getInstance().save();
		return true;
	}
}

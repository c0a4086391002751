package ch.talterio.jastine.persistence.file;

import ch.talterio.jfw.crypto.PasswordHash;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.FormPanel;
import ch.talterio.jfw.gui.GuiUtils;
import ch.talterio.jfw.gui.PasswordField;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;

/**
 * Modal password prompt that writes the hash of the entered password into the given document.
 */
public class PasswordDialog extends BaseDialog {

	
	/** This panels holds the form layout. */
	private FormPanel panel;
	/** This is the field for the password input. */
	private PasswordField passwordField;
	/** Constraints to be re-used to layout the dialog. */
	private GridBagConstraints labelConstraints;
	/** Another set of GridBagConstraints. */
	private GridBagConstraints headerConstraints;
	private SteuererklaerungFile document;
	/** Create a new dialog. 
	 */
	public PasswordDialog(JFrame parent, SteuererklaerungFile file)
	{
		super(parent, "_PasswortDialog", true);
		panel = new FormPanel();
		passwordField = new PasswordField();

        
		// Create the GridBagConstraints objects.
        labelConstraints = new GridBagConstraints();
		headerConstraints = new GridBagConstraints();

        setResizable(false);
		setButtons(3);
        layoutComponents(); // Create the panel with the form layout.
        setFieldWidth();    // Set the size of the Textfields.
        pack();             // Create and layout the dialog.
        
        // document is assigned after pack(); this works because it is only read in onOk, which
        // runs once the dialog is shown.
        document = file;
	}
 
    /** Create the dialog panel and layout it components. */
	private void layoutComponents() 
    {  	
    	// Define a basic constraint for the label fields.
    	labelConstraints.fill = GridBagConstraints.HORIZONTAL;
        labelConstraints.anchor = GridBagConstraints.WEST; 	
        labelConstraints.insets = new Insets(2, 2, 2, 2);    
    	
    	headerConstraints.insets = new Insets(5, 2, 5, 2);
    	headerConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row   
    	headerConstraints.weightx = 1.0;  
    	
        panel.setLayout(new GridBagLayout());

        TextLabel header = new TextLabel("_PasswortEingabe"); 
        panel.add(header, headerConstraints);
        
        // The anchor is set after the header is added, so the header keeps the default centering
        // and only the password field is anchored west.
        headerConstraints.anchor = GridBagConstraints.WEST;
        
        TextLabel messageText = new TextLabel("_Passwort"); 
        panel.add(messageText, labelConstraints);  
        panel.add(passwordField, headerConstraints);
        
        getContentPane().add(panel, BorderLayout.CENTER);
    }
    
    /** Set the width of the text fields. This is part of the user interface design. */
    private void setFieldWidth()
    {
    	GuiUtils.setColumns(passwordField, 20);
    }
    
    /** When the user pressed ok, derive the password hash from the entered password
     *  and set it into the document. 
     */
    @Override
	public boolean onOk()
    {
        	PasswordHash schutz=new PasswordHash();
        	schutz.setPassword(new String(passwordField.getPassword()));
        	
        	// Only the hash goes into the document; the loader is then retried with it, and OK
        	// does not check whether the password is right.
        	document.setPassword(schutz.getHash());	        	
        	return true;
    } 
}

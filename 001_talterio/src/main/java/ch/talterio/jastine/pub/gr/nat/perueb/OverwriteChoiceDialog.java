/*
 * Asks the user what to do when a client being imported already exists, offering five buttons and
 * returning the index of the one pressed. The CHOICE constants equal the positions of the matching
 * texts in the options array, so callers compare the result directly with them. The question text
 * gets the client name filled in, and the dialog is placed over the application's main frame.
 */
package ch.talterio.jastine.pub.gr.nat.perueb;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.TextManager;
import ch.talterio.jfw.ui.JfwOptionPane;

import javax.swing.JOptionPane;

/**
 * Diese Klasse kapselt den Auswahldialog, falls ein Mandant bereits existiert.
 */
public class OverwriteChoiceDialog
{    
    /**
     * The values 0 to 4 must stay in the same order as the options array in showDialog.
     */
    public static final int CHOICE_REPLACE =       0;    
    public static final int CHOICE_NEW =           1;    
    public static final int CHOICE_REPLACE_ALL =   2;    
    public static final int CHOICE_SKIP =          3;    
    public static final int CHOICE_CANCEL =        4;
    private String mandantName;
    public OverwriteChoiceDialog(String mandantName)
    {
        this.mandantName = mandantName;
    }
    
    public int showDialog() 
    { 
    	// Substitutes the client name into the question text.
    	String question = TextManager.getInstance().format("_MandantExistsQuestion", new Object[] { mandantName });
        String filesExistsTitle = TextManager.getInstance().getText("_ImportPfadDialogTitel");
        Object[] options = 
                { 
                TextManager.getInstance().getText("_pbErsetzen"), 
                TextManager.getInstance().getText("_pbNeu"), 
                TextManager.getInstance().getText("_pbAlleErsetzen"),
                TextManager.getInstance().getText("_pbUeberspringen"),
                TextManager.getInstance().getText("_pbAbbrechen")
                };
	
        new JfwOptionPane(question, JOptionPane.INFORMATION_MESSAGE).setOptions(options);
        // Passes options[CHOICE_NEW] as the initial value, so the "new" button is the default.
        return JfwOptionPane.showOptionDialog(
                Start.getInstance().getMainFrame(),
                question, 
                filesExistsTitle, 
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.QUESTION_MESSAGE,
                null, 
                options,             
                options[CHOICE_NEW]);
    }
}

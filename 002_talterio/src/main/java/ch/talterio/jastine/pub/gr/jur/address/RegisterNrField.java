/*
 * Holds a register number of exactly six digits. Its DigitDocument refuses inserts that would
 * exceed six characters or that contain non-digits. validateInput accepts an empty field or
 * exactly six digits. It stores the outcome in a flag that isInputValid returns and shows an error
 * message, parented on the owning dialog, on rejection.
 */
package ch.talterio.jastine.pub.gr.jur.address;

import ch.talterio.jfw.ui.Validatable;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.util.StringUtil;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RegisterNrField extends InputField implements Validatable
    {
    /**
     * Stays false until the first validateInput or setValid call, so a fresh field reports invalid
     * even while empty.
     */
    private boolean valid = false;
    private CompanyRegistrationDialog owner = null;


    public RegisterNrField(CompanyRegistrationDialog owner)
	{
	super();
	// The document is replaced right after super(), so every typed or pasted text passes through
	// DigitDocument.
	setDocument(new DigitDocument());
	this.owner = owner;
	}

	@Override
	public boolean validateInput() {
	String regNr = getText();

	// Example: "" and "123456" pass, while "12345" fails and shows the incomplete-number message.
	if ("".equals(regNr))
	    setValid(true);
	else if	(regNr.matches("\\d{6}"))
	    setValid(true);
	else
	    {
	    setValid(false);
	    MessageDialogs.showMessage(getOwner(), "_Eingabefehler", "_ErrorRegisterNrUnvollstaendig");
	    }

	// Returns the flag just set, so callers see the same answer later through isInputValid.
	return isInputValid();
	}


    // ##########################################################
    // ###             G E T T E R: isInputValid              ###
    // ##########################################################
    public boolean isInputValid()
	{
	return valid;
	}


    // ##########################################################
    // ###                S E T T E R: setValid               ###
    // ##########################################################
    public void setValid(boolean b)
	{
	valid = b;
	}


    // ##########################################################
    // ###                G E T T E R: getOwner               ###
    // ##########################################################
    private CompanyRegistrationDialog getOwner()
	{
	return owner;
	}


    private class DigitDocument extends PlainDocument
	{
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	    {
	    // The whole inserted string is measured first. With four digits present, pasting "123"
	    // only beeps and inserts nothing.
	    if (getLength() + StringUtil.length(str) <= 6)
		{
		int pos = offset;

		for (int i = 0; i < StringUtil.length(str); i++)
		    {
		    String aChar = str.substring(i, i + 1);

		    // Characters are inserted one at a time, and the first non-digit beeps and stops.
		    // Digits already inserted stay: pasting "12a4" into an empty field leaves "12".
		    if (aChar.compareTo("0") >= 0 && aChar.compareTo("9") <= 0)
			super.insertString(pos++, aChar , attr);
		    else
			{
			Toolkit.getDefaultToolkit().beep();
			return;
			}
		    }
		}
	    else Toolkit.getDefaultToolkit().beep();
	    }
	}


    }

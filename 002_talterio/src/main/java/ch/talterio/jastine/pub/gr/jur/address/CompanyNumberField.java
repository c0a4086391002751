package ch.talterio.jastine.pub.gr.jur.address;

import ch.talterio.jfw.gui.Validatable;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.util.StringUtil;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field for a company number of at most LENGTH characters, with separators at positions 3 and
 * 7, e.g. "123.456.789".
 */
public class CompanyNumberField extends InputField implements Validatable{
	
	private boolean valid = false;
	private final static String SEPARATOR = ".";
	public final static int LENGTH = 11; 
	private CompanyRegistrationDialog owner = null;


	public CompanyNumberField(CompanyRegistrationDialog owner) {
		super();
		setDocument(new NumberDocument());
		this.owner = owner;
	}

	

	private class NumberDocument extends PlainDocument {
		/**
		 * Adds the separators automatically and only accepts digits.
		 */
		@Override
		public void insertString(int offset, String str, AttributeSet attr)
				throws BadLocationException {
			// Rejects the whole insert when it would reach LENGTH; the "- 1" allows one char past
			// the limit, e.g. length 10 plus 2 chars gives 11 >= 11 and beeps.
			if (getLength() + StringUtil.length(str) - 1 >= LENGTH) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			//check each character being input; at positions 3 and 7 a separator
			//is expected, elsewhere a character that is not a digit makes a beep
			//and stops the input
			int themaskoffset = offset;
			for (int i = 0; i < StringUtil.length(str); i++) {
				if (getLength() >= LENGTH) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				String thechar = str.substring(i, i + 1).toUpperCase();
				// At a separator position a typed "." is kept, a digit gets "." put in front of
				// it, and any other char is dropped silently without a beep.
				if (themaskoffset == 3 || themaskoffset == 7){
					if (SEPARATOR.equals(thechar)) {
						super.insertString(themaskoffset, thechar, attr);
						themaskoffset++;
						continue;
					}
					if (thechar.matches("\\d")) {
						if (getLength() + 2 > LENGTH) {
							Toolkit.getDefaultToolkit().beep();
							return;
						}
						super.insertString(themaskoffset, SEPARATOR + thechar, attr);
						themaskoffset += 2;
						continue;
					}
					continue;
				}
				// Outside separator positions the first non-digit beeps and drops the rest of the
				// string, while digits before it stay inserted.
				if (thechar.matches("\\d")) {
					super.insertString(themaskoffset, thechar, attr);
					themaskoffset++;
					continue;
				}
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
	}

	/**
	 * Sets valid only for empty or full-length text; any other text reports an error
	 * and marks it invalid.
	 */
	@Override
	public boolean validateInput(){
		String t = getText();
		if(t != null){
			if(t.length()==0){
				setValid(true);
			}
			
			if(t.length()!=(LENGTH) && t.length()>0){
				MessageBox.showError("_Eingabefehler", "_ErrorFirmaNrUnvollstaendig");
				setValid(false);
			}
			
			if(t.length() == LENGTH){
				// Removing punctuation from 11 chars leaves 9 digits: 8 feed the check digit and
				// the last one must equal it.
				String nr = t.replaceAll("\\p{Punct}", "");
				if(nr.length()==9){
					int k = StringUtil.checkDigit(nr.substring(0,8), false);
					try{
						int rg = Integer.parseInt(nr.substring(8));
						if(k==rg){
							setValid(true);
						}else{
							setValid(false);
							MessageBox.showError(getOwner(), "_Eingabefehler", "_ErrorFirmaNrUnvollstaendig");
						}
					}catch(NumberFormatException nfe){ }
				}else{
					setValid(false);
					MessageBox.showError(getOwner(), "_Eingabefehler", "_ErrorFirmaNrUnvollstaendig");
				}
			}
		}
		return isInputValid();
	}

	/**
	 * @return Returns whether the input is valid.
	 */
	public boolean isInputValid() {
		return this.valid;
	}
	/**
	 * @param valid The valid to set.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * @return Returns the owner.
	 */
	private CompanyRegistrationDialog getOwner() {
		return this.owner;
	}

}

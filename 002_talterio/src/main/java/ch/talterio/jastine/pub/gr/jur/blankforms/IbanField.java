/*
 * Text input for an IBAN: IbanDocument filters and groups what is typed. isIbanValid checks the
 * content by moving the first four characters to the end, turning letters into two-digit numbers
 * and testing that the result modulo 97 is 1. The valid flag is separate state, set through
 * setValid and read back by getValid and isInputValid; it is not computed from the text.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jfw.gui.TextInput;
import ch.talterio.jfw.gui.Validatable;
import ch.talterio.jfw.util.StringUtil;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * Text field for an IBAN, with a mod-97 check of its content.
 * 
 */
public class IbanField extends TextInput implements Validatable {

	private boolean	valid	= false;

	public IbanField(){
		super();
		super.setDocument( new IbanDocument() );
	}
	public boolean getValid() {
		return valid;
	}

	public void setValid(boolean _valid) {
		valid = _valid;
	}


	public boolean isInputValid() {
		return getValid();
	}

	@Override
	public boolean isAcceptable() {
		return true;
	}

	/**
	 * Check if field contains a valid Iban number String
	 */
	public boolean isIbanValid() {

		StringBuffer buf = new StringBuffer();
		int M = 97;
		int minlength = 15;
		int maxlength = 34;
		// Grouping spaces are removed first; only 15 to 34 remaining characters pass the length
		// check.
		String test = this.getText().replaceAll(" ", "");

		if (test.length() > maxlength || test.length() < minlength) {

			return false;

		} else {

			String temp = test.substring(4) + test.substring(0, 4);
			
			for (int index = 0; index < temp.length(); index++) {
				
				char c = temp.charAt(index);
				if(c == 0) break;
				if (!isNumeric(String.valueOf(c))) {
					int asci = (int) c;
					if (asci < (int) '@' || asci > (int) 'Z') {
						return false;
					} else {
						// Maps 'A' (65) to 10 up to 'Z' (90) to 35, so 'C' becomes 12 and 'H' 17;
						// lowercase letters lie above 'Z' and fail the range test.
						asci = asci - 55;
						buf.append(asci);
					}
				} else {
					buf.append(c);
				}
			}

			return (computeMod97(buf.toString())) == 1;

		}
	}

	/**
	 * Performs mod97-test for verifying IBAN-numbers
	 * 
	 * @param _number
	 */
	private int computeMod97(String _number) {
		String res = "";
		int startindex = 0;
		// Works in chunks of at most nine digits so each parsed value stays below
		// Integer.MAX_VALUE. The input must hold at least nine digits, which the minimum length in
		// isIbanValid ensures.
		int stopindex = 9;

		do {

			res = String.valueOf((Integer.parseInt(res + _number.substring(startindex, stopindex))) % 97);
			startindex = stopindex;
			// The next chunk tops the carried remainder up to nine digits: a remainder of "42"
			// takes seven more digits, a one-digit remainder eight.
			stopindex = startindex + (9 - res.length());

		} while (stopindex < _number.length());

		return (Integer.parseInt(res + _number.substring(startindex))) % 97;
	}

	/**
	 * Checks if _that is a number
	 * 
	 * @param _that
	 */
	private boolean isNumeric(String _that) {
		try {
			NumberFormat.getInstance().parseObject(_that);
		} catch (ParseException pe) {
			return false;
		}
		return true;
	}


	/**
	 * Document that accepts IBAN characters in upper case and separates the
	 * groups by a space.
	 */
	public static class IbanDocument extends PlainDocument {

		private static final String SEPARATOR	= " ";

		@Override
		public void setDocumentFilter(DocumentFilter filter) {
		}

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			
			//max length 41 including spaces
			if ((getLength() + StringUtil.length(str)) - 1 > 41 ) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			
			int off = offs;
			
			//filter
			for( int i = 0; i < StringUtil.length(str); i++ ) {
				
				String s = str.substring(i, i+1).toUpperCase();
				
				// The switch uses the insert position, so typing "CH9300762011623852957" at the
				// end gives "CH93 0076 2011 6238 5295 7". Non-letters at offsets 0 and 1 are
				// dropped silently, while a non-word character elsewhere beeps and discards the
				// rest of str.
				switch( off ){
				//2 letters
				case 0:
				case 1:
					if( s.matches("[a-zA-Z]") ){
						super.insertString(off, s, a);
						off++;
					}
					break;
				//group separators
				case 4:
				case 9:
				case 14:
				case 19:
				case 24:
				case 29:
				case 34:
				case 39:
					if( SEPARATOR.equals(s) ){
						super.insertString(off, s, a);
						off++;
					} else if( s.matches("\\w") ) {
						super.insertString(off, SEPARATOR + s, a);
						off = off + 2;
					}
					break;
				default:
				//any word character
					if( !s.matches("\\w") ) {
						Toolkit.getDefaultToolkit().beep();
						return;
					} else {
						super.insertString(off, s, a);
						off++;
					}

				}

			}
						
			return;
		}
	}
}

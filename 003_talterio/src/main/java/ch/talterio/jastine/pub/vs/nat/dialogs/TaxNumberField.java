/*
 * A text field that takes a tax number of eleven digits in groups of 3, 3, 3 and 2, separated by
 * dots. The inner document filters typed or pasted text and inserts the dots. isInputValid accepts
 * an empty field or the complete pattern and shows an error message for anything else.
 */
package ch.talterio.jastine.pub.vs.nat.dialogs;

import ch.talterio.jfw.ui.Validatable;
import ch.talterio.jfw.gui.TextField;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.tools.UiTools;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Eingabefeld für Steuernummern im Format 999.999.999.99. Punkte erscheinen
 * automatisch an der richtigen Stelle, wenn Ziffern eingetippt werden.
 */
public class TaxNumberField extends TextField implements Validatable {
    private boolean showingError = false;

    public TaxNumberField() {
        setDocument(new TaxNumberDocument());
    }

    public boolean isInputValid() {
        // Any call made while the error message is being shown returns true without showing a
        // second message.
        if (!isShowingError()) {
            String s = getText();
            if (("").equals(s))
                return true;
            if (s.matches("\\d{3}[.]\\d{3}[.]\\d{3}[.]\\d{2}"))
                return true;
            else { // show error message
                setShowingError(true);
                Messages.showError("_Eingabefehler",
                        "_ErrorSteuerpflNr");
                setShowingError(false);
                return false;
            }
        }
        return true;
    }

    private boolean isShowingError() {
        return showingError;
    }

    private void setShowingError(boolean b) {
        showingError = b;
    }

    private class TaxNumberDocument extends PlainDocument {

        /**
         * @see javax.swing.text.Document#insertString(int, java.lang.String,
         *      javax.swing.text.AttributeSet)
         */
        public void insertString(int offs, String str,
                AttributeSet a) throws BadLocationException {
            if (str == null) {
                return;
            }

            int pos = offs;
            int totallen = UiTools.textLength(str);
            // The limit of 14 is eleven digits plus three dots.
            if (getLength() + totallen > 14) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            for (int i = 0; i < str.length(); i++) {
                String s = str.substring(i, i + 1);
                // Offsets 3, 7 and 11 are dot positions. A typed dot is kept there, a digit gets a
                // dot in front of it, and any other character is dropped without a beep. For
                // example, typing 1234 into an empty field gives 123.4.
                if (pos == 3 || pos == 7 || pos == 11) {
                    if (s.equals(".")) {
                        super.insertString(pos, s, a);
                        pos++;
                    } else if (s.compareTo("0") >= 0 && s.compareTo("9") <= 0) {
                        super.insertString(pos, "." + s, a);
                        pos += 2;
                    }
                } else {
                    // Comparing the single character against 0 and 9 keeps only ASCII digits. On
                    // any other character the rest of the string is discarded, but characters
                    // already inserted stay.
                    if (s.compareTo("0") < 0 || s.compareTo("9") > 0) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    super.insertString(pos, s, a);
                    pos++;
                }
            }
        }

    }
}

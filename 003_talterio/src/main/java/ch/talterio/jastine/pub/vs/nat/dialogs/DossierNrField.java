/*
 * Formats a dossier number as it is typed and checks it on validation. The inner document strips
 * every dot after each insert or remove. It then puts a single dot back before the last three
 * digits, so "1234" is shown as "1.234". isInputValid accepts empty text or the shapes in its
 * pattern. Otherwise it shows an error box, and the validating flag makes calls arriving while
 * that box is open return true.
 */
package ch.talterio.jastine.pub.vs.nat.dialogs;

import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.gui.BaseTextField;
import ch.talterio.jfw.gui.Validatable;
import ch.talterio.jfw.tools.Utilities;

import java.awt.Toolkit;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DossierNrField extends BaseTextField implements Validatable {

  public DossierNrField() {
    super();
    setDocument(new DossierNrDocument());
  }

  @Override
  public boolean isInputValid() {
    if (!isValidating()) {
      String dnr = getText();
      if ("".equals(dnr))
        return true;
      // Accepts one to three digits, or one or two digits, a dot and three digits: "123", "1.234"
      // and "12.345" pass, "123.456" fails.
      if (dnr.matches("\\d{1,3}|\\d{1}[.]\\d{3}|\\d{2}[.]\\d{3}"))
        return true;
      // guards against re-entry while the error message is shown
      setValidating(true);
      MessageBox.showError("_Eingabefehler", "_ErrorDossierNr");
      setValidating(false);
      return false;
    }
    return true;
  }

  private boolean validating = false;

  private boolean isValidating() {
    return validating;
  }

  private void setValidating(boolean validating) {
    this.validating = validating;
  }

  private class DossierNrDocument extends PlainDocument {

    /**
     * Rebuilds the text from its digits after every removal. Unlike insertString it keeps leading
     * zeros. Deleting the last digit of "12.345" leaves "12.34", which becomes "1234" and is shown
     * as "1.234".
     */
    public void remove(int off, int len) throws BadLocationException {
      super.remove(off, len);
      String teil = getText(0, getLength());
      StringTokenizer st;
      String dnr = "";
      st = new StringTokenizer(teil, ".");
      while (st.hasMoreTokens()) {
        String s = st.nextToken();
        dnr = dnr + s;
      }
      // put a dot before the last three digits
      if (dnr.length() > 3) {
        String dnr1;
        String dnr2;
        dnr1 = dnr.substring(0, dnr.length() - 3);
        dnr2 = dnr.substring(dnr.length() - 3, dnr.length());
        dnr = dnr1 + "." + dnr2;
      }
      super.remove(0, super.getLength());
      super.insertString(0, dnr, null);
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

      if (str == null)
        return;
      // Caps the content at six characters, the length of "12.345". Input that would pass the cap
      // beeps and is dropped.
      if ((getLength() + Utilities.length(str)) > 6) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      boolean ok = false;
      // The text passes if at least one of its characters is a digit or a dot.
      for (int i = 0; i < str.length(); i++) {
        String s = str.substring(i, i + 1);
        if ((s.compareTo("0") >= 0 && s.compareTo("9") <= 0) || s.equals("."))
          ok = true;
      }
      if (!ok) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      // a preceding remove may have regrouped and shortened the text
      offs = Math.min(offs, getLength());
      super.insertString(offs, str, a);
      String teil = getText(0, getLength());
      StringTokenizer st;
      String dnr = "";
      st = new StringTokenizer(teil, ".");
      while (st.hasMoreTokens()) {
        String s = st.nextToken();
        dnr = dnr + s;
      }
      try {
        // Parsing drops leading zeros, so "0012" becomes "12". Text that does not parse as an int
        // stays as it was.
        dnr = (new Integer(dnr)).intValue() + "";
      } catch (NumberFormatException nfe) {
      }
      // put a dot before the last three digits
      if (dnr.length() >= 4) {
        String dnr1;
        String dnr2;
        dnr1 = dnr.substring(0, dnr.length() - 3);
        dnr2 = dnr.substring(dnr.length() - 3, dnr.length());
        dnr = dnr1 + "." + dnr2;
      }
      // Replaces the whole content through the superclass methods, so the regrouped text does not
      // run through this class's overrides again.
      super.remove(0, super.getLength());
      super.insertString(0, dnr, a);

    }

  } // class DossierNrDocument

} // class DossierNrField

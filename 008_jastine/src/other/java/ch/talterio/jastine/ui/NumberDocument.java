/*
 * Text document for numeric cells that filters typed or pasted text character by character. A
 * character is accepted only if it is a digit or a decimal, grouping or minus symbol of the
 * session locale. The resulting text must also not parse to more than 999999999999. Each rejected
 * character triggers a beep.
 */
package ch.talterio.jastine.ui;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.ui.view.controls.ViewItem;

import java.awt.Component;
import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class NumberDocument extends CellDocument {
  public NumberDocument(ViewItem item, ValueElement cell, boolean isFocused) {
    super(item, cell, isFocused);
  }
  public NumberDocument(Component editor, int align, ValueElement cell) {
    super(editor, align, cell);
  }


  @Override
  public void insertString(int offs, String s, AttributeSet a)
      throws BadLocationException {
    boolean ok = true;
    int offset = offs;
    // Separator symbols come from the session locale, so the allowed characters follow the user's
    // settings. They are looked up once per insert call.
    DecimalFormatSymbols sym = new DecimalFormatSymbols(Application.getInstance().getSession().getSettings().getLocale());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // once a character has been rejected, all following ones are rejected too
      if (!((c == sym.getDecimalSeparator()) ||
          (c == sym.getGroupingSeparator()) ||
          (c == sym.getMinusSign()) ||
          (c >= '0' && c <= '9'))) ok = false;
      if (ok) {
        // check if the number is too long
        String part1 = this.getText(0, offset);
        String part2 = this.getText(offset, this.getLength() - offset);
        // The candidate text is the current content with this one character inserted at the
        // running offset. This makes the length check apply to the text as it would read after
        // insertion.
        String number = part1 + c + part2;
        double value = this.parseNumber(number);
        // Minus signs are stripped before parsing, so the limit bounds the magnitude and also
        // applies to negative numbers.
        if (value > 999999999999.0) ok = false;
      }
      if (ok) {
        char[] chars = {c};
        int before = this.getLength();
        super.insertString(offset, new String(chars), a);
        // The offset advances by the actual length change, which keeps later characters in order
        // even if the superclass alters what it inserts.
        offset = offset + (this.getLength() - before);
      } else Toolkit.getDefaultToolkit().beep();
    }
  }

  private double parseNumber(String number) {
    double res = 0;
    DecimalFormatSymbols sym = new DecimalFormatSymbols(Application.getInstance().getSession().getSettings().getLocale());
    StringBuffer buf = new StringBuffer();
    // strip grouping separators and minus signs and map the decimal separator to '.' before parsing
    for (int i = 0; i < number.length(); i++) {
      if (number.charAt(i) != sym.getGroupingSeparator() &&
          number.charAt(i) != sym.getMinusSign())
        buf.append(number.charAt(i) == sym.getDecimalSeparator() ? '.' : number.charAt(i));
    }
    // Text that is not a valid number yet, such as a lone separator, makes parsing fail. The value
    // then stays 0, so it passes the length check.
    try {
      res = (new Double(buf.toString())).doubleValue();
    } catch (Exception e) {
    }
    return res;
  }

}

/*
 * A Swing text field for IBAN input. Its document limits and formats typed or pasted characters
 * into a two-letter prefix followed by blocks of four separated by spaces. The query methods read
 * the field text back with all spaces removed. isValidIban runs the mod-97 check with the help of
 * computeMod97 and isNumeric, and isSpecialIban and isBankClearingIban test digit positions only
 * after that check passes. The locked flag is only stored and returned here.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jfw.ui.FlaggedField;
import ch.talterio.jfw.ui.JfwTextField;
import ch.talterio.jfw.util.PathUtil;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

public class IbanField extends JfwTextField implements FlaggedField {

  private boolean locked = false;

  public IbanField() {

    super();

    setDocument(new IbanDocument());
  }

  public boolean isLocked() {

    return locked;
  }

  public void setLocked(boolean locked) {

    this.locked = locked;
  }

  @Override
  public boolean isFlagged() {

    return true;
  }

  /**
   * Returns true for a valid IBAN starting with CH or LI whose characters at indices 4 and 5, the
   * first two after the check digits, are 30 or 31; for example CH9330... gives category 30.
   */
  public boolean isSpecialIban() {

    String iban = getText().replaceAll(" ", "");

    if (isValidIban() && (iban.startsWith("CH") || iban.startsWith("LI"))) {

      String category = iban.substring(4, 6);

      if (category.equals("30") || category.equals("31")) {

        return true;
      }
    }

    return false;
  }

  public boolean isBankClearingIban() {

    String iban = getText().replaceAll(" ", "");

    if (isValidIban() && iban.startsWith("CH")) {

      // Indices 4 to 8 are read as a five-digit number; for example CH9300762... yields the text
      // 00762, parsed as 762, which lies outside the accepted range.
      String category = iban.replaceAll(" ", "").substring(4, 9);
      int clearingId = Integer.valueOf(category);
      
      // 80808 is rejected before the range test, although it lies inside the range.
      if ( 80808 == clearingId ) {
          return false;
      }

      // Both bounds are inclusive.
      if (clearingId >= 80002 && clearingId <= 89184) {

        return true;
      }
    }

    return false;
  }

  public boolean isValidIban() {

    // Move the first four characters to the end, replace letters by numbers
    // (A = 10 ... Z = 35) and check that the number modulo 97 equals 1.

    int length_end = 4;
    int max_length = 34;
    int min_length = 15;

    StringBuffer bufferString = new StringBuffer();
    String targetIban = (getText()).replaceAll(" ", "");

    // Spaces are already gone, so the length bounds apply to the compact form; text outside 15 to
    // 34 characters fails without any arithmetic.
    if (targetIban.length() > max_length || targetIban.length() < min_length) {

      return false;
    }

    // Example: CH93... becomes ...CH93, so the country code and check digits end up last.
    String iban = targetIban.substring(length_end) + targetIban.substring(0, length_end);

    char v;

    for (int ix = 0; ix < iban.length(); ix++) {

      v = iban.charAt(ix);

      // A NUL character ends the conversion early, and the digits gathered so far are still
      // checked.
      if (v == 0) {

        break;
      }

      // Digits are appended unchanged. Any other character must have a code from 64 to 90, which
      // covers the uppercase letters, and is replaced by its code minus 55: C gives 12 and H gives
      // 17, so the moved tail CH93 becomes 12179 3 without the space, that is 121793.
      if (!isNumeric(String.valueOf(v))) {

        if (v < 64 || v > 90) {
          return false;
        }

        v -= 55;
        bufferString.append((int) v);

      } else {

        bufferString.append(v);
      }
    }

    int result = 1;
    String ibanValue = bufferString.toString();

    // MOD 97

    result = computeMod97(ibanValue);

    return result == 1;
  }

  // Computes the remainder modulo 97 in pieces of at most nine digits

  private int computeMod97(String iban) {

    final int split_length = 9;
    final int number = 97;

    int start = 0;
    int end = split_length;
    String result = "";

    // Each round appends the next digits to the previous remainder and reduces it. end advances by
    // nine minus the remainder's length, so remainder plus new digits never exceed nine digits and
    // stay within int range; a two-digit remainder pulls in seven more digits.
    do {
      result += iban.substring(start, end);
      result = String.valueOf((Integer.parseInt(result)) % number);
      start = end;
      end += split_length - result.length();
    } while (end < iban.length());

    // When the loop ends, end is at least the length, so the leftover digits number at most nine
    // minus the remainder's length and the final parse also fits in an int.
    result = String.valueOf((Integer.parseInt(result + iban.substring(start))) % number);

    return Integer.parseInt(result);
  }

  private boolean isNumeric(String value) {

    boolean looksNumeric = true;

    try {
      // parseObject throws ParseException when no number can be read from the start of the text,
      // so for a single character this separates digits from letters.
      NumberFormat nbrFormat = NumberFormat.getInstance();
      nbrFormat.parseObject(value);
    } catch (ParseException ex) {
      looksNumeric = false;
    }

    return looksNumeric;
  }

  public static class IbanDocument extends PlainDocument {

    private static final String SPACE = " ";

    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {

      // The whole insertion is rejected with a beep if the result would pass the limit; the new
      // text counts one character short, so up to 42 characters fit.
      if ((getLength() + PathUtil.length(str) - 1) > 41) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }

      // Stellen 0 und 1: Buchstaben (Ländercode)
      // danach Blöcke zu vier Zeichen, durch Leerzeichen getrennt

      int position = offset;

      // position follows the characters actually inserted, not ix, because block boundaries add a
      // space and dropped characters add nothing.
      for (int ix = 0; ix < PathUtil.length(str); ix++) {

        String value = str.substring(ix, ix + 1).toUpperCase();

        // Einzugebendes Zeichen ist ein Buchstabe und Stelle < 2
        if ((position == 0) || (position == 1)) {

          // Non-letters at the first two positions are dropped silently, and the loop goes on with
          // the next character.
          if (value.matches("[a-zA-Z]")) {

            super.insertString(position, value, attr);

            position++;
          }
        }

        // Stelle 5, 10, 15, 20, 25, 30, 35, 40

        else if ((position == 4) || (position == 9) || (position == 14) || (position == 19) || (position == 24) || (position == 29)
            || (position == 34) || (position == 39)) {

          if (SPACE.equals(value)) {

            super.insertString(position, value, attr);

            position++;
          }

          else if (value.matches("\\w")) {

            // A word character arriving at a block boundary gets a space inserted before it; for
            // example, pasting CH9300762 at offset 0 yields CH93 0076 2. Other characters at a
            // boundary are dropped.
            super.insertString(position, " " + value, attr);

            position += 2;
          }
        }

        // Allgemeine Buchstaben/Ziffern

        else {

          if (value.matches("\\w")) {

            super.insertString(position, value, attr);

            position++;
          }

          else {

            // The beep stops the loop, but characters of str already inserted stay in the
            // document.
            Toolkit.getDefaultToolkit().beep();

            return;
          }
        }
      }
    }

    /**
     * The body is empty, so any filter passed in is discarded and never applied to this document.
     */
    public void setDocumentFilter(DocumentFilter filter) {
    }
  }
}

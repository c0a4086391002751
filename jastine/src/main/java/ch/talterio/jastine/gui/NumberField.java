package ch.talterio.jastine.gui;

import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jfw.Localization;

import java.awt.Component;
import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * NumberField.
 * <p>Accepts only digits, decimal separator, grouping separator and minus sign.
 * The value is range-checked without grouping separators and minus signs.
 *
 **/
public class NumberField extends JstAutoLimitingTextLengthDocument {

    public NumberField(FormItem item, DataElement field, boolean strict) {
        super(item, field, strict);
    }

    public NumberField(Component comp, int max, DataElement field) {
        super(comp, max, field);
    }

    /**
     * Filters the insert character by character and beeps for each rejected one. Once a character
     * is rejected, ok stays false, so every later character in the same string is rejected too.
     */
    @Override
    public void insertString(int offs, String st, AttributeSet a) throws BadLocationException {

        boolean ok;
        int posn;

        ok = true;
        posn = offs;
        DecimalFormatSymbols syms = Localization.getInstance().getDecimalFormat().getDecimalFormatSymbols();

        for (int i = 0; i < st.length(); i++) {
            char ch = st.charAt(i);
            if ((ch != syms.getDecimalSeparator()
                    && ch != syms.getGroupingSeparator()
                    && ch != syms.getMinusSign())
                    && (ch < '0' || ch > '9')
                ) ok = false;

            if (ok) {
                // try number
                String sLeft, sRight;
                // The candidate is the current text with this character placed where it goes,
                // after the characters already accepted in this call.
                sLeft = getText(0, posn);
                sRight = getText(posn, getLength() - posn);
                double value = parseNumber(sLeft + ch + sRight);

                // The limit applies to the magnitude only, because parseNumber strips minus signs.
                if (value > 999999999999d) {
                    ok = false;
                }
            }

            if (ok) {
                char cix[] = new char[1];
                cix[0] = ch;
                // the position moves on by what super() took (it may discard a too wide char)
                int before = getLength();
                super.insertString(posn, new String(cix), a);
                posn += getLength() - before;
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        } // for i
    }

    /**
     * Convert a decimal number. (value is normalized)
     * @param text String
     * @return double
     */
    private double parseNumber(String text) {

        // Drops grouping and minus signs and reads the decimal separator as '.' before parsing.
        // Unparsable text yields 0, which never exceeds the limit.
        DecimalFormatSymbols syms = Localization.getInstance().getDecimalFormat().getDecimalFormatSymbols();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (!(text.charAt(i) == syms.getGroupingSeparator() || text.charAt(i) == syms.getMinusSign())) {
                sb.append(text.charAt(i) == syms.getDecimalSeparator() ? '.' : text.charAt(i));
            }
        }

        double num = 0;
        try {
            num = new Double(sb.toString()).doubleValue();
        } catch (Exception e) {
        }

        return num;
    }

}

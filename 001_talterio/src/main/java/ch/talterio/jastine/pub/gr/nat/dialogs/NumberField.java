/*
 * Right-aligned formatted text field for one number. setPattern applies a DecimalFormat pattern on
 * top of the locale's decimal format. isValidNumber parses the text with the locale's NumberFormat
 * and reports failure to the user.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.FormattedField;
import ch.talterio.jfw.util.PathUtil;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * 
 * TextField for single number.
 * 
 */
public class NumberField extends FormattedField {
  public NumberField() {
    super();
    setHorizontalAlignment(RIGHT);
  }

  /**
   * Sets the pattern for the number format. See DecimalFormat class.
   */
  public void setPattern(String aPattern) {
    // Starts from the locale's decimal format, so separators follow the UI locale while the
    // pattern sets the digits.
    DecimalFormat df = ch.talterio.jfw.TextResources.getInstance().getDecimalFormat();
    df.applyPattern(aPattern);
    setFormat(df);
  }

  /**
   * Empty text counts as valid. NumberFormat.parse stops at the first character it cannot use, so
   * "12abc" passes as 12 and only text without a leading number, such as "abc12", fails; on
   * failure a message is shown and the text is selected for retyping.
   */
  public boolean isValidNumber() {
    boolean isValid = true;
    if (PathUtil.isNotEmpty(getText())) {
      try {
        ch.talterio.jfw.TextResources.getInstance().getNumberFormat().parse(getText())
            .doubleValue();
      } catch (ParseException nfex) {
        isValid = false;
      }
    }
    if (!isValid) {
      MessageUtil.showGlobalMessage("NumberFormatExeption",
          "NumberFormatExeption");
      selectAll();
    }
    return isValid;
  }
}

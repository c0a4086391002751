package ch.talterio.jastine.gui;

import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.fields.NumberField;
import ch.talterio.jastine.fields.TextField;
import ch.talterio.jastine.ui.field.JstComponent;
import ch.talterio.jastine.style.FontProvider;
import ch.talterio.jfw.tools.DialogGuard;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * The text document used to check the maximum value for a text field. The maximum value is determined by the model. In
 * any case the String must fit in the field width.
 */
public class AutoLimitingTextDocument extends PlainDocument {

  /** Logger for this class */
  final static Logger logger = Logger.getLogger("jastine.gui.JstAutoLimitatingTextLengthDocument"); //$NON-NLS-1$
  /**
   * The limit ratio which is used to determine the maximum width. <br>
   * The width of the input string always must fit in the width of the control (for global text field width = control
   * width). This is the max. ratio which guaranties that the string still fits in the control
   */
  public static final double LIMIT_RATIO = 1.5;

  /** the component. It is used to determine the font metrics. */
  private Component component;
  /** the number of characters which can be displayed without problems. */
  private double charWidthEstimate;
  /** the font which is used for the string. The default font is used. */
  private Font font;
  /** the limit source. It can be a text or a number field */
  private Item limitSource;
  /**
   * When true, input that is too long is cut to what fits in the width and a beep sounds. When
   * false, it is inserted anyway and a warning is logged.
   */
  private boolean limitEnforced = true;
  private boolean widthCheckEnabled = true;

  /**
   * Creates the object based on a JstComponent and a limitSource object which indicates the number of numbers or the
   * maximal lenght of a text.
   * @param component JstComponent
   * @param limitSource Object
   * @param widthCheckEnabled boolean
   */
  public AutoLimitingTextDocument(JstComponent component, Item limitSource, boolean widthCheckEnabled) {
    this(component, limitSource);
    this.widthCheckEnabled = widthCheckEnabled;
  }

  /**
   * Creates the object based on a JstComponent and a limitSource object which indicates the number of numbers or the
   * maximal lenght of a text.
   * @param comp the component. It is important to know how large the component is (in pixels). Takes the logical width
   * @param limitSource Object
   */
  public AutoLimitingTextDocument(JstComponent comp, Item limitSource) {
    this((Component) comp.getBoundComponent(), comp.getLogicalBounds().width, limitSource);
  }

  /**
   * Creates the object based on a JstComponent and a limitSource object which indicates the number of numbers or the
   * maximal lenght of a text.
   * @param comp the component. It is important to know how large the component is (in pixels). Takes the logical width
   * @param width width of the target field
   * @param limitSource Object
   */
  public AutoLimitingTextDocument(Component comp, int width, Item limitSource) {
    this.component = comp;
    this.limitSource = limitSource;
    font = FontProvider.getDefaultFont();
    // Example: a logical width of 130 gives an estimate of 100. The width check then allows text
    // up to 150 pixels wide, since LIMIT_RATIO is 1.5.
    charWidthEstimate = width / 1.3; // 1.3 is an estimiation and not an exact value.
  }

  /**
   * @param limitEnforced The limitEnforced to set.
   */
  public void setLimitEnforced(boolean limitEnforced) {
    this.limitEnforced = limitEnforced;
  }

  /**
   * @param widthCheckEnabled The widthCheckEnabled to set.
   */
  public void setWidthCheckEnabled(boolean widthCheckEnabled) {
    this.widthCheckEnabled = widthCheckEnabled;
  }

  /**
   * Method which is checks if the current string can be changed and allows this changement only if the string length is
   * acceptable. Here the string length is defined by character number and model (text length, number of digits in
   * number field).
   * @param offs Offset into the insertion buffer for the start of the string to insert the number of characters to
   * insert
   * @param str the string containing the characters to insert
   * @param a AttributeSet Attributes applied to the new characters
   * @exception BadLocationException thrown if the insertion position is not valid. This could happen if the offset is
   * smaller than zero or larger than the length of the existing string.
   */
  public void insertString(final int offs, final String str, final AttributeSet a) throws BadLocationException {
    boolean enable = true;
    int limit = -1;
    if (limitSource != null) {
      limit = limitSource.getMaxTextLength();
    }
    if (limit >= 0) {
      if (limitSource instanceof NumberField) {

        // Only the integer part is counted, in digits after normalizing. With a limit of 3,
        // "123.45" passes and "1234" fails.
        String newString = getText(0, offs) + str + getText(offs, getLength() - offs);
        
        Locale locale = limitSource.getFormat().getLocaleInfo().getLocale();
	    DecimalFormatSymbols symbols =new DecimalFormatSymbols(locale);
	    char decimalChar = symbols.getDecimalSeparator();
	    String dot = Character.toString(decimalChar);
            // go back to first decimal point
          int pos = newString.indexOf(dot);
          if(pos>=0)
           newString = newString.substring(0,pos);
	    	
	    String normString = DialogGuard.normalize(newString);
	    int decimalLen = DialogGuard.digitCount(normString);
        enable = decimalLen <= limit;
        
      } else if (limitSource instanceof TextField) {
        // For text fields the limit counts characters and ignores the width.
        enable = (getLength() + str.length()) <= limit;
      }
    }
    
    boolean widthCheck = false;
    if (widthCheckEnabled && enable) {
      String newString = getText(0, getLength()) + str;
      enable = (component.getFontMetrics(font).stringWidth(newString) / charWidthEstimate < LIMIT_RATIO);
    }
    
    if (!enable && limitEnforced) {
      // Text equal to the item's limit text is inserted whole, even when it breaks the limits.
      if (limitEnforced && limitSource != null && limitSource.getLimitText() != null && getText(0, getLength()) != null
          && limitSource.getLimitText().equals(getText(0, getLength()) + str)) {
        super.insertString(offs, str, a);
      } else if (limitEnforced) {
        enable = true;
        int offset = offs;
        // check each character if the whole string still fits and stop if the component is full.
        int charPos = 0;
        // Inserts one character at a time until the next one would push the width over the ratio
        // or break the character limit (text fields) or the digit limit (number fields).
        while (enable) {
          String newString = getText(0, getLength()) + str.substring(charPos, charPos + 1);
          enable = (component.getFontMetrics(font).stringWidth(newString) / charWidthEstimate < LIMIT_RATIO);
          if (enable && limit >= 0 && limitSource instanceof TextField) {
            enable = getLength() < limit;
          } else if (enable && limit >= 0 && limitSource instanceof NumberField) {
            // the integral digits with this character in place, counted as above
            String number = getText(0, offset) + str.charAt(charPos) + getText(offset, getLength() - offset);
            int pos = number.indexOf(new DecimalFormatSymbols(limitSource.getFormat().getLocaleInfo().getLocale()).getDecimalSeparator());
            enable = DialogGuard.digitCount(DialogGuard.normalize(pos >= 0 ? number.substring(0, pos) : number)) <= limit;
          }
          if (enable) {
            try {
              super.insertString(offset, str.substring(charPos, charPos + 1), a);
              offset++;
              if (charPos < str.length() - 1) {
                charPos++;
              } else {
                enable = false;
              }
            } catch (BadLocationException e) {
              logger.error("Value in " + limitSource.getName() + " too large: " + str + "(partially inserted)");
            }
          }
        }
      }
     
      // Beeps even when all or part of the text was inserted.
      Toolkit.getDefaultToolkit().beep();
    } else {
      super.insertString(offs, str, a);
      if (!limitEnforced && !enable) {
        // This path assumes limitSource is set; the width check alone can lead here with a null
        // source.
        logger.warn("Value in " + limitSource.getName() + " too large: " + str);

      }
    }
  }

  /**
   * Ignored. This document can not have document filters.
   * @param aFilter this filter will be ignored
   * @see javax.swing.text.Document#setDocumentFilter
   */
  public void setDocumentFilter(final DocumentFilter aFilter) {}

  /**
   * @param limitSource The limitSource to set.
   */
  public void setLimitSource(Item limitSource) {
    this.limitSource = limitSource;
  }
}

package ch.talterio.jastine.gui;

import ch.talterio.jastine.gui.form.components.FormTextComponent;
import ch.talterio.jastine.model.Field;
import ch.talterio.jastine.model.NumberField;
import ch.talterio.jastine.model.StringField;
import ch.talterio.jastine.style.Styles;
import ch.talterio.jfw.util.NumberUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * Limits input by the field's maximum length and by the rendered text width, inserting what fits
 * or beeping when input is cut.
 */
public class JstAutoLimitatingTextLengthDocument extends PlainDocument
{
  static final Logger LOG = Logger.getLogger("jastine.gui.JstAutoLimitatingTextLengthDocument");
  public static final double MAX_WIDTH_RATIO = 1.5D;
  private Component component;
  private double maxWidth;
  private Font font;
  private Field cell;
  private boolean partialInsert = true;
  private boolean measureWidth = true;

  public JstAutoLimitatingTextLengthDocument(FormTextComponent paramJstTextField, Field paramCell, boolean paramBoolean)
  {
    this(paramJstTextField, paramCell);
    this.measureWidth = paramBoolean;
  }

  public JstAutoLimitatingTextLengthDocument(FormTextComponent paramJstTextField, Field paramCell) {
    this((Component)paramJstTextField.getComponent(), paramJstTextField.getFieldSize().width, paramCell);
  }

  public JstAutoLimitatingTextLengthDocument(Component paramComponent, int paramInt, Field paramCell)
  {
    this.component = paramComponent;
    this.cell = paramCell;
    this.font = Styles.getDefaultFont();
    // Width is divided by 1.3 to undo the component scale, e.g. 130 pixels gives a limit of 100.
    this.maxWidth = (paramInt / 1.3D);
  }

  public void setPartialInsert(boolean paramBoolean) {
    this.partialInsert = paramBoolean;
  }

  public void setMeasureWidth(boolean paramBoolean) {
    this.measureWidth = paramBoolean;
  }

  public void insertString(int paramInt, String paramString, AttributeSet paramAttributeSet)
    throws BadLocationException
  {
    boolean localOK = true;
    int i = -1;

    if (this.cell != null) {
      // A negative maximum length means only the width check applies.
      i = this.cell.getMaxTextLength();
    }

    if (i >= 0) {
      if ((this.cell instanceof NumberField)) {
        // only the digits before the decimal separator count
        String str1 = getText(0, paramInt) + paramString + getText(paramInt, getLength() - paramInt);
        // Uses the separator of the session locale, so only integer digits count, e.g. 12345.67
        // counts 5.
        char localC1 = new DecimalFormatSymbols(this.cell.getOwner().getSession().getLocale()).getDecimalSeparator();
        String str2 = Character.toString(localC1);
        int j = str1.indexOf(str2);
        if (j >= 0) {
            str1 = str1.substring(0, j);
        }
        localOK = NumberUtil.countDigits(NumberUtil.stripFormatting(str1)) <= i;
      } else if ((this.cell instanceof StringField)) {
        // For strings the limit is the plain character count after insertion.
        localOK = getLength() + paramString.length() <= i;
      }
    }

    boolean localObject = false;

    if ((this.measureWidth) && (localOK)) {
      String str1 = getText(0, getLength()) + paramString;
      double d = this.component.getFontMetrics(this.font).stringWidth(str1) / this.maxWidth;
      // Text is accepted up to 1.5 times the width limit.
      localOK = d < 1.5D;
    }

    if ((!localOK) && (this.partialInsert)) {
      // Text that makes up the default value is inserted whole even if too long, with a beep.
      if ((this.partialInsert) && (this.cell.getDefaultValue() != null)) {
        String str1 = getText(0, getLength());
        if ((str1 != null) && (this.cell.getDefaultValue().equals(str1 + paramString)))
        {
          super.insertString(paramInt, paramString, paramAttributeSet);
          Toolkit.getDefaultToolkit().beep();
          return;
        }
      }
      // insert character by character as long as the text still fits
      boolean localObject1 = false;
      int k = 0;
      int m = paramInt;
      while (!localObject1) {
        String str1 = getText(0, getLength()) + paramString.substring(k, k + 1);
        double d = this.component.getFontMetrics(this.font).stringWidth(str1) / this.maxWidth;
        if (d < 1.5D)
          try {
            super.insertString(m, paramString.substring(k, k + 1), paramAttributeSet);

            m++;
            if (k < paramString.length() - 1) {
              k++;
            }
            else localObject1 = true; continue;
          }
          catch (BadLocationException localBadLocationException) {
            // A bad location is only logged and the same character is tried again.
            LOG.error("Value in " + this.cell.getName() + " too large: " + paramString + "(partially inserted)");
          }
        else {
          localObject1 = true;
        }
      }
      Toolkit.getDefaultToolkit().beep();
    } else {
      super.insertString(paramInt, paramString, paramAttributeSet);
      // With partial insert off, oversized text is inserted whole and only a warning is logged.
      if ((!this.partialInsert) && (!localOK))
        LOG.warn("Value in " + this.cell.getName() + " too large: " + paramString);
    }
  }

  /**
   * Ignored so no filter can bypass the length checks.
   */
  public void setDocumentFilter(DocumentFilter paramDocumentFilter)
  {
  }

  public void setCell(Field paramE) {
    this.cell = paramE;
  }
}

package ch.talterio.jastine.gui;

import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.TextElement;
import ch.talterio.jastine.print.PrintFonts;
import ch.talterio.jfw.util.StringUtils;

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
 * Document that limits the characters inserted in a 
 * <code>PlainDocument</code>.
 * It uses the calculation of the string's width in
 * order to decide wether a character can be inserted in the document.
 * The document will accept the character if the current length of the
 * string in pixels is below <code>WIDTH_LIMIT</code> times the column 
 * width in pixels.
 *
 */
public class JstAutoLimitingTextLengthDocument extends PlainDocument 
{
	/** Logger for this class */
	final static Logger logger = Logger.getLogger("jastine.gui.JstAutoLimitatingTextLengthDocument");
	/** Limit in relation to calculated column width. */
	public static final double WIDTH_LIMIT = 1.5;
	/** Component to use for determining text-width */
	private Component component;
	/** Calculated pixel-width of a column (based on PDF-formatting). */
	private double columnWidthUnit;
	/** Font to use for text-width determination. */
	private Font font;
	/** Element used to obtain format information (max length). */
	private DataElement fieldFormat;
	/** If strict limit is set, text that does not fit is only inserted
	 * character by character as long as it fits, and a warning tone is played.
	 * Otherwise the text is inserted and a message is logged.
	 */
	private boolean strictLimit = true;
	/** If <code>measureWidth</code> is <code>true</code>, the document
	 * will measure the width of the text to be inserted and disallow
	 * certain strings. If <code>measureWidth</code> is <code>false</code>,
	 * the text will not be regarded as too large because of its width.
	 */
	private boolean measureWidth = true;
	

	/** Creates a document for the given form item. The owner of the item
	 * is used to measure the text, the width of its area as column width.
	 * @param parent The form item.
	 * @param tmpElement The element providing the max text length.
	 * @param measurewidth Whether the width of the text is checked.
	 */
	public JstAutoLimitingTextLengthDocument(FormItem parent, DataElement tmpElement, boolean measurewidth)
	{
		this(parent,tmpElement);
		measureWidth = measurewidth;
	}
	/** Creates a document for the given form item. The owner of the item
	 * is used to measure the text, the width of its area as column width.
	 * @param parent The form item.
	 * @param tmpElement The element providing the max text length.
	 */
	public JstAutoLimitingTextLengthDocument(FormItem parent, DataElement tmpElement)
	{
		this((Component)parent.getOwner(), parent.getArea().width, tmpElement);
	}

	/** See comments for <code>JstAutoLimitingTextLengthDocument.JstAutoLimitingTextLengthDocument(FormItem, DataElement)</code>.
	 * @param component
	 * @param columnWidth
	 * @param input
	 */
	public JstAutoLimitingTextLengthDocument(Component component, int columnWidth, DataElement input)
	{
		this.component       = component;
		this.fieldFormat     = input;
		this.font            = PrintFonts.defaultFont();
		// Column width is converted back to unscaled units, e.g. 130 pixels gives 100.
		this.columnWidthUnit = columnWidth / JstPdfComponent.SCALE_FACTOR;
	}

	/** Sets whether the strict limit is applied (see field <code>strictLimit</code>).
	 * @param value
	 */
	public void setStrictLimit(boolean value)
	{
		this.strictLimit = value;
	}//setStrictLimit
	/** Sets whether the width of the text is checked (see field <code>measureWidth</code>).
	 *
	 * @param value
	 */
	public void setMeasureWidth(boolean value)
	{
		this.measureWidth = value;
	}//setMeasureWidth
	/** Inserts a string at the given position into this document.
	 * If the text becomes too long or too wide, the characters are
	 * inserted only as far as they fit (strict limit) or a warning is logged.
	 * @param position The position to insert at 
	 * @param substring The substring to insert into document
	 * @param attributes The attributes of the string to insert.
	 */
	@Override
	public void insertString(int position, String substring, AttributeSet attributes)
										throws BadLocationException
	{
		// A negative max length means no length limit; the width check may still apply.
		int maxTextLen = -1;
		int computedMax = 1;
		
		/* determine the max text length, if available */
		if(this.fieldFormat!=null)
			maxTextLen  = this.fieldFormat.getMaxTextLength();
		if (maxTextLen >= 0)
		{
			if (this.fieldFormat instanceof DecimalField)
			{
				// For decimals only the integral part is counted, after normalising, against the
				// max length.
				computedMax = (integralLength(position, substring) <= maxTextLen)?1:0;
			}
			else if(this.fieldFormat instanceof TextElement)
			{
				// Text length counts the existing text plus the insert, e.g. 8 present plus 3 new
				// against a limit of 10 is rejected.
				computedMax = ( ( getLength() + substring.length() ) <= maxTextLen )?1:0;
			}
		}//maxTextLength
	
		int length = 0;
		if(measureWidth && computedMax==1)
		{
			String tmp = getText(0, getLength()) + substring;
			// Text is too wide when its pixel width reaches 1.5 times the column unit.
			computedMax = ((this.component.getFontMetrics(font).stringWidth(tmp) / this.columnWidthUnit) < WIDTH_LIMIT)?1:0;
		}//measureWidth

		if ((computedMax==0) && this.strictLimit)
		{
			// Text equal to the stored value of the field is always accepted in full, so existing
			// data loads unchanged.
			if((this.strictLimit == true && this.fieldFormat != null && this.fieldFormat.toStringRepresentation()!=null) && 
			   (getText(0, getLength())!=null                   &&
				this.fieldFormat.toStringRepresentation().equals(getText(0, getLength()) + substring)))
			{
				super.insertString(position, substring, attributes);
			}
			else if (strictLimit)
			{
				/* insert characters one by one until one will not fit 
				 * (as determined by the width of the string with the added
				 * char and by the length limit)    
				 */
				boolean stop = false;
				int delta = position;
				int i     = 0;
				
				while (!stop)
				{
					// Each character is checked by width and by the length limit: for text elements the
					// characters, for decimals the integral part with the character in place.
					String tmp = getText(0, getLength()) + substring.substring(i, i + 1);
					
					if (!((this.component.getFontMetrics(font).stringWidth(tmp) / this.columnWidthUnit) < WIDTH_LIMIT)
						|| (this.fieldFormat instanceof TextElement && maxTextLen >= 0 && getLength() >= maxTextLen)
						|| (this.fieldFormat instanceof DecimalField && maxTextLen >= 0 && integralLength(delta, substring.substring(i, i + 1)) > maxTextLen))
					{
						stop = true;
					}
					else
					{
						try	{

							super.insertString(delta, substring.substring(i, i + 1), attributes);
							delta++;
							
							if (i < substring.length() - 1)
							{
								i++;
							}
							else
							{
								stop = true;
							}
						}catch(BadLocationException e){
							logger.error("Value in " + fieldFormat.getName() + " too large: " + substring + "(partially inserted)");
						}
					}
				}
			}

			/* play warning tone */
			
			Toolkit.getDefaultToolkit().beep();
		}
		else 
		{
			// Accepted text, or too-long text when the limit is not strict.
			super.insertString(position, substring, attributes);
			/* warn anyways, iff parameterized */
			if ( ! strictLimit && computedMax==0)
			{
				logger.warn("Value in " + (this.fieldFormat != null ? this.fieldFormat.getName() : null) + " too large: " + substring);
			}
		}
	}//insertString
	/** The length of the integral part (normalised, decimal fraction ignored) of the text with the
	 * insert in place.
	 * @param position The position to insert at
	 * @param insert The text to insert
	 */
	private int integralLength(int position, String insert) throws BadLocationException
	{
		String tmp = new StringBuilder(getText(0, getLength())).insert(position, insert).toString();
		// ignore decimal fraction
		int dec = tmp.indexOf(Character.toString(new DecimalFormatSymbols(fieldFormat.getForm().getOwner().getLocale()).getDecimalSeparator()));

		if (dec >= 0)
		{
			tmp = tmp.substring(0, dec);
		}
		return StringUtils.lengthOf(StringUtils.normalize(tmp));
	}//integralLength
	/** Ignored; the document filter of this document cannot be set.
	 * 
	 * @param filter - ignored
	 */
	@Override
	public void setDocumentFilter(DocumentFilter filter)
	{
		//Do nothing
	}
	/** Sets the field format object used for calculation of the max 
	 * length of the string.
	 * @param element The element that will be queried for max length
	 *        and format.
	 */
	public void setFieldFormat( DataElement element)
	{
		// Null turns off the length check for later inserts.
		this.fieldFormat = element;
	}//
}

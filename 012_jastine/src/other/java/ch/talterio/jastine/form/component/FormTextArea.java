package ch.talterio.jastine.form.component;

import ch.talterio.jastine.gui.form.component.support.FormElement;
import ch.talterio.jastine.gui.form.component.support.PrintableElement;
import ch.talterio.jfw.swing.FieldContainer;
import ch.talterio.jfw.swing.BaseScrollPane;
import ch.talterio.jfw.swing.BaseTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.print.PageFormat;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

public class FormTextArea
	extends BaseScrollPane
	implements FormElement, PrintableElement
{
	static final Logger log =
		Logger.getLogger(
			"jastine.gui.form.component.JstFormCompTextArea");
	
	private BaseTextArea textArea = null;
	
	public FormTextArea()
	{
		super();
		
		textArea =
			new BaseTextArea()
			{
				public boolean validateContent()
				{
					// The inner area validates through the outer pane so the dirty flag is cleared
					// there.
					return FormTextArea.this.validateContent();
				}
			};
		setViewportView(textArea);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
	}
	
	public Object getValueObject()
	{
		return textArea.getText();
	}
	
	public BaseTextArea getTextArea()
	{
		return textArea;
	}
	
	public boolean validateContent()
	{
		if (getParent() instanceof FieldContainer)
		{
			if (((FieldContainer)getParent()).validateContent())
			{
				textArea.setDirty(false);
				return true;
			}
			else
				return false;
		}
		else
			return true;
	}
	
	public void notifyEditStart()
	{
		if (getParent() instanceof FieldContainer)
			((FieldContainer)getParent()).notifyEditStart();
	}
	
	public void notifyEditEnd()
	{
		if (getParent() instanceof FieldContainer)
			((FieldContainer)getParent()).notifyEditEnd();
	}

	/* focus listeners other than this component itself are delegated to the
	 * inner text area
	 */

	public void addFocusListener(FocusListener nFocusListener)
	{
		// Only the pane's own listener stays on the pane; during super construction textArea is
		// still null and other listeners are dropped.
		if (nFocusListener == this)
			super.addFocusListener(nFocusListener); 
		else 
			if (null != textArea)
				textArea.addFocusListener(nFocusListener); 
	}
	
	public void removeFocusListener(FocusListener nFocusListener)
	{
		if (nFocusListener == this)
			super.removeFocusListener(nFocusListener); 
		else 
			if (null != textArea)
				textArea.removeFocusListener(nFocusListener);
	}
	
	public boolean hasFocus() {
		// Reports the inner area's focus, because the inner area is what gets focus.
		return (null != textArea ? textArea.hasFocus() : hasFocus()); 
	}
	
	public void setFont(Font f)
	{
		super.setFont(f);
		if (null != textArea)
			textArea.setFont(f);
	}

	public void printCell(Graphics2D g2d, FieldComponent c, PageFormat pf)
	{
		String text = c.getDisplayText();
		 
		// Berechnen der Position wo es anfängt
		float nx = c.getTextX() + c.getTextPadding();
		// Berechnung des Y Wertes
	    float ny = (float)((c.getRect().getY() - (c.getRect().getHeight())))/1.3f + g2d.getFontMetrics().getHeight(); 
		
		int descent = g2d.getFontMetrics().getDescent();
		// unterste Position, bis zu der gezeichnet wird
		float max = (float)c.getRect().y/1.3f - (float)descent/1.3f;
		Iterator it;

		for(int i = 0; i < textArea.getLineCount(); ++i){

			  int begin;
			  int end;
			try
			{
				begin = textArea.getLineStartOffset(i);
				end = textArea.getLineEndOffset(i);
				// Offsets come from the text area but index into the display text, so both must
				// hold the same text.
				String str = text.substring(begin, end);
				it  = wrapText(g2d, str, c);    
				while(it.hasNext()){
		
					 String neu  =(String)it.next();
					 // Zeilen unterhalb der untersten Position werden nicht gezeichnet
					 if(ny <= max){	
					     g2d.drawString(
								 neu, 
								 nx, 
								 ny);
					    // jede Zeile geht um einen Zeilenabstand weiter
					     ny += g2d.getFontMetrics().getHeight();
					 }
					
				}
			}
			catch (BadLocationException e)
			{
				log.error("Exception occurred in print()", e);
			}
		}

	}

	/**
	 * in this method, the text is split up 
	 * and if a word goes beyond right border of the rectangle, a new Line is created
	 * The method runs until the last Element of the txt-String has reached.
	 * @param g2 Graphics2D-Component (passed from printCell)
	 * @param txt text as String which will be printed in the box
	 * @param fc the FieldComponent: used to get the end of the visible box
	 */
	private Iterator wrapText(Graphics2D g2, String txt, FieldComponent fc) {
		  Vector stringArray = new Vector();

		  StringTokenizer st = new StringTokenizer(txt);
		  // Dividierung durch 1.3
		  double maxWidth = (double) (fc.getRect().width)/1.3; 
		  // A line starting empty makes the first measurement include a leading blank.
		  String line = "";
		  while(st.hasMoreTokens()){
			 String toke = st.nextToken(); 

			 // die Breite des reservierte Feld wird gemessen ob das nächste Wort noch reinpasst 
		     if((g2.getFontMetrics().getStringBounds(line + " " + toke,g2).getWidth() + fc.getTextPadding()) > maxWidth){

		    	 stringArray.add(line.trim());
		    	 line = toke;
		     }
		     else 
		    	 line += (" " + toke) ;
		     
		  }
	      // The last line is always added, so empty text yields one empty line.
	      stringArray.add(line.trim()); 
		  return stringArray.iterator();

	  }

	public boolean canGrowWidth()
	{
		return true;
	}

	public boolean canGrowHeight()
	{
		// Width may grow but height stays fixed; longer text scrolls.
		return false;
	}

	public Component getPart(int nIndex)
	{
		return (0 == nIndex ? this : null);
	}

	public boolean isLargeEnough(int nWidth, int nHeight)
	{
		if (nWidth >= 5)
			return nHeight >= 5;
		else
			return false;
	}

	public Insets getPadding()
	{
		return new Insets(0, 1, 0, 1);
	}

	public void setForeground(Color c) {
		// Colours and font are passed on to the inner area, which is what actually shows the text.
		super.setForeground(c);
		if (textArea != null)
			textArea.setForeground(c);
	}
	
	public void setBackground(Color color)
	{
		super.setBackground(color);
		if (textArea != null)
			textArea.setBackground(color);
	}
}

/*
 * Three-segment hexadecimal entry field, read back as XXXX-XXXX-XXXX. Each segment is a
 * SegmentField whose HexDocument accepts only hex digits, uppercases them and limits the segment
 * to four characters. Surplus input cascades into the next segment, and a full segment moves focus
 * forward; emptying a segment from its start moves focus back. The segments are linked west,
 * center, east through next and previous; the panel also listens to all three documents but only
 * logs.
 */
package ch.talterio.passcode;

import ch.talterio.jfw.gui.JfwPanel;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

public class PasscodeField extends JfwPanel implements DocumentListener{
	private SegmentField west;
	private SegmentField center;
	private SegmentField east;
	private TextLabel dash1;
	private TextLabel dash2;
	private GridBagConstraints layout= new GridBagConstraints();
	
	Logger  logger=Logger.getLogger("PasscodeField");
	
	public PasscodeField(){
		super();
		init();
	}

	public PasscodeField(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		init();
	}
	
	/**
	 * Each HexDocument is installed before the listener is added, because addDocumentListener
	 * attaches to whatever document the field holds at that moment. setWidth(4) sets both the
	 * pixel size and the four-character limit that HexDocument enforces; updateSize relies on
	 * those sizes.
	 */
	private void init() {
		west = new SegmentField();
		west.setDocument(new HexDocument(west));
		west.getDocument().addDocumentListener(this);
		west.setWidth(4);
		
		center = new SegmentField();
		center.setDocument(new HexDocument(center));
		center.getDocument().addDocumentListener(this);		
		center.setWidth(4);
		
		east = new SegmentField();
		east.setDocument(new HexDocument(east));
		east.getDocument().addDocumentListener(this);
		east.setWidth(4);
		// define successors
		west		.setNext(center);
		center	.setPrevious(west);
		center	.setNext(east);
		east		.setPrevious(center);

		dash1 = new TextLabel("-");
		dash2 = new TextLabel("-");

		setBorder(BorderFactory.createEmptyBorder(0,3,0,3));

		updateSize();
		setLayout(new GridBagLayout());

		//                            top, left, bottom, right
		Insets insets		= new Insets(0,				 2,			 0,			2 );
		
		layout.gridx				= 0;
		layout.gridy				= 0;
		layout.weightx			= 0;
		layout.insets			= insets;
		layout.fill					= GridBagConstraints.NONE;
		add(west, layout);
		
		layout.gridx				= 1;
		layout.gridy				= 0;
		layout.weightx			= 0;
		layout.insets			= insets;
		add(dash1, layout);

		layout.gridx				= 2;
		layout.gridy				= 0;
		layout.weightx			= 0;
		layout.insets			= insets;
		layout.fill					= GridBagConstraints.NONE;
		add(center, layout);
		
		layout.gridx				= 3;
		layout.gridy				= 0;
		layout.weightx			= 0;
		layout.insets			= insets;
		add(dash2, layout);

				GridBagConstraints other= new GridBagConstraints();

		other.gridx					= 4;
		other.gridy					= 0;
		other.weightx				= 0;
		other.insets				= insets;
		other.fill					= GridBagConstraints.NONE;
		add(east, other);
	}

	/**
	 * Fixes the panel to one size: the three segment widths plus 38 pixels, and the west segment's
	 * height, or 20 when that is 0. Setting minimum, preferred and maximum to the same value keeps
	 * layouts from resizing it.
	 */
	private void updateSize() {
		//  Dimension mit Field gesployt zusammen setzeen
		int width= (int) west.getSize().getWidth() + (int) center.getSize().getWidth()	+ (int) east.getSize().getWidth() 
				+ 30
				+ 8;

		if(width == 0) {
			width= 196;
		}		
		int height= (int) west.getSize().getHeight();
		
		if(height == 0){
			height= 20;
		}
		
		Dimension size= new Dimension(width,height);
		setSize(size);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}

	/**
	 * Enables or disables the three segments together with the panel.
	 */
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		west		.setEnabled(flag);
		center.setEnabled(flag);
		east		.setEnabled(flag);
	}

	/**
	 * Document events from all three segments only produce debug log lines.
	 */
	public void insertUpdate(DocumentEvent e) {
		logger.debug("INSERTUPDATE !INSERTUPDATE !INSERTUPDATE !INSERTUPDATE !INSERTUPDATE ! \r\n" );
	}

	public void removeUpdate(DocumentEvent e) {
		logger.debug("removeUpdate !removeUpdate !removeUpdate !removeUpdate !removeUpdate ! \r\n" );
	}

	public void changedUpdate(DocumentEvent e) {
		logger.debug("changedUpdate !changedUpdate !changedUpdate !changedUpdate !changedUpdate ! \r\n" );
	}
	
	/**
	 * Joins the segment texts with dashes: 12AB, 34CD and 0F00 give "12AB-34CD-0F00", and three
	 * empty segments give "--". A segment whose text cannot be read contributes an empty string.
	 */
	public String getPasscode(){
		String passcode ="";
		
		int length= west.getDocument().getLength();
		String passcodeWest="";
		try {
			passcodeWest=west.getDocument().getText(0,length).toString();
		} catch (BadLocationException ble) {
			logger.warn("KONNTE WERT VON WEST NICHT HOLEN!------------------------" );
			ble.printStackTrace();
		}  
		length= center.getDocument().getLength();
		String passcodeCenter="";
		try {
			passcodeCenter=center.getDocument().getText(0,length).toString();
		} catch (BadLocationException ble) {
			logger.warn("KONNTE WERT VON CENTER NICHT HOLEN!----------------------" );
			ble.printStackTrace();
		}
		
		length= east.getDocument().getLength();
		String passcodeEast="";
		try {
			passcodeEast=east.getDocument().getText(0,length).toString();
		} catch (BadLocationException ble) {
			logger.warn("KONNTE WERT VON EAST NICHT HOLEN!------------------------" );
			ble.printStackTrace();
		} 
		
		passcode = passcodeWest+"-"+passcodeCenter+"-"+passcodeEast;
		
		return passcode;
	}
	
	/**
	 * Document for one segment: it filters and uppercases input and spills any surplus over to the
	 * following segment.
	 */
	private class HexDocument extends PlainDocument {
		private String initialText= "";
		public SegmentField segment;
		private boolean replacing = false;
		
		public HexDocument(SegmentField segment) {
			super();
			this.segment = segment;
			insertString(0, initialText, null);
		}
		
		/**
		 * Strips dashes from the input, then tests the existing text plus the new text for hex
		 * digits; one non-hex character rejects the whole insertion with a beep. Overflow is
		 * measured on the combined length, and the tail of the new text goes to the end of the
		 * next segment, whose own insertString repeats this. Example: pasting "1234-5678-9ABC"
		 * into an empty west strips to 12 characters, so overflow is 8. West keeps "1234", and
		 * center receives "56789ABC", keeps "5678" and passes "9ABC" to east.
		 */
		public void insertString(int offset, String str, AttributeSet a) {
			boolean doJump = false;
					
		// hole	die	Anzahl der vorhandenen Zeichen	im	Feld
			int length= segment.getDocument().getLength();
			String	existingText = "";
					
			if(length	>	0) {
				try {
					existingText = getText(0, length);
				} catch (BadLocationException	ble) {
					logger.warn("getText ERROR!------------------------" );
					ble.printStackTrace();
				}
			}
			// A typed lone dash strips to empty text, passes the hex test and inserts nothing, so
			// typed separators are simply ignored.
			String stringWithoutDashes = str.replaceAll("-","");
			String result =	existingText	+	stringWithoutDashes;
					
		// ist	result haxedezimalzeichen?
			if	(result.matches("[0-9a-fA-F]*"))	{
		// Ja -> wegsetten
				stringWithoutDashes =	stringWithoutDashes.toUpperCase();
				int overflow = result.length() - segment.getMaxLength();
				
				String rest	= null;
				if (overflow	>	0) {
					rest = stringWithoutDashes.substring(stringWithoutDashes.length() -	overflow);
					stringWithoutDashes = stringWithoutDashes.substring(0, stringWithoutDashes.length()	-	overflow);
				}
				try{
					if (stringWithoutDashes.length() >	0) {
						super.insertString(offset, stringWithoutDashes, a);
					}
				}catch(BadLocationException e){
					e.printStackTrace();
					logger.warn("ERROR insertString!------------------------" );
				}
						
			//	hat ein Überlauf stattgefunden - dann rest	in das	Rechts segment
			//	schreiben
						
				if	(rest	!=	null && segment.getNext() !=	null)	{
					Document next	= segment.getNext().getDocument();
					try	{
						segment.getNext().requestFocus();
						doJump = true;
						next.insertString(next.getLength(),	rest,	a);
					}	catch	(BadLocationException e)	{
						e.printStackTrace();
					}
				}		
			} else {
			logger.debug(" TEXT VOLL ODER EINGABE EINES NICHT HEX_ZEICHEN ------------------------------------------------------------------------" );
			if(!stringWithoutDashes.equals("-")) {
				Toolkit.getDefaultToolkit().beep();
			}
		}
		
		// Sprung ins nächste Feld, wenn dieses voll ist
		if(!	doJump &&	getLength() ==	segment.getMaxLength() && segment.getNext() !=	null) {
			segment.getNext().requestFocus();
			Document next = segment.getNext().getDocument();
			segment.getNext().setCaretPosition(next.getLength());
			}
		}
		
		/**
		 * Flags a replace with non-empty text, so the remove that PlainDocument performs first
		 * does not send focus back when it briefly empties the segment, as when typing over a
		 * fully selected segment.
		 */
		public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			replacing = text != null && text.length() > 0;
			try {
				super.replace(offset, length, text, attrs);
			} finally {
				replacing = false;
			}
		}
		
		/**
		 * Löscht	das	segment	Document und benutzt die	alte remove Methode um	das entsprechende
		 * Zeichen	zu	löschen
		 */
		public void remove(int offs,int len){
			try {
				super.remove(offs,len);
				logger.debug("ES WIRD GELÖSCHT!------------------------" );
					
			} catch (BadLocationException ble) {
				logger.warn("ERROR remove!------------------------" );
				ble.printStackTrace();
			}
			// Focus moves to the end of the previous segment only when the deletion started at
			// offset 0, left the segment empty and is not part of a replace. Backspacing the last
			// character of center therefore lands at the end of west.
			int offset = offs;
			int length= getLength();
		  //  überprüfung ob Feld leer ist und wo
		  if(offset == 0 && length == 0 && !replacing){ 
				// checkt ob verfügbar nach Links
		  	if (segment.getPrevious() !=	null) {
			  	segment.getPrevious().requestFocus();
			  	Document previous = segment.getPrevious().getDocument();
			  	segment.getPrevious().setCaretPosition(previous.getLength());
			  	logger.debug("RUFEN jumpToFieldBefore AUF!------------------------" );
		  	}
			}
		}
	}
	
	/**
	 * Ein einzelnes Feld der PAsswort- Anzeige. Darf nur Hexadezimal- Zeichen enthalten
	 */
	protected class SegmentField extends JfwTextField {
	
	/**
	 * Fallback height used by computeFieldSize; 0 means it has not been measured yet.
	 */
	private int cachedHeight= 0;
	/**
	 * Character limit read by HexDocument; set only by setWidth and 0 until then.
	 */
	private int maxLength= 0;
	private SegmentField next;
	private SegmentField previous;
	
	public SegmentField() {
		super();
	}
	
	/**
	 * Sizes the field for width characters and uses the same number as the character limit; a
	 * negative width throws IndexOutOfBoundsException.
	 */
	public void setWidth(int width) {
		if(width < 0) {
			throw new IndexOutOfBoundsException("Cannot have less than 0 signs as width");
		}
		
		this.setPreferredSize(computeFieldSize(width));
		this.setMinimumSize(computeFieldSize(width));
		this.setMaximumSize(computeFieldSize(width));
		this.setSize(computeFieldSize(width));
		
		maxLength = width;
	}
	
	public int getMaxLength() {
		return maxLength;
	}
	
	public SegmentField getNext() {
		return next;
	}
	
	public void setNext(SegmentField next) {
		this.next = next;
	}
	
	public SegmentField getPrevious() {
		return previous;
	}
	
	public void setPrevious(SegmentField previous) {
		this.previous = previous;
	}
	
	/**
	 * The width is the pixel width of the run of "D" characters from repeatString plus the left
	 * and right insets. The height is the current height, or a fresh JfwTextField's preferred
	 * height while this field has none.
	 */
	private final Dimension computeFieldSize(int width) {
		FontMetrics metrics= getFontMetrics(getFont());
		
		int height= getHeight();
		
		if(height == 0) {
			height= getDefaultHeight();
		}
		
		int necessaryWidth= metrics.stringWidth(repeatString("D",width));
		int insets= this.getInsets().left+this.getInsets().right;
		
		return new Dimension(necessaryWidth+insets, height);
	}
	
	private final int getDefaultHeight() {
		if(cachedHeight == 0) {
			JfwTextField field= new JfwTextField();
			cachedHeight= field.getPreferredSize().height;
		}
		return cachedHeight;
		}
	
		/**
		 * The loop runs times+1 times, so repeatString("D", 4) yields five characters.
		 */
		private String repeatString(String src,int times){
				StringBuffer res = new StringBuffer();
				for (int i = 0; i <= times; i++) {
					res.append(src);
				}
				return res.toString();
		}
	}	// Innere Klasse SegmentField
}

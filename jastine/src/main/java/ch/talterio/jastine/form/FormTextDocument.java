/*
 * Subclasses BaseDocument without adding behaviour; each constructor only passes its argument, if
 * any, to the matching superclass constructor.
 */
package ch.talterio.jastine.form;

import ch.talterio.jfw.ui.BaseDocument;

import javax.swing.text.Document;

public class FormTextDocument
	extends BaseDocument 
{
/** 
 * Constructor
 */
	public FormTextDocument()
	{
		super(); 
	}

	public FormTextDocument(Document document)
	{
		super(document);
	}
	
}

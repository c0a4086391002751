/*
 * Text field for forms that forwards validation and edit notifications to a FieldContainer parent.
 * When its document is a FilteredDocument, it also passes the tracking flag to it and turns off
 * its events while a value is set. Once an initial document is set, setDocument can no longer
 * replace it.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.form.FilteredDocument;
import ch.talterio.jastine.gui.form.component.support.FormElement;
import ch.talterio.jfw.swing.FieldContainer;
import ch.talterio.jfw.swing.BaseTextField;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.text.Document;

public class FormTextField
	extends BaseTextField
	implements FormElement
{
	/**
	 * Kept here as well as on the document, so isTrackingEnabled still answers when the document
	 * is not a FilteredDocument.
	 */
	private boolean trackingEnabled = true;
	private Document initialDocument = null;
	
	public FormTextField()
	{
		super();
	}
	
	public Object getValueObject()
	{
		return getText();
	}
	
	public boolean validateContent()
	{
		if (getParent() instanceof FieldContainer)
		{
			if (((FieldContainer)getParent()).validateContent())
			{
				setDirty(false);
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

	public void setTrackingEnabled(boolean bValue)
	{
		trackingEnabled = bValue;
		// Only a FilteredDocument receives the flag; other documents are left untouched.
		if (getDocument() instanceof FilteredDocument)
			((FilteredDocument)getDocument()).setTrackingEnabled(trackingEnabled);
	}
	
	public boolean isTrackingEnabled()
	{
		return trackingEnabled;
	}
	
	/**
	 * overridden to disable the events of the document while the value is set.
	 */
	@Override
	public void setFieldValue(Object oValue)
	{
		// Events are switched back on right after the super call, so they are off only while the
		// value is assigned.
		if (getDocument() instanceof FilteredDocument)
			((FilteredDocument)getDocument()).setEventsEnabled(false);
		
		super.setFieldValue(oValue);
		
		if (getDocument() instanceof FilteredDocument)
			((FilteredDocument)getDocument()).setEventsEnabled(true);
	} // setFieldValue
	
	public boolean canGrowWidth()
	{
		return true;
	}
	
	public boolean canGrowHeight()
	{
		return true;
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

	public void setDocument(Document doc)
	{
		// Once setInitialDocument has stored a document, calls here are ignored; before that they
		// pass through to the superclass.
		if (initialDocument == null)
			super.setDocument(doc);
	}
	
	/**
	 * sets the document and keeps later calls of setDocument from replacing it
	 * 
	 * @param doc new document to set as default document
	 */
	public void setInitialDocument(Document doc)
	{
		initialDocument = doc;
		super.setDocument(doc);
	}
} // FormTextField

/*
 * Text field panel that acts as a form element, with the inner text field's text as its value.
 * Acceptance checks and accept and reject calls are forwarded to the parent when the parent is
 * Acceptable. Input verifiers and form child lookup go to the inner text field.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.border.FormElement;
import ch.talterio.jfw.swing.Acceptable;
import ch.talterio.jfw.swing.TextFieldPanel;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.InputVerifier;

public class TextFieldItem extends TextFieldPanel implements FormElement, Acceptable
{
	@Override
	public Object getValue()
	{
		return getTextField().getText();
	}


	@Override
	public boolean isAcceptable() 
	{
		// With no Acceptable parent the item counts as acceptable; when the parent accepts, the
		// dirty flag is cleared before true is returned.
		if( getParent() instanceof Acceptable )
		{
			if( !( (Acceptable) getParent() ).isAcceptable() )
				return false;
			else
				setDirty( false );
		}

		return true;
	}


	@Override
	public void accept()
	{
		// Without an Acceptable parent, accept and reject do nothing.
		if( getParent() instanceof Acceptable )
			( (Acceptable) getParent() ).accept();
	}


	@Override
	public void reject()
	{
		if( getParent() instanceof Acceptable )
			( (Acceptable) getParent() ).reject();
	}
	
	
	public void setInputVerifier( InputVerifier inputVerifier )
	{
		getTextField().setInputVerifier( inputVerifier );
	}
	
	
	public InputVerifier getInputVerifier()
	{
		return getTextField().getInputVerifier();
	}
	
	
	@Override
	public Component getChild( int index )
	{
		// Index 0 is the panel itself, 1 the inner text field, and any other index null.
		return 0 == index ? (Component) this : ( 1 == index ? getTextField() : null );
	}

	
	@Override
	public boolean isFormFocusable()
	{
		return true;
	}

	@Override
	public boolean isClickable()
	{
		return true;
	}
	
	
	@Override
	public boolean containsPoint( int x, int y )
	{
		return x >= 5 ? y >= 5 && x < getWidth() && y < getHeight() : false;
	}


	@Override
	public Insets getFormInsets()
	{
		return new Insets( 0, 0, 0, 0 );
	}

}

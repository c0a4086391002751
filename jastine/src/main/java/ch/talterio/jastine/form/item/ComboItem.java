/*
 * Combo box used as a form element. It reports its selection as a value and commits a dirty
 * selection through the enclosing form field after each item event. It can also keep an empty
 * entry at the top of an ItemListModel: setModel and setEmptyItemEnabled only mark that entry as
 * pending, and updateEmptyItem then inserts or removes it once and clears the mark.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.border.FormElement;
import ch.talterio.jfw.model.ItemListModel;
import ch.talterio.jfw.model.KeyedItem;
import ch.talterio.jfw.swing.Acceptable;
import ch.talterio.jfw.widgets.JfwComboBox;
import ch.talterio.jfw.widgets.JfwTextField;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.ComboBoxModel;
import javax.swing.border.EmptyBorder;

public class ComboItem extends JfwComboBox implements FormElement 
{
	private boolean emptyItemEnabled = true;
	private boolean emptyItemDirty = true;
	
	/**
	 * Returned by getUIClassID, so Swing's UIManager looks up the look-and-feel delegate under
	 * this key instead of the standard combo box key.
	 */
	private static final String UI_CLASS_ID = "JstFormCompComboBoxUI";


	/**
	 * Assumes the editor component is a JfwTextField, which gets a 1-pixel empty border on its
	 * left and right only.
	 */
	public ComboItem()
	{
		super();
		
		((JfwTextField)getEditor().getEditorComponent()).setBorder( new EmptyBorder( 0, 1, 0, 1 ) );
	}
	
	public String getUIClassID()
	{
		return UI_CLASS_ID;
	}
	

	@Override
	public Object getValue()
	{
		if( isIndexMode() )
		{
			int selectedIndex = getSelectedPosition();
			
			// Position 0 and any negative position give null; position 3, for example, yields the
			// Double 3.0.
			if( selectedIndex < 1 )
				return null;
			else
				return new Double( selectedIndex );
		}
		else
			return getSelectedValue();
	}


	@Override
	public void itemStateChanged( ItemEvent e ) 
	{
		super.itemStateChanged( e );
			
		// Runs after the superclass has handled the event; the parent form field commits a dirty
		// selection, and its result decides between accept() and reject().
		if( isDirty() && getParent() instanceof FormItem )
		{
			if( ( (FormField) getParent() ).tryCommit() )
				accept();
			else
				reject();
		}
	}
	

	public boolean isValidInForm()
	{
		if( getParent() instanceof Acceptable )
		{
			if( ( (Acceptable) getParent() ).isAcceptable() )
			{
				setDirty( false );
				return true;
			}
			else
				return false;
		}
		else
			return true;
	}
	
	
	@Override
	public void setModel( ComboBoxModel model )
	{
		super.setModel( model );
		
		// Every new model is marked dirty, so it gets the empty entry when that setting is on.
		emptyItemDirty = true;
		updateEmptyItem();
	}
	
	
	public void setEmptyItemEnabled( boolean enable )
	{
		if( enable != emptyItemEnabled )
			emptyItemDirty = true;
		
		emptyItemEnabled = enable;
		
		updateEmptyItem();
	}
	
	
	// adds or removes the empty entry (key 0) at the top of the model
	private void updateEmptyItem()
	{
		// Does nothing unless a change is pending and the model is an ItemListModel; with any
		// other model the pending mark stays set.
		if( emptyItemDirty && getModel() instanceof ItemListModel )
		{
			ItemListModel model = (ItemListModel) getModel();
			
			if( isEmptyItemEnabled() )
			{
				// Inserts the blank item only if the list is empty or its first entry has a
				// nonzero key, so repeated updates do not stack blank entries.
				if( 0 == model.getSize() || ( (KeyedItem) model.getElementAt( 0 ) ).getKey() != 0 )
					model.addItemAt( new KeyedItem(), 0 );
			}
			else
			{
				// Removes the first entry only when its key is 0, so a model whose top entry is a
				// real item is left unchanged.
				if( model.getSize() > 0 && ( (KeyedItem) model.getElementAt( 0 ) ).getKey() == 0 )
					model.removeItemAt( 0 );
			}
			
			emptyItemDirty = false;
		}
	}
	
	
	public boolean isEmptyItemEnabled()
	{
		return emptyItemEnabled;
	}
	
	
	@Override
	public Component getChild( int n )
	{
		// Index 0 is the combo box, 1 its editor component, and n of 2 or more the child component
		// at n - 2; any index outside the children gives null through the caught exception.
		if( 0 == n )
			return this;
		else if( 1 == n )
			return null == getEditor() ? null : getEditor().getEditorComponent();
		else
		{
			try
			{
				return getComponent( n - 2 );
			}
			catch( ArrayIndexOutOfBoundsException e )
			{
			}
		}
		
		return null;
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
		// For a 100 by 20 box, (4,10) and (100,10) are outside while (5,5) is inside.
		return x >= 5 ? y >= 5 && x < getWidth() && y < getHeight() : false;
	}


	@Override
	public Insets getFormInsets()
	{
		return new Insets( 0, 0, 0, 0 );
	}

}

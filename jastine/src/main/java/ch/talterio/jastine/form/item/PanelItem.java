/*
 * Panel that holds form components at absolute positions, because its layout manager is removed,
 * and that never takes focus itself. Its margins and its enabled, editable, bordered and modified
 * flags are only stored and returned here. getFormValue gives null because the panel holds no
 * value of its own.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.gui.ContainerPanel;

import java.awt.Component;

public class PanelItem extends ContainerPanel implements FormComponent, Destructible
{
	private int leftMargin = 0;
	private int topMargin = 1;
	private boolean enabled = true;
	private boolean modified = false;
	private boolean editable = false;
	private boolean bordered = false;
	
	
	public PanelItem() 
	{
		super();
		setFocusable( false );
		setLayout( null );
	}


	@Override
	public Object getFormValue()
	{
		return null;
	}


	public void setLeftMargin( int leftMargin ) 
	{
		this.leftMargin = leftMargin;
	}


	public int getLeftMargin()
	{ 
		return leftMargin;
	}


	public void setTopMargin( int topMargin )
	{
		this.topMargin = topMargin;
	}


	public int getTopMargin()
	{
		return topMargin;
	}


	public void setItemEnabled( boolean flag ) 
	{
		enabled = flag;
	}


	public boolean isItemEnabled()
	{
		return enabled;
	}

	
	public void setEditable( boolean flag ) 
	{
		this.editable = flag;
	}


	public boolean isEditable()
	{
		return editable;
	}


	public boolean isBordered()
	{
		return bordered;
	}

	
	public void setBordered( boolean flag )
	{
		bordered = flag;
	}

	
	public void setModified( boolean flag ) 
	{
		this.modified = flag;
	}		


	public boolean isModified()
	{
		return modified;
	}
	
	
	@Override
	public void destruct() 
	{
		// The children are copied before removeAll, because afterwards getComponents would return
		// an empty array and no child would be destroyed; each Destructible child is then
		// destroyed from last to first.
		Component[] c = getComponents();

		removeAll();

		// clean up the children in reverse order
		for( int n=c.length-1; 0 <= n; n--)
			if( c[n] instanceof Destructible )
				( (Destructible) c[n] ).destruct();
	}	
}

package ch.talterio.jastine.form.item;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.ui.LocalizedLabel;

/**
 * Non-focusable label whose text is translated before display.
 */
public class LabelItem extends LocalizedLabel implements FormComponent
{
	private boolean opaqueFlag = false;
	
	public LabelItem()
	{
		super();
		setFocusable( false );
		// Labels start transparent unless setOpaqueFlag is called later.
		setOpaque( opaqueFlag );
	}
	
	
	public LabelItem( String label )
	{
		this();
		
		setText( label );
	}
	

	@Override
	public Object getFormValue()
	{
		return getText();
	}


	/**
	 * Sets <code>opaqueFlag</code> and applies it at once as the <code>opaque</code>
	 * property of the label.
	 * @param opaqueFlag true to make the label opaque, otherwise false
	 */
	public void setOpaqueFlag( boolean opaqueFlag )
	{
		this.opaqueFlag = opaqueFlag;

		setOpaque( this.opaqueFlag );
	}


	public boolean isOpaqueFlag()
	{
		return opaqueFlag;
	}
	

	@Override
	public void setText( String text )
	{
		// Every text set goes through translation into the tax model language, including the text
		// given to the constructor.
		super.setLabelText( ch.talterio.jfw.Localization.getInstance().translate( text, TaxManager.getInstance().getTaxModelData().getLanguage() ) );
	}

}

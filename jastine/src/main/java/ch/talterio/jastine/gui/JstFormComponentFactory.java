/*
 * Turns one model element into the form component that edits it, choosing by runtime type in a
 * fixed order: date fields, check values, decimal fields, text elements, then component builders.
 * An element matching several of these types takes the first branch. Data elements copy their
 * mandatory flag to the component. Decimal and text elements become combo boxes when their help
 * text names a value list. Any other element yields null.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.ComboItem;
import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.form.item.LevelCell;
import ch.talterio.jastine.form.item.PageLinkButton;
import ch.talterio.jastine.form.item.ToggleItem;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DateField;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.FormCheckValue;
import ch.talterio.jastine.model.ModelElement;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.link.FormKeyHandler;
import ch.talterio.jastine.model.TextElement;
import ch.talterio.jastine.model.ValueList;
import ch.talterio.jastine.navigation.ItemInfo;
import ch.talterio.jfw.swing.ListModelAdapter;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

/**
 * Creates the form components for the elements of a table.
 */
public class JstFormComponentFactory implements ComponentFactory
{
	/* (non-Javadoc)
	 * @see ComponentFactory#createComponent
	 */
	@Override
	public FormComponent createComponent( FormKeyHandler keyHandler, 
		ComponentBuilder source, ColumnFormat columnFormat, int columnIndex, ModelElement element)
	{
        // Stays null for elements that are not data elements; the branches below read the
        // mandatory flag and help text through it.
        DataElement de=null; 
        if( element instanceof DataElement )
        {
            de = (DataElement)element;
        }
        if( element instanceof DateField )
        {
            LevelCell item = new LevelCell();
            String pattern = columnFormat.getPattern();

            // Without a pattern in the column format, the cell keeps its own default pattern.
            if (pattern != null) {
            	item.setPattern(pattern);
            }
            item.setMandatory(de.isMandatoryFlag());
            return item;
        }
        else 
        if( element instanceof FormCheckValue )
        {
            ToggleItem comp2 = new ToggleItem();
            comp2.setCustomPaint(false);
            comp2.setMandatory(de.isMandatoryFlag());
            return comp2;
        }
        else
        if( element instanceof DecimalField ) 
        {
        	// A non-null help text is the key of a value list in the tax model data, so the field
        	// becomes a combo box over that list instead of a typed field.
        	if( de.getHelpText() == null )
			{
        		FormTextField comp2 = new FormTextField();
				comp2.setFormat(((DecimalField)element).getFormat());
				if( de instanceof DecimalField)
				{
					// The number document receives the element and the width of this column from
					// the column format.
					comp2.setDocument(new NumberField(comp2, columnFormat.getColumnWidth(columnIndex), de));
				}
				else
				{
					comp2.setDocument(new JstAutoLimitingTextLengthDocument(comp2, columnFormat.getColumnWidth(columnIndex), de));
				}
				
				// decimal fields are right aligned
				comp2.setHorizontalAlignment(SwingConstants.RIGHT);
				comp2.setMandatory(de.isMandatoryFlag());
				
				return comp2;
			}
        	else 
			{
				ComboItem comp2 = new ComboItem();

				ValueList valueList=
					TaxManager.getInstance().getTaxModelData().getValueList(
							 de.getHelpText());
				// Rows are filled before the list is wrapped; the text branch below wraps its list
				// as it is.
				valueList.fillRows();
				comp2.setModel(new ListModelAdapter(valueList));
				
				comp2.setMandatory(de.isMandatoryFlag());
				
				return comp2;
			}
        }
        else
        if( element instanceof TextElement )
        {
			if( de.getHelpText() == null )
			{
				/** Text field that passes its key events to the key handler first. */
				class JstFormCompTextFieldExt extends FormTextField {
					FormKeyHandler keyHandler = null;

					JstFormCompTextFieldExt(FormKeyHandler kh) {
						this.keyHandler = kh;
						// Enabling key events makes processKeyEvent run even when no key listener
						// is registered.
						enableEvents(AWTEvent.KEY_EVENT_MASK);
					}

					@Override
					protected void processKeyEvent(KeyEvent e) {
						// The handler sees each key first; only keys it does not consume reach
						// normal text field processing.
						if( ! this.keyHandler.consumeKey( e ))
							super.processKeyEvent(e);
					}
				}
				
				FormTextField comp2 = new JstFormCompTextFieldExt(keyHandler);
				// Input is limited to the element's max text length. While width measuring is on,
				// it is also limited to a rendered width below 1.5 times this column width divided
				// by the PDF scale factor.
				comp2.setDocument( 
					new JstAutoLimitingTextLengthDocument( 
						comp2, columnFormat.getColumnWidth(columnIndex), de));

				comp2.setMandatory(de.isMandatoryFlag());

				return comp2;
			}
			else 
			{
				ComboItem comp2 = new ComboItem();
				comp2.setModel(new ListModelAdapter(TaxManager.getInstance().getTaxModelData().getValueList(de.getHelpText())));
				// Not editable, so only entries of the value list can be chosen.
				comp2.setTextEditable(false);
				comp2.setMandatory(de.isMandatoryFlag());
				
				return comp2;
			}
        }
		else
        if( element instanceof ComponentBuilder )
        {
        	PageLinkButton      linkButton = new PageLinkButton();

        	ColumnFormat cf = TaxManager.getInstance().getTaxModelData().getColumnFormat( ((ComponentBuilder)element).getKey() );

        	// The target describes the linked table with its own column format flags; the source
        	// info describes the table that holds this cell.
        	ItemInfo target = new ItemInfo(0, TaxManager.getInstance().getPrinterHook().getPrintSetting( 3 ), (ComponentBuilder)element, null, cf.getFormatFlags());
		    ItemInfo info   = new ItemInfo(0, TaxManager.getInstance().getPrinterHook().getPrintSetting( 3 ), source, null );
		    linkButton.setSpecs(info, target);
        	
        	// A target whose first row is not extendable shows the normal icon. An empty target or
        	// an extendable first row shows the rollover icon, both normally and on rollover.
        	if (((ComponentBuilder)element).getRowCount() > 0 && !((ComponentBuilder)element).getRowAt(0).isExtendable())
			{
				linkButton.setIcon(linkButton.getNormalIcon());
				linkButton.storeRolloverIcon(linkButton.getNormalIcon());
			}
			else
			{
				linkButton.setIcon(linkButton.getRolloverIcon());
				linkButton.setRolloverIcon(linkButton.getRolloverIcon());
			}
			// Without flag 2 on the linked table, the button stays visible but cannot be clicked.
			if(!((ComponentBuilder)element).hasFlag(2)){
				linkButton.setEnabled(false);
			}	      
			
			return linkButton;
        }
        
        return null;

	}
}

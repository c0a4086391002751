/*
 * Renders each table cell as a form component built for the cell's model element, instead of the
 * default label. Each call destructs the components of the previous call and builds a new left
 * component. When the column format's value map links the element's name to a second element of
 * the same row, that element gets a component too, and both are returned inside a FormKeyHandler.
 * Cells without a built component fall back to the default renderer with the value's text.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.PageLinkButton;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ColumnKind;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.ModelElement;
import ch.talterio.jastine.link.FormKeyHandler;
import ch.talterio.jastine.model.JstTableModel;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.border.EdgeBorder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** Renderer that builds form components for the cells of a table. */
public class JstTableCellRenderer
	extends DefaultTableCellRenderer
	implements TableCellRenderer, Destructible
{
	/**
	 * Components returned by the last render call; the next call destructs them before building
	 * new ones.
	 */
	private JComponent leftComponent = null;
	private JComponent rightComponent = null;

	ColumnFormat columnFormat;
	int column;
    private ch.talterio.jastine.model.ComponentBuilder  jstTable;
    private JstTableModel tableModel;
	
	/**
	 * Created on first use from the column format's renderer class, then reused for every later
	 * cell, even if the column format changes.
	 */
	private ComponentBuilder componentBuilder = null;
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent( final JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col )
	{
		// Stored because createCellComponent reads it and resolves it into a local index.
		this.column = col;

		int modelCol = 0;
		int modelRow = 0;
		ModelElement element;
		Object mapped=null;
			
		modelCol = table.convertColumnIndexToModel(col);
		
		modelRow = 
					((TableComponent)table).convertRowIndexToModel(row);
		jstTable    = ((TableComponent)table).getDataModel();
		tableModel = (JstTableModel)table.getModel();
		
		try
		{
			// Any exception from the lookup is treated as a cell without an element.
			element = tableModel.getElementAt(modelRow, modelCol);
		}
		catch (Exception e)
		{
			element = null;
		}
		
		// release previous render-component before replacing it with a new one 
		if (leftComponent != null)
		{
			if (leftComponent instanceof Destructible)
			{
				((Destructible) leftComponent).destruct();
			}
		}
		leftComponent = null;

		if (rightComponent != null)
		{
			if (rightComponent instanceof Destructible)
			{
				((Destructible) rightComponent).destruct();
			}
		}
		rightComponent = null;
		
		columnFormat = TaxManager.getInstance().getTaxModelData().getColumnFormat(jstTable.getKey());

		// create the main component of the cell
		leftComponent = createCellComponent(jstTable, element, hasFocus, isSelected);
		// The value map is keyed by element name; a mapped name selects another element of the
		// same model row for a second component.
		mapped = (element != null) ? columnFormat.getValueMap().get(element.getName()) : null;

		if (mapped != null)
		{
			element = jstTable.getElement(modelRow, mapped.toString());
	
			rightComponent = createCellComponent(jstTable, element, hasFocus, isSelected);
			Color lineColor = table.getGridColor();
	        // A one-pixel line in the table's grid colour on one edge separates the two
	        // components.
	        EdgeBorder eb = new EdgeBorder(true, false, false, false, lineColor, 1);
	        rightComponent.setBorder(eb);
			
			// A new key handler is built on every call and holds both components, so the cell is
			// returned as one component with two parts.
			FormKeyHandler keyHandler = new FormKeyHandler();
			keyHandler.addComponent(leftComponent);
			keyHandler.addComponent(rightComponent);
			
			return keyHandler;
		}
		else if (leftComponent == null)
		{
			// Passes the value's text, or an empty string for null, with the model row and the
			// view column.
			leftComponent = (JComponent) super.getTableCellRendererComponent(
					table, (value != null? value.toString() : ""), isSelected, hasFocus, modelRow, column);
		}

		return leftComponent;
	}

	private ComponentBuilder getComponentBuilder()
	{
		if (this.componentBuilder == null)
			try
			{
				// The class is loaded through the class loader of the TaxManager instance. Any
				// failure, including a null renderer class name, falls back to
				// DefaultComponentBuilder.
				this.componentBuilder = (ComponentBuilder)
					Class.forName(this.columnFormat.getRendererClassName(), true,
						((Object) TaxManager.getInstance()).getClass().getClassLoader())
					.newInstance();
			}
			catch (Exception e)
			{
				this.componentBuilder = new DefaultComponentBuilder();
			}
		return this.componentBuilder;
	}

	private JComponent createCellComponent(ch.talterio.jastine.model.ComponentBuilder table, ModelElement element, boolean hasFocus, boolean isSelected)
	{
        // The field keeps the view column, so a second call in the same render pass resolves it
        // from the view column again.
        int ix = this.column;
        if( tableModel instanceof ColumnKind)
        {
    		// Models implementing ColumnKind translate the view column before it is handed to the
    		// builder.
    		ix = ((ColumnKind)this.tableModel ).resolveColumn(column);
        }
		FormComponent ret = 
			this.getComponentBuilder().buildComponent( 
				table, this.columnFormat, ix, element, hasFocus);
		if( ret == null )
		{
			return null;
		}
		DataElement de = null;
		if( element instanceof DataElement )
        {
            de = (DataElement)element;
        }
		// Link buttons keep their own colours.
		if( !( ret instanceof PageLinkButton ) )
		{
		  FormField.applyColors( (Component)ret, de, hasFocus );
		}
		// Selected cells without focus get a darker background, while the focused cell keeps its
		// field colours.
		if (isSelected && !hasFocus) {
			((Component) ret).setBackground(darken(((Component) ret).getBackground()));
		}
		((JComponent) ret).setBorder(new EmptyBorder(1,1,1,1));
		((JComponent) ret).setOpaque(true);

		return (JComponent)ret;
	}//createCellComponent

	/**
	 * Scales each channel by 0.85 and truncates: 255 becomes 216 and 200 becomes 170. The result
	 * is opaque, whatever the input's alpha.
	 */
	private Color darken(Color in) {
		double colorReduce = 0.85;
		return new Color(
			Math.max((int) (in.getRed() * colorReduce), 0),
			Math.max((int) (in.getGreen() * colorReduce), 0),
			Math.max((int) (in.getBlue() * colorReduce), 0) );
	}

	/* (non-Javadoc)
	 * @see Destructible#destruct()
	 */
	@Override
	public void destruct()
	{
		if (leftComponent != null)
		{
			if (leftComponent instanceof Destructible)
			{
				((Destructible) leftComponent).destruct();
			}
		}
		leftComponent = null;
		// Dropping the builder makes the next render load it again from the column format current
		// at that time.
		componentBuilder = null;
	}

}

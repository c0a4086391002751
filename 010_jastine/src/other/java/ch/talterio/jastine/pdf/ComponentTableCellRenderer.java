package ch.talterio.jastine.pdf;

import ch.talterio.jastine.model.CellLayout;
import ch.talterio.jastine.model.CellStyle;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.ColumnMapper;
import ch.talterio.jastine.model.EditorContext;
import ch.talterio.jastine.model.JstTableModel;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.field.EditorComponent;
import ch.talterio.jastine.pdf.form.field.FieldLabel;
import ch.talterio.jastine.field.FieldPanel;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.ui.SideLineBorder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ComponentTableCellRenderer extends DefaultTableCellRenderer 
    implements TableCellRenderer, Destructible
{
    ///////////////////////////////////////////////////////////////////////////
    // FIELDS
    private JComponent primaryComponent = null;
    private JComponent secondaryComponent = null;    
    
    EditorContext context;
    int columnIndex;
    private CellLayout layout;
    private JstTableModel tableModel;
    private CellRenderer renderer = null;

    ///////////////////////////////////////////////////////////////////////////
    // INSTANCE
    public ComponentTableCellRenderer() { super(); }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // OVERRIDDEN METHOD
    public Component getTableCellRendererComponent(JTable table, Object value, 
    		boolean isSelected, boolean hasFocus, int row, int column)
    {
        columnIndex = column;
	    	// get the Model Index
	    	int modelColumn = table.convertColumnIndexToModel(column);
	    	// the table may be sorted, so the view row index is converted to the model index
	    	// before the data is read from the model.
	    	row = ((JstTable)table).convertRowIndexToModel(row);
        layout = ((JstTable)table).getCellLayout();
        tableModel = (JstTableModel)table.getModel();   
        // get cell value from tablemodel
        CellValue cellValue = null;
        try
        {
            // A failed lookup leaves cellValue null; such a cell has no additional column.
            cellValue = tableModel.getCellValue(row, modelColumn);
        }
        catch(Exception ex)
        {
        }

        // first destruct the components of the last call
        if(primaryComponent != null && primaryComponent instanceof Destructible)
            ((Destructible)primaryComponent).destruct();
        primaryComponent = null;
        
        if(secondaryComponent != null && secondaryComponent instanceof Destructible)
            ((Destructible)secondaryComponent).destruct();
        secondaryComponent = null;
                    
        // add primary component (editor or rendere) to cell
        context = AppContext.getInstance().getEditorContextRegistry().getContext(layout.getName());
        this.primaryComponent = createCellComponent(layout, cellValue, hasFocus, isSelected);
        
        // If the cell needs an additional component. Than this will be joined by a panel
        Object scndColumn = cellValue != null ? context.getAdditionalColumns().get(cellValue.getColumnName()) : null;
        if(scndColumn != null)
        {
        	// the cell value of the additional column gets its own component
        	CellValue cellValueSecond = layout.getCellValue(row,scndColumn.toString()); 
        	this.secondaryComponent = createCellComponent(layout, cellValueSecond, hasFocus, isSelected);

        	Color gridColor = table.getGridColor();
        	// Only the left edge gets a grid line, separating the two components.
        	secondaryComponent.setBorder(new SideLineBorder(true,false,false,false, gridColor, 1));
            
            // both components are joined in one panel for the cell
            EditorPanel panel = new EditorPanel();
            panel.addComponent(primaryComponent);
            panel.addComponent(secondaryComponent);
            return panel;
        }
        else
        {
            if (primaryComponent == null)
            {
            	// Falls back to the default label renderer, showing the value text or an empty
            	// string for null.
            	primaryComponent = (JComponent)super.getTableCellRendererComponent(
                        table, value == null ? "" : value.toString(), isSelected, hasFocus, row, columnIndex);
            }
            return primaryComponent;
        }
    }
    
    private CellRenderer getRenderer()
    {
        if(renderer == null)
        {
            try
            {
              // The renderer class is loaded once with the application's class loader; any failure
              // falls back to DefaultCellRenderer.
              renderer = (CellRenderer) Class.forName(context.getRendererClassName(), true,
            	  AppContext.getInstance().getClass().getClassLoader()).newInstance();
            }
            catch(Exception ex)
            {
                renderer = new DefaultCellRenderer();
            }
        }
        return renderer;
    }
    
	private JComponent createCellComponent(CellLayout layout, CellValue cellValue,
            boolean hasFocus, boolean isSelected)
    {
        // Does the table model go along with the
		// shema of ColumnMappers? So we can map the column index.
		// The field keeps the view column, so the second component maps it again from there.
		int mappedColumn = columnIndex;
		if (tableModel instanceof ColumnMapper)
		{
			mappedColumn = ((ColumnMapper) tableModel).mapColumn(columnIndex);
		}

		EditorComponent component = getRenderer().createComponent(layout, context,
				mappedColumn, cellValue, hasFocus);

        // background color for cell components of table
        // no colors are applied to field labels
        CellStyle style = null;
        if(cellValue instanceof CellStyle)
        	style = (CellStyle)cellValue;
        if(!(component instanceof FieldLabel))
        {
        	FieldPanel.applyColors((Component)component, style, hasFocus);
        }

        // background color for selected components
        // different color for cells in a selected row
        // special color for focused cell
        if(isSelected && !hasFocus)
            ((Component)component).setBackground(dimColor(((Component)component)
                    .getBackground()));
        
		((JComponent) component).setBorder(new EmptyBorder(1, 1, 1, 1));
        ((JComponent)component).setOpaque(true);
		return (JComponent) component;
    }    
    
    /**
     * Each channel is scaled by 0.85 and the alpha is dropped; for example 200,100,0 becomes
     * 170,85,0.
     */
    private Color dimColor(Color color)
    {
        // make a color darkerd
        double fraction = 0.85;
        return new Color(
            Math.max((int) (color.getRed() * fraction), 0),
            Math.max((int) (color.getGreen() * fraction), 0),
            Math.max((int) (color.getBlue() * fraction), 0));
    }
    
    /**
     * Destroys the last rendered primary component and drops the renderer.
     */
	public void destruct()
	{
		// The secondary component is not destructed here.
		if (primaryComponent != null && primaryComponent instanceof Destructible)
		{
			((Destructible) primaryComponent).destruct();
		}
		primaryComponent = null;
		renderer = null;
	}
}

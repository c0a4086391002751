/*
 * Renders table cells by asking a cell component factory for a component for the item in each
 * cell, then styling it. The factory class is named in the table format and created reflectively,
 * falling back to a default factory, and is cached until destruct. Each call destroys the previous
 * call's components before building new ones. When the format links the item's column to another
 * column, both components are stacked in a new FormPanel. Otherwise the primary component is
 * returned, or the default label rendering of the cell text when the factory returns none. The
 * JTable must be a DataTable whose model is an ItemTableModel.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.JastineApplication;
import ch.talterio.jastine.gui.form.components.ComponentStyler;
import ch.talterio.jastine.gui.form.components.FormComponent;
import ch.talterio.jastine.gui.form.components.TableButton;
import ch.talterio.jastine.model.ColumnMappedTableModel;
import ch.talterio.jastine.model.Field;
import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.ItemTableModel;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.model.TableFormat;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.border.EdgeBorder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class JstTableCellRenderer
  extends DefaultTableCellRenderer
  implements TableCellRenderer, Destructible
{
  /**
   * Kept so that the next render or destruct can destroy them.
   */
  private JComponent primaryComponent = null;
  private JComponent secondaryComponent = null;
  TableFormat format;
  int columnIndex;
  private Table jstTable;
  private ItemTableModel tableModel;
  private CellComponentFactory delegate = null;

  public Component getTableCellRendererComponent(JTable paramJTable, Object paramObject, boolean paramBoolean1, boolean paramBoolean2, int paramInt1, int paramInt2)
  {
    // The view column index is stored for createComponent, while the model index i is used for the
    // item lookup.
    this.columnIndex = paramInt2;
    int i = paramJTable.convertColumnIndexToModel(paramInt2);

    int j = ((DataTable)paramJTable).convertRowIndexToModel(paramInt1);
    this.jstTable = ((DataTable)paramJTable).getTable();
    this.tableModel = ((ItemTableModel)paramJTable.getModel());
    Item localK;
    try
    {
      // Any exception from the lookup leaves the item null, and a null item gets no linked column.
      localK = this.tableModel.getItem(j, i);
    }
    catch (Exception localException)
    {
      localK = null;
    }

    if ((this.primaryComponent != null) && ((this.primaryComponent instanceof Destructible))) {
        ((Destructible)this.primaryComponent).destruct();
    }
    this.primaryComponent = null;
    if ((this.secondaryComponent != null) && ((this.secondaryComponent instanceof Destructible)))
      ((Destructible)this.secondaryComponent).destruct();
    this.secondaryComponent = null;
    // The format is looked up on every call, but getDelegate reads the factory class name only
    // from the format current at its first call.
    this.format = JastineApplication.getInstance().getRepository().getTableFormat(this.jstTable.getTableName());

    this.primaryComponent = createComponent(this.jstTable, localK, paramBoolean2, paramBoolean1);
    // A null item from the lookup above has no linked column.
    Object localObject = localK != null ? this.format.getLinkedColumns().get(localK.getName()) : null;

    // a cell with a linked column shows both components in one panel
    if (localObject != null) {
      // The linked column's value is used as a column name to fetch the partner item from the same
      // model row.
      Item localK1 = this.jstTable.getItem(j, localObject.toString());
      this.secondaryComponent = createComponent(this.jstTable, localK1, paramBoolean2, paramBoolean1);
      Color localColor = paramJTable.getGridColor();

      // A top edge in the grid colour separates the secondary component from the primary one
      // inside the panel.
      this.secondaryComponent.setBorder(new EdgeBorder(true, false, false, false, localColor, 1));

      FormPanel localObject1 = new FormPanel();
      ((FormPanel)localObject1).addComponent(this.primaryComponent);
      ((FormPanel)localObject1).addComponent(this.secondaryComponent);

      return (Component)localObject1;
    }

    if (this.primaryComponent == null)
      this.primaryComponent = ((JComponent)super.getTableCellRendererComponent(paramJTable, paramObject != null ? paramObject.toString() : "", paramBoolean1, paramBoolean2, j, this.columnIndex));
    return this.primaryComponent;
  }

  private CellComponentFactory getDelegate() {
    if (this.delegate == null) {
      try {
        this.delegate = ((CellComponentFactory)Class.forName(this.format.getComponentFactoryClass(), true, JastineApplication.getInstance().getClass().getClassLoader()).newInstance());
      }
      catch (Exception localException) {
        // Any failure in loading or instantiating the configured class falls back to
        // DefaultCellComponentFactory.
        this.delegate = new DefaultCellComponentFactory();
      }
    }

    return this.delegate;
  }

  /**
   * In a column mapped model the stored column index is mapped into a local copy, so a second call
   * in one render maps the original index again.
   */
  private JComponent createComponent(Table paramJstTable, Item paramK, boolean paramBoolean1, boolean paramBoolean2) {
    int k = this.columnIndex;
    if ((this.tableModel instanceof ColumnMappedTableModel)) {
      k = ((ColumnMappedTableModel)this.tableModel).mapColumnIndex(this.columnIndex);
    }

    // The table's hasFocus flag arrives here as paramBoolean1 and isSelected as paramBoolean2,
    // because the caller swaps their order.
    FormComponent localObject = getDelegate().createComponent(paramJstTable, this.format, k, paramK, paramBoolean1);

    Field localE = null;
    if ((paramK instanceof Field)) {
      localE = (Field)paramK;
    }

    if (!(localObject instanceof TableButton)) {
      // Table buttons keep their own look; every other component is styled with its field, or with
      // null when the item is not a field.
      ComponentStyler.applyStyle((Component)localObject, localE, paramBoolean1);
    }

    // Only a selected cell without focus is darkened, so the focused cell keeps its styled colour.
    if ((paramBoolean2) && (!paramBoolean1))
    {
      ((Component)localObject).setBackground(darken(((Component)localObject).getBackground()));
    }

    ((JComponent)localObject).setBorder(new EmptyBorder(1, 1, 1, 1));

    ((JComponent)localObject).setOpaque(true);

    return (JComponent)localObject;
  }

  // white becomes a fixed highlight colour, any other colour is darkened by 15 %
  private Color darken(Color paramColor)
  {
    // For example, (200, 100, 50) becomes (170, 85, 42), since 50 × 0.85 = 42.5 is truncated.
    double d = 0.85D;
    if (Color.white.equals(paramColor)) {
      return new Color(184, 207, 229);
    }

    return new Color(Math.max((int)(paramColor.getRed() * d), 0), Math.max((int)(paramColor.getGreen() * d), 0), Math.max((int)(paramColor.getBlue() * d), 0));
  }

  public void destruct()
  {
    if ((this.primaryComponent != null) && ((this.primaryComponent instanceof Destructible))) {
        ((Destructible)this.primaryComponent).destruct();
    }
    this.primaryComponent = null;
    // Clearing the delegate makes the next render create the factory again from the current
    // format.
    this.delegate = null;
  }
}

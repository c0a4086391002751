/*
 * Lays out the model's elements as a grid of editable rows. buildRows takes the cell grid from
 * buildGrid, and configureCells creates one ComponentRow per element and stores it in tables.
 * computeOffsets and sizeCells then place each row with the inherited cursor. The phases share
 * cells, tables, columnOffsets and columnWidths, so sizeCells must run after both configureCells
 * and computeOffsets. Each cell's version string is parsed as a float and multiplies the preferred
 * sizes.
 */
package ch.talterio.jastine.mask.renderer;

import ch.talterio.jastine.data.Binding;
import ch.talterio.jastine.data.Context;
import ch.talterio.jastine.editor.field.CheckBoxField;
import ch.talterio.jastine.editor.field.ComboBoxField;
import ch.talterio.jastine.editor.field.ComponentRow;
import ch.talterio.jastine.page.model.AbstractElementList.Attributes;
import ch.talterio.jastine.page.model.AbstractElementList.ComponentGroup;
import ch.talterio.jastine.page.model.PageButtonsList;
import ch.talterio.jastine.util.Helper;
import ch.talterio.jfw.ui.InputField;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridLayout extends AbstractMaskRenderer<PageButtonsList>
{
   private PageButtonsList model;
   /**
    * One row per element, keyed by its attributes; filled by configureCells and read back by
    * sizeCells and buildRows.
    */
   private Map<Attributes, ComponentRow> tables = new HashMap<Attributes, ComponentRow>();
   /**
    * Grid of groups indexed [row][column]; a null entry is an empty cell and every pass skips it.
    */
   private ComponentGroup[][] cells;
   private int[] columnOffsets;
   /**
    * Per column, the widest first component of any group in it; sizeCells uses it to place the
    * rest of a group.
    */
   private int[] columnWidths;

   public GridLayout(PageButtonsList model, Context session)
   {
      super(session);
      this.model = model;
   }

   public PageButtonsList getModel()
   {
      return this.model;
   }

   /**
    * Returns null, not an empty list, when session flag 8 is set or the model has no elements.
    * Otherwise it returns one row per element in grid order: row by row, left to right, and within
    * a group in component order.
    */
   public List<ComponentRow> buildRows()
   {
      if (this.session.hasFlag(8))
      {
         return null;
      }

      if (this.model.getElements() == null)
      {
         return null;
      }

      if (this.model.getElements().size() == 0)
      {
         return null;
      }

      // The order matters: offsets need the grid, and sizing needs both the rows from
      // configureCells and the offsets and widths.
      this.cells = buildGrid(this.model.getElements());
      configureCells();
      if (this.model.getElements().size() > 0)
      {
         computeOffsets();
         sizeCells();
      }
      List<ComponentRow> rows = new ArrayList<ComponentRow>();
      for (ComponentGroup[] rcells : this.cells)
      {
         for (ComponentGroup gcell : rcells)
         {
            if (gcell != null)
            {
               for (Attributes cell : gcell.getComponents())
               {
                  rows.add(this.tables.get(cell));
               }
            }
         }
      }
      return rows;
   }

   private void sizeCells()
   {
      for (ComponentGroup[] rcells : this.cells)
      {
         // col advances only past non-null groups, so it counts placed groups rather than raw grid
         // positions.
         int col = 0;
         for (ComponentGroup gcell : rcells)
         {
            setCursorX(this.columnOffsets[col]);
            if (gcell != null)
            {
               boolean first = true;
               for (Attributes cell : gcell.getComponents())
               {
                  ComponentRow table = this.tables.get(cell);
                  Component component = (Component) createComponent(cell);
                  // Example: a preferred size of 150x20 with version "1.2" gives w 180 and h 24,
                  // and the increment below makes w 181.
                  float version = Float.parseFloat(cell.getVersion());
                  int w = (int)(component.getPreferredSize().width * version);
                  int h = (int)(component.getPreferredSize().height * version);
                  w++;
                  table.setBounds(allocateBounds(new Dimension(w, h)));
                  // After the first component the cursor jumps to the column's right edge, so
                  // further components of the group sit beyond the column width.
                  if (first)
                  {
                     setCursorX(this.columnOffsets[col] + this.columnWidths[col]);
                     first = false;
                  }
               }
               col++;
            }
         }
         // Each grid row ends with newRow, so the next row starts below it.
         newRow();
      }
   }

   private void configureCells()
   {
      for (ComponentGroup[] rcells : this.cells)
      {
         for (ComponentGroup groupCell : rcells)
         {
            if (groupCell != null)
            {
               for (Attributes cell : groupCell.getComponents())
               {
                  // Blank or whitespace-only icon and title strings add no property; both
                  // properties are set before the row's component is created.
                  if ((this.model.getIcon() != null) && (this.model.getIcon().trim().length() > 0))
                  {
                     cell.putProperty("taxTablePath", Helper.resolvePath(this.session, this.model.getIcon()));
                  }
                  if ((this.model.getTitle() != null) && (this.model.getTitle().trim().length() > 0))
                  {
                     cell.putProperty("detailFormClassId", this.model.getTitle());
                  }
                  ComponentRow table = new ComponentRow();
                  table.setComponent(createComponent(cell));
                  // A null enabled flag means editable, and a null required flag means optional.
                  table.setReadOnly(cell.getEnabled() == null ? false : !cell.getEnabled().booleanValue());
                  table.setMandatory(cell.getRequired() == null ? false : cell.getRequired().booleanValue());
                  Binding binding = Helper.findBinding(this.session, cell.getTarget());
                  // Only InputField and ComboBoxField editors get the binding's mandatory mark;
                  // other editors keep only the row-level flag.
                  if ((binding != null) && (binding.isMandatory()))
                  {
                     if ((table.getEditor() instanceof InputField))
                     {
                        ((InputField)table.getEditor()).setMandatory(true);
                     }
                     else if ((table.getEditor() instanceof ComboBoxField))
                     {
                        ((ComboBoxField)table.getEditor()).setMandatory(true);
                     }
                  }
                  table.setBinding(binding);
                  Component component = (Component) createComponent(cell);
                  // The base preferred size is the minimum size plus 16 pixels of width. A
                  // positive cell width replaces the width; a positive cell height sets the height
                  // and takes the width from the minimum size again.
                  component.setPreferredSize(new Dimension(component.getMinimumSize().width + 16, component.getMinimumSize().height));
                  if ((cell.getWidth() != null) && (cell.getWidth().intValue() > 0))
                  {
                     component.setPreferredSize(new Dimension(cell.getWidth().intValue(), component.getPreferredSize().height));
                  }
                  if ((cell.getHeight() != null) && (cell.getHeight().intValue() > 0))
                  {
                     component.setPreferredSize(new Dimension(component.getMinimumSize().width, cell.getHeight().intValue()));
                  }
                  // Checkboxes get a square size that overrides the earlier sizing, e.g. scale 1.5
                  // gives 18x18.
                  if ((component instanceof CheckBoxField))
                  {
                     int size = new Float(12.0F * table.getScale()).intValue();
                     component.setPreferredSize(new Dimension(size, size));
                  }
                  this.tables.put(cell, table);
               }
            }
         }
      }
   }

   private void computeOffsets()
   {
      // Needs at least one grid row, since the column count comes from the first row and every row
      // is indexed with it.
      this.columnOffsets = new int[this.cells[0].length];
      // left margin of the first column
      this.columnOffsets[0] = 8;
      this.columnWidths = new int[this.cells[0].length];
      for (int i = 1; i < this.columnOffsets.length; i++)
      {
         // Each column starts where the previous one ends, with no gap; column widths 100 and 60
         // give offsets 8, 108 and 168.
         this.columnOffsets[i] = (this.columnOffsets[(i - 1)] + computeColumnWidth(i - 1, this.cells));
      }
      computeColumnWidths();
   }

   /**
    * Returns the widest group total over all rows. A group's total sums, per component, the larger
    * of its scaled preferred width plus 1 and its configured width. Example: widths 50 and 40 at
    * version "1" with configured width 0 give 51 + 41 = 92.
    */
   private int computeColumnWidth(int column, ComponentGroup[][] cells)
   {
      int width = 0;
      for (ComponentGroup[] rcells : cells)
      {
         if (rcells[column] == null)
         {
            continue;
         }
         int cellWidth = 0;
         for (Attributes cell : rcells[column].getComponents())
         {
            Component component = (Component) createComponent(cell);
            float version = Float.parseFloat(cell.getVersion());
            cellWidth += Math.max((int)(component.getPreferredSize().width * version) + 1, cell.getWidth().intValue());
         }
         width = Math.max(width, cellWidth);
      }
      return width;
   }

   private void computeColumnWidths()
   {
      this.columnWidths = new int[this.cells[0].length];
      for (int col = 0; col < this.columnWidths.length; col++)
      {
         int colWidth = 0;
         for (ComponentGroup[] rcells : this.cells)
         {
            ComponentGroup valCell = rcells[col];
            if (valCell != null)
            {
               // only the first component of a group is measured
               Attributes cell = valCell.getComponents().get(0);
               Component component = (Component) createComponent(cell);
               // Unlike computeColumnWidth, this takes the unscaled preferred width.
               colWidth = Math.max(colWidth, Math.max(component.getPreferredSize().width, cell.getWidth().intValue()));
            }
         }
         this.columnWidths[col] = colWidth;
      }
   }
}

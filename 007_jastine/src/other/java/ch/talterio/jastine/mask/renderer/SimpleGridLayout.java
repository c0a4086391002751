/*
 * Lays out the model's elements as a grid of rows in four phases: buildGrid gives the cells,
 * configureCells creates and pre-sizes one ComponentRow per element, and computeOffsets and
 * sizeCells position them with the inherited cursor. The phases share the grid, the row map and
 * the column arrays, so their order in buildRows must stay. Columns here are separated by 24
 * pixels, every component is at least 17 pixels high, and combo boxes get a fixed scaled height. A
 * cell's version string both scales measured sizes and sets the row's font scale.
 */
package ch.talterio.jastine.mask.renderer;

import ch.talterio.jastine.data.Binding;
import ch.talterio.jastine.data.Context;
import ch.talterio.jastine.editor.field.CheckBoxField;
import ch.talterio.jastine.editor.field.ComboBoxField;
import ch.talterio.jastine.editor.field.ComponentRow;
import ch.talterio.jastine.page.model.AbstractElementList.Attributes;
import ch.talterio.jastine.page.model.AbstractElementList.ComponentGroup;
import ch.talterio.jastine.page.model.PageElementList;
import ch.talterio.jastine.util.Helper;
import ch.talterio.jfw.ui.InputField;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleGridLayout extends AbstractMaskRenderer<PageElementList>
{
   private PageElementList model;
   /**
    * Rows keyed by element attributes; written by configureCells, read by sizeCells and buildRows.
    */
   private Map<Attributes, ComponentRow> tables = new HashMap<Attributes, ComponentRow>();

   /**
    * Grid of groups indexed [row][column]; null entries are empty cells.
    */
   private ComponentGroup[][] cells;
   private int[] columnOffsets;
   private int[] columnWidths;

   public SimpleGridLayout(PageElementList model, Context session)
   {
      super(session);
      this.model = model;
   }

   public PageElementList getModel()
   {
      return this.model;
   }

   /**
    * The model's element list must be non-null here. The result holds one row per element, row by
    * row, left to right, then in group order.
    */
   public List<ComponentRow> buildRows()
   {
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
         // col advances only past non-null groups, and each grid row ends with newRow.
         int col = 0;
         for (ComponentGroup gcell : rcells)
         {
            setCursorX(this.columnOffsets[col]);
            if (gcell != null)
            {
               boolean first = true;
               for (Attributes cell : gcell.getComponents())
               {
                  ComponentRow table = (ComponentRow)this.tables.get(cell);
                  Component component = (Component) createComponent(cell);
                  float version = Float.parseFloat(cell.getVersion());
                  int w = (int)(component.getPreferredSize().width * version);
                  int h = (int)(component.getPreferredSize().height * version);
                  // Combo boxes ignore their preferred height; version "1.2" gives 17 * 1.2 =
                  // 20.4, truncated to 20.
                  if ((component instanceof ComboBoxField))
                  {
                     h = (int)(17.0F * version);
                  }
                  // Example: preferred width 100 at version "1" becomes 106.
                  w += 6;
                  table.setBounds(allocateBounds(new Dimension(w, h)));
                  if (first)
                  {
                     setCursorX(this.columnOffsets[col] + this.columnWidths[col]);
                     first = false;
                  }
               }
               col++;
            }
         }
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
                  ComponentRow table = new ComponentRow();
                  table.setComponent(createComponent(cell));
                  table.setReadOnly(cell.getEnabled() == null ? false : !cell.getEnabled().booleanValue());
                  table.setMandatory(cell.getRequired() == null ? false : cell.getRequired().booleanValue());
                  // When present, the version string also sets the row's font scale, e.g. "1.2".
                  String version = cell.getVersion();
                  if (version != null)
                  {
                     table.setFontScale(Float.parseFloat(version));
                  }
                  Binding binding = Helper.findBinding(this.session, cell.getTarget());
                  // Only InputField and ComboBoxField editors receive the binding's mandatory
                  // mark.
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
                  // Positive cell width and height each replace only their own dimension of the
                  // preferred size.
                  if ((cell.getWidth() != null) && (cell.getWidth().intValue() > 0))
                  {
                     component.setPreferredSize(new Dimension(cell.getWidth().intValue(), component.getPreferredSize().height));
                  }
                  if ((cell.getHeight() != null) && (cell.getHeight().intValue() > 0))
                  {
                     component.setPreferredSize(new Dimension(component.getPreferredSize().width, cell.getHeight().intValue()));
                  }
                  if ((component instanceof CheckBoxField))
                  {
                     int size = new Float(12.0F * table.getScale()).intValue();
                     component.setPreferredSize(new Dimension(size, size));
                  }
                  // Enforces a minimum height of 17 after the other rules, so a 12x12 checkbox at
                  // scale 1 becomes 12x17.
                  component.setPreferredSize(new Dimension(component.getPreferredSize().width, Math.max(component.getPreferredSize().height, 17)));
                  this.tables.put(cell, table);
               }
            }
         }
      }
   }

   private void computeOffsets()
   {
      this.columnOffsets = new int[this.cells[0].length];
      // left margin of the first column
      this.columnOffsets[0] = 8;
      this.columnWidths = new int[this.cells[0].length];
      // Example: if the widest group in column 0 has one component of preferred width 100 and
      // configured width 80, computeColumnWidth gives 124, so column 1 starts at 8 + 124 + 24 =
      // 156.
      for (int i = 1; i < this.columnOffsets.length; i++)
      {
         // 24 is the spacing between fields
         this.columnOffsets[i] = (this.columnOffsets[(i - 1)] + computeColumnWidth(i - 1, this.cells) + 24);
      }
      computeColumnWidths();
   }

   /**
    * Sums, per component of a group, the larger of the unscaled preferred and configured width
    * plus 24, then takes the widest group over all rows; configured widths must be non-null.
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
            cellWidth += Math.max(component.getPreferredSize().width, cell.getWidth().intValue()) + 24;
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
               float version = Float.parseFloat(cell.getVersion());
               int w = (int)(component.getPreferredSize().width * version) + 1;
               // Example: preferred width 100 at version "1.1" with configured width 0 gives 111,
               // then 119 with the margin.
               colWidth = Math.max(colWidth, Math.max(w, cell.getWidth().intValue()) + 8);
            }
         }
         this.columnWidths[col] = colWidth;
      }
   }
}

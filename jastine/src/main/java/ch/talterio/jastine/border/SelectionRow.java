package ch.talterio.jastine.border;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.DocumentPane;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.LinkedScrollBar;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.Row;
import ch.talterio.jfw.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A component class to display a single selection border around a series of table cells on a 
 * {@link Row}. In addition to the row border a {@link MarkerButton} will be displayed which is
 * laid out according to the current style values.
 *  
 * <p>This component uses the following settings
 * keys: <ul>
 * <li><var>tbl.selected.rowbdcolor</var>: The Color of the row border, when selected.</li>
 * <li><var>tbl.selected.rowbgcolor</var>: The Color of the row background, when selected.</li>
 * <li><var>tbl.selected.rowborder</var>: The width of the row border, when selected.</li>
 * <li><var>tbl.selected.expansion</var>: The expansion of the border around the cells.</li>
 * </ul></p>
 * 
 */
public class SelectionRow extends FormField
{
  /**
   * The host for the selection row object.
   */
  private final TableSelectionActions host;

  /**
   * A list of {@link FormField} that are currently wrapped.
   */
  private final List cells;
  
  /**
   * The style of the marker and border to be displayed.
   */
  private LinkedScrollBar style = null;

  /**
   * The internal button to display on the topmost cell of the row.
   */
  private final MarkerButton marker;

  /**
   * When true, the marker will be visible, when false the marker will not be painted.
   */
  private boolean markerVisible =true;

  /**
   * Creates a new instance of the primary marker row - it wraps a list of 
   * components to form a single selection object.
   * 
   * @param lst - a List of components to wrap
   * @param a the table host
   */
  public SelectionRow(List lst, TableSelectionActions a)
  {
    host = a;
    cells = lst;
    marker = new MarkerButton(this);
    // The marker is hidden for the whole life of this row when any wrapped cell vetoes a color
    // change.
    markerVisible = !isVetoed(lst);

    // A one-pixel start size keeps the component non-empty until relayout gives it real bounds.
    setBounds(0,0,1,1);
    setOpaque(false);
    setBorder(null);
    setDoubleBuffered(false);

    addMouseListener(clickListener);

    // The cast selects the JComponent overload of installKeyBindings, the same one the marker
    // uses.
    a.installKeyBindings((JComponent) this);
  }

  /**
   * Returns true when the anchor of this selection is still selected.
   * 
   * @return true when the first selected cell is still selected
   */
  public boolean isAnchorSelected()
  {
    // when there is no cell at all, cannot be selected
    if (null==cells || cells.size()<1)
      return false;
    
    // The anchor is always the first wrapped cell; its model decides whether the whole row shows
    // as selected.
    Row f = RowFocusHelper.getModelOf((Component) cells.get(0));
    return null==f?false:f.isSelected();
  }
  
  /**
   * Returns true when a color change of any of the given cells is vetoed.
   * 
   * @return true when a watched model is vetoed
   */
  private boolean isVetoed(List l)
  {
    for (Iterator it=l.iterator(); it.hasNext(); ) {
      try {
        // The veto check is a probe: a dummy Color change is sent for each cell, and the first
        // veto is enough.
        TaxManager.getInstance().fireVetoableChange(new PropertyChangeEvent(it.next(), "Color", null, null));
      } catch (PropertyVetoException e) {
        return true;
      }
    }
    return false;
  }

  /**
   * Paints the selection border and background when the anchor is selected.
   */
  @Override
  protected void paintComponent(Graphics g)
  {
    if (isAnchorSelected() && markerVisible) {
      Color bk = g.getColor();
      g.setPaintMode();

      int x=0;
      int y=0;
      int w=getWidth()-1;
      int h=getHeight()-1;
      
      // draw the rectangle in the highlight color
      g.setColor(Settings.getInstance().getColor("tbl.selected.rowbdcolor"));
      int bm = Settings.getInstance().getInt("tbl.selected.rowborder");
      // Each border ring is drawn one pixel further inside and two pixels smaller, so the border
      // grows inward; the fill then covers exactly what is left inside the rings.
      while (bm-->0) {
        g.drawRect(x++,y++,w,h);
        w-=2;
        h-=2;
      }
      
      // now fill the contents
      g.setColor(Settings.getInstance().getColor("tbl.selected.rowbgcolor"));
      // One is added back because drawRect covers w+1 pixels while fillRect covers w.
      g.fillRect(x,y,w+1,h+1);
      
      // now switch back
      g.setColor(bk);
    }
  }
  
  /**
   * Repaints this row and the marker button.
   */
  public void repaintAll()
  {
    repaint();
    marker.repaint();
  }

  @Override
  public void setOpaque(boolean isOpaque)
  {
    // The row must stay transparent so the cells beneath show through where nothing is painted;
    // any request to make it opaque is ignored.
    super.setOpaque(false);
  }
  
  @Override
  public void setBorder(Border b)
  {
    // The row paints its own border, so any Swing border passed in is dropped.
    super.setBorder(null);
  }

  /**
   * Returns the table selection row manager.
   * 
   * @return the row manager
   */
  public TableSelectionActions getHost()
  {
    return host;
  }

  public TableSelectionActions getSelectionActions()
  {
    return host;
  }

  public ComponentBuilder getTable()
  {
    return getItemLayout();
  }

  /**
   * Get the {@link ComponentBuilder} that contains this {@link Row}.
   */
  @Override
  public ComponentBuilder getItemLayout()
  {
    return getHost().getTable();
  }

  /**
   * Returns the row for this selection. The row is derived from the first of the
   * wrapped cells.
   * 
   */
  public Row getSelection()
  {
    return RowFocusHelper.getModelOf((null==cells || cells.size()<=0)?null:(Component) cells.get(0));
  }

  /**
   * Lays out the selection border around the listed items and places the marker button.
   * 
   * <p>All listed row cells will be looped and merged to a single rectangle that defines all the wrapping
   * geometry. Then the row's selection border and marker button will be placed.</p>
   */
  @Override
  public void relayout()
  {
    // get the values for the highlight area
    int bm = Settings.getInstance().getInt("tbl.selected.expansion");
    Rectangle rct = computeBounds();
    // The cell bounds grow by the expansion on every side, and the style's selection edges move
    // each side on top of that; the left and top values are subtracted from the size because they
    // also shift the origin.
    int w = rct.width+2*bm+(null==style?0:toPixels(style.getSelectionRight())-toPixels(style.getSelectionLeft()));
    int h = rct.height+2*bm+(null==style?0:toPixels(style.getSelectionBottom())-toPixels(style.getSelectionTop()));

    setBounds(rct.x-bm+(null==style?0:toPixels(style.getSelectionLeft())),
      rct.y-bm+(null==style?0:toPixels(style.getSelectionTop())),
      w, h);
    // fetch the marker bounds
    Dimension m = marker.getMarkerSize();
    m.width=toPixels(m.width);
    m.height=toPixels(m.height);

    Container parent = getParent();
    // set the marker font
    marker.setFont(getTextFont());
    // reparent to the highlight layer
    parent.remove(marker);
    // The marker goes on the highlight layer so it is drawn above the cells.
    parent.add(marker, DocumentPane.HIGHLIGHT_LAYER);

    Rectangle marks = new Rectangle(0,0,m.width,m.height);
    // The marker is aligned against this row's final bounds, so setBounds must run first.
    Alignment.align(marks, marker.getAlignment(), getBounds());
    Point offset = marker.getMarkerOffset();
    marks.translate(toPixels(offset.x), toPixels(offset.y));
    marker.setBounds(marks);
    marker.setVisible(markerVisible);
  }

  /**
   * Get the outmost bounds of all row cells.
   * 
   * @return the outer bounds
   */
  private Rectangle computeBounds()
  {
    Rectangle result = null;
    Rectangle b = new Rectangle();
    // Cells are converted to pixels one by one before they are merged; with no cells the result is
    // an empty rectangle at the origin.
    for (int i=cells.size()-1; i>=0; i--) {
      b.setBounds(((FormField) cells.get(i)).getPaintBounds());
      b.width = toPixels(b.width);
      b.height = toPixels(b.height);
      b.x = toPixels(b.x);
      b.y = toPixels(b.y);

      if (null==result)
        result = new Rectangle(b);
      else
        result.add(b);
    }
    return result==null?new Rectangle():result; 
  }

  /**
   * The listener that forwards mouse events on this row to the host's popup handling.
   */
  private final MouseListener clickListener = new MouseAdapter()
  {
    @Override
    public void mousePressed(MouseEvent e) 
    {
      // Both press and release go to the popup handler so the platform popup trigger is caught on
      // either event.
      getHost().handlePopup(e, SelectionRow.this, SelectionRow.this);        
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
      mousePressed(e);
    }
  };

  /**
   * Applies the style of the given field's owner to this row and its marker.
   * 
   * @param f the field whose owner defines the style
   */
  public void bindCell(FormField f)
  {
    marker.applyStyle(f);
    // The cast requires the field's owner to be a LinkedScrollBar; the new style takes effect at
    // the next relayout.
    style = (LinkedScrollBar) f.getOwner();
  }
}

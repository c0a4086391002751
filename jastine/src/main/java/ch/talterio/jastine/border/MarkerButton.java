package ch.talterio.jastine.border;

import ch.talterio.jastine.action.CopyRowAction;
import ch.talterio.jastine.action.CutRowAction;
import ch.talterio.jastine.action.DeleteRowAction;
import ch.talterio.jastine.action.InsertRowAction;
import ch.talterio.jastine.action.PasteRowAction;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.LinkedScrollBar;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.Row;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.service.Services;
import ch.talterio.jfw.util.MathUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;

/**
 * The marker button that is shown beside a selection row.
 * 
 * <p>This component uses the following settings
 * keys: <ul>
 * <li><var>tbl.selected.markerfgcolor,
 * tbl.normal.markerfgcolor</var>: The foreground color of the marker button.</li>
 * <li><var>tbl.selected.markerbgcolor,
 * tbl.normal.markerbgcolor</var>: The background color of the marker button.</li>
 * <li><var>tbl.selected.markerbdcolor,
 * tbl.normal.markerbdcolor</var>: The border
 * color of the marker button.</li>
 * <li><var>tbl.selected.markerborder,
 * tbl.normal.markerborder</var>: The border width of the marker button.</li>
 * </ul></p>
 * 
 */
public class MarkerButton extends JButton
{
  /**
   * The current selection row.
   */
  private final SelectionRow row;

  /**
   * The size of the component.
   */
  private final Dimension markerSize = new Dimension(16,16);

  /**
   * The offset.
   */
  private final Point markerOffset = new Point(-1,0);

  /**
   * The anchor where the component is located.
   */
  private Alignment.Anchor alignment=Alignment.DEFAULT;

  /**
   * The format used to create the label on the button.
   * 
   */
  private String labelFormat = "{0}";

  /**
   * True when this marker is configured as hidden.
   */
  private boolean hidden = false;

  /**
   * Creates a new MarkerButton.
   * 
   * @param row the selection row model
   */
  public MarkerButton(SelectionRow row)
  {
    // The row is stored before any listener can fire, since both listeners and the key bindings
    // below reach the host through it.
    this.row = row;
    addMouseListener(mouseListener);
    addFocusListener(focusListener);
    // Painting is done entirely in paintComponent, so no look-and-feel border is wanted.
    setBorder(null);
    setDoubleBuffered(false);
    setFocusable(true);
    // The button must be able to take focus, because gaining focus is what hands the row actions
    // to the global actions.
    setRequestFocusEnabled(true);

    // let the host put the actions onto me
    row.getHost().installKeyBindings(this);
  }

  /**
   * Returns the host of the selection row.
   * 
   * @return the host
   */
  public TableSelectionActions getHost()
  {
    return row.getHost();
  }

  /**
   * Returns the linked selection row.
   * 
   * @return the linked row
   */
  public SelectionRow getRow()
  {
    return row;
  }

  /**
   * Returns true when this button is selected.
   */
  @Override
  public boolean isSelected()
  {
    Row current = row.getSelection();
    return null==current?false:current.isSelected();
  }

  /**
   * Sets the select state of the primary marker to the given value.
   * 
   * @param v the new marker selection state
   */
  @Override
  public void setSelected(boolean v)
  {
    final Row current = row.getSelection();
    if (null!=current)
      current.setSelected(v);
  }

  private final FocusListener focusListener = new FocusListener()
  {
    @Override
    public void focusGained(FocusEvent e)
    {
      // While this marker has focus, the global insert, delete, copy, cut and paste actions
      // delegate to this row's host.
      bindSelection();
    }

    @Override
    public void focusLost(FocusEvent e)
    {
      // The delegates are cleared first on every focus loss, including temporary ones, so the
      // global actions never keep pointing at a host that no longer has focus.
      unbindSelection();

      // ignore transient focus events
      if (e.isTemporary())
        return;

      // see if focus switched to a component of a different item layout
      final Component opposite = e.getOppositeComponent();
      // The selection is cleared only when focus leaves for a different item layout; moving
      // between markers or cells of the same table keeps it.
      final ComponentBuilder oldItemLayout = row.getItemLayout();
      final ComponentBuilder newItemLayout;
      // Another marker reports its layout through its own row, because RowFocusHelper resolves
      // ordinary components only.
      if (opposite instanceof MarkerButton)
        newItemLayout = ((MarkerButton) opposite).row.getItemLayout();
      else
        newItemLayout = RowFocusHelper.getGroupOf(ch.talterio.jastine.ComponentUtils.findOwner(opposite));

      if (oldItemLayout!=newItemLayout)
      {
        getHost().clearRowSelection();
        getHost().repaintPanel();
      }
    }
  };

  /**
   * The listener on the marker button.
   */
  private final MouseListener mouseListener = new MouseAdapter()
  {
    @Override
    public void mouseReleased(MouseEvent e) {
      // Popups are checked on release as well as on press, because platforms differ in which event
      // carries the popup trigger.
      getHost().handlePopup(e, row, MarkerButton.this);
    }
    
    @Override
    public void mousePressed(MouseEvent e)
    {
      // check for popup first
      if (getHost().handlePopup(e, row, MarkerButton.this))
        return;

      // other then a left-click button, nothing more to do
      if (e.getButton()!=MouseEvent.BUTTON1)
        return;

      // evaluate the modifiers
      int modifiers = e.getModifiers();

      // a) a Control-click - toggle the selection
      Row newActiveRow = getHost().getActiveRow();
      // Ctrl-click toggles just this row, keeps every other selection and makes this row the
      // active one.
      if (0!=(modifiers&ActionEvent.CTRL_MASK))
      {
        getHost().removeUnusedCells();
        setSelected(!isSelected());
        row.repaint();
        newActiveRow = row.getSelection();
      }
      // b) a Shift-click, range select.
      else if (0!=(modifiers&ActionEvent.SHIFT_MASK) && null!=newActiveRow)
      {
        getHost().resetSelection();
        // The range runs from the active row towards this row in either direction; with active
        // index 5 and this row at 2 the rows 5, 4, 3 are marked inside the loop and 2 after it.
        int topIdx = getHost().indexOfRow(newActiveRow);
        // nothing to do, when not found
        if (topIdx==-1)
          return;

        // loop from the active row to this row and set the selection
        int stopIdx = getHost().indexOfRow(row.getSelection());
        // A do-while is used so that the start row is marked even when it equals the stop row; in
        // that case signum is 0, the index stays put and the loop ends after one pass.
        do {
          getHost().getTable().getRowAt(topIdx).setSelected(true);
          topIdx-=MathUtils.signum(topIdx-stopIdx);
        } while (topIdx!=stopIdx);
        // The loop stops before marking the stop row, so it is marked here.
        getHost().getTable().getRowAt(topIdx).setSelected(true);
        getHost().repaintPanel();
      }
      // c) a single click, select the current and discard any other selection.
      else
      {
        getHost().resetSelection();
        // This throws when the row wraps no cells, since getSelection then yields no row.
        row.getSelection().setSelected(true);
        getHost().repaintPanel();
        newActiveRow = row.getSelection();
      }

      // select and request focus
      getHost().setActiveRow(newActiveRow);
      // new painting
      getHost().repaintPanel();
    }
  };

  /**
   * Hands the row actions of the host to the global actions.
   */
  private void bindSelection()
  {
    // Without a host there are no actions to hand over, so the globals are cleared instead of left
    // pointing at an earlier host.
    TableSelectionActions host = getHost();
    if (host != null)
    {
      Services.get(InsertRowAction.class).setDelegate(host.getInsertAction());
      Services.get(DeleteRowAction.class).setDelegate(host.getDeleteAction());
      Services.get(CopyRowAction.class).setDelegate(host.getCopyAction());
      Services.get(CutRowAction.class).setDelegate(host.getCutAction());
      Services.get(PasteRowAction.class).setDelegate(host.getPasteAction());
    }
    else
      unbindSelection();
  }

  /**
   * Removes the row actions from the global actions.
   */
  private void unbindSelection()
  {
    Services.get(InsertRowAction.class).setDelegate(null);
    Services.get(DeleteRowAction.class).setDelegate(null);
    Services.get(CopyRowAction.class).setDelegate(null);
    Services.get(CutRowAction.class).setDelegate(null);
    Services.get(PasteRowAction.class).setDelegate(null);
  }

  /**
   * The key used to store the marker border width to settings.
   * 
   * @return the actual setting key
   */
  private String markerBorderKey()
  {
    // The key pairs are chosen by the live selection state at paint time, so a repaint is enough
    // to switch styles.
    return isSelected()?"tbl.selected.markerborder":"tbl.normal.markerborder";
  }

  /**
   * The key used to store the marker background color to settings.
   * 
   * @return the actual setting key
   */
  private String markerBgKey()
  {
    return isSelected()?"tbl.selected.markerbgcolor":"tbl.normal.markerbgcolor";
  }

  /**
   * The key used to store the marker foreground color to settings.
   * 
   * @return the actual setting key
   */
  private String markerFgKey()
  {
    return isSelected()?"tbl.selected.markerfgcolor":"tbl.normal.markerfgcolor";
  }

  /**
   * The key used to store the marker border color to settings.
   * 
   * @return the actual setting key
   */
  private String markerBdKey()
  {
    return isSelected()?"tbl.selected.markerbdcolor":"tbl.normal.markerbdcolor";
  }

  /**
   * Paints this button.
   */
  @Override
  protected void paintComponent(Graphics g)
  {
    Color prevColor = g.getColor();
    g.setPaintMode();

    // draw the background
    int bm = Settings.getInstance().getInt(markerBorderKey());
    int x = bm;
    int y = bm;
    int w = getWidth() - bm - bm;
    int h = getHeight() - bm - bm;
    g.setColor(Settings.getInstance().getColor(markerBgKey()));
    // After the fill, w and h drop by one because drawRect covers width+1 by height+1 pixels; with
    // a 16x16 button and a border of 2 the fill is 12x12 at (2,2) and the rings are 13x13 at (1,1)
    // and 15x15 at (0,0).
    g.fillRect( x, y, w--, h--);

    // draw the border
    g.setColor(Settings.getInstance().getColor(markerBdKey()));
    while (bm-->0) {
      w += 2;
      h += 2;
      x--;
      y--;

      g.drawRect(x,y,w,h);
    }

    // draw the text
    final Font font = getFont();
    g.setFont(font);
    g.setColor(Settings.getInstance().getColor(markerFgKey()));

    // get the row to draw
    int idx = row.getSelection().getIndex()+1;

    // get the text
    String text = Localization.getInstance().format(labelFormat, new Object[]{ new Integer(idx)});

    // get a font that matches the button dimensions
    Rectangle2D bnds = getFontMetrics(font).getStringBounds(text,g);
    int dx = getWidth()-(int) bnds.getWidth();
    // When the text is wider than the button, the font is scaled by the width ratio so the text
    // fits in width minus one pixel; the height is then measured with the scaled font.
    if (dx<0) {
      float nsize =(float) ((font.getSize2D()/bnds.getWidth())*(getWidth()-1));
      Font nfont = font.deriveFont(nsize);
      bnds = getFontMetrics(nfont).getStringBounds(text,g);
      dx = getWidth()-(int) bnds.getWidth();
      g.setFont(nfont);
    }
    int dy = getHeight()-(int) bnds.getHeight();

    // and render it to the graphics object
    g.drawString(text, (dx>>1)-(int) bnds.getX(), (dy>>1)-(int) bnds.getY());

    // switch to old color again
    g.setColor(prevColor);
  }

  /**
   * Returns the marker width and height.
   * 
   * @return the marker size
   */
  public Dimension getMarkerSize()
  {
    // Copies are returned so callers cannot change the stored size or offset; applyStyle alone
    // updates them.
    return new Dimension(markerSize);
  }

  /**
   * Returns the relative offset of the marker to it's real location.
   * 
   * @return the marker offset
   */
  public Point getMarkerOffset()
  {
    return new Point(markerOffset);
  }

  /**
   * Returns the marker alignment.
   * 
   * @return the markers alignment
   */
  public Alignment.Anchor getAlignment()
  {
    return alignment;
  }

  /**
   * Sets the label format.
   * 
   * @param s the format o fthe button label
   */
  public void setLabelFormat(String s)
  {
    // A null format falls back to showing the plain index.
    labelFormat = null==s?"{0}":s;
  }

  /**
   * Sets the style of the marker.
   * 
   * @param f the field whose owner defines the style of the marker
   */
  public void applyStyle(FormField f)
  {
    // The field's owner must be a LinkedScrollBar, otherwise the cast throws.
    LinkedScrollBar a = (LinkedScrollBar) f.getOwner();
    markerOffset.setLocation(a.getMarkerX(), a.getMarkerY());
    markerSize.setSize(a.getMarkerWidth(),a.getMarkerHeight());
    alignment = Alignment.Anchor.of(a.getMarkerAlignment());
    labelFormat = a.getLabelFormat();
    hidden = a.isMarkerHidden();
  }

  /**
   * Inhibits setting the visibility when this marker was configured as hidden.
   * 
   * @param v the new visibility
   */
  @Override
  public void setVisible(boolean v)
  {
    // A marker configured as hidden stays hidden whatever visibility is requested.
    super.setVisible(v && !hidden);
  }
}

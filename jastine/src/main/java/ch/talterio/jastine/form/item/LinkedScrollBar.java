package ch.talterio.jastine.form.item;

import ch.talterio.jastine.gui.DocumentPane;
import ch.talterio.jastine.border.RowFocusHelper;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ui.HorizontalScrollBar;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A scroll bar bound to a table: it sizes itself to the table's row count,
 * syncs the form fields of its grid when it is moved and passes its value on
 * to the bars linked to it. Mouse events are caught and handed on to the
 * original listeners.
 */
public class LinkedScrollBar extends HorizontalScrollBar implements FormComponent,
    Destructible, AdjustmentListener,
    TableModelListener, MouseListener
{
  
  /** Number of rows shown at once **/
  private int pageSize = 0;



  /** The table whose rows this scroll bar moves through **/
  private ComponentBuilder table = null;



  /** Whether this scroll bar refreshes itself when the table changes **/
  private boolean autoRefresh;



  /** The last known position of the scroll bar **/
  private int lastValue = 0;



  /** Whether the current value change should leave the focus where it is **/
  private boolean suppressed = false;
  
  
  /**
   * Keeps the scroll bar hidden regardless of the table size
   */
  private boolean forceHidden = false;



  /** Bars that follow the value of this bar **/
  private java.util.ArrayList linkedBars = null;
  
  
  
  /** if currently changing some other bar, prevent it bouncing **/
  private boolean propagating = false;



  /**
   * Constructor
   */
  public LinkedScrollBar()
  {
    super();
  
    // By default, autoRefresh is on
    autoRefresh = true;
  
  
    // Intercept mouse listeners
    interceptMouseListeners();
  
  
    this.addAdjustmentListener(this);
  
  }



  /**
   * Save the old value, assign the new, so known changes are detected
   */
  public void setValue( int value )
  {
    // Records the value before the change so adjustmentValueChanged can work out how many rows
    // were scrolled; setting the same value still overwrites lastValue with the current value.
    lastValue = this.getValue();
    super.setValue( value );

  }



  /**
   * Set the value, flagging whether the focus should stay where it is
   */
  public void setValueSuppressed( int nValue, boolean isSuppressed )
  {
    // The flag is read by adjustmentValueChanged, which runs synchronously inside setValue, and is
    // reset afterwards so only this one change keeps the focus in place.
    suppressed = isSuppressed;
    this.setValue( nValue );
    suppressed = false;

  }



  /**
   * Get the current value.
   *
   * @returns value
   */
  public Object getFormValue( )
  {

    return ( new Integer( this.getValue() ) );

  }  // end getFormValue method



  /**
   * Set the page size, being the number of visible rows in the display
   *
   * @param size Number of rows
   *
   */
  public void setPageSize( int size )
  {
    this.pageSize = size;

  }



  /**
   * Show the scroll bar only if it is not forced hidden and the table has
   * more rows than fit on a page.
   */
  public void setVisible( boolean doPutUpOnScreen )
  {
  
    // If we are trying to put ourselves on the screen, we need to override the 
    // graphic flag if there is less than a full screen's worth of data
    if (doPutUpOnScreen && null != this.getTable())
    {
      // Being asked to show is overridden to hidden when forced hidden or when all rows fit on one
      // page, e.g. 10 rows with a page size of 10 stays hidden. A request to hide is always
      // obeyed.
      doPutUpOnScreen = !forceHidden && this.getTable().getRowCount() > this.getPageSize();
    }
    
    super.setVisible( doPutUpOnScreen );
  
  }




  /**
   * Set whether the scroll bar is kept hidden, and hide it.
   * 
   * @param doForceHidden
   */
  public void setForceHidden( boolean doForceHidden )
  {
    forceHidden = doForceHidden;
    // Hiding at once also applies when the flag is cleared; the bar only shows again on a later
    // setVisible(true) or refresh.
    setVisible( false );
  
  }




  /**
   * Whether the scroll bar is kept hidden.
   * 
   * @return true if forced hidden
   */
  public boolean isForceHidden( )
  {
    return forceHidden;
  
  }


  /**
   * Get the page size
   *
   * @return number of rows
   */
  public int getPageSize( )
  {
    return pageSize;

  }



  /**
   * Set the table controlled by this scroll bar.
   *
   * @param table ComponentBuilder to control
   *
   */
  public void setTable( ComponentBuilder table )
  {
    this.table = table;

  }



  /**
   * Get the ComponentBuilder
   *
   * @return table controlled by this bar
   */
  public ComponentBuilder getTable( )
  {
    return table;

  }  // end getTable method



  /** Builds the bounded model, and sets the maximum to the row count of 
   * the table and the extent to the page size.
   */
  public void refresh( )
  {
    
		getModel().setMinimum(0);
		// The maximum is the row count and the extent the page size, so the value ranges from 0 to
		// rows minus page size, e.g. 50 rows and a page of 10 give values 0 to 40.
		getModel().setMaximum(table.getRowCount());
		getModel().setExtent(getPageSize());
    
    // Hide or reveal depending on whether we're currently displaying the whole thing or not
    if ( table.getRowCount() > getPageSize() )
    {
      // setVisible still checks forceHidden, so a forced hidden bar stays hidden here.
      setVisible( true );
    }
    else
    {
      setVisible( false );
    }
  
  
  }  // end refresh method



  /**
   * Set whether the bar automatically resizes itself to resemble the table (or
   * other model) underneath it, or not.
   *
   * @param refreshEnabled Whether model changes should affect scroll bar
   *
   */
  public void setAutoRefresh( boolean refreshEnabled )
  {
    autoRefresh = refreshEnabled;


    // Make current refresh request up-to-date
    if ( refreshEnabled )
    {
      // Enabling brings the bar up to date at once instead of waiting for the next table change.
      refresh();
    }
    
    // propagate changes like this to linked bars
    if (!propagating && shouldPropagate() && null != linkedBars)
    {
      // Linked bars call this again on their own linked bars, so the setting spreads along the
      // whole chain of links.
      propagating = true;
      for (Iterator i = linkedBars.iterator(); i.hasNext(); )
        ((LinkedScrollBar)i.next()).setAutoRefresh(refreshEnabled);
      propagating = false;
    }

  }
  
  
  
  /** True unless the list of linked bars exists but is empty. **/
  private boolean shouldPropagate()
  {
    // A bar that never had links still propagates; one whose link list was created and is empty
    // does not, which also switches off adjustmentValueChanged for it.
    return null == linkedBars || linkedBars.size() > 0;
    
  }  // end shouldPropagate method
  
  
  
  /** Add a reference to another bar that should be synced with this one **/
  public void linkBar(LinkedScrollBar masterBar)
  {
    // If we've never created the link array, create it now
    if (null == linkedBars)
    {
      // The list is created lazily, so null means no link was ever added.
      linkedBars = new java.util.ArrayList();
    }
    
    
    // Otherwise, add link if not already present
    if (!linkedBars.contains(masterBar))
    {
      // The contains check keeps a bar from being added twice and so from getting a second
      // listener on the partner.
      linkedBars.add(masterBar);
       
       
       // add listener to pick up changes from partner bar
       masterBar.addAdjustmentListener(
         new AdjustmentListener()
         {
           // While this bar is pushing its value to its linked bars, changes coming back from a
           // partner are ignored so the value does not bounce between them.
           public void adjustmentValueChanged(AdjustmentEvent e)
           {
             // set value, if not already propagating (to prevent bouncing)
             if (!propagating) setValue(e.getValue());
             
           }
         });
      
    }
    
    
  }  // end linkBar method
  
  
  
  /** If the currently displayed value is above the maximum, clamp it to a valid
   * value. The maximum is the row count less the visible rows.
   */
  public void clampValue()
  {
    // get maximum and compare input to it
    int max = table.getRowCount() - table.getVisibleRows();
    // The limit uses the table's visible rows, not the page size, e.g. 30 rows with 12 visible
    // gives a maximum of 18. Clamping is suppressed so the focus does not move.
    if (this.getValue() > max)
    {
      // clamp current value, if too big
      this.setValueSuppressed(max, true);
    }
  }



  /**
   * Called when the scroll bar moves: syncs the form fields of the grid with
   * the table, moves the focus along where needed, repaints the grid and
   * passes the value on to the linked bars.
   */
  public void adjustmentValueChanged( AdjustmentEvent e )
  {

    if ( shouldPropagate() )
    {

      // The bar must sit in a form field inside a grid; without both parents there is nothing to
      // sync.
      if ( null == this.getParent() || null == this.getParent().getParent() )
      {
        return;
      }

      // Get value from bar
      int value = e.getValue();
  
      
      // The selected field found in the loop is the one whose focus may be moved along with the
      // scroll.
      FormField sel = null;
      // the parent is a form field, whose parent is the grid
      DocumentPane grid = (DocumentPane) ( (FormField) getParent() ).getParent();
      // Update all fields
      for ( int i = grid.getComponentCount() - 1; i >= 0; i-- )
      {
        Component comp = grid.getComponent( i );
        if ( comp instanceof FormField )
        {
          FormField f = (FormField)comp;
          if ( f.isSelected() )
            sel = f;
          f.insertItem( getTable(), value );
        }
      }
      
      // If the save mode is 1 and the selected field belongs to this table, move
      // the focus along with the scrolled rows
      AutosaveListener saver = getTable().getAutosaveListener();
      // Focus only moves for a user driven change in autosave mode 1, when the selected field
      // belongs to this table and the value really changed.
      if ( !suppressed && 1 == saver.getMode() && null != sel
           && RowFocusHelper.getGroupOf( sel ) == getTable() && value != lastValue )
      {
  
        // get the number of rows to move
        int indexMove = lastValue - value;
  
        // Scrolling down by 3 rows (value 5 to 8) gives -3, so the focus moves back 3 rows and
        // stays on the same record.
        RowFocusHelper.moveFocus( sel, indexMove, false );
      }
      // Updated here too because setValue is not the only way the value changes, e.g. dragging the
      // bar.
      lastValue = value;
      
      // Repaint the grid
      grid.repaint();
      
      
      // if we have linked bars to be changed
      if ( null != linkedBars )
      {
      
        // Set value for all offspring
        for ( java.util.Iterator iter = linkedBars.iterator(); iter.hasNext();  )
        {
          // set flag so bouncing of change events does not occur
          propagating = true;
          ((LinkedScrollBar)iter.next()).setValue(value);
          // The flag is cleared after each bar so an exception in one setValue leaves at most that
          // bar's loop step affected.
          propagating = false;
        }
      }
      
    }

  }  // end adjustmentValueChanged method





  /**
   * Called when the model is changed under this scroll bar to possibly
   * resize this scroll bar so it reflects the new model contents. Only
   * does anything if the autorefresh boolean property is set to true.
   *
   * @param e
   *
   */
  public void tableChanged( TableModelEvent e )
  {
    if ( autoRefresh )
    {
      // Changes are ignored while autoRefresh is off; the bar keeps its old range until it is
      // switched back on.
      refresh();
    }
  }  // end tableChanged method



  /**
   * The original mouse listeners of this bar and its child components
   */
  private HashMap mouseListenerMap = new HashMap();

  /**
   * Replace the mouse listeners of this bar and its child components by this
   * object, keeping the originals so events can be handed on to them.
   */
  private void interceptMouseListeners()
  {
    
    Component c;
    ArrayList list;
    MouseListener[] tmp;
    
    // Runs in the constructor, so it only takes the children and listeners the bar has at that
    // moment; later ones are not intercepted.
    for(int i = 0; i < getComponentCount();i++)
    {
      c = getComponent(i);
      
      // get listeners for the component
      tmp = c.getMouseListeners();
      list = new ArrayList();
      
      // save to array list, remove from component
      for(int j = 0; j < tmp.length; j++) 
      {
        list.add(tmp[j]);
        c.removeMouseListener(tmp[j]);
      }
      
      // add component to map with array list, and register this as the new listener
      mouseListenerMap.put(c,list);
      // The original listeners are removed first so they only receive events through this object.
      c.addMouseListener(this);
    }
    
    // handle the same on self
    c = this;
    tmp = c.getMouseListeners();
    list = new ArrayList();
    for(int j = 0; j < tmp.length; j++) 
    {
      list.add(tmp[j]);
      c.removeMouseListener(tmp[j]);
    }
    mouseListenerMap.put(c,list);
    c.addMouseListener(this);
    
  }


  
  
  /**
   * Clicks, presses and releases are swallowed in design mode so the bar cannot be operated while
   * a form is being designed.
   */
  public void mouseClicked(MouseEvent e) 
  {
    
    // Pass the event to all listeners if not in Designer mode
    if(!JfwApplication.thisApp.isDesignMode())
    {
      // The map is keyed by the source component, so each component's own listeners get the event;
      // components not in the map get nothing.
      ArrayList list = (ArrayList)mouseListenerMap.get(e.getComponent());
      if(null != list)
      {
        for(Iterator i = list.iterator();i.hasNext();)
          ((MouseListener)i.next()).mouseClicked(e);
      }
    }  
  }
  
  /**
   * Entered and exited events are always passed on, even in design mode, so rollover feedback
   * still works.
   */
  public void mouseEntered(MouseEvent e) 
  {
    // Pass the event to all listeners
    
      ArrayList list = (ArrayList)mouseListenerMap.get(e.getComponent());
      if(null != list)
      {
        for(Iterator i = list.iterator();i.hasNext();)
          ((MouseListener)i.next()).mouseEntered(e);
      }  
  }
  
  public void mouseExited(MouseEvent e) 
  {
    // Pass the event to all listeners
    
      ArrayList list = (ArrayList)mouseListenerMap.get(e.getComponent());
      if(null != list)
      {
        for(Iterator i = list.iterator();i.hasNext();)
          ((MouseListener)i.next()).mouseExited(e);
      }  
  }
  
  public void mousePressed(MouseEvent e) 
  {

    // Pass the event to all listeners if not in Designer mode
    if(!JfwApplication.thisApp.isDesignMode())
    {
      
      ArrayList list = (ArrayList)mouseListenerMap.get(e.getComponent());
      if(null != list)
      {
        for(Iterator i = list.iterator();i.hasNext();)
          ((MouseListener)i.next()).mousePressed(e);
      }  
    }
    
  }
  
  public void mouseReleased(MouseEvent e) 
  {
    // Pass the event to all listeners if not in Designer mode
    if(!JfwApplication.thisApp.isDesignMode())
    {
  
      ArrayList list = (ArrayList)mouseListenerMap.get(e.getComponent());
      if(null != list)
      {
        for(Iterator i = list.iterator();i.hasNext();)
          ((MouseListener)i.next()).mouseReleased(e);
      }
    }
  }  
  
  
  /** Removes this object as a listener from the table model it was bound to **/
  public void destruct()
  {
    // getTable must be set, otherwise this throws a NullPointerException.
    this.getTable().getTableModel().removeTableModelListener( this );
  }








  private String format = "{0}";

  public void setFormat( String x ) { format = x; }
  public String getFormat() { return format; }

  private int lineSize = 0;

  public void setLineSize( int x ) { lineSize = x; }
  public int getLineSize() { return lineSize; }

  private int unitSize = 0;

  public void setUnitSize( int x ) { unitSize = x; }
  public int getUnitSize() { return unitSize; }

  private int rowsVisible = 16;

  public void setRowsVisible( int x ) { rowsVisible = x; }
  public int getRowsVisible() { return rowsVisible; }

  private int cellSize = 16;

  public void setCellSize( int x ) { cellSize = x; }
  public int getCellSize() { return cellSize; }

  private int fontSize = 12;

  public void setFontSize( int x ) { fontSize = x; }
  public int getFontSize() { return fontSize; }

  private int offset = 0;

  public int getOffset() { return offset; }
  public void setOffset( int x ) { offset = x; }

  private int gap = 0;

  public int getGap() { return gap; }
  public void setGap( int x ) { gap = x; }

  private int padding = 0;

  public int getPadding() { return padding; }
  public void setPadding( int x ) { padding = x; }

  private int spacing = 0;

  public int getSpacing() { return spacing; }
  public void setSpacing( int x ) { spacing = x; }

  private String markerAlignment = null;

  public String getMarkerAlignment() { return markerAlignment; }
  public void setMarkerAlignment( String x ) { markerAlignment = x; }

  private boolean markerHidden = false;

  public boolean isMarkerHidden() { return markerHidden; }
  public void setMarkerHidden( boolean x ) { markerHidden = x; }

  // The names the row markers (border.MarkerButton) and selection rows (border.SelectionRow) read
  // the style under.
  public String getLabelFormat() { return getFormat(); }
  public int getMarkerX() { return getLineSize(); }
  public int getMarkerY() { return getUnitSize(); }
  public int getMarkerWidth() { return getRowsVisible(); }
  public int getMarkerHeight() { return getCellSize(); }
  public int getSelectionLeft() { return getOffset(); }
  public int getSelectionRight() { return getGap(); }
  public int getSelectionTop() { return getPadding(); }
  public int getSelectionBottom() { return getSpacing(); }

  




  
}  // end LinkedScrollBar class

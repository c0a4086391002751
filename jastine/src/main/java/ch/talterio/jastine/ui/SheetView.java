/*
 * Declares what a sheet view must offer on top of Viewable and ViewPart: its Swing component and
 * models, iteration over rows, columns, cells and selected items, selection and item changes,
 * scrolling, zoom and width, editing and focus flags, and drawing of a row's left and right sides.
 * The interface holds no state or logic; each implementation supplies both.
 */
package ch.talterio.jastine.ui;

import ch.talterio.jastine.ViewPart;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.Grid;
import ch.talterio.jastine.model.SheetModel;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jfw.Viewable;

import java.awt.Component;
import java.util.Iterator;

/**
 * Contract of a sheet view. FocusOrderPolicy casts focus containers to this type and walks their
 * rows by tab order.
 */
public interface SheetView extends Viewable, ViewPart {
  /**
   * Interface fields are implicitly public static final, so the values 0 to 3 are compiled into
   * every class that uses these constants.
   */
  public static final int MODE_ZERO = 0;
  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;
  public static final int MODE_THREE = 3;


  public Component getViewComponent();
  public SheetModel getModel();
  public DataModel getDataModel();
  public int getRowCount();
  public void refresh();
  public void reload();
  public void update();
  public void scrollToStart();
  public void scrollToEnd();
  public boolean isEditing();
  public void setEditable(boolean flag);
  public void setSelectable(boolean flag);
  public boolean hasFocus();
  public boolean isFocusable();
  public void setFocusComponent(Component comp);
  /**
   * FocusOrderPolicy casts every element of this iterator to ViewItem. Any other element type
   * breaks focus traversal.
   */
  public Iterator rowIterator();
  /**
   * These iterators are raw, so callers must cast each element, and a wrong cast only fails at run
   * time.
   */
  public Iterator columnIterator();
  public Iterator cellIterator();
  public Iterator rowsFor(Grid grid);
  public Iterator selectedIterator();
  public void selectAll();
  public double getZoomValue();
  public void setScrollX(double scroll);
  public int getColumnCount();
  public void setColumnCount(int count);
  public double getViewWidth();
  public void clearSelection();
  public void setRow(Grid row);
  public void addItem(FormItem item);
  public void removeItem(FormItem item);
  public void selectItem(FormItem item);
  public boolean isSelectionEmpty();
  public void setWrapping(boolean value);
  public void setViewWidth(double width);
  public double getScrollX();
  public void setScrollY(double scroll);
  public double getScrollY();
  public void drawLeft(boolean zeil, SheetModel row, int top, int columnCount, int y);
  public void drawRight(boolean zeil, SheetModel row, int top, int columnCount, int y);
  public boolean isLocked();
  public void setVisibleGrid(boolean value);
}

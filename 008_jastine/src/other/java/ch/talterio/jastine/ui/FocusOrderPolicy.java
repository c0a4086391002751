package ch.talterio.jastine.ui;

import ch.talterio.jastine.ItemRegistry;
import ch.talterio.jastine.ui.view.controls.ViewItem;

import java.awt.Component;
import java.awt.Container;
import java.util.Iterator;

/**
 * Focus traversal that follows each row's tab order instead of component order. The container must
 * be a SheetView whose rowIterator yields ViewItems.
 */
public class FocusOrderPolicy extends ComponentFocusPolicy {

  private int lastOrder = 0;

  @Override
  public Component getComponentAfter(Container container, Component component) {
    SheetView view = (SheetView) container;
    ViewItem current = (ViewItem) ItemRegistry.getItem(component);
    Component result = null;
    // Picks the row with the smallest tab order above the current one. On a tie, the row iterated
    // last wins, because min == order assigns again.
    int min = 9999999;
    ViewItem item = null;
    Iterator it = view.rowIterator();
    while (it.hasNext()) {
      ViewItem composite = (ViewItem) it.next();
      int order = composite.getTabOrder();
      if (order > current.getTabOrder()) {
        min = Math.min(order, min);
        if (min == order) {
          item = composite;
        }
      }
    }
    if (item != null) {
      if (canFocus((Component) item.getView())) {
        return ItemRegistry.getFocusTarget((Component) item.getView());
      } else {
        // Skips an unfocusable row by searching again from it. Each pass starts from a strictly
        // higher tab order, so the recursion ends.
        return getComponentAfter(container, (Component) item.getView());
      }
    } else {
      // Nothing follows: cyclic wraps to the first row, otherwise focus stays on the last.
      if (cyclic) {
        return this.getFirstComponent(container);
      } else {
        return this.getLastComponent(container);
      }
    }
  }

  @Override
  public Component getComponentBefore(Container container, Component component) {
    SheetView view = (SheetView) container;
    ViewItem current = (ViewItem) ItemRegistry.getItem(component);
    Component result = null;
    // Starting at 0 means rows with a negative tab order are never chosen here.
    int max = 0;
    ViewItem item = null;
    Iterator it = view.rowIterator();
    while (it.hasNext()) {
      ViewItem composite = (ViewItem) it.next();
      int order = composite.getTabOrder();
      if (order < current.getTabOrder()) {
        max = Math.max(order, max);
        if (max == order) {
          item = composite;
        }
      }
    }
    if (item != null) {
      if (canFocus((Component) item.getView())) {
        return ItemRegistry.getFocusTarget((Component) item.getView());
      } else {
        return getComponentBefore(container, (Component) item.getView());
      }
    } else {
      if (cyclic) {
        return this.getLastComponent(container);
      } else {
        return this.getFirstComponent(container);
      }
    }
  }

  @Override
  public Component getFirstComponent(Container container) {
    SheetView view = (SheetView) container;
    Component result = null;
    // Only orders above lastOrder count, and orders above 100000 are never picked. lastOrder keeps
    // its raised value after this call returns.
    int min = 100000;
    ViewItem item = null;
    Iterator it = view.rowIterator();
    while (it.hasNext()) {
      ViewItem composite = (ViewItem) it.next();
      int order = composite.getTabOrder();
      if (order > lastOrder) {
        min = Math.min(order, min);
        if (min == order) {
          item = composite;
        }
      }
    }
    if (item != null && canFocus((Component) item.getView())) {
      return ItemRegistry.getFocusTarget((Component) item.getView());
    } else {
      // The second canFocus check runs after setForced(true), so its outcome depends on that flag.
      setForced(true);
      if (item != null && canFocus((Component) item.getView())) {
        return ItemRegistry.getFocusTarget((Component) item.getView());
      } else {
        if (item != null) {
          lastOrder = item.getTabOrder();
          return this.getFirstComponent(container);
        } else {
          return null;
        }
      }
    }
  }

  @Override
  public Component getLastComponent(Container container) {
    SheetView view = (SheetView) container;
    Component result = null;
    // No lastOrder filter here. The highest tab order wins, with ties going to the row iterated
    // last.
    int max = 0;
    ViewItem item = null;
    Iterator it = view.rowIterator();
    while (it.hasNext()) {
      ViewItem composite = (ViewItem) it.next();
      int order = composite.getTabOrder();
      max = Math.max(order, max);
      if (max == order) {
        item = composite;
      }
    }
    if (item != null && canFocus((Component) item.getView())) {
      return ItemRegistry.getFocusTarget((Component) item.getView());
    } else {
      setForced(true);
      if (item != null && canFocus((Component) item.getView())) {
        return ItemRegistry.getFocusTarget((Component) item.getView());
      } else {
        return null;
      }
    }

  }

}

/*
 * Redirects keyboard focus traversal when focus would leave a group of fields that share a
 * container parent. When moving forward, it first looks further on for another focusable member of
 * the old group. Failing that, it looks for the earliest member of the new group. Backward
 * traversal mirrors this. A successful redirect sets a one-shot flag that the owning focus policy
 * can read through `consumeSkip`. Components whose element sits under two nesting levels are never
 * redirected.
 */
package ch.talterio.jastine.ui;

import ch.talterio.jastine.ItemRegistry;
import ch.talterio.jastine.model.ContainerElement;
import ch.talterio.jastine.model.Element;
import ch.talterio.jastine.model.NestingElement;
import ch.talterio.jastine.ui.view.controls.ViewItem;

import java.awt.Component;
import java.awt.Container;

class FocusNavigator {

  /**
   * Focus policy that decides whether a candidate component may take focus.
   */
  private ComponentFocusPolicy owner;
  /**
   * Set whenever a candidate method returns a component other than `current`, and cleared by the
   * next `consumeSkip` call.
   */
  private boolean skipNext = false;

  public FocusNavigator(ComponentFocusPolicy componentPolicy) {
    this.owner = componentPolicy;
  }

  /**
   * Returns false exactly once after a redirect, clearing the flag, and true otherwise. Two calls
   * after one redirect therefore give false, then true.
   */
  protected boolean consumeSkip() {
    boolean value = true;
    if (skipNext) {
      skipNext = false;
      value = false;
    }
    return value;
  }

  /**
   * Returns `current` unchanged unless both components map to view items, the old item is grouped,
   * and the two elements have different non-null parents with the old parent a `ContainerElement`.
   * Example: the old field is in group G and `current` at index 5 is in group H. Indices 6 and up
   * are scanned for a focusable G member, and if none is found, indices 0 to 4 are scanned for an
   * H member.
   */
  protected Component nextCandidate(Container aContainer, Component oldComponent, Component current, int currentIndex) {
    if (isDeepNested(oldComponent) || isDeepNested(current)) return current;

    ViewItem old_composite = (ViewItem) ItemRegistry.getItem(oldComponent);
    ViewItem new_composite = (ViewItem) ItemRegistry.getItem(current);
    if (old_composite == null || new_composite == null) return current;
    if (!old_composite.isGrouped()) return current;

    Element old_node = old_composite.getElement();
    Element new_node = new_composite.getElement();
    if (old_node == null || new_node == null) return current;
    if (old_node.getParent() == null || new_node.getParent() == null) return current;
    if (old_node.getParent() == new_node.getParent()) return current;
    if (!((old_node.getParent()) instanceof ContainerElement)) return current;

    // The first pass keeps focus inside the old group by taking the next focusable sibling after
    // `current` in container order.
    for (int i = currentIndex + 1; i < aContainer.getComponentCount(); i++) {
      Component tmp = aContainer.getComponent(i);
      ViewItem item = (ViewItem) ItemRegistry.getItem(tmp);
      if (item != null) {
        if (item.getElement() != null)
          if (old_node.getParent() == (item.getElement()).getParent()) {
            if (owner.canFocus(tmp)) {
              skipNext = true;
              return tmp;
            }
          }
      }
    }
    // The second pass finds the first focusable member of the new group that lies before
    // `current`, so focus lands at the start of that group instead of mid-group.
    if (!((new_node.getParent()) instanceof ContainerElement)) return current;

    for (int i = 0; i < currentIndex; i++) {
      Component tmp = aContainer.getComponent(i);
      ViewItem item = (ViewItem) ItemRegistry.getItem(tmp);
      if (item != null) {
        if (item.getElement() != null)
          if (new_node.getParent() == (item.getElement()).getParent()) {
            if (owner.canFocus(tmp)) {
              skipNext = true;
              return tmp;
            }
          }
      }
    }

    return current;
  }

  /**
   * Mirror of `nextCandidate` for backward traversal, with the same guards that return `current`
   * unchanged.
   */
  protected Component previousCandidate(Container aContainer, Component oldComponent, Component current, int currentIndex) {
    if (isDeepNested(oldComponent) || isDeepNested(current)) return current;

    ViewItem old_composite = (ViewItem) ItemRegistry.getItem(oldComponent);
    ViewItem new_composite = (ViewItem) ItemRegistry.getItem(current);
    if (old_composite == null || new_composite == null) return current;
    if (!old_composite.isGrouped()) return current;

    Element old_node = old_composite.getElement();
    Element new_node = new_composite.getElement();
    if (old_node == null || new_node == null) return current;
    if (old_node.getParent() == null || new_node.getParent() == null) return current;
    if (old_node.getParent() == new_node.getParent()) return current;
    if (!((old_node.getParent()) instanceof ContainerElement)) return current;

    // Scans backwards from just before `current` for the nearest focusable member of the old
    // group.
    for (int i = currentIndex - 1; i >= 0; i--) {
      Component tmp = aContainer.getComponent(i);
      ViewItem item = (ViewItem) ItemRegistry.getItem(tmp);
      if (item != null) {
        if (item.getElement() != null)
          if (old_node.getParent() == (item.getElement()).getParent()) {
            if (owner.canFocus(tmp)) {
              skipNext = true;
              return tmp;
            }
          }
      }
    }
    if (!((new_node.getParent()) instanceof ContainerElement)) return current;

    // Scans from the last component down to just after `current`, so the new group is entered at
    // its last focusable member.
    for (int i = aContainer.getComponentCount() - 1; i > currentIndex; i--) {
      Component tmp = aContainer.getComponent(i);
      ViewItem item = (ViewItem) ItemRegistry.getItem(tmp);
      if (item != null) {
        if (item.getElement() != null)
          if (new_node.getParent() == (item.getElement()).getParent()) {
            if (owner.canFocus(tmp)) {
              skipNext = true;
              return tmp;
            }
          }
      }
    }
    return current;

  }

  private boolean isDeepNested(Component comp) {
    // true if the item's element chain contains two nesting elements
    boolean isNested = false;
    ViewItem composite = (ViewItem) ItemRegistry.getItem(comp);
    if (composite != null) {
      Element node = composite.getElement();
      if (node != null) {
        int cnt = 0;
        // The loop stops at the topmost ancestor without counting it. A nesting element followed
        // directly by a parentless nesting root therefore counts only one and yields false.
        while (node.getParent() != null) {
          if (node instanceof NestingElement) cnt++;
          if (cnt == 2) {
            isNested = true;
            break;
          }
          node = node.getParent();
        }
      }
    }
    return isNested;
  }


}

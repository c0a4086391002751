/*
 * Stacks three named panels vertically. The toolbar goes at the top, sized by simulating how its
 * visible children wrap at the client width. The status panel sits at the bottom at its preferred
 * height, and the content panel fills the space between. The three panels must be added under the
 * `TOOLBAR_PANEL`, `CONTENT_PANEL` and `STATUS_PANEL` names before layout runs, because each one
 * is fetched from the map and dereferenced.
 */
package ch.talterio.jastine.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.HashMap;

public class PanelLayout implements LayoutManager {

  public static final String TOOLBAR_PANEL = "ToolbarPanel";
  public static final String CONTENT_PANEL = "ContentPanel";
  public static final String STATUS_PANEL = "StatusPanel";


  /**
   * Maps each constraint name to its panel. Adding a second panel under the same name replaces the
   * first.
   */
  private HashMap panels = new HashMap();

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public void layoutContainer(Container parent) {
    layoutPanels(parent);
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
    panels.put(name, comp);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return new Dimension(0, 0);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    // The preferred size is fixed and does not depend on the panels' contents.
    return new Dimension(800, 600);
  }

  private void layoutPanels(Container parent) {
    Insets insets = parent.getInsets();
    double clientWidth = parent.getSize().getWidth() - (insets.left + insets.right);
    double clientHeight = parent.getSize().getHeight() - (insets.top + insets.bottom);
    Container toolbarPanel = (Container) panels.get(TOOLBAR_PANEL);
    int hgap = 0;
    int vgap = 0;
    // The wrap simulation borrows gaps only from a `FlowLayout`. Any other toolbar layout is
    // measured with zero gaps.
    if (toolbarPanel.getLayout() instanceof FlowLayout) {
      FlowLayout toolbarPanelLayout = (FlowLayout) toolbarPanel.getLayout();
      hgap = toolbarPanelLayout.getHgap();
      vgap = toolbarPanelLayout.getVgap();
    }
    // Groesse vom Toolbar Panel ermitteln
    int x = insets.left;
    int y = insets.top;
    int newX = hgap;
    int currentRow = 1;
    int currentRowHeight = 0;
    // Records the row number of each child. Invisible children keep 0, so they belong to no row
    // and add no height.
    int rows[] = new int[toolbarPanel.getComponentCount()];
    for (int i = 0; i < toolbarPanel.getComponentCount(); i++) {
      Component comp = toolbarPanel.getComponent(i);
      if (comp.isVisible()) {
        Dimension size = comp.getPreferredSize();
        if (i > 0) {
          // Example: with client width 700, hgap 5 and three children 300 wide, the first reaches
          // x 310. The second fits at 615, and the third overflows and starts row 2, giving rows
          // {1,1,2}.
          if (newX + size.width > clientWidth) {
            currentRow++;
            newX = 0;
          }
        } else currentRow = 1;

        newX += size.width + hgap;
        rows[i] = currentRow;
      }
    }
    for (int i = 1; i <= currentRow; i++) {
      double maxHeight = 0;
      for (int index = 0; index < rows.length; index++) {
        if (rows[index] == i) {
          Component comp = toolbarPanel.getComponent(index);
          double comph = comp.getPreferredSize().getHeight();
          if (maxHeight < comph) {
            maxHeight = comph;
          }
        }
      }
      currentRowHeight += maxHeight;
    }
    // The toolbar height is the sum of each row's tallest child plus one vertical gap per row and
    // one extra. For example, two rows of height 25 with vgap 5 give 50 + 3*5 = 65.
    currentRowHeight = currentRowHeight + (currentRow + 1) * vgap;
    toolbarPanel.setBounds(x, y, (int) clientWidth, currentRowHeight);
    // Grösse vom Status Panels ermitteln
    Container statusPanel = (Container) panels.get(STATUS_PANEL);
    int statusHeight = (int) statusPanel.getPreferredSize().getHeight();
    statusPanel.setBounds(x, (int) clientHeight - statusHeight, (int) clientWidth, statusHeight);
    // Groesse vom ContentPanel ermitteln
    Container contentPanel = (Container) panels.get(CONTENT_PANEL);
    // The content panel takes whatever height remains between the toolbar and the status panel.
    contentPanel.setBounds(x, currentRowHeight, (int) clientWidth, (int) clientHeight - statusHeight - currentRowHeight);
  }

}

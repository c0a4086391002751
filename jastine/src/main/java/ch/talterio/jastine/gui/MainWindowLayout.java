/*
 * Stacks up to three children vertically: the one added under the toolbar constraint goes across
 * the top at its preferred height, the status one across the bottom at its preferred height, and
 * the content fills the space left between them. The add methods record each child in its slot and
 * removeLayoutComponent empties it again. Layout and sizing read these slots and skip any slot
 * that is empty or holds a hidden component.
 */
package ch.talterio.jastine.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Layout of a main window's content: the tool bar panel ("ToolbarPanel") at the top in its
 * preferred height, the status panel ("StatusPanel") at the bottom, the content ("ContentPanel")
 * in the space between.
 */
public class MainWindowLayout implements LayoutManager2 {

	public static final String TOOLBAR = "ToolbarPanel";
	public static final String CONTENT = "ContentPanel";
	public static final String STATUS = "StatusPanel";

	private Component toolbar;
	private Component content;
	private Component status;

	public void addLayoutComponent(Component comp, Object constraints) {
		if (TOOLBAR.equals(constraints)) {
			toolbar = comp;
		} else if (STATUS.equals(constraints)) {
			status = comp;
		} else {
			content = comp;
		}
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
		if (comp == toolbar) {
			toolbar = null;
		}
		if (comp == content) {
			content = null;
		}
		if (comp == status) {
			status = null;
		}
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int x = in.left;
		int width = parent.getWidth() - in.left - in.right;
		int top = in.top;
		int bottom = parent.getHeight() - in.bottom;
		if (visible(toolbar)) {
			int h = toolbar.getPreferredSize().height;
			toolbar.setBounds(x, top, width, h);
			top += h;
		}
		if (visible(status)) {
			int h = status.getPreferredSize().height;
			status.setBounds(x, bottom - h, width, h);
			bottom -= h;
		}
		if (visible(content)) {
			// When the toolbar and status together are taller than the parent, the content gets
			// height zero instead of a negative one: a 40 high parent with parts of 30 and 20
			// gives 0, not -10.
			content.setBounds(x, top, width, Math.max(0, bottom - top));
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}

	private Dimension size(Container parent, boolean preferred) {
		int w = 0;
		int h = 0;
		Component[] parts = { toolbar, content, status };
		for (int i = 0; i < parts.length; i++) {
			if (visible(parts[i])) {
				Dimension d = preferred ? parts[i].getPreferredSize() : parts[i].getMinimumSize();
				w = Math.max(w, d.width);
				// Heights add up because the parts are stacked, while the width is that of the
				// widest part: 300x30 and 200x400 give 300x430 before insets.
				h += d.height;
			}
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	private static boolean visible(Component c) {
		return c != null && c.isVisible();
	}
}

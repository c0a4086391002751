/*
 * Builds a focusable cell that holds a ScrollContent, with an editor and optional text.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.edit.Editor;
import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.ScrollContent;

import java.awt.Rectangle;

public class ScrollPanel extends Cell {

	/**
	 * Width 19 is passed here and height 19 is added by the next constructor, which gives a 19 by
	 * 19 cell.
	 */
	public ScrollPanel(Table table, int x, int y, Editor ed) {
		this(table,x,y,19,ed);
	}

	public ScrollPanel(Table table, int x, int y, int width, Editor ed) {
		this(table,x,y,width,19,ed,null);
	}

	public ScrollPanel(Table table, int x, int y, int width, int height, Editor ed) {
		this(table,x,y,width,height,ed,null);
	}

	/**
	 * Bounds, content, editor, text and focus are all set before init is called.
	 */
	public ScrollPanel(Table table, int x, int y, int width, int height, Editor ed, String text) {
		setCellBounds(new Rectangle(x,y,width,height));
		setContent(new ScrollContent());
		setEditor(ed);
		setText(text);
		setCellFocusable(true);
		init();
	}

	public ScrollPanel self() {
		return this;
	}

}

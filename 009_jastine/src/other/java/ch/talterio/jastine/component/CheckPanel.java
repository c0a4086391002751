/*
 * Builds a focusable check cell that holds a CheckContent. The shorter constructors supply
 * defaults and forward to the full constructor: a height of 19, a null text, and a width of 19 for
 * the shortest form.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.edit.Editor;
import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.CheckContent;

import java.awt.Rectangle;

public class CheckPanel extends Cell {

	/**
	 * Width and height both default to 19, so CheckPanel(t,0,0,ed,true) covers a 19 by 19 area.
	 */
	public CheckPanel(Table table, int x, int y, Editor ed, boolean tick) {
		this(table,x,y,19,ed,tick);
	}

	public CheckPanel(Table table, int x, int y, int width, Editor ed, boolean tick) {
		this(table,x,y,width,19,ed,null,tick);
	}

	public CheckPanel(Table table, int x, int y, int width, int height, Editor ed, boolean tick) {
		this(table,x,y,width,height,ed,null,tick);
	}

	/**
	 * Sets bounds, content, editor, text, focus and mode 256 in that order, then calls init last.
	 */
	public CheckPanel(Table table, int x, int y, int width, int height, Editor ed, String text, boolean tick) {
		setCellBounds(new Rectangle(x,y,width,height));
		setContent(new CheckContent());
		setEditor(ed);
		setText(text);
		setCellFocusable(true);
		setMode(256);
		init();
	}

	public CheckPanel self() {
		return this;
	}

}

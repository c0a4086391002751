/*
 * Builds a focusable date cell backed by a DateAreaContent, optionally with a custom date pattern.
 * Every constructor ends in build, with a height of 19 when none is given and a null pattern
 * unless one is passed.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.edit.Editor;
import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.DateAreaContent;

import java.awt.Rectangle;

public class DateArea extends Cell {

	public DateArea(Table table, int x, int y, int width, Editor ed) {
		this(table,x,y,width,ed,null);
	}

	/**
	 * Calls build directly with height 19 and no pattern instead of chaining to another
	 * constructor.
	 */
	public DateArea(Table table, int x, int y, int width, Editor ed, String text) {
		build(x,y,width,19,ed,text,null);
	}

	public DateArea(Table table, int x, int y, int width, int height, Editor ed, String text) {
		this(table,x,y,width,height,ed,text,null);
	}

	/**
	 * The height argument is passed to build as given.
	 */
	public DateArea(Table table, int x, int y, int width, int height, Editor ed, String text, String pattern) {
		build(x,y,width,height,ed,text,pattern);
	}

	/**
	 * Configures bounds, content, editor, text, focus and mode 256, and calls init only after all
	 * of them.
	 */
	private void build(int x, int y, int width, int height, Editor ed, String text, String pattern) {
		setCellBounds(new Rectangle(x,y,width,height));
		DateAreaContent content = new DateAreaContent();
		// With a null pattern no custom date format is set on the content.
		if(pattern != null)
			content.setCustomDateFormat(pattern);
		setContent(content);
		setEditor(ed);
		setText(text);
		setCellFocusable(true);
		setMode(256);
		init();
	}

	public DateArea self() {
		return this;
	}

}

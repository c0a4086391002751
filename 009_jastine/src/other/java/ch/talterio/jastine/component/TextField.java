/*
 * Builds a focusable text cell with a TextContent, an editor and optional text. The shorter
 * constructors fill in a height of 19 and a null text before reaching the full constructor.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.edit.Editor;
import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.TextContent;

import java.awt.Rectangle;

public class TextField extends Cell {

	/**
	 * Creates a bare cell with no bounds or content, and does not call init.
	 */
	public TextField() {
	}

	public TextField(Table table, int x, int y, int width, Editor ed) {
		this(table,x,y,width,19,ed);
	}

	public TextField(Table table, int x, int y, int width, Editor ed, String text) {
		this(table,x,y,width,19,ed,text);
	}

	public TextField(Table table, int x, int y, int width, int height, Editor ed) {
		this(table,x,y,width,height,ed,null);
	}
	
	/**
	 * The content is created first but attached only after the bounds are set. init is called
	 * last, after mode 256 is set.
	 */
	public TextField(Table table, int x, int y, int width, int height, Editor ed, String text) {
		TextContent content = new TextContent();
		setCellBounds(new Rectangle(x,y,width,height));
		setContent(content);
		setEditor(ed);
		setText(text);
		setCellFocusable(true);
		setMode(256);
		init();
	}

	public TextField self() {
		return this;
	}

}

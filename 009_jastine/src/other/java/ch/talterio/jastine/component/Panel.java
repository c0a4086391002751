/*
 * Builds a cell that holds a PanelContent at the given bounds, with an editor and optional text.
 * Unlike most cells here, it is not made focusable.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.edit.Editor;
import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.PanelContent;

import java.awt.Rectangle;

public class Panel extends Cell {

	/**
	 * Passes 19 as the width, and the next constructor adds 19 as the height, so Panel(t,5,5,ed)
	 * covers a 19 by 19 area.
	 */
	public Panel(Table table, int x, int y, Editor ed) {
		this(table,x,y,19,ed);
	}

	public Panel(Table table, int x, int y, int width, Editor ed) {
		this(table,x,y,width,19,ed,null);
	}

	public Panel(Table table, int x, int y, int width, int height, Editor ed) {
		this(table,x,y,width,height,ed,null);
	}

	/**
	 * Sets bounds, content, editor and text, then calls init last.
	 */
	public Panel(Table table, int x, int y, int width, int height, Editor ed, String text) {
		setCellBounds(new Rectangle(x,y,width,height));
		setContent(new PanelContent());
		setEditor(ed);
		setText(text);
		init();
	}

	public Panel self() {
		return this;
	}
	
}

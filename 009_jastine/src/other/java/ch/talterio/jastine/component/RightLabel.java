/*
 * Builds a focusable text cell whose TextContent aligns its text to the right. The shorter
 * constructors supply a height of 19 and a null text. They end in the full constructor, which
 * configures the cell and calls init last.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.edit.Editor;
import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.TextContent;

import java.awt.Rectangle;
import javax.swing.SwingConstants;

public class RightLabel extends Cell {

	public RightLabel(Table table, int x, int y, int width, Editor ed) {
		this(table,x,y,width,19,ed);
	}

	public RightLabel(Table table, int x, int y, int width, int height, Editor ed) {
		this(table,x,y,width,height,ed,null);
	}

	public RightLabel(Table table, int x, int y, int width, Editor ed, String text) {
		this(table,x,y,width,19,ed,text);
	}

	public RightLabel(Table table, int x, int y, int width, int height, Editor ed, String text) {
		setCellBounds(new Rectangle(x,y,width,height));
		TextContent content = new TextContent();
		// The alignment is set on the content before the content is attached, so it is already in
		// place when init runs.
		content.setHorizontalAlignment(SwingConstants.RIGHT);
		setContent(content);
		setEditor(ed);
		setText(text);
		setCellFocusable(true);
		// Uses mode 1 here, whereas TextField uses 256 with the same content type.
		setMode(1);
		init();
	}
	
	public RightLabel self() {
		return this;
	}

}

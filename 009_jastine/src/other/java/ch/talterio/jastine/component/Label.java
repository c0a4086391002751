/*
 * Builds a label cell whose LabelContent carries the caption text. The constructors fill in a
 * height of 19 and transparent true when these are omitted, then reach the full constructor, which
 * sets mode 128.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.tableedit.RowListener;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.LabelContent;

import java.awt.Rectangle;

public class Label extends Cell {

	/**
	 * Leaves bounds and content unset and does not call init.
	 */
	public Label() {
	}

	public Label(RowListener l, int x, int y, int width, String text) {
		this(l,x,y,width,text,true);
	}
	
	public Label(RowListener l, int x, int y, int width, int height, String text) {
		this(l,x,y,width,height,text,true);
	}

	public Label(RowListener l, int x, int y, int width, String text, boolean transparent) {
		this(l,x,y,width,19,text,transparent);
	}
	
	public Label(RowListener l, int x, int y, int width, int height, String text, boolean transparent) {
		setCellBounds(new Rectangle(x,y,width,height));
		LabelContent content = new LabelContent();
		content.setCaption(text);
		// Opacity is the inverse of the transparent flag, so the default of true gives a
		// non-opaque content.
		content.setOpaque(!transparent);
		setMode(128);
		setContent(content);		
		init();
	}

	public Label self() {
		return this;
	}

}

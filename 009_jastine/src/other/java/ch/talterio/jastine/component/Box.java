/*
 * Defines a focusable cell that puts a BoxContent at the given bounds. The constructor sets
 * bounds, content and focus, then calls init last. self returns this instance typed as Box.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.BoxContent;
import ch.talterio.jastine.tableedit.view.cell.Cell;

import java.awt.Rectangle;

public class Box extends Cell {

	public Box(Table table, int x, int y, int width, int height) {
		setCellBounds(new Rectangle(x,y,width,height));
		setContent(new BoxContent());
		setCellFocusable(true);
		init();
	}
	
	public Box self() {
		return this;
	}

}

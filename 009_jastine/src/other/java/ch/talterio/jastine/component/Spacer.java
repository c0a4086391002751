/*
 * Builds a cell that holds only a SpacerContent at the given bounds. No editor, text or focus is
 * set before init is called.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.SpacerContent;

import java.awt.Rectangle;

public class Spacer extends Cell {

	public Spacer(Table table, int x, int y, int width, int heigth) {
		setCellBounds(new Rectangle(x,y,width,heigth));
		setContent(new SpacerContent());
		init();
	}
	
	public Spacer self() {
		return this;
	}

}

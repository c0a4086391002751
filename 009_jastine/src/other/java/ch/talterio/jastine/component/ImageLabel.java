/*
 * Builds an image cell with zero-size bounds at the given position, holding an ImageContent. The
 * editor is optional.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.edit.Editor;
import ch.talterio.jastine.tableedit.RowListener;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.ImageContent;

import java.awt.Image;
import java.awt.Rectangle;

public class ImageLabel extends Cell {

	public ImageLabel(RowListener l, int x, int y) {
		this(l,x,y,null);
	}

	public ImageLabel(RowListener l, int x, int y, Editor ed) {
		ImageContent label = new ImageContent();
		setCellBounds(new Rectangle(x,y,0,0));
		setContent(label);
		// A null editor skips setEditor entirely, so the cell is initialised without one.
		if(ed != null)
			setEditor(ed);
		init();
	}
	
	/**
	 * Hands the image to the ImageContent created in the constructor. The cast relies on that
	 * content still being the cell's content.
	 */
	public void setImage(Image i, double width, double height) {
		((ImageContent) getContent()).setImage(i);
	}

	public ImageLabel self() {
		return this;
	}

}

/*
 * Builds a focusable choice cell whose ChoiceContent gets a getter Accessor and a setter Accessor.
 * The shorter constructor passes a null text to the full one.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.binding.Accessor;
import ch.talterio.jastine.binding.ItemSource;
import ch.talterio.jastine.edit.Editor;
import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.ChoiceContent;

import java.awt.Rectangle;

public class ChoiceBox extends Cell {
	
	public ChoiceBox(Table table, int x, int y, int width, int height, Editor ed, Accessor getter, Accessor setter, ItemSource items) {
		this(table,x,y,width,height,ed,null,getter,setter,items);
	}

	/**
	 * The accessors go onto the content before setContent, so the cell receives content that is
	 * already wired. init runs only after the editor, text and focus are set.
	 */
	public ChoiceBox(Table table, int x, int y, int width, int height, Editor ed, String text, Accessor getter, Accessor setter, ItemSource items) {
		setCellBounds(new Rectangle(x,y,width,height));
		ChoiceContent content = new ChoiceContent();
		content.setAccessors(getter,setter);
		setContent(content);
		setEditor(ed);
		setText(text);
		setCellFocusable(true);
		init();
	}

	public ChoiceBox self() {
		return this;
	}

}

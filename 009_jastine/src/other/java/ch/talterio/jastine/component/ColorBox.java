/*
 * Builds a cell that holds a ColorBoxContent, with an optional background color and a content
 * spacing. Every constructor except the last only fills in defaults and funnels into the last one:
 * height 19 when omitted, null text, null color, and a spacing of 2. For example,
 * ColorBox(t,0,0,40,ed,Color.RED) becomes height 19, text null, color red and spacing 2.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.edit.Editor;
import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.ColorBoxContent;

import java.awt.Color;
import java.awt.Rectangle;

public class ColorBox extends Cell {

	public ColorBox(Table table, int x, int y, int width, Editor ed) {
		this(table,x,y,width,19,ed,null,null);
	}

	public ColorBox(Table table, int x, int y, int width, Editor ed, Color color) {
		this(table,x,y,width,19,ed,null,color);
	}

	public ColorBox(Table table, int x, int y, int width, Editor ed, String text) {
		this(table,x,y,width,19,ed,text,null);
	}

	public ColorBox(Table table, int x, int y, int width, Editor ed, String text, Color color) {
		this(table,x,y,width,19,ed,text,color);
	}

	public ColorBox(Table table, int x, int y, int width, int height, Editor ed) {
		this(table,x,y,width,height,ed,null,null);
	}

	public ColorBox(Table table, int x, int y, int width, int height, Editor ed, int spacing) {
		this(table,x,y,width,height,ed,null,null,spacing);
	}

	public ColorBox(Table table, int x, int y, int width, int height, Editor ed, String text) {
		this(table,x,y,width,height,ed,text,null);
	}

	/**
	 * Supplies the default spacing of 2 that all constructors without a spacing argument end up
	 * with.
	 */
	public ColorBox(Table table, int x, int y, int width, int height, Editor ed, String text, Color color) {
		this(table,x,y,width,height,ed,text,color,2);
	}

	public ColorBox(Table table, int x, int y, int width, int height, Editor ed, String text, Color color, int spacing) {
		ColorBoxContent mgr = new ColorBoxContent();
		// A null color leaves the cell's opacity and background as they are. Only a given color
		// makes the cell opaque and paints that background.
		if(color != null) {
			setOpaque(true);
			setBackground(color);
		}
		// Spacing is set on the content before the content is handed to the cell with setContent.
		mgr.setSpacing(spacing);
		setCellBounds(new Rectangle(x,y,width,height));
		setContent(mgr);
		setEditor(ed);
		setText(text);
		setStyle(256);
		init();
	}

	public ColorBox self() {
		return this;
	}

}

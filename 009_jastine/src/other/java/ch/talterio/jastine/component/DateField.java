/*
 * Builds a focusable date cell backed by a DateContent. There are two main constructors. One takes
 * an explicit pattern string. The other takes a flag that, when true, uses the pattern of the
 * application's SHORT date format. The remaining constructors fill in a height of 19, a null text
 * or a false flag and forward to one of them.
 */
package ch.talterio.jastine.component;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.edit.Editor;
import ch.talterio.jastine.tableedit.Table;
import ch.talterio.jastine.tableedit.view.cell.Cell;
import ch.talterio.jastine.tableedit.view.cell.DateContent;

import java.awt.Rectangle;
import java.text.DateFormat;

public class DateField extends Cell {
	
	public DateField(Table table, int x, int y, int width, int height, Editor ed) {
		this(table,x,y,width,height,ed,false);
	}

	public DateField(Table table, int x, int y, int width, Editor ed, String text, String pattern) {
		this(table,x,y,width,19,ed,text,pattern);
	}

	/**
	 * First builds the cell with no custom format through the flag-based chain, then applies the
	 * pattern to the content. For this constructor the pattern is therefore set after init has
	 * already run.
	 */
	public DateField(Table table, int x, int y, int width, Editor ed, String pattern) {
		this(table,x,y,width,ed,false);
		if(pattern != null)
			((DateContent) getContent()).setCustomDateFormat(pattern);
	}

	public DateField(Table table, int x, int y, int width, Editor ed) {
		this(table,x,y,width,ed,false);
	}

	public DateField(Table table, int x, int y, int width, Editor ed, boolean defaultFormat) {
		this(table,x,y,width,19,ed,defaultFormat);
	}

	public DateField(Table table, int x, int y, int width, Editor ed, String text, boolean defaultFormat) {
		this(table,x,y,width,19,ed,text,defaultFormat);
	}

	/**
	 * The height argument is passed on to the main constructor.
	 */
	public DateField(Table table, int x, int y, int width, int height, Editor ed, boolean defaultFormat) {
		// Passing null text together with a boolean selects the flag-based main constructor rather
		// than the pattern-based one.
		this(table,x,y,width,height,ed,null,defaultFormat);
	}

	/* main constructor */
	public DateField(Table table, int x, int y, int width, int height, Editor ed, String text, String pattern) {
		setCellBounds(new Rectangle(x,y,width,height));
		DateContent content = new DateContent();
		setContent(content);
		if(pattern != null)
			content.setCustomDateFormat(pattern);
		setEditor(ed);
		setText(text);
		setCellFocusable(true);
		setMode(256);
		init();
	}

	/* main constructor */
	public DateField(Table table, int x, int y, int width, int height, Editor ed, String text, boolean defaultFormat) {
		setCellBounds(new Rectangle(x,y,width,height));
		DateContent content = new DateContent();
		setContent(content);
		// The pattern string is read from Application.current().formats() once, while the field is
		// being constructed.
		if(defaultFormat)
			content.setCustomDateFormat(Application.current().formats().dateFormat(DateFormat.SHORT).toPattern());
		setEditor(ed);
		setText(text);
		setCellFocusable(true);
		setMode(256);
		init();
	}

	public DateField self() {
		return this;
	}

}

/*
 * Displays fixed text in a LabelItem inside a form rectangle, with no data element bound. The
 * overloads default height to 19 and transparent to true.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.LabelItem;
import ch.talterio.jastine.gui.ChangeNotifier;

import java.awt.Rectangle;

public class TextPanel extends FormField {

	/**
	 * Does no setup at all.
	 */
	public TextPanel() {
	}

	public TextPanel(ChangeNotifier page, int xpos, int ypos, int width, String text) {
		this(page, xpos, ypos, width, text, true);
	}

	public TextPanel(ChangeNotifier page, int xpos, int ypos, int width, int height, String text) {
		this(page, xpos, ypos, width, height, text, true);
	}

	public TextPanel(ChangeNotifier page, int xpos, int ypos, int width, String text, boolean transparent) {
		this(page, xpos, ypos, width, 19, text, transparent);
	}

	/**
	 * transparent is inverted into setOpaque: true gives a see-through label and false an opaque
	 * one. Style 128 is set before the component is installed, whereas the other widgets set their
	 * style afterwards.
	 */
	public TextPanel(ChangeNotifier page, int xpos, int ypos, int width, int height, String text, boolean transparent) {

		this.setArea(new Rectangle(xpos, ypos, width, height));
		LabelItem item = new LabelItem();
		item.setLabelText(text);
		item.setOpaque(!transparent);
		this.setStyle(128);
		this.setComponent(item);
		this.reset();
	}


	public TextPanel self() {
		return this;
	}
}

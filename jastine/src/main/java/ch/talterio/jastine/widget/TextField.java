/*
 * Wraps a FormTextField as an editable form field in a given rectangle, bound to a data element
 * with an optional label. The width-only constructors default height to 19, and all of them chain
 * to the full constructor.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.DataElement;

import java.awt.Rectangle;

public class TextField extends FormField {

	/**
	 * Does no setup: no area, component or data element is set, and reset() is not called.
	 */
	public TextField() {
	}

    public TextField(VisualFormPage page, int xpos, int ypos, int width, DataElement field) {
		this(page, xpos, ypos, width, 19, field);
	}

    public TextField(VisualFormPage page, int xpos, int ypos, int width, DataElement field, String text) {
		this(page, xpos, ypos, width, 19, field, text);
	}

    public TextField(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field) {
		this(page, xpos, ypos, width, height, field, null);
	}

    /**
     * The item is created before the area is set and installed as the component afterwards. Style
     * 256 and reset() come last.
     */
    public TextField(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text) {
        FormTextField item = new FormTextField();

        this.setArea(new Rectangle(xpos, ypos, width, height));
        this.setComponent(item);
        this.setDataElement(field);
        this.setLabel(text);
        this.setEditable(true);
        this.setStyle(256);
        this.reset();
    }


	public TextField self() {
		return this;
	}
}

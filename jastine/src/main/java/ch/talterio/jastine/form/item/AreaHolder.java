package ch.talterio.jastine.form.item;

import java.awt.Rectangle;

/** Something placed on a form page at an area given in form units. */
public interface AreaHolder {

	void setArea(Rectangle area);

	Rectangle getArea();
}

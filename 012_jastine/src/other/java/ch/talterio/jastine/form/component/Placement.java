package ch.talterio.jastine.form.component;

import java.awt.Rectangle;

/**
 * Interfacette für alle GUI-Elementet, dessen Postionierung manipuliert werden soll
 */
public interface Placement
{
	void setRect(Rectangle rect);

	Rectangle getRect();

	/**
	 * Index of the element within its placement order.
	 */
	void setIndex(int i);

	int getIndex();

	void reset();

}

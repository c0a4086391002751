package ch.talterio.jastine.pub.gr.jur.guidelines;

import ch.talterio.jastine.PopupView;

import java.net.URL;

/**
 * Definiert einen Handler, der On the fly die entsprechenden Richtlinten in den
 * Popupview lädt.
 * 
 */
public interface GuidelinesHandler {

	/**
	 * Loads the content found under base and name into the given popup view.
	 */
	void open(URL base, String name, PopupView popupview);

	void run();

}

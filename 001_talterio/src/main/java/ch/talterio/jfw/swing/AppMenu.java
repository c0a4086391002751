package ch.talterio.jfw.swing;

/** A resource-key menu under the name gr.nat's Start uses (see ch.talterio.jfw.ui.Menu). */
public class AppMenu extends ch.talterio.jfw.ui.Menu {

	public AppMenu(String key) {
		super(key);
	}

	/** An empty submenu; Start fills it and replaces it when it is used. */
	public AppMenu() {
		super("");
	}
}

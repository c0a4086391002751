package ch.talterio.jastine.navigation;

import ch.talterio.jastine.model.ComponentBuilder;

/**
 * The page spec or target of a link to a table (gui.JstFormComponentFactory gives a table cell's
 * PageLinkButton one of each): a {@link PageTarget} of the given type for the table, with its text,
 * format flags (mode) and the print setting the printer hook shows it with.
 */
public class ItemInfo extends PageTarget {

	private final Object setting;

	public ItemInfo(int type, Object setting, ComponentBuilder component, String text) {
		// The setting is fixed at construction; the other fields go through PageTarget's setters
		// and can still change.
		this.setting = setting;
		setType(type);
		setComponent(component);
		setText(text);
	}

	public ItemInfo(int type, Object setting, ComponentBuilder component, String text, int mode) {
		this(type, setting, component, text);
		// The mode holds the link's format flags.
		setMode(mode);
	}

	/** The print setting handed on with the link (TaxManager.getPrinterHook().getPrintSetting). */
	public Object getSetting() {
		return setting;
	}
}

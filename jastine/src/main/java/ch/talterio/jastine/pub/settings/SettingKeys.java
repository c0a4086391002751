package ch.talterio.jastine.pub.settings;

/**
 * Settings keys of the main window's panels: the sizes of the form panel and of the page panel
 * below or beside the content.
 */
public interface SettingKeys {
	/**
	 * Changing a key string means a size stored under the old key is no longer read.
	 */
	String FORM_PANEL_SIZE = "panel.size.form";
	String BOTTOM_PANEL_SIZE = "panel.size.bottom";
	String SIDE_PANEL_SIZE = "panel.size.side";
}

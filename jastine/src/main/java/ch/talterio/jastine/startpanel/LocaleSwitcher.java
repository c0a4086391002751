/*
 * Item listener for a combo box that maps the selected entry to a Locale. When that locale differs
 * from the stored "Locale" setting, it shows a restart message, stores and saves the new locale,
 * and exits the application.
 */
package ch.talterio.jastine.startpanel;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.Dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Listener for switching the current locale to another locale at run time.
 *
 */
public class LocaleSwitcher implements ItemListener {
	static final Logger LOG = Logger.getLogger("ch.talterio.jastine.gui.startPAnel.JstLocaleSwitcher");

	private HashMap<String, Locale> localeMap;
	
	public LocaleSwitcher(HashMap<String, Locale> localeMap) {
		super();
		this.localeMap = localeMap;
	}
	
	/**
	 *	After changing the language we need to restart the application
	 */
	private void restartWithLocale(final Locale locale)
	{
		// Deferred to the event thread. The message is shown first, then the setting is written
		// and saved, and exit comes last so the saved value is kept.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				Dialogs.showMessage(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getApplicationName(), "_startPanel.Neustart");
				Settings.getInstance().setValue("Locale", locale);
				LOG.info("Application shutdown for user restart. Switched Language to:" + locale.getDisplayLanguage());	  
				Settings.getInstance().save();
				JfwApplication.thisApp.exit(0);
			}
		});
	}

	public void itemStateChanged(ItemEvent e) {
		// Changing the selection fires DESELECTED for the old item and SELECTED for the new one;
		// only the new item is acted on.
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}
		ComboBox combo = (ComboBox) e.getSource();
		// Keys are the combo's items; an item missing from the map yields null and nothing
		// happens.
		Locale locale = localeMap.get(combo.getSelectedItem());
		// Choosing the locale that is already stored triggers no restart.
		if ( locale != null && !Settings.getInstance().getValue("Locale").equals(locale)) {
			restartWithLocale(locale);
		}
	}

}

/*
 * Common base for a start panel. It gathers its settings into a StartPanelConfig and builds a
 * StartPanelController from that config, itself as the callbacks and a panel made by the subclass.
 * Subclasses supply the width, title, file template, background colour and panel, and may narrow
 * the create and open permissions. Switching language stores the chosen locale, saves the settings
 * and restarts the application.
 */
package ch.talterio.jastine.startPanel;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Messages;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public abstract class StartPanelBase implements StartPanelCallbacks {

	static final Logger LOG = Logger.getLogger(StartPanelBase.class.getName());

	private StartPanelController controller = null;
	private StartPanelConfig config;
	private HashMap<String,Locale> localesByName;

	public StartPanelBase() {
		super();
		// The abstract getters and createPanel run here, inside the superclass constructor, so
		// subclass overrides must not rely on the subclass's own instance fields, which are not
		// yet initialised.
		this.config = new StartPanelConfig(
				getPreferredWidth(),
				getTitle(),
				getFileTemplate(),
				getBackgroundColor(),
				isCreateAllowed(),
				isOpenAllowed(),
				hasYearUpdate()
				);
		this.controller = new StartPanelController(this.config, this, createPanel() );
	}

	/**
	 * Uses the given config as it is, but createPanel is still called here.
	 */
	public StartPanelBase(StartPanelConfig config) {
		this.config = config;
		this.controller = new StartPanelController(this.config, this, createPanel() );
	}
	
	public StartPanelController getController() {
		return controller;
	}
	
	@Override
	public void setLocales(HashMap<String, Locale> localesByName) {
		this.localesByName = localesByName;
	}

	@Override
	public void switchLanguage(final String language) {
		// Deferred to the Swing event thread. setLocales must have run before this, since the map
		// is read without a null check.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Locale locale = localesByName.get(language);
				// Acts only for a known language name whose locale differs from the stored Locale
				// setting; otherwise nothing happens.
				if (locale != null && ! Settings.getInstance().get("Locale").equals(locale)) {
					MessageBox.showInfo(JfwApplication.thisApp.getMainWindow(), JfwApplication.thisApp.getProductName(), "_startPanel.Neustart");
					Settings.getInstance().put("Locale", locale);
					if (JfwApplication.thisApp.isMode("develop")) {
						MessageBox.showMessage(
								"DEVELOP MODUS",
								"Ein Neustart ist im DEVELOP-Modus nicht möglich");
						LOG.warn("Tried Restart in develop mode.");
					}
					LOG.info("Application restart. Switched Language to:"+ locale.getDisplayLanguage());
					Settings.getInstance().save();
					try {
						// Looks up a class by name and invokes its parameterless method with a
						// null target, which works only for a static method.
						final Class<?> klass = Class
						.forName("ch.talterio.jfw.update.C.F");
						final Method m = klass
						.getDeclaredMethod("runRestartInstance",
								(Class[]) null);
						m.invoke((Object[]) null, (Object[]) null);
					} catch (final Exception e) {
						LOG.warn("Restart failed: ", e);
					} finally {
						// Runs whether or not the reflective call succeeded, so the application
						// exits with status 0 after every switch that reaches this point.
						JfwApplication.exit(0);
					}
				}
			}
		});		
	}

	private boolean hasYearUpdate() {
		// Only the exact string "true" counts; a missing property or any other value yields false.
		if ("true".equals(Messages.getInstance().getProperty("isYearUpdateAvailable")))
			return true;

		return false;
	}

	protected boolean isCreateAllowed() {
		return true;
	}

	protected boolean isOpenAllowed() {
		return true;
	}

	protected abstract int getPreferredWidth();
	protected abstract String getTitle();
	protected abstract ch.talterio.jfw.file.JfwFile getFileTemplate();
	protected abstract Color getBackgroundColor();
	protected abstract JfwPanel createPanel();

}

/*
 * Base for start-panel controllers. Subclasses supply the year, document name, configuration,
 * accent color and main panel, and the constructor bundles them into a StartPanelSection and
 * builds the MigrationStartPanel around it. The no-arg constructor calls these abstract methods
 * before the subclass constructor body runs, so the overrides must not rely on subclass fields.
 * changeLocale stores the new locale and restarts the application. It needs setLocales to have
 * supplied the name-to-locale map first.
 */
package ch.talterio.jastine.startpanel;

import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.config.PersistenceProperties;
import ch.talterio.jfw.gui.ContainerPanel;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public abstract class AbstractMigrationController implements LocaleSwitchable {
	static final Logger LOG = Logger.getLogger(AbstractMigrationController.class.getName());
	private MigrationStartPanel controller;
	private StartPanelSection restartConfig;
	private HashMap<String, Locale> locales;

	public AbstractMigrationController() {
		// The selection and further flags come from overridable defaults, and the year-update flag
		// comes from localization.
		restartConfig = new StartPanelSection(this.getYear(), this.getDocumentName(), this.getConfig(), this.getAccentColor(), isSelectionAllowed(), isFurtherAllowed(), isYearUpdateAvailable());
		controller = new MigrationStartPanel(restartConfig, this, createMainPanel());
	}

	/**
	 * Uses the given section as it is; only createMainPanel is still called.
	 */
	public AbstractMigrationController(StartPanelSection s) {
		restartConfig = s;
		controller = new MigrationStartPanel(s, this, createMainPanel());
	}

	public MigrationStartPanel getController() {
		return controller;
	}

	@Override
	public void setLocales(HashMap<String, Locale> locales) {
		this.locales = locales;
	}

	@Override
	public void changeLocale(final String localeName) {

		// Deferred to the event dispatch thread because the work shows dialogs.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				// An unknown name yields null and nothing happens; if setLocales was never called,
				// this lookup throws a NullPointerException.
				Locale locale = locales.get(localeName);

				// Choosing the locale that is already stored causes no restart.
				if (locale != null && !Settings.getInstance().getValue("Locale").equals(locale)) {

					Dialogs.showInfo(JfwApplication.thisApp.getMainFrame(), (JfwApplication.thisApp.getAppTitle()), "_startPanel.Neustart");

					// The locale is stored and saved before the restart, so the next start uses
					// it.
					Settings.getInstance().setValue("Locale", locale);
					if (JfwApplication.thisApp.hasOption("develop")) {
						Dialogs.showMessage("DEVELOP MODUS", "Ein Neustart ist im DEVELOP-Modus nicht m\u00f6glich");
						LOG.warn("Tried Restart in develop mode.");
					}

					LOG.info("Application restart. Switched Language to:" + locale.getDisplayLanguage());
					Settings.getInstance().save();

					// Neustart über den Updater, der per Reflection geladen wird; die Anwendung wird in jedem Fall beendet
					try {
						// The class is loaded by name and its declared no-argument method
						// runRestartInstance is invoked with a null target, which only works for a
						// static method.
						String className = "ch.talterio.jfw.update.C.F";
						Class<?> remoteUpdaterClass;
						remoteUpdaterClass = Class.forName(className);
						Method getInstance = remoteUpdaterClass.getDeclaredMethod("runRestartInstance", (Class<?>[]) null);
						getInstance.invoke((Object[]) null, (Object[]) null);
					} catch (Exception ex) {
						LOG.warn("Restart failed: ", ex);

					} finally {
						// The application exits whether the restart call succeeds or throws.
						JfwApplication.exit(0);
					}
				}
			}

		});

	}

	private boolean isYearUpdateAvailable() {

		// Only the exact string "true" counts; a missing or different value gives false.
		if ("true".equals(Localization.getInstance().getString("isYearUpdateAvailable"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Default hooks return true; subclasses override them to restrict the start panel.
	 */
	protected boolean isSelectionAllowed() {
		return true;

	}

	protected boolean isFurtherAllowed() {
		return true;
	}

	abstract protected int getYear();

	abstract protected String getDocumentName();

	abstract protected PersistenceProperties getConfig();

	abstract protected Color getAccentColor();

	abstract protected ContainerPanel createMainPanel();

}

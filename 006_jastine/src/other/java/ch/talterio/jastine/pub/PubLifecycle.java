package ch.talterio.jastine.pub;

import ch.talterio.jastine.ProgramState;
import ch.talterio.jastine.pub.preferences.PubPreferences;
import ch.talterio.jastine.pub.prefkeys.PreferenceKeys;
import ch.talterio.jastine.pub.prefkeys.applet.AppletPreferenceKeys;
import ch.talterio.jastine.pub.prefkeys.application.ApplicationPreferenceKeys;
import ch.talterio.jastine.pub.prefkeys.browserplugin.BrowserPluginPreferenceKeys;
import ch.talterio.jfw.Environment;
import ch.talterio.jfw.PreferenceRegistry;

/**
 * <em>Class for instantiating and releasing project resources for publishing.</em>
 */
public class PubLifecycle {

	/**
	 * @see ProgramState#initialize()
	 * @see ch.talterio.jfw.Environment
	 */
	public static synchronized void initialize() {
		
		ProgramState.initialize();
		
		// register preferences
		PreferenceRegistry.getInstance().register(PubPreferences.class);
		
		// associate preference keys
		PreferenceKeys.getInstance().initialize();
		
		// Run-mode keys are initialized only after the general keys. Any run mode other than 1, 2
		// or 3 gets the general keys alone.
		switch (Environment.getRunMode())
		{
			case 1 : ApplicationPreferenceKeys.getInstance().initialize(); break;
			case 2 : AppletPreferenceKeys.getInstance().initialize(); break;
			case 3 : BrowserPluginPreferenceKeys.getInstance().initialize(); break;
			default :
		}
	}

	/** initialize the project resources and then register the given class in the program state.
	 * project resources have to be initialized before registering it. */
	public static synchronized void registerAndInitialize(Class clazz) {
		// init
		initialize();
		// register
		ProgramState.getInstance().register(clazz);
	}

	/**
	 * Undoes initialize in reverse order: the run-mode keys are destructed before the general
	 * preference keys they were set up after. ProgramState and the preference registration are
	 * left in place.
	 */
	public static synchronized void shutdown() {
		switch (Environment.getRunMode())
		{
			case 1 : ApplicationPreferenceKeys.getInstance().destruct(); break;
			case 2 : AppletPreferenceKeys.getInstance().destruct(); break;
			case 3 : BrowserPluginPreferenceKeys.getInstance().destruct(); break;
			default :
		}
		
		// unset associated preference keys
		PreferenceKeys.getInstance().destruct();
	}
}

/*
 * Loads a native library when the class initializes; disableSplash forwards its int to the native
 * method through a new instance.
 */
package ch.talterio.jastine.pub.gr.nat;

public class SplashLauncher {

	static {
		System.loadLibrary("LaunchSofTax");
	}

	public native void disableSplashFromJava(int i);

	public static void disableSplash(int i) {
		SplashLauncher launcher = new SplashLauncher();
		launcher.disableSplashFromJava(i);
	}
}

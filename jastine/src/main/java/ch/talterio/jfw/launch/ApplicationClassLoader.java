package ch.talterio.jfw.launch;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader the launcher starts a program with: the program's class path, with the
 * launcher's own loader as parent. Threads the program starts later (e.g. for the EVA connection)
 * set it as their context class loader so resources and classes resolve as in the main thread.
 */
public class ApplicationClassLoader extends URLClassLoader {

	/**
	 * URLClassLoader asks the parent first, so the urls are searched only for what the parent
	 * cannot find.
	 */
	public ApplicationClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}

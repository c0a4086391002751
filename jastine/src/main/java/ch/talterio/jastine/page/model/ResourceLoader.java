/*
 * Opens a classpath resource; relative names resolve against this package, and the result is null
 * if the resource is absent.
 */
package ch.talterio.jastine.page.model;

import java.io.InputStream;

public class ResourceLoader {
	static InputStream openResource(String url) {
		return ResourceLoader.class.getResourceAsStream(url);
	}
}

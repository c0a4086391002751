package ch.talterio.jastine;

import java.net.URL;

/**
 * Where a tax model is loaded from: the URLs of its classes and resources and the class name of
 * the model (TaxManager.setTaxModelSource), registered for a report name, kind and alteration.
 */
public class TaxModelSource {

	private final String name;
	private final int kind;
	private final int alteration;
	private URL[] urls;
	private String className;

	public TaxModelSource(String name, int kind, int alteration, URL[] urls, String className) {
		this.name = name;
		this.kind = kind;
		this.alteration = alteration;
		// The array is kept as given, and getUrls() hands out this same array.
		this.urls = urls;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public int getKind() {
		return kind;
	}

	public int getAlteration() {
		return alteration;
	}

	public URL[] getUrls() {
		// Changes made to the returned array reach this source.
		return urls;
	}

	public String getClassName() {
		return className;
	}
}

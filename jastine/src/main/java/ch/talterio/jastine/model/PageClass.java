package ch.talterio.jastine.model;

/**
 * A page class of a form template: the class TaxManager instantiates (constructor
 * (FormInstance, Integer)) for one page index.
 */
public class PageClass {

	/**
	 * The class name is kept as text and is not loaded here.
	 */
	private final String className;

	public PageClass(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
}

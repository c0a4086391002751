package ch.talterio.jastine.model;

/**
 * An element of the tax model tree (implemented by {@link JstAbstractTaxElement} and {@link DataElement}).
 */
public interface Element2 {

	Element2 getParent();

	String getName();

	void refreshAll();

	Element2 findChild(Object key);

	void setChanged();

	boolean applyValue(Object value);

	void dispose();

	String getLabel();
}

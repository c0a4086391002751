package ch.talterio.jastine.model;

/**
 * Model type of the tax model (see its implementations in 006 model): every element of the model
 * ({@link Element2} extends it), seen by the gui and pub code through these members.
 */
public interface ModelElement {

	Element2 getParent();

	String getStringValue();

	Object getObjectValue();

	double getDoubleValue();

	String getName();

	default Element2 getParentElement() {
		return getParent();
	}
}

package ch.talterio.jastine.model;

/**
 * Model type of the tax model (see its implementations in 006 model): every element of the model
 * ({@link ModelNode} extends it), seen by the gui and pub code through these members.
 */
public interface ModelElement {

	ModelNode getParent();

	String getStringValue();

	Object getObjectValue();

	double getDoubleValue();

	String getName();

	default ModelNode getParentElement() {
		// This is getParent under another name. ModelNode declares the same default.
		return getParent();
	}
}

package ch.talterio.jastine.model;

/**
 * A form class of the tax model (implemented by {@link DefaultFormClass}).
 */
public interface Form {

	FormInstance createInstance(FormInstance parentInstance);

	String getName();

	int getFlags();
}

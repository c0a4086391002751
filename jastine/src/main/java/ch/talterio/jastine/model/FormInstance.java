package ch.talterio.jastine.model;

/**
 * One instance of a form in the tax model (implemented by {@link JstDefaultFormInstance}).
 */
public interface FormInstance {

	Form getForm();

	String getName();

	int getFlags();

	boolean addFlags(int flag);

	Element2 getElement();

	FormInstance getParent();

	int getPageCount();

	String getFormId();

	void setCachedPageCount(int count);
}

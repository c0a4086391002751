package ch.talterio.jastine.model;

import java.awt.Font;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * The document holding the tax model's forms, instances, lists and layouts (implemented by {@link DefaultFormModel}).
 */
public interface FormModel {

	void setContext(AutosaveListener context);

	AutosaveListener getContext();

	Locale getLocale();

	void setLocale(Locale locale);

	StatusCheck getStatusCheck(String key);

	Iterator localeIterator();

	URL getWegleitungUrl();

	URL getWatermarkPdfUrl();

	Iterator formInstanceIterator(Form Form);

	Iterator formInstanceIterator(Form Form, String sequenzKey) throws IllegalArgumentException;

	Iterator formInstanceIterator(Form Form, int flags);

	Iterator formInstanceIterator(Form Form, int flags, String sequenzKey) throws IllegalArgumentException;

	Form getFormByKey(java.lang.String key);

	void addInstance(FormInstance elem);

	void removeInstance(FormInstance tE);

	FormInstance getInstance(String key);

	Iterator elementIterator(FormInstance AbstractTaxForm);

	Iterator elementIterator();

	Iterator elementIterator(String sequenceKey);

	Iterator elementIterator(FormInstance AbstractTaxForm, int flags);

	Iterator elementIterator(Form Form);

	Iterator elementIterator(Form Form, int flags);

	Iterator tablePageDefIterator();

	ColumnFormat getTablePageDef(String key);

	ColumnFormat getTablePageDef(ComponentBuilder comp);

	ArrayList getRootNodes(FieldName fieldName);

	ValueList getValueList(String listID);

	FormBand getHeader();

	FormBand getHeaderIncomplete();

	FormBand getFooter();

	FormBand getFooterIncomplete();

	void createChildForms(ModelNode element);

	void removeChildForms(ModelNode element);

	SimpleDateFormat getDateFormat(int type);

	Font getFont();

	void setOwnerName(java.lang.String ownerName);

	java.lang.String getOwnerName();

	void setLocaleIndex(int index);

	int getLocaleIndex();

	void refreshFonts();

	int getCaptureMode();

	void setCaptureMode(int mode);

	// ------------------------------------------------------------------ other names callers use

	/** The key of the document in links and events: its tax model. */
	default AutosaveListener getDocumentKey() {
		return getContext();
	}

	default FormInstance findInstance(String key) {
		return getInstance(key);
	}

	default Form findForm(String key) {
		return getFormByKey(key);
	}

	/** The form instances below the instance. */
	default java.util.Iterator getChildInstances(FormInstance parent) {
		return elementIterator(parent);
	}

	/** Language code of the document (e.g. "de"). */
	default String getLanguage() {
		// Needs a locale to be set.
		return getLocale().getLanguage();
	}

	/** The instances of the form class. */
	default java.util.Iterator getInstances(Form form) {
		return elementIterator(form);
	}

	/** All form instances of the document. */
	default java.util.Iterator getAllInstances() {
		return elementIterator();
	}

	/** The form classes that hang below the form class. */
	default java.util.Iterator getChildForms(Form form) {
		return formInstanceIterator(form);
	}

	/** The table layouts of the document. */
	default java.util.Iterator getColumnFormats() {
		return tablePageDefIterator();
	}

	/** The help document (guide) of the document. */
	default java.net.URL getHelpUrl() {
		return getWegleitungUrl();
	}

	/** The id of the document: its owner's name. */
	default String getId() {
		return getOwnerName();
	}

	/** The form instances below the instance. */
	default java.util.Iterator getChildren(FormInstance parent) {
		return elementIterator(parent);
	}

	/** All form instances. */
	default java.util.Iterator instances() {
		return elementIterator();
	}

	default FormInstance getFormInstance(String key) {
		return getInstance(key);
	}

	/** Registers a new form instance with the document. */
	default void createInstance(FormInstance instance) {
		addInstance(instance);
	}

	/** The tax model of the document. */
	default AutosaveListener getTaxDocument() {
		return getContext();
	}

	/** Makes the model the document's model. */
	default void addTaxModel(TaxModel model) {
		// The model becomes the context, so getTaxDocument and getDocumentKey then return it.
		setContext(model);
	}

	/** The form class with the key. */
	default Form getForm(String key) {
		return getFormByKey(key);
	}

	/** All form instances in the document's order (AppContext.getFormSequence().getIterator()). */
	default java.util.Iterator getIterator() {
		return elementIterator();
	}

	/** The form instances of the sequence (e.g. the print order). */
	default java.util.Iterator getIterator(String sequenceKey) {
		return elementIterator(sequenceKey);
	}

	/** All form instances of the document. */
	default java.util.Iterator formIterator() {
		return elementIterator();
	}

	/** The form classes (of the parent form class; null: all) with the flags. */
	default java.util.Iterator formIterator(Form parentForm, int flags) {
		return formInstanceIterator(parentForm, flags);
	}

	/** The instances of the form class. */
	default java.util.Iterator getFormInstances(Form form) {
		return elementIterator(form);
	}

	/** The form instances below the parent instance (null: the top ones). */
	default java.util.Iterator getFormInstances(FormInstance parent) {
		return elementIterator(parent);
	}

	// ------------------------------------------------------------------ called by print, gui and tree

	default LineSpec getHeaderLines() {
		// The header must be a LineSpec, or this cast throws ClassCastException. The same holds
		// for the footer and for the incomplete bands below.
		return (LineSpec) getHeader();
	}

	default LineSpec getFooterLines() {
		return (LineSpec) getFooter();
	}

	/** Header lines of the preview (incomplete return). */
	default LineSpec getPreviewHeaderLines() {
		// The preview uses the incomplete bands, getHeaderIncomplete and getFooterIncomplete.
		return (LineSpec) getHeaderIncomplete();
	}

	default LineSpec getPreviewFooterLines() {
		return (LineSpec) getFooterIncomplete();
	}

	default ColumnFormat getColumnFormat(ComponentBuilder table) {
		return getTablePageDef(table);
	}

	default ColumnFormat getColumnFormat(String key) {
		return getTablePageDef(key);
	}

	default void releaseFormInstance(FormInstance instance) {
		removeInstance(instance);
	}

	/** The form classes below the given one (null: the root forms) of the sequence. */
	default Iterator getForms(Form parent, String sequenceKey) {
		// An undefined sequence throws IllegalArgumentException here.
		return formInstanceIterator(parent, sequenceKey);
	}

	default Iterator getForms(Form parent, int flags, String sequenceKey) {
		return formInstanceIterator(parent, flags, sequenceKey);
	}

	default SimpleDateFormat getFormat(int type) {
		return getDateFormat(type);
	}

	default FormInstance findFormInstance(String key) {
		return getInstance(key);
	}

	default Iterator getInstancesOf(Form form) {
		return elementIterator(form);
	}

	/** The other instances of the given instance's form class (its repetitions). */
	default Iterator getRepetitions(FormInstance instance) {
		return elementIterator(instance.getForm());
	}

	default String getLabel() {
		return getOwnerName();
	}

	// ------------------------------------------------------------------ dependent rows

	void addDependent(Row row);

	Iterator dependentIterator();

	void removeDependent(Dependent dependent);

	/** Builds the form instances of the model's root elements for the current locale. */
	default void initialize() {
		// The context must be set before this call, and each of its children must be a ModelNode.
		for (Iterator i = getContext().iterateChildren(); i.hasNext();) {
			createChildForms((ModelNode) i.next());
		}
	}

	default Form findFormByClassId(String classId) {
		return getFormByKey(classId);
	}

	/** The cell format (column format) registered under the key. */
	default ColumnFormat getFormat(String key) {
		return getTablePageDef(key);
	}

	/**
	 * Part 003: the forms of the sequence (e.g. "Navigationssequenz") whose instances hang directly
	 * below instances of the parent form (parent null: the top-level forms), in the sequence's order.
	 * @param level 1: the forms directly below the parent
	 */
	default java.util.Iterator getDocumentTypes(Form parent, int level, String sequenceKey) {
		// Forms are kept in the order of their first instance in the sequence, without duplicates.
		java.util.List forms = new java.util.ArrayList();
		java.util.Iterator instances;
		try {
			instances = elementIterator(sequenceKey);
		} catch (IllegalArgumentException e) {
			// An undefined sequence gives an empty result, where getForms passes the exception on.
			return forms.iterator(); // a sequence the form model does not define has no forms
		}
		for (java.util.Iterator i = instances; i.hasNext();) {
			FormInstance instance = (FormInstance) i.next();
			// The parent is compared by identity. A top-level instance has a null parent form, so
			// it matches when parent is null.
			Form parentForm = instance.getParent() == null ? null : instance.getParent().getForm();
			if (parentForm == parent && !forms.contains(instance.getForm())) {
				forms.add(instance.getForm());
			}
		}
		return forms.iterator();
	}

	/** Part 003: sets the document's language (e.g. "de"). */
	default void setLanguage(String language) {
		// Only the language is set, so any country of the former locale is lost.
		setLocale(new Locale(language));
	}

	/** Part 003: all form instances of the document. */
	default java.util.Iterator iterator() {
		return elementIterator();
	}

	/** Part 003: the form with the code (e.g. "QH"), or null. */
	default Form getDocument(String code) {
		return getFormByKey(code);
	}

	/** Part 003: the forms of the sequence directly below the parent form (see getDocumentTypes). */
	default java.util.Iterator getChildTypes(Form parent, String sequenceKey) {
		return getDocumentTypes(parent, 1, sequenceKey);
	}

	/** Part 003: the instances of the form with the flags (elementIterator(form, flags)). */
	default java.util.Iterator getInstances(Form form, int flags) {
		return elementIterator(form, flags);
	}

	/** Part 003: the instances of the form. */
	default java.util.Iterator findInstances(Form form) {
		return elementIterator(form);
	}

	/** Part 003: the form with the code. */
	default Form getTypeByCode(String code) {
		return getFormByKey(code);
	}
}

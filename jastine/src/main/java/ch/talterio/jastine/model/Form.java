package ch.talterio.jastine.model;

/**
 * A form class of the tax model (implemented by {@link DefaultFormClass}).
 */
public interface Form extends ch.talterio.jastine.FormDefinition {

	int getChildCount();

	int getItemCount();

	Form getForm();

	Attachment getChildAt(int gridRow);

	Attachment getItemAt(int gridRow);

	String getXmlName();

	String getCaption();

	void setCaption(String caption);

	void setOwner(FormModel owner);

	FormModel getOwner();

	String getName();

	void addChild(Attachment attachment);

	void addItem(Attachment attachment);

	void removeChild(Attachment attachment);

	FormInstance createInstance(FormInstance parentInstance);

	FormInstance createInstanceFromPath(FormInstance parentInstance, String elementPath);

	FormInstance createInstanceFor(FormInstance parentInstance, ModelNode elem);

	void removeInstance(FormInstance instance);

	void addFlags(int flags);

	int getFlags();

	void removeFlags(int flags);

	void setFlags(int flags);

	String getDescription();

	void setDescription(String description);

	void setFormName(FieldName formName);

	FieldName getFormName();

	String getHelpText();

	int getOrder();

	void setHelpText(String helpText);

	void setOrder(int order);

	void setElementList(String path);

	String getElementList();

	String getElementAt(int gridRow);

	boolean isVisible();

	void setVisible(boolean visible);

	boolean isReadOnly();

	void setReadOnly(boolean readOnly);

	boolean isRequired();

	void setRequired(boolean required);

	int getMaxLength();

	void setMaxLength(int maxLength);

	String getType();

	void setType(String type);

	// ------------------------------------------------------------------ other names callers use

	default FormInstance createInstance(FormInstance parentInstance, ModelNode element) {
		// The overloads differ only by the second argument's type. A null literal needs a cast to
		// choose between them.
		return createInstanceFor(parentInstance, element);
	}

	default FormInstance createInstance(FormInstance parentInstance, String elementPath) {
		return createInstanceFromPath(parentInstance, elementPath);
	}

	default FormInstance createChildInstance(FormInstance parentInstance, ModelNode element) {
		return createInstanceFor(parentInstance, element);
	}

	default void setFlag(int flags) {
		// setFlag and addFlag both add bits; only setFlags replaces the whole flag word.
		addFlags(flags);
	}

	default void addFlag(int flags) {
		addFlags(flags);
	}

	/** The tax model of the form class's document. */
	default AutosaveListener getTaxDocument() {
		// Needs an owner; a form class with no owner throws NullPointerException here.
		return getOwner().getTaxDocument();
	}

	default FieldName getFieldName() {
		return getFormName();
	}

	/** The form class this one hangs below (null for a root form). */
	default Form getParentForm() {
		// The owner must be a DefaultFormModel; any other FormModel fails the cast.
		return ((DefaultFormModel) getOwner()).getParentForm(this);
	}

	/** The status flags of the form class. */
	default int getStatusFlags() {
		return getFlags();
	}

	/** Status level of the form class: 1 = its instances' status is evaluated (every form's, unless a form says otherwise). */
	default int getStatusLevel() {
		// Always 1 here. A form class that needs another level must override this.
		return 1;
	}

	/** The key of the form class (its name). */
	default String getKey() {
		return getName();
	}

	/** The id of the form class in saved files and instance keys. */
	default String getId() {
		return getName();
	}

	/** The name the form's PDF is listed under in an upload container (gr.nat): its code. */
	default String getPdfBaseName() {
		// Unless overridden, getPdfBaseName, getCode, getId, getKey and getTypeCode all give
		// getName().
		return getCode();
	}

	/** The form code (e.g. "HA"; gr.nat: getCode): the id. */
	default String getCode() {
		return getId();
	}

	default void setModel(DefaultFormModel model) {
		setOwner(model);
	}

	// ------------------------------------------------------------------ page description (FormTemplate)

	/** The page description of the form class. */
	FormTemplate getTemplate();

	default int getMaxPageIndex() {
		// Every page method below delegates to the template, so a form class without one throws on
		// any of them.
		return getTemplate().getMaxPageIndex();
	}

	default PageClass getVisualPage(int index) {
		return getTemplate().getVisualPage(index);
	}

	default PageClass getPrintPage(int index) {
		return getTemplate().getPrintPage(index);
	}

	default String getPrinterClassName() {
		return getTemplate().getPrinterClassName();
	}

	default int getPageCycle() {
		return getTemplate().getPageCycle();
	}

	default String getNumberingKey() {
		return getTemplate().getNumberingKey();
	}

	default int getFixedPageNumber() {
		return getTemplate().getFixedPageNumber();
	}

	default boolean startsOnNewSheet() {
		return getTemplate().startsOnNewSheet();
	}

	default boolean endsSheet() {
		return getTemplate().endsSheet();
	}

	default int getPageCount() {
		return getTemplate().getPageCount();
	}

	/** Pages of one instance of the form. */
	default int getInstancePageCount() {
		return getPageCount();
	}

	/** The form class's name with the names of the form classes above it ("A.B.C"). */
	default String getFullName() {
		Form parent = getParentForm();
		// Recurses up the parents: C below B below A gives "A.B.C". A cycle in the parent chain
		// would never end.
		return parent == null ? getName() : parent.getFullName() + "." + getName();
	}

	default String getTitle() {
		return getCaption();
	}

	/** Key of the parent form class (the status check of the form is registered under it). */
	default String getParentId() {
		Form parent = getParentForm();
		// A root form gives null.
		return parent == null ? null : parent.getKey();
	}

	/** Condition of the form's reference; form classes of this model have none. */
	default String getCondition() {
		return null;
	}

	/** Attachments (grid rows) of the form class, counted from 1. */
	default int getAttachmentCount() {
		// Counts items (addItem), not children (addChild).
		return getItemCount();
	}

	default Attachment getAttachment(int index) {
		return getItemAt(index);
	}

	/** The form's type code (e.g. "HA"; gr.nat's print dialog): the code. */
	default String getTypeCode() {
		return getCode();
	}

	/** Part 003: the form's text as a menu (its title). */
	default String getMenuTitle() {
		return getTitle();
	}

	/** Part 003: how menus show the form: 0 a submenu (it has forms below it), 1 a menu item. */
	default int getDisplayFormat() {
		// Without an owner the form is shown as a menu item (1).
		return getOwner() != null && getOwner().getChildForms(this).hasNext() ? 0 : 1;
	}

	/** Display state of the form in a forms tree (gr.nat's blank-forms list): mode and nesting level. */
	void setMode(int mode);

	int getMode();

	void setLevel(int level);

	int getLevel();

	/** Part 003: the form's title as an action name (a text key or the text itself). */
	default String getTitleKey() {
		return getTitle();
	}
}

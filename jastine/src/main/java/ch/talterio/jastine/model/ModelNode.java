package ch.talterio.jastine.model;

import java.util.Iterator;
import java.util.LinkedHashMap;

import ch.talterio.jfw.data.resource.Resource;
import ch.talterio.jfw.types.date.CalendarDate;

/**
 * An element of the tax model tree, implemented by {@link JstAbstractTaxElement} (groups, tables,
 * the model) and {@link DataElement} (fields). The two families name some members differently
 * (children/child map, path/full path, form root/form, listener/registered child, index/sort
 * order); each name is given here with a default that uses the other, so either family answers
 * to both. The remaining defaults compute a member from the tree or give a data element's
 * neutral answer.
 */
public interface ModelNode extends ItemModel, ch.talterio.jastine.element.ContainerElement,
		ch.talterio.jastine.taxmodel.CellValue {

	ModelNode getParent();

	void setParent(ModelNode parent);

	String getName();

	void setName(String name);

	String getLabel();

	boolean isNullable();

	boolean isEditable();

	String getStringValue();

	Object getObjectValue();

	void refreshAll();

	ModelNode findChild(Object key);

	boolean applyValue(Object value);

	void dispose();

	void setChanged();

	void clearChanged();

	boolean hasChanged();

	// ------------------------------------------------------------------ one member, two names

	default LinkedHashMap getChildren() {
		// Each pair in this section calls its partner. An implementation must override at least
		// one member of every pair, or a call recurses until StackOverflowError.
		return getChildMap();
	}

	default LinkedHashMap getChildMap() {
		return getChildren();
	}

	default ModelNode getSibling(Object key) {
		return findNeighbour(key);
	}

	default ModelNode findNeighbour(Object key) {
		// Needs a parent, so a root throws NullPointerException here.
		return getParent().findChild(key);
	}

	default void addChild(ModelNode child) {
		attachChild(child);
	}

	default void attachChild(ModelNode child) {
		addChild(child);
	}

	default void removeChild(ModelNode child) {
		detachChild(child);
	}

	default void detachChild(ModelNode child) {
		removeChild(child);
	}

	default double getDoubleValue() {
		return getNumericValue();
	}

	default double getNumericValue() {
		return getDoubleValue();
	}

	default AutosaveListener getFormRoot() {
		// getFormRoot and getForm form a pair too; one of them must be overridden.
		return getForm();
	}

	default AutosaveListener getForm() {
		return getFormRoot();
	}

	default void onAttach(AutosaveListener listener) {
		// onAttach and setForm form a pair; one of them must be overridden.
		setForm(listener);
	}

	default void setForm(AutosaveListener form) {
		onAttach(form);
	}

	default String getPath() {
		return getFullPath();
	}

	// ------------------------------------------------------------------ gr.nat (001) names

	/** The child element with the key (gr.nat: getElement). */
	default ModelNode getElement(String key) {
		return findChild(key);
	}

	/** The value as number (gr.nat: getNumber). */
	default double getNumber() {
		return getNumericValue();
	}

	/** The number of the child element with the key (gr.nat: getNumber(key)). */
	default double getNumber(String key) {
		// Unlike getChildDoubleValue, an unknown key throws NullPointerException here instead of
		// giving 0.
		return findChild(key).getNumericValue();
	}

	/** The value of a date field as calendar (gr.nat: getCalendar); null when none. */
	default java.util.Calendar getCalendar() {
		return getDate();
	}

	/** The value as text (gr.nat: getText). */
	default String getText() {
		return getStringValue();
	}

	/** The value of a date field (gr.nat: getDate); null when the element holds no date. */
	default CalendarDate getDate() {
		// A java.util.Date is wrapped in a new CalendarDate on every call. Any other value type
		// gives null.
		Object value = getObjectValue();
		if (value instanceof java.util.Date) {
			return new CalendarDate((java.util.Date) value);
		}
		return value instanceof CalendarDate ? (CalendarDate) value : null;
	}

	/** Sets a date field's value (gr.nat: setDate). */
	default void setDate(CalendarDate date) {
		setValue(date);
	}

	/** Sets the value of the child element with the key (gr.nat: setValue(key, value)). */
	default void setValue(String key, Object value) {
		findChild(key).setValue(value);
	}

	/** A yes/no value (gr.nat's MDT_B* fields hold 0 or 1): true unless the number is 0. */
	default boolean getBoolean() {
		// Any non-zero number counts as yes, e.g. 0.5 or -1.
		return getNumericValue() != 0;
	}

	default String getFullPath() {
		// getPath and getFullPath form a pair; one of them must be overridden.
		return getPath();
	}

	/** Registers a field that depends on this element. */
	default void addListener(DataElement listener) {
		// addListener and registerChild form a pair, as do removeListener and unregisterChild.
		registerChild(listener);
	}

	default void registerChild(DataElement field) {
		addListener(field);
	}

	default void removeListener(DataElement listener) {
		unregisterChild(listener);
	}

	default void unregisterChild(DataElement field) {
		removeListener(field);
	}

	/** Position of the element among its siblings. */
	default int getIndex() {
		// getIndex and getSortOrder form a pair, as do setIndex and setSortOrder.
		return getSortOrder();
	}

	default int getSortOrder() {
		return getIndex();
	}

	default void setIndex(int index) {
		setSortOrder(index);
	}

	default void setSortOrder(int index) {
		setIndex(index);
	}

	// ------------------------------------------------------------------ tree

	default ModelNode getChild(String key) {
		return findChild(key);
	}

	/** The top element of the tree. */
	default ModelNode getRoot() {
		// An element without a parent is its own root.
		ModelNode e = this;
		while (e.getParent() != null) {
			e = e.getParent();
		}
		return e;
	}

	/** Binds a dependent field to this element. */
	default void bind(DataElement field) {
		addListener(field);
	}

	default void unbind(DataElement field) {
		removeListener(field);
	}

	/**
	 * The element of the id: a child's name, or a path of names below this element separated by
	 * '|', where "#n" is row n (from 1) of a table (e.g. "StaticElements|WV0_TblWertschriften|#1|WV0_ColCValor").
	 */
	default ModelNode findElement(String id) {
		// A null id, or one without '|', is a single child lookup.
		if (id == null || id.indexOf('|') < 0) {
			return findChild(id);
		}
		ModelNode element = this;
		for (String part : id.split("\\|")) {
			if (element instanceof ComponentBuilder && part.startsWith("#")) {
				// Rows count from 1 in the id, e.g. "#1" is row index 0. "#0" or a number past the
				// row count gives null, and text after '#' that is not a number throws
				// NumberFormatException.
				int row = Integer.parseInt(part.substring(1)) - 1;
				ComponentBuilder table = (ComponentBuilder) element;
				element = row >= 0 && row < table.getRowCount() ? (ModelNode) table.getRowAt(row) : null;
			} else {
				// A "#" part below an element that is not a table is looked up as an ordinary
				// child name.
				element = element.findChild(part);
			}
			if (element == null) {
				return null;
			}
		}
		return element;
	}

	/** The id of the element in saved files: its name (the key among its siblings). */
	default String getId() {
		return getName();
	}

	default boolean hasChildren() {
		LinkedHashMap children = getChildren();
		// A field (leaf) has a null child map and therefore no children.
		return children != null && children.size() > 0;
	}

	/** True if this element is a strict ancestor of the given element. */
	default boolean isDescendantOf(ModelNode rootElement) {
		if (rootElement != null) {
			// The walk starts at the given element's parent, so an element is never counted as its
			// own ancestor.
			for (ModelNode p = rootElement.getParent(); p != null; p = p.getParent()) {
				if (p == this) {
					return true;
				}
			}
		}
		return false;
	}

	/** The value as text. */
	default String getValue() {
		return getStringValue();
	}

	// ------------------------------------------------------------------ values

	default boolean isRequired() {
		return false;
	}

	default boolean isNull() {
		return getObjectValue() == null;
	}

	default String getFormattedValue() {
		return getStringValue();
	}

	/** The value as stored text. */
	default String formatValue() {
		return getStringValue();
	}

	default void onFormat(String text) {
	}

	/** The number a child value stands for (an element without own conversion knows none). */
	default double toNumeric(Object value) {
		return 0.0;
	}

	/** The text of a child value (null: the element has no own format). */
	default String formatValue(Object value) {
		return null;
	}

	/** The date format for a child value (null: the element has none). */
	default CalendarDate findFormatter(Object value) {
		return null;
	}

	/** Whether a child value counts as empty here (an element without own rule: no). */
	default boolean isEmptyValue(Object value) {
		return false;
	}

	default void applyChildValue(Object key, Object value) {
		findChild(key).applyValue(value);
	}

	default double getChildDoubleValue(Object key) {
		ModelNode child = findChild(key);
		// A missing child counts as 0 here.
		return child != null ? child.getDoubleValue() : 0.0;
	}

	default double getSiblingDoubleValue(Object key) {
		return getParent().getChildDoubleValue(key);
	}

	default String getChildLabel(Object key) {
		return findChild(key).getLabel();
	}

	default String getSiblingLabel(Object key) {
		return getParent().getChildLabel(key);
	}

	default Resource getResource() {
		return null;
	}

	default Resource getChildResource(Object key) {
		return findChild(key).getResource();
	}

	default Resource getSiblingResource(Object key) {
		return getParent().getChildResource(key);
	}

	default boolean isChildNull(Object key) {
		ModelNode child = findChild(key);
		// A missing child counts as not null.
		return child != null && child.isNull();
	}

	default boolean isSiblingNull(Object key) {
		return getParent().isChildNull(key);
	}

	// ------------------------------------------------------------------ life cycle

	default void prepare() {
	}

	default void prepareAll() {
		// Pre-order: the element is prepared before its children, and each child before the later
		// ones.
		prepare();
		// a field (leaf) has no children
		for (Iterator it = getChildren() == null ? java.util.Collections.emptyIterator() : getChildren().values().iterator(); it.hasNext();) {
			((ModelNode) it.next()).prepareAll();
		}
	}

	default void load() {
	}

	default void loadAll() {
		// Pre-order, as in prepareAll: the parent loads before its children.
		load();
		// a field (leaf) has no children
		for (Iterator it = getChildren() == null ? java.util.Collections.emptyIterator() : getChildren().values().iterator(); it.hasNext();) {
			((ModelNode) it.next()).loadAll();
		}
	}

	default void refreshChildren() {
	}

	/** Called after the element's value was loaded. */
	default void onLoad() {
		load();
	}

	/** Removes the element from the tree. */
	default void delete() {
		dispose();
	}

	/** True if the table lies below this element. */
	default boolean contains(ComponentBuilder builder) {
		// Only a table that is itself a model element can be found; any other builder gives false.
		return builder instanceof ModelNode && isDescendantOf((ModelNode) builder);
	}

	/** Tells the dependent fields about a change and sends the model's collected changes. */
	default void notifyChanges() {
		((DataElement) this).propagateChange();
		getFormRoot().notifyPendingObservables();
	}

	default void saveChanges() {
		notifyChanges();
		getFormRoot().notifyPendingObservables();
	}

	/** A data element carries no tag. */
	default String getTag() {
		return null;
	}

	default void setTag(String tag) {
		// Every element that keeps this default refuses a tag, so only callers of an element that
		// overrides it may set one.
		throw new UnsupportedOperationException("a data element carries no tag");
	}

	// ------------------------------------------------------------------ the element view of 002/003 (ContainerElement)

	default ModelNode findChild(String name) {
		return findChild((Object) name);
	}

	default ModelNode getField(String name) {
		return getChild(name);
	}

	default ModelNode getGroup(String name) {
		return getChild(name);
	}

	default String getString() {
		return getStringValue();
	}

	default long getLongValue() {
		// Math.round rounds halves up, e.g. 2.5 becomes 3 and -2.5 becomes -2.
		return Math.round(getNumericValue());
	}

	default void setDate(ch.talterio.jfw.data.date.DateValue date) {
		// Null is passed on as null, and a CalendarDate is kept as it is. Any other DateValue is
		// converted through its time.
		setDate(date == null || date instanceof CalendarDate ? (CalendarDate) date : new CalendarDate(date.getTime()));
	}

	default void setDate(String name, ch.talterio.jfw.data.date.DateValue date) {
		findChild(name).setDate(date);
	}

	/** A yes/no value is held as 1 or 0. */
	default void setBooleanValue(boolean value) {
		// Stored as 1.0 or 0.0, which getBoolean reads back as true or false.
		setValue(Double.valueOf(value ? 1 : 0));
	}

	/** gr.nat's name of {@link #setBooleanValue(boolean)}. */
	default void setValue(boolean value) {
		setBooleanValue(value);
	}

	default void setDoubleValue(double value) {
		setValue(Double.valueOf(value));
	}

	// ------------------------------------------------------------------ names the gui/print code uses
	/** The key of the element (its name). */
	default String getKey() {
		return getName();
	}

	default ModelNode getParentElement() {
		return getParent();
	}

	/** The tax model the element belongs to. */
	default TaxModel getTaxModel() {
		// Needs the element to be attached to a form.
		return getForm().getTaxModel();
	}

	/** Sets the element's value (when the element accepts it). */
	default void setValue(Object value) {
		// The result of applyValue is dropped, so a refused value goes unreported.
		applyValue(value);
	}

	default String getFormattedText() {
		return getFormattedValue();
	}

}

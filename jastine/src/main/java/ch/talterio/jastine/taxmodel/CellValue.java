package ch.talterio.jastine.taxmodel;

import java.util.Map;

/**
 * An element of the tax model as the tax data serializer (persistence.LegacyTaxModelSerializer)
 * reads and writes it: id, child elements by id, value as text. Implemented by the model's
 * elements ({@link ch.talterio.jastine.model.ModelNode}).
 */
public interface CellValue {

	String getId();

	/**
	 * Renames the element. TaxRow.setId goes through here, so the table's registry is not updated
	 * by this call.
	 */
	void setName(String name);

	/** The child elements by id. */
	Map getChildren();

	/** The child element with the id, or null. */
	CellValue getChild(String id);

	/** The value as text. */
	String getValue();

	/**
	 * Takes any object, which getValue then returns as text.
	 */
	void setValue(Object value);

	/** Position among the siblings (rows: the row number). */
	int getIndex();
}

package ch.talterio.barcode.header;

/**
 * The head data of a printed barcode (2D barcode or QR code) of a tax return: maker, canton,
 * declaration, kind of taxpayer, taxpayer number, program, format version and, for the QR code,
 * the schema of the data. {@link #build()} gives it as the text put in front of the data.
 */
public class BarcodeHeader {

	/** Kind of taxpayer. */
	public enum Type {
		NATURAL_PERSON
	}

	private final String[] parts;

	public BarcodeHeader(String vendor, String canton, String declarationId, Type type, String taxNumber,
			String product, String version) {
		this(vendor, canton, declarationId, type, taxNumber, product, version, null);
	}

	public BarcodeHeader(String vendor, String canton, String declarationId, Type type, String taxNumber,
			String product, String version, String schema) {
		// The order is fixed: vendor, canton, declaration, type, number, product, version, schema;
		// type must not be null.
		parts = new String[] { vendor, canton, declarationId, type.name(), taxNumber, product, version, schema };
	}

	/** The fields separated by ';' (a missing schema is left out). */
	public String build() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			// Any null part is left out, not only the schema, so the later parts move forward:
			// parts A, null, C give "A;C".
			if (parts[i] == null) {
				continue;
			}
			// A separator goes only between parts; an empty first part adds nothing, and the next
			// part then gets no separator in front.
			if (b.length() > 0) {
				b.append(';');
			}
			b.append(parts[i]);
		}
		return b.toString();
	}
}

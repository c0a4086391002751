/*
 * Builds the head data of a tax return's barcode as an XML string: the constructors only store the
 * values, and toXml writes one child element per non-null field in a fixed order under a
 * DocumentData root, escaping markup characters in each text.
 */
package ch.talterio.xml.data;

/**
 * The head data of a tax return's barcode (supplier, canton, tax year, kind, file, product,
 * version and the schema of the data), as XML.
 */
public class DocumentData {

	/** Kind of the return. */
	public enum Kind {
		STANDARD
	}

	private final String vendor;
	private final String canton;
	private final int taxYear;
	private final Kind kind;
	private final String fileName;
	private final String product;
	private final String version;
	private final String schema;

	public DocumentData(String vendor, String canton, int taxYear, Kind kind, String fileName, String product,
			String version) {
		// Without a schema, the Schema element is left out of toXml's output, because element
		// skips null values.
		this(vendor, canton, taxYear, kind, fileName, product, version, null);
	}

	public DocumentData(String vendor, String canton, int taxYear, Kind kind, String fileName, String product,
			String version, String schema) {
		this.vendor = vendor;
		this.canton = canton;
		this.taxYear = taxYear;
		this.kind = kind;
		this.fileName = fileName;
		this.product = product;
		this.version = version;
		this.schema = schema;
	}

	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentData>");
		element(xml, "Vendor", vendor);
		element(xml, "Canton", canton);
		element(xml, "TaxYear", String.valueOf(taxYear));
		// A null kind is passed on as null, so its element is omitted; taxYear is an int and is
		// always written.
		element(xml, "Kind", kind == null ? null : kind.name());
		element(xml, "FileName", fileName);
		element(xml, "Product", product);
		element(xml, "Version", version);
		element(xml, "Schema", schema);
		return xml.append("</DocumentData>").toString();
	}

	private static void element(StringBuilder xml, String name, String value) {
		if (value == null) {
			return;
		}
		xml.append('<').append(name).append('>');
		// Escapes <, > and &, so the value A&B<1 becomes A&amp;B&lt;1 inside its element; other
		// characters are copied unchanged.
		for (char c : value.toCharArray()) {
			switch (c) {
			case '<': xml.append("&lt;"); break;
			case '>': xml.append("&gt;"); break;
			case '&': xml.append("&amp;"); break;
			default: xml.append(c);
			}
		}
		xml.append("</").append(name).append('>');
	}
}

package ch.talterio.delivery.header;

/**
 * The head data of a delivered tax return (barcode declaration or upload manifest): supplier,
 * canton, order number, kind, taxpayer's register number, program, format version and, for the
 * declaration, the schema of the data; {@link #toXml()} gives it as XML.
 */
public class DeliveryHeader {

	/** Kind of the return. */
	public enum Type {
		STANDARD
	}

	private final String[][] fields;

	public DeliveryHeader(String vendor, String canton, String orderNumber, Type type, String registrationNumber,
			String product, String version) {
		this(vendor, canton, orderNumber, type, registrationNumber, product, version, null);
	}

	public DeliveryHeader(String vendor, String canton, String orderNumber, Type type, String registrationNumber,
			String product, String version, String schema) {
		fields = new String[][] {{"Vendor", vendor}, {"Canton", canton}, {"OrderNumber", orderNumber},
				{"Type", type == null ? null : type.name()}, {"RegisterNr", registrationNumber}, {"Product", product},
				{"Version", version}, {"Schema", schema}};
	}

	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DeliveryHeader>");
		for (String[] field : fields) {
			if (field[1] == null) {
				continue;
			}
			xml.append('<').append(field[0]).append('>');
			for (char c : field[1].toCharArray()) {
				switch (c) {
				case '<': xml.append("&lt;"); break;
				case '>': xml.append("&gt;"); break;
				case '&': xml.append("&amp;"); break;
				default: xml.append(c);
				}
			}
			xml.append("</").append(field[0]).append('>');
		}
		return xml.append("</DeliveryHeader>").toString();
	}
}

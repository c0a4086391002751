package ch.talterio.jastine.taxdata;

import ch.talterio.jastine.document.SaveContext;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.xml.XmlHelper;
import ch.talterio.model.schema.SchemaResources;

import java.nio.charset.StandardCharsets;

/**
 * The tax data of the open tax return as it is transmitted: the return's XML (its saved form), cleaned as the
 * barcode's (AbxClean.xsl), in UTF-8. The barcode takes the return in the form of its definition
 * (AbxBarcodeTransformator.xsl); the transmitted data stay the return's own XML.
 */
public class TaxDataBuilder {

	private TaxDataBuilder() {
	}

	public static TaxDataBuilder getBuilder() {
		return new TaxDataBuilder();
	}

	/** @throws IllegalStateException when the XML cannot be built */
	public byte[] build() {
		try {
			// Any failure here, including a missing open record, ends in the catch below.
			String xml = XmlHelper.transformDocument(
					new SaveContext().createDocument((AutosaveListener) Start.getInstance().getRecord().getFormData()),
					SchemaResources.class.getResource("AbxClean.xsl").toString(), null);
			// Every tab is stripped, including tabs inside values, before encoding as UTF-8.
			return xml.replaceAll("\t", "").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			// The cause is kept so callers see why the XML could not be built.
			throw new IllegalStateException("Steuerdaten nicht erstellt", e);
		}
	}
}

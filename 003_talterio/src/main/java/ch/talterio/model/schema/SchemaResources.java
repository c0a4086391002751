package ch.talterio.model.schema;

/**
 * Anchor of the barcode resources next to it: the stylesheets that turn the form data into the
 * barcode XML (AbxBarcodeTransformator.xsl, AbxClean.xsl) and its schema (xsdnpvs2019_V4.xsd).
 */
public final class SchemaResources {

	/**
	 * Private: the class serves only as a location, never as an object.
	 */
	private SchemaResources() {
	}
}

package ch.talterio.xsl.barcode;

/**
 * Anchor of the barcode stylesheets (AbxBarcodeTransformatorEVA.xsl, AbxClean.xsl), which lie next
 * to this class.
 */
public final class XslResources {

	private XslResources() {
	}
}

package ch.talterio.gui.resources;

/**
 * Anchor of gr.nat's export resources next to this class: the barcode and cleaning stylesheets
 * (AbxBarcodeTransformator.xsl, AbxClean.xsl) and the declaration schema (2021DeklarationGRnat_V4.xsd).
 */
public final class ResourceAnchor {

	private ResourceAnchor() {
	}
}

package ch.talterio.F.N;

/**
 * Anchor of the barcode definition of program 003's tax model (AbxBarcodeDefinition.xml next to
 * it), which the framework's barcode reader (pdftax.JstAbxBarcodeDefinition) loads by this name.
 */
public final class A {

	private A() {
	}
}

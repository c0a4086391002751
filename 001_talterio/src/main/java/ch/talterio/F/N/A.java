package ch.talterio.F.N;

/**
 * Anchor of the barcode definitions of gr.nat's tax model (AbxBarcodeDefinition_EVA.xml next to
 * it: the SDS files of the EVA connection), which the framework's barcode reader
 * (pdftax.JstAbxBarcodeDefinition) loads by this name.
 */
public final class A {

	private A() {
	}
}

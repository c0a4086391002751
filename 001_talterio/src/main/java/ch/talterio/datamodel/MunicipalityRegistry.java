package ch.talterio.datamodel;

/**
 * The municipality code table of gr.nat as the program registers it in its context
 * (AppContext.setRegistry); the barcode import ({@link barcode.BarcodeImporter}) receives it.
 */
public class MunicipalityRegistry {
}

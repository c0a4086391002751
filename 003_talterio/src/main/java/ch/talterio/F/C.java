package ch.talterio.F;

/**
 * The tax model of program 003 under the name by which the framework loads a published program's
 * model (PdfTax: pdftax.JstPdfTax; model.TaxModel's resource lookup); the barcode definition beside
 * it is {@link ch.talterio.F.N.A}.
 */
public class C extends ch.talterio.model.TaxModel {
}

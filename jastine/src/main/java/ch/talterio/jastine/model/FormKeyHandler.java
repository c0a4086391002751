package ch.talterio.jastine.model;

/**
 * Marks a tax model that reads and writes itself as Xml (see {@link AbstractTaxModelXml}).
 */
public interface FormKeyHandler {
}

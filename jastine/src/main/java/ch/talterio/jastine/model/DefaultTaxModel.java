package ch.talterio.jastine.model;

/**
 * The tax model TaxManager starts with until a program sets its own model class: a model without
 * elements, saved and read as Xml.
 */
public class DefaultTaxModel extends AbstractTaxModelXml {

	/**
	 * Builds a model with no elements; initialize() adds none afterwards.
	 */
	public DefaultTaxModel() {
		super();
	}

	/** The default model has no elements to build. */
	@Override
	public void initialize() {
	}
}

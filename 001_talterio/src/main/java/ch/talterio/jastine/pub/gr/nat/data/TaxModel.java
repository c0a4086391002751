package ch.talterio.jastine.pub.gr.nat.data;

import ch.talterio.jastine.model.ModelNode;

/**
 * Reads the person data of a gr.nat tax model (group StaticElements) for file names and titles.
 */
public class TaxModel {

	private final ModelNode statics;

	public TaxModel(ModelNode model) {
		this.statics = model.getElement("StaticElements");
	}

	private String text(String key) {
		ModelNode e = statics.getElement(key);
		return e == null || e.getText() == null ? "" : e.getText();
	}

	public String getName() {
		return text("MDT_CName");
	}

	public String getFirstName() {
		return text("MDT_CVorname");
	}

	public String getCity() {
		return text("MDT_COrt");
	}

	/** The main form of the declaration type (MDT_NArt: HA, HB, HC, KA). */
	public String getTaxType() {
		ModelNode kind = statics.getElement("MDT_NArt");
		switch (kind == null ? 0 : (int) kind.getNumber()) {
			case 3:
				return "KA";
			case 4:
				return "HB";
			case 5:
				return "HC";
			default:
				return "HA";
		}
	}
}

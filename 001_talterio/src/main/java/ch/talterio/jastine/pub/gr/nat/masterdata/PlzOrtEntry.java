package ch.talterio.jastine.pub.gr.nat.masterdata;

/** A postcode and its town, as found by the postcode search. */
public class PlzOrtEntry {

	private final String plz;
	private final String ort;

	/**
	 * Both values are stored as given; null is not rejected.
	 */
	public PlzOrtEntry(String plz, String ort) {
		this.plz = plz;
		this.ort = ort;
	}

	public String getPlz() {
		return plz;
	}

	public String getOrt() {
		return ort;
	}
}

package ch.talterio.jastine.barcode;

/**
 * The header field "Hersteller" of a barcode message: a code compared by value.
 */
public final class Manufacturer {

	private final String code;

	public Manufacturer(String code) {
		this.code = code;
	}

	public boolean equals(Object o) {
		// Equality is by code alone. The code must not be null, because equals and hashCode call
		// methods on it.
		return o instanceof Manufacturer && code.equals(((Manufacturer) o).code);
	}

	public int hashCode() {
		return code.hashCode();
	}

	public String toString() {
		return code;
	}
}

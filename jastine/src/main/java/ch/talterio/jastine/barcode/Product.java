package ch.talterio.jastine.barcode;

/**
 * The header field "Produkt" of a barcode message: a code compared by value.
 */
public final class Product {

	private final String code;

	public Product(String code) {
		this.code = code;
	}

	public boolean equals(Object o) {
		// Equality is by code alone. A null code fails in equals and hashCode.
		return o instanceof Product && code.equals(((Product) o).code);
	}

	public int hashCode() {
		return code.hashCode();
	}

	public String toString() {
		return code;
	}
}

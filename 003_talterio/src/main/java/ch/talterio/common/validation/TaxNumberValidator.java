package ch.talterio.common.validation;

/**
 * Checks a taxpayer number as the program writes it (TaxNumberField): nnn.nnn.nnn.nn.
 */
public class TaxNumberValidator {

	public boolean isValid(String taxNumber) {
		return taxNumber != null && taxNumber.matches("\\d{3}[.]\\d{3}[.]\\d{3}[.]\\d{2}");
	}
}

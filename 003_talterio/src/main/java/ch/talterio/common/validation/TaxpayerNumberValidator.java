package ch.talterio.common.validation;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.CodeTables;

/**
 * The personal-data dialog's check of a taxpayer number: its form (as {@link TaxNumberValidator}) and,
 * where the program ships a list of taxpayers (code table Steuerpflichtige: number;name first name),
 * whether the number is listed under that name. Without such a list every well-formed number counts.
 */
public class TaxpayerNumberValidator extends TaxNumberValidator {

	public boolean isListed(String taxNumber, String name, String firstName) {
		CodeTables.CodeTable list = AppContext.getInstance().getCodeTables().getTable("Steuerpflichtige");
		// Without a list, or with an empty one, every number counts as listed.
		if (list == null || list.isEmpty()) {
			return true;
		}
		// Name and first name joined by one space, a null part counting as empty; the trim below
		// lets a missing first name compare as the name alone.
		String person = (name == null ? "" : name.trim()) + " " + (firstName == null ? "" : firstName.trim());
		for (CodeTables.Entry e : list) {
			// The number must match exactly, while the name is compared ignoring case; the
			// number's form is not checked here.
			if (e.getCode().equals(taxNumber) && e.getText().trim().equalsIgnoreCase(person.trim())) {
				return true;
			}
		}
		return false;
	}
}

package ch.talterio.jastine;

import ch.talterio.jastine.model.ValueList;

import java.util.Date;
import java.util.Locale;

/**
 * Source of a value list (code list) that the TaxManager knows by its id.
 */
public interface ListSource {

	/**
	 * The id the TaxManager finds this source by; keys without a source are resolved by
	 * ValueResolver.
	 */
	String getListId();

	/** @return the entries valid between the two dates, in the given language */
	ValueList search(Date from, Date to, Locale locale);

	/** Reloads the entries. */
	void refresh();
}

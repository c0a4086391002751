package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Deadline extension: the requested deadline must lie between tomorrow and 31 May two
 * years after the tax period; an empty field is no error (the request then has no deadline).
 */
public class DeadlineDateFieldTest {

	@Test
	public void rangeRuleOfTheRequestedDeadline() {
		DeadlineDateField field = new DeadlineDateField();
		// For period 2020 the last allowed day is 31 May 2022.
		field.setTaxPeriod(2020);
		// true: an empty field is no error.
		assertTrue("empty field", field.checkDeadline(true));

		// June of the last allowed year (tax period + 2) is too late, whatever today is
		field.setDate(new GregorianCalendar(2022, GregorianCalendar.JUNE, 1).getTime());
		// 1 June 2022 is one day past the range for 2020.
		assertFalse(field.checkDeadline(true));

		// yesterday is never allowed
		GregorianCalendar yesterday = new GregorianCalendar();
		yesterday.add(GregorianCalendar.DAY_OF_MONTH, -1);
		field.setDate(yesterday.getTime());
		assertFalse(field.checkDeadline(true));
	}

	@Test(expected = NumberFormatException.class)
	public void onlyTheCurrentAndThePreviousTaxPeriod() {
		// 2019 lies outside the accepted periods and is refused with NumberFormatException.
		new DeadlineDateField().setTaxPeriod(2019);
	}
}

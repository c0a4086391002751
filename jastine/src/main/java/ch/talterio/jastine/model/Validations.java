/*
 * Static helpers that check numbers and years against bounds and normalize two-digit years. The
 * check methods return whether the value passed and, on failure, put a LocalizedMessage carrying
 * the bounds on the given DataElement. The validate…Field methods call those checks and then write
 * a corrected value, usually the violated bound, back into the ValueField. Two-digit year pivots
 * come from the current tax model year through TaxManager or from a caller's value. Passing null
 * for errors suppresses messages only in the year checks; the numeric checks call setMessage on it
 * directly.
 */
package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.LocalizedMessage;
import ch.talterio.jfw.types.date.DateField;
import ch.talterio.jfw.util.StringUtils;
import ch.talterio.jfw.util.ValueField;

import java.text.DecimalFormat;
import java.util.Date;

public abstract class Validations
{
	/**
	 * Values for validateRange's errorType, each choosing which message a failed range check sets;
	 * KIND_UNUSED sets none.
	 */
	public static final int KIND_RANGE = 0;
	public static final int KIND_VALUE = 1;
	public static final int KIND_UNUSED = 2;
	public static final int KIND_FORM_ERROR = 3;

	public static final boolean FLAG_OFF = false;
	public static final boolean FLAG_ON = true;

	/**
	 * 2 digit input up to the current tax year is considered as 20xx,
	 * above as 19xx
	 */
	public static Object validateYear(Object d) {
		int year = TaxManager.getInstance().getTaxModel().getYear();
		int hisc = year - 2000;
		return normalizeYear(d, hisc);
	}

	/**
	 * 2 digit input will be considered as FY2000 or FY1900 depending on the given
	 * year in the same semantics as {@link #validateYear(Object)}
	 */
	public static Object validateYearAgainst(Object d, int hisc) {
		// Here hisc is a full year: validateYearAgainst(d, 2010) gives the pivot 10, so 5 becomes
		// 2005 and 11 becomes 1911.
		return normalizeYear(d, hisc - 2000);
	}

	public static Object validateYearOptional(Object d, boolean lenient) {
		int year = TaxManager.getInstance().getTaxModel().getYear();
		int hisc = year - 2000;
		// Unlike validateYear, a lenient value of false keeps a Double outside 1000..9999 instead
		// of returning null.
		return normalizeYearChecked(d, hisc, lenient);
	}
	public static Object normalizeYear(Object d, int hisc) {
		return normalizeYearChecked(d, hisc, true);
	}
	public static Object normalizeYearChecked(Object d, int hisc, boolean lenient) {
		// A ValueField is unwrapped to its value, and values that are not Doubles come back
		// unchanged. Example with tax year 2023 (pivot 23): 15.0 becomes 2015.0, 45.0 becomes
		// 1945.0, and 123.0 becomes null when lenient.
		if (d instanceof ValueField) {
			d = ((ValueField) d).getValue();
		}
		int year = 0;
		if (d instanceof Double) {
			year = ((Double) d).intValue();
			if (year < 100) {
				// numbers less than 100 but 2 digits long
				year += ((year <= hisc) 
					? 2000 
					: 1900);
				d = new Double(year);
			}
			if (lenient && (year < 1000 || year > 9999)) return null;
		}
		return d;
	}

	/**
	 * hardcoded to 2000/2100 for 2 digit entries,
	 * years outside 1000..9999 will be set to null/empty
	 */
	public static Object normalizeYearTwoDigit(Object d, int threshold) {
		// This method does no ValueField unwrapping and has no lenient switch. Below the threshold
		// a year maps to 21xx, otherwise to 20xx: with threshold 50, 30.0 gives 2130.0 and 70.0
		// gives 2070.0.
		int year = 0;
		if (d instanceof Double) {
			year = ((Double) d).intValue();
			if (year < 100) {
				// numbers less than 100 but 2 digits long
				year += ((year < threshold) 
					? 2100 
					: 2000);
				d = new Double(year);
			}
			if (year < 1000 || year > 9999) return null;
		}
		return d;
	}

	/**
	 * if the value lies outside the range, it is set to the nearest bound
	 */
	public static boolean validateYearRange(ValueField f, int von, int bis, DataElement errors) {
		boolean ok = checkYearRange(f.getValue(), von, bis, errors);
		// The clamp uses the field's double value, so the range 1990..2020 turns 2030 into 2020
		// and 1985 into 1990. The check's message is still set.
		if (!ok) f.setValue(new Double(Math.max(Math.min(f.doubleValue(),bis),von)));
		return ok;
	}

	/**
	 * the value of the field must exactly be the given year.
	 */
	public static boolean validateExactYear(ValueField f, int year, DataElement errors) {
		// Both helpers get null errors, so only the exact-year message below is set. On failure
		// the failing helper has already written year into the field, and && skips the minimum
		// check once the maximum fails.
		boolean ok = validateMaxYearField(f, year, null);
		ok = ok && validateMinYearField(f, year, null);

		if (!ok && errors != null) {
			// The #### pattern prints the year without grouping, for example 2021.
			DecimalFormat dfMinMax = new DecimalFormat("####");
			LocalizedMessage msg = new LocalizedMessage("_NumberMethoden_ExaktJahr");
			msg.setArguments(new Object[] { dfMinMax.format(year) });
			errors.setMessage(msg);
		}

		return ok;
	}

	public static boolean validateMinYearField(ValueField f, int year, DataElement errors) {
		return validateMinYearFieldSet(f,year,true,errors);
	}
	public static boolean validateMinYearFieldSet(ValueField f, int year, boolean useMinOnRangeError, DataElement errors) {
		boolean ok = checkMinYear(f.getValue(), year, errors);
		// With useMinOnRangeError false the failure is reported, but the field keeps its value.
		if (useMinOnRangeError && !ok) { 
			f.setValue(new Double(year));
		}
		return ok;
	}
	public static boolean validateMaxYearField(ValueField f, int year, DataElement errors) {
		return validateMaxYearFieldSet(f,year,true,errors);
	}
	public static boolean validateMaxYearFieldSet(ValueField f, int year, boolean useMaxOnRangeError, DataElement errors) {
		boolean ok = checkMaxYear(f.getValue(), year, errors);
		if (useMaxOnRangeError && !ok) { 
			f.setValue(new Double(year));
		}
		return ok;
	}

	public static boolean checkMinYear(Object year, int min, DataElement errors) {
		// A null year fails. Doubles and Dates are read for their year, and any other type counts
		// as year 0.
		boolean ok = false;
		if (year != null) {
			int x = 0;
			if (year instanceof Double) x = ((Double) year).intValue();
			else if (year instanceof Date) x = DateField.yearOf((Date) year);
			ok = (x >= min);
		}
		if (!ok && errors != null) {
			Object[] date = new Object[] { new String(Integer.toString(min))} ;
			LocalizedMessage localisierteMeldung = new LocalizedMessage("_NumberMethoden_MinJahr");
			localisierteMeldung.setArguments(date);
			errors.setMessage(localisierteMeldung);
		}
		return ok;
	}

	public static boolean checkMaxYear(Object year, int max, DataElement errors) {
		boolean ok = false;
		// Only a Double can pass here; null, a Date or any other type fails and reports the
		// maximum.
		if (year instanceof Double) {
			int x = ((Double) year).intValue();
			ok = (x <= max);
		}
		if (!ok && errors != null) {
			Object[] date = new Object[] { new String(Integer.toString(max))} ;
			LocalizedMessage localisierteMeldung = new LocalizedMessage("_NumberMethoden_MaxJahr");
			localisierteMeldung.setArguments(date);
			errors.setMessage(localisierteMeldung);
		}
		return ok;
	}

	public static boolean checkYearRange(Object year, int von, int bis, DataElement errors) {
		boolean ok = false;
		if (year != null) {
			ok = true;
			int x = 0;
			// A DateField is accepted besides Double and Date. Example: with von 2000 and bis
			// 2010, 2005 passes and 2011 fails with a message quoting both bounds.
			if (year instanceof Double) x = ((Double) year).intValue();
			else if (year instanceof DateField) x = DateField.fieldYear((DateField) year);
			else if (year instanceof Date) x = DateField.yearOf((Date) year);

			if (von > x) ok = false;
			if (bis < x) ok = false;
		}
		if (!ok && errors != null) {
			Object[] date = new Object[] { new String(Integer.toString(von)), new String(Integer.toString(bis))} ;
			LocalizedMessage localisierteMeldung = new LocalizedMessage("_NumberMethoden_MinMaxJahr");
			localisierteMeldung.setArguments(date);
			errors.setMessage(localisierteMeldung);
		}
		return ok; 
	}

	/**
	 * @return the absolute distance in years between the two date fields
	 */
	public static int yearDistance(DateField fromDo, DateField toDo) {
		return yearDistanceChecked(fromDo,toDo,true); 
	}
	public static int yearDistanceChecked(DateField fromDo, DateField toDo, boolean fullYearOnly) {
		// Example: a yearsBetween result of -3 gives 3 with fullYearOnly true and 0 with it false;
		// non-negative results pass through unchanged.
		int yearDistance = DateField.yearsBetween(fromDo, toDo);
		int diff = 0;
		// a negative distance counts as 0 unless fullYearOnly is set
		if (!fullYearOnly && yearDistance < 0) diff = 0;
		else diff = Math.abs(yearDistance);
		return diff;
	}

	public static boolean validateRange(Object zahl, double min, double max, int errorType, DataElement errors) {
		boolean ok = true;
		// For KIND_RANGE, KIND_VALUE and KIND_FORM_ERROR, errors must be non-null; KIND_UNUSED or
		// any other value fails without a message.
		if (!isWithinRange(zahl, min, max)) {
			ok = false;
			switch (errorType) {
				case KIND_RANGE:
					errors.setMessage(new LocalizedMessage("_NumberMethoden_MinMax"));
					break;
				case KIND_VALUE:
					// The bounds print grouped by thousands with up to four decimals, for example
					// 1234.5 as 1,234.5 in an English locale.
					DecimalFormat dfMinMax = new DecimalFormat("#,###.####");
					LocalizedMessage localisierteMeldung = new LocalizedMessage("_NumberMethoden_MinMaxValue");
					localisierteMeldung.setArguments(new Object[] { dfMinMax.format(min), dfMinMax.format(max) });
					errors.setMessage(localisierteMeldung);
					break;
				case KIND_UNUSED:
					break;
				case KIND_FORM_ERROR:
					errors.setMessage(new LocalizedMessage("_FormFalscheEingabe"));
			}
		}
		return ok;
	}

	public static boolean validateRangeField(ValueField f, double min, double max, int errorType, DataElement errors) {
		boolean ok = validateRange(f.getValue(), min, max, errorType, errors);
		if (!ok) {
			// The value must be a Double for the cast; the range 0..100 turns 150 into 100.
			f.setValue(new Double(clampToRange((Double) f.getValue(), min, max)));
		}
		return ok;
	}

	public static boolean validateMinField(ValueField f, double min, DataElement errors) {
		boolean ok = checkMinValue(f.getValue(), min, errors);
		if (!ok) {
			f.setValue(new Double(min));
		}
		return ok;
	}

	public static boolean checkMinValue(Object zahl, double min, DataElement errors) {
		boolean ok = true;
		// An empty value passes here, unlike in checkMinYear, where null fails.
		if (zahl == null) return ok;
		else {
			if (zahl instanceof ValueField) {
				zahl = ((ValueField) zahl).getValue();
			}
			double d = StringUtils.toDouble(zahl);
			if (d < min) {
				ok = false;
				DecimalFormat dfMinMax = new DecimalFormat("#,###.####");
				LocalizedMessage localisierteMeldung = new LocalizedMessage("_NumberMethoden_MinValue");
				localisierteMeldung.setArguments(new Object[] { dfMinMax.format(min) });
				errors.setMessage(localisierteMeldung);
			}
		}
		return ok;
	}

	public static boolean validateMaxField(ValueField f, double max, DataElement errors, boolean allowDiffFields) {
		boolean ok = checkMaxValueWithKey(f, max, errors, "_NumberMethoden_MaxValue");
		// The maximum is written back only with allowDiffFields set; otherwise the field keeps the
		// rejected value.
		if (!ok && allowDiffFields && f != null) {
			f.setValue(new Double(max));
		}
		return ok;
	}

	public static boolean checkMaxValue(Object zahl, double max, DataElement errors) {
		return checkMaxValueWithKey(zahl, max, errors, "_NumberMethoden_MaxValue");
	}

	/**
	 * key selects the message text, so callers can reuse the check with their own wording while
	 * the argument stays the formatted maximum.
	 */
	public static boolean checkMaxValueWithKey(Object zahl, double max, DataElement errors, String key) {
		boolean ok = true;
		if (zahl == null) return ok;
		else {
			if (zahl instanceof ValueField) {
				zahl = ((ValueField) zahl).getValue();
			}

			double d = StringUtils.toDouble(zahl);
			if (d > max) {
				ok = false;
				DecimalFormat dfMinMax = new DecimalFormat("#,###.####");
				LocalizedMessage localisierteMeldung = new LocalizedMessage(key);
				localisierteMeldung.setArguments(new Object[] { dfMinMax.format(max) });
				errors.setMessage(localisierteMeldung);
			}
		}
		return ok;
	}
	public static boolean isWithinRange(Object zahl, double min, double max) {
		// zahl must be a Double. Reversed bounds are swapped, so min 10 and max 5 accept 7, and
		// both bounds are inclusive.
		double wert = (Double) zahl;
		double swap;
		if (min > max) {
			swap = min;
			min = max;
			max = swap;
		}
		if (wert < min || wert > max)      return false;
		return true;
	}

	public static double clampToRange(Double zahl, double min, double max) {
		// Reversed bounds are swapped as in isWithinRange, and values inside the range are
		// returned as they are.
		double wert = zahl.doubleValue();
		double swap;
		if (min > max) {
			swap = min;
			min = max;
			max = swap;
		}
		if (wert > max)         return max;
		else if (wert < min)    return min;
		return wert;
	}

	public static Object replaceIfOutOfRange(Object zahl, double min, double max, double fehlerWert) {
		// Example: with the range 0..10 and fehlerWert -1, 12.0 becomes -1.0, while 5.0 is
		// returned itself.
		if (!isWithinRange(zahl, min, max)) {         
			return new Double(fehlerWert);
		}
		return zahl;
	}
}

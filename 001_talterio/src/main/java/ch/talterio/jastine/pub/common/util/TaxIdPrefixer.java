/*
 * Prepends a fixed text prefix and a random zero-padded five-digit number, from 00000 to 99999, to
 * the given tax id.
 */
package ch.talterio.jastine.pub.common.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

public final class TaxIdPrefixer {

	public static String prefixWithRandomId(String taxId) {
		int	number= new Random().nextInt(100000);
		NumberFormat formater= new DecimalFormat("00000");
		return "SofTax"+formater.format(number)+taxId;
	}
	
}

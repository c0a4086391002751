/*
 * Writes a temporary licence file with Files=0, Users=5 and a context, then loads it with
 * LicenseChecker and expects it to be invalid. The checker then reports Standard, 10 files and 1
 * user in place of the file's values. The context reads as the file gives it.
 */
package ch.talterio.jastine.pub.gr.nat.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** A licence file that cannot be verified leaves the standard edition (10 returns, one user). */
public class LicenseCheckerTest {

	@Test
	public void unverifiedLicenceFileFallsBackToTheStandardValues() throws Exception {
		File f = File.createTempFile("softax", ".lic");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("Licensee=Muster AG\nFiles=0\nUsers=5\nContext=SofTaxGR2021NP\n");
		w.close();
		LicenseChecker checker = new LicenseChecker(f);
		assertFalse(checker.isValid());
		assertEquals("Standard", checker.getProperty(LicenseProperties.LICENSEE_KEY));
		assertEquals("10", checker.getProperty(LicenseProperties.FILES_KEY));
		// Both getProperty and getValue are checked against the standard values.
		assertEquals("1", checker.getValue(LicenseProperties.USERS_KEY));
		assertEquals("SofTaxGR2021NP", checker.getValue(LicenseProperties.CONTEXT_KEY));
	}
}

/*
 * Checks that LicenseFile ignores the values written into an unverified licence file and reports
 * the standard edition's values instead. Also checks that without a licence file the program
 * reports licensee number 0 and runs in standard mode.
 */
package ch.talterio.jastine.pub.gr.jur.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.pub.gr.jur.DocumentSettings;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * Licence rules of program 002: without a verified licence the standard edition applies (licensee
 * "Standard", 5 files, 1 user), whatever a licence file claims.
 */
public class LicenseInfoTest {

	@Test
	public void unverifiedLicenceFileFallsBackToStandardEdition() throws Exception {
		File file = File.createTempFile("softax", ".lic");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		// These are plain key=value lines with no verification. Each value differs from the
		// standard one, so every assertion below shows the file's value was not taken.
		w.write("Licensee=Treuhand AG\nFiles=0\nUsers=10\n");
		w.close();

		LicenseFile licence = new LicenseFile(file);

		assertEquals("Standard", licence.getValue(LicenseInfo.LICENSEE_KEY));
		assertEquals("5", licence.getValue(LicenseInfo.FILES_KEY));
		assertEquals("1", licence.getValue(LicenseInfo.USERS_KEY));
	}

	@Test
	public void programRunsAsStandardEditionWithoutLicenceFile() {
		assertEquals("0", LicenseInfo.getInstance().getValue(LicenseInfo.LICENSEE_NO_KEY));
		assertTrue(DocumentSettings.getInstance().isStandardMode());
	}
}

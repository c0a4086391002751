package ch.talterio.jfw.search;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks for a return in the data directory (files "*softaxn21") whose register number (static element
 * MDT_CRegNr) has the given number part. Name, birth date and sex are kept with the search; the match is by
 * register number. Files that cannot be read as XML text are skipped.
 */
public class PersonSearch {

	/**
	 * Regex on the raw text, not an XML parse: the first DataElement tag naming MDT_CRegNr counts.
	 */
	private static final Pattern REG_NR = Pattern.compile("<DataElement[^>]*\"MDT_CRegNr\"[^>]*>");
	private static final Pattern VALUE = Pattern.compile("Value=\"([^\"]*)\"");

	private final String dataDir;
	private final String registerNr;
	private final String name;
	private final Object birthDate;
	private final int sex;
	private final boolean includeClosed;

	public PersonSearch(String dataDir, String registerNr, String name, Object birthDate, int sex, boolean includeClosed) {
		this.dataDir = dataDir;
		this.registerNr = registerNr;
		this.name = name;
		this.birthDate = birthDate;
		this.sex = sex;
		this.includeClosed = includeClosed;
	}

	/** The first return file using the register number, null when there is none. */
	public File findFirst() {
		// The suffix is matched regardless of case; listFiles gives null for a missing directory,
		// which means no match.
		File[] files = dataDir == null ? null : new File(dataDir).listFiles((dir, n) -> n.toLowerCase().endsWith("softaxn21"));
		if (files == null || registerNr == null || registerNr.length() == 0) {
			return null;
		}
		// listFiles returns files in no fixed order, so "first" is the first file listed.
		for (File file : files) {
			String regNr = readRegisterNr(file);
			// Only the part after the first '-' is compared, e.g. "12-3456" matches "3456";
			// without a '-' the whole value is compared.
			if (regNr != null && regNr.substring(regNr.indexOf('-') + 1).equals(registerNr)) {
				return file;
			}
		}
		return null;
	}

	private static String readRegisterNr(File file) {
		try {
			// Read as UTF-8; bytes that are not UTF-8 are replaced, not rejected.
			Matcher tag = REG_NR.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			if (tag.find()) {
				Matcher value = VALUE.matcher(tag.group());
				return value.find() ? value.group(1) : null;
			}
		} catch (IOException e) {
			// unreadable file: not a match
		}
		return null;
	}
}

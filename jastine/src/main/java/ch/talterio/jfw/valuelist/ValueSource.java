/*
 * Loads a code list as key and text entries from classpath resources, first in the locale's
 * language and then without a language, through one shared instance. The path method is the one
 * step a subclass changes, so the same reading serves other file names.
 */
package ch.talterio.jfw.valuelist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Reads code lists from resources: {@code valuelists/<code>_<language>.txt}, else
 * {@code valuelists/<code>.txt}, one entry {@code key=text} per line (UTF-8, # starts a comment),
 * in file order.
 */
public class ValueSource {

	private static final Logger log = Logger.getLogger("jfw.valuelist.ValueSource");

	private static ValueSource instance;

	protected ValueSource() {
	}

	public static synchronized ValueSource getInstance() {
		if (instance == null) {
			instance = new ValueSource();
		}
		return instance;
	}

	/** The resource path of a code list. */
	protected String path(String code, String language) {
		// For code "x" and language "de" this gives valuelists/x_de.txt, and a null language gives
		// valuelists/x.txt.
		return "valuelists/" + code + (language == null ? "" : "_" + language) + ".txt";
	}

	public List<VVi> load(String code, Locale locale, ClassLoader loader) {
		List<VVi> result = new ArrayList<VVi>();
		if (code == null) {
			return result;
		}
		// Without a loader, the resources come from the loader of this class.
		ClassLoader cl = loader != null ? loader : ValueSource.class.getClassLoader();
		InputStream in = null;
		if (locale != null) {
			in = cl.getResourceAsStream(path(code, locale.getLanguage()));
		}
		// This is reached when no locale is given or when the language file is missing.
		if (in == null) {
			in = cl.getResourceAsStream(path(code, null));
		}
		if (in == null) {
			log.warn("code list not found: " + code);
			return result;
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				int eq = line.indexOf('=');
				// The check eq < 1 also skips lines with no '=' or with nothing before it; a line
				// "12 = Text" gives key 12 and text "Text".
				if (line.length() == 0 || line.startsWith("#") || eq < 1) {
					continue;
				}
				try {
					result.add(new VVi(Integer.parseInt(line.substring(0, eq).trim()), line.substring(eq + 1).trim()));
				} catch (NumberFormatException e) {
					// A bad key drops only its own line, and the rest of the file is still read.
					log.warn("code list " + code + ": not a numeric key: " + line);
				}
			}
		} catch (IOException e) {
			// A read error keeps the entries that were read before it.
			log.error("code list not readable: " + code, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return result;
	}
}

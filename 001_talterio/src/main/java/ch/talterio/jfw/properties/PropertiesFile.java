package ch.talterio.jfw.properties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Properties read from and written to a stream; in strict mode a line that is not a property
 * (no '=' or ':' separator) or a bad escape is a format error instead of being taken as it is.
 */
public class PropertiesFile extends Properties {

	/** The content is not in properties format. */
	public static class FormatException extends IOException {
		public FormatException(String message) {
			super(message);
		}
	}

	private boolean strict;

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	@Override
	public synchronized void load(InputStream in) throws IOException {
		// The whole stream is read into memory so it can be read twice, once to check and once to
		// load.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > -1;) {
			content.write(buf, 0, n);
		}
		if (strict) {
			// ISO-8859-1 is the encoding Properties.load(InputStream) reads with, so the lines
			// checked are the ones loaded.
			BufferedReader lines = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(content.toByteArray()), "ISO-8859-1"));
			for (String line; (line = lines.readLine()) != null;) {
				String l = line.trim();
				// A continuation line (after a value ending in a backslash) is checked on its own,
				// so in strict mode it needs '=' or ':' too.
				if (l.length() > 0 && !l.startsWith("#") && !l.startsWith("!") && l.indexOf('=') < 0 && l.indexOf(':') < 0) {
					throw new FormatException("no property: " + line);
				}
			}
		}
		// A malformed escape is a format error in strict mode and otherwise alike.
		try {
			super.load(new ByteArrayInputStream(content.toByteArray()));
		} catch (IllegalArgumentException e) {
			throw new FormatException(e.getMessage());
		}
	}
}

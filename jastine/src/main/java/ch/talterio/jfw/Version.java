/*
 * The text is parsed once into an int array of its dot-separated parts. Comparison pads the
 * shorter array with zeros, and hashCode ignores trailing zeros so that it agrees with equals.
 */
package ch.talterio.jfw;

/**
 * A dotted version number ("2.0.0"); versions are equal and ordered by their numeric parts,
 * missing parts counting as 0 ("2" equals "2.0.0").
 */
public class Version implements Comparable<Version> {

	private final String text;
	private final int[] parts;

	public Version(String text) {
		this.text = text == null ? "" : text.trim();
		String[] p = this.text.length() == 0 ? new String[0] : this.text.split("\\.");
		parts = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			// A non-numeric or empty part, as in "2.0-b" or "2..0", throws NumberFormatException
			// out of the constructor.
			parts[i] = Integer.parseInt(p[i].trim());
		}
	}

	private int part(int i) {
		return i < parts.length ? parts[i] : 0;
	}

	public int compareTo(Version o) {
		int n = Math.max(parts.length, o.parts.length);
		for (int i = 0; i < n; i++) {
			// For "2.1" against "2.0.5", the first parts are equal, and the second gives 1 > 0, so
			// the result is positive.
			int c = Integer.compare(part(i), o.part(i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && compareTo((Version) o) == 0;
	}

	@Override
	public int hashCode() {
		int n = parts.length;
		// For {2,0,0}, n falls to 1, so h = 31 + 2 = 33, the same hash as "2".
		while (n > 0 && parts[n - 1] == 0) {
			n--;
		}
		int h = 1;
		for (int i = 0; i < n; i++) {
			h = 31 * h + parts[i];
		}
		return h;
	}

	@Override
	public String toString() {
		return text;
	}
}

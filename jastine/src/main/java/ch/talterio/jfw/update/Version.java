/*
 * A product version read from a "major.minor.patch" string and tied to a product name and year.
 * The constructor parses the string once. valid is true only when there are exactly three
 * dot-separated parts and each one parses as an int. compareTo orders two versions numerically
 * when both are valid and by their raw strings otherwise, and it treats versions of different
 * products as equal.
 */
package ch.talterio.jfw.update;

public class Version implements Comparable {
    private String            product;                  // product name
    private String            year;                     // product year
    private String            versionString;            // version as a String in the form 'major.minor.patch'
    private boolean             valid;
    private int                 major;                    // a.b.c - major
    private int                 minor;                    // a.b.c - minor
    private int                 patch;                    // a.b.c - patch


    public Version(String product, String year, String versionString) {
        this.product = product;
        this.year = year;
        this.versionString = versionString;
        parseVersion();
    }

    /**
     * For example, "2.10.3" gives 2, 10 and 3 and is valid, and " 2 . 1 . 0" is valid too because
     * each part is trimmed. "2.10" has two parts, so it is invalid and the numbers stay 0. "2.x.3"
     * fails to parse, so all three numbers are reset to 0. A null string throws
     * NullPointerException from split.
     */
    private void parseVersion() {
        valid = false;
        String[] values = versionString.split("\\.");
        if (values.length != 3) {
            return;
        }
        try {
            major = Integer.parseInt(values[0].trim());
            minor = Integer.parseInt(values[1].trim());
            patch = Integer.parseInt(values[2].trim());
        } catch (Exception e) {
            major = minor = patch = 0;
            return;
        }
        valid = true;
    }

    public String getVersionString() {
        return versionString;
    }

    public boolean isValid() {
        return valid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public String getProduct() {
        return product;
    }

    public String getYear() {
        return year;
    }

    /**
     * A result of 0 can also mean a different product or year, not only equal versions. Numeric
     * order matters here: 2.10.0 against 2.9.5 gives 10 - 9 = 1, later, while string order would
     * put "2.10.0" first. A non-Version argument throws ClassCastException.
     */
    public int compareTo(final Object o) {
        final Version other = (Version) o;
        if (!sameProductAs(other)) {
            return 0;
        }
        if (valid && other.valid) {
            if (major != other.major) {
                return major - other.major;
            }
            if (minor != other.minor) {
                return minor - other.minor;
            }
            return patch - other.patch;
        }
        // if one or both objects are not valid compare by versionString
        return versionString.compareTo(other.versionString);
      }

      public boolean sameProductAs(final Version other) {
          // Product and year are trimmed and compared ignoring case, so "Foo " matches "foo".
          if (!product.trim().equalsIgnoreCase(other.product.trim())) {
              return false;
          }
          if (!year.trim().equalsIgnoreCase(other.year.trim())) {
              return false;
          }
          return true;
      }

    @Override
    public String toString() {
        // Prints the parsed numbers, so an invalid version shows as 0.0.0 and not as its raw
        // string.
        return getProduct() + " " + getYear() + " " + getMajor() + "." + getMinor() + "." + getPatch();
    }
}

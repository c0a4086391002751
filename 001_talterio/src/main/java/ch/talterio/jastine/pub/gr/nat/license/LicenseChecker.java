/*
 * Reads a license object from a file and lets its values override the defaults inherited from
 * LicenseProperties. getProperty uses the license only when isValid is true and the license
 * returns a non-empty value for the key; otherwise the default is returned.
 */
package ch.talterio.jastine.pub.gr.nat.license;

import com.B.C.C;

import java.io.File;
import java.security.GeneralSecurityException;

public class LicenseChecker extends LicenseProperties {
  C license;

  public LicenseChecker(File in) {
    license = C.A(in);
  }

  public boolean isValid() {
    try {
      // A GeneralSecurityException counts as invalid.
      return license.B();
    } catch (GeneralSecurityException gse) {
    }
    return false;
  }

  @Override
  public String getProperty(String key) {
    if (!isValid()) {
      return super.getProperty(key);
    }

    String ret = license.A(key);
    // A null or empty value falls back to the default for the key.
    if (ret == null || ret.equals(""))
      return super.getProperty(key);
    return ret;
  }

  public int getUserCount() {
    return license.C();
  }
}

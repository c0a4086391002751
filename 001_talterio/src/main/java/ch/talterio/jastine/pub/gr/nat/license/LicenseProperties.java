/*
 * Default license settings that every LicenseProperties object starts with, written in the
 * constructor under fixed keys. LicenseChecker falls back to these whenever its license is invalid
 * or has no value for a key.
 */
package ch.talterio.jastine.pub.gr.nat.license;

import ch.talterio.jfw.config.PropertyStore;
import ch.talterio.jfw.license.LicenseInfo;

public class LicenseProperties extends PropertyStore implements LicenseInfo {
  public static final String LICENSOR_KEY = "Licensor";

  public static final String LICENSOR_NO_KEY = "LicensorNo";

  public static final String LICENSEE_KEY = "Licensee";

  public static final String LICENSEE_NO_KEY = "LicenseeNo";

  public static final String CONTEXT_KEY = "Context";

  public static final String USERS_KEY = "Users";

  public static final String FILES_KEY = "Files";

  public static final String COMMUNITY_KEY = "Community";
  
  public static final String EXPIRATION_KEY = "Expiration"; 

  public static final String CANTON_VALUE = "Musterregion";

  public static final String DEFAULT_FILES = "10";

  public static final String STANDARD_VALUE = "Standard";

  public static final String ZERO_VALUE = "0";

  public static final String CONTEXT_VALUE = "SofTaxGR2021NP";

  public static final String ONE_VALUE = "1";

  public static final String DEFAULT_LICENSOR_NO = "10";

  public static final String FALSE_VALUE = "false";
  
  public static final String NEVER_VALUE = "never";

  /**
   * Defaults: licensor number 10, licensee "Standard" with number 0, one user, 10 files, community
   * off, and expiration "never". All values are stored as strings.
   */
  public LicenseProperties() {
    setProperty(LICENSOR_KEY, CANTON_VALUE);
    setProperty(LICENSOR_NO_KEY, DEFAULT_LICENSOR_NO);

    setProperty(LICENSEE_KEY, STANDARD_VALUE);
    setProperty(LICENSEE_NO_KEY, ZERO_VALUE);

    setProperty(CONTEXT_KEY, CONTEXT_VALUE);

    setProperty(USERS_KEY, ONE_VALUE);
    setProperty(FILES_KEY, DEFAULT_FILES);
    setProperty(COMMUNITY_KEY, FALSE_VALUE);
    setProperty(EXPIRATION_KEY, NEVER_VALUE);
  }
}

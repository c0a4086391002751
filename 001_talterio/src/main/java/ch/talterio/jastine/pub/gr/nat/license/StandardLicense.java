package ch.talterio.jastine.pub.gr.nat.license;

/**
 * The standard licence the program runs under when no valid licence file is found: the default
 * values of {@link LicenseProperties} (Licensee "Standard", 10 returns, one user).
 */
public class StandardLicense extends LicenseProperties {
}

/* Stand-in for the installer host API (InstallAnywhere custom code API, not served by any registry): only what part 021 calls. */
package com.zerog.ia.api.pub;

/** What the host hands a custom code action at install time. */
public class InstallerProxy extends HostVariables {
}

/* Stand-in for the installer host API (InstallAnywhere custom code API, not served by any registry): only what part 021 calls. */
package com.zerog.ia.api.pub;

/** An error after which the installation goes on. */
public class NonfatalInstallException extends InstallException {

    public NonfatalInstallException(String message) {
        super(message);
    }
}

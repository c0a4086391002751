/* Stand-in for the installer host API (InstallAnywhere custom code API, not served by any registry): only what part 021 calls. */
package com.zerog.ia.api.pub;

/** An error that ends the installation. */
public class FatalInstallException extends InstallException {

    public FatalInstallException(String message) {
        super(message);
    }
}

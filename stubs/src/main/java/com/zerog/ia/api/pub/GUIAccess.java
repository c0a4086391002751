/* Stand-in for the installer host API (InstallAnywhere custom code API, not served by any registry): only what part 021 calls. */
package com.zerog.ia.api.pub;

import java.awt.Frame;

/** The installer window, as a service of the panel proxy. */
public interface GUIAccess {

    Frame getFrame();

    /** Moves the installer on to the next step. */
    void goNext();
}

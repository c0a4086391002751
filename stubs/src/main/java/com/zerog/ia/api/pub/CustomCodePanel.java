/* Stand-in for the installer host API (InstallAnywhere custom code API, not served by any registry): only what part 021 calls. */
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

/** A panel the host shows as one installer step. */
public abstract class CustomCodePanel extends JPanel {

    /** Builds the panel's content; false if it cannot be shown. */
    public abstract boolean setupUI(CustomCodePanelProxy ccpp);

    public void panelIsDisplayed() {
    }

    public boolean okToContinue() {
        return true;
    }

    public boolean okToGoPrevious() {
        return true;
    }

    public String getTitle() {
        return "";
    }
}

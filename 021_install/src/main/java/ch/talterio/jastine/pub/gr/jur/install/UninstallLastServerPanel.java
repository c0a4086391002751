/*
 * Minimizes the installer window and moves straight past this panel. Other code can later restore
 * the window through the static showFrame, which uses the most recently constructed instance and
 * the window state saved in setupUI.
 */
package ch.talterio.jastine.pub.gr.jur.install;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Frame;

public class UninstallLastServerPanel extends CustomCodePanel {
    private static UninstallLastServerPanel instance = null;
    private Frame frame = null;
    private int lastState = 0;

    public UninstallLastServerPanel() {
        instance = this;
    }

    public boolean setupUI(CustomCodePanelProxy ccpp) {
        GUIAccess gui = (GUIAccess) ccpp.getService(GUIAccess.class);
        frame = gui.getFrame();
        lastState = frame.getState();
        frame.setState(Frame.ICONIFIED);
        gui.goNext();
        return true;
    }

    public boolean okToContinue() { return true; }
    public boolean okToGoPrevious() { return true; }

    /**
     * Restores the saved state only if the frame is still minimized, so a window the user has
     * already reopened is left alone.
     */
    public static void showFrame() {
        if(instance != null && instance.frame != null && instance.frame.getState() == Frame.ICONIFIED) {
            instance.frame.setState(instance.lastState);
        }
    }
}

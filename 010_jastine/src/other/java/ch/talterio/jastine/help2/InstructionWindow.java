/*
 * Help frame with its own settings keys whose closing, by close box or button, is reported to a
 * HelpCallback instead of being handled here.
 */
package ch.talterio.jastine.help2;

import ch.talterio.jastine.HelpCallback;
import ch.talterio.jastine.pub.constants.FrameIds;
import ch.talterio.jfw.ui.AppFrame;

import java.net.URL;

public class InstructionWindow extends BaseHelpFrame
{
    private HelpCallback callback = null;

    public InstructionWindow(AppFrame parentFrame, String title, URL source)
    {
        super(parentFrame, title, source, "frame.coord.anleitung",
              "factor.zoom.anleitung", FrameIds.INSTRUCTION_DIVIDER, "frame.state.anleitung");
    }

    /**
     * Must be called before the window can be closed, because onClose calls the callback without
     * checking it.
     */
    public void setCallback(HelpCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onClose()
    {
        this.callback.helpClosed();
    }
}

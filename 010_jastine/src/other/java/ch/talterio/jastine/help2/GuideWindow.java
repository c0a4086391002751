/*
 * Help frame whose position, zoom, divider and state are stored under its own settings keys, and
 * whose closing is handed to AppContext.closeGuide rather than handled by the frame itself.
 */
package ch.talterio.jastine.help2;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.constants.FrameIds;
import ch.talterio.jfw.ui.AppFrame;

import java.net.URL;

/**
 * Fenster für die Wegleitung.
 */
public class GuideWindow extends BaseHelpFrame
{
    public GuideWindow(AppFrame parentFrame, String title, URL source)
    {
        super(parentFrame, title, source, "frame.coord.wegleitung",
                "factor.zoom.wegleitung", FrameIds.GUIDE_DIVIDER, "frame.state.wegleitung");

    }

    @Override
    public void onClose()
    {
        AppContext.getInstance().closeGuide();        
    }
}

/*
 * Hosts a HelpPanel in the center of a frame, with a right-aligned close button below it. Both the
 * window's close box and that button call the abstract onClose, so each subclass decides what
 * closing means. A window-state listener keeps the panel's full-screen flag in step with
 * maximizing, so width fitting uses the screen width while the frame is maximized. The panel's
 * divider position is read from Settings under divPropName when the frame is built. close writes
 * it back under the same key, then releases the panel before disposing the frame.
 */
package ch.talterio.jastine.help2;

import ch.talterio.jastine.pdf.BaseFrame;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.tools.Utilities;
import ch.talterio.jfw.ui.AppFrame;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.PushButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.AbstractAction;

/**
 * Basis Frame für die Hilfedialoge.
 *
 */
public abstract class BaseHelpFrame extends BaseFrame
{
    private HelpPanel helpPanel = null;
    /**
     * Holds the divPropName key, so close stores the divider location under the same key the
     * constructor reads it from.
     */
    private String zoomKey = null;

    public BaseHelpFrame(AppFrame parentFrame, String title, URL source,
                         String coordPropName, String zoomPropName,
                         String divPropName, String statePropName)
    {
        super(title, coordPropName, zoomPropName, statePropName);
        setIconImage(parentFrame.getIconImage());
        this.zoomKey = divPropName;
        addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    onClose();
                }
            });
        // Sets full screen only when the new state is exactly MAXIMIZED_BOTH; any other state,
        // including maximized plus iconified, clears it.
        addWindowStateListener( new WindowAdapter()
            {
                @Override
                public void windowStateChanged(WindowEvent e)
                {
                    if (e.getNewState() == Frame.MAXIMIZED_BOTH)
                    {
                        helpPanel.setFullScreen(true);
                    }
                    else
                    {
                        helpPanel.setFullScreen(false);
                    }
                }
            });
        helpPanel = new HelpPanel(this, getTitle(), source,
                                  Settings.getInstance().getInt(divPropName));
        BasePanel buttonPanel = new BasePanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        // The button takes the same path as the close box, through onClose.
        PushButton closeButton = new PushButton("_buttonClose");
        closeButton.addActionListener(new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    onClose();
                }
            });
        buttonPanel.add(closeButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(helpPanel, BorderLayout.CENTER);
    }

    public abstract void onClose();

    /**
     * Shows the frame, undoes minimizing, refits the page width and jumps to the bookmark dest,
     * all under the wait cursor.
     */
    public void showBookmark(String dest)
    {
        Utilities.setWaitCursor(this, true);
        super.show();
        if (getExtendedState() == Frame.ICONIFIED)
        {
            super.setExtendedState(Frame.NORMAL);
        }
        if (getExtendedState() == Frame.MAXIMIZED_BOTH)
        {
            helpPanel.setFullScreen(true);
        }
        // MAXIMIZED_BOTH (6) plus ICONIFIED (1) gives 7, a maximized window that was minimized;
        // restoring it to MAXIMIZED_BOTH changes the state, so the state listener then sets full
        // screen.
        if (getExtendedState() == Frame.MAXIMIZED_BOTH + Frame.ICONIFIED)
        {
            super.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        helpPanel.fitWidth(super.getZoom());
        helpPanel.gotoBookmark(dest);
        Utilities.setWaitCursor(this, false);
    }

    @Override
    public void setZoom(double d)
    {
        // Refitting after the zoom changes keeps the page matched to the available width.
        super.setZoom(d);
        helpPanel.fitWidth(super.getZoom());
    }

    public void setPageScale(double scale)
    {
        helpPanel.setScale(scale);
    }

    @Override
    public void close()
    {
        // The divider is saved before release so the next frame opens with it; without a split
        // pane the panel reports 0.
        int divPos = helpPanel.getDividerLocation();
        Settings.getInstance().setValue(this.zoomKey, new Integer(divPos));
        helpPanel.release();
        super.close();
        dispose();
    }
}

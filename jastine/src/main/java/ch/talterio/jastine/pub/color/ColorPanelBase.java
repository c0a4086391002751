package ch.talterio.jastine.pub.color;

import ch.talterio.jfw.gui.ContainerPanel;

/**
 * Abstract class for the color configuration panels
 */
public abstract class ColorPanelBase extends ContainerPanel {
    /** 
     * Update the color fields in this panel
     */
    public abstract void updateColors();
}

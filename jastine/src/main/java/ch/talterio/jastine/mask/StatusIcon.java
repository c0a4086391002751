/*
 * Label showing one of three icons, chosen from the session's state flags when the label is
 * created.
 */
package ch.talterio.jastine.mask;

import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.form.item.LabelItem;
import ch.talterio.jfw.ResourceLoader;

import javax.swing.ImageIcon;

/**
 * Statusanzeige auf einer Maske.
 * 
 */
public class StatusIcon extends LabelItem {

    private FormInstance session;

    public StatusIcon(FormInstance session) {
        this.session = session;
        // The icon is set only here, and nothing in this class refreshes it when the session
        // changes.
        updateIcon();
    }

    private void updateIcon() {
        // State 16 is checked first: without it the forbidden icon wins whatever state 1 is. With
        // it, state 1 selects the check icon and its absence the warning icon.
        if (!session.hasState(16)) {
            setIcon(new ImageIcon(ResourceLoader.getInstance().getImageResource("forbidden16.png")));
            return;
        }
        if (session.hasState(1)) {
            setIcon(new ImageIcon(ResourceLoader.getInstance().getImageResource("check16.png")));
        } else {
            setIcon(new ImageIcon(ResourceLoader.getInstance().getImageResource("warning16.png")));
        }
    }

}

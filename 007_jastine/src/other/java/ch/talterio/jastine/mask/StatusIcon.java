/*
 * Label that picks one of three icons from a page context's state flags, once, at construction.
 */
package ch.talterio.jastine.mask;

import ch.talterio.jastine.editor.field.IconLabel;
import ch.talterio.jastine.model.Context;
import ch.talterio.jfw.ResourceManager;

import javax.swing.ImageIcon;

/**
 * Icon-Label which displays state of a page. Page is represented as Document context.
 * 
 *
 */
public class StatusIcon 
extends IconLabel {

	private Context status;

	public StatusIcon(Context status) {
		super();
		this.status = status;
		updateIcon();
	}
	
	private void updateIcon() {
		// Without state 16 the forbidden icon is shown; otherwise state 1 decides between check
		// and warning.
		if (!status.hasState(16)) {
			setIcon(new ImageIcon(ResourceManager.getInstance().getResource("forbidden16.png")));
		} else if (status.hasState(1)) {
			setIcon(new ImageIcon(ResourceManager.getInstance().getResource("check16.png")));
		} else {
			setIcon(new ImageIcon(ResourceManager.getInstance().getResource("warning16.png")));
		}
	}
}

package ch.talterio.jastine.actions;

import ch.talterio.jastine.pub.ExternalViewer;
import ch.talterio.jfw.action.BaseAction;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.Action;

/** Actions on documents shipped with program 002 (e.g. the upload's user information PDF). */
public final class DocumentActions {

	private DocumentActions() {
	}

	/**
	 * An action that shows the document (a PDF of the program) in the system's viewer.
	 *
	 * @param owner the window the action belongs to
	 * @param document the document
	 * @param titleKey resource key of the action's name
	 * @param tooltipKey resource key of its tool tip ("" for none)
	 */
	public static Action createViewAction(final Window owner, final URL document, String titleKey, String tooltipKey) {
		// titleKey is passed as the action's name key and resolved as a resource key, not shown as
		// it stands.
		BaseAction action = new BaseAction(titleKey) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The document is opened anew at every invocation of the action.
				new ExternalViewer().open(document, true);
			}
		};
		// A null or empty key leaves the action without a tool tip.
		if (tooltipKey != null && tooltipKey.length() > 0) {
			action.setToolTip(tooltipKey);
		}
		return action;
	}
}

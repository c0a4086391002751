package ch.talterio.jastine.help;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.Action;

import ch.talterio.jastine.pub.ExternalViewer;
import ch.talterio.jfw.action.BaseAction;

/**
 * Actions that show a document (a PDF shipped with the program) in the PDF viewer.
 */
public final class DocumentActions {

	private DocumentActions() {
	}

	/**
	 * @param owner the window the action is used in
	 * @param document the document to show
	 * @param nameKey text key of the action's name
	 * @param toolTipKey text key of its tool tip ("" for none)
	 */
	public static Action createShowDocumentAction(final Window owner, final URL document, String nameKey, String toolTipKey) {
		// Both keys go to BaseAction as they are; "" means no tool tip.
		return new BaseAction(nameKey, toolTipKey) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void performAction(ActionEvent e) {
				// A new viewer for each use; the document is fixed when the action is made.
				new ExternalViewer().open(document, true);
			}
		};
	}
}

package ch.talterio.jastine.pub.vs.nat.attachments.cloud.actions;

import ch.talterio.jastine.pub.vs.nat.attachments.api.AuthSettings;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ClientContext;
import ch.talterio.jastine.pub.vs.nat.attachments.api.CloudComponents;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ServiceException;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.app.AppContext;
import ch.talterio.jfw.thread.WorkerThread;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Menu action (Beilagen): imports documents from the cloud document service: signs in (when the session
 * needs it), lists the new documents into the import dialog and shows it; the dialog's OK downloads the
 * selected ones ({@link ClientContext#confirmImport()}).
 */
public class AddTextAction extends BaseAction {

	static final Logger log = Logger.getLogger("AddTextAction");

	private AddTextAction() {
		super("_menuItemAddCloud", "_menuItemAddCloudToolTip");
	}

	protected void performAction(ActionEvent e) {
		final ClientContext context = new ClientContext();
		final CloudComponents connection = context.getConnection();
		// Without a cloud connection the action does nothing and shows no message.
		if (connection == null) {
			return;
		}
		// Sign-in and listing wait on the service, so they run off the event thread; only the
		// dialog goes back onto it.
		new WorkerThread(new Runnable() {
			public void run() {
				AuthSettings login = connection.getLoginHandler();
				login.startLogin(login.getUsername(), login.getLoginUrl(), login.getLoginPanel());
				// Waits until the sign-in thread has ended, so the state read next is final.
				login.awaitLoginThread();
				// Any state other than 4 ends the import without a message.
				if (login.getLoginState() != 4) {
					return;
				}
				try {
					context.offerDocuments();
				} catch (ServiceException ex) {
					log.error(ex.getMessage(), ex);
					MessageBox.showError(AppContext.getMainFrame(), AppContext.getResources(), "cloud.import.connectivityError");
					return;
				}
				// The dialog is modal and Swing, so it is shown on the event thread after the
				// documents are listed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						connection.getDialog().showDialog();
					}
				});
			}
		}, "CloudImport").start();
	}
}

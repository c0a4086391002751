package ch.talterio.jastine.pub.vs.nat.attachments.importdialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import ch.talterio.jastine.pub.vs.nat.attachments.api.ClientContext;
import ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog.ImportDialogView;
import ch.talterio.jastine.pub.vs.nat.cloud.login.LoginDialog;
import ch.talterio.jfw.gui.BaseDialog;

/**
 * Base of the import dialogs: a {@link BaseDialog} as {@link ImportDialogView}; the content a subclass sets
 * goes above the dialog's buttons, and the sign-in dialog is the cloud connection's.
 */
public abstract class AbstractImportDialog extends BaseDialog implements ImportDialogView {

	private static final long serialVersionUID = 1L;

	public AbstractImportDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/** The buttons that end the dialog (a sum of {@link BaseDialog#OK}, {@link BaseDialog#CANCEL} ...). */
	public void setCloseAction(int buttons) {
		// buttons is a sum of the button flags, e.g. OK + CANCEL, as setButtons takes it.
		setButtons(buttons);
	}

	/** Puts the content above the dialog's buttons. */
	@Override
	public void setContentPane(Container content) {
		// Earlier content is removed first, so a second call replaces the content instead of
		// adding to it.
		getContentPanel().removeAll();
		getContentPanel().add(content, BorderLayout.CENTER);
	}

	public Component getParentComponent() {
		return this;
	}

	public BaseDialog getLoginDialog() {
		// Each call builds a new LoginDialog over the login handler of a fresh ClientContext's
		// connection.
		return new LoginDialog(this, new ClientContext().getConnection().getLoginHandler());
	}
}

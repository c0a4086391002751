/*
 * Shows one left-aligned button that opens the given import dialog; whether the button is enabled
 * is settled once, in the constructor, from the sign-in state.
 */
package ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import ch.talterio.jastine.pub.vs.nat.attachments.api.AuthSettings;
import ch.talterio.jfw.panel.ViewPanel;

/**
 * Offers the import of the cloud documents: enabled once signed in, it opens the import dialog.
 */
public class ImportPanel extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public ImportPanel(final ImportDialogView dialog, final AuthSettings login) {
		super(new FlowLayout(FlowLayout.LEFT));
		JButton importButton = new JButton(ch.talterio.jfw.Messages.getInstance().getString("cloud.dialog.import"));
		// Only login state 4 enables it; nothing here listens for later state changes.
		importButton.setEnabled(login.getLoginState() == 4);
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button flag that showDialog returns is not used here.
				dialog.showDialog();
			}
		});
		add(importButton);
	}
}

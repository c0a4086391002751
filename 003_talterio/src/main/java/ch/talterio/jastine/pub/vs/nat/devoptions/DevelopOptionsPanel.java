package ch.talterio.jastine.pub.vs.nat.devoptions;

import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.BasePanel;

import java.awt.GridLayout;
import java.awt.Window;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The developer tab of the options dialog (mode "develop"): the update server's address ({@code updaterurl})
 * and the dry run of the upload ({@code devoptions.dryrun}, which Start hands to {@link DevelopOptionsLogic} at
 * the next start).
 */
public class DevelopOptionsPanel extends BasePanel {

	private static final long serialVersionUID = 1L;

	static final String UPDATE_URL_KEY = "updaterurl";
	static final String DRYRUN_KEY = "devoptions.dryrun";

	private final Window owner;
	private final JTextField updateUrlField = new JTextField(30);
	private final JCheckBox dryRunBox = new JCheckBox("Upload: Testlauf (dryrun)");

	public DevelopOptionsPanel(Window owner) {
		super(new GridLayout(3, 1, 5, 5));
		this.owner = owner;
		setOpaque(false);
		String url = Settings.getInstance().getProperty(UPDATE_URL_KEY);
		updateUrlField.setText(url == null ? "" : url);
		dryRunBox.setOpaque(false);
		// Only the key's presence counts, so any stored value checks the box, not just "aktiv".
		dryRunBox.setSelected(Settings.getInstance().getProperty(DRYRUN_KEY) != null);
		add(new JLabel("Update-Server (updaterurl)"));
		add(updateUrlField);
		add(dryRunBox);
	}

	/**
	 * Takes the update server's address (empty: the program's own) and the dry run into the settings.
	 *
	 * @return false (and a message) when the address is no URL
	 */
	public boolean saveUpdateUrl() {
		// The text is trimmed, so an address of only blanks counts as empty and removes the key.
		String url = updateUrlField.getText().trim();
		if (url.isEmpty()) {
			Settings.getInstance().remove(UPDATE_URL_KEY);
		} else {
			try {
				// The URL is built only to test its form; constructing it does not connect. A
				// missing or unknown protocol is rejected.
				new URL(url);
			} catch (MalformedURLException e) {
				MessageBox.showError(owner, "Entwicklereinstellungen", "Update-Server: keine gültige Adresse");
				// Nothing is saved on a bad address, not even the dry-run choice, because this
				// returns before that step.
				return false;
			}
			Settings.getInstance().setProperty(UPDATE_URL_KEY, url);
		}
		if (dryRunBox.isSelected()) {
			// Stores "aktiv", the one state DevelopOptionsLogic turns into true.
			Settings.getInstance().setProperty(DRYRUN_KEY, DevelopOptionsLogic.ACTIVE);
		} else {
			Settings.getInstance().remove(DRYRUN_KEY);
		}
		return true;
	}
}

package ch.talterio.jastine.pub.gr.nat.dialogs.developer;

import ch.talterio.jastine.pub.gr.nat.dialogs.develop.DevelopOptionsLogic;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.gui.BasePanel;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JCheckBox;

/**
 * The developer tab of the options dialog: the dry run of the upload ({@code devoptions.dryrun},
 * which Start hands to {@link DevelopOptionsLogic} at the next start).
 */
public class DevelopOptionsPanel extends BasePanel {

	private static final long serialVersionUID = 1L;

	static final String DRYRUN_KEY = "devoptions.dryrun";

	private final JCheckBox dryRunBox = new JCheckBox("Upload: Testlauf (dryrun)");

	public DevelopOptionsPanel(Window owner) {
		super(new FlowLayout(FlowLayout.LEFT));
		setOpaque(false);
		dryRunBox.setOpaque(false);
		// Only whether the key is present counts; any stored value means the box is selected.
		dryRunBox.setSelected(UserSettings.getInstance().getString(DRYRUN_KEY) != null);
		add(dryRunBox);
	}

	/** Takes the options into the settings; they are always valid. */
	public boolean validateSettings() {
		if (dryRunBox.isSelected()) {
			// "aktiv" is the state that DevelopOptionsLogic turns into true.
			UserSettings.getInstance().setString(DRYRUN_KEY, DevelopOptionsLogic.ACTIVE);
		} else {
			// The key is removed rather than set to false, because any stored value would count as
			// selected.
			UserSettings.getInstance().remove(DRYRUN_KEY);
		}
		return true;
	}
}

package ch.talterio.jastine.pub.vs.nat.csvexport;

import ch.talterio.jastine.pub.startpanel.OpenPathInExplorerLabel;
import ch.talterio.jastine.pub.startpanel.OptionPanel;
import ch.talterio.jfw.ImageLoader;
import ch.talterio.jfw.ui.BasicPanel;
import ch.talterio.jfw.ui.ResourceLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A final panel to show the CSV Generation was successful.
 */
@SuppressWarnings("serial")
public class ExportSuccessPanel extends OptionPanel {

	/**
	 * File whose absolute path is shown and can be opened from the label; set before
	 * buildFileContent runs, so the constructor must assign it first.
	 */
	private File csvFile;

	private String caption;

	public ExportSuccessPanel(File csvFile) {
		super();
		this.setLabel("fiduciary.listSterk.DlgTitle");
		this.setTooltip("fiduciary.listSterk.DlgSubTitle");
		this.setTitle("");
		this.csvFile = csvFile;

		// Built here rather than by the parent (its buildContent runs within super()), because the
		// content needs csvFile, which is only known after super() returns.
		this.buildFileContent();
	}

	private void buildFileContent() {
		super.buildLayout();

		this.setLayout(new GridBagLayout());
		BasicPanel ub = new BasicPanel(new BorderLayout());

		BasicPanel top = new BasicPanel();
		// The BasicPanel is given BorderLayout constraints; they only take effect if its default
		// layout is a BorderLayout.
		top.add(new JLabel(new ImageIcon(ImageLoader.getInstance().getImage("check2.png"))),
				(BorderLayout.WEST));
		OpenPathInExplorerLabel l = new OpenPathInExplorerLabel();
		l.setText(csvFile.getAbsolutePath());
		l.setFile(csvFile);
		top.add(l, BorderLayout.CENTER);
		ub.add(top, BorderLayout.NORTH);

		ub.add(new ResourceLabel(
				"fiduciary.listSterk.successMsg"),
				(BorderLayout.CENTER));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// Wide vertical insets keep the small success block away from the dialog edges while it
		// fills the remaining space.
		gbc.insets = new Insets(50, 20, 50, 20);

		this.add(ub, gbc);

	}

}

/*
 * Builds the panel shown after a successful CSV export. The top holds a check picture and a
 * clickable label with the exported file's absolute path, and the success message sits beneath it.
 * The title and subtitle keys are set on the TitledDialog base before buildContent runs.
 */
package ch.talterio.jastine.pub.gr.jur.dialogs.csvexport;

import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class SuccessDialog extends TitledDialog
{

	private File exportedFile;

	public SuccessDialog(File f) {
		super();
		setTitle("listSterk.DlgTitle");
		setSubTitle("listSterk.DlgSubTitle");
		setHint("");
		exportedFile = f;
		buildContent();
	}

	protected void buildContent() {
		
		// initialize removes all children first, so calling buildContent again rebuilds the
		// content instead of adding a second copy.
		super.initialize();
		setLayout(new GridBagLayout());
		
		BasePanel bodyPanel = new BasePanel(new BorderLayout());
		
		//******************[ Top ]*********************//
		BasePanel top = new BasePanel();
		top.add(new JLabel(new ImageIcon(Resources.getInstance()
				.getImage("check2.png"))), BorderLayout.WEST);
		
		OpenPathLabel path = new OpenPathLabel();
		path.setText(exportedFile.getAbsolutePath());
		path.setFile(exportedFile);
		top.add(path, BorderLayout.CENTER);

		//******************[ Body ]*********************//
		
		bodyPanel.add(top, BorderLayout.NORTH);
		bodyPanel.add(new TextLabel("listSterk.successMsg"), BorderLayout.CENTER);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// The 50 pixel top and bottom and 20 pixel side insets keep a margin around the body,
		// while weights of 1.0 and BOTH fill let it take the remaining space.
		gbc.insets = new Insets(50,20,50,20);
		
		add(bodyPanel, gbc);
		
	}
}

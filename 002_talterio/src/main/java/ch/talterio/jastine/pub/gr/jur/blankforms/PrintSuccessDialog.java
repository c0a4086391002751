/*
 * Modal information dialog on the main frame, shown after printing. buildLayout stacks a bold
 * headline and up to three optional rows in one grid column next to an icon, chosen from the
 * constructor flags and a model value. After the dialog closes, the caller can read
 * isCompletionChecked to see whether the completion checkbox stayed ticked. onOk always returns
 * true.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.FileLink;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * Dialog to confirm a successful print
 * 
 */
public class PrintSuccessDialog extends BaseDialog {
	private TextLabel		hintLabel		= null;

	private CheckBox	completeCheckBox= null;

	private boolean		showWarning;

	private String		filePath;

	private boolean		fileCreated;
	
	public PrintSuccessDialog(boolean _showWarning, boolean _fileCreated, String _filePath) {
		super(JfwApplication.thisApp.getMainFrame(), "_Info", true);
		this.setResizable(false);
		this.showWarning = _showWarning;
		this.fileCreated = _fileCreated;
		// These fields must be set before buildLayout, which reads them to choose the rows.
		this.filePath = _filePath;
		
		this.setButtons(OK);
		
		buildLayout();
		this.pack();
		// Done after pack: Enter triggers OK, and requestFocusInWindow needs a displayable
		// component, which pack provides.
		getRootPane().setDefaultButton(getOkButton());
		getOkButton().requestFocusInWindow();
	}

	private void buildLayout() {
		BasePanel mainPanel = new BasePanel(new BorderLayout());
		BasePanel centerPanel = new BasePanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(10, 5, 5, 5);
		gbc.gridx = 0;
		// Each added row takes gridy = y++, so rows follow in the order they are added, without
		// gaps.
		int y = 0;

		TextLabel left = new TextLabel(new ImageIcon(ResourceLoader.getInstance().getResource("information2.png")));
		left.setTextKey("");
		left.setVerticalAlignment(SwingConstants.TOP);
		left.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.add(left, BorderLayout.WEST);
		
		TextLabel head = new TextLabel( Resources.getInstance().getText("_druckErfolg"));
		Font font = head.getFont();
		head.setFont(font.deriveFont(Font.BOLD));
		head.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		gbc.gridy = y++;
		centerPanel.add(head, gbc);
		
		// With fileCreated true but a null path, neither the link row nor the warning row is
		// shown.
		if(fileCreated && filePath != null){
			File file = new File(filePath);
			
			TextLabel infoLabel = new TextLabel( Resources.getInstance().getText("_druckErfolgSte"));
			gbc.gridy = y++;
			centerPanel.add(infoLabel, gbc);

			FileLink fileLink = new FileLink( file.getAbsolutePath(), file.getParentFile());
			gbc.gridy = y++;
			centerPanel.add(fileLink, gbc);
		}
		
		// The warning row appears only when no file was created; the path is still passed to the
		// message and may be null.
		if (!fileCreated && showWarning) {
			TextLabel infoLabel = new TextLabel( Resources.getInstance().format("_druckErfolgSteWarnung", new Object[] { filePath } ), new ImageIcon(ResourceLoader.getInstance().getResource("warning.png")) , SwingConstants.LEFT);
			font = infoLabel.getFont();
			infoLabel.setFont(font.deriveFont(Font.BOLD, font.getSize()));
			gbc.gridy = y++;
			centerPanel.add(infoLabel, gbc);
		}
		
		// completing hints
		if (showWarning && ( AppContext.getInstance().getModel().getValue("MDT_DSterkAbgeschlossen") == null )) {
			BasePanel fillingForm = new BasePanel(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			// Inside fillingForm the hint label sits in row 0 on the west, and the checkbox panel
			// is in row 1 at the south-east.
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.insets = new Insets(5, 10, 5, 10);
			gridBagConstraints.ipadx = 10;
			gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			
			GridBagConstraints hintGridBagConstraints = new GridBagConstraints();
			hintGridBagConstraints.gridx = 0;
			hintGridBagConstraints.gridy = 0;
			hintGridBagConstraints.weightx = 0;
			hintGridBagConstraints.weighty = 1.0;
			hintGridBagConstraints.insets = new Insets(25, 0, 5, 10);
			hintGridBagConstraints.ipadx = 10;
			hintGridBagConstraints.anchor = GridBagConstraints.WEST;
			hintGridBagConstraints.fill = GridBagConstraints.NONE;

			BasePanel helpPanel = new BasePanel();
			helpPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			completeCheckBox = new CheckBox("steAbschliessen.steuererklaerungAbschliessen");
			// Preselected, so closing with OK without touching it reports completion as checked.
			completeCheckBox.setSelected(true);
			hintLabel = new TextLabel(Resources.getInstance().getMessage("steAbschliessen.steuererklaerungAbschliessenHinweiss"));
			
			helpPanel.add(completeCheckBox);
			fillingForm.add(helpPanel, gridBagConstraints);
			fillingForm.add(hintLabel, hintGridBagConstraints);
			gbc.gridy = y++;
			centerPanel.add(fillingForm, gbc);
		}
		
		mainPanel.add(centerPanel, BorderLayout.CENTER);

		add(mainPanel);
	}

	@Override
	public boolean onOk() {
		return true;
	}
	
	public boolean isCompletionChecked(){
		// Without the completion panel the checkbox was never created, and the answer is false.
		if(this.completeCheckBox != null){
			return completeCheckBox.isSelected();
		}
		return false;
	}
}

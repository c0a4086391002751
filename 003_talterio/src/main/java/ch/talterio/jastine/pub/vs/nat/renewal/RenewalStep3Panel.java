/*
 * Final wizard step, which lists the directory and names of the generated files and offers the
 * upload link. The directory and file labels are recreated in validate from RenewalData. The
 * labels added before are tracked so that they can be removed first. Clicking the link shows a
 * check icon and marks the upload as confirmed on the enclosing DeadlineRenewalDialog.
 */
package ch.talterio.jastine.pub.vs.nat.renewal;

import ch.talterio.jastine.pub.startpanel.OpenPathInExplorerLabel;
import ch.talterio.jastine.pub.startpanel.OptionPanel;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.TextResources;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.LinkLabel;
import ch.talterio.jfw.gui.TextArea;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class RenewalStep3Panel extends OptionPanel {

	static final Logger log = Logger.getLogger( "RenewalStep3Panel" );
	
	public static final String LINE_SEPARATOR = "\r\n";
	
	private RenewalData model;
	private TextArea instructionsArea;
	private BasePanel contentPanel;
	private BasePanel checkIconPanel;
	private TitledPanel filesPanel;
	private TitledPanel targetDirPanel;
	/**
	 * Holds every label that validate added, so the next call removes exactly those and leaves the
	 * panels' titles and other children in place.
	 */
	private final List<Component> shownLabels = new ArrayList<Component>();


	public RenewalStep3Panel(RenewalData f) {

		setLabel("deadline.renewal.step3.title");
		setTooltip("deadline.renewal.step3.subtitle");
		setTitle("deadline.renewal.step3.number");
		setSortable(true);
		setSearchable(false);
		setEditable(false);
		
		this.model = f;
	}

	@Override
	protected void buildContent() {

		super.buildContent();
		
		// Row 0 (instructions) and row 1 (the file panels) both have weighty 1, so they share the
		// extra height equally.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(20, 40, 5, 40);
		c.gridwidth = 5;
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.fill = GridBagConstraints.BOTH;
		c2.gridx = 0;
		c2.gridy = 1;
		c2.weightx = 0;
		c2.weighty = 1;
		c2.insets = new Insets(10, 40, 5, 40);
		c2.gridwidth = 5;

		setLayout(new GridBagLayout());

		this.add(getInstructionsArea(), c);
		this.add(getUploadPanel(), c2);
	}
	
	/**
	 * Labels are rebuilt on every validate() call; the ones added earlier are removed first.
	 */
	@Override
	public void validate() {

		// Nothing is rebuilt until getUploadPanel has created the panels and the model has at
		// least one output file; until then validate only lays out.
		if (filesPanel != null && model != null && model.getOutputFiles().length > 0) {
			for (Component label : shownLabels) {
				// Each label is removed from both panels because the list does not record which
				// panel holds it; removing a component from a container that does not hold it has
				// no effect.
				targetDirPanel.remove(label);
				filesPanel.remove(label);
			}
			shownLabels.clear();
			// The directory comes from the output path, while the file names come from
			// getOutputFiles; three output files give one directory label and three name labels,
			// so four entries in shownLabels.
			File outDir = new File(model.getOutputPath()).getParentFile();
			OpenPathInExplorerLabel nameLabel = new OpenPathInExplorerLabel(outDir.getAbsolutePath(), outDir);
			nameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			targetDirPanel.add(nameLabel);
			shownLabels.add(nameLabel);
			
			for (File f : model.getOutputFiles()) {
				TextLabel nameLabelFile = new TextLabel(f.getName());
				nameLabelFile.setBorder(BorderFactory.createEmptyBorder(1,10,0,0));
				filesPanel.add(nameLabelFile);
				shownLabels.add(nameLabelFile);
			}
		}
		
		super.validate();
	}
	
	private TextArea getInstructionsArea() {

		if (this.instructionsArea == null) {
			this.instructionsArea = new TextArea();
			this.instructionsArea.setBackground(getBackground());
			this.instructionsArea.setEditable(false);
			this.instructionsArea.setFocusable(false);
			this.instructionsArea.setLineWrap(true);
			this.instructionsArea.setWrapStyleWord(true);
			Font font = this.instructionsArea.getFont().deriveFont(Font.BOLD);
			this.instructionsArea.setFont(font);
			this.instructionsArea.setText(TextResources.getInstance().getText("deadline.renewal.step3.instructions"));
		}
		
		return this.instructionsArea;
	}

	
	private BasePanel getUploadPanel(){
		
		if(contentPanel == null){
			contentPanel = new BasePanel(new BorderLayout());
		
			// The target and files panels are kept in fields because validate fills them later;
			// the upload panel is only reached through this closure.
			targetDirPanel = new TitledPanel("deadline.renewal.step3.targetDir");
			targetDirPanel.setCollapsible(false);
			targetDirPanel.setLayout(new BoxLayout(targetDirPanel,BoxLayout.PAGE_AXIS));
			
			contentPanel.add(targetDirPanel, BorderLayout.NORTH);

			filesPanel = new TitledPanel("deadline.renewal.step3.files");
			filesPanel.setCollapsible(false);
			filesPanel.setLayout(new BoxLayout(filesPanel,BoxLayout.PAGE_AXIS));
			
			contentPanel.add(filesPanel, BorderLayout.CENTER);

			final TitledPanel uploadPanel = new TitledPanel("deadline.renewal.step3.upload");
			uploadPanel.setCollapsible(false);
			uploadPanel.setLayout(new BoxLayout(uploadPanel,BoxLayout.LINE_AXIS));

			TextLabel linkPointer = new TextLabel("deadline.renewal.step3.linkpointer");
			linkPointer.setBorder(BorderFactory.createEmptyBorder(1,10,0,0));
			uploadPanel.add(linkPointer);
			
			LinkLabel linkLabel = new LinkLabel("deadline.renewal.step3.link", "deadline.renewal.step3.link");
			linkLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			// Each click adds the same check icon panel to the upload panel, sets the upload as
			// confirmed on the dialog and then revalidates and repaints the dialog.
			linkLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent mouseEvent) {
					uploadPanel.add(getCheckIconPanel());
					((DeadlineRenewalDialog)getRenderer()).setUploadConfirmed(true);
					((DeadlineRenewalDialog)getRenderer()).validate();
					((DeadlineRenewalDialog)getRenderer()).repaint();
				}
			});
			uploadPanel.add(linkLabel);

			contentPanel.add(uploadPanel, BorderLayout.SOUTH);
		}
		
		return this.contentPanel;
	}
	
	private BasePanel getCheckIconPanel() {

		if (checkIconPanel == null) {
			checkIconPanel = new BasePanel() {
				ImageIcon checkIcon = new ImageIcon(ResourceLoader.getInstance().getResource("check2.png"));
	
				@Override
				public void paintComponent(Graphics g) {
					g.drawImage(checkIcon.getImage(), 0, 0, null);
				}
			};
	
			// The image is painted at the top-left corner, so this preferred size alone reserves
			// its room in the line layout.
			this.checkIconPanel.setPreferredSize( new Dimension( 34, 34 ) );
		}
	
		return this.checkIconPanel;
	}
}

/*
 * Second wizard step, where the user picks the target xlsx path and starts generation. The change
 * button opens a save dialog whose choice is written to RenewalData and mirrored in the path
 * label. The generate button locks the controls, starts the model's worker and polls its state
 * with a Swing timer. The polled state decides the outcome: an error or an empty result closes the
 * dialog, a finished run shows a check icon and locks the step, and a declined overwrite unlocks
 * it again.
 */
package ch.talterio.jastine.pub.vs.nat.renewal;

import ch.talterio.jastine.pub.startpanel.OpenPathInExplorerLabel;
import ch.talterio.jastine.pub.startpanel.OptionPanel;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.TextResources;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.BusyPanel;
import ch.talterio.jfw.gui.ExtensionFileFilter;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.gui.TextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;

public class RenewalStep2Panel extends OptionPanel {
	
	static final Logger log = Logger.getLogger( "RenewalStep2Panel" );
	
	public static final String LINE_SEPARATOR = "\r\n";
	
	/**
	 * Set to true only when the polled worker state is finished; updateControls uses it to choose
	 * between the locked and the editable set of controls.
	 */
	private boolean generationDone = false;
	private TextArea instructionsArea;
	private BusyPanel optionsCard;
	private BasePanel resultPanel;
	private OpenPathInExplorerLabel outputPathField;
	private ActionButton changeButton;
	private ActionButton generateButton;
	private BasePanel checkIconPanel;
	
	private RenewalData model;

	public RenewalStep2Panel(RenewalData f) {

		setLabel("deadline.renewal.step2.title");
		setTooltip("deadline.renewal.step2.subtitle");
		setTitle("deadline.renewal.step2.number");
		setSortable(false);
		setSearchable(true);
		setEditable(true);
		this.model = f;
		refreshOutputPath();
	}

	@Override
	protected void buildContent() {

		super.buildContent();
		
		// Row 0 holds the instructions and takes all extra height through weighty 1; row 1 holds
		// the options card with weighty 0 and a 100-pixel bottom inset.
		GridBagConstraints c1 = new GridBagConstraints();
		c1.fill = GridBagConstraints.BOTH;
		c1.gridx = 0;
		c1.gridy = 0;
		c1.weightx = 1;
		c1.weighty = 1;
		c1.insets = new Insets(20, 40, 5, 40);
		c1.gridwidth = 5;
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.fill = GridBagConstraints.BOTH;
		c2.gridx = 0;
		c2.gridy = 1;
		c2.weightx = 1;
		c2.weighty = 0;
		c2.insets = new Insets(20, 40, 100, 40);
		c2.gridwidth = 5;

		setLayout(new GridBagLayout());

		this.add(getInstructionsArea(), c1);
		this.add(getOptionsCard(), c2);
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
			this.instructionsArea.setText(TextResources.getInstance().getText("deadline.renewal.step2.instructions"));
		}
		
		return this.instructionsArea;
	}
	
	private BusyPanel getOptionsCard() {
		
		// Built once, with the busy overlay hidden until generation starts; the result panel sits
		// east of the generate button so the check icon can appear beside it after success.
		if (this.optionsCard == null) {
			this.optionsCard = new BusyPanel();
			this.optionsCard.hideBusy();
			
			final BasePanel inputCard = new BasePanel( new BorderLayout() );
			inputCard.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ) );
			
			final BasePanel outputPathCard = new BasePanel( new FlowLayout( FlowLayout.LEFT ) );
			outputPathCard.add( this.getChangeButton() );
			outputPathCard.add( this.getOutputPathField() );
			inputCard.add( outputPathCard, BorderLayout.NORTH );
			
			final BasePanel buttonPanel = new BasePanel( new FlowLayout( FlowLayout.LEFT ) );
			buttonPanel.setBorder( BorderFactory.createEmptyBorder( 5, 0, 5, 0 ) );
			buttonPanel.add( this.getGenerateButton() );
			inputCard.add( buttonPanel, BorderLayout.CENTER );
			inputCard.add( getResultPanel(), BorderLayout.EAST );
			
			this.optionsCard.add( inputCard );
			
		}
		
		return this.optionsCard;
	}
	
	private BasePanel getResultPanel(){
		if(resultPanel == null){
			resultPanel = new BasePanel();
		}
		return resultPanel;
	}
	
	private ActionButton getChangeButton() {
		
		if (changeButton == null) {
			changeButton = new ActionButton("_aendern");
			changeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
			changeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent aEvent) {
					chooseOutputFile();
				}
			});
		}
		
		return changeButton;
	}
	
	private OpenPathInExplorerLabel getOutputPathField() {
		
		if (outputPathField == null) {
			outputPathField = new OpenPathInExplorerLabel();
			outputPathField.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		
		// Runs on every call, not only on creation: the label shows the first of the model's
		// output files when there is one, otherwise the configured output path.
		if (model != null && model.getOutputFiles().length > 0) {
			outputPathField.setText(this.model.getOutputFiles()[0].getAbsolutePath());
			outputPathField.setFile(this.model.getOutputFiles()[0].getParentFile());
		} else if (model != null) {
			refreshOutputPath();
		}
		
		return outputPathField;
	}
	
	private ActionButton getGenerateButton() {
		
		if (generateButton == null) {
			generateButton = new ActionButton("deadline.renewal.step2.buttongenerate");
			generateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent aEvent) {
					startGeneration();
				}
			});
		}
		
		return generateButton;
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
			// The panel paints the image at its top-left corner and has no other content, so this
			// fixed preferred size is what reserves room for the icon.
			this.checkIconPanel.setPreferredSize(new Dimension(34, 34));
		}
		
		return this.checkIconPanel;
	}
	
	private void chooseOutputFile() {
		
		FileChooser fileChooser = new FileChooser();
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		// The dialog opens in the directory stored under the _SaveDir setting.
		fileChooser.setCurrentDirectory( new File( Settings.getInstance().getValue( "_SaveDir" ) ) );
		
		ExtensionFileFilter fileFilter = new ExtensionFileFilter("xlsx", TextResources.getInstance().getText("deadline.renewal.xlsxFile"));
		fileChooser.addChoosableFileFilter(fileFilter);
		fileChooser.setFileFilter(fileFilter);
		
		int result = fileChooser.showDialog( this, TextResources.getInstance().getText( "_migrieren" ) );
		if (result == JFileChooser.APPROVE_OPTION) {
			
			if(model != null){
				String filepath = fileChooser.getSelectedFile().getAbsolutePath();
				
				// Appends the extension unless the name already ends with ".xlsx" or names an
				// existing regular file: "report" becomes "report.xlsx", while an existing
				// "list.txt" is kept as chosen.
				if (!filepath.endsWith(".xlsx") && !fileChooser.getSelectedFile().isFile()) {
					filepath += ".xlsx";
				}
					
				setOutputFile(filepath);
			}			
		} else if (result == JFileChooser.CANCEL_OPTION) {
			// cancelled, keep the current output file
		} else if (result == JFileChooser.ERROR_OPTION) {
			// A dialog error leaves the output path unchanged and ends the click handler with this
			// exception.
			throw new RuntimeException("Error when fetching files for deadline renewal");
		}
	}
	
	/**
	 * Shows the model's output path and passes its parent directory to the label as its file.
	 */
	private void refreshOutputPath() {
		if(model != null){
			this.outputPathField.setText(this.model.getOutputPath());
			File file = new File(this.model.getOutputPath());
			this.outputPathField.setFile(file.getParentFile()); 
		}
	}
	
	private void setOutputFile(String file){
		if(model != null){
			this.model.setOutputPath(file);
			this.outputPathField.setText(this.model.getOutputPath());
			File template = new File(this.model.getOutputPath());
			this.outputPathField.setFile(template.getParentFile());
		}
	}
			
	public void startGeneration() {
		// reset the result flag and lock the controls while generating
		generationDone = false;
		// The path and generate controls are locked before the worker starts, so they cannot be
		// used while a run is busy.
		getOptionsCard().showBusy();
		getChangeButton().setEnabled(false);
		getGenerateButton().setEnabled(false);
		setSearchable(false);
		
		((DeadlineRenewalDialog)getRenderer()).updateButtons();
		((DeadlineRenewalDialog)getRenderer()).validate();
		((DeadlineRenewalDialog)getRenderer()).repaint();

		// The worker reports only through the state the model exposes, so the timer below polls
		// that state instead of waiting on the thread.
		model.startWorker();
		
		// Fires every 150 ms on the Swing event thread. Each end state stops the timer through the
		// event source, while any other state, such as processing or no state yet, just waits for
		// the next tick.
		Timer timer = new Timer( 150, new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				if (model.getWorkerState() != null && model.getWorkerState().equals(DeadlineRenewalWorker.STATE_ERROR)) {
					Timer timer = (javax.swing.Timer) evt.getSource();
					timer.stop();
					String title = ch.talterio.jfw.app.AppInfo.getName() + " - " + TextResources.getInstance().getTitleText( "_Fehler" );
					MessageDialogs.showErrorDialog(renderer,title,"deadline.renewal.erroroccurred");
					getRenderer().close();
				} else if (model.getWorkerState() != null && model.getWorkerState().equals(DeadlineRenewalWorker.STATE_FINISHED_EMPTY)){
					Timer timer = (javax.swing.Timer) evt.getSource();
					timer.stop();
					// Skipped items are listed only when there are any; in this empty case the
					// dialog closes either way.
					if(model.getSkippedItems().size() > 0){
						model.showSkippedItems(model.getSkippedItems(), "deadline.renewal.nofilewritten", renderer);
					}
					getRenderer().close();					
				} else if (model.getWorkerState() != null && model.getWorkerState().equals(DeadlineRenewalWorker.STATE_FINISHED)) {
					Timer timer = (javax.swing.Timer) evt.getSource();
					timer.stop();
					generationDone = true;
					if(model.getSkippedItems().size() > 0){
						model.showSkippedItems(model.getSkippedItems(), "deadline.renewal.unprocessableitems", renderer);
					}
					// The shared check icon is added to the result panel to mark success, and
					// updateControls then locks the step.
					getResultPanel().add(getCheckIconPanel());
					getOptionsCard().hideBusy();
					updateControls();
				} else if (model.getWorkerState() != null && model.getWorkerState().equals(DeadlineRenewalWorker.STATE_RESET)) {
					Timer timer = (javax.swing.Timer) evt.getSource();
					timer.stop();
					// A declined overwrite keeps generationDone false, so the path and generate
					// controls become usable again.
					generationDone = false;
					updateControls();
					getOptionsCard().hideBusy();
				}
			}
		} );

		timer.start();
	}
	
	public void updateControls() {
		
		// After success the path can no longer change, and the step becomes sortable but neither
		// editable nor searchable; otherwise the change and generate buttons are enabled again.
		if (generationDone) {
			getChangeButton().setEnabled(false);
			this.setSearchable(false);
			this.setEditable(false);
			this.setSortable(true);
			getGenerateButton().setEnabled(false);
		} else {
			getChangeButton().setEnabled(true);
			this.setSearchable(true);
			this.setSortable(false);
			getGenerateButton().setEnabled(true);
		}
		
		// The renderer is cast to DeadlineRenewalDialog, so once a renderer is set this panel must
		// be shown inside that dialog.
		if (this.getRenderer() != null) {
			((DeadlineRenewalDialog)getRenderer()).updateButtons();
			((DeadlineRenewalDialog)getRenderer()).validate();
			((DeadlineRenewalDialog)getRenderer()).repaint();
		}
	}
	
	/**
	 * The generate button serves as this step's header component.
	 */
	@Override
	public ActionButton getHeader() {
		return getGenerateButton();
	}
}

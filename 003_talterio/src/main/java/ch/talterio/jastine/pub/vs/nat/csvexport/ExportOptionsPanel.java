/*
 * Collects the export options in three stacked groups: the directory to search, filters for
 * completed and running entries, and the export directory with the CSV file name. Listeners copy
 * each choice into fields as it is made. ExportDialog reads those fields through the getters when
 * an export starts, and setButtonsEnabled locks every input while a task runs. Both directories
 * start from the "_SaveDir" user setting, and the filter choices and the file name are written to
 * UserSettings on each change and restored when the groups are built.
 */
package ch.talterio.jastine.pub.vs.nat.csvexport;

import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jastine.pub.startpanel.OpenPathInExplorerLabel;
import ch.talterio.jastine.pub.startpanel.OptionPanel;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.ui.BasicPanel;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.gui.ResourceButton;
import ch.talterio.jfw.ui.ResourceCheckBox;
import ch.talterio.jfw.ui.ResourceLabel;
import ch.talterio.jfw.ui.TitledGroupPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

/**
 * Options-Panel of the Export-Dialog
 *
 */
public class ExportOptionsPanel extends OptionPanel {
	
	static final Logger LOG = Logger.getLogger("ListSterkWizardPanelStep1");

	private TitledGroupPanel searchPanel, filterPanel, exportPanel;
	private ResourceButton changeSearchButton;
	private ResourceCheckBox completedBox, runningBox;
	private InputField csvNameField;
	private ResourceButton changeExportButton;
	
	/**
	 * A directory changes only when its chooser is approved, so cancelling a chooser keeps the
	 * previous value.
	 */
	private File exportDir;
	private File searchDir;
	private String csvName;
	
	/**
	 * Set only by the checkbox item listeners, never by reading the boxes; they match the boxes
	 * because each listener is registered before the saved state is restored.
	 */
	private boolean completedSelected;
	private boolean runningSelected;
	
	public ExportOptionsPanel() {
		super();
		this.setLabel("fiduciary.listSterk.DlgTitle");
		this.setTooltip("fiduciary.listSterk.DlgSubTitle");
		this.setTitle("");
	}
	
	/**
	 * Stacks the three groups in rows 0 to 2 of an inner panel, each stretching both ways with
	 * 10-pixel insets at the top and sides and 15 at the bottom, then adds that panel to this one.
	 */
	@Override
	protected void buildLayout() {
		super.buildLayout();
		
		this.setLayout(new GridBagLayout());
		BasicPanel ub = new BasicPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(10, 10, 15,10);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;

		ub.add(this.buildSearchPanel(), gbc);
		gbc.gridy = 1;
		ub.add(this.buildFilterPanel(), gbc);
		gbc.gridy = 2;
		ub.add(this.buildExportPanel(), gbc);
		
		this.add(ub, gbc);
		
	}
	
	private TitledGroupPanel buildSearchPanel() {
		// The null check lets each builder do its setup once; later calls return the same group
		// with its listeners.
		if (searchPanel == null) {
			
			searchPanel = new TitledGroupPanel("fiduciary.listSterk.suchenIn");
			searchPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			final OpenPathInExplorerLabel pathLabel = new OpenPathInExplorerLabel();

			searchDir = new File(UserSettings.getInstance().getString("_SaveDir"));
			
			pathLabel.setText(searchDir.getAbsolutePath());
			pathLabel.setFile(searchDir);
			
			searchPanel.add(pathLabel, gbc);
			
			changeSearchButton = new ResourceButton("_aendern");
			changeSearchButton.addActionListener(new java.awt.event.ActionListener() {
	            @Override
	            public void actionPerformed(ActionEvent e) {
	            	
	                System.out.println(pathLabel.getText());
	            	// The chooser opens at the current directory; only an approved choice replaces
	            	// searchDir, and the label's text and file are updated together.
	            	FileChooser fc = new FileChooser(searchDir);
	            	fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	            	int returnVal = fc.showOpenDialog(ExportOptionsPanel.this);
	            	if (returnVal == JFileChooser.APPROVE_OPTION) {
	            		
	            		searchDir=fc.getSelectedFile();
	                    pathLabel.setText(searchDir.getAbsolutePath());
	                    pathLabel.setFile(searchDir);
	                    
	                }
	            }
	        });
			// Anchor and fill change after the label is added, so the label stretches across the
			// row while the button keeps its size at the right edge.
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.NONE;
			searchPanel.add(changeSearchButton, gbc);
			
		}
		return searchPanel;
	}
	
	private TitledGroupPanel buildFilterPanel() {
		if (filterPanel == null) {
			
			filterPanel = new TitledGroupPanel("fiduciary.listSterk.filter");
			filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));
			completedBox = new ResourceCheckBox("fiduciary.listSterk.abgeschlSterks");
			// remember the choice as a user setting
			completedBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// The field follows the event's new state, and the stored setting follows
					// isSelected; both agree because the listener runs after the state has
					// changed.
					completedSelected = (e.getStateChange() == ItemEvent.SELECTED);
					if(completedBox.isSelected()){
						UserSettings.getInstance().setValue(ConfigKey.LIST_STERK_COMPLETED, new Boolean(true));
					}
					else{
						UserSettings.getInstance().setValue(ConfigKey.LIST_STERK_COMPLETED, new Boolean(false));
					}
				}
			});
			
			filterPanel.add(completedBox);
			
			// Restoring after the listener is attached fires it, so completedSelected becomes true
			// and true is stored again; a key with no stored string leaves the box and the field
			// false.
			if(UserSettings.getInstance().getString(ConfigKey.LIST_STERK_COMPLETED)!=null &&
					UserSettings.getInstance().getBoolean(ConfigKey.LIST_STERK_COMPLETED)){
				completedBox.setSelected(true);
			}
			runningBox = new ResourceCheckBox("fiduciary.listSterk.laufendeSterks");
			// remember the choice as a user setting
			runningBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					runningSelected = (e.getStateChange() == ItemEvent.SELECTED);
					if(runningBox.isSelected()){
						UserSettings.getInstance().setValue(ConfigKey.LIST_STERK_RUNNING, new Boolean(true));
					}
					else{
						UserSettings.getInstance().setValue(ConfigKey.LIST_STERK_RUNNING, new Boolean(false));
					}
				}
			});
			filterPanel.add(runningBox);
			// Same restore rule as for the completed box: only a stored true selects the box, and
			// the listener above then sets runningSelected.
			if(UserSettings.getInstance().getString(ConfigKey.LIST_STERK_RUNNING)!=null &&
					UserSettings.getInstance().getBoolean(ConfigKey.LIST_STERK_RUNNING)){
				runningBox.setSelected(true);
			}
		}
		return filterPanel;
	}
	
	private TitledGroupPanel buildExportPanel() {
		if (exportPanel == null) {
			
			exportPanel = new TitledGroupPanel("fiduciary.listSterk.exportOPts");
			exportPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			BasicPanel pathPanel = new BasicPanel(new GridBagLayout());
			
			final OpenPathInExplorerLabel pathLabel = new OpenPathInExplorerLabel();

			
			// Reads the same setting as searchDir, so both paths start equal; each chooser assigns
			// only its own field afterwards.
			exportDir = new File(UserSettings.getInstance().getString("_SaveDir"));
			
			pathLabel.setText(exportDir.getAbsolutePath());
			pathLabel.setFile(exportDir);
			
			pathPanel.add(pathLabel, gbc);
			
			changeExportButton = new ResourceButton("_aendern");
			changeExportButton.addActionListener(new java.awt.event.ActionListener() {
	            @Override
	            public void actionPerformed(ActionEvent e) {
	            	
	                System.out.println(pathLabel.getText());
	            	FileChooser fc = new FileChooser(exportDir);
	            	fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	            	int returnVal = fc.showOpenDialog(ExportOptionsPanel.this);
	            	if (returnVal == JFileChooser.APPROVE_OPTION) {
	            		exportDir=fc.getSelectedFile();
	                    pathLabel.setText(exportDir.getAbsolutePath());
	                    pathLabel.setFile(exportDir);
	                }
	            }
	        });
			// One constraints object is reused, so each later add depends on the fill, anchor and
			// inset changes made before it, in order.
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			pathPanel.add(changeExportButton, gbc);
			
			
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			exportPanel.add(pathPanel, gbc);
			
			
			
			
			
			BasicPanel csvNamePanel = new BasicPanel(new GridBagLayout());
			
			
			ResourceLabel csvNameLabel = new ResourceLabel("fiduciary.listSterk.csvName");
			// A weightx of 0 keeps the label at its preferred width, and the right inset of 20
			// leaves a gap before the field.
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(10, 0, 10, 20);
			csvNamePanel.add(csvNameLabel,gbc);
		    
			
			// A saved name replaces the resource default only when non-empty, so a stored "" still
			// shows the default.
			csvName = Resources.getInstance().getText("fiduciary.listSterk.csvDefaultFileName");
			String temp = UserSettings.getInstance().getString(ConfigKey.LIST_STERK_CSV_NAME);
			
			// use the last file name, if any
			if(temp!= null && !temp.isEmpty()){
				csvName=temp;
				csvNameField = new InputField(temp);
			}
			else{
				csvNameField = new InputField(csvName);
			}
			// Every callback stores the whole current text under LIST_STERK_CSV_NAME and copies it
			// into csvName, so csvName equals the field text after each edit. An emptied field
			// yields "", which the export task rejects with STATUS_BAD_FILENAME.
			csvNameField.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void removeUpdate(DocumentEvent evt) {
					//set it as User-Property
					try {
						UserSettings.getInstance().setString(ConfigKey.LIST_STERK_CSV_NAME,
								evt.getDocument().getText(0,evt.getDocument().getLength()));
					} catch (BadLocationException e) {
						LOG.warn("Could not read from properties File",e);
					}
					updateCsvName(evt);
				}
				@Override
				public void insertUpdate(DocumentEvent evt) {
					 //set it as User-Property
					try {
						UserSettings.getInstance().setString(ConfigKey.LIST_STERK_CSV_NAME, 
								evt.getDocument().getText(0,evt.getDocument().getLength()));
					} catch (BadLocationException e) {
						LOG.warn("Could not read from properties File",e);
					}
					updateCsvName(evt);
				}
				@Override
				public void changedUpdate(DocumentEvent evt) {
					 //set it as User-Property
					try {
						UserSettings.getInstance().setString(ConfigKey.LIST_STERK_CSV_NAME, 
								evt.getDocument().getText(0,evt.getDocument().getLength()));
					} catch (BadLocationException e) {
						LOG.warn("Could not read from properties File",e);
					}
					updateCsvName(evt);
				}

				// Reads from the event's document, which is the field's own; a
				// BadLocationException leaves csvName as it was.
				private void updateCsvName(DocumentEvent evt) {
					// Getting the latest data inserted to the textfield into the string csvName
					try {
						String text = evt.getDocument().getText(0,evt.getDocument().getLength());
						csvName = text;
					} catch (BadLocationException e) {
						LOG.warn("Could not update/remove/insert to Textfield",e);
					}

				}

			});
			gbc.weightx = 1;
			gbc.insets = new Insets(10, 0, 10, 0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// gridwidth 2 lets the field take the rest of the row after the label, and weightx 1
			// gives it all extra width.
			gbc.gridwidth = 2;
			csvNamePanel.add(csvNameField, gbc);
			
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = 1;
			// The constraints are reset to no insets and one column, and gridy 1 places the name
			// row under the path row.
			gbc.gridy = 1;
			
			exportPanel.add(csvNamePanel, gbc);
	
		}
		return exportPanel;
	}
	
	/**
	 * ExportDialog reads these values when it builds the task and again when it formats its error
	 * messages.
	 */
	public File getExportDir() {
		return exportDir;
	}
	
	public File getSearchDir() {
		return searchDir;
	}
	
	public String getCsvName() {
		return csvName;
	}

	/**
	 * These reflect the last item event, not a fresh read of the box.
	 */
	public boolean isCompleted() {
		return completedSelected;
	}

	public boolean isRunning() {
		return runningSelected;
	}

	/**
	 * Called with false when an export starts and with true when the dialog reports a result other
	 * than success.
	 */
	public void setButtonsEnabled(boolean b) {
		changeSearchButton.setEnabled(b);
		changeExportButton.setEnabled(b);
		completedBox.setEnabled(b);
		runningBox.setEnabled(b);
		csvNameField.setEnabled(b);
	}
	
}

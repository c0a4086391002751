/*
 * Builds the single settings page of the Sterk list export: a search folder, two filter check
 * boxes, and an export folder with a CSV file name. Each input writes to a field of the panel as
 * the user changes it, and the getters hand those values to the dialog when the export starts. The
 * filter states and the CSV name are also stored in AppSettings on every change and restored when
 * the page is built, while both folders start from the _SaveDir property each time. The create
 * methods, called from initLayout, must run before setButtonsEnabled, because the controls it
 * toggles are only created there.
 */
package ch.talterio.jastine.pub.gr.nat.export;

import ch.talterio.jastine.pub.config.ConfigKeys;
import ch.talterio.jastine.pub.gr.nat.OpenPathInExplorerLabel;
import ch.talterio.jastine.pub.gr.nat.upload.UploadStepBase;
import ch.talterio.jfw.AppSettings;
import ch.talterio.jfw.gui.LocalizedCheckBox;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.LocalizedButton;
import ch.talterio.jfw.gui.TitledGroupPanel;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.Translator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * 
 * Allgemeine Einstellungen
 * 
 * - Filter Optionen
 * - Export Pfad
 * 
 ******************************************************************************/
public class ListSterkSettingsPanel extends UploadStepBase {
	
	static final Logger LOGGER = Logger.getLogger("ListSterkWizardPanelStep1");
	private TitledGroupPanel searchPanel;
	private TitledGroupPanel filterPanel;
	private TitledGroupPanel exportPanel;

	private LocalizedButton changeSearchDirButton;

	private LocalizedCheckBox abgeschlossenCheckBox;
	private LocalizedCheckBox laufendeCheckBox;

	private InputField csvNameField;

	private LocalizedButton changeExportDirButton;
	/**
	 * These hold the values currently shown on the page; the listeners below write them and the
	 * getters read them.
	 */
	private File exportDir;
	private File searchDir;
	private String csvFileName;
	private boolean filterFinished;
	private boolean filterRunning;
	

	public ListSterkSettingsPanel() {
		setTitle("listSterk.DlgTitle");
		setDescription("listSterk.DlgSubTitle");
		setNumber("");
	}
	
	@Override
	protected void initLayout() {
		// The base set-up runs first; the setLayout call afterwards replaces any layout it set.
		super.initLayout();
	
		setLayout(new GridBagLayout());
		
		// The three groups stack in rows 0 to 2 of an inner panel, each stretching both ways with
		// equal weights, so extra height is shared evenly among them.
		BasePanel settingsPanel = new BasePanel(new GridBagLayout());
	
		GridBagConstraints gbc = new GridBagConstraints(); 
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(10, 10, 15, 10);
		gbc.anchor = GridBagConstraints.WEST;
		
		gbc.gridy = 0;
		settingsPanel.add(createSearchPanel(), gbc);
		gbc.gridy = 1;
		settingsPanel.add(createFilterPanel(), gbc);
		gbc.gridy = 2;
		settingsPanel.add(createExportPanel(), gbc);
		
		// The same constraints, still at row 2, place the inner panel; because it is the only
		// child here, the row has no effect.
		add(settingsPanel, gbc);
	}
	
	private TitledGroupPanel createSearchPanel() {
		// The group is built only on the first call; later calls return the same panel and keep
		// the chosen searchDir.
		if (searchPanel == null) {
			searchPanel = new TitledGroupPanel(
					"listSterk.suchenIn");
			searchPanel.setLayout(new GridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;

			// The path which gives the possibility to open the folder itself in explorer
			final OpenPathInExplorerLabel pathLabel = new OpenPathInExplorerLabel();
			// Each time the group is built, the search folder starts from the _SaveDir setting; a
			// folder the user picks is not stored back.
			searchDir = new File(AppSettings.getInstance().getProperty("_SaveDir"));
			pathLabel.setText(searchDir.getAbsolutePath());
			pathLabel.setTargetFolder(searchDir);
			searchPanel.add(pathLabel, gbc);

			// Show Filechooser to change the path
			changeSearchDirButton = new LocalizedButton("_aendern");
			changeSearchDirButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					System.out.println(pathLabel.getText());
					FileChooser fc = new FileChooser(searchDir);
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					// The label and searchDir change only when the user confirms a folder;
					// cancelling the chooser leaves both unchanged.
					if (fc.showOpenDialog(ListSterkSettingsPanel.this) == JFileChooser.APPROVE_OPTION) {
						searchDir = fc.getSelectedFile();
						pathLabel.setText(searchDir.getAbsolutePath());
						pathLabel.setTargetFolder(searchDir);
					}
				}

			});
			// The button goes in the next column, right-aligned at its natural size; the label
			// keeps the constraints it was added with.
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.NONE;
			searchPanel.add(changeSearchDirButton, gbc);
		}
		return searchPanel;
	}
	

	/**
	 * show the filter options with corresponding labels
	 */
	private TitledGroupPanel createFilterPanel() {
		
		if (filterPanel == null) {
			filterPanel = new TitledGroupPanel("listSterk.filter");

			filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));
			abgeschlossenCheckBox = new LocalizedCheckBox("listSterk.abgeschlSterks");
			abgeschlossenCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// The flag follows the event rather than a read of the box, and the setting is
					// rewritten on every toggle.
					filterFinished = (e.getStateChange() == ItemEvent.SELECTED);
					
					if (abgeschlossenCheckBox.isSelected()) {
						AppSettings.getInstance().setValue(ConfigKeys.LIST_STERK_FINISHED,
								new Boolean(true));
					}	else {
						AppSettings.getInstance().setValue(ConfigKeys.LIST_STERK_FINISHED,
								new Boolean(false));
					}
					
				}

			});
			filterPanel.add(abgeschlossenCheckBox);
			
			// The listener is already registered, so selecting the box here fires it, which sets
			// filterFinished to true and stores true again. If this ran before registration, the
			// box would show ticked while filterFinished stayed false. A missing setting leaves
			// the box clear.
			if (AppSettings.getInstance().getProperty(ConfigKeys.LIST_STERK_FINISHED) != null && AppSettings.getInstance().getBoolean(ConfigKeys.LIST_STERK_FINISHED)) {
				abgeschlossenCheckBox.setSelected(true);
			}
			
			laufendeCheckBox = new LocalizedCheckBox("listSterk.laufendeSterks");
			laufendeCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					filterRunning = (e.getStateChange() == ItemEvent.SELECTED);
					
					if (laufendeCheckBox.isSelected()) {
						AppSettings.getInstance().setValue(ConfigKeys.LIST_STERK_RUNNING,
								new Boolean(true));
					} else {
						AppSettings.getInstance().setValue(ConfigKeys.LIST_STERK_RUNNING,
								new Boolean(false));
					}
					
				}

			});
			filterPanel.add(laufendeCheckBox);
			
			// This is the same restore as for the finished filter: when the saved value is true,
			// the listener sets filterRunning.
			if (AppSettings.getInstance().getProperty(ConfigKeys.LIST_STERK_RUNNING) != null && AppSettings.getInstance().getBoolean(ConfigKeys.LIST_STERK_RUNNING)) {
				laufendeCheckBox.setSelected(true);
			}
			
		}

		return filterPanel;
	}
	
	private TitledGroupPanel createExportPanel() {
		if (exportPanel == null) {
			 exportPanel = new TitledGroupPanel(
					"listSterk.exportOPts");
			exportPanel.setLayout(new GridBagLayout());
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;

			BasePanel pathPanel = new BasePanel(new GridBagLayout());

			// The path which gives the possibility to open the folder itself in explorer
			final OpenPathInExplorerLabel pathLabel = new OpenPathInExplorerLabel();
			// The export folder starts from the same _SaveDir setting as the search folder, so
			// both paths are equal until one of them is changed.
			exportDir = new File(AppSettings.getInstance().getProperty("_SaveDir"));
			pathLabel.setText(exportDir.getAbsolutePath());
			pathLabel.setTargetFolder(exportDir);
			pathPanel.add(pathLabel, gbc);

			// Show Filechooser to change the path
			changeExportDirButton = new LocalizedButton("_aendern");
			changeExportDirButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					System.out.println(pathLabel.getText());
					FileChooser fc = new FileChooser(exportDir);
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					if (fc.showOpenDialog(ListSterkSettingsPanel.this) == JFileChooser.APPROVE_OPTION) {
						exportDir = fc.getSelectedFile();
						pathLabel.setText(exportDir.getAbsolutePath());
						pathLabel.setTargetFolder(exportDir);
					}
				}

			});
			// The constraints switch to natural size for the button and are restored below, so
			// that pathPanel then stretches across the group.
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			pathPanel.add(changeExportDirButton, gbc);
			
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			exportPanel.add(pathPanel, gbc);

			// Label and text field for the csv name
			
			BasePanel csvPanel = new BasePanel(new GridBagLayout());

			TextLabel csvNameLabel = new TextLabel(
			"listSterk.csvName");
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(10, 0, 10, 20);
			csvPanel.add(csvNameLabel, gbc);

			// The Default Value of the csvName Textfield which can be changed by the user
			csvFileName = Translator.current().translate("listSterk.csvDefaultFileName");
			String removed = AppSettings.getInstance().getProperty(ConfigKeys.LIST_STERK_CSV_NAME);
			if (removed != null && !removed.equals("")) {
				csvFileName = removed;
				csvNameField = new InputField(removed);
			} else { 
				csvNameField = new InputField(csvFileName);
			}

			// Listens to the change of the csvName Textfield, writes it to the properties files and going to use it as the global name for the csv file
			csvNameField.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					try {
						// Each edit stores the full current text. Clearing the field saves an
						// empty name and makes csvFileName empty for this session; the next time
						// the page is built, that empty value falls back to the translated
						// default.
						AppSettings.getInstance().setProperty(ConfigKeys.LIST_STERK_CSV_NAME, e.getDocument().getText(0, e.getDocument().getLength()));
					} catch (BadLocationException e1) {
						LOGGER.warn("Could not read from properties File", e1);
					}
					updateCsvName(e);
				}
			
				public void insertUpdate(DocumentEvent e) {
					try {
					AppSettings.getInstance().setProperty(ConfigKeys.LIST_STERK_CSV_NAME, e.getDocument().getText(0, e.getDocument().getLength()));
					} catch (BadLocationException e1) {
						LOGGER.warn("Could not read from properties File", e1);
					}
					updateCsvName(e);
				}
			
				public void changedUpdate(DocumentEvent e) {
					try {
					AppSettings.getInstance().setProperty(ConfigKeys.LIST_STERK_CSV_NAME, e.getDocument().getText(0, e.getDocument().getLength()));
					} catch (BadLocationException e1) {
						LOGGER.warn("Could not read from properties File", e1);
					}
					updateCsvName(e);
				}
			
				// Reads the whole document from offset 0, so csvFileName matches the field after
				// every insert, removal or attribute change.
				private void updateCsvName(DocumentEvent e) {
					try {
						String text = e.getDocument().getText(0, e.getDocument().getLength());
						csvFileName = text;
					} catch (BadLocationException e1) {
							LOGGER.warn("Could not update/remove/insert to Textfield", e1);	
					}
					
				}
			});
			gbc.weightx = 1;
			gbc.insets = new Insets(10, 0, 10, 0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// The name field spans two columns and takes the remaining width, while the label with
			// zero weight keeps its natural size.
			gbc.gridwidth = 2;
			csvPanel.add(csvNameField, gbc);
			
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = 1;
			// csvPanel goes in row 1, below pathPanel, with the insets reset to zero.
			gbc.gridy = 1;
			exportPanel.add(csvPanel, gbc);
		}
		return exportPanel;
	}
	
	/*************************************************************************** ****
	 * Getter / Setter
	 *************************************************************************** ****/
	public File getExportDir() {
		// The getters return the current values; the dialog reads them when the export starts and
		// again when it reports errors.
		return exportDir;
	}
	
	public File getSearchDir() {
		return searchDir;
	}

	public String getCsvFileName() {
		return csvFileName;
	}
	
	public boolean isFilterFinished() {
		return filterFinished;
	}
	
	public boolean isFilterRunning() {
		return filterRunning;
	}
	
	/**
	 * Toggles every input on the page; the dialog turns them off while an export runs and back on
	 * after a failed one.
	 */
	public void setButtonsEnabled(boolean enabled) {
		changeSearchDirButton.setEnabled(enabled);
		changeExportDirButton.setEnabled(enabled);
		abgeschlossenCheckBox.setEnabled(enabled);
		laufendeCheckBox.setEnabled(enabled);
		csvNameField.setEnabled(enabled);
		
	}

}

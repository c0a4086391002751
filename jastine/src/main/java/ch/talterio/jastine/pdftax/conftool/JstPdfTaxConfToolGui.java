/*
 * Swing window for editing, saving, loading and running a PdfTax configuration made of five
 * values: print sequence, input file, output file, publi path and suppressed form classes. The
 * constructor builds the widgets, fills the publi combo box from workspace folders, then restores
 * the last-used values from a properties file in the home directory. That order matters because
 * filling the fields selects a combo entry by matching its path, which only works once the items
 * exist. Menu items and buttons route to opening or saving .cnf files through
 * JstPdfTaxConfManager, running the values through JstPdfTaxConfExecutor, and writing the
 * properties before exiting. The five input widgets are the state these actions share: they read
 * the widgets to build a configuration or write a loaded one into them.
 */
package ch.talterio.jastine.pdftax.conftool;

import ch.talterio.jfw.util.SystemUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class JstPdfTaxConfToolGui extends JFrame {
	
	/**
	 * The logger is registered under JstPdfTaxConfToolStart, so messages from this window appear
	 * under that class's category, not this one.
	 */
	static final Logger logger = Logger.getLogger(JstPdfTaxConfToolStart.class);
	
	/** Textfield for the parameter printSequence */
	private JTextField printSequenceField = null;
	/** Textfield for the parameter inputFile */
	private JTextField inputFileField = null;
	/** Textfield for the parameter outputFile */
	private JTextField outputFileField = null;
	/** Textfield for the parameter suppressedFormClasses */
	private JTextField suppressedFormClassesField = null;
	/** ComboBox with all available publi paths */
	private JComboBox publiComboBox = null;
	
	/** Constructor */
	public JstPdfTaxConfToolGui() {
		/** Changes Look and Feel */
		initLookAndFeel();		
		/** Initializes the GUI Elements */
		initGui();
		/** load all possible publi-paths */
		loadPubliInstallations();
		/** load the properties file */
		loadProperties();
		/** set the default close operation */
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	/**
	 * Changes the Look and Feel to the Systems type
	 */
	private void initLookAndFeel() {
		// If the system look and feel cannot be set, the failure is only logged at debug level and
		// Swing keeps its default look and feel.
		try {
			UIManager.setLookAndFeel(UIManager
			.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			logger.debug("Fehler beim Laden des Look&Feel");
		}
	}

	/**
	 * initializes all the gui elements on the main panel.
	 */
	public void initGui() {
		/** Main JPanel */
		JPanel mainPanel = new JPanel();
		// The empty border keeps a 20-pixel margin around all content inside the frame.
		mainPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
		mainPanel.setLayout(new BorderLayout());
		
		/** Menu bar */
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBorder(new LineBorder(Color.BLACK));
		JMenu fileMenu = new JMenu("Datei");
		JMenuItem newItem = new JMenuItem("Neu");
		// "Neu" replaces every field with the configuration the manager returns, discarding
		// unsaved edits without asking.
		newItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				newConfiguration();
			}
		});
		JMenuItem loadItem = new JMenuItem("Öffnen");
		loadItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openConfiguration();
			}
		});
		JMenuItem saveItem = new JMenuItem("Speichern");
		saveItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveConfiguration();
			}
		});
		
		fileMenu.add(newItem);
		fileMenu.add(loadItem);
		fileMenu.add(saveItem);
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);
		
		/** Bottom Panel */
		JPanel bottomPanel = new JPanel();
		bottomPanel.setSize(new Dimension(450, 300));
		bottomPanel.setLayout(new BorderLayout());


		
		
		
		/** GridBagConstraints */
		GridBagConstraints c = new GridBagConstraints();
		
		/** Input Panel */
		JPanel inputPanel = new JPanel(new GridBagLayout());
		
		/** printSequence input */
		JLabel printSequenceLabel = new JLabel("Drucksequenz");
		// One GridBagConstraints object is reused for every component; GridBagLayout copies it on
		// add, so a field set here stays in force for later components until reassigned. For
		// example, fill HORIZONTAL set at 150 applies to every later component, and the insets
		// from 143 hold until 254.
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.insets = new Insets(5, 2, 2, 2);
		inputPanel.add(printSequenceLabel, c);
		printSequenceField = new JTextField();
		printSequenceField.setPreferredSize(new Dimension(200, 20));
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		inputPanel.add(printSequenceField, c);
		
		/** inputFile input */
		JLabel inputFileLabel = new JLabel("Input-Datei");
		// The right-hand group starts at column 3; column 2 holds no component, so GridBagLayout
		// gives it no width.
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 1;
		inputPanel.add(inputFileLabel, c);
		inputFileField = new JTextField();
		inputFileField.setPreferredSize(new Dimension(200, 20));
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 2;
		inputPanel.add(inputFileField, c);

		JButton inputFileButton = new JButton("Durchsuchen");
		inputFileButton.setPreferredSize(new Dimension(110, 20));
		inputFileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// If the chooser is cancelled, chooseFilePath returns null, and setText(null)
				// empties the field rather than keeping the old path.
				FileNameExtensionFilter filter = new FileNameExtensionFilter("xml-Dateien", "xml");
				String inputFilePath = chooseFilePath(filter);
				inputFileField.setText(inputFilePath);
			}
		});
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.gridx = 5;
		c.gridy = 1;
		c.gridwidth = 1;
		inputPanel.add(inputFileButton, c);


		
		
		/** publiPath input */
		JLabel publiPathLabel = new JLabel("Publi-Installation");
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		inputPanel.add(publiPathLabel, c);
		// The combo box is untyped, but the rest of the class casts its items to JstComboBoxItem,
		// so only that type may be added. loadPubliInstallations fills it after the layout is
		// built.
		publiComboBox = new JComboBox();
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		inputPanel.add(publiComboBox, c);
		
		
		/** outputFile input */
		JLabel outputFileLabel = new JLabel("Output-Datei");
		c.anchor = GridBagConstraints.LINE_END;
		c.gridx = 3;
		c.gridy = 2;
		c.gridwidth = 1;
		inputPanel.add(outputFileLabel, c);
		outputFileField = new JTextField();
		c.anchor = GridBagConstraints.LINE_END;
		c.gridx = 3;
		c.gridy = 3;
		c.gridwidth = 2;
		inputPanel.add(outputFileField, c);
		
		JButton outputFileButton = new JButton("Durchsuchen");
		outputFileButton.setPreferredSize(new Dimension(110, 20));
		outputFileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// As with the input button, cancelling the dialog clears the output field because
				// null is written into it.
				String outputFilePath = chooseOutputFilePath();
				outputFileField.setText(outputFilePath);
			}
		});
		c.anchor = GridBagConstraints.LINE_END;
		c.gridx = 5;
		c.gridy = 3;
		c.gridwidth = 1;
		inputPanel.add(outputFileButton, c);

		
		/** suppressedFormClasses input */
		JLabel suppressedFormCLassesLabel = new JLabel("Unterdrückte Formularklassen");
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 1;
		inputPanel.add(suppressedFormCLassesLabel, c);
		suppressedFormClassesField = new JTextField();
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 2;
		inputPanel.add(suppressedFormClassesField, c);
		
		JButton executeButton = new JButton("Ausführen");
		executeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				executeConfiguration();
			}
		});
		// The button row uses smaller insets than the input rows; the value set here also applies
		// to the execute button.
		c.insets = new Insets(2, 0, 0, 0);
		c.anchor = GridBagConstraints.LINE_END;
		c.gridx = 3;
		c.gridy = 5;
		c.gridwidth = 1;
 		inputPanel.add(executeButton, c);
 		JButton saveToFileButton = new JButton("Speichern");
 		saveToFileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveConfiguration();
			}
		});
 		c.anchor = GridBagConstraints.LINE_END;
 		// A 5-pixel left inset separates this button from the execute button and carries over to
 		// the close button, since c is not reset.
 		c.insets = new Insets(2, 5, 0, 0);
 		c.gridx = 4;
 		c.gridy = 5;
 		c.gridwidth = 1;
 		inputPanel.add(saveToFileButton, c);
		
 		JButton closeButton = new JButton("Schliessen");
 		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only this button writes the properties file. Closing the window through its
				// frame control just disposes it (DISPOSE_ON_CLOSE) and saves nothing.
				savePropertiesAndExit();
			}
		});
 		c.anchor = GridBagConstraints.LINE_END;
 		c.gridx = 5;
 		c.gridy = 5;
 		c.gridwidth = 1;
 		inputPanel.add(closeButton, c);
		
		
		/** Adds input Panel */
		bottomPanel.add(inputPanel, BorderLayout.NORTH);
		/** Adds everything to the main Panel */
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		
		/** Adds the main Panel to the JFrame */
		add(mainPanel);
	}
	
	/**
	 * This method opens a chooser for choosing a file with the given filter
	 * @return String with the selected Path or null if no file was selected
	 */
	private String chooseFilePath(FileFilter filter) {
		// Stays null when the user cancels, and callers write that null straight into a text
		// field.
		String filePath = null;
		
		File chosenFile = chooseFile(filter);
		if (chosenFile != null) {
			filePath = chosenFile.getPath();
		}
		return filePath;
	}
	
	/**
	 * This method opens a chooser for choosing a file
	 * @return File or null if no file was selected
	 */
	private File chooseFile(FileFilter filter) {		
		/** Creates a file chooser */
		JFileChooser fileChooser = new JFileChooser();
		/** Sets the filefilter */
		fileChooser.setFileFilter(filter);
		/** Open the chooser dialog */
		int returned = fileChooser.showOpenDialog(this);
		/** null if no file was selected */
		File filePath = null;
		/** get the selected file */
		if (returned == JFileChooser.APPROVE_OPTION) {
			// Only APPROVE_OPTION yields a file; cancel and error both leave null.
			filePath = fileChooser.getSelectedFile();
		}
		return filePath;
	}
	
	
	/**
	 * This method opens a chooser for choosing a file
	 * @return String with the selected Path or null if no file was selected
	 */
	private String chooseOutputFilePath() {		
		/** Creates a file chooser */
		JFileChooser fileChooser = new JFileChooser();
		// Pre-fills the name output.pdf in the chooser's starting directory, so accepting
		// immediately gives that file's absolute path.
		fileChooser.setSelectedFile(new File("output.pdf"));
		/** Open the chooser dialog */
		int returned = fileChooser.showSaveDialog(this);
		/** null if no file was selected */
		String filePath = null;
		/** get the selected file */
		if (returned == JFileChooser.APPROVE_OPTION) {
			filePath = fileChooser.getSelectedFile().getAbsolutePath();
		}
		return filePath;
	}

	
	
	
	/**
	 * Fills the fields with a configuration specified by the user
	 */
	private void openConfiguration() {
		/** Filefilter */
		FileNameExtensionFilter filter = new FileNameExtensionFilter("PdfTax-Konfigurationsdateien", "cnf");
		/** Get file */
		File chosenFile = chooseFile(filter);
		/** if a file was chosen apply the configuration */
		if (chosenFile != null) {
			// The extension filter can be switched to all files in the dialog, so the name is
			// checked again here. The check is case-sensitive: "tax.CNF" fails endsWith(".cnf")
			// and gets the warning.
			if (chosenFile.getAbsolutePath().endsWith(".cnf")) {
				/** configuration manager */
				JstPdfTaxConfManager confManager = JstPdfTaxConfManager.getInstance();
				try {
					// A successful load overwrites all five fields through applyConfiguration; on
					// IOException the fields keep their current values.
					applyConfiguration(confManager.loadConfiguration(chosenFile));
				} catch (IOException e) {
					JOptionPane.showMessageDialog(this, "Fehler beim Öffnen der Konfiguration", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(this, "Die ausgewählte Datei ist keine .cnf Datei", "Achtung", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Saves the configuration specified by the gui
	 */
	private void saveConfiguration() {		
		/** Creates a file chooser */
		JFileChooser fileChooser = new JFileChooser() {
			@Override
			public void approveSelection(){
		        // Asks before overwriting an existing file in save mode. Answering No cancels the
		        // whole dialog, so showSaveDialog returns CANCEL_OPTION and nothing is saved.
		        // Closing the question box returns CLOSED_OPTION, which is not NO_OPTION, so the
		        // save goes ahead.
		        if(getSelectedFile().exists() && getDialogType() == SAVE_DIALOG){
		            int result = JOptionPane.showConfirmDialog(this,
		            "Die Datei existiert bereits. Trotzdem speichern?",
		            "Achtung",
		            JOptionPane.YES_NO_OPTION);
		            if (result == JOptionPane.NO_OPTION) {
		                cancelSelection();
		                return;
		            }
		            super.approveSelection();
		            return;
		        }
		        super.approveSelection();
		    }        
		};

		/** Set default Filename*/
		fileChooser.setSelectedFile(new File(JstPdfTaxConfiguration.DEFAULT_FILE_NAME));
		/** Open the chooser dialog */
		int returned = fileChooser.showSaveDialog(this);
		/** if a file was chosen apply the configuration */
		if (returned == JFileChooser.APPROVE_OPTION) {
			// The absolute path is what the manager writes to; only the last name component is
			// checked for forbidden characters.
			String filePath = fileChooser.getSelectedFile().getAbsolutePath();			
			if (isValidFileName(fileChooser.getSelectedFile().getName())) {
				/** configuration manager */
				JstPdfTaxConfManager confManager = JstPdfTaxConfManager.getInstance();
				/** current configuration of the manager */
				JstPdfTaxConfiguration currentConfig = confManager.getConfiguration();
				/** set configuration specified by gui */
				currentConfig.setPrintSequence(printSequenceField.getText());
				currentConfig.setInputFile(inputFileField.getText());
				currentConfig.setOutputFile(outputFileField.getText());
				// The cast relies on a selected item. If the first placeholder entry is selected,
				// its null path goes into the configuration.
				currentConfig.setPubliPath(((JstComboBoxItem)publiComboBox.getSelectedItem()).getPath());
				currentConfig.setSupressedFormCalss(suppressedFormClassesField.getText());
				
				/** save parmeters to file */
				try {
					confManager.saveConfiguration(currentConfig, filePath);
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(this, "Fehler beim Speichern der Datei, " +
							"möglicherweise fehlen Berechtigungen", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				// The warning is parented to the closed chooser. The recursive call then opens a
				// fresh save dialog, which repeats until a valid name is given or the user
				// cancels.
				JOptionPane.showMessageDialog(fileChooser, "Zeichen < > ? \" : | \\ / * sind im Dateinamen nicht erlaubt!", "Fehler", JOptionPane.WARNING_MESSAGE);
				saveConfiguration();
			}
			
		}
	}
	
	
	/**
	 * Executes the configuration specified by the gui
	 */
	private void executeConfiguration() {
		// Outcome of a run: an execution error exits with code 1, a configuration error keeps the
		// window open, any other exception exits with code 1, and success exits with code 0. Only
		// success reaches the dialog at 463.
		boolean success = true;
		/** configuration specified by gui */
		JstPdfTaxConfiguration currentConfig = 
			new JstPdfTaxConfiguration(printSequenceField.getText(),
					((JstComboBoxItem)publiComboBox.getSelectedItem()).getPath(),
					inputFileField.getText(), outputFileField.getText(),
					suppressedFormClassesField.getText());
		/** executor */
		JstPdfTaxConfExecutor jstPdfTaxConfExecutor = new JstPdfTaxConfExecutor();
		try {
			jstPdfTaxConfExecutor.executeConfiguration(currentConfig);
		} catch (JstPdfTaxExecutionException e) {
			success = false;
			JOptionPane.showMessageDialog(this, "Fehler bei der Ausführung, Programm wird beendet", "Fehler", JOptionPane.ERROR_MESSAGE);
			// System.exit ends the JVM at once, so the properties file is not updated on this
			// path.
			System.exit(1);
		} catch (JstConfException e) {
			success = false;
			// Here the window stays open so the user can correct the inputs and run again.
			JOptionPane.showMessageDialog(this, "Konfiguration ist nicht ausführbar. Überprüfe die Eingaben!", "Fehler", JOptionPane.ERROR_MESSAGE);	
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Unerwarteter Fehler bei der Ausführung, Programm wird beendet", "Fehler", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		if (success) {
			JOptionPane.showMessageDialog(this, "Ausführung war erfolgreich, Programm wird beendet", "Ausführung Erfolgreich", JOptionPane.INFORMATION_MESSAGE);
			System.exit(0);
		}
	}
	
	/**
	 * Same field updates as applyConfiguration, but the configuration comes from the manager with
	 * a null file argument, and an IOException shows its own error dialog.
	 */
	private void newConfiguration() {
		/** configuration manager */
		JstPdfTaxConfManager confManager = JstPdfTaxConfManager.getInstance();
		JstPdfTaxConfiguration newConf;
		try {
			/** get a new configuration from the pdfTaxManager */
			newConf = confManager.loadConfiguration(null);
			/** apply configuration */
			inputFileField.setText(newConf.getInputFile());
			outputFileField.setText(newConf.getOutputFile());
			printSequenceField.setText(newConf.getPrintSequence());
			suppressedFormClassesField.setText(newConf.getSupressedFormCalss());
			/** select the publiPath in combo box */
			for (int i = 0; i < publiComboBox.getItemCount(); i++) {
				// The placeholder item has a null path and is skipped; without this check, calling
				// equals on its path would throw NullPointerException.
				if (((JstComboBoxItem)publiComboBox.getItemAt(i)).getPath() != null) {
					if (((JstComboBoxItem)publiComboBox.getItemAt(i)).getPath().equals(newConf.getPubliPath())) {
						// There is no break, so if several items share the path, the last one is
						// selected. If none match, the previous selection stays.
						publiComboBox.setSelectedIndex(i);
					}
				}
			}
			
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Fehler beim erstellen einer neuen Konfiguration", "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Checks if given name contains non valid characters.
	 * @param name
	 * 			Filename to check
	 * @return
	 * 			true if given name is valid
	 */
	private boolean isValidFileName(String name) {
		// Rejects a name containing any of nine characters; for example "conf?.cnf" returns false
		// at the "?" check. An empty name passes every check and returns true.
		if (name.indexOf("<") != -1) {
			return false;
		}
		if (name.indexOf(">") != -1) {
			return false;
		}
		if (name.indexOf("?") != -1) {
			return false;
		}
		if (name.indexOf("\"") != -1) {
			return false;
		}
		if (name.indexOf(":") != -1) {
			return false;
		}
		if (name.indexOf("|") != -1) {
			return false;
		}
		if (name.indexOf("\\") != -1) {
			return false;
		}
		if (name.indexOf("/") != -1) {
			return false;
		}
		if (name.indexOf("*") != -1) {
			return false;
		}
		return true;
	}
	
	/**
	 * Fills the combo box with the available publi paths.
	 */
	private void loadPubliInstallations() {
		// The placeholder goes in first with a null path, so it is the default selection and no
		// loaded path can ever match it.
		publiComboBox.addItem(new JstComboBoxItem(null, "Publi-Installation"));
		JstPdfTaxConfExecutor exe =new JstPdfTaxConfExecutor();
		String workspacePath = exe.getWorkspacePath();
		// Five fixed folder names are probed under the executor's workspace path. Each existing
		// one adds an entry whose path is that folder's bin directory, joined with backslashes
		// whatever the platform; the label is the folder name.
		if ((new File(workspacePath, "VSNPub_src")).exists())
			publiComboBox.addItem(new JstComboBoxItem(workspacePath + "\\VSNPub_src\\bin", "VSNPub_src"));
		if ((new File(workspacePath, "GRNPub_src")).exists())
			publiComboBox.addItem(new JstComboBoxItem(workspacePath + "\\GRNPub_src\\bin", "GRNPub_src"));
		if ((new File(workspacePath, "TGNPub_src")).exists())
			publiComboBox.addItem(new JstComboBoxItem(workspacePath + "\\TGNPub_src\\bin", "TGNPub_src"));
		if ((new File(workspacePath, "SHNPub_src")).exists())
			publiComboBox.addItem(new JstComboBoxItem(workspacePath + "\\SHNPub_src\\bin", "SHNPub_src"));
		if ((new File(workspacePath, "FLNPub_src")).exists())
			publiComboBox.addItem(new JstComboBoxItem(workspacePath + "\\FLNPub_src\\bin", "FLNPub_src"));
	}
	
	private void savePropertiesAndExit() {
		// The same directory and file name are built in loadProperties, so both places must change
		// together for values to be read back.
		String confToolDir =  SystemUtil.getHomeDirectory() + ".PdfTaxConftool";
		String fileName = confToolDir + System.getProperty("file.separator") + "confTool.properties";
		FileOutputStream outputStream = null;
		JstPdfTaxConfiguration currentConfig = 
			new JstPdfTaxConfiguration(printSequenceField.getText(),
					((JstComboBoxItem)publiComboBox.getSelectedItem()).getPath(),
					inputFileField.getText(), outputFileField.getText(),
					suppressedFormClassesField.getText());
		
		try {
			ch.talterio.jfw.io.ExtendedFile file = new ch.talterio.jfw.io.ExtendedFile(fileName);
			Properties props = new Properties();
			// If the file is absent and creating its directories reports failure, only a warning
			// is logged and writing is still attempted.
			if (!file.exists() && !file.createDirectories()) {
				logger.warn("Konnte Ordnerstruktur für Properties nicht erstellen");
			}
			// Properties.setProperty throws NullPointerException on a null value. For example,
			// with the placeholder selected the publi path is null, the catch logs a warning, and
			// the stream has not been opened yet, so the previous properties file is left
			// unchanged.
			props.setProperty(JstPdfTaxConfiguration.KEY_INPUT_FILE, currentConfig.getInputFile());
			props.setProperty(JstPdfTaxConfiguration.KEY_OUTPUT_FILE, currentConfig.getOutputFile());
			props.setProperty(JstPdfTaxConfiguration.KEY_PRINT_SEQUENCE, currentConfig.getPrintSequence());
			props.setProperty(JstPdfTaxConfiguration.KEY_PUBLI_PATH, currentConfig.getPubliPath());
			props.setProperty(JstPdfTaxConfiguration.KEY_SUPPRESSED_FORM_CLASS, currentConfig.getSupressedFormCalss());
			// The file is opened only after all five values are set, so a failure above leaves the
			// old file untouched.
			outputStream = new FileOutputStream(file);
			props.store(outputStream, null);
		} catch (Exception e) {
			logger.warn("Propertiesdatei konnte nicht geschrieben werden.");
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
			}
		}
		// Exits whether or not the write succeeded; write failures are visible only in the log.
		System.exit(0);
	}
	
	private void loadProperties() {
		String confToolDir =  SystemUtil.getHomeDirectory() + ".PdfTaxConftool";
		FileInputStream inputStream = null;
		// Starts from an all-null configuration; a key missing from the file stays null and clears
		// its field when applied.
		JstPdfTaxConfiguration confTool =
			new JstPdfTaxConfiguration(null, null, null, null, null);
		
		try {
			File props = new File(confToolDir + System.getProperty("file.separator") + "confTool.properties");
			Properties p = new Properties();
			// When no properties file exists, nothing is applied and the fields keep their empty
			// initial text.
			if ((props != null) && (props.exists())) {
				inputStream = new FileInputStream(props);
				p.load(inputStream);
				confTool.setInputFile(p.getProperty(JstPdfTaxConfiguration.KEY_INPUT_FILE));
				confTool.setOutputFile(p.getProperty(JstPdfTaxConfiguration.KEY_OUTPUT_FILE));
				confTool.setPubliPath(p.getProperty(JstPdfTaxConfiguration.KEY_PUBLI_PATH));
				confTool.setPrintSequence(p.getProperty(JstPdfTaxConfiguration.KEY_PRINT_SEQUENCE));
				confTool.setSupressedFormCalss(p.getProperty(JstPdfTaxConfiguration.KEY_SUPPRESSED_FORM_CLASS));
				// Needs the combo box already filled so the stored publi path can be matched,
				// which is why the constructor loads installations before properties.
				applyConfiguration(confTool);
			}
		} catch (Exception e) {
			logger.warn("Propertiesdatei konnte nicht gelesen werden.");
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	
	/**
	 * Null values in newConf clear the matching text fields. The combo box changes only when an
	 * item's path equals the new publi path, so an unknown or null path keeps the current
	 * selection.
	 */
	private void applyConfiguration(JstPdfTaxConfiguration newConf) {
		/** apply configuration */
		inputFileField.setText(newConf.getInputFile());
		outputFileField.setText(newConf.getOutputFile());
		printSequenceField.setText(newConf.getPrintSequence());
		suppressedFormClassesField.setText(newConf.getSupressedFormCalss());
		/** select the publiPath in combo box */
		for (int i = 0; i < publiComboBox.getItemCount(); i++) {
			if (((JstComboBoxItem)publiComboBox.getItemAt(i)).getPath() != null) {
				if (((JstComboBoxItem)publiComboBox.getItemAt(i)).getPath().equals(newConf.getPubliPath())) {
					// Without a break, the last of several items with an equal path wins.
					publiComboBox.setSelectedIndex(i);
				}
			}
		}
	}
	
	public void showGui() {
		// pack sizes the frame from its components' preferred sizes before it is made visible.
		pack();
		setPreferredSize(new Dimension(750, 400));
		setVisible(true);
	}
}

package ch.talterio.jastine.inside.recorder;

import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.ExtensionFileFilter;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.gui.JfwTextArea;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.io.JfwFile;
import ch.talterio.jfw.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Panel that displays all necessary actions to control the
 * given recorder.
 *  
 */
public class JstInsideRecorderPanel extends ContainerPanel implements PropertyChangeListener{

	private ContainerPanel actionPanel = new ContainerPanel();
	private JfwButton captureButton = new JfwButton();
	private JfwButton stopButton = new JfwButton();
	private JfwButton playButton = new JfwButton();
	private JfwButton verifyButton = new JfwButton();
	
	private ContainerPanel filePanel = new ContainerPanel();
	private JfwButton saveButton = new JfwButton();
	private JfwButton loadButton = new JfwButton();
	
	private JfwTextArea commandArea = new JfwTextArea();
	private ScrollPane scrollPane = new ScrollPane();
	
	private EditorHolder saveAction = null;
	private EditorHolder loadAction = null;
	
	private JfwFile currentFile = null;
	
	private JstInsideRecorder recorder = null;
	
	// hold the current directory to ensure, that the filechooser
	// opens in the last used directory and not always in the systemdir
	private String currentDirectory = System.getProperty("user.dir");
	
	
	
	/**
	 * Constructor.
	 * @param recorder The recorder for which to send the actions to.
	 */
	public JstInsideRecorderPanel(JstInsideRecorder recorder){
		super();

		this.recorder = recorder;
		this.recorder.addPropertyChangeListener(this);
		
		actionPanel.setOpaque(false);
		actionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		actionPanel.add(captureButton);
		actionPanel.add(stopButton);
		actionPanel.add(playButton);
		actionPanel.add(verifyButton);
				
		filePanel.setOpaque(false);
		filePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		filePanel.add(saveButton);
		filePanel.add(loadButton);
		
		ContainerPanel topPanel = new ContainerPanel(new FlowLayout());
		topPanel.setOpaque(false);
		topPanel.add(actionPanel);
		topPanel.add(filePanel);
		
		// resize the scrollpane manually
		scrollPane.setPreferredSize(new Dimension(640, 480));
		
		scrollPane.setViewportView(commandArea);
		
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
				
		bindActions();		
	}


	private void bindActions(){
		captureButton.setAction(recorder.getCaptureAction());
		stopButton.setAction(recorder.getStopAction());
		verifyButton.setAction(recorder.getVerifyAction());
		playButton.setAction(recorder.getPlayAction());
		
		saveButton.setAction(getSaveAction());
		loadButton.setAction(getLoadAction());
	}
	
	
	/**
	 * Built lazily and cached, so every call returns the same action instance.
	 */
	private EditorHolder getSaveAction(){
		if (saveAction == null){
			saveAction = new EditorHolder("inside.frame.save.text", "inside.frame.save.tooltip"){

				public void performAction(ActionEvent e){
					saveScript();
				}
			 };
		}
		return saveAction;
	}
	
	private EditorHolder getLoadAction(){
		if (loadAction == null){
			// This reuses the save tooltip key, so the load button shows the save tooltip text.
			loadAction = new EditorHolder("inside.frame.load.text", "inside.frame.save.tooltip"){

				public void performAction(ActionEvent e){
					loadScript();		
				}
			 };
		}
		return loadAction;
	}
	

	/**
	 * Check if everything is ok to save the script. If
	 * necessary, show the filechooser to let the user select a file
	 */
	private void saveScript(){
		if (!recorder.isScriptAvailable()){
			// there is no script available
			return;
		}
		
		// ask for confirmation unless both capture and play are available
		if (!(recorder.getCaptureAction().isEnabled() && recorder.getPlayAction().isEnabled())){
			int option = Dialogs.showQuestion("inside.frame.title", "inside.save.stopquestion", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			
			if (option == JOptionPane.NO_OPTION){
				return;
			}
		}
		
		// stop capture and playing
		recorder.getStopAction().actionPerformed(null);
				
		FileChooser chooser = new FileChooser();
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setCurrentDirectory(new File(currentDirectory));
		chooser.addChoosableFileFilter(new ExtensionFileFilter("csv", "Comma Separated File"));
		chooser.setMultiSelectionEnabled(false);
		chooser.setSaveMode(FileChooser.CONFIRM_OVERWRITE);
		chooser.setSelectedFile(currentFile);
		
		// Any result other than 0 from the dialog cancels, and currentFile keeps its old value.
		if (chooser.showDialog(this, null) != JFileChooser.APPROVE_OPTION){
			// abort
			return;
		}
		
		currentFile = new JfwFile(chooser.getSelectedFile());
		// The next file dialog opens in this directory.
		currentDirectory = currentFile.getParentFile().getAbsolutePath();
		
		
		// reset title of the enclosing frame
		((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle("inside.frame.title");

		// now add the curent filename to the title
		String title = ((JFrame)SwingUtilities.getWindowAncestor(this)).getTitle() + " - " + currentFile.getPath();
		((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle(title);

		// and finally save the script
		saveToFile(currentFile);
	}
	
	/**
	 * Save the recorder in a file.
	 * @param file The file to use.
	 */
	private void saveToFile(JfwFile file){
		// On failure currentFile is set to null, and the finally block then clears the path from
		// the title. A file that cannot be created and other IO errors show a dialog.
		try {
			recorder.save(file);
		} catch (FileNotFoundException e){
			// the chosen file cannot be created or written
			Dialogs.showError("inside.frame.title", e.getMessage());
			currentFile = null;
			return;
		} catch (IOException e){
			// other problem with file access occured
			Dialogs.showError("inside.frame.title", e.getMessage());
			currentFile = null;
			return;
		}finally{
			if (currentFile == null)
				((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle("inside.frame.title");
		}
	}

	
	/**
	 * Let the user select a (csv) file and try to load
	 * the file. The path of the file is shown in the title
	 * of the enclosing frame.
	 */
	private void loadScript(){
		// Uses the same confirmation as saveScript, including its "stopquestion" text.
		if (!(recorder.getCaptureAction().isEnabled() && recorder.getPlayAction().isEnabled())){
			int option = Dialogs.showQuestion("inside.frame.title", "inside.save.stopquestion", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			
			if (option == JOptionPane.NO_OPTION){
				return;
			}
		}
		
		// stop capture and playing
		recorder.getStopAction().actionPerformed(null);
		
		FileChooser chooser = new FileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setCurrentDirectory(new File(currentDirectory));
		chooser.addChoosableFileFilter(new ExtensionFileFilter("csv", "Comma Separated File"));
		chooser.setMultiSelectionEnabled(false);
		
		if (chooser.showDialog(this, null) != JFileChooser.APPROVE_OPTION){
			// abort
			return;
		}
		
		currentFile = new JfwFile(chooser.getSelectedFile());
		currentDirectory = currentFile.getParentFile().getAbsolutePath();
		
		// reset title of the enclosing frame
		((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle("inside.frame.title");

		// now add the curent filename to the title
		String title = ((JFrame)SwingUtilities.getWindowAncestor(this)).getTitle() + " - " + currentFile.getPath();
		((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle(title);


		loadFromFile(currentFile);
	}
		
	/**
	 * Load the recorder from a file.
	 * @param file The file to use.
	 */
	private void loadFromFile(JfwFile file){
		// The busy state is cleared in finally, so it is turned off even when loading fails.
		StringUtils.setBusy(this, true, true);
		
		try {
			// The recorder is reset before the file is read, so a failed load leaves it empty.
			recorder.resetScript();
			recorder.load(file);
		} catch (IOException e){
			Dialogs.showError("inside.frame.title", e.getMessage());
			currentFile = null;
			return;
		}finally{
			if (currentFile == null)
				((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle("inside.frame.title");

			StringUtils.setBusy(this, false, true);
		}
	}
	
	private void resetCurrentFile(){
		currentFile = null;
		((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle("inside.frame.title");
	}


	
	@Override
	public void propertyChange(PropertyChangeEvent evt){
		// "resetFile" clears the file and the command log. "addCommand" appends the new value on a
		// line of its own.
		if (evt.getPropertyName().equals("resetFile")){
			resetCurrentFile();
			commandArea.setText(null);
		}else if (evt.getPropertyName().equals("addCommand")){
			// Puts a newline before each command unless the text is null, so lines are separated.
			if (commandArea.getText() != null)
				commandArea.append("\n");

			commandArea.append(evt.getNewValue().toString());
		}
	}
}

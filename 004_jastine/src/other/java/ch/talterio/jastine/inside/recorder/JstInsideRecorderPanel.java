/*
 * Gives the recorder a Swing panel. Capture, stop, play and verify buttons are bound to the
 * recorder's own actions, save and load buttons handle a CSV script file, and a scrolling text
 * area mirrors the recorded commands. The panel registers as the recorder's property change
 * listener: it appends each "addCommand" value to the text area and clears both text and file on
 * "resetFile". Saving and loading both stop the recorder first, ask for a file starting from the
 * last used folder, and show the chosen path in the enclosing frame's title.
 */
package ch.talterio.jastine.inside.recorder;

import ch.talterio.jfw.ui.JfwScrollPane;
import ch.talterio.jfw.ui.JfwFileFilter;
import ch.talterio.jfw.action.JfwAction;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.ui.JfwTextArea;
import ch.talterio.jfw.ui.JfwFileChooser;
import ch.talterio.jfw.JfwDialogs;
import ch.talterio.jfw.io.JfwFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class JstInsideRecorderPanel extends JfwPanel implements PropertyChangeListener {
		
	private JfwPanel toolPanel = new JfwPanel();
	private JfwButton captureButton = new JfwButton ();
	private JfwButton stopButton = new JfwButton ();
	private JfwButton playButton = new JfwButton ();
	private JfwButton verifyButton = new JfwButton ();

	private JfwPanel fileButtonPanel = new JfwPanel();
	private JfwButton saveButton = new JfwButton ();
	private JfwButton loadButton = new JfwButton ();
	
	private JfwTextArea commandArea = new JfwTextArea ();
	private JfwScrollPane scrollPane = new JfwScrollPane(); 

	private JfwAction saveAction = null;
	private JfwAction loadAction = null;
	
	/**
	 * File last saved or loaded, preselected in the save dialog. It is set back to null when
	 * saving or loading fails or a reset arrives, and the window title then returns to its base
	 * text.
	 */
	private JfwFile scriptFile = null;
	
	private JstInsideRecorder recorder = null;
	/**
	 * Starting folder for both file dialogs. It begins at the JVM working directory and moves to
	 * the parent folder of each chosen file.
	 */
	private String currentDirectory = System.getProperty("user.dir");

	public JstInsideRecorderPanel(JstInsideRecorder recorder) {
		super();
		this.recorder = recorder;
		// Registering here means propertyChange receives the recorder's events from construction
		// on.
		recorder.addPropertyChangeListener (this);
		toolPanel.setOpaque(false);
		toolPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		toolPanel.add (captureButton);
		toolPanel.add (stopButton);
		toolPanel.add (playButton);
		toolPanel.add (verifyButton);
		fileButtonPanel.setOpaque(false);
		fileButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		fileButtonPanel.add (saveButton);
		fileButtonPanel.add (loadButton);
		JfwPanel controlPanel = new JfwPanel (new FlowLayout());
		controlPanel.setOpaque(false);
		controlPanel.add (toolPanel);
		controlPanel.add (fileButtonPanel);
		scrollPane.setPreferredSize (new Dimension (640, 480));
		scrollPane.setViewportView(commandArea);
		this.setLayout (new BorderLayout());
		this.add (controlPanel, BorderLayout.NORTH);
		this.add (scrollPane, BorderLayout.CENTER);
		bindActions();
	}
	
	private void bindActions () {
		// The first four buttons reuse the recorder's own actions, so their enabled state follows
		// the recorder; saveScript and loadScript read that state to tell whether recording or
		// playback is running.
		captureButton.setAction (recorder.getCaptureAction());
		stopButton.setAction (recorder.getStopAction());
		verifyButton.setAction (recorder.getVerifyAction());
		playButton.setAction (recorder.getPlayAction());
		saveButton.setAction (getSaveAction());
		loadButton.setAction (getLoadAction());
	}
	
	private JfwAction getSaveAction() {
		// Created on the first call and cached, so every later call returns the same action
		// instance.
		if (saveAction == null) {
			saveAction = new JfwAction ("inside.frame.save.text", "inside.frame.save.tooltip") {
				public void execute(ActionEvent event) {
					saveScript ();
				}
			};
		}
		return saveAction;
	}

	private JfwAction getLoadAction() {
		if (loadAction == null) {
			loadAction = new JfwAction ("inside.frame.load.text", "inside.frame.save.tooltip") {
				public void execute(ActionEvent event) {
					loadScript ();
				}
			};
		}
		return loadAction;
	}
	
	private void saveScript () {
		// When the recorder reports no script, nothing is saved and no dialog appears.
		if (!recorder.isScriptAvailable()) return;
		// while recording or playing, ask before stopping
		if (!recorder.getCaptureAction().isEnabled() || !recorder.getPlayAction().isEnabled()) {
			// Any answer other than 1 counts as consent to stop; an answer of 1 returns without
			// saving.
			boolean confirm = JfwDialogs.showQuestion("inside.frame.title","inside.save.stopquestion",3, 0) != 1;
			if (!confirm) return;
		}
		// Firing the stop action with a null event ends recording or playback before the file
		// dialog opens.
		recorder.getStopAction().actionPerformed(null);
		JfwFileChooser fileChooser = new JfwFileChooser();
		fileChooser.setDialogType(1);
		fileChooser.setCurrentDirectory(new File(currentDirectory));
		fileChooser.addChoosableFileFilter(new JfwFileFilter("csv","Comma Separated File"));
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileMode(1);
		fileChooser.setSelectedFile(scriptFile);
		int result = fileChooser.showDialog(this, null);
		// Only a result of 0 goes on; any other outcome leaves the file, folder and title
		// unchanged.
		if (result != 0) return;
		scriptFile = new JfwFile(fileChooser.getSelectedFile());
		currentDirectory = scriptFile.getParentFile().getAbsolutePath();
		((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle("inside.frame.title");
		// The title was just reset to its base text, so appending " - " and the path keeps exactly
		// one path in it rather than adding another on each save.
		String title = ((JFrame)SwingUtilities.getWindowAncestor(this)).getTitle()+" - "+scriptFile.getPath();
		((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle(title);
		saveToFile(scriptFile);
	}
	
	private void saveToFile (JfwFile file) {
		try {
			recorder.save(file);
		} catch (FileNotFoundException e) {
			// A FileNotFoundException shows an error dialog and drops the file; the finally block
			// then resets the title.
			JfwDialogs.showError("inside.frame.title", e.getMessage());
			scriptFile = null;
			return;
		} catch (IOException e) {
			JfwDialogs.showError("inside.frame.title", e.getMessage());
			scriptFile = null;
			return;
		} finally {
			// Runs on success too, but only changes the title when a catch above has cleared
			// scriptFile.
			if (scriptFile == null) {
				((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle("inside.frame.title");					
			}
		}
	}
	
	private void loadScript () {
		// while recording or playing, ask before stopping
		if (!recorder.getCaptureAction().isEnabled() || !recorder.getPlayAction().isEnabled()) {
			boolean confirm = JfwDialogs.showQuestion("inside.frame.title","inside.save.stopquestion",3, 0) != 1;
			if (!confirm) return;
		}
		recorder.getStopAction().actionPerformed(null);
		JfwFileChooser fileChooser = new JfwFileChooser();
		fileChooser.setDialogType(0);
		fileChooser.setCurrentDirectory(new File(currentDirectory));
		fileChooser.addChoosableFileFilter(new JfwFileFilter("csv","Comma Separated File"));
		fileChooser.setMultiSelectionEnabled(false);
		int result = fileChooser.showDialog(this, null);
		// Same rule as for saving: only a result of 0 loads a file.
		if (result != 0) return;
		scriptFile = new JfwFile(fileChooser.getSelectedFile());
		currentDirectory = scriptFile.getParentFile().getAbsolutePath();
		((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle("inside.frame.title");
		String title = ((JFrame)SwingUtilities.getWindowAncestor(this)).getTitle()+" - "+scriptFile.getPath();
		((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle(title);
		loadFromFile(scriptFile);
	}

	private void loadFromFile (JfwFile file) {
		// Wait cursor on; the finally block turns it off again even when loading fails and returns
		// early.
		ch.talterio.jfw.util.JfwUtil.setWaitCursor(this, true, true);
		try {
			// Clearing first makes the loaded file replace the current script instead of adding to
			// it.
			recorder.clearScript();
			recorder.load(file);
		} catch (IOException e) {
			JfwDialogs.showError("inside.frame.title", e.getMessage());
			scriptFile = null;
			return;
		} finally {
			if (scriptFile == null) {
				((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle("inside.frame.title");					
			}	
			ch.talterio.jfw.util.JfwUtil.setWaitCursor(this, false, true);
		}
	}
	
	private void clearFile () {
		scriptFile = null;
		((JFrame)SwingUtilities.getWindowAncestor(this)).setTitle("inside.frame.title");
	}
	
	public void propertyChange (PropertyChangeEvent event) {
		// "resetFile" forgets the file, restores the base title and empties the command area.
		if (event.getPropertyName().equals("resetFile")) {
			clearFile();
			commandArea.setText(null);
		}
		else if (event.getPropertyName().equals("addCommand")) {
			// A newline separates each appended command from the text already in the area.
			if (commandArea.getText() != null) commandArea.append("\n");
			commandArea.append(event.getNewValue().toString());			
		}
	}

}

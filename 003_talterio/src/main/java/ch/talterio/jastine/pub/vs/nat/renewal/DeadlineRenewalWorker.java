/*
 * Turns the included renewal items into one or more output files on a worker thread and reports
 * the outcome to the shared RenewalData through onWorkerFinished. run collects the items' lines
 * and checks that the first output file can be created, asking before it overwrites one. It then
 * writes the lines into files of at most 500 lines each. The outcome is exposed only through the
 * state string, which the step-2 panel polls. cancel clears the stored thread, so the next
 * checkpoint in run ends with the error state.
 */
package ch.talterio.jastine.pub.vs.nat.renewal;

import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.io.ManagedFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

class DeadlineRenewalWorker implements Runnable {

	static final Logger log = Logger.getLogger( "DeadlineRenewalProcessor" );
	
	public static final String LINE_SEPARATOR = "\r\n";

	// states for the state machine processing the export
	static final String STATE_NEW 			 = "new";
	static final String STATE_PROCESSING 	 = "processing";
	static final String STATE_ERROR 		 = "error";
	static final String STATE_FINISHED 		 = "finished";
	static final String STATE_FINISHED_EMPTY = "finishedEmpty";
	static final String STATE_RESET 		 = "reset";
	
	private RenewalData model;
	private HashMap<String, RenewalItem> items;
	private Exception failure = null;
	/**
	 * Starts at STATE_NEW and run accepts only that state, so a second run call on the same
	 * instance ends in STATE_ERROR.
	 */
	private String state = STATE_NEW;

	/**
	 * Set by run to the executing thread and cleared by cancel; each checkpoint in run compares it
	 * with the current thread.
	 */
	private Thread worker = null;
	
	public DeadlineRenewalWorker(RenewalData f, HashMap<String, RenewalItem> map) {
		this.model = f;
		this.items = map;
	}
	
	/**
	 * Method to retrieve any error that occurred during processing
	 * @return  Exception | null
	 */
	public Exception getFailure(){
		return this.failure;
	}
	
	@Override
	public void run() {
		this.worker = Thread.currentThread();

		if(this.state != STATE_NEW) {
			this.state = STATE_ERROR;
			this.model.onWorkerFinished(this);
			return;
		}
		
		if(this.worker != Thread.currentThread()) {
			this.state = STATE_ERROR;
			this.model.onWorkerFinished(this);
			return;
		}
		
		this.state = STATE_PROCESSING;
		ArrayList<String> lines = new ArrayList<String>();

		for (RenewalItem item : items.values()) {

			if(this.worker != Thread.currentThread()) {
				this.state = STATE_ERROR;
				this.model.onWorkerFinished(this);
				return;
			}
			
			if (!item.isIncluded()) {
				continue;
			}
			
			String s = item.getLine();
			if(s!= null){
				lines.add(s);
			}
		}
		
		if(this.worker != Thread.currentThread()) {
			this.state = STATE_ERROR;
			this.model.onWorkerFinished(this);
			return;
		}
		
		// With no usable lines no file is created, and this state tells the panel to close without
		// a result file.
		if (lines.size()<1){
			this.state = STATE_FINISHED_EMPTY;
			this.model.onWorkerFinished(this);
			return;
		}
		
		ManagedFile outFile = model.createOutputFile(0);
		int outFileIndex = 0;
		boolean outFilesOK = false;
		boolean dirsOK = outFile.createParentDirectories();
		
		if (!dirsOK) {
			log.warn("Could not create directory for outfile");
			this.state = STATE_ERROR;
			this.failure = new IOException("Could not create directory for outfile");
			// Execution continues from here; because dirsOK stays false, the overwrite question is
			// skipped and the check before writing reports the error.
			Thread.currentThread().interrupt();
		}

		try {
			// A false result and an IOException both leave outFilesOK false; if the directories
			// exist, that leads to the overwrite question.
			outFilesOK = outFile.createNewFile();
		} catch (IOException e) {
			log.info("Current Outfile exists. Ask to overwrite");
		}
		
		if(dirsOK && !outFilesOK){
			// file exists, ask to overwrite
			int result = MessageDialogs.showOptionDialog("validation.feedback.title.warn", "_FileExists", new String[] { outFile.getAbsolutePath() }, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);

			if (result == JOptionPane.YES_OPTION) {
				// delete files to be overwritten
				for (File f : model.getFilesToOverwrite()) {
					if (f.exists()) {
						try {
							Files.delete(f.toPath());
						} catch (IOException e) {
							this.state = STATE_ERROR;
							this.failure = e;							
							log.error("Could not delete file to be overwritten: " + f.getAbsolutePath(), e);
							this.model.onWorkerFinished(this);
							return;
						}
					}
				}
				outFilesOK = true;
			} else {
				// Declining leaves the existing files untouched, and STATE_RESET lets the panel
				// re-enable its controls for another attempt.
				this.state = STATE_RESET;				
				this.model.onWorkerFinished(this);
				return;
			}
		}
		
		// check again for valid fileswriters
		if(!outFilesOK || !dirsOK){
			log.warn("Could not create outfile: " + outFile.getAbsolutePath());
			this.state = STATE_ERROR;
			this.failure = new RuntimeException("Could not create outfile");
			this.model.onWorkerFinished(this);
			return;
		}
		
		if(this.worker != Thread.currentThread()) {
			this.state = STATE_ERROR;
			this.model.onWorkerFinished(this);
			return;
		}
		
		try {
			RenewalFileWriter currentWriter = new RenewalFileWriter(outFile);
			int currentWriterLines = 0;
			outFileIndex = 1;
			
			for (int i = 0; i < lines.size(); ++i) {
				String line = lines.get(i);
				currentWriterLines++;
				currentWriter.write(line);

				// Rolls over after 500 lines: 1200 lines give file 0 with 500 lines, file 1 with
				// 500 and file 2 with 200.
				if (currentWriterLines >= 500) {
					currentWriter.finish();
					model.finishFile(outFile);
					outFile = model.createOutputFile(outFileIndex);
					currentWriter.close();
					currentWriter = new RenewalFileWriter(outFile);
					currentWriterLines = 0;
					outFileIndex++;
				}
			}

			model.finishFile(outFile);
			currentWriter.finish();

			currentWriter.close();
		} catch (IOException e) {
			this.state = STATE_ERROR;
			this.failure = e;			
			log.warn("Could not write outfile", e);
			this.model.onWorkerFinished(this);
			return;
		}
		this.state = STATE_FINISHED;
		this.model.onWorkerFinished(this);
	}
	
	public String getState() {
		return this.state;
	}

	/**
	 * Clearing the field before interrupting makes the next checkpoint in run see a mismatch and
	 * end with STATE_ERROR; if run has not started yet, there is no thread to interrupt.
	 */
	public void cancel() {
		if (this.worker != null) {
			Thread wr = this.worker;
			this.worker = null;
			wr.interrupt();
		}
	}
}

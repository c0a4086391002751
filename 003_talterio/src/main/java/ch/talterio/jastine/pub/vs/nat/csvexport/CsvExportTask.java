/*
 * Runs one CSV export on a worker thread. It checks the source and save directories and the file
 * name, then lists the matching files in the source directory. It settles the target file, asking
 * before it overwrites an existing one and creating it otherwise. It loads each match as a
 * MandantFile, keeps those whose running or completed state was selected, and writes a header and
 * one line per kept file. Each failure and the success go to ExportDialog.showResult as a status
 * code, while a cancelled run deletes the target file and returns without reporting.
 */
package ch.talterio.jastine.pub.vs.nat.csvexport;

import ch.talterio.jastine.persistence.lock.FileLockedException;
import ch.talterio.jastine.pub.startpanel.TaxConstants;
import ch.talterio.jastine.pub.vs.nat.mandant.MandantFile;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.tools.StringTools;
import ch.talterio.jfw.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class CsvExportTask implements Runnable {

	static final Logger LOG = Logger.getLogger("CSVProcessor");
	
	/**
	 * Result codes for ExportDialog.showResult, which picks its message by switching on them; the
	 * dialog has no case for STATUS_NOT_OVERWRITTEN, so that code only unlocks the options again.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_NO_FILES = 1;
	public static final int STATUS_CREATE_FAILED = 3;
	public static final int STATUS_WRITE_FAILED = 7;
	public static final int STATUS_BAD_SOURCE_DIR = 15;
	public static final int STATUS_BAD_SAVE_DIR = 31;
	public static final int STATUS_BAD_FILENAME = 63;
	public static final int STATUS_NOT_OVERWRITTEN = 127;


	private ExportDialog dialog;

	/**
	 * Set at the start of run and cleared by cancel, so a second cancel does not interrupt again.
	 */
	private Thread worker;

	private boolean includeCompleted = false;

	private boolean includeRunning = false;

	/**
	 * Set by cancel from another thread and polled by run between steps; nothing resets it, so one
	 * task object serves one export.
	 */
	private boolean cancelled = false;

	private File sourceDir;

	private File saveDir;

	private String fileName;


	public CsvExportTask(ExportDialog dlg, boolean completed, boolean running,
			File sourceDir, File saveDir, String fileName) {
		this.dialog = dlg;

		this.includeCompleted = completed;
		this.includeRunning=running;
		
		this.sourceDir = sourceDir;
		this.saveDir = saveDir;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		// Captures the thread that runs the task, so cancel interrupts that thread.
		this.worker = Thread.currentThread();
	
		if (! sourceDir.isDirectory()) {
			LOG.warn("SorceDir is not a valid directory: "+sourceDir.getAbsolutePath());
			dialog.showResult(STATUS_BAD_SOURCE_DIR, null);
			return;
		}

		
		if (!saveDir.isDirectory()) {
			LOG.warn("SaveDir is not a valid directory: "+saveDir.getAbsolutePath());
			dialog.showResult(STATUS_BAD_SAVE_DIR, null);
			return;
		}

		// The lowercase copy serves only the extension test: "DATA.CSV" keeps its name, while
		// "Report" becomes "Report.csv" in this task's field alone.
		String test=fileName.toLowerCase();
		//test if the file name ends with .csv
		if(StringTools.hasText(fileName) && ! test.endsWith(".csv")){
			fileName=fileName+".csv";
		}
		//to avoid starting the runnable if empty
		if (! StringTools.hasText(fileName) ) {
			LOG.warn("No (valid) filenname: "+fileName);
			dialog.showResult(STATUS_BAD_FILENAME, null);
			return;
		}

		// Accepts entries whose lowercased name ends with TaxConstants.CONFIG_NAME; the filter
		// does not check whether an entry is a file or a directory.
		File[] sterkFiles = sourceDir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				if (StringTools.hasText(name) && name.toLowerCase().endsWith(TaxConstants.CONFIG_NAME)) {
					return true;
				}
				return false;
			}
		});

		if (sterkFiles.length == 0) {
			LOG.warn("No acceptable files found in: "+sourceDir.getAbsolutePath());
			dialog.showResult(STATUS_NO_FILES, null);
			return;
		}

		// create the export-file
		File exportFile = new File(saveDir, fileName);

		if (exportFile.exists()) {

			// Any answer other than Yes stops the export and leaves the existing file untouched.
			// The question is asked on the event thread; this task runs on a worker thread.
			final int[] answer = { JOptionPane.NO_OPTION };
			StringUtils.invokeAndWait(new Runnable() {
				public void run() {
					answer[0] = MessageBox.showConfirm(dialog, "fiduciary.listSterk.DlgTitle", 
							"fiduciary.listSterk.overwriteFile", 
							new Object[]{exportFile.getName()}, 
							JOptionPane.QUESTION_MESSAGE,
							JOptionPane.YES_NO_OPTION);
				}
			});
			// JOptionPane.OK_OPTION and YES_OPTION share the value 0, which is why comparing with
			// OK_OPTION lets Yes through.
			if (answer[0] != JOptionPane.OK_OPTION) {
				LOG.warn("File exists. not permitted to overwrite: "+exportFile.getAbsolutePath());
				dialog.showResult(STATUS_NOT_OVERWRITTEN, null);
				return;
			} 

		}
		else {
			// createNewFile returns false if the file appeared after the exists check; that case
			// and an IOException both leave created false and end with STATUS_CREATE_FAILED.
			boolean created=false;
			try {
				created=exportFile.createNewFile();
			} 
			catch (IOException e) {
			}
			if(created){
				//do nothing
			}
			else{
				LOG.warn("Could not create file: "+exportFile.getAbsolutePath());
				dialog.showResult(STATUS_CREATE_FAILED, null);
				return;
			}
		}

		// the operation might have been cancelled by now
		if (cancelled) {
			exportFile.delete();
			return;
		}

		// 1. Read in the data. store in list.
		// unreadable or locked files are reported to the user
		// 2. write the content

		List<MandantFile> fList = new LinkedList<MandantFile>();
		List<File> failed = new LinkedList<File>();
		// An unreadable or locked file is recorded in failed, reported in its own message box and
		// skipped, so the export goes on with the remaining files.
		for (File f : sterkFiles) {
			if (cancelled) {
				exportFile.delete();
				return;
			}
			
			MandantFile nf = null;
			try {
				nf = new MandantFile(f);
				if (nf.isRunning()) {
					if (this.includeRunning) 
						fList.add(nf);
				}
				if (nf.isCompleted()) {
					if (this.includeCompleted)
						fList.add(nf);
				}
			} 
			catch (FileLockedException ed) {
				failed.add(f);
				LOG.error("Could not read locked file: "+f.getAbsolutePath(), ed);
				MessageBox.showError(dialog, "fiduciary.listSterk.DlgTitle", 
						"fiduciary.listSterk.errorReadLockedFile", 
						new Object[] {f.getName()});
				continue;
			} 
			catch (Exception ex) {
				failed.add(f);
				LOG.error("Could not read file: "+f.getAbsolutePath(), ex);
				MessageBox.showError(dialog, "fiduciary.listSterk.DlgTitle", 
						"fiduciary.listSterk.errorReadFile", 
						new Object[] {f.getName()});
				continue;
			}
		
		}

		if (cancelled) {
			exportFile.delete();
			return;
		}

		
		MandantFile[] mnFiles = fList.toArray(new MandantFile[0]);
		
		FileOutputStream out = null;
		OutputStreamWriter wrt = null;
		
		// The header goes out just before the first line, so an empty list, for example with both
		// filters unchecked, leaves a zero-length file and still reports STATUS_OK.
		boolean withHeader = true;
		
		try {
			// Opening the stream truncates the file created or confirmed above; OutputStreamWriter
			// encodes with the platform default charset.
			out = new FileOutputStream(exportFile);
			wrt = new OutputStreamWriter(out);
			for (MandantFile f : mnFiles) {
				if (withHeader) {
					withHeader = false;
					wrt.write(MandantFile.csvHeader());
				}
				wrt.write(f.toCsvLine());
			}
		} catch (Exception e) {
			LOG.error("Could not generate CSV-File. ", e);
			exportFile.delete();
			dialog.showResult(STATUS_WRITE_FAILED, null);
			return;
		} finally {
			// Each close is wrapped on its own, so a failed writer close still tries the stream,
			// and the catch also absorbs the nulls left when opening failed.
			try { wrt.close(); } catch (Exception ignored) {}
			try { out.close(); } catch (Exception ignored) {}
		}
		
		dialog.showResult(STATUS_OK, null);
	}

	/**
	 * Called from the dialog's cancel handler. It only sets the flag and interrupts the worker, so
	 * run does the stopping and the deletion of the target file at its next check. Before run
	 * starts, worker is null and only the flag is set; run first checks it after settling the
	 * target file.
	 */
	public void cancel() {

		cancelled = true;
		if (worker != null) {
			LOG.debug("Cancel csv generation");
			Thread w = worker;
			cancelled = true;
			worker = null;
			w.interrupt();
		}

	}


}

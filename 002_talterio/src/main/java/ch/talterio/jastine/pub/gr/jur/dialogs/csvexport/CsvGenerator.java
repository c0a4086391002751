/*
 * Runs one CSV export as a Runnable. It first checks the source and target directories and the
 * file name, then collects the source files whose names end in softaxj21. It creates the target
 * file, or asks before overwriting an existing one, and parses each source into an XmlMandantFile.
 * Entries that match the closed or not-closed choice become one row each, after a header line.
 * Outcomes go to the dialog through onStatus with a STATUS code, while a cancel seen once the
 * target exists deletes it and returns without any status.
 */
package ch.talterio.jastine.pub.gr.jur.dialogs.csvexport;

import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class CsvGenerator implements Runnable { 
	
	static final Logger LOGGER = Logger.getLogger("CSVProcessor");
	
	public static final int STATUS_OK  = 0;
	public static final int STATUS_NO_FILES = 1; 

	public static final int STATUS_FILE_CREATE_FAILED = 3;
	public static final int STATUS_WRITE_FAILED = 7;
	
	/**
	 * These codes evaluate to 15, 31, 63 and 127; for example (2 << 3) - 1 is 16 - 1.
	 */
	public static final int STATUS_INVALID_SOURCE_DIR = (2 << 3) - 1; 
	public static final int STATUS_INVALID_TARGET_DIR = (2 << 4) - 1;
	public static final int STATUS_INVALID_FILENAME = (2 << 5) - 1;
	public static final int STATUS_OVERWRITE_DENIED = (2 << 6) - 1; 
	
	private CsvExportDialog listener;
	private Thread worker;
	
	private boolean includeClosed = false;
	private boolean includeNotClosed = false;
	private boolean cancelled = false;
	
	private File sourceDir;
	private File targetDir;
	private String fileName;
	
	public CsvGenerator(
		CsvExportDialog listener,
		boolean closed,
		boolean notClosed,
		File source,
		File save,
		String fileName) {
		this.listener = listener;
		includeClosed = closed;
		includeNotClosed = notClosed;
		sourceDir = source;
		targetDir = save;
		this.fileName = fileName;
	}
	
	@Override
	public void run() {
		// Records the thread that runs the generator, so cancel interrupts that thread.
		worker = Thread.currentThread();
		
		// 0) Vorbedingung: Parameter pruefen
		if(!sourceDir.isDirectory()){
			LOGGER.warn("SorceDir is not a valid directory: "+
				sourceDir.getAbsolutePath());
			listener.onStatus(STATUS_INVALID_SOURCE_DIR, null);
			return;
		}
		
		if(!targetDir.isDirectory()){
			LOGGER.warn("SaveDir is not a valid directory: "+
				targetDir.getAbsolutePath());
			listener.onStatus(STATUS_INVALID_TARGET_DIR, null);
			return;
		}
		
		String lowFileName = fileName.toLowerCase();
		// The suffix check ignores case, so report.CSV stays as is while export becomes
		// export.csv.
		if(TextUtil.hasText(fileName) && ! lowFileName.endsWith(".csv")){
			fileName += ".csv";
		}
		if(!TextUtil.hasText(fileName)){
			LOGGER.warn("No (valid) filenname: " + fileName);
			listener.onStatus(STATUS_INVALID_FILENAME, null);
			return;
		}

		// 1) Datei finden
		File[] files = sourceDir.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				if(!TextUtil.hasText(name)) return false;
				name = name.toLowerCase();
				// Only the ending is compared, case-insensitively, so data.SOFTAXJ21 and
				// xsoftaxj21 both pass.
				if(name.endsWith("softaxj21")){
					return true; 
				}
				return false;
			}
		});

		if(files.length == 0){
			LOGGER.warn("No acceptable files found in: " + sourceDir.getAbsolutePath());
			listener.onStatus(STATUS_NO_FILES, null);
			return;
		}

		// 2) Ausgabe-Datei anlegen (evtl. ueberschreiben)
		File saveFile = new File(this.targetDir.getAbsoluteFile()
				+ File.separator+ this.fileName);
		
		if(saveFile.exists()){
			// Any answer other than Yes aborts with STATUS_OVERWRITE_DENIED and leaves the
			// existing file as it was.
			if(MessageBox.show(listener,
				"listSterk.DlgTitle",
				"listSterk.overwriteFile", 
				new Object[]{saveFile.getName()}, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION){
				
				LOGGER.warn("File exists. not permitted to overweite: " +
					saveFile.getAbsolutePath());
				listener.onStatus(STATUS_OVERWRITE_DENIED, null);
				return;
			}
		}else{
			boolean ok = false;
			try {
				// createNewFile returns false when the file already exists or can't be made; that
				// and an IOException both end in STATUS_FILE_CREATE_FAILED.
				ok = saveFile.createNewFile();
			} catch (IOException e) {
			}
			if (!ok){
				LOGGER.warn("Could not create file: " +
					saveFile.getAbsolutePath());
				listener.onStatus(STATUS_FILE_CREATE_FAILED, null);
				return;
			}
		}
		
		if(cancelled){
			saveFile.delete();
			return;
		}

		// 3) Steuerdungen einlesen und filtern
		LinkedList<XmlMandantFile> filteredFiles =
			new LinkedList<XmlMandantFile>();
		LinkedList<File> invalidFileList =
			new LinkedList<File>();
		
		for(File f: files){
			
			if(cancelled){
				saveFile.delete();
				return;
			}
			
			XmlMandantFile mf = null;
			try{
				// Only files whose parsing throws land in invalidFileList. A file that merely
				// fails to load sets neither closed nor notClosed, so it matches neither filter
				// below.
				mf = new XmlMandantFile(f);
			}catch(Exception ex){
				invalidFileList.add(f);
				continue;
			}
			// The constructor never sets both flags of one XmlMandantFile, so an entry is added at
			// most once even when both options are chosen.
			if(mf.isClosed() && includeClosed){
				filteredFiles.add(mf); 
			}
			if(mf.isNotClosed() && includeNotClosed){
				filteredFiles.add(mf); 
			}
		}
		
		if(cancelled){
			saveFile.delete();
			return;
		}

		// 4) Daten sind eingelesen und gefiltert:
		// datei ohne weitere Pruefungen am Zielort ablegen
		XmlMandantFile[] csvFiles = filteredFiles.toArray(
			new XmlMandantFile[0]);
		
		boolean first = true;
		FileOutputStream fos = null;
		OutputStreamWriter osr = null;
		
		try{
			fos = new FileOutputStream(saveFile);
			// The writer encodes with the platform default charset.
			osr = new OutputStreamWriter(fos);
			
			for(XmlMandantFile f: csvFiles){
				// The header goes out only before the first row, so when no entry passes the
				// filters the file stays empty and STATUS_OK is still sent.
				if(first){
					first = false;
					osr.write(XmlMandantFile.csvHeader());
				}
				osr.write(f.csvRow());
			}
		}catch(Exception ex){
			LOGGER.warn("Could not generate CSV-File. ", ex);
			saveFile.delete();
			listener.onStatus(STATUS_WRITE_FAILED, null);
			return;
		}finally{
			if(osr != null){
				try{
					// Closing the writer also closes the underlying stream, so fos.close is a
					// second close.
					osr.close();
					if(fos != null) fos.close();
				}catch(IOException ex2){}
			}
		}
		
		// 5) Wir sind erfolgreich durch
		listener.onStatus(STATUS_OK, null);
	}
	
	
	public void cancel(){
		// Before run starts, worker is null, so only the flag is set and run sees it at its next
		// check. Clearing worker makes a second cancel skip the interrupt.
		cancelled = true;
		if(worker != null){
			LOGGER.debug("Cancel csv generation");
			Thread custom = worker;
			cancelled = true;
			worker = null;
			custom.interrupt();
		}

	}

}

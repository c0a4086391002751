package ch.talterio.jastine.pub.gr.nat.export;

import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * CSV-Exporter for Sterk XML-Files.
 * <br>
 * Exports all filtered files into one CSV-files.
 */
public class CsvExporter implements Runnable
{

	/** Standard Log4J logger. */
	static final Logger LOGGER = Logger.getLogger("CSVProcessor");

	/** Export has been successful. */
	public final static int STATUS_OK 					= 0;
	/** No files found for export. */
	public final static int STATUS_NO_FILES				= 0x01;
	/** Could not create .csv-file. */
	public final static int STATUS_CREATE_FAILED	 	= 0x02 | 0x01;
	/** Something went wrong while writing file. */
	public final static int STATUS_WRITE_FAILED 		= 0x04 | 0x03;
	
	/** Dir structure of source is invalid. */
	public final static int STATUS_SOURCE_INVALID 		= 0x08 | 0x07;
	/** Dir structure of target is invalid. */
	public final static int STATUS_TARGET_INVALID 		= 0x10 | 0x0F;

	/** Filename is not valid. */
	public final static int STATUS_NAME_INVALID 		= 0x20 | 0x1F;

	/** User denied overwriting .csv-file. */
	public final static int STATUS_OVERWRITE_DENIED 	= 0x40 | 0x3F;

	
	private ListSterkDialog callback;
	private Thread worker;
	
	private boolean includeClosed 	= false;
	private boolean includeUnfinished = false;

	private boolean cancelled		= false;
	
	private File sourceDir;
	private File targetDir;
	private String fileName;

	
	/**
     * Constructs the exporter.
     * @param callback              Caller (used for callback)
     * @param includeClosed         export closed Sterk files
     * @param includeUnfinished     export unfinished Sterk files
     * @param sourceDir             directory containing the Sterk files
     * @param targetDir             directory for the CSV-file
     * @param fileName              name of the CSV-file
     */
	public CsvExporter( ListSterkDialog callback,
			boolean includeClosed, boolean includeUnfinished,
			File sourceDir, File targetDir, String fileName)
	{
		this.callback 	= callback;

		this.includeClosed 	= includeClosed;
		this.includeUnfinished = includeUnfinished;
		
		this.sourceDir 	= sourceDir;
		this.targetDir 	= targetDir;
		this.fileName	= fileName;
	}

	
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Records the thread that runs the export; cancel interrupts this thread.
		this.worker		= Thread.currentThread();
		if (!sourceDir.isDirectory())
		{
			LOGGER.warn( "SorceDir is not a valid directory: " + sourceDir.getAbsolutePath() );
			callback.handleWorkerResult( STATUS_SOURCE_INVALID, null );
			return;
		}
		
		if (!targetDir.isDirectory())
		{
			LOGGER.warn( "SaveDir is not a valid directory: " + targetDir.getAbsolutePath() );
			callback.handleWorkerResult( STATUS_TARGET_INVALID, null );
			return;
		}

		
		// Compared in lower case, so "a.CSV" keeps its name; any other name gets ".csv" added.
		String ext = fileName.toLowerCase();
		
		if (PathUtil.hasText( fileName ) && !ext.endsWith( ".csv" ))
		{
			fileName += ".csv";
		}
			
		// Only empty or blank names end here, because names with text always get the extension
		// first.
		if (!PathUtil.hasText( fileName ) )
		{
			LOGGER.warn( "No (valid) filenname: " + fileName );
			callback.handleWorkerResult( STATUS_NAME_INVALID, null );
			return;
		}
			
		File[] files = sourceDir.listFiles( new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				// Matches by name ending only, with no dot check, so "xsoftaxn21" is accepted too.
				if (PathUtil.hasText( name ) && name.toLowerCase().endsWith(  "softaxn21"))
				{
					return true;
				}
				
				return false;
			}
			
		} );
		
		// listFiles returns null on an I/O error, and then this line throws NullPointerException.
		if (files.length == 0)
		{
			LOGGER.warn( "No acceptable files found in: " + sourceDir.getAbsolutePath() );
			callback.handleWorkerResult( STATUS_NO_FILES, null );
			return;
		}
		
		// create output file wherever its needed
		File csvFile = new File( targetDir.getAbsoluteFile() + File.separator + fileName );

		// if file exits, ask the user, if we want to overwrite it
		if (csvFile.exists())
		{
			// Only an answer of 0 allows overwriting; any other answer ends the export without
			// touching the file.
			int answer = MessageUtil.showConfirm( callback, "listSterk.DlgTitle",
											"listSterk.overwriteFile",
											new Object[] { csvFile.getName() },
											JOptionPane.QUESTION_MESSAGE,
											JOptionPane.YES_NO_OPTION );		

			if (answer != 0)
			{
				LOGGER.warn( "File exists. not permitted to overweite: " + csvFile.getAbsolutePath() );
				callback.handleWorkerResult( STATUS_OVERWRITE_DENIED, null );
				return;
			}
		}
		else
		{
			// file does not exist yet -> simply create it
			boolean permitted = false;
			
			// A failed createNewFile and an IOException both end as STATUS_CREATE_FAILED.
			try { permitted = csvFile.createNewFile(); }
			catch (IOException e) { /* creation failed */ }
				
			if (!permitted)
			{
				LOGGER.warn( "Could not create file: " + csvFile.getAbsolutePath() );
				callback.handleWorkerResult( STATUS_CREATE_FAILED, null );
				return;
			}
		}

		// When cancelled, the file is deleted and no result is sent to the callback, even if the
		// file existed before.
		if (cancelled)
		{
			csvFile.delete();
			return;
		}
		
		// create list of possible SterkXMLFiles
		LinkedList files_list = new LinkedList();
		LinkedList unaccepted_items = new LinkedList();
		
		for (File file : files)
		{
			if (cancelled)
			{
				csvFile.delete();
				return;
			}
			
			SterkXmlFile xmlFile = null;
			
			try
			{
				xmlFile = new SterkXmlFile( file);			
			}
			catch (Exception evt)
			{
				unaccepted_items.add( file );
				continue;
			}
			
					
			// At most one of the two flags is true, so a file is never added twice.
			if (xmlFile.isSterkClosed() && includeClosed)
			{
				files_list.add( xmlFile );
			}

			if (xmlFile.isSterkNotFinished() && includeUnfinished)
			{
				files_list.add( xmlFile );
			}
		}
				
		if (cancelled)
		{
			csvFile.delete();
			return;
		}

		// convert list to array
		SterkXmlFile[] files_array = (SterkXmlFile[])files_list.toArray( new SterkXmlFile[0] );
		
		// write data to csv-file
		FileOutputStream fos 		= null;
		OutputStreamWriter writer 	= null;		

		boolean doHeader = true;
		
		try
		{
			fos = new FileOutputStream( csvFile );
			// Uses the platform default charset.
			writer = new OutputStreamWriter( fos );

			for (SterkXmlFile item : files_array)
			{
				// The header is written only before the first row, so with no matching files the
				// CSV stays empty but the result is still STATUS_OK.
				if (doHeader)
				{
					doHeader = false;
					writer.write( SterkXmlFile.csvHeader());
				}

				writer.write( item.toCsvLine() );
			}
		}
		catch (Exception evt)
		{
			LOGGER.warn( "Could not generate CSV-File. ", evt );
			// A partly written file is deleted; the finally block closes the stream only after
			// that.
			csvFile.delete();
			callback.handleWorkerResult( STATUS_WRITE_FAILED, null );
			return;
		}
		finally
		{
			// clean up and swallow exceptions
			if (writer != null)
			{
				try
				{
					// The streams are closed only if the writer was created, so if creating it
					// fails, fos stays open.
					writer.close();
					if (fos != null)
					{
						fos.close();
					}
				}
				catch (IOException ioe) {}
			}
		}

		// create and return results
		callback.handleWorkerResult( STATUS_OK, null );

		return;
	}


	/**
	 * Cancels the execution of the current worker.
	 */
	public void cancel()
	{
		cancelled = true;
		if (worker != null)
		{
			LOGGER.debug( "Cancel csv generation" );
			
			Thread tmp = worker;
			// Set before the interrupt; run only checks this flag between steps.
			cancelled = true;
			worker = null;
			
			tmp.interrupt();
		}
	}
	
}

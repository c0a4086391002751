/*
 * Runs in the background and splits the model's loaded PDF into per-page files in a new temp
 * directory, handling only pages whose status is COMPLETE. Pages with the same type id and
 * description, compared case-insensitively, are merged into the file of the first such page, and
 * that page's page count is updated. Progress goes out as a percentage through setProgress. A
 * failure is logged, stored in the public error field and rethrown, so a listener can tell an
 * error apart from a cancellation.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.model;

import ch.talterio.jastine.pub.gr.nat.Start;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.SwingWorker;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.multipdf.PageExtractor;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * SwingWorker zum Splitting des PDFs
 *
 */
public class SplitWorker extends SwingWorker<Boolean, Integer> {
	
	private final PageListModel model;
	/**
	 * Stays -1 until the document has been read; after that it is the denominator for progress and
	 * is checked against the model's page count at the end.
	 */
	private int pageCount  = -1;
	/**
	 * Counts every COMPLETE page handled, whether it started a new file or was merged into one; it
	 * is read through getSplitCount once the worker has finished.
	 */
	private int splitCount = 0;
	/**
	 * Set only in the catch block before the rethrow; SplitProgressPanel reads it when the state
	 * turns DONE.
	 */
	public  Throwable error;
	
	/**
	 * Konstruktor
	 * 
	 */

	public SplitWorker(PageListModel model) {
		this.model = model;
	}
	/**
	 * doInBackgroud
	 * 
	 */
    @Override
    protected Boolean doInBackground() throws Exception { 
    	try { 
    		Start.getInstance().getCurrentForm().commitInput();
    		// The model constructor throws when loading fails, so a constructed model is loaded
    		// and getDocument does not return null here.
    		pageCount = model.getDocument().getNumberOfPages();
    		
    		// One extractor serves all pages; its start and end page are reset for each page.
    		PageExtractor extractor = new PageExtractor(model.getDocument());
    		
    		Path tempdir = Files.createTempDirectory("SofTax GR 2021 NP");
    		// deleteOnExit removes entries in reverse order of registration, so the page files
    		// registered later are deleted before this directory.
    		tempdir.toFile().deleteOnExit();
            // Example: a source named "scan" gives the template "scan.pdf", and page index 2 is
            // then written as "003_scan.pdf".
            String templateFileName = new File(model.getUrl().toURI()).getName();
            if(!templateFileName.endsWith(".pdf")){
            	templateFileName += ".pdf";
     		}
            
            HashMap<String, AttachmentPage> assignedFiles = new HashMap<String, AttachmentPage>();
            
    		for(int i = 0; i < model.getPages().size(); i++){
        		
        		if(this.isCancelled()) 
        			return false;	
     
        		AttachmentPage page = model.getPages().get(i);
        		// Example: type 5 with description "Payslip" gives "5_payslip", which is the same
        		// key as "PAYSLIP" of type 5, so those two pages end up in one file.
        		String fileKey = (page.getTypeId() + "_" + page.getDescription()).toLowerCase();
        		PDDocument pageDocument = null; 
        		File file = null;
        		
        		System.gc();
        		 
        		// Example: page index 2 of 8 pages gives floor(25.0) = 25. Progress is reported
        		// before the page is processed, so the worker never sends 100 itself.
        		setProgress((int) Math.floor(100 * ((double) page.getPageIndex() /  pageCount) )  );
        		
        		if(page.getStatus() == PageStatus.COMPLETE) {
            		// PDF page numbers in the extractor are 1-based, while i is 0-based.
            		extractor.setStartPage(i+1);
            		extractor.setEndPage(i+1);
            		pageDocument = extractor.extract();    	 
            		
            		// Dokument eines Beilagentyps mit selber Beschreibung schon vorhanden
            		if(assignedFiles.containsKey(fileKey)){
            			
            	        AttachmentPage assignedPage = assignedFiles.get(fileKey);
            			
                		// The first page with this key is COMPLETE and had a file assigned, so
                		// getFile returns that file here.
                		file = assignedPage.getFile();
                		// The existing file is read fully into memory, so it is not held open
                		// while save overwrites it below.
                		PDDocument document = PDDocument.load(Files.readAllBytes(file.toPath()));
                		PDFMergerUtility docmerger = new PDFMergerUtility();
                		docmerger.appendDocument(document, pageDocument);
                		docmerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
          			 	document.save(file);     
          			 	
              			// Only the first page of a key carries the merged total; later pages with
              			// the same key never get a file, so their getFile returns null.
              			assignedPage.setPageCount(document.getNumberOfPages());
              			
              			pageDocument.close();
              			document.close();

            		} else {
               		
            			// Neue Page anlegen
            			
	            		StringBuilder filename = new StringBuilder();
	            		// A zero-padded, 1-based page number, e.g. i = 0 gives "001_", keeps the
	            		// file names unique and sorted.
	            		filename.append(String.format("%03d", i+1) + "_");
	            	 	filename.append(templateFileName); 
	            	 	file = new File(tempdir.toFile(), filename.toString());	 
	            		// Cleanup
	            	 	file.deleteOnExit(); 
	            	 	// Write PDFs
	            	 	pageDocument.save(file);
	            	 	
	            	 	
	            	 	page.assignFile(file, pageDocument.getNumberOfPages());
	            	 	// Close PDF Doc
	            	 	pageDocument.close();
	            	 	
	            	 	// PDF Doc zum späteren laden hinzufügen
	            	 	assignedFiles.put(fileKey, page);
            		}
            	 	
            	 	splitCount++;

        		} 
                		
    		}

    	} catch(Throwable t) {
    		PageListModel.LOG.error("PDFSplitting: Fehler beim Splitten der Seiten", t);
    		this.error = t;
    		// Rethrowing lets get() fail with an ExecutionException once the worker has reached
    		// the DONE state.
    		throw t;
    	}
    	
		// Prüfe Resulate
		if(this.pageCount != model.getPages().size()) {
			PageListModel.LOG.warn("PDFSplitting: Es konnten nicht alle Seiten des PDFs geöffnet werden");
			return false;
		}
    	return true;
    }
    
	public int getSplitCount() {
		return this.splitCount;
	}

}

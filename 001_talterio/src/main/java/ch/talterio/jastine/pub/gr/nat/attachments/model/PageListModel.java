package ch.talterio.jastine.pub.gr.nat.attachments.model;

import ch.talterio.jastine.pub.gr.nat.splitter.Refreshable;
import ch.talterio.jfw.util.PathUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PageListModel extends AbstractListModel<AttachmentPage> {
	
	/**
	 * The logger name is a fixed string, not derived from this class's package.
	 */
	static final Logger LOG = Logger.getLogger("jastine.pub.tg.nat.attachments.pdfsplitter.AttachmentsPageListModel");
	
	private URL pdfUrl;
	private Refreshable view;
	private LinkedList<AttachmentPage> pages = new LinkedList<AttachmentPage>();
	private PDDocument document;
	
	
	private String key;
	private Integer keyCode;
	private boolean loaded = false;
	
	/**
	 * The selection starts at 0, so an empty document leaves it pointing past the end until it is
	 * changed.
	 */
	private int selectedIndex = 0;
	
	/**
	 * Konstruktor
	 * 
	 */
	public PageListModel(File pdf, String key, Integer keyCode) throws PageListException {
		
		this.key = key;
		this.keyCode = keyCode;
		
		if(pdf == null){ 
			throw new PageListException("Das PDF darf nicht NULL sein.");
		}
		try {
			// If the URL cannot be built, pdfUrl stays null and loading still goes on from the
			// File.
			pdfUrl = pdf.toURI().toURL();
		} catch (MalformedURLException e) {
			LOG.warn("Coul not set URL to link with PDF Document");
		}
		
		// A document that fails to load makes the constructor throw, so a constructed model is
		// always loaded.
		loaded = loadPages(pdf, pages);
		
		if(!loaded) {
			throw new PageListException("Das PDF konnte nicht geladen und/oder gesplittet werden: " + pdf.getAbsolutePath());
		}
	}
	/**
	 * Viewer View, damit das Model die View aktualisieren kann 
	 */
	
	public void setView(Refreshable view){
		this.view = view;
	}

	/**
	 * Index der aktuellen Seite
	 * 
	 * @return int
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * setter
	 * @param i int
	 */
	public synchronized void setSelectedIndex(int i) {
		// The view refresh is deferred to the event thread, so callers from any thread can change
		// the selection.
		selectedIndex = i;

		if(view != null){
			SwingUtilities.invokeLater(new Runnable() {
				  @Override public void run() {
					  view.refreshAll(); 
				  }
			});
		}
	}
		
	
	/**
	 * gibt die aktuelle Seite zurück
	 * 
	 */
	public AttachmentPage getSelectedPage() {
		// There is no bounds check here, unlike getElementAt; an index of -1 or an empty list
		// throws.
		return pages.get(getSelectedIndex()); 
	}	

	
	/**
	 * Anzahl PDF Seiten
	 * 
	 * @return int
	 */
	@Override
	public int getSize() {
		return pages.size();
	}
	
	/**
	 * PDF Seite an Index
	 * 
	 */
	@Override
	public AttachmentPage getElementAt(int i) {
		// Out-of-range indexes yield null instead of throwing, as the list UI may ask for them.
		return (pages.size() > i && i >= 0 ? pages.get(i) : null);
	}

	/**
	 * Document
	 * 
	 * @return PDDocument
	 */
	public PDDocument getDocument(){ 
		return document != null && isLoaded() ? document : null;
	}
	
	/**
	 * Liste PDF Seiten
	 */
	public LinkedList<AttachmentPage> getPages() {
		// The live list is returned; the split worker reads pages from it by index.
		return pages;
	} 
	
	/**
	 * URL des geöffneten PDFs
	 * 
	 * @return URL
	 */
	public URL getUrl() {
		return pdfUrl;
	}
	
	/**
	 * Eine Seite wurde aktualisiert und View soll aktualisiert werden
	 * 
	 */
	public void pageUpdated(AttachmentPage page) {
		
		// Identity is checked through equals, which AttachmentPage does not override, so only the
		// exact instance held in the list passes.
		if(!pages.contains(page))
			throw new RuntimeException("Es wurde eine unbekannte Seite (AttachmentPage) aktualisiert");
		
		if(view != null){  
			view.refreshPanels();
		}
	}

	/** 
	 * Wurde Datei geöffnet und exisitiert Document und PageList
	 *
	 */
	public boolean isLoaded(){
		return loaded; 
	}
	
	/**
	 * Sind Allfällige Seiten auf dem PDF Dokument vollständig?
	 */
	public boolean isComplete() {
		
		boolean complete = true;
		// Pages marked for deletion count as valid, so they never make the document incomplete.
		for(AttachmentPage page : pages){
			if(!page.isValid())
				return false;
		}
		return complete;
	}
	
	/**
	 * Gibt den Index der ersten nicht kompletten Seite zurück
	 */
	
	public int firstInvalidPageIndex() {
		
		for(AttachmentPage page : pages){
			if(!page.isValid())
				return page.getPageIndex();
		}
		return -1;
	}
	
	/**
	 * Keys für AutoVervollständigung bestimmen
	 * 
	 */
	
	public Vector<String> getKeys() {
		
		if(isLoaded()){
			HashSet<String> keys = new HashSet<String>();
			if(PathUtil.isNotEmpty(key)){
				keys.add(key);
			}
			for(AttachmentPage page : this.getPages()) {
				if(page.getDescription() != null){
					keys.add(page.getDescription());
				}
			}
			// A set removes duplicate descriptions; the order of the resulting Vector is not
			// defined.
			return new Vector<String>(keys);
		}
		return null;
	}
	
	public HashMap<String, Integer> getKeyCodes() {
		
		HashMap<String, Integer> keyCodes = new HashMap<String, Integer>();
		
		if(PathUtil.isNotEmpty(key)){
			keyCodes.put(key, keyCode);
		}
		
		for(AttachmentPage page : this.getPages()) {
				// The first page with a description wins; the model's own key is entered first, so
				// its keyCode is never replaced. Pages without a description all share the null
				// key.
				if(!keyCodes.containsKey(page.getDescription())){
					keyCodes.put(page.getDescription(), page.getTypeId());
				}
		}
		
		return keyCodes;
	}
	
	
	/**
	 * Alle Sete(n) Laden und PageList anlegen
	 */
	private boolean loadPages(File pdfUrl, List<AttachmentPage> pages){
		
		try {
			document = PDDocument.load(pdfUrl);

			// One AttachmentPage is made per PDF page, with index i counting from 0.
			for(int i = 0; i < document.getNumberOfPages(); i++) {
				AttachmentPage page = null;
				// Page mit Beschreibung und KeyCode
				if(key != null && keyCode != null){
					page = new AttachmentPage(i, key, keyCode);
				// Page ohne Beschreibung und KeyCode
				} else {
					page = new AttachmentPage(i);
				}
				pages.add(page);
			}
			
			return true;
			
		} catch (Throwable e) {
			
		    LOG.warn("Fehler beim Öffnen des PDFs [" + (pdfUrl != null ? pdfUrl.getName() : "") + "]", e);    
		    return false;
		}

	}
    
	/**
	 * Finaliser
	 */
	@Override
    protected void finalize() throws Throwable {
	       LOG.debug("AttachmentPageListModel finalized");
	       // The document is kept open for the model's whole life and closed only when the model
	       // is finalized.
	       if(document != null)
	    	   document.close();
	       super.finalize();
    }
	
	/**
	 * Spezifische Ausnahme für nicht öffnen
	 *
	 */
	class PageListException extends InstantiationException {
	    
		public PageListException() {
	    }
	    
		public PageListException(String message) {
	        super(message);
	    }
	}
    

}

package ch.talterio.jastine.pub.gr.nat.attachments.model;

import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.util.PathUtil;

import java.io.File;

/**
 * Seite im PDF Dokument
 *
 */

public class AttachmentPage {
	
	private int pageIndex;
	private PageStatus status = PageStatus.INCOMPLETE;
	private File file;
	private String description;
	private int typeId;
	private int pageCount;
	private boolean modified = false;
	
	/**
	 * Konstruktor Seite ohne Beilagentyp und Bezeichnung
	 * 
	 * @param pageIndex
	 */
	public AttachmentPage(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	/**
	 * Konstruktor mit Beilagentyp und Bezeichnung
	 * 
	 * @param pageIndex
	 * @param desc
	 * @param typeId 
	 */
	public AttachmentPage(int pageIndex, String desc, int typeId ) {
		this(pageIndex);
		// The setters mark the page as modified, so modified is reset afterwards; a preset page
		// counts as unchanged by the user.
		this.setDescription(desc);
		this.setTypeId(typeId);
		// A preset page starts as COMPLETE only if its description is not empty and its type is
		// not 0; otherwise it stays INCOMPLETE.
		if(this.isValid()){
			this.setStatus(PageStatus.COMPLETE);
		}
		modified = false;
	}
	
	/**
	 * Wurde die Seite verändert durch User?
	 */
	
	public boolean isModified(){
		return modified;
	}
	
	
    /**
     * Prüft den Komplettheitsstatus der Seite
     * 
     */
	
	public boolean isValid(){
    	// eine Seite die zum Löschen ansteht gilt immer als gültig
		return (getStatus() == PageStatus.FOR_DELETION ?  true : PathUtil.isNotEmpty(getDescription()) && getTypeId() != 0);
    }
	/**
	 * Prüft die Seite und gibt eine Status zurück
     */
	public PageCheckResult validate(){

    	// Gar nichts bearbeitet
    	if(  !modified && !PathUtil.isNotEmpty(getDescription())  && getTypeId() == 0 && getStatus() != PageStatus.FOR_DELETION) {
    		return PageCheckResult.NOTCHANGED;
    	} 
    	// Weder Typ noch Bezeichnung gesetzt
    	else if(getTypeId() == 0 && !PathUtil.isNotEmpty(getDescription())) {
    		return PageCheckResult.NOTCHANGED;
    	// Kein Typ gesetzt
    	} else if (getTypeId() == 0) {
    		return PageCheckResult.NOTASSIGNED;
    	// Kein Name vergeben
    	} else if (!PathUtil.isNotEmpty(getDescription())) {
    		return PageCheckResult.NODESCRIPTION;
    	} else {
    		return PageCheckResult.NOERROR;
    	}
	}
	
	/**
	 * Index der Seite
	 */
	public int getPageIndex() {
		return pageIndex;
	}
	
	/**
	 * Anzeigebezeichnung der Seite
	 */
	public String getDisplayName() {
		return Translator.getInstance().getText("attachments.splitter.page") + " " + (getPageIndex() + 1);
	}
	
	/**
	 * Status der Seite
	 */	
	public PageStatus getStatus() {
		return status;
	}
	/**
	 * setter für den Status der Seite
	 */
	public void setStatus(PageStatus status) {
		this.status = status;
	}
	
	/**
	 * gib die Bezeichnung der PDF Beilage zurück
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Setzt den Namen der Beilage
	 */
	public void setDescription(String description) {
		this.description = description;
		// Clearing the description does not reset modified; once set, the flag only goes back to
		// false in the constructor.
		if(PathUtil.isNotEmpty(description)){
			modified = true;
		}
	}
	
	/**
	 * gibt den Beilagentyp zurück
	 */
	public int getTypeId() {
		return typeId;
	}
	/**
	 * setter für Beilagentyp
	 */
	public void setTypeId(int typeId) {
		this.typeId = typeId;
		if(typeId != 0){
			modified = true;
		}
	}
	
	/**
	 * Gibt Namen des Beilagentyps zurück
	 * @return String typname
	 */
	public String getTypeName(){
		// This requires a current form with its code tables, so it cannot run without the running
		// application.
		AttachmentTypes aTypes = AppContext.getInstance().getCodeTables().getCodeList("BeilageTypen");
		if(aTypes.getFromKey(this.getTypeId()) != null){
			return aTypes.getFromKey(this.getTypeId()).getName(); 
		}
		return "";
	}
	
	/**
	 * setter für Datei
	 */
	public void assignFile(File pdf, int pageCount){
		file = pdf;
		this.pageCount = pageCount;
	}
	
	/**
	 * gibt Datei zurück wenn komplett
	 */
	
	public File getFile(){
		// Changing the status away from COMPLETE hides a file that is already assigned, without
		// removing it.
		return (getStatus() == PageStatus.COMPLETE ? file : null);
	}
	
	/**
	 * Setzt SeitenAnzahl
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	/**
	 * Gibt die aktuelle Seitenanzahl zurück wenn komplett
	 */

	public Integer getPageCountIfComplete() {
		// Returns null unless the page is COMPLETE and a file was assigned by the split.
		return (getStatus() == PageStatus.COMPLETE && file != null ? pageCount : null);
	}
	
	/**
	 * Enum für Validierseresultat
	 *
	 */
	public enum PageCheckResult {
		/**
		 * Es wurde kein Beilagentyp gesetzt
		 */
		NOTASSIGNED,
		/**
		 * Es wurde keine Bezeichnung vergeben
		 */
		NODESCRIPTION,
		/**
		 * Seite unveränder, bei neuer Seite wohl Fehler
		 */
		NOTCHANGED,
		/**
		 * Seite vollständig
		 */
		NOERROR
	}
	
}

/*
 * Runs one tax declaration upload on a worker thread. It builds the tax data, sends it to a SOAP
 * web service, then sends each enabled attachment that has a matching stored file, tagging each
 * upload with the id from the first response, and renders a declaration PDF and a protocol PDF.
 * Progress and the final outcome go to a StepStatusListener, and a successful response is written
 * to a ResultStore. The thread can be paused at checkpoints between the steps, then resumed or
 * cancelled, with coordination through a shared lock and pauseState.
 */
package ch.talterio.jastine.pub.vs.nat.steps;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.Core;
import ch.talterio.jfw.codes.CodeTable;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Element;
import ch.talterio.jastine.elements.ElementList;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.startpanel.TaxReportPrinter;
import ch.talterio.jastine.pub.vs.nat.attachments.cloud.ClientContext;
import ch.talterio.jastine.pub.vs.nat.result.ResultStore;
import ch.talterio.jastine.pub.vs.nat.securities.SecuritySorter;
import ch.talterio.jastine.pub.vs.nat.wsclient.TaxDeclaration;
import ch.talterio.jastine.pub.vs.nat.wsclient.TaxDeclarationWebService;
import ch.talterio.jastine.session.Session;
import ch.talterio.jastine.data.DataException;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.attachment.AttachmentException;
import ch.talterio.jastine.taxdata.TaxDataBuilder;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.tools.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.namespace.QName;
import javax.xml.ws.soap.MTOMFeature;

import org.apache.log4j.Logger;

public class Uploader implements Runnable {

	static final Logger LOG = Logger.getLogger("Uploader");
	
	/* Returncodes fuer erfolgreiche Durchfuehrung und Fehlercodes fuer Fehler */
	
	public static final int RESULT_SUCCESS = 0;
	
	/**
	 * Negative codes are errors; transmitAll treats any negative web service response as failure.
	 */
	public static final int CODE_NO_SERVICE = -1;
	public static final int CODE_ERROR = -2;
	
	public static final int CODE_FAILED = -3;
	public static final int CODE_MISSING_ATTACHMENT = -4;

	public static final int CODE_UNKNOWN = -5;
	
	/** Anzeigephase. */
	public static final int PHASE_START = 0;
	public static final int PHASE_RUNNING = 1;
	public static final int PHASE_DONE = 2;
	
	/** Der Listener, welcher ueber Statusmeldungen informiert wird. */
	private StepStatusListener listener = null;
	
	/** Die Steuerdaten als Byte-Array fuer die Uebertragung an den Webservice. */
	private byte[] taxData = null;
	
	/** Laufende Transaktion. */
	private String transactionId = null;
	
	/** Die generierte Erklärungs-PDF. */
	private File declarationPdf;
	
	/** Die generierte Protokoll-PDF. */
	private File protocolPdf;
	
	/** Jede Exception wird gespeichert um einer höheren Instanz evtl. Details zum Fehler zu liefern. */
	private Exception lastException;
	
	/** Antwort vom Webservice. */
	private int responseCode = 0;

	/** Speichert das Resultat der Uebermittlung. */
	private ResultStore resultStore = null;
	
	/** Referenz auf den Thread dieser Instanz. */
	private WorkerThread worker = null;
	
	/** Zustand des Threads: 0 laufend, 1 unterbrochen, 2 abgebrochen. */
	private int pauseState = 0;
	
	/** Monitorobjekt fuer wait / notify. */
	private Object lock = new Object();
	
	/** Betriebsmodus. Im Testmodus werden die Daten ueber die Hinterlegung uebermittelt. */
	private boolean testMode = false;
	
	/** Optionen der Uebermittlung. */
	private UploadState options;
	
	/**
	 * The result store is bound to the root element of the context that is current at
	 * construction.
	 */
	public Uploader(UploadState options) {
		this.options = options;
		resultStore = new ResultStore(Start.getInstance().getContext().getRootElement());
		
		if (isDryRun()) { 
			LOG.info("Es findet keine echte Übermittlung statt. Mock-Implementierung aktiv.");
		}
		else {
			LOG.info("Verwendete URL für die Übermittlung: " + Configuration.getInstance().getString("taxdeclaration.url"));
		}
	}
	
	public void setWorker(WorkerThread worker) {
		synchronized(lock) {
			this.worker = worker;
		}
	}
	
	public WorkerThread getWorker() {
		synchronized(lock) {
			return this.worker;
		}
	}
	
	/**
	 * Calling getWorker while holding lock is allowed because Java monitors are reentrant.
	 */
	public boolean isWorkerAlive() {
		synchronized(lock) {
			if (getWorker() != null && getWorker().isAlive()) {
				LOG.debug("Uploader Thread is alive");
				return true;
			}
			else {
				LOG.debug("Uploader Thread is dead");
				return false;
			}
		}
	}
	
	/**
	 * Unterbricht den uebermittelnden Thread, welcher dann bei resume() fortfaehrt.
	 */
	public void pause() {
		// The interrupt is what makes the worker notice the pause: checkCancelled tests
		// Thread.interrupted() at each checkpoint, and a worker that is blocked in a sleep is
		// woken by it.
		synchronized(lock) {
			if (isWorkerAlive()) {
				//Thread laeuft -> unterbrechen
				LOG.debug("Pausing Uploader (interrupting)");
				pauseState = 1;
				getWorker().interrupt();
			}
		}
	}
	
	public boolean isPaused() {
		synchronized(lock) {
			return (pauseState == 1) ? true : false;
		}
	}
	
	/**
	 * Haelt den uebermittelnden Thread in einem wait auf Signal, welches bei resume() kommt .
	 * Falls der Thread unterbrochen wird, wird weiter gewartet.
	 */
	private boolean waitWhileSuspended() {
		/* An den Schnittstellen zwischen den SOAP-Aufrufen sollen Unterbrechungen
		 * moeglich sein. Waehrend eines Aufrufes gibt es keine Moeglichkeit den Thread zu unterbrechen */
		synchronized(lock) {
			// The listener is stopped before waiting and is only started again in transmit when
			// the run was cancelled.
			getListener().stop();
			// Looping instead of waiting once means that spurious wakeups and interrupts cannot
			// end the wait; only resume or cancel, which change pauseState, can end it.
			while (isPaused()) {
				try {
					LOG.debug("Uploader is suspended (wait)");
					lock.wait();
					LOG.debug("Continueing after wait");
				}
				catch (InterruptedException e) {
					LOG.debug("Suspending of Uploader was interrupted");
				}
			}
				
			// True when cancel ended the wait; false after resume, or when the thread was
			// interrupted while it was not paused.
			return isCancelled();
		}
	}
	
	/**
	 * Laesst den unterbrochenen Thread fortfahren.
	 */	
	public void resume() {
		synchronized(lock) {
			if (isPaused()) {
				pauseState = 0;
				LOG.debug("Uploader is notified to be continued.");
				// A single notify is enough because only the worker thread waits on lock.
				lock.notify();
			}
		}
	}
	
	/** Bricht die Uebermittlung ab und signalisiert dies.
	 * Wirkt nur, wenn der Thread unterbrochen ist. */
	public void cancel() {
		// A cancel while the upload is running and not paused has no effect, so callers must pause
		// first and then cancel.
		synchronized(lock) {
			if (isPaused()) {
				pauseState = 2;
				LOG.debug("Uploader is notified to be cancelled.");
				lock.notify();
			}
		}
	}
	
	public boolean isCancelled() {
		synchronized(lock) {
			return (pauseState == 2) ? true : false;
		}
	}
	
	
	/** Whether an upload (a run of an Uploader) is going on. */
	private static volatile boolean uploadInProgress = false;

	/**
	 * Static, so the flag covers every Uploader instance in the JVM; it is volatile so other
	 * threads see changes without locking.
	 */
	public static boolean isUploadInProgress() {
		return uploadInProgress;
	}

	@Override
	public void run() {
		uploadInProgress = true;
		try {
			transmit();
		} finally {
			// Cleared in finally, so an exception thrown during transmit still marks the upload as
			// finished.
			uploadInProgress = false;
		}
	}

	/**
	 * Runs the steps in order and each step runs only if every earlier step succeeded and no
	 * cancel happened; a failing step reports its own error and later steps are skipped.
	 */
	private void transmit() {
		boolean success = true;
		lastException = null;
		responseCode = RESULT_SUCCESS;
		
		Utils.initialize();
		
		// Tax data is built only when none is present yet.
		if (taxData == null && success) {
			success = prepareTaxData();
		}
		
		if (success && !isCancelled()) {
			success = transmitAll();
		}

		if (success && !isCancelled()) {
			success = createDeclarationPdf();
		}
		
		if (success && !isCancelled()) {
			success = createProtocolPdf();
		}
		
		Application.getInstance().clearRunState();
				
		// Success is also delivered through reportError, using step 7 and the final response code,
		// so the record is saved and the PDF cleanup rule applies on success as well.
		if (success && !isCancelled()) {
			reportError(7, responseCode, lastException);
		}
		else if (isCancelled()) {
			getListener().start();
		}
	}
	
	/**
	 * With no listener set, nothing is deleted, saved or reported.
	 */
	private void reportError(int step, int code, Exception e) {
		if (getListener() != null) {
			if (!isBackupEnabled()) {
				//Ohne Backup wird die Erklaerungs-PDF geloescht
				new File(declarationPdfPath()).delete();
			}
			
			Start.getInstance().trySaveRecord(Start.getInstance().getContext());
			getListener().reportError(step, code, e);
		}
	}
	
	/**
	 * Checkpoint used between operations: when a pause is pending it blocks until resume or
	 * cancel, and it returns true only on cancel.
	 */
	private boolean checkCancelled() {
		//Wir kontrollieren zuerst, ob die Thread unterbrochen wurde
		if (Thread.interrupted() || isPaused()) {
			if (waitWhileSuspended()) {
				LOG.warn("Cancelled by User.");
				return true;
			}
		}
		
		return false;
	}
		
	private boolean prepareTaxData() {
		if (getListener() != null)
			getListener().notifyStatus(1, null);
		if (checkCancelled()) return false;
		
		try {
			SecuritySorter s = new SecuritySorter(Application.getInstance().getDocumentInstance());
			s.sortTables();
		}
		catch (Exception e) {
			LOG.error("Fehler im Drucken-Thread beim Barcode aufbereiten.", e);
			reportError(1, 0, e);
			return false;
		}
		if (checkCancelled()) return false;

		//Wir aktualisieren den QR-Code mit den neuen Properties (inkl. Informationen zu Beilagen)
		try {
			if (testMode) {
				// The system properties exist only while configureBarcodes and resetPrinting run,
				// because the finally block clears all five afterwards, whether the calls succeed
				// or fail.
				System.setProperty("Uebermittlungsmodus", "03");
			}
			else {
				System.setProperty("Uebermittlungsmodus", "01");
			}

			// The document's static numbers are cast to int so that the property holds an integer
			// string such as "2" and not "2.0".
			System.setProperty("Belege_Uebermittelt", String.valueOf((int)Application.getInstance().getStaticElements().getNumber("MDT_BBelegeInternetJa")));
			System.setProperty("WVBelege_Uebermittelt", String.valueOf((int)Application.getInstance().getStaticElements().getNumber("MDT_BBelegeWertschriftenInternetJa")));
			System.setProperty("Belege_Cloud", String.valueOf(new ClientContext().countCloudDocuments(Start.getInstance().getContext(), 2)));

			System.setProperty("CountQRPages", String.valueOf((int)Application.getInstance().getStaticElements().getNumber("MDT_NCountQRPages")));

			Start.getInstance().configureBarcodes();
			Application.getInstance().resetPrinting();
		}
		catch (Exception e) {
			LOG.error("Fehler im Drucken-Thread beim Barcode aufbereiten.", e);
			reportError(1, 0, e);
			return false;
		}
		finally{
			System.clearProperty("Uebermittlungsmodus");
			System.clearProperty("Belege_Uebermittelt");
			System.clearProperty("WVBelege_Uebermittelt");
			System.clearProperty("Belege_Cloud");
			System.clearProperty("CountQRPages");
		}
		if (checkCancelled()) return false;
		
		//Steuerdaten abrufen
		TaxDataBuilder tdb = TaxDataBuilder.getBuilder();
		// The built bytes stay in taxData, so a later transmit on the same instance skips
		// prepareTaxData and sends them again.
		taxData = tdb.build();
		
		return true;
	}
	
	/**
	 * Liefert den Schalter, dass nicht wirklich uebermittelt wird.
	 */
	private boolean isDryRun() {
		// Dry run is on only when the system property jastine.dryrun equals "true", ignoring case;
		// any other value or no value means a real transmission.
		return ("true".equalsIgnoreCase(System.getProperty("jastine.dryrun")));
	}
	
	/**
	 * Uebermittelt die Steuerdaten und jeden Beleg einzeln.
	 * 
	 * @return  true bei Erfolg, false in jedem Fehlerfall
	 */
	private boolean transmitAll() {
		if (getListener() != null)
			getListener().notifyStatus(2, null);
		if (checkCancelled()) return false;
		
		//Anzahl Beilagen ermitteln
		int cntAttachments = 0;
		// First pass: count the enabled attachments across all type tables, because the tax data
		// upload must announce the total before any attachment is sent.
		ElementList tables = (ElementList)Application.getInstance().getDocumentInstance().getElement("StaticElements|ZZZ_TblBeilageTypen");
		Iterator tableIterator = tables.iterator();
		while (tableIterator.hasNext()) {
			if (checkCancelled()) return false;
			Element table = (Element)tableIterator.next();
			ElementList attachments = (ElementList)table.getChild("ZZZ_TblBeilageProTyp");
			Iterator attachmentIterator = attachments.iterator();
			while (attachmentIterator.hasNext()) {
				if (checkCancelled()) return false;
				Element attachment = (Element)attachmentIterator.next();
				if (attachment.isDisabled())
					continue;
				cntAttachments++;
			}
		}
		
		//Bei Dryrun wird die Uebermittlung nur simuliert
		if (!isDryRun()) {
			//Steuerdaten uebertragen
			if (testMode)
				responseCode = depositTaxData(taxData, cntAttachments);
			else
				responseCode = uploadTaxData(taxData, cntAttachments);
		}
		else {
			try {
				// In dry run the wait only simulates the service call; an interrupt restores the
				// thread's flag so the next checkCancelled still sees a pause.
				Thread.sleep(3000);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			finally {
				responseCode = 0;
			}
		}

		LOG.info("Transmitted TaxData. Response from Webservice was " + responseCode);
		if (checkCancelled()) return false;
		
		// The upload methods record exceptions in lastException and do not throw, so failure is
		// detected here from that field or from a negative code.
		if (lastException != null || responseCode < 0) {
			reportError(2, responseCode, lastException);
			return false;
		}

		//Belege einzeln uebermitteln
		if (cntAttachments == 0) {
			//Kein Beleg vorhanden, d.h. keine Uploads notwendig
			return storeResult();
		}
		else {
			// Die Antwort der Steuerdaten-Uebermittlung wird bei jedem Beleg mitgegeben
			int declarationId = responseCode;
			
			// cntLoaded is the 1-based number of the attachment being sent and grows only after a
			// successful upload; with 2 enabled attachments it goes 1, 2 and ends at 3.
			int cntLoaded = 1;
			CodeTable attachmentNames = Core.getInstance().getResourceContext().getCodeTable("BeilageTypen");
			
			String typeCaption;
			String caption;
			int key;
			String filename;
			Iterator typeIterator = tables.iterator();
			while (typeIterator.hasNext()) {
				if (checkCancelled()) return false;
				
				Element table = (Element)typeIterator.next();
				ElementList attachments = (ElementList)table.getChild("ZZZ_TblBeilageProTyp");
				
				key = (int)table.getNumber("ZZZ_ColNKey");
				// The type caption is looked up in the BeilageTypen code table using the table's
				// numeric key.
				typeCaption = attachmentNames.getFromKey(key).getValue();
				
				Iterator attachmentIterator = attachments.iterator();
				while (attachmentIterator.hasNext()) {
					if (checkCancelled()) return false;
					Element attachment = (Element)attachmentIterator.next();
					if (attachment.isDisabled())
						continue;
					
					caption = attachment.getString("ZZZ_ColCKurzbezeichnung");

					filename = attachment.getString("ZZZ_ColCDateiname");
					// Second pass: each enabled attachment row is matched to stored files by a
					// case-insensitive name comparison, and every match is uploaded.
					Iterator ablageIterator = Start.getInstance().getContext().getAttachments().iterator();
					while (ablageIterator.hasNext()) {
						if(checkCancelled()) return false;

						Attachment ablage = (Attachment)ablageIterator.next();
						if(ablage.getName().equalsIgnoreCase(filename)){
							// Guards against more matches than the counted attachments, for
							// example two stored files whose names differ only in case, which
							// would push the number past the total.
							if (cntLoaded > cntAttachments) {
								reportError(2, CODE_MISSING_ATTACHMENT, lastException);
								return false;
							}

							if (getListener() != null)
								getListener().notifyStatus(3, new Integer[] { cntLoaded, cntAttachments } );

							//Beleg aus der Ablage uebermitteln
							if (!isDryRun()) {
								responseCode = uploadAttachment(declarationId, ablage, cntLoaded, cntAttachments, typeCaption, caption);
							}
							else {
								try {
									Thread.sleep(5000);
								}
								catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								finally {
									// In dry run each simulated attachment upload responds with 1,
									// so the check after the loop passes once at least one
									// attachment was matched.
									responseCode = 1;
								}
							}

							LOG.info("Transmitted Attachment " + cntLoaded + " of "+ cntAttachments + ". Response from Webservice was " + responseCode);

							if (lastException == null && responseCode >= 0) {
								cntLoaded++;
							}
							else {
								reportError(2, responseCode, lastException);
								return false;
							}
						}
					}
				}
			}

			// Kein gueltiges Resultat vom Webservice
			if (responseCode<=0) {
				reportError(2, CODE_MISSING_ATTACHMENT, lastException);
				return false;
			}
			else {
				return storeResult();
			}
		}
	}

	private boolean storeResult() {
		//Erfolg! --> Eintragen
		resultStore.store(new Integer(responseCode).toString());
		return true;
	}
	
	/**
	 * Uebermittelt die Steuerdaten als Bytestream. Verwendet die Einreichungs-Schnittstelle.
	 * 
	 * @param data Die Steuerdaten
	 * @param cntAttachments Die Anzahl der im Anschluss zu uebermittelnden Belege
	 * @return Die Antwort des Webservice
	 */
	private int uploadTaxData(byte[] data, int cntAttachments) {
		// Each web service method builds its own client from the configured URL; the MTOM
		// threshold of 10 * 1024 bytes lets the JAX-WS runtime send binary content larger than 10
		// KiB as an optimized attachment instead of inline base64.
		try {
			TaxDeclaration wsClient = null;
			
			URL url = new URL(Configuration.getInstance().getString("taxdeclaration.url"));
			QName qname = new QName("http://ws.service.taxdeclaration.vs.talterio.ch/", "TaxDeclaration");

			TaxDeclaration t = new TaxDeclaration(url, qname);
			TaxDeclarationWebService wsClientPort = t.getTaxDeclarationWebServicePort(new MTOMFeature(10 * 1024));

			DataHandler dh = new DataHandler(new TaxDataSource(data));

			// The tax data goes out as item 0 with declaration id 0 and empty captions; the total
			// attachment count tells the service how many uploads follow.
			responseCode = wsClientPort.taxDeclarationWithAttachments(createReference(), getTransactionId(), 0, dh, 0, cntAttachments, "", "");
		} catch (Exception e) {
			lastException = e;
			LOG.error("error while Uploading", e);
		}
		
		// On an exception, responseCode keeps its earlier value, so callers must check
		// lastException as well as the code.
		return responseCode;
	}
	
	/**
	 * Uebermittelt die Steuerdaten als Bytestream. Verwendet die Depositions-Schnittstelle.
	 * 
	 * @param data Die Steuerdaten
	 * @param cntAttachments Die Anzahl der im Anschluss zu uebermittelnden Belege
	 * @return Die Antwort des Webservice
	 */
	private int depositTaxData(byte[] data, int cntAttachments) {
		try {
			TaxDeclaration wsClient = null;

			URL url = new URL(Configuration.getInstance().getString("taxdeclaration.url"));
			QName qname = new QName("http://ws.service.taxdeclaration.vs.talterio.ch/", "TaxDeclaration");

			TaxDeclaration t = new TaxDeclaration(url, qname);
			TaxDeclarationWebService wsClientPort = t.getTaxDeclarationWebServicePort(new MTOMFeature(10 * 1024));

			DataHandler dh = new DataHandler(new TaxDataSource(data));

			// Same call shape as uploadTaxData, but it goes to the deposit operation, which
			// testMode selects.
			responseCode = wsClientPort.taxDepositWithAttachments(createReference(), getTransactionId(), 0, dh, 0, cntAttachments, "", "");
		} catch (Exception e) {
			lastException = e;
			LOG.error("error while Uploading", e);
		}

		return responseCode;
	}
	
	private int uploadAttachment(int declarationId, Attachment selectedFile,
			int step, int count, String beschreibung, String caption) {
		
		// Captions longer than 50 characters are cut to their first 50; a caption of null is
		// passed on unchanged.
		if (caption != null && caption.length() > 50)
			caption = caption.substring(0,50);

		try {
			TaxDeclaration wsClient = null;

			URL url = new URL(Configuration.getInstance().getString("taxdeclaration.url"));
			QName qname = new QName("http://ws.service.taxdeclaration.vs.talterio.ch/", "TaxDeclaration");

			TaxDeclaration t = new TaxDeclaration(url, qname);
			TaxDeclarationWebService wsClientPort = t.getTaxDeclarationWebServicePort(new MTOMFeature(10 * 1024));

			DataHandler dh = new DataHandler(
					new AttachmentDataSource(selectedFile));

			// step and count identify this attachment's position within the announced total, for
			// example 2 of 3.
			responseCode = wsClientPort.taxDeclarationWithAttachments(createReference(), getTransactionId(), declarationId, dh, step, count, beschreibung, caption);
		}
		catch (Exception e) {
			lastException = e;
			LOG.error("error while Uploading Attachment-No. " + step + " (" + caption + ")", e);
		}

		return responseCode;
	}
	
	/**
	 * Erstellt die Erklaerungs-PDF.
	 * @return true, wenn die PDF erstellt wurde, ansonsten false.
	 */
	private boolean createDeclarationPdf() {
		if (getListener() != null)
			getListener().notifyStatus(5, null);
		if (checkCancelled()) return false;
		
		Session s = Application.getInstance().createSession();
		s.setSilent(true);
		
		try {
			FormInstance i;
			Iterator iterator = Application.getInstance().getInstances().iterator();
			while (iterator.hasNext()) {
				if (checkCancelled()) return false;
				i = (FormInstance)iterator.next();
				// Forms whose names start with one of these prefixes get print mode 2; any other
				// form gets send mode 2 only when Utils.hasFlag reports flag 1 on its path.
				if (i.getName().startsWith("QA")
						|| i.getName().startsWith("QO")
						|| i.getName().startsWith("QH")
						|| i.getName().startsWith("QW")
						|| i.getName().startsWith("QB")
						|| i.getName().startsWith("QK")
						|| i.getName().startsWith("IA")
						) {
					i.setPrintMode(2);
				}
				else {
					if (Utils.hasFlag(i.getPath(), 1))
						i.setSendMode(2);
				}
			}
			
			// Reset before rendering so that a failed render leaves null, which the check below
			// turns into a step 5 error.
			declarationPdf = null;
			TaxReportPrinter.prepare(s, true, false);
			declarationPdf = TaxReportPrinter.render(TaxReportPrinter.getTemplate(), s);
			
		} catch (Exception e) {
			LOG.error("Error while creating Steuererklärung as Pdf.", e);
			declarationPdf = null;
		}
		finally {
			// The session is destroyed in every case, including an early return on cancel inside
			// the try.
			s.destruct();
		}

		if (checkCancelled()) return false;
		
		if (declarationPdf == null) {
			// A failed PDF clears the stored result before the error is reported.
			resultStore.store(null);
			reportError(5, 0, null);
			return false;
		}
		else {
			return true;
		}
	}
	
	/** 
	 * Erzeugt das Uebermittlungsprotokoll als PDF.
	 * @return true, wenn eine Datei vorhanden ist, ansonsten false
	 */
	private boolean createProtocolPdf() {
		if (getListener() != null)
			getListener().notifyStatus(6, null);
		if (checkCancelled()) return false;
		
		Session s = Application.getInstance().createSession();
		
		try {
			
			FormInstance i;
			Iterator iterator = Application.getInstance().getInstances().iterator();
			// In test mode the back-enabled option of the upload state selects which form prefixes
			// keep send mode: QA and QB when it is false, QO and QB when it is true.
			boolean topmost = options.getBackEnabled();
			while (iterator.hasNext()) {
				if (checkCancelled()) return false;
				i = (FormInstance)iterator.next();
				
				if (testMode) {
					if (!topmost) {
						if ((i.getName().startsWith("QA") || i.getName().startsWith("QB"))
								&& Utils.hasFlag(i.getPath(), 1)) {
							i.setSendMode(2);
						}
						else {
							i.setPrintMode(2);
						}
					}
					else {
						if ((i.getName().startsWith("QO") || i.getName().startsWith("QB"))
								&& Utils.hasFlag(i.getPath(), 1)) {
							i.setSendMode(2);
						}
						else {
							i.setPrintMode(2);
						}
					}
				}
				else {
					// Outside test mode, only QH, QW, QB and QK forms that have flag 1 are sent;
					// all other forms get print mode 2.
					if ((i.getName().startsWith("QH")
							|| i.getName().startsWith("QW")
							|| i.getName().startsWith("QB")
							|| i.getName().startsWith("QK")) && Utils.hasFlag(i.getPath(), 1)) {
						i.setSendMode(2);
					}
					else {
						i.setPrintMode(2);
					}
				}
			}
			
			//Generieren der Erfolgsmeldung
			protocolPdf = null;
			s.setSequence("QuittungsDruckSequenz");
			s.setAutoPrint(true);
			s.setFirstPage(0);
			// Nothing is rendered when the receipt sequence yields no pages, which leaves
			// protocolPdf null and reports a step 6 error.
			if (s.getNumberOfPages() > 0) {
				// The protocol is rendered to the same path that declarationPdfPath computes.
				protocolPdf = TaxReportPrinter.render(declarationPdfPath(), s);
			}
		} catch (Exception e) {
			LOG.error("Error while creating Transmissionprotocol.", e);
			protocolPdf = null;
		}
		finally {
			s.destruct();
		}

		if (checkCancelled()) return false;
		
		if (protocolPdf == null) {
			resultStore.store(null);
			reportError(6, 0, null);
			return false;
		}
		else {
			return true;
		}
	}
	
	public StepStatusListener getListener() {
		return listener;
	}

	public void setListener(StepStatusListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Erstellt die Uebermittlungsreferenz.
	 */
	public static String createReference() {
		//Steuerperiode: (Jahr - 2000) * 10
		String period = new Integer((Application.getInstance().getDocumentInstance()
				.getYear() - 2000) * 10).toString();
		
		//Steuernummer ohne Punkte
		String taxNumber = new ResultStore(Start.getInstance().getContext().getRootElement()).getTaxNumber().replaceAll("\\.", "");
		
		return "C" + taxNumber + period;
	}

	/**
	 * Liefert den Umstand, ob die Backup-Sicherung konfiguriert ist.
	 * Dies ist der Fall, wenn ein Backup-Pfad angegeben wurde.
	 */
	public static boolean isBackupEnabled() {
		// A new ResultStore is built for each call, so this reads the backup path currently stored
		// in the context's root element.
		return Utils.isNotEmpty(new ResultStore(Start.getInstance().getContext().getRootElement()).getBackupPath());
	}

	/**
	 * Liefert, ob die Erklaerungs-PDF vorhanden ist.
	 */
	public static boolean declarationPdfExists() {
		return (new File(Uploader.declarationPdfPath())).exists();
	}

	/**
	 * Generiert den Pfad für die temporäre PDF.
	 */
	public static String declarationPdfPath() {
		String name;

		//Wir bestimmen den Originalnamen der Datei
		name = Start.getInstance().getContext().getFile().getAbsolutePath();
		int i = name.lastIndexOf(".");
		name = name.substring(0,i);

		//Wir setzen -> mit Jahreszahl
		name += "_" + 2019 + "_Q.pdf";

		return name;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public File getDeclarationPdf() {
		return declarationPdf;
	}
	
	public static boolean hasMdtArticle(AppContext l) {
		// True only when the context, its root element, the StaticElements child and its MDT_NArt
		// child are all present.
		return !(l == null || l.getRootElement() == null || l.getRootElement().getChild("StaticElements") == null || l.getRootElement().getChild("StaticElements").getChild("MDT_NArt") == null);
	}

	public boolean isTestMode() {
		return testMode;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
	
	/**
	 * Read-only adapter that streams a stored attachment to the web service; any other content
	 * type must be set after construction.
	 */
	public static class AttachmentDataSource implements DataSource {
		private Attachment attachment;
		private String contentType;

		public AttachmentDataSource(Attachment attachment) {
			this.attachment = attachment;
			setContentType("application/octet-stream");
		}

		@Override
		public String getName() {
			return "AttachmentFile";
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		@Override
		public String getContentType() {
			return contentType;
		}

		@Override
		public InputStream getInputStream() {
			try {
				return attachment.openStream();
			} catch (AttachmentException b) {
				// The checked attachment and data exceptions cannot pass through the DataSource
				// signature, so they surface as an unchecked exception inside the web service
				// call, where uploadAttachment records it.
				throw new UnsupportedOperationException();
			} catch (DataException f) {
				throw new UnsupportedOperationException();
			}
		}

		@Override
		public OutputStream getOutputStream() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Read-only adapter that exposes an in-memory byte array as a DataSource for the tax data
	 * upload.
	 */
	public static class TaxDataSource implements DataSource {
		private byte[] data;
		private String contentType;

		public TaxDataSource(byte[] data) {
			setData(data);
			setContentType("application/octet-stream");
		}

		public TaxDataSource(byte[] data, String contentType) {
			setData(data);
			setContentType(contentType);
		}

		@Override
		public String getName() {
			return "TaxData";
		}

		public void setData(byte[] data) {
			this.data = data;
		}

		public byte[] getData() {
			return data;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		@Override
		public String getContentType() {
			return contentType;
		}

		@Override
		public InputStream getInputStream() {
			// A new stream is returned on every call, so each read starts again at the first byte.
			return new ByteArrayInputStream(data);
		}

		@Override
		public OutputStream getOutputStream() {
			throw new UnsupportedOperationException();
		}
	}
}

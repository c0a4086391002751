/*
 * Runs the upload of a tax declaration as a background task and builds the matching PDFs. run goes
 * through loadModel, upload, ensureDeclarationPdf, createProtocolPdf and, when the model counts
 * attachments, ReceiptAttachments, and each step starts only if the one before succeeded. A
 * failing step reports its own step number to the ProgressListener through notifyListener. upload
 * either sends the result file through a JAX-WS port with MTOM or, in a dry run, copies it next to
 * the open document. The returned transaction number is stored in the document, which makes
 * isDeclarationFinalized true and stops notifyListener from deleting the protocol PDF.
 */
package ch.talterio.jastine.pub.gr.jur.datacontainer;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.FormElement;
import ch.talterio.jastine.persistence.document.AttachmentContext;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.pub.gr.jur.FormularPrinter;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.model.CompanyInfo;
import ch.talterio.jastine.pub.gr.jur.wsclient.TaxDeclaration;
import ch.talterio.jastine.pub.gr.jur.wsclient.TaxDeclarationWebService;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.io.JfwFile;
import ch.talterio.jfw.util.ValueUtils;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.MTOMFeature;

import org.apache.log4j.Logger;

/**
 * Uploads the tax declaration to the web service (SOAP / MTOM) and creates the corresponding PDFs.
 *
 */
public class TaxUploader implements Runnable {
	static final Logger logger = Logger.getLogger("Uploader");

	public final static String urlPropertyKey = "esoftax.url";
	public final static String defaultWsdlUrl = "https://upload-server.example:8543/esoftax/TaxDeclaration?wsdl";
	public final static String protocolTypeCode = "QA";
	public final static String receiptTypeCode = "QZ";
	public final static String wdTypeCode = "WD";
	public final static String vvTypeCode = "VV";

	/**
	 * statusSuccess (0) is what the failing steps pass as the transaction-number argument of
	 * notifyListener.
	 */
	public final static int statusSuccess = 0;
	public final static int statusUploadRejected = -1;
	public final static int statusPdfFailed = -3;
	public final static int statusArchiveFailed = -4;
	public final static int statusTransmissionFailed = -5;
	public final static int statusSetupFailed = -6;
	public final static int statusAborted = -7;

	private ProgressListener listener = null;

	/**
	 * Kept across calls of run; run only loads it while it is null, so a later run reuses an
	 * already loaded container.
	 */
	private DataContainer model = null;

	/**
	 * Sent unchanged to the web service; it stays null unless setReferenceNumber is called before
	 * run.
	 */
	private String referenceNumber = null;

	private File declarationFile;

	// true if createDeclarationPdf finished successfully
	// this prevents the pdf form beeing recreated unnecessarily
	private boolean declarationReady = false;

	private File protocolFile;

	/**
	 * Set only by a failed web-service call in upload; run clears it at the start, and it is
	 * passed with the step-6 notification, where it is null.
	 */
	private Exception error;

	/**
	 * Holds the number returned by the web service, or 1 in a dry run; run resets it to 0, and
	 * upload treats a negative value as a rejected transmission.
	 */
	private int transactionNumber = 0;

	private ReceiptAttachments attachments;

	public TaxUploader() {
		if(isDryRun())
			logger.info("Es findet keine echte Übermittlung statt. Mock-Implementierung aktiv.");
		else
			logger.info("Verwendete URL für die Übermittlung: " + Configuration.getInstance().getProperty(urlPropertyKey));
	}

	@Override
	public void run() {
		// Clears the results of a previous run; model and declarationReady are not reset, so a
		// retry reuses the loaded data and an existing declaration PDF.
		error = null;
		transactionNumber = 0;
		boolean success = true;
		ValueUtils.init();

		// Load the current Data
		if(model == null)
			success = loadModel();

		// Upload the XML
		if(success)
			success = upload();

		// Create the PDF
		if(success)
			success = ensureDeclarationPdf();
		if(success)
			success = createProtocolPdf();

		// Add Annexes
		if(success && (int) AppContext.getInstance().getTaxModel().getChild("StaticElements").getChild("MDT_NAnzahlBeilagen").getDoubleValue() > 0) {
			attachments = new ReceiptAttachments();
			success = attachments.generate();
			// The receipt of the attachments is made while the protocol step shows, and fails as that step.
			if(!success)
				notifyListener(5, statusSuccess, null);
		}

		// Reached only when every step succeeded; the listener then gets step 6 with the
		// transaction number and a null error.
		if(success)
			notifyListener(6, transactionNumber, error);
	}

	/**
	 * notifies the listener about events (e.g. Upload succeeded, etc.)
	 */
	private void notifyListener(int status, int transactionNumber, Exception e) {
		// Without a listener nothing is reported and no file is deleted.
		if(getListener() != null)
		{
			// delete the transmission protocol if the declaration is not finalized
			if(!isDeclarationFinalized()) {
				// Deletes the protocol PDF at buildDeclarationPath, so a step that fails before a
				// transaction number is stored leaves no protocol file behind.
				new File(buildDeclarationPath()).delete();
			}
			getListener().onError(status, transactionNumber, e);
		}
	}

	private boolean loadModel() {
		try {
			model = new DataContainer();
			model.create();
			return true;
		}
		catch(Exception ex) {
			logger.error("data container not created", ex);
			// a retry creates the container anew
			model = null;
			notifyListener(1, statusSuccess, null);
			return false;
		}
	}

	private boolean isDryRun() {
		// Only the value true, in any letter case, turns on the dry run; an absent property means
		// a real upload.
		return "true".equalsIgnoreCase(System.getProperty("jastine.dryrun"));
	}

	private boolean upload() {
		if(getListener() != null)
			getListener().onStarted();

		// upload on the web if not dryRun
		if(!isDryRun())
		{
			try
			{
				URL url = null;

				url = new URL(Configuration.getInstance().getProperty(urlPropertyKey));

				// MTOMFeature(10240) sends the attachment as a binary MTOM part once it is larger
				// than 10240 bytes. The chunk-size property makes the JAX-WS client stream the
				// HTTP request in chunks of 8192 bytes.
				TaxDeclarationWebService port = new TaxDeclaration(url, new QName("http://ws.service.taxdeclaration.gr.talterio.ch/", "TaxDeclaration")).getTaxDeclarationWebServicePort(new MTOMFeature(10240));
				((javax.xml.ws.BindingProvider)port).getRequestContext()
				.put("com.sun.xml.ws.transport.http.client.streaming.chunk.size",8192);

				JfwFile result = model.getResultFile();
				FileDataSource fileDataSrc = new FileDataSource(result);
				DataHandler dhandler = new DataHandler(fileDataSrc);

				// The result file is streamed through the DataHandler together with the model
				// digest. Any exception is kept in error instead of being thrown, and the check
				// below turns it into a step-2 failure.
				transactionNumber = port.taxDeclarationTypedContainer(74, getTaxYear(), getFormType(), getRegistrationNumber(),
						getFormattedBusinessYearEnd(), getReferenceNumber(), model.getDigest(), dhandler);
				fileDataSrc = null;
				dhandler = null;

			} catch (Exception e) {
				error = e;
				logger.error("error while Uploading", e);
			}
		}
		// or copy the result file next to the current document for testing purposes
		else
		{
			try {
				// Copies the result file, under its own name, into the folder of the open
				// document, then pauses three seconds.
				model.getResultFile().copyTo(new JfwFile(Start.getInstance().getCurrentDocument().getFile().getParent(), model.getResultFile().getName()), true, false);
				Thread.sleep(3000);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			finally{
				// this is needed so the dryrun succeeds ...
				transactionNumber = 1;
			}
		}

		// Fails on a caught exception or on a negative number from the service; 0 still counts as
		// a success.
		if(error != null || transactionNumber < 0) {
			notifyListener(2, transactionNumber, error);
			return false;
		}else {
			// store the transactionNumber in the current document and save it
			new CompanyInfo(Start.getInstance().getCurrentDocument().getTaxModel()).setTransactionNumber(new Integer(transactionNumber).toString());
			// with the date of the transmission, as the protocol (QA) shows them
			Start.getInstance().getCurrentDocument().getModel().getElement("StaticElements").setDate("MDT_DTransmission", new DateValue());
			logger.info("UPLOAD TRANSACTION NUMBER: " + new Integer(transactionNumber).toString());
			// Saving writes the transaction number and the transmission date into the open
			// document's file.
			Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument());
			return true;
		}
	}

	/**
	 * Reuses the declaration PDF from an earlier run while declarationReady is set and the file
	 * still exists; otherwise it rebuilds the PDF. For example, a retry after a failed protocol
	 * step skips createDeclarationPdf, but a deleted declaration file forces a rebuild. A null
	 * declarationFile is reported as step 4.
	 */
	private boolean ensureDeclarationPdf() {
		if(getListener() != null)
			getListener().onFinished();

		boolean success = declarationReady;
		if(!declarationReady || declarationFile == null || !declarationFile.exists()) {
			declarationReady = false;
			success = createDeclarationPdf();
			
			declarationReady = success; 
		}
		if(declarationFile == null)
		{ 
			notifyListener(4, statusSuccess, null);
			return false;
		}
		return success;
	}

	/**
	 * Marks the forms, prepares the document and exports it to FormularPrinter.defaultPdfPath();
	 * declarationReady ends up true exactly when a file came back. A failure in prepareForPrint is
	 * reported as step 4 and returns before any PDF state changes.
	 */
	public boolean createDeclarationPdf() {
		try {
			AppContext.getInstance().prepareForPrint();
		} catch (Exception e) {
			logger.error("Fehler in prepareForPrint.", e);
			notifyListener(4, statusSuccess, e);
			return false;
		}

		PdfDocument pdfDocument = AppContext.getInstance().getPdfDocument();
		pdfDocument.setCompressed(true);
		try {
			for(Iterator it = AppContext.getInstance().getFormSequence().elementIterator(); it.hasNext();) {
				FormElement form = (FormElement) it.next();
				// Protocol, receipt, WD and VV forms go through setPrintMode(2). Any other form
				// gets setPrintModeOverride(2) only when its value equals 1, and is left untouched
				// otherwise.
				if(form.getDefinition().getCode().equals(protocolTypeCode) || form.getDefinition().getCode().equals(receiptTypeCode)
						|| form.getDefinition().getCode().equals(wdTypeCode) || form.getDefinition().getCode().equals(vvTypeCode))
					form.setPrintMode(2);
				else if(ValueUtils.isEqual(form.getValue(), 1))
					form.setPrintModeOverride(2);
			}

			declarationFile = null;

			FormularPrinter.prepareDocument(pdfDocument, true, false);
			declarationFile = FormularPrinter.exportPdf(FormularPrinter.defaultPdfPath(), pdfDocument, true);

		} catch (Exception e) {
			logger.error("Error while creating Steuererklärung as Pdf.", e);
			declarationFile = null;
		} finally {
			// Runs on success and on failure alike, pairing finishPrint with the prepareForPrint
			// call above.
			pdfDocument.destruct();
			AppContext.getInstance().finishPrint();
		}
		if(declarationFile == null)
		{
			declarationReady = false;
			return false;
		}
		declarationReady = true;
		return true;
	}

	/**
	 * Builds the transmission protocol PDF at buildDeclarationPath after signalling the listener.
	 * Failure to prepare printing, an export error and an empty document are all reported as step
	 * 5.
	 */
	private boolean createProtocolPdf() {
		if(getListener() != null)
			getListener().onCancelled();

		try {
			AppContext.getInstance().prepareForPrint();
		} catch (Exception e) {
			logger.error("Fehler in prepareForPrint.", e);
			notifyListener(5, statusSuccess, e);
			return false;
		}

		PdfDocument pdfDocument = AppContext.getInstance().getPdfDocument();
		try {
			for(Iterator it = AppContext.getInstance().getFormSequence().elementIterator(); it.hasNext();) {
				FormElement form = (FormElement) it.next();
				// Only protocol forms whose value equals 1 get the override. Every other form,
				// including protocol forms with another value, goes through setPrintMode(2).
				if(form.getDefinition().getCode().equals(protocolTypeCode) && ValueUtils.isEqual(form.getValue(), 1))
					form.setPrintModeOverride(2);
				else
					form.setPrintMode(2);
			}

			protocolFile = null;
			pdfDocument.setTitle(null);
			pdfDocument.setPrintable(true);
			pdfDocument.setStartPage(0);
			pdfDocument.setCompressed(true);
			// the document was made before the forms above were marked: collect them
			pdfDocument.prepareExport();
			// A PDF without pages yields no file, and the check below reports that as a step-5
			// failure.
			if(pdfDocument.getNumberOfPages() > 0)
				protocolFile = FormularPrinter.exportPdf(buildDeclarationPath(), pdfDocument, false);

		} catch (Exception e) {
			logger.error("Error while creating Transmissionprotocol.", e);
			protocolFile = null;
		} finally {
			pdfDocument.destruct();
			AppContext.getInstance().finishPrint();
		}
		if(protocolFile == null)
		{
			notifyListener(5, statusSuccess, null);
			return false;
		}
		return true;
	}

	public int getTaxYear(){
		return AppContext.getInstance().getTaxModel().getTaxYear();
	}

	public DateValue getBusinessYearEnd() {
		return AppContext.getInstance().getTaxModel().getChild("StaticElements").getChild("MDT_DGeschaeftsjahrEnde").getDate();
	}

	public int getFormType() {
		return 500;
	}

	public long getRegistrationNumber() {
		return Long.valueOf(AppContext.getInstance().getTaxModel().getChild("StaticElements").getChild("MDT_CRegNrUnformatiert").getLongValue());
	}

	/**
	 * For example, a business year ending on 31 December 2021 becomes 20211231.
	 */
	public String getFormattedBusinessYearEnd() {
		SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
		return fm.format(getBusinessYearEnd().getTime());
	}

	/**
	 * Finalized means the company info holds a non-empty transaction number, which upload stores
	 * after a successful transmission.
	 */
	public static boolean isDeclarationFinalized() {
		return ValueUtils.isNotEmpty(new CompanyInfo(AppContext.getInstance().getTaxModel()).getTransactionNumber());
	}

	public static boolean declarationPdfExists() {
		return new File(buildDeclarationPath()).exists();
	}

	/**
	 * Swaps the open document's extension for _2021_Q.pdf, so /data/firm.softaxj21 gives
	 * /data/firm_2021_Q.pdf. A path without any dot makes substring throw.
	 */
	public static String buildDeclarationPath() {
		String path = Start.getInstance().getCurrentDocument().getFile().getAbsolutePath();
		int dotPos = path.lastIndexOf(".");
		path = path.substring(0, dotPos);
		path = path + "_" + 2021 + "_Q.pdf";
		return path;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}


	public File getDeclarationFile() {
		return declarationFile;
	}

	public ProgressListener getListener() {
		return listener;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true only if the context, its tax model, the StaticElements child and its MDT_NArt
	 * child are all present; a null anywhere gives false instead of an exception.
	 */
	public static boolean isEligible(AttachmentContext context) {
		if(context != null && context.getTaxModel() != null && context.getTaxModel().getChild("StaticElements") != null
				&& context.getTaxModel().getChild("StaticElements").getChild("MDT_NArt") != null)
			return true;
		return false;
	}
}

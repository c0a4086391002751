/*
 * Runs one transmission of a tax return and the paperwork that follows it. A data container
 * session supplies a zip archive and its digest, which go to a SOAP web service. In a dry run the
 * archive is instead copied next to the form file. On success, the returned transaction number, a
 * timestamp and the hex digest are written into the form's transmission data, and the form is
 * saved. The run then prints the declaration PDF, the protocol PDF and a cover page, and zips the
 * form's attachments. Each step returns a boolean and reports its own failure to the listener, so
 * the first failing step ends the chain.
 */
package ch.talterio.jastine.pub.gr.nat.upload;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.data.DataException;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.attachment.AttachmentException;
import ch.talterio.jastine.persistence.files.TaxReturn;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.pub.gr.nat.FormPrinter;
import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.resource.TransmissionData;
import ch.talterio.jastine.pub.gr.nat.wsclient.TaxDeclaration;
import ch.talterio.jastine.pub.gr.nat.wsclient.TaxDeclarationWebService;
import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.io.ExtendedFile;
import ch.talterio.jfw.types.date.CalendarDate;
import ch.talterio.jfw.util.PathUtil;
import ch.talterio.jfw.util.ZipContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.MTOMFeature;

import org.apache.log4j.Logger;

public class TaxUploader implements Runnable
{
    /**
     * Static, so every uploader instance logs to the same logger named "Uploader".
     */
    static final Logger LOGGER = Logger.getLogger("Uploader");

	/**
	 * Key of the AppConfig property that holds the service endpoint URL. The constructor reads it
	 * for logging, and uploadDeclaration reads it again when it sends.
	 */
	public static final String URL_PROPERTY_KEY = "esoftax.url";

	/**
	 * Form codes. createDeclarationPdf leaves all five out of the declaration PDF, while
	 * createProtocolPdf prints only marked QA and QZ forms.
	 */
	public static final String CODE_QA = "QA";
	public static final String CODE_QZ = "QZ";
	public static final String CODE_DB = "DB";
	public static final String CODE_WD = "WD";
	public static final String CODE_VV = "VV";
	
	// Error-Codes
	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = -1;
	public static final int RESULT_ERROR_PDF = -3;
	public static final int RESULT_ERROR_SIGNATURE = -4;
	public static final int RESULT_ERROR_ZIP = -5;
	public static final int RESULT_ERROR_TRANSMISSION = -6;
	public static final int RESULT_ERROR_CANCELLED = -7;
	

	/**
	 * May be null; every show and notify call checks it first, so without a listener a run gives
	 * no feedback at all.
	 */
	private UploadProgressListener listener = null;
	/**
	 * Created lazily by run and kept afterwards, so a second run on the same instance sends the
	 * same container's archive and digest again.
	 */
	private DataContainer session = null;
	private String taxpayerId = null;
	/**
	 * Together with declarationReady this caches the declaration PDF; ensureDeclarationPdf
	 * rebuilds it only when the flag is false or the file is gone.
	 */
	private File declarationFile;
	private boolean declarationReady = false;
	private File protocolFile;
	/**
	 * Set only by a failed upload and handed to the listener with the step result.
	 */
	private Exception lastException;
	/**
	 * Value returned by the service: a negative number counts as failure, zero and above as
	 * success, and a dry run always yields 1.
	 */
	private int transactionNumber = 0;
	private CoverPage declarationPreparer;

	/**
	 * Only logs which mode is active; nothing is connected or read beyond the URL property here.
	 */
	public TaxUploader()
	{
    	if( isDryRun() )
    	{
            LOGGER.info("Es findet keine echte Übermittlung statt. Mock-Implementierung aktiv.");
    	}
    	else
    	{
            LOGGER.info("Verwendete URL für die Übermittlung: " + AppConfig.getInstance().getProperty(URL_PROPERTY_KEY));
    	}

	}
	
	@Override
	public void run()
	{
		// Clears the results of an earlier run so that a repeated run cannot report a stale number
		// or exception.
		lastException = null;
		transactionNumber = 0;
		
		boolean success = true;
		PathUtil.initialize();
		
		// success is still true here; the check on session is what makes session creation happen
		// once per instance.
		if(session == null && success)
		{
			success = initSession();
		}
		
		// Each later step runs only if all earlier ones succeeded. Failing steps call
		// notifyFailure themselves, so run adds a report of its own only for the cover page.
		if(success)
		{
			success = uploadDeclaration();
		}
		
		if(success)
		{
			success = ensureDeclarationPdf();
		}
		
		if(success)
		{
			success = createProtocolPdf();
		}
		
		if(success)
		{
			declarationPreparer = new CoverPage();
			success = declarationPreparer.generatePdf();
			if(!success)
			{
				// The cover page is made while the protocol step shows, and fails as that step.
				notifyFailure(UploadProgressListener.STEP_PROTOCOL, 0, null);
			}
		}
		
		// By now the return has been transmitted and saved, so a failed attachment zip is only
		// logged and the run still reports success.
		if(success)
		{
			boolean packed = packAttachments();			
			if(!packed)
			{
				LOGGER.warn("could not write attachment zip after transmission");
			}
		}

		if(success)
		{
			// Success uses the same listener callback as failures, with STEP_SUCCESS and the
			// transaction number; lastException is null here because upload succeeded.
			notifyFailure(UploadProgressListener.STEP_SUCCESS, transactionNumber, lastException);
		}
	}

	/**
	 * Copies every attachment of the current form into a fresh temp directory, then zips that
	 * directory beside the form file. For example, "/home/a/return.xml" gives
	 * "/home/a/return_<CURRENT_YEAR>_Beilagen.zip". Returns false only when the zip cannot be
	 * written.
	 */
	private boolean packAttachments()
	{
		File tempPath=null;
		try
		{
			tempPath = createTempDirectory();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		Collection<Attachment> attCol = Start.getInstance().getCurrentForm().getAttachments();

		for(Attachment att : attCol)
		{
			InputStream in = null;
			try
			{
				in = att.openStream();
			}
			catch (AttachmentException e)
			{
				e.printStackTrace();
			}
			catch (DataException e)
			{
				e.printStackTrace();
			}
			// An attachment that cannot be opened is logged and skipped; the zip is still written
			// without it.
			if(in == null)
			{
				LOGGER.error("Attachment " + att.getName() + " could not be opened.");
				continue;
			}
			// Each attachment is copied under its lowercased file name. Two names that differ
			// only in case end up as the same file.
			ExtendedFile attFile = new ExtendedFile(tempPath, att.getFileName().toLowerCase());
			attFile.deleteOnExit();
			FileOutputStream out = null;
			try
			{
				    out = new FileOutputStream(attFile);
				    // Copies in 1024-byte chunks until read returns -1 at end of stream.
				    byte[] buf = new byte[1024];
				    int len;
				    while ((len = in.read(buf)) != -1) {
				        out.write(buf, 0, len);
				    }
			}
			catch (IOException e)
			{
				LOGGER.error("Attachment " + att.getName() + " could not be added to ZipContainer. Copy to Temp-Folder failed.");
			}   
			finally
			{
				// Close errors are swallowed so that the loop goes on with the next attachment.
				try
				{
					in.close();
				}
				catch(Exception e)
				{
					
				}
			    try
				{
			    	out.close();
				}
				catch (Exception e)
				{
					
				}
			    
			}
		}
		
		ZipContainer zc = new ZipContainer();
		String targetPath = Start.getInstance().getCurrentForm().getFile().getAbsolutePath();
		// Cuts at the last dot, so "/d/a.b/return.xml" becomes "/d/a.b/return" and dots in
		// directory names are kept.
		int trennstelle = targetPath.lastIndexOf(".");
		targetPath = targetPath.substring(0, trennstelle);
		
		targetPath +=  "_" + ProductConstants.CURRENT_YEAR;
		
		try
		{
			zc.createZip(tempPath.getAbsolutePath(), targetPath + "_Beilagen.zip");
			return true;					
		}
		catch(NoSuchAlgorithmException e)
		{
			LOGGER.error("Zip " + targetPath + " ZipContainer could not be created");
		}
		catch (IOException e)
		{
			LOGGER.error("Zip " + targetPath + " ZipContainer could not be created");
		}
		return false;
	}

	/**
	 * Uses createTempFile only to reserve a unique name, from the prefix plus a nanoTime suffix.
	 * It then deletes that file and creates a directory under the same name, and throws
	 * IOException if either step fails.
	 */
	private File createTempDirectory() throws IOException
	   {
			final File temp = File.createTempFile("SofTax", Long.toString(System.nanoTime()));

		    if(!(temp.delete()))
		    {
		        throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
		    }

		    if(!(temp.mkdir()))
		    {
		        throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
		    }
		    // File.deleteOnExit runs deletions in reverse order of registration. The attachment
		    // copies are registered later and are therefore removed first, which leaves the
		    // directory empty when its turn comes.
		    temp.deleteOnExit();
		    return (temp);
	   }

	/**
	 * Single path to the listener for both failure and success results; does nothing when no
	 * listener is set.
	 */
	private void notifyFailure(int step, int transactionNumber, Exception lastException)
	{
		if(getListener() != null)
		{
			// A return never transmitted (no transmission hash) keeps no protocol: one left from an
			// earlier run is deleted before the listener is told.
			if(!hasSignature())
			{
				// Protokoll loeschen, falls vorhanden
				new File(getProtocolPath()).delete();
			}
			getListener().onTransmissionResult(step, transactionNumber, lastException);
		}
	}

	/**
	 * Any exception from creating the container is reported as a STEP_DATA failure, without
	 * passing the exception on.
	 */
	private boolean initSession()
	{
		try
		{
			session = new DataContainer();
			session.create();
			return true;

		}
		catch (Exception e)
		{
			notifyFailure(UploadProgressListener.STEP_DATA, 0, null);
			return false;
		}
	}
	
	/**
	 * True only when the system property equals "true", in any case: -Djastine.dryrun=TRUE selects
	 * it, while any other value, or no value, sends for real.
	 */
	private boolean isDryRun()
	{
		return "true".equalsIgnoreCase(System.getProperty("jastine.dryrun"));
	}
	
	/**
	 * Shows the upload step, then either sends the archive or simulates sending it. On success it
	 * records the result in the form and saves; otherwise it reports STEP_UPLOAD and returns
	 * false.
	 */
	private boolean uploadDeclaration()
	{
		if(getListener() != null)
		{
			getListener().showUploadStep();
		}
		
		if(!isDryRun())
		{
			try
			{
		        URL url = null;
		    	url = new URL(AppConfig.getInstance().getProperty(URL_PROPERTY_KEY));

	            QName qname = new QName("http://ws.service.taxdeclaration.gr.talterio.ch/", "TaxDeclaration");
	            TaxDeclaration service = new TaxDeclaration(url, qname);

	            TaxDeclarationWebService taxDeclWSPort = null;

	            // With the MTOM threshold at 10240 bytes, binary data of that size or larger goes
	            // as a separate MIME part instead of inline base64.
	            taxDeclWSPort = service.getTaxDeclarationWebServicePort(new MTOMFeature(10240));

	            ((BindingProvider) taxDeclWSPort).getRequestContext().put("com.sun.xml.ws.transport.http.client.streaming.chunk.size", 8192);

				// The archive and the digest both come from the same session, so the hash sent
				// describes exactly the bytes attached.
				ExtendedFile fileZip = session.getZipArchive();
				FileDataSource fileds = new FileDataSource(fileZip);
				
				DataHandler dhForZip = new DataHandler(fileds);

		        // The arguments go in this order: tax year, municipality, registration number,
		        // birth date, taxpayer id, digest, archive. Exceptions from the getters, such as a
		        // short registration number, land in the catch below.
		        transactionNumber = taxDeclWSPort.taxDeclarationNoSignature(78, getTaxYear(),
		            getMunicipalityNumber(), getRegistrationNumber(), getBirthDate(), getTaxpayerId(),
		            session.getDigest(), dhForZip);
		        fileds = null;
		        dhForZip = null;

			}
			catch (Exception e)
			{
				// Every exception, including a malformed URL or a service fault, becomes an upload
				// failure.
				lastException = e;
				LOGGER.error("error while Uploading", e);
			}
		}
		else
		{
			try
			{
				// Testlauf: Archiv neben das Dokument kopieren statt senden
				session.getZipArchive().copyTo(
				new ExtendedFile(Start.getInstance().getCurrentForm().getFile().getParent(), session.getZipArchive().getName()),
				true, false);
				// Waits three seconds to stand in for the time a real transfer takes.
				Thread.sleep(3000);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag for the caller; the finally block still sets number
				// 1, so an interrupted dry run also counts as success.
				Thread.currentThread().interrupt();
			}
			finally
			{
				transactionNumber = 1;
			}
		}

		// Failure means an exception or a negative number; zero passes.
		if(lastException != null || transactionNumber < 0)
		{
			notifyFailure(UploadProgressListener.STEP_UPLOAD, transactionNumber, lastException);
			return false;
		}
		
        // The number, the timestamp and the digest are stored in the current form's document.
        new TransmissionData(Start.getInstance().getCurrentForm().getDocument()).setTransactionNumber(new Integer(transactionNumber).toString());
        LOGGER.info("UPLOAD TRANSACTION NUMBER: " + new Integer(transactionNumber).toString());
        new TransmissionData(Start.getInstance().getCurrentForm().getDocument()).setTransmission(new CalendarDate());

        String digest = PathUtil.toHexString(session.getDigest());
        new TransmissionData(Start.getInstance().getCurrentForm().getDocument()).setTransmissionHash(digest);
        LOGGER.info("UPLOAD TRANSMISSION HASH: " + digest);

        // Saving before any PDF is made keeps the transmission recorded even if a later PDF step
        // fails.
        Start.getInstance().save(Start.getInstance().getCurrentForm());
	    return true;
	}

	/**
	 * Reuses a declaration PDF made by an earlier call to createDeclarationPdf while the flag is
	 * true and the file still exists; otherwise it rebuilds the PDF.
	 */
	private boolean ensureDeclarationPdf()
	{
		if(getListener() != null)
		{
			getListener().showSterkStep();
		}
		boolean success = declarationReady;
		if(!declarationReady || declarationFile == null || !declarationFile.exists())
		{
			declarationReady = false;
			success = createDeclarationPdf();
			declarationReady = success;
		}

		// A null file after a failed rebuild is reported here as a STEP_STERK failure.
		if(declarationFile == null)
		{
			notifyFailure(UploadProgressListener.STEP_STERK, 0, null);
			return false;
		}

	    return success;
	}

	/**
	 * Works between prepareForPrint and restoreAfterPrint. Flag 2 on each form instance selects
	 * what FormPrinter prints, and the result is stored in declarationFile and declarationReady.
	 */
	public boolean createDeclarationPdf()
    {
	    try
        {
            AppContext.getInstance().prepareForPrint();
        }
        catch (Exception e)
        {
            LOGGER.error("Fehler in prepareForPrint.", e);
            notifyFailure(UploadProgressListener.STEP_STERK, 0, e);
            return false;
        }


		PdfDocument pdf = AppContext.getInstance().createPdfDocument();
		pdf.setPrintMode(true);
	    try
	    {
	        Iterator<FormInstance> it = AppContext.getInstance().getFormModel().elementIterator();
	        while (it.hasNext())
	        {
	         	// Forms with one of the five codes always lose flag 2. Any other form gains it
	         	// when flag 1 is set and otherwise keeps whatever flag 2 it had.
	         	FormInstance el = it.next();
	         	// Formulare QA, QZ, DB, WD und VV nicht in die Steuererklaerung aufnehmen
	        	if (el.getForm().getCode().equals(CODE_QA) || el.getForm().getCode().equals(CODE_QZ) || el.getForm().getCode().equals(CODE_DB) || el.getForm().getCode().equals(CODE_WD) || el.getForm().getCode().equals(CODE_VV) )
	        	{
	        		el.clearFlag(2);
	        	}
	        	else
	        	{
	            	if (PathUtil.isFlagSet(el.getFlags(), 1))
	            	{
	            		el.setFlag(2);
	            	}
	            }
	        }
	        // Nulled before writing so that an exception during writing leaves no file behind as
	        // the result.
	        declarationFile = null;
			FormPrinter.applyPrintSettings(pdf, true, false);
			declarationFile = FormPrinter.writePdf(FormPrinter.getDefaultPdfPath(), pdf, true);
		}
		catch (Exception e)
		{
	        LOGGER.error("Error while creating Steuererklärung as Pdf.", e);
	        declarationFile = null;
		}
	    finally
	    {
	        // Runs whether or not writing failed, so the print state is always restored.
	        pdf.destruct();
	        AppContext.getInstance().restoreAfterPrint();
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
	 * Same frame as the declaration PDF, but flag 2 is set only on QA and QZ forms that carry flag
	 * 1 and is cleared on every other form. The PDF goes to getProtocolPath and becomes
	 * protocolFile.
	 */
	private boolean createProtocolPdf()
	{
		if(getListener() != null)
		{
			getListener().showProtocolStep();
		}
	    try
        {
            AppContext.getInstance().prepareForPrint();
        }
        catch (Exception e)
        {
            LOGGER.error("Fehler in prepareForPrint.", e);
            notifyFailure(UploadProgressListener.STEP_PROTOCOL, 0, e);
            return false;
        }

		PdfDocument pdf = AppContext.getInstance().createPdfDocument();
	    try
	    {
	        Iterator<FormInstance> it = AppContext.getInstance().getFormModel().elementIterator();

	        while (it.hasNext())
	        {
	         	// && binds tighter than ||, so this reads as (QA and flag 1) or (QZ and flag 1).
	         	FormInstance el = it.next();
	         	// nur die markierten Formulare QA und QZ ins Protokoll aufnehmen
	        	if (
                    (el.getForm().getCode().equals(CODE_QA)) && PathUtil.isFlagSet(el.getFlags(), 1)
         			|| (el.getForm().getCode().equals(CODE_QZ)) && PathUtil.isFlagSet(el.getFlags(), 1)
        		)
	        	{
	            		el.setFlag(2);
	            }
	            else
	            {
	        		el.clearFlag(2);
	            }
	        }
	        protocolFile = null;
	        pdf.setFileName(null);
	        pdf.setSilent(true);
	        pdf.setPageOffset(0);
	        pdf.setPrintMode(true);
            // With no matching forms there are no pages, protocolFile stays null and the step
            // fails below.
            if (pdf.getNumberOfPages() > 0)
            {
                protocolFile = FormPrinter.writePdf(getProtocolPath(), pdf, false);
            }
		}
		catch (Exception e)
		{
	        LOGGER.error("Error while creating Transmissionprotocol.", e);
	        protocolFile = null;
		}
	    finally
	    {
	        pdf.destruct();
	        AppContext.getInstance().restoreAfterPrint();
	    }

	    if(protocolFile == null)
	    {
			notifyFailure(UploadProgressListener.STEP_PROTOCOL, 0, null);
			return false;
	    }

	    return true;
	}

    public int getTaxYear()
    {
	    return AppContext.getInstance().getCurrentData().getYear();
    }

    public int getMunicipalityNumber()
    {
        // The stored number is cast to int, which drops any fractional part.
        return (int)AppContext.getInstance().getCurrentData().getElement("StaticElements").getNumber("MDT_NGemeindeNr");
    }

    /**
     * Drops the first four characters and parses the rest, so "ABCD123456" gives 123456. Shorter
     * text or non-digits throw, which fails the upload.
     */
    public long getRegistrationNumber()
    {
        // die ersten vier Zeichen der Registrierungsnummer werden nicht uebermittelt
        return Long.valueOf(AppContext.getInstance().getCurrentData().getElement("StaticElements").getElement("MDT_CRegNrUnformatiert").getText().substring(4));
    }

    /**
     * Formats as eight digits, year then month then day. The source element depends on whether
     * MDT_NArt equals 3, and a new formatter on each call avoids sharing SimpleDateFormat, which
     * is not thread-safe.
     */
    public String getBirthDate()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        if(AppContext.getInstance().getCurrentData().getElement("StaticElements").getElement("MDT_NArt").getDoubleValue() == 0x03)
        {
            return format.format(AppContext.getInstance().getCurrentData().getElement("StaticElements").getElement("MDT_DUEGeburtsdatum").getCalendar().getTime());
        }
        else
        {
            return format.format(AppContext.getInstance().getCurrentData().getElement("StaticElements").getElement("MDT_DGeburtsdatum").getCalendar().getTime());
        }
    }

    /**
     * True when PathUtil.hasText accepts the signature stored in the current data's transmission
     * data.
     */
    public static boolean hasSignature()
    {
    	TransmissionData trnsDta = new TransmissionData(AppContext.getInstance().getCurrentData());
    	return PathUtil.hasText(trnsDta.getSignature());
    }

    public static boolean protocolExists()
    {
    	File protocolFile = new File(getProtocolPath());
    	return protocolFile.exists();
    }

    /**
     * Returns null when the current form has no file yet. Otherwise it builds a name like the
     * attachment zip, ending "_<CURRENT_YEAR>_Q.pdf".
     */
    public static String getProtocolPath()
    {
    	if(Start.getInstance().getCurrentForm().getFile() == null)
    	{
    		return null;
    	}

        String targetPath = Start.getInstance().getCurrentForm().getFile().getAbsolutePath();
        int trennstelle = targetPath.lastIndexOf(".");
        targetPath = targetPath.substring(0, trennstelle);
        targetPath +=  "_" + ProductConstants.CURRENT_YEAR + "_Q.pdf";

    	return targetPath;
    }

	/**
	 * Set by the caller before run; passed unchanged to the service.
	 */
	public String getTaxpayerId()
	{
		return taxpayerId;
	}

	public void setTaxpayerId(String taxpayerId)
	{
		this.taxpayerId = taxpayerId;
	}

	public File getDeclarationFile()
    {
    	return declarationFile;
    }

	public UploadProgressListener getListener()
    {
    	return listener;
    }

	public void setListener(UploadProgressListener listener)
    {
    	this.listener = listener;
    }

	/**
	 * True only when the form data, its document, StaticElements and MDT_NArt are all present.
	 * MDT_NArt is the element getBirthDate reads.
	 */
	public static boolean isDeclarationValid(TaxReturn formdata)
	{
		if(formdata == null)
		{
			return false;
		}

		if(formdata.getDocument() == null)
		{
			return false;
		}

		if(formdata.getDocument().getElement("StaticElements") == null)
		{
			return false;
		}

		if(formdata.getDocument().getElement("StaticElements").getElement("MDT_NArt") == null)
		{
			return false;
		}

		return true;
	}
}

/*
 * Holds one PDF attachment's source together with the title, subtitle, description and date shown
 * for it, and opens the PDF only when asked. getDocument loads the document from the source's
 * local file on first use and caches it for later calls. destruct closes that cached document, and
 * finalize calls destruct when the object is collected. The date is rendered as a dotted day,
 * month and year string, or null when absent.
 */
package ch.talterio.jastine.attachments.preview;

import ch.talterio.jastine.persistence.JstCauseException;
import ch.talterio.jastine.persistence.file.PdfSource;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.types.date.JfwCalendar;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF document for which some attachment meta-info should be shown
 */
public class AttachmentPresentable implements Destructible {

	//
	// Constants ---------------------------------------------------------------------------------------------------
	//

	static final Logger logger = Logger.getLogger("jastine.gui.attachments.JstAttachmentsPresentable");
	
	//
	// Attributes --------------------------------------------------------------------------------------------------
	//

	private PdfSource file;
	private String title;
	private String subtitle;
	private String description;
	private JfwCalendar date;
	/**
	 * Cached loaded document; null until getDocument succeeds, and closed by destruct.
	 */
	private PDDocument document;
	
	//
	// Constructors ------------------------------------------------------------------------------------------------
	//
	
	public AttachmentPresentable(PdfSource file, String title, String subtitle, String description, JfwCalendar date) {
		super();
		this.file = file;
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
		this.date = date;
	}
	
	//
	// Public Methods ----------------------------------------------------------------------------------------------
	//
	
	public PdfSource getFile() {
		return file;
	}
	
	/**
	 * Loads on the first call and returns the same instance afterwards; on IOException or
	 * JstCauseException it logs the source path, leaves the cache null so a later call tries
	 * again, and rethrows the exception to the caller.
	 */
	public PDDocument getDocument() throws IOException, JstCauseException {
		if (document == null) {
			try {
				document = PDDocument.load(file.getLocalFile());
			} catch (IOException ex) {
				logger.error("Could not open PDF-Document:" + file.getFile().getAbsolutePath(), ex);
				document = null;
				throw ex;
			} catch (JstCauseException ex) {
				logger.error("Could not open PDF-Document (JstCause):" + file.getFile().getAbsolutePath(), ex);
				document = null;
				throw ex;
			}
		}
		return document;
	}

	
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}
	
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns null when no date was given; otherwise two-digit day and month and a four-digit year
	 * separated by dots.
	 */
	public String getFormattedDate() {
		if (date != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
			// Formatting through the stored calendar makes its time zone and fields apply instead
			// of the formatter's default calendar.
			formatter.setCalendar(date);
			return formatter.format(date.getTime());
		}
		return null;
	}
	
	
	//
	// Destructor --------------------------------------------------------------------------------------------------
	//
	
	@Override
	protected void finalize() throws Throwable {
		// Closes the document if the owner never called destruct before the object was collected.
		destruct();
		super.finalize();
	}
	
	@Override
	public void destruct() {
		// Nothing to close when getDocument never succeeded; a failed close is only logged as a
		// warning and not rethrown, and the field is not cleared.
		if (document != null) {
			try {
				document.close();
			} catch (IOException e) {
				logger.warn("Could not properly close PDDocument", e);
			}
		}
	}
}

/*
 * Adds user-chosen files as attachments to the list held by an AttachmentContext, and reports each
 * added or replaced attachment to an AttachmentListener. addAttachments first turns the file into
 * a PDF if needed, counts its pages and checks for earlier copies. It then offers a SplitterDialog
 * for files with more than one page, or wraps the whole file in a single SplitItem after a size
 * and page-count warning. Each complete SplitItem becomes an Attachment, and any equal existing
 * one is removed and discarded first. updateAttachment runs the same split step on an attachment
 * that already exists, then calls attachmentsChanged. BusyState is keyed on this instance and
 * cleared on each early return.
 */
package ch.talterio.jastine.pub.gr.jur.attachments;

import ch.talterio.jastine.attachment.AttachmentException;
import ch.talterio.jastine.attachment.model.Attachment;
import ch.talterio.jastine.persistence.document.AttachmentContext;
import ch.talterio.jastine.conversion.ConversionPreviewDialog;
import ch.talterio.jastine.conversion.PdfConverter;
import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.model.BeilageTypen;
import ch.talterio.jastine.pub.gr.jur.attachments.splitter.SplitterDialog;
import ch.talterio.jastine.pub.gr.jur.attachments.splitter.model.AttachmentPager;
import ch.talterio.jastine.pub.gr.jur.attachments.splitter.model.SplitItem;
import ch.talterio.jastine.pub.gr.jur.attachments.splitter.model.SplitState;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.error.JfwException;
import ch.talterio.jfw.data.KeyedItem;
import ch.talterio.jfw.util.BusyState;

import java.awt.Window;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

public class AddAttachmentDialog
{
	static final Logger log = Logger.getLogger("jastine.pub.gr.jur.attachments.AddAttachmentDialog");

	/**
	 * Megabyte divisor used for the limits below, so MAX_FILE_SIZE is 10 × 1,048,000 = 10,480,000
	 * bytes.
	 */
	public static final int BYTES_PER_MB = 1048000;
	public static final int MAX_FILE_SIZE = 10 * BYTES_PER_MB;
	public static final int MAX_PAGE_COUNT = 10;
	/**
	 * Divisor that turns a byte count into the megabyte figure shown in the size warning; it
	 * equals BYTES_PER_MB.
	 */
	public static final int SIZE_WARNING_UNIT = (int) (1.00 * BYTES_PER_MB);
	public static final int SIZE_LIMIT_WARNING = (int) (1.50 * BYTES_PER_MB);
	public static final int MAX_SIZE_BYTES = 10 * BYTES_PER_MB;

	// Model
	private AttachmentContext model;
	/**
	 * Receives attachmentAdded once for each attachment put into the model, and attachmentsChanged
	 * after a successful updateAttachment.
	 */
	private AttachmentListener listener;

	/**
	 * Loaded once in the constructor and used to map each SplitItem's type key to a type via
	 * getFromKey.
	 */
	private BeilageTypen attachmentTypes;
    private Window owner;
	
	public AddAttachmentDialog(AttachmentContext model, AttachmentListener listener,
	    Window owner)
	{
		super();
		this.model = model;
		this.listener = listener;
		attachmentTypes = BeilageTypen.load();
        this.owner = owner;
	}

	public BeilageTypen getAttachmentTypes()
	{
		return attachmentTypes;
	}
	
	/**
	 * Matches the name case-insensitively against six extensions, so "SCAN.PDF" is accepted but a
	 * name ending in ".tiff" is not.
	 */
	public static boolean isSupportedFile(String f)
	{
		if (f.toLowerCase().endsWith(".pdf") || f.toLowerCase().endsWith(".bmp")
		    || f.toLowerCase().endsWith(".jpg") || f.toLowerCase().endsWith(".jpeg")
		    || f.toLowerCase().endsWith(".png") || f.toLowerCase().endsWith(".tif"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Any Throwable while loading or counting gives 0, and callers treat 0 as an unreadable or
	 * non-PDF file and abort with a format error.
	 */
	private int countPages(File file)
	{
		int pageCount = 0;
		PDDocument doc = null;
		try
		{
			doc = PDDocument.load(file);
			pageCount = doc.getNumberOfPages();
			doc.close();
		}
		catch (Throwable e)
		{
			pageCount = 0;
		}
		finally
		{
			// Reached on both paths, so a document that loaded but then failed is still closed,
			// and errors from close are ignored.
			if (doc != null)
			{
				try
				{
					doc.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return pageCount;
	}

	public boolean updateAttachment(Attachment attachment, TableRow abraRef, String documentFile, int sequence,
	    String documentTitle, Window parent)
	{
		// Split an existing attachment into new attachments
		File newFile = null;
		// A null attachment skips the splitter and returns false after a generic add-error
		// message.
		if (attachment != null)
		{

			try
            {
				// If the checked file cannot be obtained, only the stack trace is printed and
				// newFile stays null.
				newFile = attachment.getCheckedFile();
            }
            catch (AttachmentException e)
            {
	            e.printStackTrace();
            }

			// Seiten zählen
			int pageCount = countPages(newFile);
			if (pageCount == 0)
			{
				MessageBox.showMessage(parent, JfwApplication.thisApp.getAppTitle(), "attachments.addeditdialog.fileaddformaterror");
				BusyState.setBusy(this, false);
				return false;
			}
			
			List<SplitItem> results = new LinkedList<SplitItem>();
			// Stays 2 when the pager or dialog throws, which falls into the else branch and
			// returns false, the same as a cancelled splitter.
			int selection = 2;
			AttachmentPager splitModel = null;
			try {
				splitModel = new AttachmentPager(newFile, documentTitle, sequence);
				selection = new SplitterDialog(getOwner(), splitModel).showDialog();
			}
			catch (Exception e)
			{
				log.error("PDF SplitterModel kann nicht erzeugt werden.", e);
			}
			// A result of 1 is the only one that applies the split items. The attachment being
			// split stays in the model unless one of the new parts is equal to it.
			if (selection == 1)
			{
				results = splitModel.getSplitItems();
				for (SplitItem result : results)
				{
					// Only items the splitter marked COMPLETE and that carry a file become
					// attachments. Other items are skipped without a message.
					if (result.getState() == SplitState.COMPLETE)
					{
						if (result.getFile() != null)
						{
							Attachment attachment1 = null;
							try
							{
								attachment1 = new Attachment(result.getFile());
							}
							catch (AttachmentException e2)
							{
								MessageBox.showMessage(parent, JfwApplication.thisApp.getAppTitle(), "attachments.addeditdialog.fileadderror");
								BusyState.setBusy(this, false);
								return false;
							}
							
							// Remove an existing equal attachment
							Attachment existingAttachment = findExisting(attachment1);
							if (existingAttachment != null)
							{
								Attachment existing = existingAttachment;
								model.getAttachments().remove(existing);
								// discard the replaced attachment
								existing.discard();
							}
							BusyState.setBusy(this, false);
							
							// Add the sole file to the list
							model.getAttachments().add(attachment1);
							listener.attachmentAdded(attachment1, existingAttachment, result.getPageCount().intValue(), result.getFilenameEnd(),
							    attachmentTypes.getFromKey(result.getTypeKey()));
						}
					}
				}
			}
			else
            {
	            return false;
            }
			
		}
		else
		{
			MessageBox.showMessage(parent, JfwApplication.thisApp.getAppTitle(), "attachments.addeditdialog.fileadderror");
			BusyState.setBusy(this, false);
			return false;
		}
		// Only reached when the splitter was confirmed, even if no item was complete.
		listener.attachmentsChanged(attachment, abraRef, model);
		return true;
	}
	
	
	
	public boolean addAttachments(String filename, String attachmentTitle, int attachmentSequence,
	    String principalTitle, Window parent)
	{
		BusyState.setBusy(this, true);
		// 1. Sicherstellen, dass wir eine PDF vorliegen haben
		File newFile = ensurePdf(filename, parent);
		if (newFile == null)
		{
			// Abbruch! Konvertierung fehlgeschlagen
			BusyState.setBusy(this, false);
			return false;
		}
		// Merker, dass die Datei konvertiert wurde
		boolean convertedTopdf = false;
		// ensurePdf returns a File with the same path for PDF input, so inequality means a
		// converted copy was produced.
		if (!newFile.equals(new File(filename)))
		{
			convertedTopdf = true;
		}
		// Seiten zählen
		int pageCount = countPages(newFile);
		if (pageCount == 0)
		{
			MessageBox.showMessage(JfwApplication.thisApp.getMainWindow(), JfwApplication.thisApp.getAppTitle(), "attachments.addeditdialog.fileaddformaterror");
			BusyState.setBusy(this, false);
			return false;
		}
		
		/*
		 * Prüfen, ob die Datei oder Bestandteile davon schon eingelesen wurden.
		 */
		boolean addMultiFlag = false;
		// The duplicate check and the split question both apply only to files with more than one
		// page. Single-page files go straight to the size warning.
		if (pageCount > 1)
		{
			Attachment att = null;
			try
			{
				att = new Attachment(newFile);
			}
			catch (AttachmentException e1)
			{
				MessageBox.showMessage(parent, JfwApplication.thisApp.getAppTitle(), "attachments.addeditdialog.fileadderror");
				BusyState.setBusy(this, false);
				return false;
			}
			if (isDuplicate(att, pageCount))
			{
				int result = MessageBox.showOptionDialog(parent, JfwApplication.thisApp.getAppTitle(),
				    "attachments.addeditdialog.alreadyexistsMulti", null, JOptionPane.QUESTION_MESSAGE,
				    JOptionPane.YES_NO_OPTION, null, Integer.valueOf(1), null, null, null, null);
				// Answer 0 (yes) continues and sets addMultiFlag. This suppresses the per-item
				// "already exists" question later, so matching attachments are replaced silently.
				if (result == 0)
				{
					// Weiter
					addMultiFlag = true;
				}
				else
				{
					BusyState.setBusy(this, false);
					return false;
				}
			}
		}
		// Jetzt den Splitter öffnen falls gewünscht und verfügbar
		List<SplitItem> results = new LinkedList<SplitItem>();
		int selection = 0;
		boolean splitSelected = false;
		if (pageCount > 1)
		{
			selection = MessageBox.showConfirmDialog(parent, JfwApplication.thisApp.getAppTitle(), "attachments.splitter.splitquestion", new String[]
			  { attachmentTitle, JfwApplication.thisApp.getAppTitle() }, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			// Choosing yes shows the splitter. If the splitter is cancelled or fails to open,
			// splitSelected is reset and the file is added whole, as if splitting had been
			// declined.
			if (selection == 0)
			{
				splitSelected = true;
				selection = 2;
				// Show Splitter here
				AttachmentPager splitModel= null;
				try
				{
					splitModel = new AttachmentPager(newFile, principalTitle, attachmentSequence);
					selection = new SplitterDialog(getOwner(), splitModel).showDialog();
				}
				catch (Exception e)
				{
					log.error("PDF SplitterModel kann nicht erzeugt werden.", e);
				}
				if (selection == 1)
				{
					results = splitModel.getSplitItems();
				}
				else
				{
					splitSelected = false;
				}
			}
		}
		if (!splitSelected)
		{
			// confirmLargeFile returns true when the user cancels, which aborts before anything is
			// added.
			if (confirmLargeFile(pageCount, newFile, parent))
			{
				BusyState.setBusy(this, false);
				return false;
			}
			// Create a single split item
			SplitItem result = new SplitItem(0);
			result.setFile(newFile, pageCount);
			result.setState(SplitState.COMPLETE);
			result.setTitle(principalTitle);
			result.setSequence(attachmentSequence);
			results.add(result);
		}
		for (SplitItem result : results)
		{
			if (result.getState() == SplitState.COMPLETE)
			{
				if (result.getFile() != null)
				{
					Attachment att = null;
					try
					{
						att = new Attachment(result.getFile());
					}
					catch (AttachmentException e2)
					{
						MessageBox.showMessage(parent, JfwApplication.thisApp.getAppTitle(), "attachments.addeditdialog.fileadderror");
						BusyState.setBusy(this, false);
						return false;
					}
					
					// Remove an existing equal attachment
					Attachment existingAttachment = findExisting(att);
					if (existingAttachment != null)
					{
						boolean existingMsg = false;
						if (!addMultiFlag)
						{
							// Any answer other than 0 aborts the whole method. Items added in
							// earlier passes of this loop stay in the model and have already been
							// reported to the listener.
							existingMsg = MessageBox.showOptionDialog(parent, JfwApplication.thisApp.getAppTitle(),
							    "attachments.addeditdialog.alreadyexists", null, JOptionPane.QUESTION_MESSAGE,
							    JOptionPane.YES_NO_OPTION, null, Integer.valueOf(1), null, null, null,
							    null) != 0;
						}
						if (existingMsg)
						{
							BusyState.setBusy(this, false);
							return false;
						}
					}
					if (existingAttachment != null)
					{
						Attachment existing = existingAttachment;
						model.getAttachments().remove(existing);
						// discard the replaced attachment
						existing.discard();
					}
					BusyState.setBusy(this, false);
					
					// The conversion confirmation and preview are offered only for a single
					// unsplit file that was converted from another format.
					if (!splitSelected && convertedTopdf)
					{
						// Die Datei wurde vom System konvertiert! Dem Benutzer die
						// Konvertierung bestätigen lassen.
						if (MessageBox.showOptionDialog(parent, JfwApplication.thisApp.getAppTitle(), "attachments.addeditdialog.convert2pdf", null,
						    JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, Integer.valueOf(0),
						    null, null, null, null) == 0)
						{
							// Jetzt werden wir dem User den Konvertierer anzeigen
							ConversionPreviewDialog conversionPreviewDialog = new ConversionPreviewDialog(
							    parent, principalTitle + " - " + attachmentTitle, newFile, new File(filename));
							conversionPreviewDialog.showDialog();
							// Nun müssen wir erneut ein Attachment erzeugen
							try
							{
								// The Attachment is built again from the same file after the
								// preview dialog has closed, replacing the one created before the
								// dialog.
								att = new Attachment(result.getFile());
							}
							catch (AttachmentException e2)
							{
								MessageBox.showMessage(parent, JfwApplication.thisApp.getAppTitle(), "attachments.addeditdialog.fileadderror");
								BusyState.setBusy(this, false);
								return false;
							}
						}
					}
					
					// Add the sole file to the list
					model.getAttachments().add(att);
					listener.attachmentAdded(att, existingAttachment, result.getPageCount().intValue(), result.getFilenameEnd(),
					    attachmentTypes.getFromKey(result.getTypeKey()));
				}
			}
		}
		// Returns true even when no item was complete and nothing was added.
		return true;
	}

	

	/**
	 * Names not ending in ".pdf" (any case) are converted by PdfConverter. On a conversion failure
	 * a message is shown, with a separate text when the cause is an OutOfMemoryError, and null is
	 * returned.
	 */
	public static File ensurePdf(String filename, Window parent)
	{
		File f = new File(filename);
		File convertedFile = null;
		if (!f.getName().toLowerCase().endsWith(".pdf"))
		{
			try
			{
				convertedFile = (new PdfConverter())
				    .convert(f, true);
				return convertedFile;
			}
			catch (JfwException e)
			{
				// if OutOfMemory, provide more feedback.
				if (e.getCause() instanceof java.lang.OutOfMemoryError)
				{
					MessageBox.showMessage(parent, JfwApplication.thisApp.getAppTitle(),
					    "attachments.addeditdialog.convert2pdf2large");
				}
				else
					MessageBox.showMessage(parent, JfwApplication.thisApp.getAppTitle(),
					    "attachments.addeditdialog.convert2pdferror");
				
				return convertedFile;
			}
		}
		else
		{
			return f;
		}
	}

	public Attachment findExisting(Attachment att)
	{
		// Linear scan that returns the first attachment equal to att by equals. The double cast
		// treats the model's collection as Attachments.
		Iterator<Attachment> it = ((Collection<Attachment>) (Collection) model.getAttachments()).iterator();
		while (it.hasNext())
		{
			Attachment i = it.next();
			if (i.equals(att))
			{
				return i;
			}
		}
		return null;
	}
	
	/**
	 * Warns about a file that is too large or has too many pages.
	 * 
	 * @param pageCount
	 * @param newFile
	 * @param parent
	 * @return true if the user cancels
	 */
	public static boolean confirmLargeFile(int pageCount, File newFile, Window parent)
	{
			// Give a warning if the file size exceeds the limit
			if (newFile.length() > MAX_FILE_SIZE)
			{
				// For example, 12,000,000 bytes / 1,048,000 ≈ 11.45 shows as "11.5" with pattern
				// "0.#", and 15,720,000 bytes shows as "15". The decimal separator follows the
				// default locale.
				double mb = ((double) newFile.length() / SIZE_WARNING_UNIT);
				DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();

				df.applyPattern("0.#");
				String mbstr = df.format(mb);
				int result = MessageBox.showOptionDialog(parent, JfwApplication.thisApp.getAppTitle(),
				    "attachments.addeditdialog.filesizewarning", new String[]
					  { mbstr }, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
				    Integer.valueOf(1), null, null, null, null);
				// Only option 0 (OK) lets the add continue. Cancel or closing the dialog returns
				// true.
				if (result == 0)
				{
					return false;
				}
			}
			else if (pageCount > MAX_PAGE_COUNT)
			{
				int result = MessageBox.showOptionDialog(parent, JfwApplication.thisApp.getAppTitle(),
				    "attachments.addeditdialog.filepagecountwarning", new String[]
					  { String.valueOf(pageCount) }, JOptionPane.INFORMATION_MESSAGE,
				    JOptionPane.OK_CANCEL_OPTION, null, Integer.valueOf(1), null, null,
				    null, null);
				if (result == 0)
				{
					return false;
				}
			}
			else
				return false;
			return true;
	}
	
	private boolean isDuplicate(Attachment att, int pageCount)
	{
		// First, check if the file already exists
		// In case that a pdf or tiff document will be split into multiple
		// parts, we need to check this in the following way:
		// - the other file name must end with the file name of 'att'
		// - the other file name must start with three digits followed
		// by '_' (e.g. 001_xyz.pdf)
		Iterator<Attachment> it = ((Collection<Attachment>) (Collection) model.getAttachments()).iterator();
		while (it.hasNext())
		{
			Attachment i = it.next();
			// An equal attachment counts as a duplicate whatever the page count.
			if (i.equals(att))
			{
				return true;
			}
			else if (pageCount > 1)
			{
				// Optional, nur für die Multi-Files...
				if (i.getFileName().length() > 4)
				{
					String thefilenameEnd = att.getFileName().toLowerCase();
					String theFilename = i.getFileName().toLowerCase();
					if (!theFilename.endsWith(thefilenameEnd))
					{
						continue;
					}
					// Nun, der Name endet mit filenameEnd, folglich auch die folgende
					// Untersuchung...
					if (theFilename.substring(3, 4).equals("_")
					    && theFilename.substring(0, 3).matches("\\d+"))
					{
						// Restlichen Dateinamen auslesen
						String rest = theFilename.substring(4, theFilename.length());
						if (rest != null && rest.equalsIgnoreCase(thefilenameEnd))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

    /**
     * @return the owner
     */
    private Window getOwner()
    {
        // Used as the parent of the SplitterDialog, while the other message boxes use the parent
        // passed to each method.
        return owner;
    }
	
}

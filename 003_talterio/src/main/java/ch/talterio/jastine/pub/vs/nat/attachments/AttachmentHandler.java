/*
 * Brings files into the attachment list of an AppContext and shows them in an AttachmentPanel.
 * addFiles turns non-PDF input into a PDF and reads the page count with PDFBox. It then checks for
 * duplicate names, may hand EStA files to the EStA handler, and may open the SplitterDialog to cut
 * the PDF into parts. For each complete part it adds one Attachment to the context's collection
 * and to the panel's tree. updateAttachment runs the splitter over an existing attachment and
 * replaces that attachment with the parts. The busy indicator is switched on at the start of
 * addFiles, and each failure path switches it off before returning.
 */
package ch.talterio.jastine.pub.vs.nat.attachments;

import ch.talterio.client.ClientApplication;
import ch.talterio.feature.state.FeatureState;
import ch.talterio.esta.EStADetector;
import ch.talterio.jfw.codes.CodeTable;
import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.model.ModelException;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.pdf.PdfConverter;
import ch.talterio.jastine.pdf.PdfViewerDialog;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.splitter.SplitterDialog;
import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.PartState;
import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.SplitterModel;
import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.SplitterPart;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.codes.CodeEntry;
import ch.talterio.jfw.error.FrameworkException;
import ch.talterio.jfw.tools.BusyIndicator;

import java.awt.Window;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Holds one context and one panel for its whole life; the BeilageTypen code table is loaded once
 * in the constructor.
 */
public class AttachmentHandler {

	static final Logger log = Logger.getLogger("jastine.pub.tg.nat.attachments.AttachmentHandler");

	public static final int PER_PAGE_SIZE_LIMIT = 1048000; // ~1 MB
	public static final int LARGE_FILE_SIZE_LIMIT = 10480000;
	/**
	 * confirmLargeFile judges documents with fewer pages than this per page, and documents with
	 * this many pages or more by total size.
	 */
	public static final int PAGE_COUNT_THRESHOLD = 10;
	public static final int PER_PAGE_SIZE_LIMIT_ALT = 1048000;
	/**
	 * Byte limit that confirmLargeFile applies to a one-page file.
	 */
	public static final int SINGLE_FILE_SIZE_LIMIT = 1572000;
	/**
	 * Total byte limit that confirmLargeFile applies to documents of PAGE_COUNT_THRESHOLD pages or
	 * more; confirmLargeFile reads the _ALT constants.
	 */
	public static final int LARGE_FILE_SIZE_LIMIT_ALT = 10480000;

	/**
	 * The context whose attachment collection is edited; local PDDocument variables are also named
	 * document and shadow this field, so the code reaches the context through this.document.
	 */
	private AppContext document;
	private AttachmentPanel attachmentPanel;
	/**
	 * Maps a part's type key to the CodeEntry the panel stores with the attachment.
	 */
	private CodeTable beilageTypes;

	public AttachmentHandler(AppContext document, AttachmentPanel attachmentPanel) {
		this.document = document;
		this.attachmentPanel = attachmentPanel;
		beilageTypes = CodeTable.load("BeilageTypen");
	}

	public CodeTable getBeilageTypes() {
		return beilageTypes;
	}

	/**
	 * The check ignores case and matches on the ending only, so "Scan.JPG" passes and "scan.gif"
	 * does not. A null name throws a NullPointerException.
	 */
	public static boolean isSupportedFile(String filename) {
		if (!filename.toLowerCase().endsWith(".pdf") && !filename.toLowerCase().endsWith(".bmp")
				&& !filename.toLowerCase().endsWith(".jpg") && !filename.toLowerCase().endsWith(".jpeg")
				&& !filename.toLowerCase().endsWith(".png") && !filename.toLowerCase().endsWith(".tif")) {
			return false;
		} 
		return true;
	}

	/**
	 * Returns 0 on any failure, including an unreadable or non-PDF file. The finally block closes
	 * the document again, which releases it if counting threw after a successful load; errors from
	 * that close are ignored.
	 */
	private int countPages(File file) {
		PDDocument document = null;
		try {
			document = PDDocument.load(file);
			int pageCount = document.getNumberOfPages();
			document.close();
			return pageCount;
		} catch (Throwable e) {
			return 0;
		} finally {
			if (document != null) {
				try {
					document.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Lets the user split the file behind itemToUpdate, adds each complete part as a new
	 * attachment, and then removes the original attachment and its tree row. Returns false if the
	 * item is null, the file is not a readable PDF, or the splitter is not confirmed.
	 */
	public boolean updateAttachment(Attachment itemToUpdate, TableRow entryToMove, String shortName, int beilageType,
			String fileName, boolean inLeistungsdossier, Window parent) {
		File file = null;

		// Without an item there is no file to split, so an error is shown and the busy indicator
		// is cleared.
		if (itemToUpdate == null) {
			MessageDialogs.showMessage(parent, Application.getInstance().getName(), "attachments.addeditdialog.fileadderror");
			BusyIndicator.setBusy(this, false);
			return false;
		}

		try {
			file = itemToUpdate.getFile();
		} catch (ModelException e1) {
			e1.printStackTrace();
		}

		// ---------------------------------
		// Anzahl Seiten der Datei prüfen
		// ---------------------------------

		PDDocument document = null;
		// The load only proves that the file is a readable PDF; the page count is thrown away.
		try {
			document = PDDocument.load(file);
			document.getNumberOfPages();
			document.close();
		} catch (Throwable e) {
			MessageDialogs.showMessage(parent, Application.getInstance().getName(), "attachments.addeditdialog.fileaddformaterror");
			BusyIndicator.setBusy(this, false);
			return false;
		} finally {
			if (document != null) {
				try {
					document.close();
				} catch (Exception e) {
				}
			}
		}
		
		// Seiten splitten
		List parts = new LinkedList();
		SplitterModel splitterModel = null;
		// Starts at 2, so a failure while building the model or the dialog counts as "not
		// confirmed". Only a result of 1 goes on to add parts.
		int selection = 2;
		try {
			splitterModel = new SplitterModel(file, fileName, beilageType);
			selection = new SplitterDialog(Start.getInstance().getMainFrame(), splitterModel)
					.showDialog();
		} catch (Exception e) {
			log.error("PDF SplitterModel kann nicht erzeugt werden.", e);
		}
		if (selection == 1) {
			parts = splitterModel.getParts();
		} else
			return false;

		// Aus allen angefügten Dokumente ein Attachment erzeugen
		for (final SplitterPart part : (List<SplitterPart>) parts) {
			if (part.getState() == PartState.COMPLETE && part.getFile() != null) {

				// neue Attachment erzeugen
				Attachment attachment = null;
				try {
					attachment = new Attachment(part.getFile());
				} catch (ModelException e) {
					MessageDialogs.showMessage(parent, Application.getInstance().getName(), "attachments.addeditdialog.fileadderror");
					BusyIndicator.setBusy(this, false);
					return false;
				}

				// Prüfen ob Objekt schon existiert, falls ja, dann den
				// Inhalt übernehmen
				Attachment oldAttachment = null;
				// An existing attachment with the same file is replaced without asking, unlike in
				// addFiles.
				oldAttachment = findAttachment(attachment);
				if (oldAttachment != null) {
					this.document.getAttachments().remove(oldAttachment);
					oldAttachment.dispose();
				}

				BusyIndicator.setBusy(this, false);

				// Attachment dem Dossier hinzufügen
				this.document.getAttachments().add(attachment);
				// The part supplies the parent type code, the short name and the type key; the key
				// is resolved to a CodeEntry through beilageTypes.
				attachmentPanel.addAttachment(attachment, oldAttachment, part.getParentTypeCode().intValue(),
						part.getShortName(), beilageTypes.getFromKey(part.getTypeKey()), inLeistungsdossier);
			}
		}

		// The original is removed only after every part has been added. The tree entry is removed
		// through entryToMove, not by looking up the attachment.
		attachmentPanel.removeAttachment(itemToUpdate, entryToMove, this.document);

		return true;
	}

	// ////////////////////
	// ADD FILES
	// ////////////////////

	public boolean addFiles(String pathName, String shortFilename, int beilageType, String caption,
			boolean inLeistungsdossier, Window parent) {
		// Every early return below clears this flag again. On the success path it is cleared just
		// before each part is added.
		BusyIndicator.setBusy(this, true);

		// Returns the input file itself for ".pdf" names, a new converted file for other names, or
		// null after the converter has already shown its error message.
		File file = convertToPdf(pathName, parent);

		// ---------------------------------
		// Wenn die Konvertierung fehlgeschlagen ist, wird hier schon beendet
		// ---------------------------------

		if (file == null) {
			BusyIndicator.setBusy(this, false);
			return false;
		}

		// ---------------------------------
		// Konvertierung durchgefuehrt oder nicht?
		// ---------------------------------

		boolean convertedFile = false;
		// Converting "scan.png" yields a different File, so convertedFile becomes true; "a.pdf"
		// comes back as the same path, so it stays false.
		if (!file.equals(new File(pathName))) {
			convertedFile = true;
		}

		// ---------------------------------
		// Anzahl Seiten der Datei prüfen
		// ---------------------------------

		PDDocument document = null;
		int pageCount = 0;
		try {
			// Any failure to open the file as a PDF ends the method with a format error. The page
			// count read here drives the duplicate check, the split question and the size check.
			document = PDDocument.load(file);
			pageCount = document.getNumberOfPages();
			document.close();
		} catch (Throwable e) {
			MessageDialogs.showMessage(parent, Application.getInstance().getName(), "attachments.addeditdialog.fileaddformaterror");
			BusyIndicator.setBusy(this, false);
			return false;
		} finally {
			if (document != null) {
				try {
					document.close();
				} catch (Exception e) {
				}
			}
		}

		// ---------------------------------
		// Überprüfen, ob datei schon vorhanden
		// ---------------------------------

		boolean multiInput = false;
		// A document with zero pages skips the duplicate check.
		if (pageCount >= 1) {

			// ---------------------------------
			// Neue Attachment des Objekts erstellen
			// ---------------------------------

			Attachment newAttachment = null;
			try {
				newAttachment = new Attachment(file);
			} catch (ModelException e1) {
				MessageDialogs.showMessage(parent, Application.getInstance().getName(), "attachments.addeditdialog.fileadderror");
				BusyIndicator.setBusy(this, false);
				return false;
			}

			// ---------------------------------
			// Duplikat?
			// ---------------------------------
			if (isDuplicate(newAttachment, pageCount)) {

				// Bereits vorhandene EStA-Datei: abbrechen
				if (attachmentPanel.findEStAFile(newAttachment.getFileName()) != null) {
					MessageDialogs.showWarning(parent, Application.getInstance().getName(), "_EStA.dialog.existingEStA");
					BusyIndicator.setBusy(this, false);
					return false;
				}

				// ---------------------------------
				// Datei already exists... continue?
				// ---------------------------------
				if (MessageDialogs.showOptionDialog(parent, Application.getInstance().getName(),
						"attachments.addeditdialog.alreadyexistsMulti", null, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, Integer.valueOf(1), null,
						null, null, null) != JOptionPane.YES_OPTION) {
					BusyIndicator.setBusy(this, false);
					return false;
				}
				// With multiInput set, the per-part loop below does not ask its own overwrite
				// question, because the user already agreed here.
				multiInput = true;
			}
		}

		// EStA-Datei: Einfügen im EStA-Modul anbieten
		if (offerEStAInsert(beilageType, file, parent)) {
			// An accepted EStA file goes to the EStA handler in a later event-queue task. The
			// method returns true without adding an attachment itself.
			final File eStAFile = file;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ClientApplication.getInstance().getEStAHandler().insertFile(eStAFile, false);
				}
			});
			BusyIndicator.setBusy(this, false);
			return true;
		}

		// ---------------------------------
		// Seiten splitten
		// ---------------------------------

		List parts = new LinkedList();
		boolean splitterShown = false;
		// Only multi-page documents are offered the splitter; a one-page file always becomes a
		// single part.
		if (pageCount > 1) {
			int splitSelection = MessageDialogs.showQuestion(parent, Application.getInstance().getName(),
					"attachments.splitter.splitquestion", new String[] { shortFilename, Application.getInstance().getName() },
					JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			if (splitSelection == JOptionPane.YES_OPTION) {
				SplitterModel splitterModel = null;
				// As in updateAttachment, 2 means "not confirmed" if the model or dialog cannot be
				// built.
				int selection = 2;
				try {
					splitterModel = new SplitterModel(file, caption, beilageType);
					splitterShown = true;
					selection = new SplitterDialog(Start.getInstance().getMainFrame(), splitterModel)
							.showDialog();
				} catch (Exception e) {
					log.error("PDF SplitterModel kann nicht erzeugt werden.", e);
				}

				// If the splitter is cancelled or fails, splitterShown becomes false again and the
				// whole file is added as one part.
				if (selection == 1) {
					parts = splitterModel.getParts();
				} else
					splitterShown = false;
			}
		}

		// ---------------------------------
		// Für alle angefügten Dokumente ein Attachment erzeugen
		// ---------------------------------

		if (!splitterShown) {
			// A true result means the user cancelled the size warning. This check runs only for
			// unsplit files.
			boolean largeAttachment = confirmLargeFile(pageCount, file, parent);
			if (largeAttachment) {
				BusyIndicator.setBusy(this, false);
				return false;
			}
			// The single part covers the whole file, with the caption and type the caller chose.
			SplitterPart part = new SplitterPart(0);
			part.setFile(file, pageCount);
			part.setState(PartState.COMPLETE);
			part.setShortName(caption);
			part.setTypeCode(beilageType);
			parts.add(part);
		}
		
		for (final SplitterPart part : (List<SplitterPart>) parts) {
			if (part.getState() == PartState.COMPLETE && part.getFile() != null) {

				// neue Attachment erzeugen
				Attachment attachment = null;
				try {
					attachment = new Attachment(part.getFile());
				} catch (ModelException e) {
					MessageDialogs.showMessage(parent, Application.getInstance().getName(), "attachments.addeditdialog.fileadderror");
					BusyIndicator.setBusy(this, false);
					return false;
				}

				// Prüfen ob Objekt schon existiert, falls ja, dann den
				// Inhalt übernehmen
				Attachment oldAttachment = null;
				oldAttachment = findAttachment(attachment);
				if (oldAttachment != null) {
					// Answering no aborts the whole method. Parts added in earlier passes of the
					// loop stay in the context and the panel.
					if (!multiInput && MessageDialogs.showOptionDialog(parent, Application.getInstance().getName(),
							"attachments.addeditdialog.alreadyexists", null, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, Integer.valueOf(1), null,
							null, null, null) != JOptionPane.YES_OPTION) {
						BusyIndicator.setBusy(this, false);
						return false;
					}
				}

				if (oldAttachment != null) {
					this.document.getAttachments().remove(oldAttachment);
					oldAttachment.dispose();
				}

				BusyIndicator.setBusy(this, false);

				// bei convertierung nachfragen ob das convertierte file
				// hinzugefuegt werden soll
				if (!splitterShown && convertedFile
						&& MessageDialogs.showOptionDialog(parent, Application.getInstance().getName(),
								"attachments.addeditdialog.convert2pdf", null, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, Integer.valueOf(0),
								null, null, null, null) == JOptionPane.YES_OPTION) {
					String entryTitle = caption
							+ " - " + shortFilename;
					new PdfViewerDialog(parent,
							entryTitle, file,
							new File(pathName)).showDialog();
					
					// Attachment nach dem Dialog neu erzeugen
					try {
						// The attachment is rebuilt from the part's file after the viewer closes,
						// so the object that is added is made from the file as it stands then.
						attachment = new Attachment(part.getFile());
					} catch (ModelException e) {
						MessageDialogs.showMessage(parent, Application.getInstance().getName(), "attachments.addeditdialog.fileadderror");
						BusyIndicator.setBusy(this, false);
						return false;
					}
				}

				// Attachment dem Dossier hinzufügen
				this.document.getAttachments().add(attachment);
				attachmentPanel.addAttachment(attachment, oldAttachment, part.getParentTypeCode().intValue(),
						part.getShortName(), beilageTypes.getFromKey(part.getTypeKey()), inLeistungsdossier);
			}
		}
		// Also returns true when no part was COMPLETE, in which case nothing was added.
		return true;
	}

	/**
	 * Bietet an, die Datei als EStA einzufügen, wenn der Beilagetyp passt und
	 * die Datei als EStA erkannt wird. Liefert true, wenn der Benutzer zustimmt.
	 */
	public boolean offerEStAInsert(int beilageType, File file, Window parent) {
		// In the fiduciary mode EStA insertion is never offered.
		if (FeatureState.getInstance().isEnabled(false))
			return false;

		// The entries with keys 3, 19, 20 and 23 are looked up, but the comparison below uses
		// their ids, not the keys.
		CodeTable beilageTyp = CodeTable.load("BeilageTypen");
		CodeEntry typeEntry3 = beilageTyp
				.getFromKey(3);
		CodeEntry typeEntry19 = beilageTyp
				.getFromKey(19);
		CodeEntry typeEntry20 = beilageTyp
				.getFromKey(20);
		CodeEntry typeEntry23 = beilageTyp
				.getFromKey(23);

		boolean isValidBeilageType = beilageType == typeEntry3.getId()
				|| beilageType == typeEntry20.getId()
				|| beilageType == typeEntry19.getId()
				|| beilageType == typeEntry23.getId();

		if (!isValidBeilageType)
			return false;

		// Content detection runs only after the type matches, and the user is asked only after
		// detection succeeds.
		if (!EStADetector.isEStAFile(file, parent))
			return false;

		// -- Message --
		if (MessageDialogs.showConfirm(parent, "_EStA.ESteuerauszug", "_EStA.dialog.insertEStA",
				JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;

		return true;
	}

	/**
	 * A name ending in ".pdf", in any case, is returned unchanged without checking its content.
	 * Any other file goes through PdfConverter. On a FrameworkException the message depends on
	 * whether its cause is an OutOfMemoryError, and null is returned.
	 */
	public static File convertToPdf(String pathName, Window parent) {
		// ---------------------------------
		// Filetyp unumwandeln
		// ---------------------------------

		File inputFile = new File(pathName);
		File file = null;

		if (inputFile.getName().toLowerCase().endsWith(".pdf")) {
			return inputFile;
		} 
			
		PdfConverter imageConverter = new PdfConverter();
		try {
			file = imageConverter.convert(inputFile, true);
		} catch (FrameworkException ex) {
			// check for out of memory
			if (ex.getCause() instanceof OutOfMemoryError) {
				MessageDialogs.showMessage(parent, Application.getInstance().getName(),
						"attachments.addeditdialog.convert2pdf2large");
			} else {
				MessageDialogs.showMessage(parent, Application.getInstance().getName(),
						"attachments.addeditdialog.convert2pdferror");
			}
		}
		return file;
	}

	/**
	 * Liefert true, wenn die Datei im Verhältnis zur Seitenanzahl zu gross ist
	 * und der Hinweis nicht bestätigt wird.
	 */
	public static boolean confirmLargeFile(int pageCount, File file, Window parent) {
		// Returns true only when a limit is exceeded and the user does not press OK. Example: one
		// page of 2,000,000 bytes exceeds 1,572,000. Five pages of 6,000,000 bytes give 1,200,000
		// per page, which exceeds 1,048,000. Ten or more pages are checked against 10,480,000 in
		// total. A page count of 0 matches no case and returns false.
		if ((pageCount == 1 && file.length() > SINGLE_FILE_SIZE_LIMIT)
				|| (pageCount > 1 && pageCount < PAGE_COUNT_THRESHOLD
						&& file.length() / pageCount > PER_PAGE_SIZE_LIMIT_ALT)
				|| (pageCount > PAGE_COUNT_THRESHOLD - 1 && file.length() > LARGE_FILE_SIZE_LIMIT_ALT)) {
			// The size shown divides by 1,048,000, so 2,000,000 bytes appear as "1.9" with one
			// decimal place; the decimal separator follows the default locale.
			double megabytes = (double) file.length() / PER_PAGE_SIZE_LIMIT_ALT;

			DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
			format.applyPattern("0.#");
			String filesize = format.format(megabytes);

			if (MessageDialogs.showOptionDialog(parent, Application.getInstance().getName(),
					"attachments.addeditdialog.filesizewarning", new String[] { filesize }, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
					Integer.valueOf(1), null, null, null, null) == JOptionPane.OK_OPTION) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Methode, liefert eine vorhandene Attachment, welche dieselbe Datei darstellt.
	 * (Filename gleich)
	 */
	public Attachment findAttachment(Attachment attachment) {
		// Compares with Attachment.equals and returns the first match in the collection's
		// iteration order.
		for (final Attachment item : (Collection<Attachment>) (Collection) document.getAttachments()) {
			if (item.equals(attachment)) {
				return item;
			} 
		}
		return null;
	}

	/**
	 * Prüft, ob bereits eine Attachment mit demselben Dateinamen vorhanden ist,
	 * bei mehreren Seiten auch mit Nummern-Präfix ("123_name").
	 */
	private boolean isDuplicate(Attachment attachment, int pageCount) {
		// Counts as a duplicate if an item is equal to the new attachment or, for multi-page
		// input, if its name is a three-digit prefix plus "_" plus the new name. Example: the
		// existing "001_scan.pdf" against the new "scan.pdf" ends with "scan.pdf", has "_" at
		// index 3 and digits "001", so it is a duplicate. The length check above keeps the
		// substring calls in range.
		for (final Attachment item : (Collection<Attachment>) (Collection) document.getAttachments()) {
			if (item.equals(attachment)) {
				return true;
			} else if (pageCount > 1 && item.getFileName().length() > 4) {
				//check for multi input
				String filenameLow = attachment.getFileName().toLowerCase();
				String itemFilenameLow = item.getFileName().toLowerCase();
				if (itemFilenameLow.endsWith(filenameLow)
						&& itemFilenameLow.substring(3, 4).equals("_")
						&& itemFilenameLow.substring(0, 3).matches("\\d+")) {
					// Drops the four-character prefix; the comparison ignores case, as the
					// lower-casing above does.
					String comparableFile = itemFilenameLow.substring(4, itemFilenameLow.length());
					if (comparableFile != null && comparableFile.equalsIgnoreCase(filenameLow))
						return true;
				}
			}
		}
		return false;
	}
}

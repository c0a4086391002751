/*
 * Imports a user-chosen PDF or image file, or splits an already stored PDF attachment, into
 * attachments of an AttachmentHolder. addFiles converts non-PDF input through convertToPdf and
 * counts pages with PDFBox. It then checks for duplicates and may hand the file to the EStA import
 * instead. Otherwise it offers the SplitterDialog for multi-page files, or falls back to one
 * whole-file attachment after confirmLargeFile. addFromFile goes straight to the splitter for an
 * existing attachment and afterwards asks the panel to replace the source document. Each new
 * attachment replaces an equal one in the owner's list, which is disposed, and is reported to the
 * AttachmentsPanel through addEntry.
 */
package ch.talterio.jastine.pub.gr.nat.attachments;

import ch.talterio.jastine.AppContext;
import ch.talterio.esta.EStAImport;
import ch.talterio.estacheck.EStAChecker;
import ch.talterio.jastine.attachment.AttachmentException;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.conversion.ConversionDialog;
import ch.talterio.jastine.conversion.PdfConverter;
import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.splitter.SplitterDialog;
import ch.talterio.jastine.pub.gr.nat.attachments.model.AttachmentPage;
import ch.talterio.jastine.pub.gr.nat.attachments.model.PageListModel;
import ch.talterio.jastine.pub.gr.nat.attachments.model.PageStatus;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.model.AttachmentType;
import ch.talterio.jfw.error.JfwException;
import ch.talterio.jfw.ui.AppFrame;
import ch.talterio.jfw.util.PathUtil;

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
 * Dialog zum Hinzufuegen von einem PDF/bitmap-File, das eine oder mehrere Seiten zu importierenden Dokumenten enthaelt.
 */
public class AddAttachmentDialog {

    /**
     * In this class it only logs failures to build the PageListModel for the splitter.
     */
    static final Logger LOG = Logger.getLogger("jastine.pub.tg.nat.attachments.AddAttachmentDialog");

    /**
     * 1 MB in Bytes
     */
    public static final int MEGABYTE = 1048000;

    /**
     * 10 MB in Bytes
     */
    public static final int MAX_FILE_SIZE = 10 * MEGABYTE;

    /**
     * 10 Pages
     */
    public static final int MAX_PAGE_COUNT = 10;
    
    /**
     * MegaByte
     */
    public static final int SIZE_UNIT = MEGABYTE;

    /**
     * 1.5 MB in Bytes
     */
    public static final int SPLIT_THRESHOLD = (int) (SIZE_UNIT * 1.5);

    /**
     * Threshold for the size warning in confirmLargeFile, equal to MAX_FILE_SIZE: 10 * 1048000 =
     * 10,480,000 bytes. The test there is strict, so a file of exactly that length gets no
     * warning.
     */
    public static final int WARN_FILE_SIZE = MAX_FILE_SIZE;

    /**
     * Holder whose attachment list is searched for duplicates and changed in place: replaced
     * entries are removed and new ones appended.
     */
    private AttachmentHolder owner;

    /**
     * Panel told about every added attachment through addEntry, and about the replaced source
     * document after a split in addFromFile.
     */
    private AttachmentsPanel callback;

    /**
     * Type code list used to turn each page's type id into the AttachmentType passed to addEntry.
     */
    private AttachmentTypes fileTypes;

    public AddAttachmentDialog(AttachmentHolder owner, AttachmentsPanel callback) {

        this.owner = owner;
        this.callback = callback;
        // The code list is fetched once per dialog instance and reused for every entry this
        // instance adds.
        fileTypes = AppContext.getInstance().getCodeTables().getCodeList("BeilageTypen");
    }

    /**
     * @return the fileTypes
     */
    public AttachmentTypes getFileTypes() {
        return fileTypes;
    }

    /**
     * Case-insensitive suffix test that accepts only the six listed extensions; for example
     * "Scan.JPG" passes. A null path throws NullPointerException at the first toLowerCase.
     */
    public static boolean isAllowedExtension(String path) {

        if (!path.toLowerCase().endsWith(".pdf") && !path.toLowerCase().endsWith(".bmp") && !path.toLowerCase().endsWith(".jpg")
                && !path.toLowerCase().endsWith(".jpeg") && !path.toLowerCase().endsWith(".png") && !path.toLowerCase().endsWith(".tif")) {

            // Ungueltiges Format
            return false;
        }
        return true;
    }

    /**
     * Returns the page count, or 0 when loading or counting fails for any reason, including
     * non-PDF content. Callers treat 0 as an unreadable format. The finally block closes the
     * document whenever loading succeeded, also when counting throws.
     */
    private int countPages(File aFile) {
        PDDocument pdf = null;
        try {
            pdf = PDDocument.load(aFile);
            int pages = pdf.getNumberOfPages();
            pdf.close();
            return pages;
        } catch (Throwable t) {
            return 0;
        } finally {
            if (pdf != null)
                try {
                    pdf.close();
                } catch (Exception ee) {
                }
        }
    }

    /**
     * Splits an existing attachment without asking first. Returns false on an unreadable file, an
     * unconfirmed or failed splitter, or a page that cannot become an Attachment. Returns true
     * once every complete page is added and the source is replaced.
     */
    public boolean addFromFile(Attachment pdfFile, Item pdfItem, String uniqueID, int type, String label, boolean isRequested, Window parent) {

        File pdf = null;
        PageListModel model = null;
        if (pdfFile != null) {
            try {
                pdf = pdfFile.getFile();
            } catch (AttachmentException e) {
                e.printStackTrace();
            }

            if (countPages(pdf) == 0) {
                MessageUtil.showMessage(parent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.fileaddformaterror");
                PathUtil.setBusy(this, false);
                return false;
            }
            List<AttachmentPage> pages = new LinkedList<AttachmentPage>();

            // Splitter-Dialog anzeigen; 1 bedeutet bestaetigt
            int state;
            // Any exception while building the model or showing the dialog is logged and mapped to
            // state 2, which then returns false just like a cancel.
            try {
                model = new PageListModel(pdf, label, type);
                state = new SplitterDialog(Start.getInstance().getMainFrame(), model).showDialog();
            } catch (Exception e) {
                LOG.error("PDF SplitterModel kann nicht erzeugt werden.", e);
                state = 2;
            }
            if (state != 1) {
                return false;
            }
            pages = model.getPages();
            // Attachments erstellen
            for (AttachmentPage page : pages) {
                // Only pages the splitter left COMPLETE and that have a file become attachments;
                // every other page is skipped.
                if (page.getStatus() == PageStatus.COMPLETE && page.getFile() != null) {

                    Attachment pageAttachment = null;

                    try {
                        pageAttachment = new Attachment(page.getFile());
                    } catch (AttachmentException e) {
                        MessageUtil.showMessage(parent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.fileadderror");
                        PathUtil.setBusy(this, false);
                        return false;
                    }

                    Attachment existingAttachment = null;

                    // Unlike addFiles, an equal existing attachment is replaced here without a
                    // question. It is removed and disposed before the new one is added, and is
                    // still passed to addEntry together with the new one.
                    existingAttachment = findExisting(pageAttachment);

                    if (existingAttachment != null) {
                        owner.getAttachments().remove(existingAttachment);
                        existingAttachment.dispose();
                    }

                    PathUtil.setBusy(this, false);

                    owner.getAttachments().add(pageAttachment);
                    callback.addEntry(pageAttachment, existingAttachment, page.getPageIndex(), page.getDescription(), fileTypes.getFromKey(page.getTypeId()),
                            isRequested);

                }
            }
            // Ursprungsdokument ersetzen
            callback.replaceDocument(pdfFile, pdfItem, owner);
            return true;
        } else {
            MessageUtil.showMessage(parent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.fileadderror");
            PathUtil.setBusy(this, false);
            return false;
        }
    }

    /**
     * Returns true when attachments were added or the file was handed to the EStA import. Returns
     * false on a conversion, format or creation error and whenever the user declines a question.
     */
    public boolean addFiles(String aPath, String aFileName, final int aType, String anAction, boolean isRequested, final AppFrame parent) {

        PathUtil.setBusy(this, true);
        Attachment pageAttachment = null;
        File file = convertToPdf(aPath, parent);
        int state;
        PageListModel model = null;
        if (file == null) {
            PathUtil.setBusy(this, false);
            return false;
        }
        boolean wasConverted = false;
        // convertToPdf returns the given path unchanged for PDFs, so a different File means the
        // input was converted. That later triggers the ConversionDialog offer.
        if (!file.equals(new File(aPath))) {
            wasConverted = true;
        }
        int pages = countPages(file);
        if (pages == 0) {
            MessageUtil.showMessage(JfwApplication.thisApp.getMainWindow(), JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.fileaddformaterror");
            PathUtil.setBusy(this, false);
            return false;
        }
        boolean ignoreIsDuplicate = false;
        // For multi-page files the duplicate check runs up front and also matches stored names
        // that carry a three-digit prefix (see isDuplicate). Any result other than 0 (yes) aborts.
        // After a yes, ignoreIsDuplicate suppresses the per-page question in the loop below.
        if (pages > 1) {
            try {
                pageAttachment = new Attachment(file);
            } catch (AttachmentException e) {
                MessageUtil.showMessage(parent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.fileadderror");
                PathUtil.setBusy(this, false);
                return false;
            }
            // Multi-Seitiges Dokument.
            boolean isDuplicate = isDuplicate(pageAttachment, pages);
            // Bei Duplikaten muss immer nachgefragt werden
            if (isDuplicate
                    && MessageUtil.showOptionDialog(parent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.alreadyexistsMulti", null,
                            JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, 1, null, null, null, null) != 0) {
                PathUtil.setBusy(this, false);
                return false;
            } else if (isDuplicate) {
                // Anhang soll überschrieben werden
                ignoreIsDuplicate = true;
            }
        }
        // An e-tax-statement file bypasses the attachment list entirely: the import is queued on
        // the event thread and this method returns true at once.
        if (shouldInsertEStA(aType, file, parent)) {

            // Import spaeter im Event-Thread ausfuehren
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    // The anonymous Runnable captures file, so file must stay assigned only once.
                    EStAImport.getInstance().getController().importFile(file, false);
                }
            });

            return true;
        }

        List<AttachmentPage> list = new LinkedList<AttachmentPage>();

        boolean splitterShown = false;
        // The splitter is offered only for multi-page files, and only after the user answers
        // option 0. When it fails or is not confirmed (state other than 1), splitterShown is reset
        // so the whole file is added as one attachment instead.
        if (pages > 1) {
            // Splitter anbieten; 1 bedeutet bestaetigt
            if (MessageUtil.showQuestion(parent, JfwApplication.thisApp.getAppName(), "attachments.splitter.splitquestion", new String[] { aFileName,
                    JfwApplication.thisApp.getAppName() }, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == 0) {
                try {
                    model = new PageListModel(file, anAction, aType);
                    splitterShown = true;
                    state = new SplitterDialog(Start.getInstance().getMainFrame(), model).showDialog();
                } catch (Exception e) {
                    LOG.error("PDF SplitterModel kann nicht erzeugt werden.", e);
                    state = 2;
                }
                if (state == 1) {
                    list = model.getPages();
                } else {
                    splitterShown = false;
                }
            }
        }
        if (!splitterShown) {
            // Gross oder multipage
            if (confirmLargeFile(pages, file, (Window) parent)) {
                // canceled
                PathUtil.setBusy(this, false);
                return false;
            }
            // Fallback: one page at index 0 holds the whole file with all its pages. It is marked
            // COMPLETE and uses the action text as its description.
            AttachmentPage singlePage = new AttachmentPage(0);
            singlePage.assignFile(file, pages);
            singlePage.setStatus(PageStatus.COMPLETE);
            singlePage.setDescription(anAction);
            singlePage.setTypeId(aType);
            list.add(singlePage);
        }

        // Attachments erstellen
        for (AttachmentPage page : list) {
            if (page.getStatus() == PageStatus.COMPLETE && page.getFile() != null) {
                pageAttachment = null;

                try {
                    pageAttachment = new Attachment(page.getFile());
                } catch (AttachmentException e1) {
                    MessageUtil.showMessage(parent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.fileadderror");
                    PathUtil.setBusy(this, false);
                    return false;
                }
                // A found duplicate prompts unless the up-front multi-page question was already
                // answered yes. Declining returns false, but attachments added for earlier pages
                // of this loop stay in the owner's list.
                Attachment existingAttachment = findExisting(pageAttachment);
                if (existingAttachment != null) {
                    if (!ignoreIsDuplicate) {
                        if (MessageUtil.showOptionDialog(parent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.alreadyexists", null,
                                JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, 1, null, null, null, null) != 0) {
                            PathUtil.setBusy(this, false);
                            return false;
                        }
                    }
                }

                // The replaced attachment leaves the list and is disposed before the new one is
                // appended, and is still handed to addEntry.
                if (existingAttachment != null) {
                    owner.getAttachments().remove(existingAttachment);
                    existingAttachment.dispose();

                }

                PathUtil.setBusy(this, false);

                // The conversion offer applies only when a converted file is added whole. After
                // the dialog closes, the attachment is rebuilt from the same page file.
                if (!splitterShown && wasConverted) {
                    if (MessageUtil.showOptionDialog(parent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.convert2pdf", null,
                            JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, 0, null, null, null, null) == 0) {
                        String title = anAction + " - " + aFileName;
                        new ConversionDialog(parent, title, file, new File(aPath)).showDialog();
                        try {
                            pageAttachment = new Attachment(page.getFile());
                        } catch (AttachmentException e) {
                            MessageUtil.showMessage(parent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.fileadderror");
                            PathUtil.setBusy(this, false);
                            return false;
                        }
                    }
                }
                owner.getAttachments().add(pageAttachment);
                callback.addEntry(pageAttachment, existingAttachment, page.getPageIndex(), page.getDescription(), fileTypes.getFromKey(page.getTypeId()), isRequested);

            }
        }
        return true;
    }

    /**
     * Prueft, ob die angegebene Datei als e-Steuerauszug interpretiert und importiert werden soll.
     */
    public boolean shouldInsertEStA(int type, File file, AppFrame parent) {

        // The type argument is compared with the parsed codes of those two types, not with their
        // keys. Integer.parseInt throws NumberFormatException on a non-numeric code. Returns true
        // only when EStAChecker recognises the file and the user confirms with option 0.
        final AttachmentTypes typesTypes = AppContext.getInstance().getCodeTables().getCodeList("BeilageTypen");

        // Nur fuer die Anhang-Typen mit den Schluesseln 18 und 6
        AttachmentType typePdf = typesTypes.getFromKey(18);
        AttachmentType typeSonstiges = typesTypes.getFromKey(6);
        if (Integer.parseInt(typePdf.getCode()) == type || Integer.parseInt(typeSonstiges.getCode()) == type) {

            // PDF hat EStA-Format?
            if (EStAChecker.isEStA(file, parent)) {
                // EStA einfuegen?
                if (MessageUtil.showConfirm(parent, "_EStA.ESteuerauszug", "_EStA.dialog.insertEStA", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The PDF test looks only at the name, case-insensitively, so "a.PDF" is returned unchanged
     * with its content unchecked. On a JfwException the user sees a too-large message when the
     * cause is an OutOfMemoryError and a general conversion error otherwise. Null is then
     * returned, which callers treat as failure.
     */
    public static File convertToPdf(String aPath, Window aParent) {

        File file = new File(aPath);

        // Sonderfall PDF. Hier einfach die Datei zurueckgeben.
        if (file.getName().toLowerCase().endsWith(".pdf")) {
            return file;
        }

        File result = null;

        try {
            PdfConverter converter = new PdfConverter();
            result = converter.convert(file, true);
        } catch (JfwException e) {
            if (e.getCause() instanceof OutOfMemoryError) {
                MessageUtil.showMessage(aParent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.convert2pdf2large");
            } else {
                MessageUtil.showMessage(aParent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.convert2pdferror");
            }
        }
        return result;
    }

    /**
     * Returns the first stored attachment equal to the given one by Attachment.equals, or null.
     * The double cast reads the holder's collection as Attachment elements without a runtime
     * check, so a foreign element would fail with ClassCastException in the loop.
     */
    public Attachment findExisting(Attachment anAttachment) {

        for (Attachment current : (Collection<Attachment>) (Collection) owner.getAttachments()) {
            if (current.equals(anAttachment)) {
                return current;
            }
        }
        return null;
    }

    /**
     * Zeigt die Warnung ueber die Groesse es freizugebenden Anhangs
     * 
     * @param aPageCount
     *            the amount of pages in the document
     * @param aFile
     *            the file
     * @param aParent
     *            the parent window
     * @return true if the user canceled
     */
    public static boolean confirmLargeFile(int aPageCount, File aFile, Window aParent) {
        String[] replacements = null;
        // Size takes priority: a file over WARN_FILE_SIZE gets only the size warning, even with
        // more than MAX_PAGE_COUNT pages. Example: 12,000,000 bytes / 1,048,000 ≈ 11.45, shown as
        // "11.5" by pattern "0.#" with the default locale's decimal separator.
        if (aFile.length() > AddAttachmentDialog.WARN_FILE_SIZE) {
            double filesize = (double) aFile.length() / AddAttachmentDialog.SIZE_UNIT;
            DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
            format.applyPattern("0.#");
            String filesizeI18n = format.format(filesize);
            replacements = new String[] { filesizeI18n };
            if (MessageUtil.showOptionDialog(aParent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.filesizewarning", replacements,
                    JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, 1, null, null, null, null) != 0) {
                return true;
            }
            return false;
        } else if (aPageCount > AddAttachmentDialog.MAX_PAGE_COUNT) {
            replacements = new String[] { String.valueOf(aPageCount) };
            if (MessageUtil.showOptionDialog(aParent, JfwApplication.thisApp.getAppName(), "attachments.addeditdialog.filepagecountwarning", replacements,
                    JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, 1, null, null, null, null) != 0) {
                return true;
            }
            return false;
        }
        // no new confirmation required
        return false;

    }

    /**
     * Via equals-Vgl. und evtl. (nur bei Multi) Vgl. des Dateinamens
     */
    private boolean isDuplicate(Attachment anAttachment, int aPageCount) {
        // Checks every stored attachment in turn. Equality is tested first; the name rule below
        // applies only to multi-page files.
        for (Attachment current : (Collection<Attachment>) (Collection) owner.getAttachments()) {
            if (current.equals(anAttachment)) {
                return true;
            }
            String currentName = null;
            // The length check keeps substring(3, 4) in range, and "\\d+" on three characters
            // means exactly three digits. Example: stored "001_Lohn.pdf" and new "lohn.pdf". The
            // lowercased stored name ends with the new name, index 3 is "_" and "001" is all
            // digits. The rest, "lohn.pdf", equals the new name, so it counts as a duplicate.
            if ((aPageCount > 1) && (current.getFileName().length() > 4)) { // Multi
                String newName = anAttachment.getFileName().toLowerCase();
                currentName = current.getFileName().toLowerCase();
                if (currentName.endsWith(newName)) {
                    String pre = currentName.substring(3, 4);
                    if (pre.equals("_")) {
                        pre = currentName.substring(0, 3);
                        if (pre.matches("\\d+")) {
                            currentName = currentName.substring(4, currentName.length());
                            if ((currentName != null) && currentName.equalsIgnoreCase(newName)) {
                                // Name ohne dreistelliges Nummern-Praefix stimmt ueberein
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}

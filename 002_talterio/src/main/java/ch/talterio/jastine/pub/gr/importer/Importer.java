/*
 * Checks tax-return files that the user chooses or that are handed over, then imports selected
 * client rows into new documents. runImport loads each file as FormData and drops files with an
 * invalid format. It then checks the license limit and whether any document is left, shows one
 * combined error message, and opens ImportMultiStepDialog only if no blocking flag is set.
 * processAll takes the selected rows and creates, fills and saves one document per row, recording
 * a RESULT_ code for each row in results. setDialog must be called before processAll, because
 * progress and final results are reported through that dialog.
 */
package ch.talterio.jastine.pub.gr.importer;

import ch.talterio.jastine.core.LicenseMonitoring;
import ch.talterio.jastine.persistence.document.TaxDocument;
import ch.talterio.jastine.core.document.DocumentSaver;
import ch.talterio.jastine.pub.gr.importer.data.FormData;
import ch.talterio.jastine.pub.gr.importer.data.ImportExportException;
import ch.talterio.jastine.pub.gr.jur.Licensing;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.perueb.ImportMultiStepDialog;
import ch.talterio.jastine.pub.gr.jur.perueb.MandantRow;
import ch.talterio.jastine.pub.gr.jur.perueb.MandantRowBase;
import ch.talterio.jastine.pub.gr.jur.persistence.FileExport;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.ui.JfwFileChooser;
import ch.talterio.jfw.ui.JfwFileFilter;
import ch.talterio.jfw.util.UiThread;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class Importer {

    private static final Logger log = Logger.getLogger("ch.talterio.jastine.pub.gr.A.A");

    /**
     * Holds the sum of the FLAG_ values added by the checks. runImport compares it as a number, so
     * any total of FLAG_NO_VALID (4) or more blocks the import.
     */
    public int errorFlags = 0;

    /**
     * These are distinct powers of two from 1 to 16. Only wrong type and bad format stay below the
     * FLAG_NO_VALID threshold that runImport uses.
     */
    public static final int FLAG_WRONG_TYPE = 1;            // wrong file type
    public static final int FLAG_BAD_FORMAT = 1 << 1;       // faulty format
    public static final int FLAG_NO_VALID = 1 << 2;         // no valid file found
    public static final int FLAG_TOO_MANY = 1 << 3;         // more than  ... files were selected
    public static final int FLAG_MONITORING = 1 << 4;       // file can not be checked

    /**
     * Each of these booleans is set together with its flag. showErrors reads the booleans, not
     * errorFlags, to decide which lines its message contains.
     */
    public boolean wrongTypeFound = false;

    public boolean badFormatFound = false;

    public boolean noValidFound = false;

    public boolean tooManyFound = false;

    public boolean monitoringError = false;

    public boolean documentLocked = false;


    /**
     * Per-row outcome codes stored in results and handed to the dialog by processAll; a row can
     * also end with no code at all, see processOne.
     */
    public static final int RESULT_SAVED = 10;

    public static final int RESULT_CANCELLED = 11;

    public static final int RESULT_REJECTED = 13;

    public static final int RESULT_SKIPPED = 14;

    /**
     * Keyed by MandantRow with an Integer RESULT_ code as value; filled by processAll and
     * processOne, then passed whole to dialog.onImportFinished.
     */
    private HashMap results = new HashMap();    // HashMap<MandantRow, Integer>

    private ImportMultiStepDialog dialog;

    /**
     * Starts at 1 and is passed to the progress dialog before it is incremented, so after n rows
     * the dialog last showed n.
     */
    public int progress = 1;

    private int total = 0;

    /**
     * Set when an interrupt is seen during processing; runImport then returns false even if the
     * dialog returned 1.
     */
    public boolean cancelled = false;

    /**
     * Set only when Cancel is pressed in the file chooser. It stops hasFiles from reopening the
     * chooser and makes runImport skip both the checks and the dialog.
     */
    private boolean userCancelled = false;

    private ArrayList documents;   // list of documents to import

    /**
     * Static, so the count is shared by all Importer instances and keeps growing across imports
     * until resetCount is called.
     */
    public static int savedCount = 0;   // number of successfully saved docs

    /**
     * Filled in checkLimits from the license, where -1 means no limit; showErrors reuses it in the
     * too-many message.
     */
    private int maxAllowed = 0;

    /**
     * A field rather than a local, so that the Runnable in saveDocument can clear it when the user
     * declines overwriting.
     */
    private boolean overwriteAllowed = false;

    private File[] selectedFiles;

    public Importer() {}

    public Importer(File[] selectedFiles) {
        this();
        this.selectedFiles = selectedFiles;
        // multipleDocuments is declared further down, but its initializer runs inside this()
        // before this line, so the value set here is kept.
        multipleDocuments = selectedFiles != null && selectedFiles.length > 1;
    }

    /** Set when more than one file was handed over. */
    public boolean multipleDocuments = false;

    /**
     * Whether there are files to import: those handed over (dropped or passed in), else those the
     * user chooses now (Extras > Import).
     */
    public boolean hasFiles() {
        // The chooser opens again on each call until a file set exists or Cancel was pressed;
        // closing it in any other way returns null, and the next call asks again.
        if (selectedFiles == null && !userCancelled) {
            selectedFiles = chooseFiles();
            multipleDocuments = selectedFiles != null && selectedFiles.length > 1;
        }
        // An approved but empty selection also counts as having no files.
        return selectedFiles != null && selectedFiles.length > 0;
    }

    /**
     * 1 when all handed-over files are tax returns of the previous period (the type the import
     * reads, softaxj20), else 0.
     */
    public int getDocumentType() {
        if (!hasFiles()) {
            return 0;
        }
        // One file with any other extension makes the result 0. The comparison ignores letter
        // case, so X.SOFTAXJ20 counts.
        for (int i = 0; i < selectedFiles.length; i++) {
            if (!selectedFiles[i].getName().toLowerCase().endsWith(".softaxj20")) {
                return 0;
            }
        }
        return 1;
    }

    public void setDialog(ImportMultiStepDialog dialog) {
        this.dialog = dialog;
    }

    public boolean runImport() {
        loadFiles();
        // After a Cancel in the chooser, none of the checks run and no error message is shown.
        if (!userCancelled) {
            checkFormat();
            checkLimits();
            checkNonEmpty();
            showErrors();
        }
        boolean result = false;
        // Because flags are summed, a bad format (2) plus a wrong type (1) gives 3 and still
        // passes. No valid document (4), too many documents (8) or a license problem (16) stops
        // the import here.
        if (errorFlags < FLAG_NO_VALID && !userCancelled) {

            ImportMultiStepDialog dlg = new ImportMultiStepDialog(Start.getInstance().getMainFrame(), documents, this);

            int returnValue = dlg.showDialog();

            // 1 is taken as the dialog's success value; an interrupt during processing still makes
            // the result false.
            if (returnValue == 1 && !cancelled)
                result = true;

        } else {
            log.info("Perueb: PreCheck fehlgeschlagen oder abgebrochen.");
        }
        return result;
    }

    private void loadFiles() {
        File[] files;

        // Files handed over or picked in hasFiles are reused. Otherwise the chooser opens here,
        // and its result is not stored in selectedFiles.
        if (selectedFiles != null) {
            documents = toDocuments(selectedFiles);
        } else {
            files = chooseFiles();
            documents = toDocuments(files);
        }
    }
    
    private ArrayList toDocuments(File[] files) {
        boolean typeError = false;
        boolean formatError = false;
        ArrayList docjava2 = new ArrayList();
        // With no files (the chooser was dismissed), 1 is added to errorFlags and an empty list is
        // returned. checkNonEmpty then reports that list, unless the user cancelled.
        if (files == null) {            
            errorFlags += 1;
            return docjava2;
        }
        for (int i = 0; i < files.length; i++) {
            // A file whose FormData cannot be built is dropped after its stack trace is printed,
            // so the list can be shorter than the input without any flag being added.
            TaxDocument _doc = new TaxDocument(files[i]);
            try {
                FormData d = new FormData(_doc);
                docjava2.add(d);
            } catch (ImportExportException e) {
                e.printStackTrace();
            } 
        }
        if (typeError) {
            errorFlags += FLAG_WRONG_TYPE;
            wrongTypeFound = true;
        }
        if (formatError) {
            errorFlags += 1;
            documentLocked = true;
        }
        
        return docjava2;
    }

    private File[] chooseFiles() {
        
        File[] selectedFiles = null;
        
        JfwFileChooser chooser = new JfwFileChooser();

        chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        
        chooser.setApproveButtonText(ResourceManager.getInstance().getLabel("_buttonOk"));

        chooser.setDialogTitle(ResourceManager.getInstance().getLabel("_PeruebDialogTitel"));

        // The chooser starts in the folder stored under _ImportDir. On OK, the parent folder of
        // the selected file is stored there for the next time.
        chooser.setCurrentDirectory(new File(UserSettings.getInstance().getSetting("_ImportDir")));

        JfwFileFilter hb = new JfwFileFilter("softaxj20", "_DateitypBeschreibung");

        chooser.setFileFilter(hb);
        
        chooser.setMultiSelectionEnabled(true);

        int userSelection = chooser.showDialog(Start.getInstance().getMainFrame(), null);

        // Cancel marks userCancelled; any other outcome that is not an approval returns null
        // without marking it.
        if (userSelection == JFileChooser.APPROVE_OPTION) {

            selectedFiles = chooser.getSelectedFiles();

            UserSettings.getInstance().setSetting("_ImportDir", chooser.getSelectedFile().getParent());
            
        } else if (userSelection == JFileChooser.CANCEL_OPTION) {
            userCancelled = true;
        }

        return selectedFiles;
    }
    private void checkFormat() {
        
        boolean formatError = false;
        FormData d;

        // After a removal, i is decremented so the element that moved into slot i is checked next.
        // With [a, b, c] and b invalid, i goes 1 -> 0 -> 1, and c is checked.
        for (int i = 0; i < documents.size(); i++) {

            d = (FormData) documents.get(i);

            if (!d.hasValidFormat()) {
                log.warn("Perueb: Import fehlgeschlagen. ungültiges Format: " + d.getFileName());
                documents.remove(i);
                i--;
                formatError = true;
            }
        }
        if (formatError) {
            errorFlags += FLAG_BAD_FORMAT;
            badFormatFound = true;
        }

    }
    private void checkLimits () {
        // Anzahl nicht überschritten?
        try{
            maxAllowed = Licensing.getLicense().getMaxDocuments();

            // A limit of -1 means unlimited. For example, a limit of 5 with 6 documents left after
            // checkFormat sets FLAG_TOO_MANY.
            if (documents.size() > maxAllowed && maxAllowed != -1) {
                log.error("Perueb: Import fehlgeschlagen. " + ResourceManager.getInstance().formatMessage(Licensing.TOO_MANY_DOCUMENTS_KEY, new String[] {String.valueOf(maxAllowed)}));
                errorFlags += FLAG_TOO_MANY;
                tooManyFound = true;
            }
        } catch (LicenseMonitoring.ExpiredException e){
            if (Licensing.getLicense().isDemo()) {
                Dialogs.showError(JfwApplication.thisApp.getMainWindow(), LicenseMonitoring.MSG_DEMO_EXPIRED);
                log.error("Perueb: Import fehlgeschlagen. " + LicenseMonitoring.MSG_DEMO_EXPIRED);
            } else {
                Dialogs.showError(JfwApplication.thisApp.getMainWindow(), LicenseMonitoring.MSG_LICENSE_EXPIRED);
                log.error("Perueb: Import fehlgeschlagen. " + LicenseMonitoring.MSG_LICENSE_EXPIRED);
            }
            errorFlags += FLAG_MONITORING;
            monitoringError = true;
        } catch (LicenseMonitoring.PasswordMissingException e){
            Dialogs.showError(JfwApplication.thisApp.getMainWindow(), LicenseMonitoring.MSG_PASSWORD_MISSING);
            log.error("Perueb: Import fehlgeschlagen. " + LicenseMonitoring.MSG_PASSWORD_MISSING);
            errorFlags += FLAG_MONITORING;
            monitoringError = true;
        } catch (LicenseMonitoring.FingerprintMissingException e){
            Dialogs.showError(JfwApplication.thisApp.getMainWindow(), LicenseMonitoring.MSG_FINGERPRINT_MISSING);
            monitoringError = true;
            log.error("Perueb: Import fehlgeschlagen. " + LicenseMonitoring.MSG_FINGERPRINT_MISSING);
            errorFlags += FLAG_MONITORING;
            monitoringError = true;
        } catch (LicenseMonitoring.ApplicationDataMissingException e){
            Dialogs.showError(JfwApplication.thisApp.getMainWindow(), LicenseMonitoring.MSG_PASSWORD_MISSING);
            log.error("Perueb: Import fehlgeschlagen. " + LicenseMonitoring.MSG_PASSWORD_MISSING);
            errorFlags += FLAG_MONITORING;
            monitoringError = true;
        } catch (LicenseMonitoring.PasswordInvalidException e) {
            Dialogs.showError(JfwApplication.thisApp.getMainWindow(), LicenseMonitoring.MSG_PASSWORD_INVALID);
            log.error("Perueb: Import fehlgeschlagen. " + LicenseMonitoring.MSG_PASSWORD_INVALID);
            errorFlags += FLAG_MONITORING;
            monitoringError = true;
        } catch (LicenseMonitoring.ExpiryNearException e) {
            Dialogs.showError(JfwApplication.thisApp.getMainWindow(), LicenseMonitoring.MSG_PASSWORD_INVALID);
            log.error("Perueb: Import fehlgeschlagen. " + LicenseMonitoring.MSG_PASSWORD_INVALID);
            errorFlags += FLAG_MONITORING;
            monitoringError = true;
        }
    }

    /**
     * Runs after checkFormat, so it counts only the documents that passed the format check.
     */
    private void checkNonEmpty() {

        // Sind noch Dokumente übrig?

        if (documents.size() < 1) {
            log.error("Perueb: Import fehlgeschlagen. Keine gültige Steuererklärung vorhanden.");
            errorFlags += FLAG_NO_VALID;
            noValidFound = true;
        }
    }

    private void showErrors() {
        String message = null;
        // The message is shown only if at least one boolean is set. Each set boolean adds one
        // line, and the no-valid text comes last after a blank line.
        if (wrongTypeFound || badFormatFound || noValidFound || documentLocked || monitoringError || tooManyFound) {
            message = ResourceManager.getInstance().getMessage("_PeruebError.fehlgeschlagen");
            if (wrongTypeFound)
                message += "\r\n - " + ResourceManager.getInstance().getMessage("_PeruebError.keinGueltigerDateityp");
            if (badFormatFound)
                message += "\r\n - " + ResourceManager.getInstance().getMessage("_PeruebError.uengueltigesFormat");
            if (documentLocked)
                message += "\r\n - " + ResourceManager.getInstance().getMessage("_PeruebError.documentLocked");
            if (monitoringError)
                message += "\r\n - " + ResourceManager.getInstance().getMessage("_PeruebError.MonitoringError");
            if (tooManyFound)
                message += "\r\n - " + ResourceManager.getInstance().formatMessage(Licensing.TOO_MANY_DOCUMENTS_KEY, new String[] {String.valueOf(maxAllowed)});
            if (noValidFound)
                message += "\n\n" + 
                ResourceManager.getInstance().getMessage("_PeruebError.keineGueltigenSteuererklaeungenVorhanden");
            Dialogs.showMessage(ResourceManager.getInstance().getTitle("_DlgPeruebFragenTitel"), message);
        }
    }

    /**
     * Handles the rows one after another and reports the results on the Swing event thread. total
     * is the number of selected rows and decides in saveOne whether documents are saved or only
     * opened.
     */
    public void processAll(ArrayList selectedRecords) {

        this.total = selectedRecords.size();
        for (Iterator i = selectedRecords.iterator(); i.hasNext();) { 
            // On an interrupt, the next row is recorded as cancelled and the loop stops; later
            // rows get no entry in results.
            if (Thread.currentThread().isInterrupted()) {
                results.put(i.next(), new Integer(RESULT_CANCELLED));
                cancelled = true;
                break;
            }
            processOne((MandantRow)i.next());
            dialog.progressDialog.setProgress(progress++);
        }
        // The one-second pause comes before the results are shown. An interrupt ends the pause
        // early and restores the thread's interrupt flag.
        try { Thread.sleep(1000); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        // Ergebnisse melden
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    dialog.progressDialog.setVisible(false);
                    // If more than one document was saved in total, the current document is
                    // cleared. savedCount is static, so earlier runs also count unless resetCount
                    // was called.
                    if (getCount() > 1)
                        Start.getInstance().setCurrentDocument((TaxDocument)null);
                    dialog.onImportFinished(getResults(), total);
                }
            }
        );
    }

    /**
     * A failed save gives RESULT_REJECTED, and a saved document with fields that were not carried
     * over gives RESULT_SKIPPED. A complete fill gives RESULT_SAVED. A saved, valid document whose
     * fill returned false gets no entry and is not counted.
     */
    private void processOne (MandantRow mRow) {
        boolean fillingComplete = false;
        boolean forwardedEverything = true;
        TaxFormFiller formFiller = null;

        if (Thread.currentThread().isInterrupted()) {
            results.put(mRow, new Integer(RESULT_CANCELLED));
            cancelled = true;
            return;
        }
        TaxDocument attachmentContext = null;
        attachmentContext = createDocument(mRow);
        // schreibe Felder in Dokument
        if (attachmentContext != null) {
            formFiller = new TaxFormFiller(mRow, attachmentContext.getRootElement());
            fillingComplete = formFiller.fill();
            forwardedEverything = formFiller.isValid();
        }
        // versuche das Dokument zu speichern
        if ( !saveOne(attachmentContext, mRow) ){
            // könnte nicht gespeichert werden
            results.put(mRow, new Integer(RESULT_REJECTED));
        } else if (!forwardedEverything) {
            // es ist gespeichert, aber nicht alle konnten übernommen werden
            incrementCount();
            results.put(mRow, new Integer(RESULT_SKIPPED));
        } else if (fillingComplete){
            incrementCount();
            results.put(mRow, new Integer(RESULT_SAVED));
        }
    }

    /**
     * For a single selected row nothing is written to disk: the document is made the current one
     * on the UI thread, and the call reports success. With more rows, saveDocument writes each
     * file.
     */
    boolean saveOne(final TaxDocument attachmentContext, MandantRow mRow) {
        boolean saved = true;
        
        if (this.total > 1)
            saved = saveDocument(attachmentContext, mRow);
        else{
            UiThread.execute(
                new Runnable() {
                    public void run() {
                        Start.getInstance().setCurrentDocument(attachmentContext);
                    }
                });
        }
        return saved;
    }

    /**
     * A client path ending in Muster.softaxj20 becomes Muster.softaxj21 in the FileExport save
     * directory. A name already ending in .softaxj21, in any case, is kept, and any other name
     * just gets .softaxj21 appended, so Muster.txt becomes Muster.txt.softaxj21.
     */
    public boolean saveDocument (final TaxDocument _document, MandantRowBase row) {
        String trimmedName = null;
        File peruebName = new File(row.getMandant().getPath());
        trimmedName = peruebName.getName().trim();
        log.debug("Speichere "+trimmedName);
        if (trimmedName.toLowerCase().endsWith(".softaxj20")){
            trimmedName = trimmedName.substring(0, trimmedName.lastIndexOf("."));
        }
        if (!trimmedName.toLowerCase().endsWith(".softaxj21")) {
            trimmedName += ".softaxj21";
        }
        _document.setFile(new File(new FileExport().saveDirectory(), trimmedName));
        // Reset for each document; only a No answer to the overwrite question clears it.
        overwriteAllowed = true;
        // An existing file needs the user's consent. A new file is marked as changed and created
        // empty first, and a failure to create it is only logged.
        if (!_document.isFileNew()) {
            // Rückfrage, ob die bestehende Datei überschrieben werden soll
            UiThread.execute(
                new Runnable() {
                    public void run() {
                        if (Dialogs.ask(dialog, JfwApplication.thisApp.getMainWindow(), "_FileExists",
                                new String[] {_document.getFile().getAbsolutePath()}, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                            overwriteAllowed = false;
                        }
                    }
                });
        } else {
            try {
                _document.setChanged(true);
                _document.getFile().createNewFile();
            } catch (IOException e) {
                log.warn("Creating new File prior to saving in Perüb not possible. Perüb will show Chooser-Dialog and then maybe throw errors again.", e);
            }
        }
        boolean save=false;
        // The document is released only after an actual save attempt.
        if (overwriteAllowed) {
            FileExport fe = new FileExport();
            DocumentSaver a = new DocumentSaver(fe, Licensing.getLicense());
            save = a.save(_document);
            _document.release();
        }
        // Returns false only for a failed save. Declining the overwrite returns true, so
        // processOne still records that row as saved or skipped.
        if (overwriteAllowed && !save) {
            log.error("Perueb: Import fehlgeschlagen. " + trimmedName);
            return false;
        }
        return true;
    }

    private TaxDocument createDocument(MandantRowBase mRow) {
        // Each row gets a fresh document filled with the content of the row's client.
        TaxDocument attachmentContext = Start.getInstance().createNewDocument();
        attachmentContext.importData(mRow.getMandant().getContent());
        return attachmentContext;
    }

    private HashMap getResults() {
        return results;
    }

    /**
     * processOne calls this only for rows whose document was saved.
     */
    public synchronized void incrementCount() { savedCount++; }

    public synchronized int getCount() { return savedCount; }

    public synchronized void resetCount(){ savedCount = 0; }

}

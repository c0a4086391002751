/*
 * Validates a batch of tax declaration files before import, lets the user confirm them, then
 * imports each one and records a result per item. runPreCheck loads the files, either given to the
 * constructor or picked in a chooser, and parses them into TaxDocuments. It then drops invalid
 * ones, checks the licence quota and that something is left, and shows any errors; only then is
 * the preview dialog opened with this instance. importAll needs setProgressDialog first; it runs
 * processOne per item, stores a STATE_* code in results and counts imports in the static
 * importedCount. A single item becomes the current form, while several are each written to a file.
 */
package ch.talterio.jastine.pub.gr.taxform;

import ch.talterio.jastine.core.LicenseException;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.persistence.files.TaxReturn;
import ch.talterio.jastine.core.error.LicenseErrorHandler;
import ch.talterio.jastine.pub.gr.dom.DocumentReadException;
import ch.talterio.jastine.pub.gr.dom.TaxDocument;
import ch.talterio.jastine.pub.gr.nat.LicenseMonitor;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.perueb.MandantBase;
import ch.talterio.jastine.pub.gr.nat.perueb.MandantImportDialog;
import ch.talterio.jastine.pub.gr.nat.perueb.MandantItem;
import ch.talterio.jastine.pub.gr.nat.serialize.SaveFileNamer;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.gui.ExtensionFileFilter;
import ch.talterio.jfw.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ImportPreCheck {
  private final static Logger logger = Logger.getLogger("ch.talterio.jastine.pub.gr.A.A");
  /**
   * Sum of the FLAG_* amounts raised by the checks; a null file array adds 1 by incrementing.
   * runPreCheck opens the preview only while the sum is below FLAG_NO_VALID_DECLARATION: an
   * invalid format alone (2) still proceeds, while too many files (8) stops it.
   */
  public int failureCode = 0;
  /**
   * Distinct powers of two, so each check adds its own amount to failureCode; the booleans that
   * follow decide which lines showErrors prints.
   */
  public static final int FLAG_INVALID_FILE_TYPE = 1;
  public static final int FLAG_INVALID_FORMAT = 2;
  public static final int FLAG_NO_VALID_DECLARATION = 4;
  public static final int FLAG_TOO_MANY_FILES = 8;
  public static final int FLAG_MONITORING_ERROR = 16;
  public boolean invalidFileType = false;
  public boolean invalidFormat = false;
  public boolean noValidDeclaration = false;
  public boolean tooManyFiles = false;
  public boolean monitoringError = false;
  public boolean documentLocked = false;
  /**
   * Result codes stored per item in results and handed to the preview dialog's showResults.
   */
  public static final int STATE_IMPORTED = 10;
  public static final int STATE_INTERRUPTED = 11;
  public static final int STATE_SAVE_FAILED = 13;
  public static final int STATE_DOCUMENT_LOCKED = 14;
  public static final int STATE_SKIPPED = 16;
  /**
   * Maps each processed MandantItem to an Integer STATE_* code; items not reached after an
   * interruption get no entry.
   */
  private HashMap results = new HashMap();
  private MandantImportDialog progressDialog;
  /**
   * One-based progress position, passed to the progress bar and then incremented after each item.
   */
  public int currentIndex = 1;
  private int fileCount = 0;
  public boolean interrupted = false;
  private boolean cancelled = false;
  private ArrayList<TaxDocument> declarations;
  /**
   * Static, so the count carries over between instances until resetImportedCount sets it back to
   * 0.
   */
  public static int importedCount = 0;
  private int maxAllowedCount = 0;
  /**
   * A field rather than a local so the confirmation runnable in saveToFile can clear it.
   */
  private boolean shouldSave = false;
  private File[] selectedFiles;

  public ImportPreCheck() {
  }

  public ImportPreCheck(File[] files) {
    this();
    this.selectedFiles = files;
  }

  public void setProgressDialog(MandantImportDialog progressDialog) {
    this.progressDialog = progressDialog;
  }

  /**
   * The steps run in a fixed order: removeInvalidDeclarations must come before checkMaxCount and
   * checkNotEmpty, which count only the surviving documents. A cancelled chooser skips the checks
   * and the error dialog and returns false. Returns true only if the preview closes with OK and no
   * import was interrupted.
   */
  public boolean runPreCheck() {
    loadDeclarations();

    if (!cancelled) {
      removeInvalidDeclarations();
      checkMaxCount();
      checkNotEmpty();

      showErrors();
    }

    boolean ok = false;
    if (failureCode < FLAG_NO_VALID_DECLARATION && !cancelled) {
      // set up preview dialog
      MandantImportDialog list = new MandantImportDialog(Start.getInstance()
          .getMainFrame(), declarations, this);

      if (list.showDialog() == BaseDialog.OK && !interrupted) {
        ok = true;
      }
    } else {
      logger.warn("Perueb: PreCheck fehlgeschlagen oder abgebrochen.");
    }

    return ok;
  }

  private void loadDeclarations() {
    if (selectedFiles != null)
      declarations = parseFiles(selectedFiles);
    else
      declarations = parseFiles(chooseFiles());
  }

  /**
   * Wraps each file in an AttachmentHolder and parses it; a DocumentReadException drops that file
   * after printing its trace. A null array, as from a chooser that was not approved, yields an
   * empty list and adds 1 to failureCode.
   */
  private ArrayList<TaxDocument> parseFiles(File[] files) {
    boolean invalidFileType = false;
    boolean documentLocked = false;
    ArrayList<TaxDocument> documents = new ArrayList<TaxDocument>();

    if (files == null) {
      this.failureCode++;
      return documents;
    } else {
      for (int i = 0; i < files.length; i++) {

        AttachmentHolder attachment = new AttachmentHolder(files[i]);
        try {
          documents.add(new TaxDocument(attachment));
        } catch (DocumentReadException e) {
          e.printStackTrace();
        }
      }
    }

    if (invalidFileType) {
      this.failureCode++;
      this.invalidFileType = true;
    }

    if (documentLocked) {
      failureCode++;
      this.documentLocked = true;
    }

    return documents;
  }

  /**
   * Opens a multi-select chooser filtered to .softaxn20 files, starting in the stored import
   * directory. On approval, the parent folder of the selected file is stored as the next start
   * directory. Cancel sets cancelled; any other result returns null without cancelling, so the
   * checks still run on an empty list.
   */
  private File[] chooseFiles() {
    File[] result = null;

    // Start Select Dateien
    FileChooser fc = new FileChooser();
    fc.setDialogType(JFileChooser.CUSTOM_DIALOG);
    fc.setApproveButtonText(Messages.getInstance().getLabel("_buttonOk"));
    fc.setDialogTitle(Messages.getInstance().getLabel("_PeruebDialogTitel"));
    fc.setCurrentDirectory(new File(Settings.getInstance().getString(
        "_ImportDir")));
    fc.setFileFilter(new ExtensionFileFilter("softaxn20",
        "_Dateityp"
            + "Beschreibung"));
    fc.setMultiSelectionEnabled(true);

    int returnVal = fc.showDialog(Start.getInstance().getMainFrame(), null);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      result = fc.getSelectedFiles();
      Settings.getInstance().putString("_ImportDir",
          fc.getSelectedFile().getParent());
    } else if (returnVal == JFileChooser.CANCEL_OPTION) {
      this.cancelled = true;
    }

    return result;
  }

  private void removeInvalidDeclarations() {
    boolean invalidFormat = false;

    // After a removal, i is stepped back so the element that shifted into slot i is still
    // examined.
    for (int i = 0; i < declarations.size(); i++) {
      TaxDocument document = declarations.get(i);

      if (!document.isValid()) {
        logger.warn("Perueb: Import fehlgeschlagen. ungültiges Format: "
            + document.getSourcePath());
        declarations.remove(i);
        i--;
        invalidFormat = true;
      }
    }

    if (invalidFormat) {
      this.failureCode += FLAG_INVALID_FORMAT;
      this.invalidFormat = true;
    }
  }

  private void checkMaxCount() {

    try {
      // A remaining count of -1 is treated as unlimited. Example: 5 declarations with 3 remaining
      // raise FLAG_TOO_MANY_FILES; with -1 nothing is raised.
      maxAllowedCount = LicenseMonitor.getInstance().remainingReturns();
      if (declarations.size() > maxAllowedCount && maxAllowedCount != -1) {
        logger.warn("Perueb: Import fehlgeschlagen. "+ Messages.getInstance().format(
            LicenseMonitor.PERUEB_ALLOWED_KEY, new String[] { String
                .valueOf(maxAllowedCount) }));
        this.failureCode += FLAG_TOO_MANY_FILES;
        this.tooManyFiles = true;
      }
    } catch (LicenseException.MissingLicenseException le) {
      if (LicenseMonitor.getInstance().hasMultipleUsers()) {
        MessageUtil.showMessage("_ProgramName",
            LicenseException.PRODUCT_NAME_MULTI_USER);
        logger.warn("Perueb: Import fehlgeschlagen. "+ LicenseException.PRODUCT_NAME_MULTI_USER);
      } else {
        MessageUtil.showMessage("_ProgramName",
            LicenseException.PRODUCT_NAME_SINGLE_USER);
        logger.warn("Perueb: Import fehlgeschlagen. "+ LicenseException.PRODUCT_NAME_SINGLE_USER);
      }
      this.failureCode += FLAG_MONITORING_ERROR;
      this.monitoringError = true;
    }
    catch (LicenseException.LockException le) {
      MessageUtil.showMessage("_ProgramName", LicenseException.PRODUCT_NAME_LOCKED);
      logger.warn("Perueb: Import fehlgeschlagen. "+ LicenseException.PRODUCT_NAME_LOCKED);
      this.failureCode += FLAG_MONITORING_ERROR;
      this.monitoringError = true;
    } catch (LicenseException.ExpiredLicenseException le) {
      MessageUtil.showMessage("_ProgramName", LicenseException.PRODUCT_NAME_EXPIRED);
      logger.warn("Perueb: Import fehlgeschlagen. "+ LicenseException.PRODUCT_NAME_EXPIRED);
      this.failureCode += FLAG_MONITORING_ERROR;
      this.monitoringError = true;
    }
    catch (LicenseException.InvalidLicenseException ile) {
      MessageUtil.showMessage("_ProgramName", LicenseException.PRODUCT_NAME_LOCKED);
      logger.warn("Perueb: Import fehlgeschlagen. "+ LicenseException.PRODUCT_NAME_LOCKED);
      this.failureCode += FLAG_MONITORING_ERROR;
      this.monitoringError = true;
    }
    catch (LicenseException.UnreadableLicenseException ule) {
      MessageUtil.showMessage("_ProgramName", LicenseException.PRODUCT_NAME_INVALID);
      logger.warn("Perueb: Import fehlgeschlagen. "+ LicenseException.PRODUCT_NAME_INVALID);
      this.failureCode += FLAG_MONITORING_ERROR;
      this.monitoringError = true;
    }
    catch (LicenseException.CorruptLicenseException cle) {
      MessageUtil.showMessage("_ProgramName", LicenseException.PRODUCT_NAME_INVALID);
      logger.warn("Perueb: Import fehlgeschlagen. "+ LicenseException.PRODUCT_NAME_INVALID);
      this.failureCode += FLAG_MONITORING_ERROR;
      this.monitoringError = true;
    }
  }

  private void checkNotEmpty() {
    // Runs after the removal and quota checks, so it sees only declarations that parsed and
    // validated.
    if (declarations.size() < 1) {
      logger.warn("Perueb: Import fehlgeschlagen. Keine gültige Steuererklärung vorhanden.");
      this.failureCode += FLAG_NO_VALID_DECLARATION;
      this.noValidDeclaration = true;
    }
  }

  /**
   * Builds one dialog text: a heading, then one line per raised flag, with the no-declaration note
   * set off by a blank line. Nothing is shown when no flag is set.
   */
  private void showErrors() {
    String errorText = null;
    if (invalidFileType || invalidFormat || documentLocked
        || monitoringError || tooManyFiles || noValidDeclaration) {
      errorText = Messages.getInstance().getMessage("_PeruebError.fehlgeschlagen");
      if (invalidFileType) {
        errorText += ("\r\n - " + Messages.getInstance().getMessage(
            "_PeruebError.keinGueltigerDateityp"));
      }
      if (invalidFormat) {
        errorText += ("\r\n - " + Messages.getInstance().getMessage(
            "_PeruebError.uengueltigesFormat"));
      }
      if (documentLocked) {
        errorText += ("\r\n - " + Messages.getInstance().getMessage(
            "_PeruebError.documentLocked"));
      }
      if (monitoringError) {
        errorText += ("\r\n - " + Messages.getInstance().getMessage(
            "_PeruebError.MonitoringError"));
      }
      if (tooManyFiles) {
        errorText += ("\r\n - " + Messages.getInstance().format(
            LicenseMonitor.PERUEB_ALLOWED_KEY, new String[] { String
                .valueOf(maxAllowedCount) }));
      }
      if (noValidDeclaration) {
        errorText += ("\n\n" + Messages.getInstance().getMessage(
            "_PeruebError.keineGueltigenSteuererklaeungenVorhanden"));
      }
      MessageUtil.showMessage(Messages.getInstance().
          getTitle("_DlgPeruebFragenTitel"), errorText);
    }

  }

  /**
   * Imports the items in list order. If the thread is interrupted, the next item is marked
   * STATE_INTERRUPTED and the loop stops, so later items get no result. Progress goes to
   * progressDialog.progressDialog, so setProgressDialog must have been called. The one-second wait
   * restores the interrupt flag if it is interrupted. Hiding the progress, clearing the current
   * form when more than one item was imported, and showing the results are posted to the Swing
   * event thread.
   */
  public void importAll(ArrayList mandanten) {

    fileCount = mandanten.size();

    Iterator i = mandanten.iterator();
    while (i.hasNext()) {
      if (Thread.currentThread().isInterrupted()) {
        results.put(i.next(), new Integer(ImportPreCheck.STATE_INTERRUPTED));
        interrupted = true;
        break;
      }
      processOne((MandantItem) i.next());
      progressDialog.progressDialog.updateProgress(currentIndex++);
    }

    try {
      Thread.sleep(1000);
    } catch (InterruptedException ie) {
      Thread.currentThread().interrupt();
    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        progressDialog.progressDialog.setVisible(false);
        if (getImportedCount() > 1) {
          Start.getInstance().setCurrentForm((TaxReturn)null);
        }
        progressDialog.showResults(getResults(), fileCount);
      }
    });
  }

  /**
   * Fills a new form from the item and validates it. If filling fails, the item is STATE_SKIPPED;
   * if saving fails, STATE_SAVE_FAILED. A saved form with invalid values still counts as imported
   * but is recorded as STATE_DOCUMENT_LOCKED; otherwise it is STATE_IMPORTED.
   */
  private void processOne(MandantItem item) {
    boolean saveOK = false;
    boolean valuesOK = true;
    TaxFormFiller filler = null;

    if (Thread.currentThread().isInterrupted()) {
      results.put(item, new Integer(ImportPreCheck.STATE_INTERRUPTED));
      interrupted = true;
      return;
    }

    AttachmentHolder holder = null;
    holder = createHolder(item);

    if (holder != null) {
      filler = new TaxFormFiller(item, holder.getTaxModel());
      saveOK = filler.fillAndValidate();
      valuesOK = filler.isValid();
    }


    if (saveOK) {
      if (!saveDeclaration(holder, item)) {
        results.put(item, new Integer(ImportPreCheck.STATE_SAVE_FAILED));
      } else {
        if (!valuesOK) {
          incrementImported();
          results.put(item, new Integer(ImportPreCheck.STATE_DOCUMENT_LOCKED));
        } else {
          if (saveOK) {
            incrementImported();
            results.put(item, new Integer(ImportPreCheck.STATE_IMPORTED));
          }
        }
      }
    } else {
      results.put(item, new Integer(ImportPreCheck.STATE_SKIPPED));
    }
  }


  /**
   * With more than one item, each form is written to its own file. With exactly one, the form is
   * set as the current form on the event thread and true is returned without writing.
   */
  boolean saveDeclaration(final AttachmentHolder holder, MandantItem item) {
    boolean success = true;
    if (fileCount > 1) {
      success = saveToFile(holder, item);
    } else {
      PathUtil.runOnEventThread(new Runnable() {
        public void run() {
          Start.getInstance().setCurrentForm((TaxReturn) holder);
        }
      });
    }

    return success;
  }

  public boolean saveToFile(final AttachmentHolder holder, MandantBase item) {
    boolean success = false;

    // The target name derives from the source name: "client.softaxn20" and "client" both become
    // "client.softaxn21", and a name already ending in .softaxn21, in any letter case, is kept.
    String fileName = new File(item.getMandant().getSourcePath()).getName().trim();

    if (fileName.toLowerCase().endsWith(".softaxn20")) {
      fileName = fileName.substring(0, fileName.lastIndexOf("."));
    }

    if (!fileName.toLowerCase().endsWith(".softaxn21")) {
      fileName += ".softaxn21";
    }

    holder.setTargetFile(new File(new SaveFileNamer().getSaveDir(), fileName));

    shouldSave = true;
    // If the target is not available, a confirmation showing the target path appears. Answer index
    // 1 (No in a yes/no dialog) clears shouldSave, and the method then returns true with nothing
    // written. Otherwise the file is created in advance; an IOException there is only logged.
    if (!holder.isTargetAvailable()) {
      PathUtil.runOnEventThread(new Runnable() {
        public void run() {
          if (MessageUtil.showConfirmDialog(progressDialog,
              JfwApplication.thisApp.getApplicationTitle(), "_FileExists",
              new String[] { holder.getTargetFile().getAbsolutePath() },
              JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == 1) {
            shouldSave = false;
          }
        }
      });
    } else {
      try{
        holder.setAllowCreate(true);
        holder.getTargetFile().createNewFile();
      }catch(IOException e){
        logger.warn("Creating new File prior to saving in Perüb not possible. Perüb will show Chooser-Dialog and then maybe throw errors again.", e);
      }
    }

    // The holder is released after every save attempt, whether or not it succeeded.
    if (shouldSave) {
      success = (new LicenseErrorHandler(new SaveFileNamer(),
          LicenseMonitor.getInstance()))
          .save(holder);
      holder.release();
    }

    if (shouldSave && !success) {
      logger.error("Perueb: Import fehlgeschlagen. "+ fileName);
      return false;
    }

    return true;
  }

  /**
   * The new form's source path is set to the directory that contains the item's source file, not
   * to the file itself.
   */
  private AttachmentHolder createHolder(MandantBase item) {
    AttachmentHolder holder = Start.getInstance().createForm();
    holder.setSourcePath(new File(item.getMandant().getSourcePath()).getParent());
    return holder;
  }

  private HashMap getResults() {
    return results;
  }

  public synchronized void incrementImported() {
    importedCount++;
  }

  public synchronized int getImportedCount() {
    return importedCount;
  }

  /**
   * Declarations left to import: the list size minus the shared imported count, or 0 for an empty
   * list.
   */
  public synchronized int getRemainingCount() {
    if (declarations.size() != 0) {
      return (declarations.size() - importedCount);
    } else {
      return 0;
    }
  }

  public synchronized void resetImportedCount() {
    this.importedCount = 0;
  }

}

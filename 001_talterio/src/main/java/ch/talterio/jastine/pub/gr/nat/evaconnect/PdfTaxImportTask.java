/*
 * Imports a PDF tax file's barcode data into a newly created tax model as an observable task;
 * setFile must be called before run. run reads the file, sets MDT_NArt to 1, sets the barcode
 * definition file name, populates the model, and passes unprocessable items with the municipality
 * registry to BarcodeImporter. Observers receive Boolean true on success, and false when the file
 * is missing or the import throws.
 */
package ch.talterio.jastine.pub.gr.nat.evaconnect;

import ch.talterio.datamodel.MunicipalityRegistry;
import ch.talterio.datamodel.barcode.BarcodeImporter;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.Context;
import ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition;
import ch.talterio.jastine.pdftax.JstPdfTaxModelPopulater;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class PdfTaxImportTask extends ObservableRunnable {

  final static Logger logger = Logger.getLogger("pub.gr.nat.PdfTaxRunnable");

  private File file = null;

  public void setFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  @Override
  public void run() {

    // A missing file is logged and reported as false without creating or touching a tax model.
    if (file.exists()) {
      byte[] fileContent = new byte[(int) file.length()];
      FileInputStream fis = null;

      try {
        fis = new FileInputStream(file);
        fis.read(fileContent);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        try {
          fis.close();
        }
        catch (Exception ex) {
        }
      }

      try {

        AppContext.getInstance().setImporting(true);

        Context context = AppContext.getInstance().createTaxModel();

        AppContext.getInstance().setTaxModel(context);
        // The new model gets MDT_NArt set to 1 before any barcode data is written into it.
        context.getElement("StaticElements").getElement("MDT_NArt").setValue(
            1);
        JstAbxBarcodeDefinition.setBarcodeDefinitionFileName(
            "AbxBarcodeDefinition_EVA.xml");
        JstAbxBarcodeDefinition barcodeDefinition = new
            JstAbxBarcodeDefinition();
        JstPdfTaxModelPopulater pdfTaxModelPopulater = new
            JstPdfTaxModelPopulater();
        pdfTaxModelPopulater.populateTaxModel(fileContent, barcodeDefinition);
        Hashtable unprocessableCells = pdfTaxModelPopulater.
            getUnprocessableItems();

        BarcodeImporter tableSorter = new BarcodeImporter();

        MunicipalityRegistry mr = (MunicipalityRegistry) AppContext.getInstance().getRegistry();
        tableSorter.importData(mr, barcodeDefinition, unprocessableCells);

        // The importing flag is reset here on success and in the catch block after an exception.
        AppContext.getInstance().setImporting(false);
        setChanged();
        notifyObservers(Boolean.valueOf(true));
      }
      catch (Exception e) {
        // An exception from model creation, population or import ends the task with observers
        // receiving false.
        logger.error("PdfTax-Error", e);
        AppContext.getInstance().setImporting(false);
        setChanged();
        notifyObservers(Boolean.valueOf(false));
      }
    }
    else {
      logger.error("File " + file.getAbsolutePath() + " does not exist.");
      setChanged();
      notifyObservers(Boolean.valueOf(false));
    }
  }
}

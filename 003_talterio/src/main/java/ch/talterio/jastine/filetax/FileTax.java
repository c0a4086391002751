/*
 * Turns barcode data into a saved tax file without showing the application. The constructor boots
 * the framework, locale, modules, engine, resources and application, but only while
 * Framework.instance is null. saveToFile then builds a new record and model, fills the model from
 * the barcode bytes, writes it into the target directory and, in its finally block, tears the
 * engine, Start, module registry, application and framework down again. main builds a new FileTax
 * before its second saveToFile call, and readFile supplies the whole input file as the byte array.
 */
package ch.talterio.jastine.filetax;

import ch.talterio.core.CoreModule;
import ch.talterio.core.binding.EngineBinding;
import ch.talterio.engine.Engine;
import ch.talterio.jastine.Application;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.data.record.RecordWriter;
import ch.talterio.jastine.pdftax.JstPdfTax;
import ch.talterio.jastine.pub.ModuleRegistry;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.startpanel.TaxConstants;
import ch.talterio.jfw.Bootstrap;
import ch.talterio.jfw.Framework;
import ch.talterio.jfw.LocaleManager;
import ch.talterio.jfw.tools.Tools;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import org.apache.log4j.Logger;

public class FileTax {

    final static Logger logger = Logger.getLogger("jastine.filetax.FileTax");

    public FileTax() throws Exception {
        // Setup runs only when no Framework exists yet; otherwise the constructor does nothing.
        if (null == Framework.instance)  {
            
            Start.createInstance();

            new Framework(
                    null,
                    FileTax.class, 
                    "FileTax", 
                    Start.getDataDir(),
                    new ch.talterio.jfw.application.ApplicationHooks(), 
                    TaxConstants.CONFIG_FILE, 
                    (Window) null, 
                    true,
                    true);

            Framework.instance.start();

            LocaleManager.getInstance().setLocale(Locale.getDefault());
            
            Bootstrap.init();
            
            ModuleRegistry.register(CoreModule.class);
            // Default save directory is documents dir + APP_NAME + separator + APP_NAME +
            // CURRENT_YEAR, e.g. <documents>VSTax/VSTax2019 with the current constants.
            UserSettings.getInstance().setValue("_SaveDir", 
                    Tools.getDocumentsDir() + TaxConstants.APP_NAME + File.separatorChar + 
                    TaxConstants.APP_NAME + TaxConstants.CURRENT_YEAR);
    
            Engine.initialize(EngineBinding.class, false);
    
            Application.getInstance().setEmbedded(true);

            ch.talterio.jfw.ResourceRegistry.getInstance()
            .addResources(ch.talterio.model.resources.ModelResources.class);

            ch.talterio.jfw.ResourceRegistry.getInstance()
            .addResources(ch.talterio.jastine.pub.resources.PubResources.class);

            ch.talterio.jfw.ResourceRegistry.getInstance()
                    .addGuiResources(ch.talterio.model.resources.ModelResources.class);

            // Application init comes last, after the engine and all resource bundles are
            // registered.
            Application.getInstance().init();
        }
    }

    /**
     * Writes one record per call; any exception is rethrown after cleanup, and teardown happens on
     * success as well.
     */
    public void saveToFile(byte[] barcodedata, String destinationDirectory)
            throws Exception {
        boolean deletefile = false;
        File outfile = null;
        try {
            AppContext record = new AppContext();
            Application.getInstance().getDocuments().setLanguage(LocaleManager.getInstance().getLanguage());
            record.setModel(Application.getInstance().createModel());
            // The model is registered on Application before the barcode fill below, which is given
            // only the bytes and no model argument.
            Application.getInstance().setModel(record.getModel());

            new JstPdfTax().fillTaxModelFromBarcodeData(barcodedata);

            // The file name comes from TaxFileHandler for this record; only its name is kept and
            // placed in destinationDirectory.
            outfile = new File(new File(destinationDirectory),
                    new ch.talterio.jastine.pub.vs.nat.io.TaxFileHandler()
                            .getFile(record).getName());

            record.setFile(outfile);
            // createNewFile returns false rather than throwing when the file already exists.
            outfile.createNewFile();
            new RecordWriter(new ch.talterio.jastine.pub.vs.nat.io.TaxFileHandler())
                    .write(record);
            record.commit();
        } catch (Exception e) {
            // A failure after the file name was chosen marks the output for deletion, then
            // rethrows the same exception.
            deletefile = true;
            throw e;
        } finally {
            // outfile stays null when the failure came before its name was set, so nothing is
            // deleted then.
            if (deletefile && null != outfile && outfile.exists()) {
                outfile.delete();
            }
            // This teardown runs on every path, so each call ends with the engine, Start, module
            // registry, application and framework shut down.
            Engine.unInitialize();
            Start.resetInstance();
            ModuleRegistry.clear();
            Application.getInstance().destruct();
            Framework.instance.shutdown();
        }
    }

    /**
     * Converts two fixed input files into one output directory, building a new FileTax after the
     * first call's teardown.
     */
    public static void main(String[] args) {
        FileTax ft = null;
        try {
            ft = new FileTax();
        } catch (Exception e) {
            logger.error("Fehler beim Instanzieren von FileTax.");
        }
        try {
            ft.saveToFile(ft.readFile(new File(
                "d:\\work\\filetax_vs\\input\\C12500115210140.xml")),
                "d:\\work\\filetax_vs\\output");

            ft = new FileTax();
            ft.saveToFile(ft.readFile(new File(
            "d:\\work\\filetax_vs\\input\\C12500115236140.xml")),
            "d:\\work\\filetax_vs\\output");
        } catch (Exception e) {
            logger.error("Fehler beim Ausführen von FileTax.", e);
        }
    }

    /**
     * Returns the file as bytes, in an array sized from File.length() cast to int.
     */
    private byte[] readFile(File infile) throws Exception {
        byte[] barcodedatabytes = new byte[(int) infile.length()];
        FileInputStream in = new FileInputStream(infile);
        in.read(barcodedatabytes);
        in.close();
        return barcodedatabytes;
    }
}

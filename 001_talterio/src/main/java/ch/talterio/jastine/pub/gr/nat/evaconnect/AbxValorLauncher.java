/*
 * Starts the application as a lazily created singleton. It initializes the controller, registers
 * the main frame and shows it iconified and busy, initializes the application, waits for Valor
 * startup, and then runs one connector task chosen by the "server" option. After the task thread
 * is joined, a missing window triggers shutdown; execute then runs and is followed by a final
 * shutdown. shutdown is shared by this flow and the main frame's close handler. importPdfFile
 * separately loads a PDF's barcode data into a fresh tax model.
 */
package ch.talterio.jastine.pub.gr.nat.evaconnect;

import ch.talterio.datamodel.MunicipalityRegistry;
import ch.talterio.datamodel.barcode.BarcodeImporter;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.Controller;
import ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition;
import ch.talterio.jastine.pdftax.JstPdfTaxModelPopulater;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.util.PathUtil;
import ch.talterio.valor.ValorStartup;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class AbxValorLauncher {

  final static Logger logger = Logger.getLogger("pub.gr.nat.EvaAbxValor");

  public final static String PROGRAM_NAME = "EVAAbxValor";

  public final static String PORT_MODE = "port";

  public final static String SERVER_MODE = "server";

  private ApplicationWindow mainFrame = null;

  /**
   * Connector task chosen in runTask. It stays null until then, which is why shutdown checks it
   * before calling cleanup.
   */
  private AppWindowHost activeTask;

  /**
   * Mode handed from start to the connector constructor; it is 0 until start is called.
   */
  private int runMode = 0;

  private static AbxValorLauncher instance = null;

  private AbxValorLauncher() {
  }

  /**
   * Lazily creates the single instance; being synchronized, concurrent first calls get the same
   * object.
   */
  public static synchronized AbxValorLauncher getInstance() {
    if (instance == null) {
      instance = new AbxValorLauncher();
    }
    return instance;
  }

  /**
   * Runs on the calling thread and blocks through initialization and the whole task. The main
   * frame is registered with the application before initialize, while showing it is queued on the
   * event thread.
   */
  public void start(int mode) {

    System.setProperty("jastine.dialog.exceptions", "true");
    runMode = mode;

    Controller.getInstance().init();
    JfwApplication.thisApp.setMainFrame(getMainFrame());

    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        PathUtil.setBusy(getMainFrame(),true);
        getMainFrame().setExtendedState(JFrame.ICONIFIED);
        getMainFrame().setVisible(true);
      }
    });

    // A failed initialization exits with status 1.
    if(!JfwApplication.thisApp.initialize(true)) {
      JfwApplication.exit(1);
    }
    // Busy state is set again from this thread, because the queued event-thread task may not have
    // run yet.
    PathUtil.setBusy(getMainFrame(),true);

    // Blocks until Valor startup finishes; the busy state is cleared only after that.
    ValorStartup.waitForInitialization();

    PathUtil.setBusy(getMainFrame(),false);
    runTask();
  }

  public void runTask() {
    // Both branches pass runMode to the connector, start it as a thread and join it, so the window
    // is checked only after the connector thread has finished.
    if( JfwApplication.thisApp.hasOption(AbxValorLauncher.SERVER_MODE) ) {
      ServerConnector serverConnector = new ServerConnector(runMode);
      activeTask = serverConnector;
      serverConnector.start();
      try {
        serverConnector.join();
        if( serverConnector.getWindow() == null ) {
          shutdown();
        }
      }
      catch( InterruptedException e ) {
      }
    }
    else {
      ClientConnector clientConnector = new ClientConnector(runMode);
      activeTask = clientConnector;
      clientConnector.start();
      try {
        clientConnector.join();
        if( clientConnector.getWindow() == null ) {
          shutdown();
        }
      }
      catch( InterruptedException e ) {
      }
    }
    // activeTask is set above, so execute is called on a non-null task.
    activeTask.execute();
    shutdown();
  }

  /**
   * Lazily creates the main frame with its resource keys and a close handler; later calls return
   * the same frame.
   */
  public ApplicationWindow getMainFrame() {
    if (mainFrame == null) {
      mainFrame = new
          ApplicationWindow("_ProgramName", "frame.coord.haupt",
                            "factor.zoom.formular", "frame.state.haupt");
      mainFrame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          // When the application is already exiting, closing the window does not call shutdown
          // again.
          if(!JfwApplication.thisApp.isExiting()) {
            logger.info("Hauptfenster geschlossen: Beende SofTax.");
            shutdown();
          }
        }
      });
    }

    return mainFrame;
  }

  /**
   * The task is cleaned up first, then the frame is closed on the event thread if it is still
   * open, and then the application exits with status 0.
   */
  public void shutdown() {
    if( activeTask != null ) {
      activeTask.cleanup();
    }

    PathUtil.runInEventThread(new Runnable() {
        @Override
        public void run() {
          if( !getMainFrame().isClosed() ) {
            getMainFrame().close();
          }
        }
      });

    JfwApplication.exit(0);
  }

  /**
   * Reads the whole file into a buffer sized by file.length() cast to int, then populates a new
   * tax model from it. Returns false when reading or importing throws, and true otherwise.
   */
  public boolean importPdfFile(File file) {

    byte[] fileContent = new byte[(int) file.length()];
    FileInputStream fis = null;

    try {
      fis = new FileInputStream( file );
      fis.read(fileContent);
    }
    catch( Exception e ) {
      e.printStackTrace();
      return false;
    }
    finally {
      try {
        fis.close();
      }
      catch( Exception ex ) {
      }
    }

    try {

      AppContext.getInstance().setImporting(true);

      // The current tax model is replaced by a newly created one before populating, so the import
      // does not write into the existing model.
      AppContext.getInstance().setTaxModel(AppContext.getInstance().createTaxModel());

      JstAbxBarcodeDefinition barcodeDefinition = new JstAbxBarcodeDefinition();
      JstPdfTaxModelPopulater pdfTaxModelPopulater = new JstPdfTaxModelPopulater();
      pdfTaxModelPopulater.populateTaxModel(fileContent,barcodeDefinition);
      // Items the populater could not place are passed to BarcodeImporter along with the
      // municipality registry.
      Hashtable unprocessableCells = pdfTaxModelPopulater.getUnprocessableItems();

      BarcodeImporter tableSorter = new BarcodeImporter();

      MunicipalityRegistry mr = (MunicipalityRegistry) AppContext.getInstance().getRegistry();
      tableSorter.importData(mr,barcodeDefinition,unprocessableCells);

      AppContext.getInstance().setImporting(false);
    }
    catch( Exception e ) {
      e.printStackTrace();
      return false;
    }

    return true;
  }
}

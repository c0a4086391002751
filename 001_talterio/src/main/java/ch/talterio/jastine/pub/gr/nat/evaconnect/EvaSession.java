package ch.talterio.jastine.pub.gr.nat.evaconnect;

import ch.talterio.info.software.SoftwareInfo;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.barcode.BarcodeService;
import ch.talterio.jastine.barcode.standard.StandardBarcode;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.pub.gr.nat.serialize.WvTableSortingDocumentProvider;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.launch.ApplicationClassLoader;
import ch.talterio.jfw.launch.JfwLauncher;
import ch.talterio.jfw.ui.DetailWindow;
import ch.talterio.jfw.util.PathUtil;
import ch.talterio.tables.WvTableManager;
import ch.talterio.xsl.barcode.XslResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Dieses Singleton hält das momentan geladene Dokument fest und dient auch als
 * Controller zwischen AppContext und WvTableManager, wenn EVA die Kontrolle über die
 * Barcodemappings übernimmt. <br>
 * This singleton is holding the currently loaded document and serves as a controller for WvTableManager
 * when EVA is taking over control over the barcode.
 *
 */
public class EvaSession implements Observer {

	static final Logger LOG = Logger.getLogger("pub.gr.nat.EvaAbxValorFunctions");

	/** The instance. */
	private static EvaSession instance = null;

	/** Synchronizes access to the busy flag and reads of the readOnly flag. */
	private Object runLock = new Object();

	/** Synchronizes writes to the saved flag. */
	private Object savedLock = new Object();

	/** Synchronizes writes to the readOnly flag and reads of the saved flag. */
	private Object visibleLock = new Object();

	/** A flag indicating whether a process is currently running */
	private boolean busy = false;

	/** The flag for the readOnly flag of the modal dialog */
	private boolean readOnly = false;

	/** A flag indicating whether the current document has been saved */
	private boolean saved = false;

	/** The file that is currently being worked on */
	private File outputFile = null;

	/** The worker that loads a file */
	private PdfTaxImportTask worker = null;

	/** The worker that updates/reads the WV-Table */
	private WvDialogTask tableUpdater = null;

	/** Reference to the wertschriften-window */
	private DetailWindow wertschriftenWindow = null;

	/** A flag indicating whether the wertschriften window has become visible */
	private boolean windowVisible = false;

	/** The connection thread */
	private ConnectionThread connection = null;

	/**
	 * Constructor.
	 */
	private EvaSession() {
	}

	/**
	 * Gets instance.
	 *
	 * @return the instance
	 */
	public static synchronized EvaSession getInstance() {
		if (instance == null) {
			instance = new EvaSession();
		}
		return instance;
	}

	/**
	 * Sets the connection.
	 *
	 * @param connection
	 *            the connection
	 */
	public void setConnection(ConnectionThread connection) {
		this.connection = connection;
	}

	/**
	 * Gets the connection.
	 *
	 * @return the connection
	 */
	public ConnectionThread getConnection() {
		return connection;
	}

	/**
	 * Sets the main window title. <br>
	 * Requires: busy = false
	 *
	 * @param title
	 *            the title of the main frame.
	 * @return true if successful or false if not.
	 */
	public boolean setFrameTitle(String title) {
		if (isBusy()) {
			return false;
		}
		final String finalTitle = title;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (PathUtil.isNotEmpty(finalTitle)) {
					AbxValorLauncher.getInstance().getMainFrame().setTitle(JfwApplication.thisApp.getApplicationName() + " - " + finalTitle);
				} else {
					AbxValorLauncher.getInstance().getMainFrame().setTitle(JfwApplication.thisApp.getApplicationName());
				}
			}
		});
		return true;
	}

	/**
	 * Loads a file into SofTaxNat. <br>
	 * Requires: busy = false
	 *
	 * @param file
	 *            the file to be loaded
	 * @return true if successful or false if not.
	 */
	public boolean loadFile(File file) {
		if (isBusy()) {
			return false;
		}
		setBusy(true);
		setSaved(false);
		worker = new PdfTaxImportTask();
		worker.addObserver(this); // Observer is this instance
		worker.setFile(file); // set the input file
		try {
			SwingUtilities.invokeAndWait(worker);
		} catch (InterruptedException e) {
			setBusy(false);
			return false;
		} catch (InvocationTargetException e) {
			setBusy(false);
			return false;
		}
		boolean result = isSaved();
		if (result) {
			outputFile = file;
		}
		setBusy(false);
		return result;
	}

	/**
	 * Gets the file to be worked on or null if no file has been selected.
	 *
	 * @return the output file
	 */
	private File getOutputFile() {
		return outputFile;
	}

	/**
	 * Shows the specified row's detail dialog. <br>
	 * Requires: busy = false, outputFile != null
	 *
	 * @param row
	 *            the zero-based index of the row
	 * @param readOnly
	 *            if true, the file cannot be saved
	 * @return true if successful or false if not.
	 */
	public boolean showRow(final int row, final boolean readOnly) {
		if (isBusy() || outputFile == null) {
			return false;
		}

		// The row must exist
		if (WvTableManager.getInstance().getTable(false).getRowCount() <= row) {
			return false;
		}

		WvTableManager.getInstance().setReadOnly(readOnly);
		setReadOnly(readOnly);

		// Show the wertschriften window
		setBusy(true);
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// Important for class loading
					Thread.currentThread().setContextClassLoader(JfwLauncher.getApplicationClassloader());
					AbxValorLauncher.getInstance().getMainFrame().setExtendedState(JFrame.ICONIFIED);
					AbxValorLauncher.getInstance().getMainFrame().toFront();
					wertschriftenWindow = WvTableManager.getInstance().openDetailWindow("WV0_TblWertschriften", row, -1);
				}
			});
		} catch (InterruptedException e) {
			setBusy(false);
			return false;
		} catch (InvocationTargetException e) {
			setBusy(false);
			return false;
		}

		// Start the table updater
		tableUpdater = new WvDialogTask();
		tableUpdater.addObserver(this); // Observer is this instance
		tableUpdater.setDialog(wertschriftenWindow);
		SwingUtilities.invokeLater(tableUpdater);

		windowVisible = false;
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					windowVisible = wertschriftenWindow.isVisible();
				}
			});
		} catch (InterruptedException e) {
			setBusy(false);
			AbxValorLauncher.getInstance().getMainFrame().setExtendedState(JFrame.ICONIFIED);
			return false;
		} catch (InvocationTargetException e) {
			setBusy(false);
			AbxValorLauncher.getInstance().getMainFrame().setExtendedState(JFrame.ICONIFIED);
			return false;
		}
		if (!windowVisible) {
			setBusy(false);
			AbxValorLauncher.getInstance().getMainFrame().setExtendedState(JFrame.ICONIFIED);
			return false;
		}
		return true;
	}

	/**
	 * Saves the currently loaded document as BarcodeXML.<br>
	 * Requires: busy = false, outputFile != null
	 *
	 * @return true if successful or false if not.
	 */
	public boolean saveBarcodeXml() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		ApplicationClassLoader ac = JfwLauncher.getApplicationClassloader();
		try {
			Thread.currentThread().setContextClassLoader(ac);
			FileOutputStream output = null;
			try {
				initServices();
				AppContext.getInstance().beginExport();
				output = new FileOutputStream(getOutputFile());
				DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
				dbf2.setNamespaceAware(true);
				dbf2.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf2.newDocumentBuilder();
				Document barcodeXmlDocument = db.parse(new InputSource(new StringReader(BarcodeService.getInstance().createXml())));
				StreamResult outStrObj2 = new StreamResult(output);
				Transformer xmlTrans = TransformerFactory.newInstance().newTransformer();
				xmlTrans.setOutputProperty(OutputKeys.INDENT, "yes");
				xmlTrans.transform(new DOMSource(barcodeXmlDocument), outStrObj2);
				return true;
			} catch (Exception e) {
				LOG.fatal("Error while creating Barcode-XML Document or while saving to " + getOutputFile().getAbsolutePath(), e);
				getConnection().closeSocket();
			} finally {
				try {
					output.close();
				} catch (Exception e) {
				}
				System.clearProperty("Lieferant");
				AppContext.getInstance().endExport();
			}
		} catch (Exception e) {
			LOG.warn("Could not create Barcode file", e);
			return false;
		} finally {
			Thread.currentThread().setContextClassLoader(cl);
		}
		return false;
	}

	/**
	 * Initializes the services for BarcodeXML transformation
	 *
	 * @throws Exception
	 *             on severe errors
	 */
	private void initServices() throws Exception {
		try {
			String[] xsltRes = new String[] { XslResources.class.getResource("AbxBarcodeTransformatorEVA.xsl").toString(),
					XslResources.class.getResource("AbxClean.xsl").toString() };
			BarcodeService ceS = BarcodeService.getInstance();
			ceS.setStylesheets(xsltRes);
			ceS.setDocument(AppContext.getInstance().getDocument(), new WvTableSortingDocumentProvider());
			ceS.setCantonCode("09");
			ceS.setRegistrationNumber(AppContext.getInstance().getDocument().getElement("StaticElements").getElement("MDT_CRegNrUnformatiert").getValue());
			String softaxVer = JfwApplication.thisApp.getVersion();
			SoftwareInfo ai = new SoftwareInfo("Example Software Corp", "GR",
					AppContext.getInstance().getDocument().getYear(), SoftwareInfo.Kind.DESKTOP, "" + softaxVer, "SofTaxNat",
					"1.0");
			ceS.setSoftwareInfo(ai.build());
			ceS.setRendererClass(StandardBarcode.class);
		} catch (Exception e) {
			BarcodeService.getInstance().reset();
			throw e;
		}
	}

	/**
	 * Checks whether the window is busy and returns a boolean.
	 *
	 * @return true if the window is busy or false if it's not.
	 */
	public boolean isBusy() {
		synchronized (runLock) {
			return busy;
		}
	}

	/**
	 * Sets the busy flag.
	 *
	 * @param busy
	 *            true if it is busy or false if it's not.
	 */
	private void setBusy(boolean busy) {
		synchronized (runLock) {
			this.busy = busy;
		}
	}

	/**
	 * Gets read only.
	 *
	 * @return true if the document can not be saved or false otherwise.
	 */
	public boolean isReadOnly() {
		synchronized (runLock) {
			return readOnly;
		}
	}

	/**
	 * Sets read only.
	 *
	 * @param readOnly
	 *            true if the document can not be saved or false otherwise.
	 */
	private void setReadOnly(boolean readOnly) {
		synchronized (visibleLock) {
			this.readOnly = readOnly;
		}
	}

	/**
	 * Checks whether the current file has been saved.
	 *
	 * @return true if the current file has been saved and false if not saved.
	 */
	public boolean isSaved() {
		synchronized (visibleLock) {
			return saved;
		}
	}

	/**
	 * Sets saved.
	 *
	 * @param saved
	 *            true if the current file has been saved and false if not saved.
	 */
	public void setSaved(boolean saved) {
		synchronized (savedLock) {
			this.saved = saved;
		}
	}

	/**
	 * Updates the data from the sub-tasks that have been created
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o == worker) {
			setSaved(((Boolean) arg).booleanValue());
		}

		if (o == tableUpdater) {

			// Get result and minimize the main frame
			int changeCause = ((Integer) arg).intValue();
			AbxValorLauncher.getInstance().getMainFrame().setExtendedState(JFrame.ICONIFIED);

			if (changeCause == -99) {
				getConnection().closeSocket();
			} else {
				String selRowF = new Integer(WvTableManager.getInstance().getSelectedRow()).toString();
				if (!isReadOnly()) {
					saveBarcodeXml();
				}
				if (changeCause == 1) {
					getConnection().send("saved " + selRowF);
				} else {
					getConnection().send("cancelled " + selRowF);
				}
			}

			setBusy(false);
			setReadOnly(false);
			outputFile = null;
			setFrameTitle(null);
		}
	}
}

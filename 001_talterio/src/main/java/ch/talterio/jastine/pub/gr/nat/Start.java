/*
 * Acts as the application's central singleton: it starts the framework, builds the main window
 * with its menus and toolbars, and holds the tax return currently being edited. The private
 * constructor loads resources, reads the language setting from the previous period, and registers
 * factories, handlers and listeners. It then either hands control to the Valor launcher or shows
 * the main window and queues opening a file or restoring an autosave. setCurrentForm is the single
 * switch point for the edited return: it moves the change listener and autosave over to the new
 * form and rebuilds menus and action states. The page-listener callbacks keep zoom, page buttons
 * and the title in step with the page shown, and printOrUpload and print drive validation, export
 * setup and printing on worker threads.
 */
package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.actions.BackAction;
import ch.talterio.actions.CalculatorAction;
import ch.talterio.actions.ChangeTypeAction;
import ch.talterio.actions.CheckAction;
import ch.talterio.actions.CheckPanelAction;
import ch.talterio.actions.CloseAction;
import ch.talterio.actions.DeadlineExtensionAction;
import ch.talterio.actions.DeadlineExtensionBatchAction;
import ch.talterio.actions.DeleteAction;
import ch.talterio.actions.DeleteFormAction;
import ch.talterio.actions.ExitAction;
import ch.talterio.actions.FormSendAction;
import ch.talterio.actions.ForwardAction;
import ch.talterio.actions.HistoryBackAction;
import ch.talterio.actions.HistoryForwardAction;
import ch.talterio.actions.InfoAction;
import ch.talterio.actions.InsertRowAction;
import ch.talterio.actions.LawsAction;
import ch.talterio.actions.ListSterkAction;
import ch.talterio.actions.ManualAction;
import ch.talterio.actions.MoveRowDownAction;
import ch.talterio.actions.MoveRowUpAction;
import ch.talterio.actions.NewFormAction;
import ch.talterio.actions.OpenAction;
import ch.talterio.actions.OptionsAction;
import ch.talterio.actions.PageAction;
import ch.talterio.actions.PdfPrintAction;
import ch.talterio.actions.PersonalienTabAction;
import ch.talterio.actions.PrintAction;
import ch.talterio.actions.PrintBlankAction;
import ch.talterio.actions.PrivateNoteAction;
import ch.talterio.actions.ProgramUpdateAction;
import ch.talterio.actions.RecentFileAction;
import ch.talterio.actions.RepresentationAction;
import ch.talterio.actions.RichtlinienAction;
import ch.talterio.actions.RowAddAction;
import ch.talterio.actions.RowDeleteAction;
import ch.talterio.actions.SaveAction;
import ch.talterio.actions.SaveAsAction;
import ch.talterio.actions.ShowNavigationAction;
import ch.talterio.actions.ShowStatusAction;
import ch.talterio.actions.StartDialogAction;
import ch.talterio.actions.TableEntryAction;
import ch.talterio.actions.TakeOverAction;
import ch.talterio.actions.TaxCalculationAction;
import ch.talterio.actions.TaxReturnAction;
import ch.talterio.actions.UploadAction;
import ch.talterio.actions.ZoomAction;
import ch.talterio.core.Initializer;
import ch.talterio.core.features.FeatureSwitches;
import ch.talterio.data.TemporaryEntries;
import ch.talterio.delivery.header.DeliveryHeader;
import ch.talterio.gui.GuiModule;
import ch.talterio.gui.check.CheckManager;
import ch.talterio.gui.check.CheckNavigator;
import ch.talterio.gui.check.CheckTree;
import ch.talterio.gui.check.OutlineView;
import ch.talterio.gui.check.attachment.CheckAttachmentFactory;
import ch.talterio.gui.help.HelpModule;
import ch.talterio.gui.resources.ResourceAnchor;
import ch.talterio.jastine.Controller;
import ch.talterio.jastine.ManualController;
import ch.talterio.jastine.FormRemovalListener;
import ch.talterio.jastine.HelpContext;
import ch.talterio.jastine.PageListener;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.export.ExportManager;
import ch.talterio.jastine.export.barcode.BarcodeGenerator;
import ch.talterio.jastine.export.upload.UploadGenerator;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.navigation.FirstPageAction;
import ch.talterio.jastine.navigation.NextPageAction;
import ch.talterio.jastine.navigation.PreviousPageAction;
import ch.talterio.jastine.persistence.files.AutosaveRecord;
import ch.talterio.jastine.persistence.files.FileManager;
import ch.talterio.jastine.persistence.document.RecentFile;
import ch.talterio.jastine.persistence.document.RecentFiles;
import ch.talterio.jastine.persistence.files.TaxReturn;
import ch.talterio.jastine.printing.TaxPrinter;
import ch.talterio.jastine.pub.DocumentOpener;
import ch.talterio.jastine.pub.PublicSetup;
import ch.talterio.jastine.pub.gr.nat.dialogs.InfoDialog;
import ch.talterio.jastine.pub.gr.nat.dialogs.InfoDocumentDialog;
import ch.talterio.jastine.pub.gr.nat.dialogs.OptionsDialog;
import ch.talterio.jastine.pub.gr.nat.dialogs.PrintDialog;
import ch.talterio.jastine.pub.gr.nat.dialogs.ProgressDialog;
import ch.talterio.jastine.pub.gr.nat.dialogs.develop.DevelopOptionsLogic;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.AddAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.AddQrAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.ExportAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.ext.fields.FieldFactory;
import ch.talterio.jastine.pub.gr.nat.ext.handlers.ExtensionHandler;
import ch.talterio.jastine.pub.gr.nat.ext.setup.ExtensionSetup;
import ch.talterio.jastine.pub.gr.nat.ext.tables.rows.RowFactory;
import ch.talterio.jastine.pub.gr.nat.forms.FormFactory;
import ch.talterio.jastine.pub.gr.nat.handlers.FormHandler;
import ch.talterio.jastine.pub.gr.nat.serialize.SaveFileNamer;
import ch.talterio.jastine.pub.gr.nat.serialize.TaxModelMigrationSerializer;
import ch.talterio.jastine.pub.gr.nat.serialize.WvTableSortingDocumentProvider;
import ch.talterio.jastine.pub.gr.nat.upload.CoverPage;
import ch.talterio.jastine.pub.gr.nat.upload.TaxUploader;
import ch.talterio.jastine.pub.gr.nat.evaconnect.AbxValorLauncher;
import ch.talterio.jastine.pub.gr.start.StartDialog;
import ch.talterio.jastine.pub.output.naming.FileNameBuilder;
import ch.talterio.jastine.pub.settings.PublicSettings;
import ch.talterio.jastine.gui.DocumentPane;
import ch.talterio.jastine.view.FormView;
import ch.talterio.jastine.view.PageView;
import ch.talterio.jastine.gui.ZoomComboBox;
import ch.talterio.jastine.help.pdf.PdfHelpWindow;
import ch.talterio.jastine.help.pdf.ManualFrame;
import ch.talterio.jastine.help.pdf.DocumentFrame;
import ch.talterio.jastine.tree.NavigationTree;
import ch.talterio.jfw.BundleMap;
import ch.talterio.jfw.ComponentRegistry;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.config.AppConfiguration;
import ch.talterio.jfw.history.NavigationHistory;
import ch.talterio.jfw.io.TempFiles;
import ch.talterio.jfw.launch.JfwLauncher;
import ch.talterio.jfw.license.LicenseInfo;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.swing.AppButton;
import ch.talterio.jfw.swing.AppCheckBoxMenuItem;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.swing.AppMenu;
import ch.talterio.jfw.swing.AppMenuBar;
import ch.talterio.jfw.swing.AppMenuItem;
import ch.talterio.jfw.swing.AppPanel;
import ch.talterio.jfw.swing.AppScrollPane;
import ch.talterio.jfw.swing.AppToggleButton;
import ch.talterio.jfw.swing.AppToolBar;
import ch.talterio.jfw.swing.FileTypeFilter;
import ch.talterio.jfw.swing.FormListener;
import ch.talterio.jfw.swing.MenuAdapter;
import ch.talterio.jfw.swing.html.ElementInfo;
import ch.talterio.jfw.thread.ActionTask;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.types.date.AppDate;
import ch.talterio.jfw.types.date.CalendarDate;
import ch.talterio.jfw.update.check.UpdateChecker;
import ch.talterio.jfw.util.Utils;
import ch.talterio.jfw.util.ZipExtractor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.Sides;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;

import org.apache.log4j.Logger;

/**
 * Klasse für statischen Zugriff auf diverse zentrale Objekte und Applikationsbehandlung.
 */
public class Start implements PageListener, FormRemovalListener, ManualController {
	/** Der Logger für diese Klasse. */
	static final Logger LOG = Logger.getLogger("jastine.pub.gr.nat.Start");
	/** Flag, das während der Erzeugung über getInstance() gesetzt ist. */
	private static boolean initializing = false;
	/** Der deutsche Anleitungs-Dateiname. */
	private static final String MANUAL_PDF_D = "Anleitungd.pdf";
	/** Der Anleitungs-Dateiname für die übrigen Sprachen. */
	private static final String MANUAL_PDF_I = "Anleitungi.pdf";
	/** Das news-Dir */
	private static final String NEWS_DIR = "news";
	/** Version file name */
	private static final String VERSION_FILE = "version.txt";
	/** Anzahl Seiten im Menu View. */
	private static final int PAGE_COUNT = 4;

	// Navigationssequenzen
	/** Navigationssequenz 1A. */
	private static final String NAV_SEQUENCE_A = "Navigationssequenz_1A";
	/** Navigationssequenz 1B. */
	private static final String NAV_SEQUENCE_B = "Navigationssequenz_1B";
	/** Navigationssequenz 1C. */
	private static final String NAV_SEQUENCE_C = "Navigationssequenz_1C";
	/** Navigationssequenz 1E. */
	private static final String NAV_SEQUENCE_E = "Navigationssequenz_1E";

	/** Instanz statischer Zugriff. */
	private static Start instance;

	/** Outline referenz. */
	private OutlineView outline = null;
	/** Menüeintrag für die Prüfanzeige. */
	private AppCheckBoxMenuItem specialButton = null;

	/** Die aktuelle Steuererklärung. */
	private TaxReturn currentForm;

	/** Hauptfenster der Anwendung. */
	private ApplicationFrame mainFrame = null;

	/** Statusbar. */
	private StatusBar statusBar = null;
	/** Die Scrollpane für das Hauptfenster. */
	private AppScrollPane scrollPane = null;
	/** Viewer für Wegleitung. */
	private DocumentFrame wegleitungViewer = null;
	/** Viewer für Anleitung. */
	private DocumentFrame anleitungViewer = null;
	/** Dokumentfenster. */
	private DocumentFrame licenseViewer = null;

	/** Main menu. */
	private AppMenuBar menuBar = null;
	/** Menupunkt File. */
	private AppMenu fileMenu = null;
	/** Menupunkt Edit. */
	private AppMenu editMenu = null;
	/** Menupunkt View. */
	private AppMenu viewMenu = null;
	/** Menupunkt Forms. */
	private AppMenu formsMenu = null;
	/** Menupunkt Calculation. */
	private AppMenu calcMenu = null;
	/** Menupunkt Options. */
	private AppMenu optionsMenu = null;
	/** Menupunkt Extras. */
	private AppMenu extrasMenu = null;
	/** Menupunkt Help. */
	private AppMenu helpMenu = null;
	/** attachments menu */
	private AppMenu attachmentsMenu = null;

	/** Toolbar. */
	private AppPanel toolBar = null;
	/** Toolbarknöpfe. */
	private AppToolBar toolBarPanel = null;
	/** Toolbar Dateiknöpfe. */
	private AppToolBar helpPanel = null;
	/** Toolbar navigation buttons. */
	private AppToolBar navPanel = null;
	/** Toolbar Prüfknöpfe. */
	private AppToolBar footerPanel = null;
	/** Toolbar zoom buttons. */
	private AppToolBar zoomPanel = null;
	/** Page navigation. */
	private AppToolBar pageBar = null;
	/** Hilfeknöpfe. */
	private AppToolBar bottomBar = null;
	/** Seitenknöpfe. */
	private AppToggleButton[] pageButtons = new AppToggleButton[PAGE_COUNT];
	/** Toggle-Button für die Prüfanzeige. */
	private AppToggleButton specialButtonToggle = null;
	/** Datenaktion. */
	private BaseAction dataAction = null;
	/** Notizaktion. */
	private static BaseAction notizAction = null;
	/** Zoomsteuerung der Hauptanzeige. */
	private ZoomComboBox zoomHandler = null;
	/** Resultat des Druckdialogs. */
	private int printResult = 0;
	/** Alternatives Datenverzeichnis. */
	private static String dataDir = null;

	/** Der Thread, der den Druckauftrag ausführt. */
	private WorkerThread printTask = null;
	/** Flag für Seitenwechsel durch Navigation. */
	private boolean navigating = false;

	/** Reagiert auf Änderungen am Formular. */
	private FormListener formWatcher = new FormListener() {
		// Runs on every change to the current document, and once directly from setCurrentForm
		// after the listener is attached; when the check run returns false, the check panel is
		// hidden, which also unticks its menu item and toolbar toggle.
		@Override
		public void documentChanged() {
			if (!CheckManager.getInstance().runCheck()) {
				Start.this.showCheckPanel(false);
			}
		}

		// Loading needs no reaction here, because setCurrentForm calls documentChanged itself once
		// the listener is in place.
		public void documentLoaded() {
		}
	};

	/** Liste aller Formularabschnitte. */
	private LinkedList outlineList = null;

	/** Abschnitt LA_Print, der in die Liste eingefügt wird. */
	private FormInstance lastListItem = null;

	/** Letzter Liegenschaftsabschnitt, hinter dem eingefügt wird. */
	private FormInstance printItem = null;

	/** Listenindex, hinter dem eingefügt wird, falls kein Liegenschaftsabschnitt vorhanden ist. */
	private int lastListIndex = 0;

	/**
	 * Datenverzeichnis für Anwendung.
	 *
	 * @return Datenverzeichnispfad.
	 */
	public static String getDataDir() {
		return dataDir;
	}

	/**
	 * Ressource directory (program specific).
	 *
	 * @return a resource dir path.
	 */
	protected static String getResourceDir() {
		// Appends the program folder and a separator to the cantonal resource dir; with a cantonal
		// dir of /res/.Kanton GR/ and separator / the result is /res/.Kanton GR/SofTax GR 2021
		// NP/. The constructor builds the program property path from this.
		StringBuffer buffer = new StringBuffer(getCantonResourceDir());
		buffer.append("SofTax GR 2021 NP");
		buffer.append(File.separator);
		return buffer.toString();
	}

	/**
	 * Settings directory (program specific).
	 *
	 * @return the setting dir path.
	 */
	protected static String getSettingsDir() {
		// Built the same way as getResourceDir, but on the settings base; ResourceManager.load
		// reads user settings from a file of the same name here.
		StringBuffer buffer = new StringBuffer(getCantonSettingsDir());
		buffer.append("SofTax GR 2021 NP");
		buffer.append(File.separator);
		return buffer.toString();
	}

	/**
	 * Cantonal ressource directory (sub dirs per program).
	 *
	 * @return ressource dir path.
	 */
	protected static String getCantonResourceDir() {
		// The base dir is appended directly, so it must already end with a separator for ".Kanton
		// GR" to become a subfolder; the constructor also finds the previous period's program
		// folder under this same cantonal dir.
		StringBuffer buffer = new StringBuffer(Utils.getResourceBaseDir());
		buffer.append(".Kanton GR");
		buffer.append(File.separator);
		return buffer.toString();
	}

	/**
	 * Cantonal settings directory (sub dirs per program).
	 *
	 * @return the setting dir path.
	 */
	protected static String getCantonSettingsDir() {
		// Counterpart of getCantonResourceDir on the settings base, shared by all programs of the
		// canton.
		StringBuffer buffer = new StringBuffer(Utils.getSettingsBaseDir());
		buffer.append(".Kanton GR");
		buffer.append(File.separator);
		return buffer.toString();
	}

	/**
	 * Konstruktor.
	 * @param args aufrufparameter.
	 * @param frame wird nicht benutzt.
	 * @param splashScreen Startfenster, das vor dem Aufruf der Main Klasse gestartet wird.
	 * @param progressBar Fortschrittsbalken des Startfensters.
	 */
	private Start(String[] args, Frame frame, JWindow splashScreen, JProgressBar progressBar) {
		// Publishing this before any other setup means code reached from the constructor that
		// calls getInstance gets this object instead of starting a second construction.
		if (instance == null) {
			instance = this;
		}

		// Any exception during framework setup prints its stack trace and ends the JVM with status
		// 1, so nothing below runs on a half-built framework.
		try {
			// Every later step uses JfwApplication.thisApp, so the framework object is built
			// first, with the program name, both supported locales and the resource dir.
			new JfwApplication(args, getClass(), "SofTax GR 2021 NP",
					new Locale[] {JfwApplication.PRIMARY_LOCALE, JfwApplication.SECONDARY_LOCALE},
					getResourceDir(), new AppConfiguration(), ProductInfo.CONFIGURATION, (Window) null, true);
			// The GUI module is registered and the extension setup and help module initialised
			// before the component factories and handlers below.
			PublicSetup.register(GuiModule.class);
			ExtensionSetup.getInstance().init();
			Initializer.initialize(HelpModule.class);

			// Factories und Handler registrieren.
			ComponentRegistry.getInstance().registerFactory(FormFactory.class);
			ComponentRegistry.getInstance().registerFactory(FieldFactory.class);
			ComponentRegistry.getInstance().registerFactory(RowFactory.class);
			ComponentRegistry.getInstance().registerFactory(CheckAttachmentFactory.class);
			ComponentRegistry.getInstance().registerHandler(FormHandler.class);
			ComponentRegistry.getInstance().registerHandler(ExtensionHandler.class);

			// Sprache aus den Einstellungen der Vorperiode lesen.
			String path = new StringBuilder().append(getCantonResourceDir()).append("SofTax GR 2020 NP")
					.append(File.separator).append("SofTax GR 2020 NP").append(".properties").toString();

			// The path names the previous period's program properties, e.g. <cantonal dir>SofTax
			// GR 2020 NP/SofTax GR 2020 NP.properties; if that file holds a parseable Locale
			// entry, it becomes the JVM default before this period's resources load, so last
			// year's language carries over.
			if (Utils.isNotEmpty(path)) {
				FileInputStream myFileInputStream = null;
				try {
					Properties props1 = new Properties();
					File zhProps = new File(path);
					// A missing file leaves the default locale as it is; any read or parse error
					// is swallowed by the catch below.
					if (zhProps != null && zhProps.exists()) {
						myFileInputStream = new FileInputStream(zhProps);
						props1.load(myFileInputStream);
						Locale lang = Utils.parseLocale(props1.getProperty("Locale"));
						if (lang != null) {
							// A Locale value that cannot be parsed yields null and is ignored.
							Locale.setDefault(lang);
						}
					}
				} catch (Exception ex) {
					// Ignore exception.
				} finally {
					// The stream is closed in every case; failures while closing are ignored as
					// well.
					if (myFileInputStream != null) {
						try {
							myFileInputStream.close();
						} catch (IOException ex) {
							// Ignore exception.
						}
					}
				}
			}

			// Loads the program properties from the resource dir and the user settings from the
			// settings dir; it runs after the locale switch so that texts come in the carried-over
			// language.
			ResourceManager.getInstance().load(
					getResourceDir() + JfwApplication.thisApp.getPropertyFileName() + ".properties",
					getSettingsDir() + JfwApplication.thisApp.getPropertyFileName() + ".properties");
			// The default property sets are initialised only after ResourceManager has loaded its
			// files.
			DefaultProperties.getInstance().init();
			ch.talterio.jastine.pub.gr.nat.attachments.defaults.AttachmentDefaultProperties.getInstance().init();
			// Stores the previous period's property path in the public settings so that other
			// parts of the program can read it under this key.
			PublicSettings.getInstance().set("jastine.pub.propfilevorperiode", path);

			// The dryrun option is set only when devoptions.dryrun is present in the loaded
			// properties; its value does not matter, and the option is written into the JVM system
			// properties as aktiv.
			DevelopOptionsLogic ddl = new DevelopOptionsLogic();
			if (ResourceManager.getInstance().getProperties().getProperty("devoptions.dryrun") != null) {
				ddl.setOption(System.getProperties(), "dryrun", "aktiv");
			}

			// Default save folder in the user's documents dir, e.g. <documents>SofTax GR/SofTax GR
			// 2021 NP; the previous period's folder is recorded next to it for migrations.
			PublicSettings.getInstance().set("_SaveDir",
					Utils.getDocumentsDir() + "SofTax GR" + File.separator + "SofTax GR 2021 NP");
			PublicSettings.getInstance().set("jastine.pub.savedirvorperiode",
					Utils.getDocumentsDir() + "SofTax GR" + File.separatorChar + "SofTax GR 2020 NP");

			// File extensions of this and the previous period; setCurrentForm converts any opened
			// file whose name ends with the previous extension.
			PublicSettings.getInstance().set("jastine.pub.filetyp", "softaxn21");
			PublicSettings.getInstance().set("jastine.pub.filetypvorperiode", "softaxn20");

			// The program name comes from the resource text _ProgramName, so it follows the loaded
			// language.
			JfwApplication.thisApp.setProgramName(ResourceManager.getInstance().getText("_ProgramName"));

			// On macOS the menu bar moves to the screen top and the application menu's About and
			// Quit entries run InfoAction and ExitAction.
			if (JfwApplication.isMac()) {
				System.setProperty("apple.laf.useScreenMenuBar", "true");
				System.setProperty("com.apple.mrj.application.apple.menu.about.name",
						ResourceManager.getInstance().getText("_ProgramName"));
				JfwApplication.thisApp.setAboutAction(ActionRegistry.get(InfoAction.class));
				JfwApplication.thisApp.setQuitAction(ActionRegistry.get(ExitAction.class));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}

		// Start über Valor.
		if (JfwApplication.thisApp.hasOption("EVAAbxValor")) {
			// Started from Valor, the program runs without context switch, help, new and delete
			// buttons and needs a port option; a port of 4711 starts the launcher on 4711.
			FeatureSwitches.getInstance().set("featureIsContextSwitchOn", false);
			FeatureSwitches.getInstance().set("featureButtonsHelpOn", false);
			FeatureSwitches.getInstance().set("featureButtonsNeuOn", false);
			FeatureSwitches.getInstance().set("featureButtonsLoeschenOn", false);

			int port = 0;
			// A missing or non-numeric port is logged as fatal and ends the program with status 1.
			if (JfwApplication.thisApp.getOption("port") != null) {
				try {
					port = Integer.parseInt(JfwApplication.thisApp.getOption("port"));
				} catch (Exception ex) {
					LOG.fatal("Wrong Port definition port=" + JfwApplication.thisApp.getOption("port"));
					JfwApplication.exit(1);
				}
			} else {
				LOG.fatal("No Port definition.");
				JfwApplication.exit(1);
			}

			AbxValorLauncher.getInstance().start(port);

			// Returning here skips the splash screen, main window, listeners, autosave, update
			// check and startup file handling below.
			return;
		}

		// Without a splash screen from the launcher the framework sets up its own; otherwise the
		// given window and progress bar are taken over.
		if (splashScreen == null) {
			JfwApplication.thisApp.initSplashScreen(0);
		} else {
			JfwApplication.thisApp.setSplashScreen(splashScreen);
			JfwApplication.thisApp.setProgressBar(progressBar);
		}

		// An invalid configuration shuts the application down with status 1.
		if (!Configuration.getInstance().isValid()) {
			JfwApplication.thisApp.shutdown(1);
		}

		// Lizenz lesen (ohne Lizenzdatei die Standardlizenz), bevor Fenster und Statuszeile sie zeigen.
		LicenseMonitor.getInstance();

		// Listener.
		Controller.getInstance().init();
		// Registers this object for beforePageChange, pageShown and pageHidden, which keep the
		// view, title and page buttons current, and for form removal.
		Controller.getInstance().addPageListener((PageListener) this);
		Controller.getInstance().addFormRemovalListener((FormRemovalListener) this);

		// Handler.
		Controller.getInstance().setWorkflow(Workflow.getInstance());
		// The main frame is created lazily by getMainFrame and handed to the framework here.
		JfwApplication.thisApp.setMainFrame(getMainFrame());

		// On the event thread the window is initialised and shown, printing is disabled and
		// setCurrentForm(null) puts the empty start state into effect, which also disables all
		// form actions.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Start.this.getMainFrame().initWindow();
				ActionRegistry.get(PrintAction.class).setEnabled(false);
				Start.this.getMainFrame().setVisible(true);
				Utils.setWaitCursor(Start.this.getMainFrame(), true);
				Start.this.setCurrentForm((TaxReturn) null);
			}
		});

		// A failed framework startup ends the program with status 1.
		if (!JfwApplication.thisApp.startup(true)) {
			JfwApplication.exit(1);
		}

		// A throwaway FileManager sets the autosave interval from the user preference;
		// restartAutosave repeats this after the start dialog.
		new FileManager(new SaveFileNamer()).setAutosaveInterval(
				UserPreferences.getInstance().getInteger(PublicSettings.AUTOSAVE_INTERVAL).intValue());

		Utils.setWaitCursor(getMainFrame(), false);

		// Version check.
		new UpdateChecker().check();

		// The wait cursor is off while the update check runs and is set again for the rest of the
		// startup.
		Utils.setWaitCursor(getMainFrame(), true);

		// Als Argument übergebene Datei suchen.
		String file = null;
		// The last argument that names an existing file wins: for arguments a.softaxn21 and
		// b.softaxn21 that both exist, b is opened; null arguments leave no start file.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (new File(args[i]).exists()) {
					file = args[i];
				}
			}
		}

		// Normal start: shows the news if due, disables form actions and offers to restore an
		// autosave if FileManager finds one.
		Runnable openDialog = new Runnable() {
			@Override
			public void run() {
				Start.this.showNews(false);
				Utils.setWaitCursor(Start.this.getMainFrame(), false);
				Start.this.setFormActionsEnabled(false);
				AutosaveRecord record = new FileManager().findAutosave(Start.this.getMainFrame());
				if (record != null) {
					Start.this.restoreAutosave(record);
				}
			}
		};

		// The copy is needed because file is reassigned in the loop above and so cannot be
		// captured by the anonymous class.
		String startFile = file;
		// Start with a file, e.g. by double-click: shows the news if due, then opens the file
		// through openFile.
		Runnable openDialog2 = new Runnable() {
			@Override
			public void run() {
				Start.LOG.debug("Programm wurde durch Doppelklick auf Datei: " + startFile + " gestartet.");
				Start.this.showNews(false);
				Utils.setWaitCursor(Start.this.getMainFrame(), false);
				File startupFile = new File(startFile);
				Start.this.openFile(startupFile);
				Utils.setWaitCursor(Start.this.getMainFrame().getContentPane(), false);
			}
		};

		// Exactly one of the two startup runnables is queued, chosen by whether a start file was
		// found.
		Runnable r;
		if (startFile != null) {
			r = openDialog2;
		} else {
			r = openDialog;
		}
		Utils.setWaitCursor(getMainFrame(), true);
		// Blocks the constructor until the initialisation started above has finished, so the
		// queued startup work never runs on a half-initialised program.
		Initializer.waitForInitialization();
		Utils.setWaitCursor(getMainFrame(), false);

		SwingUtilities.invokeLater(r);
	}

	/**
	 * Speichert das Formular unter einem neuen Namen.
	 * @param form Das zu speichernde Steuererklärungsformular
	 * @return true wenn abgespeichert.
	 */
	public boolean saveAs(TaxReturn form) {
		// On success the title and the file menu are refreshed, since the file name and the
		// recent-file list can change; the wait cursor is reset on both paths and the result of
		// FileManager.saveAs is returned.
		Utils.setWaitCursor(getMainFrame().getContentPane(), true);
		if (new FileManager(new SaveFileNamer(), new TaxModelMigrationSerializer(), Configuration.getInstance())
				.saveAs(form)) {
			updateTitle();
			// getFileMenu clears and refills the file menu, so calling it just for this side
			// effect refreshes the recent-file entries.
			getFileMenu();
			Utils.setWaitCursor(getMainFrame().getContentPane(), false);
			return true;
		}
		Utils.setWaitCursor(getMainFrame().getContentPane(), false);
		return false;
	}

	/**
	 * Speichert das Formular.
	 * @param form Das zu speichernde Steuererklärungsformular
	 * @return true wenn erfolgreich, false sonst.
	 */
	public boolean save(TaxReturn form) {
		// Same flow as saveAs, but the FileManager is built without the migration serializer and
		// saves under the form's present name.
		Utils.setWaitCursor(getMainFrame().getContentPane(), true);
		if (new FileManager(new SaveFileNamer(), Configuration.getInstance()).save(form)) {
			updateTitle();
			getFileMenu();
			Utils.setWaitCursor(getMainFrame().getContentPane(), false);
			return true;
		}
		Utils.setWaitCursor(getMainFrame().getContentPane(), false);
		return false;
	}

	/**
	 * Öffnet eine Steuererklärung über ihren Pfad.
	 * @param path Pfad der Datei.
	 * @return true wenn geöffnet.
	 */
	public boolean openPath(String path) {
		// A fresh TaxReturn is built by createForm, which also clears the info tree, and given the
		// path before FileManager opens it.
		Utils.setWaitCursor(getMainFrame().getContentPane(), true);
		TaxReturn frm = createForm();
		frm.setPath(path);
		FileManager sf;
		// With the previous-year preference on, the FileManager gets a filter for the previous
		// period's extension so such files can be chosen.
		if (usePreviousYearFileType()) {
			FileTypeFilter ft = new FileTypeFilter("softaxn20", "_DateitypBeschreibung");
			sf = new FileManager(new SaveFileNamer(), new TaxModelMigrationSerializer(), Configuration.getInstance(),
					ft);
		} else {
			sf = new FileManager(new SaveFileNamer(), new TaxModelMigrationSerializer(), Configuration.getInstance());
		}
		// On success the new form replaces the current one through setCurrentForm, which handles
		// listeners, autosave, menus and conversion.
		if (sf.open(frm)) {
			setCurrentForm(frm);
			Utils.setWaitCursor(getMainFrame().getContentPane(), false);
			return true;
		}
		// On failure the unopened form is discarded unless it equals the current form, which must
		// stay usable.
		if (!frm.equals(getCurrentForm())) {
			// die neue Form wurde nicht geöffnet und war nicht die aktuelle
			frm.discard();
		}
		// createForm cleared the info tree; since the current form stays, its entries are
		// restored.
		CheckManager.getInstance().getInfoTree().restore();
		Utils.setWaitCursor(getMainFrame().getContentPane(), false);
		return false;
	}

	/**
	 * Speichert eine Kopie des Formulars.
	 * @param form Das zu speichernde Steuererklärungsformular
	 * @return true wenn erfolgreich, false sonst.
	 */
	public boolean saveCopy(TaxReturn form) {
		// Unlike save and saveAs, a copy changes neither the title, the menus nor the cursor.
		return new FileManager(new SaveFileNamer(), Configuration.getInstance()).saveCopy(form);
	}

	/**
	 * Statischer Zugriff.
	 * @return statische Instanz von Start.
	 */
	public static synchronized Start getInstance() {
		// Creates the instance lazily; the flag turns a call made while this construction runs,
		// before the constructor has published the instance, into a RuntimeException instead of
		// recursion.
		if (instance == null) {
			if (initializing) {
				throw new RuntimeException("Start.getInstance darf innerhalb des Konstruktors von Start nicht aufgerufen werden.");
			}
			initializing = true;
			// Built this way there are no arguments, so no start file is opened and the framework
			// creates its own splash screen.
			instance = new Start(null, null, null, null);
			initializing = false;
		}
		return instance;
	}

	/**
	 * Statischer Zugriff.
	 *
	 * @param args aufrufparameter.
	 * @param splashScreen Startfenster, das vor dem Aufruf der Main Klasse gestartet wird.
	 * @param progressBar Fortschrittsbalken des Startfensters.
	 */
	public static void start(String[] args, JWindow splashScreen, JProgressBar progressBar) {
		// Entry point for a launcher that supplies its own splash screen and progress bar; does
		// nothing if an instance already exists.
		if (instance == null) {
			instance = new Start(args, null, splashScreen, progressBar);
		}
	}

	/**
	 * Form für die aktuelle Applikation.
	 *
	 * @return eine Steuererklärung.
	 */
	public TaxReturn getCurrentForm() {
		return currentForm;
	}

	/**
	 * Neue Form für die Anwendung.
	 *
	 * @param form die neue Steuererklärung.
	 */
	public void setCurrentForm(TaxReturn form) {
		// The old document stops notifying formWatcher and the old form's autosave is stopped
		// before the reference is replaced, so no check or autosave runs on a form that is no
		// longer shown.
		if (currentForm != null) {
			if (currentForm.getDocument() != null) {
				currentForm.getDocument().removeFormListener(formWatcher);
			}
			new FileManager(new SaveFileNamer(), new TaxModelMigrationSerializer(), Configuration.getInstance())
					.stopAutosave(currentForm);
		}

		NavigationTree.setPaused(false);

		currentForm = form;

		// With no form the info tree is cleared; in both cases it is refreshed afterwards.
		if (currentForm == null) {
			CheckManager.getInstance().getInfoTree().clear();
		}
		CheckManager.getInstance().getInfoTree().refresh();

		boolean export = false;
		boolean setFormular;
		if (currentForm != null) {
			// The dirty state is read before setDocument so it can be re-applied afterwards; a
			// conversion below forces it to true.
			boolean changed = currentForm.getDocument().isDirty();
			Controller.getInstance().setDocument(currentForm.getDocument());
			// Dateien der Vorperiode werden konvertiert.
			if (form.getFile() != null && form.getFile().getName().toLowerCase().endsWith("softaxn20")) {
				// A file whose name ends with softaxn20, in any case, is converted into a new
				// TaxReturn, the old one disposed, and the result treated as changed, so the user
				// has to save it in the current format.
				TaxReturn temp = currentForm.convertFromPreviousYear();
				currentForm.dispose();
				currentForm = null;

				currentForm = temp;
				changed = true;
				Controller.getInstance().setDocument(currentForm.getDocument());
			}
			// Autosave starts on the form finally in use, which is the converted one after a
			// conversion.
			new FileManager(new SaveFileNamer(), new TaxModelMigrationSerializer(), Configuration.getInstance())
					.startAutosave(currentForm);
			// Re-applies the changed state captured above, so a modified or converted document
			// stays marked as unsaved.
			if (changed) {
				currentForm.getDocument().setChanged();
				currentForm.getDocument().setDirty(true);
			}
			// The form structure takes the language of the loaded resources.
			Controller.getInstance().getFormStructure().setLocale(ResourceManager.getInstance().getLocale());
			// The form view shows the new document, the navigation tree is paused and rebuilt if
			// needed, and zoom is enabled.
			getMainFrame().getFormView().setDocument(currentForm);
			setFormular = true;
			getMainFrame().showForm(false);
			NavigationTree.setPaused(true);
			NavigationTree.getInstance().rebuildIfNeeded();
			setZoomEnabled(true);
		} else {
			// Without a form, view and controller drop their document and the start view is shown.
			getMainFrame().getFormView().setDocument(null);
			Controller.getInstance().setDocument(null);
			setFormular = false;
			getMainFrame().showForm(true);
			NavigationTree.setPaused(false);
		}

		// Now set modification listener
		if (currentForm != null && currentForm.getDocument() != null) {
			// Removing before adding keeps the listener registered once even if the document
			// already had it; the direct call runs the check once for the new document.
			currentForm.getDocument().removeFormListener(formWatcher);
			currentForm.getDocument().addFormListener(formWatcher);

			formWatcher.documentChanged();
		}

		// The check panel is hidden, and title, file menu and menu bar are rebuilt because the
		// forms and calculation menus depend on the loaded document; form actions are enabled only
		// when a form is set.
		showCheckPanel(false);
		updateTitle();
		getFileMenu();
		buildMenuBar();
		setFormActionsEnabled(setFormular);
	}

	/**
	 * Erzeugt eine neue Steuererklärung, ausgehend von der aktuellen, falls vorhanden.
	 * @return neue Steuererklärung.
	 */
	public TaxReturn createForm() {
		// With a current return, the new one is built from it; otherwise from the configuration's
		// wealthy-person flag.
		TaxReturn newForm;
		TaxReturn steuererklaerung = getCurrentForm();
		if (steuererklaerung != null) {
			newForm = new TaxReturn(steuererklaerung);
		} else {
			boolean isWealtyPerson = Configuration.getInstance().isWealthyPerson();
			newForm = new TaxReturn(isWealtyPerson);
		}
		// The model factory comes from the controller; the info tree is cleared, and openPath
		// restores it when the open fails.
		newForm.setModel(Controller.getInstance().getModelFactory());
		CheckManager.getInstance().getInfoTree().clear();
		return newForm;
	}

	/**
	 * Applikationsmain.
	 * @param args aufrufparameter.
	 * @throws Exception bei Fehlern.
	 */
	public static void main(String[] args) throws Exception {
		// Construction errors are logged here rather than propagated, despite the throws clause.
		try {
			if (instance == null) {
				instance = new Start(args, null, JfwLauncher.getSplashScreen(), JfwLauncher.getProgressBar());
			}
		} catch (Exception e) {
			LOG.error("Exception in main() occurred", e);
		}
	}

	/**
	 * Aktion für die private Notiz.
	 *
	 * @return Action.
	 */
	public static BaseAction getPrivateNoteAction() {
		// The action is fetched once and kept in a static field for all later calls.
		if (notizAction == null) {
			notizAction = ActionRegistry.get(PrivateNoteAction.class);
		}
		return notizAction;
	}

	/**
	 * Haupt-Applikationsfenster.
	 *
	 * @return das Hauptfenster.
	 */
	public ApplicationFrame getMainFrame() {
		// Created on first use; closing the window routes to exit(true), which asks about unsaved
		// changes, unless the application is already shutting down, so shutdown does not ask
		// twice.
		if (mainFrame == null) {
			mainFrame = new ApplicationFrame("_ProgramName", "frame.coord.haupt", "factor.zoom.formular", "frame.state.haupt");

			// WindowListener, um Programm beim Schliessen zu steuern.
			mainFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent eve) {
					if (!JfwApplication.thisApp.isClosing()) {
						Start.this.exit(true);
					}
				}
			});
		}
		return mainFrame;
	}

	/**
	 * Hauptfenster unter dem Namen, den Dialoge und Beilagen-Aktionen verwenden.
	 *
	 * @return das Hauptfenster.
	 */
	public ApplicationFrame getMainWindow() {
		// Same frame as getMainFrame, under the name used by dialogs and attachment actions.
		return getMainFrame();
	}

	/**
	 * Schliesst die Anleitung, wenn ihr Fenster geschlossen wird.
	 */
	public void close() {
		// Called back by the manual window, which gets this object as its controller in
		// showManualViewer.
		closeManual();
	}

	/**
	 * Titel setzen.
	 */
	public void updateTitle() {
		// With a form, the title reads program title, file name or the new-client text, section
		// title and page, e.g. "SofTax - return.softaxn21 - Main form Page 2"; without a form only
		// the program title is shown.
		String sterkTitel = JfwApplication.thisApp.getTitle();
		TaxReturn aktuelle = getCurrentForm();

		if (aktuelle != null) {
			String aktuellerTitel;
			if (getCurrentForm().getFile() != null) {
				aktuellerTitel = aktuelle.getFile().getName();
			} else {
				aktuellerTitel = ResourceManager.getInstance().getText("_neuerMandant");
			}
			// Section title and page number are left out when no page is current.
			String aktuelleFormularInfo = Controller.getInstance().getCurrentPage() != null
					? " - " + Controller.getInstance().getCurrentPage().getSection().getDefinition().getTitle()
					: "";
			String seiteninfo = Controller.getInstance().getCurrentPage() != null
					? " " + ResourceManager.getInstance().getText("_Seite") + " "
							+ Controller.getInstance().getCurrentPage().getPageNumber()
					: "";

			getMainFrame().setTitle(sterkTitel + " - " + aktuellerTitel + aktuelleFormularInfo + seiteninfo);
		} else {
			// Kein Dokument geladen.
			getMainFrame().setTitle(sterkTitel);
		}

		// The status bar is refreshed with every title change.
		updateStatusBar();
	}

	/**
	 * The status bar.
	 */
	public void updateStatusBar() {
		// The workstation count is shown only when the license's Users value is not "1", e.g.
		// Users "5" gives "<label>: 5"; the license text is null when getLicenseText finds no
		// licensee.
		getStatusBar().clear();

		String clients = !"1".equals(LicenseInfo.getInstance().get("Users"))
				? ResourceManager.getInstance().getLabel("_Workstations") + ": "
						+ LicenseInfo.getInstance().get("Users")
				: "";
		getStatusBar().setInfo(new SaveFileNamer().getTitle(getCurrentForm()),
				LicenseInfo.getInstance().get("Licensee"),
				getLicenseText(),
				clients);

		// The completion date comes from MDT_DSterkAbgeschlossen, which setCompleted writes;
		// without a date or document the completion text is cleared.
		if (getCurrentForm() != null && getCurrentForm().getDocument() != null) {
			CalendarDate astSter = getCurrentForm().getDocument().getElement("StaticElements")
					.getElement("MDT_DSterkAbgeschlossen").getDate();
			if (astSter != null) {
				getStatusBar().setCompletedInfo(
						ResourceManager.getInstance().getLabel("steAbschliessen.steuererklaerungAbgeschlossen")
								+ " " + astSter.format(AppDate.getDefaultFormat()));
			} else {
				getStatusBar().setCompletedInfo(null);
			}
		} else {
			getStatusBar().setCompletedInfo(null);
		}
	}

	/**
	 * Statusleiste.
	 * @return Referenz auf die StatusBar.
	 */
	public StatusBar getStatusBar() {
		// Created once and kept for the life of the instance.
		if (statusBar == null) {
			statusBar = new StatusBar();
		}
		return statusBar;
	}

	/**
	 * Die Scrollpane für horizontales und vertikales Scrollen.
	 *
	 * @return eine Scrollpane.
	 */
	public AppScrollPane getScrollPane() {
		// Empty border of 7 pixels at top and left, 50 pixels per scroll step in both directions.
		if (scrollPane == null) {
			scrollPane = new AppScrollPane();
			scrollPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 0, 0));
			scrollPane.getVerticalScrollBar().setUnitIncrement(50);
			scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
			// On resize with automatic zoom on, zoom(0.0) is called so the page is fitted to the
			// new width again.
			scrollPane.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					if (Start.this.isAutoZoom()) {
						Start.this.zoom(0.0);
					}
				}
			});
		}
		return scrollPane;
	}

	/**
	 * Outline der Prüfresultate.
	 * @return die Outline
	 */
	public OutlineView getOutline() {
		// Created once over the check manager's results.
		if (outline == null) {
			outline = new OutlineView(CheckManager.getInstance());
		}
		return outline;
	}

	/**
	 * Gibt den Optionendialog zurück.
	 * @param rahmen Ausgangsfenster für modalen Dialog
	 * @return Optionendialog
	 */
	public BaseDialog createOptionsDialog(Window rahmen) {
		// The options dialog is owned by the given frame or dialog; any other window, including
		// null, falls back to the main frame.
		if (rahmen instanceof Frame) {
			return new OptionsDialog((Frame) rahmen);
		}
		if (rahmen instanceof Dialog) {
			return new OptionsDialog((Dialog) rahmen);
		}
		return new OptionsDialog(getMainFrame());
	}

	/**
	 * Gibt eine neue Formularansicht zurück.
	 * @return Formularansicht.
	 */
	public FormView createFormView() {
		// Each call builds a new view at the main frame's current zoom.
		return new FormView(getMainFrame(), getMainFrame().getZoom());
	}

	/**
	 * Gibt den Zoomdialog des Hauptfensters zurück.
	 * @return Zoomdialog mit der aktuellen Vergrösserung.
	 */
	public ch.talterio.jastine.gui.ZoomDialog getZoomDialog() {
		// A new dialog each call, starting from the current zoom.
		return new ch.talterio.jastine.gui.ZoomDialog(getMainFrame(), getMainFrame().getZoom());
	}

	/**
	 * Gibt den Dialog zum Abschliessen der Steuererklärung zurück.
	 * @return Abschlussdialog.
	 */
	public BaseDialog getCompletionDialog() {
		// A new completion dialog on each call.
		return new ch.talterio.jastine.pub.gr.nat.dialogs.FinishDeclarationDialog();
	}

	/**
	 * Lädt eine Formularinstanz neu (nach Änderungen ihrer Daten).
	 * @param form die Formularinstanz.
	 * @param show die erste Seite anzeigen.
	 * @param select in der Formularliste auswählen (zeigt die erste Seite an).
	 * @param refresh den Status der Instanz neu bestimmen.
	 */
	public void openFormWithOptions(FormInstance form, boolean show, boolean select, boolean refresh) {
		// refresh asks the tax plugin to recompute the instance's status; show and select both
		// display page 0 of the instance, so they behave the same here.
		if (refresh) {
			ch.talterio.jastine.TaxManager.getInstance().getPlugin().updateStatusFor(form);
		}
		if (show || select) {
			ch.talterio.jastine.TaxManager.getInstance().showFormPage(form, 0);
		}
	}

	/**
	 * Die Konfiguration des Programms.
	 * @return Konfiguration.
	 */
	public Configuration getConfiguration() {
		return Configuration.getInstance();
	}

	/**
	 * Die Anmeldung an die aktuelle Steuererklärung (ihr Passwort).
	 * @return die aktuelle Steuererklärung, oder null.
	 */
	public TaxReturn getLogin() {
		// Returns the current return, or null when none is open.
		return getCurrentForm();
	}

	/**
	 * Steuererklärungen der Vorperiode werden übernommen (Migration), wenn ihre Dateien geöffnet
	 * werden können.
	 * @return true, wenn Dateien der Vorperiode übernommen werden.
	 */
	public boolean isTestMode() {
		// Delegates to usePreviousYearFileType.
		return usePreviousYearFileType();
	}

	/**
	 * Erlaubt oder sperrt das Beilagen-Menü und die Beilagen-Aktionen.
	 * @param b true zum Erlauben.
	 */
	public void updateAttachmentMenus(boolean b) {
		// The menu, each of its items and the two attachment toolbar actions follow the flag; the
		// export action changes only through its menu item.
		getAttachmentsMenu().setEnabled(b);
		for (Component c : getAttachmentsMenu().getMenuComponents()) {
			c.setEnabled(b);
		}
		// Toolbar buttons for these actions exist outside the menu, so the actions are switched as
		// well.
		ActionRegistry.get(AddQrAttachmentAction.class).setEnabled(b);
		ActionRegistry.get(AddAttachmentAction.class).setEnabled(b);
	}

	/**
	 * Gibt den Infodialog zurück.
	 * @return Dialog
	 */
	public BaseDialog createInfoDialog() {
		// Each call builds a new info dialog on the main frame.
		return new InfoDialog(getMainFrame());
	}

	/**
	 * Setzt die Menubar.
	 * @return das Menu.
	 */
	public AppMenuBar buildMenuBar() {
		// The first call creates the bar; later calls unbind and empty every menu and drop the
		// cached menus except file and forms, which refill their contents on each getter call.
		if (menuBar == null) {
			menuBar = new AppMenuBar();
		} else {
			for (int i = 0; i < menuBar.getMenuCount(); i++) {
				clearMenu((AppMenu) menuBar.getMenu(i));
			}
			menuBar.removeAll();

			// Nulling forces the getters to build new menus, since clearMenu has unbound the old
			// items from their actions.
			editMenu = null;
			viewMenu = null;
			optionsMenu = null;
			calcMenu = null;
			attachmentsMenu = null;
			extrasMenu = null;
			helpMenu = null;
		}

		menuBar.add(getFileMenu());
		menuBar.add(getEditMenu());
		menuBar.add(getViewMenu());
		menuBar.add(getFormsMenu());

		// The calculation menu appears only with a loaded document whose declaration type is HA,
		// HB or HC.
		if (Controller.getInstance().isLoaded()
				&& (Workflow.getInstance().getDeclarationType().equals("HA")
				|| Workflow.getInstance().getDeclarationType().equals("HB")
				|| Workflow.getInstance().getDeclarationType().equals("HC"))) {
			menuBar.add(getCalculationMenu());
		}
		menuBar.add(getAttachmentsMenu());
		menuBar.add(getExtrasMenu());
		menuBar.add(getHelpMenu());

		return menuBar;
	}

	/**
	 * Setzt die formularabhängigen Aktionen.
	 * @param enabled Setzt Menüpunkte auf enabled / disabled.
	 */
	public void setFormActionsEnabled(boolean enabled) {
		// Menu actions.
		ActionRegistry.get(SaveAction.class).setEnabled(enabled);
		// Each file-level action that needs an open return follows the flag.
		ActionRegistry.get(SaveAsAction.class).setEnabled(enabled);
		ActionRegistry.get(CloseAction.class).setEnabled(enabled);
		ActionRegistry.get(PrintAction.class).setEnabled(enabled);
		ActionRegistry.get(UploadAction.class).setEnabled(enabled);
		ActionRegistry.get(DeleteFormAction.class).setEnabled(enabled);

		getEditMenu().setEnabled(enabled);
		// Only AppMenuItem entries are switched, so separators are skipped; the history actions
		// keep the state they get elsewhere.
		for (Component c : getEditMenu().getMenuComponents()) {
			// HistoryBackAction and HistoryForwardAction keep their own state
			if (c instanceof AppMenuItem
					&& !(((AppMenuItem) c).getAction() instanceof HistoryBackAction)
					&& !(((AppMenuItem) c).getAction() instanceof HistoryForwardAction)) {
				c.setEnabled(enabled);
			}
		}

		// View and forms menus switch the menu and every entry.
		getViewMenu().setEnabled(enabled);
		Component[] components2 = getViewMenu().getMenuComponents();
		for (Component c : components2) {
			c.setEnabled(enabled);
		}

		getFormsMenu().setEnabled(enabled);
		Component[] components4 = getFormsMenu().getMenuComponents();
		for (Component c : components4) {
			c.setEnabled(enabled);
		}

		// getCalculationMenu creates the menu if needed, so its state is kept even while it is not
		// in the menu bar.
		getCalculationMenu().setEnabled(enabled);
		Component[] components5 = getCalculationMenu().getMenuComponents();
		for (Component c : components5) {
			c.setEnabled(enabled);
		}

		getAttachmentsMenu().setEnabled(enabled);
		Component[] components7 = getAttachmentsMenu().getMenuComponents();
		for (Component c : components7) {
			c.setEnabled(enabled);
		}

		// The check-panel menu item is not inside any menu handled above, so it is switched
		// separately.
		getCheckPanelItem().setEnabled(enabled);

		// Toolbar buttons.
		ActionRegistry.get(PrintBlankAction.class).setEnabled(enabled);
		// Toolbar actions that act on the open return follow the same flag.
		ActionRegistry.get(RepresentationAction.class).setEnabled(enabled);
		ActionRegistry.get(TakeOverAction.class).setEnabled(enabled);
		ActionRegistry.get(CheckAction.class).setEnabled(enabled);
		ActionRegistry.get(StartDialogAction.class).setEnabled(enabled);
		getZoomControl().setEnabled(enabled);

		ActionRegistry.get(BackAction.class).setEnabled(enabled);
		ActionRegistry.get(ForwardAction.class).setEnabled(enabled);
		ActionRegistry.get(AddQrAttachmentAction.class).setEnabled(enabled);
		ActionRegistry.get(PersonalienTabAction.class).setEnabled(enabled);
		ActionRegistry.get(TaxReturnAction.class).setEnabled(enabled);
		ActionRegistry.get(AddAttachmentAction.class).setEnabled(enabled);
		ActionRegistry.get(BackAction.class).setEnabled(enabled);
		ActionRegistry.get(ForwardAction.class).setEnabled(enabled);

		// Page actions 1 to PAGE_COUNT follow the flag; pageShown later disables those beyond the
		// shown section's page count.
		for (int i = 1; i <= PAGE_COUNT; i++) {
			ActionRegistry.newAction(PageAction.class, new Integer(i)).setEnabled(enabled);
		}

		// The private note needs a document, so it follows the flag too.
		ActionRegistry.get(PrivateNoteAction.class).setEnabled(enabled);
	}

	/**
	 * Helper method to cleanup menu structures.
	 * @param menu a menu
	 */
	private void clearMenu(AppMenu menu) {
		// Each item is unbound from its action before removal, and submenus are emptied
		// recursively, so no removed item stays tied to a shared action.
		for (int i = 0; i < menu.getMenuComponentCount(); i++) {
			Component menuComp = menu.getMenuComponent(i);
			if (menuComp instanceof AppMenuItem) {
				((AppMenuItem) menuComp).setAction(null);
			} else if (menuComp instanceof AppMenu) {
				clearMenu((AppMenu) menuComp);
			}
		}
		// After the items are unbound, the menu itself is emptied.
		menu.removeAll();
	}

	/**
	 * Menu für Datei.
	 * @return eine Referenz auf das File-Menu.
	 */
	public AppMenu getFileMenu() {
		// The file menu is rebuilt on every call, so calling it refreshes the recent-file list.
		if (fileMenu != null) {
			clearMenu(fileMenu);
		} else {
			fileMenu = new AppMenu("_menuDatei");
		}

		// Fixed entries come first, in groups split by separators; the recent files are appended
		// at the end.
		fileMenu.add(new AppMenuItem(ActionRegistry.get(StartDialogAction.class)));
		fileMenu.addSeparator();
		fileMenu.add(new AppMenuItem(ActionRegistry.get(NewFormAction.class)));
		fileMenu.add(new AppMenuItem(ActionRegistry.get(OpenAction.class)));
		fileMenu.add(new AppMenuItem(ActionRegistry.get(CloseAction.class)));

		fileMenu.addSeparator();
		fileMenu.add(new AppMenuItem(ActionRegistry.get(SaveAction.class)));
		fileMenu.add(new AppMenuItem(ActionRegistry.get(SaveAsAction.class)));

		fileMenu.addSeparator();
		// last year's returns of several clients at once (start dialog, bulk import)
		fileMenu.add(new AppMenuItem(ActionRegistry.get(ch.talterio.actions.ImportAction.class)));
		fileMenu.addSeparator();

		fileMenu.add(new AppMenuItem(ActionRegistry.get(PrintAction.class)));
		fileMenu.add(new AppMenuItem(ActionRegistry.get(UploadAction.class)));

		fileMenu.addSeparator();
		fileMenu.add(new AppMenuItem(ActionRegistry.get(ExitAction.class)));
		fileMenu.addSeparator();

		// Zuletzt geöffnete Dateien.
		if (UserPreferences.getInstance().getBoolean(PublicSettings.SHOW_RECENT_FILES)) {
			// The list appears only when the SHOW_RECENT_FILES preference is set; a null list adds
			// nothing, an empty one just a separator.
			ArrayList listFiles = RecentFiles.getInstance().getFiles();

			if (listFiles != null) {
				fileMenu.addSeparator();

				// Entries are numbered from 1 and get the first digit of their number as mnemonic,
				// so entries 1 and 12 both get '1'.
				for (int i = 1; i <= listFiles.size(); i++) {
					RecentFile info = (RecentFile) listFiles.get(i - 1);
					// The action receives the visible label, e.g. "3. name", and the file's
					// absolute path.
					AppMenuItem recentMenuItem = new AppMenuItem(ActionRegistry.newAction(RecentFileAction.class,
							new String[] {i + ". " + info.getName(), info.getFile().getAbsolutePath()}));
					recentMenuItem.setMnemonic(Integer.toString(i).charAt(0));
					fileMenu.add(recentMenuItem);
				}
			}
		}

		return fileMenu;
	}

	/**
	 * Gibt gefülltes Edit-Menü zurück.
	 *
	 * @return Das Editmenü.
	 */
	public AppMenu getEditMenu() {
		// Built once; disabling input verification on the menu and its items lets page and delete
		// commands take focus even when the field in focus would fail its InputVerifier.
		if (editMenu == null) {
			editMenu = new AppMenu("_menuBearbeiten");
			editMenu.setVerifyInputWhenFocusTarget(false);

			AppMenuItem firstPageItem = new AppMenuItem(ActionRegistry.newAction(FirstPageAction.class));
			firstPageItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(firstPageItem);
			AppMenuItem previousPageItem = new AppMenuItem(ActionRegistry.newAction(PreviousPageAction.class));
			previousPageItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(previousPageItem);
			AppMenuItem nextPageItem = new AppMenuItem(ActionRegistry.newAction(NextPageAction.class));
			nextPageItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(nextPageItem);
			editMenu.addSeparator();
			AppMenuItem deleteItem = new AppMenuItem(ActionRegistry.newAction(DeleteAction.class));
			deleteItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(deleteItem);
			AppMenuItem deleteFormItem = new AppMenuItem(ActionRegistry.get(DeleteFormAction.class));
			deleteFormItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(deleteFormItem);
			editMenu.addSeparator();
			editMenu.add(new AppMenuItem(ActionRegistry.get(PersonalienTabAction.class)));
			editMenu.add(new AppMenuItem(ActionRegistry.get(ChangeTypeAction.class)));
			editMenu.addSeparator();
			// The calculator uses a fresh action instance, not one shared with other controls.
			editMenu.add(new AppMenuItem(ActionRegistry.newAction(CalculatorAction.class)));
			editMenu.addSeparator();
			// These history actions are skipped by setFormActionsEnabled, so their state comes
			// only from outside this menu.
			editMenu.add(new AppMenuItem(ActionRegistry.get(HistoryBackAction.class)));
			editMenu.add(new AppMenuItem(ActionRegistry.get(HistoryForwardAction.class)));
		}
		return editMenu;
	}

	/**
	 * @return Das View menü.
	 */
	public AppMenu getViewMenu() {
		// Built once with exactly four page entries, matching PAGE_COUNT.
		if (viewMenu == null) {
			viewMenu = new AppMenu("_menuAnsicht");
			viewMenu.add(new AppMenuItem(ActionRegistry.newAction(PageAction.class, new Integer(1))));
			viewMenu.add(new AppMenuItem(ActionRegistry.newAction(PageAction.class, new Integer(2))));
			viewMenu.add(new AppMenuItem(ActionRegistry.newAction(PageAction.class, new Integer(3))));
			viewMenu.add(new AppMenuItem(ActionRegistry.newAction(PageAction.class, new Integer(4))));
			viewMenu.addSeparator();
			viewMenu.add(new AppMenuItem(ActionRegistry.get(ForwardAction.class)));
			viewMenu.add(new AppMenuItem(ActionRegistry.get(BackAction.class)));
			viewMenu.addSeparator();
			viewMenu.add(new AppMenuItem(ActionRegistry.get(ZoomAction.class)));
			viewMenu.add(new AppMenuItem(ActionRegistry.get(PdfPrintAction.class)));
			viewMenu.add(new AppMenuItem(ActionRegistry.get(ShowNavigationAction.class)));
			viewMenu.add(new AppMenuItem(ActionRegistry.get(ShowStatusAction.class)));
		}
		return viewMenu;
	}

	/**
	 * @return Das Form menü.
	 */
	public AppMenu getFormsMenu() {
		// The menu is refilled on each call, and a listener calls this again whenever the menu
		// opens, so it always reflects the current document.
		String tab = "_AB";
		if (formsMenu != null) {
			clearMenu(formsMenu);
		} else {
			formsMenu = new AppMenu("_menuFormulare");
			formsMenu.addMenuListener(new MenuAdapter() {
				@Override
				public void menuSelected(MenuEvent event) {
					Start.this.getFormsMenu();
				}
			});
		}
		// Wenn kein Dokument geladen ist, wird kein Menü ausgegeben.
		if (!Controller.getInstance().isLoaded()) {
			// Without a loaded document the menu stays empty.
			return formsMenu;
		}
		String[] itemIDs = null;
		String[] items = null;
		String[] itemNames = null;
		Form AB = null;
		BaseAction action = null;
		AppMenu sferaAB = null;
		// The navigation tree root follows the same declaration kind as the entry lists chosen
		// below.
		NavigationTree.getInstance().setRootName(getNavigationSequence());

		boolean wohne_verheiratet = false;
		// Zivilstand 2 counts as married; a missing field leaves the single-person entries.
		if (Controller.getInstance().getDocument().getElement("StaticElements").getElement("MDT_NZivilstand") != null) {
			wohne_verheiratet = (int) Controller.getInstance().getDocument().getElement("StaticElements")
					.getElement("MDT_NZivilstand").getNumber() == 2;
		}

		String[] sterk;
		// MDT_NArt picks the entry list: 3, 4 and 5 have their own lists, any other value the main
		// list, which also depends on marital status.
		switch ((int) Controller.getInstance().getDocument().getElement("StaticElements").getElement("MDT_NArt")
				.getNumber()) {
			case 3:
				sterk = new String[] {"*KA", "LA", "SA", "*HELP_W", "BE", "BW"};
				break;
			case 4:
				sterk = new String[] {"*HB", "*LA", "*_AB", "BE"};
				items = new String[] {"PF_TblZuwendungen", "PF_TblZuwendungen", "PY_TblMitgliederbeitraege"};
				itemNames = new String[] {
						ResourceManager.getInstance().getLabel("_PF_ZuwendungenTitle"),
						ResourceManager.getInstance().getLabel("_PY_MitgliederbeitraegeTitle"),
						ResourceManager.getInstance().getLabel("_PS_KinderBetreuungDurchDritte")};
				break;
			case 5:
				// For kind 5 the first row of the property table also preselects the holiday-flat
				// column.
				sterk = new String[] {"*HC", "*LB", "BE"};
				((Table) ((Table) Controller.getInstance().getDocument().getElement("StaticElements")
						.getElement("LA1_TblLiegenschaftenP")).getRowAt(0).getElement("LB1_TblFerienwohnung"))
						.selectColumn("LB1_FERIENWOHNUNGART5");
				break;
			default:
				// The married list adds BB; entries with a leading star get a separator after
				// them.
				if (wohne_verheiratet) {
					sterk = new String[] {"*HA", "BA", "BB", "RA", "LA", "SA", "HELP_C", "HELP_F", "RB", "HELP_W",
							"*LDU", "*_AB", "BE", "BW"};
				} else {
					sterk = new String[] {"*HA", "BA", "RA", "LA", "SA", "HELP_C", "HELP_F", "RB", "HELP_W", "*LDU",
							"*_AB", "BE", "BW"};
				}

				// Instances of BB are shown only for married persons, independent of the menu.
				Form parentForm = Controller.getInstance().getFormStructure().getForm("BB");
				Iterator sections = Controller.getInstance().getFormStructure().getInstances(parentForm);
				while (sections.hasNext()) {
					((FormInstance) sections.next()).setVisible(wohne_verheiratet);
				}

				// Child forms listed here appear in submenus only for married persons; a star in
				// this list adds a separator after the child.
				itemIDs = new String[] {"*CB", "*CD", "*CF", "*CH", "*CJ", "*CL", "*FB", "*FD", "FF", "BB"};

				// Aufstellungen
				if (wohne_verheiratet) {
					items = new String[] {"PB_TblEffBerufsauslagen", "PC_TblEffBerufsauslagen", "PS_TblKinderbetr",
							"PF_TblZuwendungen", "PY_TblMitgliederbeitraege", "PP_TblVerwKosten",
							"PS_TblRentenMann", "PT_TblRentenFrau", "PG_TblGAktiven", "PR_TblUebrigeRentenMann",
							"PW_TblUebrigeRentenFrau", "PV_TblVermWerte", "PD_TblSelbstNEMann",
							"PE_TblSelbstNEFrau", "FC1_TblAndBetrEink", "FD1_TblAndBetrEink"};
					itemNames = new String[] {
							ResourceManager.getInstance().getLabel("_PB_BerufsauslagenMannTitle"),
							ResourceManager.getInstance().getLabel("_PC_BerufsauslagenFrauTitle"),
							ResourceManager.getInstance().getLabel("_PS_KinderBetreuungDurchDritte"),
							ResourceManager.getInstance().getLabel("_PF_ZuwendungenTitle"),
							ResourceManager.getInstance().getLabel("_PY_MitgliederbeitraegeTitle"),
							ResourceManager.getInstance().getLabel("_PP_VerwKostenTitle"),
							ResourceManager.getInstance().getLabel("_PS_RentenMannTitle"),
							ResourceManager.getInstance().getLabel("_PT_RentenFrauTitle"),
							ResourceManager.getInstance().getLabel("_PG_GAktivenTitle"),
							ResourceManager.getInstance().getLabel("_PR_Uebrige_Renten_MannTitle"),
							ResourceManager.getInstance().getLabel("_PW_Uebrige_Renten_FrauTitle"),
							ResourceManager.getInstance().getLabel("_PV_VermWerteTitle"),
							ResourceManager.getInstance().getLabel("_PD_Selbst_NE_MannTitle"),
							ResourceManager.getInstance().getLabel("_PE_Selbst_NE_FrauTitle"),
							ResourceManager.getInstance().getLabel("_FC1_Title1"),
							ResourceManager.getInstance().getLabel("_FD1_Title1"),
							ResourceManager.getInstance().getLabel("_BB1_Title1")};
					// The break keeps the married lists; for single persons control continues to
					// the shorter lists below.
					break;
				}
				items = new String[] {"PB_TblEffBerufsauslagen", "PF_TblZuwendungen", "PY_TblMitgliederbeitraege",
						"PS_TblKinderbetr", "PP_TblVerwKosten", "PS_TblRentenMann", "PG_TblGAktiven",
						"PR_TblUebrigeRentenMann", "PV_TblVermWerte", "PD_TblSelbstNEMann", "FC1_TblAndBetrEink"};
				itemNames = new String[] {
						ResourceManager.getInstance().getLabel("_PB_BerufsauslagenMannTitle"),
						ResourceManager.getInstance().getLabel("_PF_ZuwendungenTitle"),
						ResourceManager.getInstance().getLabel("_PY_MitgliederbeitraegeTitle"),
						ResourceManager.getInstance().getLabel("_PS_KinderBetreuungDurchDritte"),
						ResourceManager.getInstance().getLabel("_PP_VerwKostenTitle"),
						ResourceManager.getInstance().getLabel("_PS_RentenMannTitle"),
						ResourceManager.getInstance().getLabel("_PG_GAktivenTitle"),
						ResourceManager.getInstance().getLabel("_PR_Uebrige_Renten_MannTitle"),
						ResourceManager.getInstance().getLabel("_PV_VermWerteTitle"),
						ResourceManager.getInstance().getLabel("_PD_Selbst_NE_MannTitle"),
						ResourceManager.getInstance().getLabel("_FC1_Title1")};
				break;
		}

		// Menüeinträge aufbauen; ein führender Stern fügt danach einen Separator ein.
		for (int i = 0; i < sterk.length; i++) {
			if (sterk[i] != null) {
				boolean standardItem = false;
				// A leading star is removed and remembered, so the entry is followed by a
				// separator.
				if (sterk[i].startsWith("*")) {
					standardItem = true;
					sterk[i] = sterk[i].substring(1, sterk[i].length());
				}
				// _AB is not a form id, so no form is looked up for it.
				if (sterk[i] != null && !sterk[i].equals(tab)) {
					AB = Controller.getInstance().getFormStructure().getForm(sterk[i]);
				}

				// _AB becomes a submenu with one table entry per items and itemNames pair at the
				// same index.
				if (sterk[i].equals(tab)) {
					sferaAB = new AppMenu(ResourceManager.getInstance().getLabel("_Aufstellungen"));
					for (int j = 0; j < items.length; j++) {
						sferaAB.add(ActionRegistry.newAction(TableEntryAction.class,
								new String[] {items[j], itemNames[j]}));
					}
				} else if (sterk[i].equals("LB")) {
					// LB opens the holiday-flat table inside the property table, titled after form
					// LB.
					action = ActionRegistry.newAction(TableEntryAction.class,
							new String[] {"LB1_TblFerienwohnung",
									Controller.getInstance().getFormStructure().getForm("LB").getTitle(),
									"LA1_TblLiegenschaftenP"});
				} else if (sterk[i].equals("GE")) {
					// GE opens its certificate table, titled after form GE.
					action = ActionRegistry.newAction(TableEntryAction.class,
							new String[] {"GE_TblBescheinigung",
									Controller.getInstance().getFormStructure().getForm("GE").getTitle()});
				} else {
					// Any other id gets an action for the form itself plus a submenu of its direct
					// children.
					action = ActionRegistry.newAction(FormSendAction.class, new Form[] {AB});

					Iterator iterChildren = Controller.getInstance().getFormStructure().formIterator(AB, 1);

					sferaAB = new AppMenu(AB.getTitle());

					int posHier = -1;
					while (iterChildren.hasNext()) {
						Form child = (Form) iterChildren.next();

						// A child is found in itemIDs with or without a star, e.g. CB matches
						// "*CB" at index 0.
						int posDa = Utils.indexOf(itemIDs, child.getId());
						if (posDa < 0) {
							posDa = Utils.indexOf(itemIDs, "*" + child.getId());
						}

						// Children not in itemIDs are always listed; listed ones only when
						// married, e.g. unmarried CB is left out and its instances hidden, while a
						// child missing from itemIDs is added and shown.
						if (wohne_verheiratet || posDa < 0) {
							BaseAction addFormAction = ActionRegistry.newAction(FormSendAction.class,
									new Form[] {child});
							sferaAB.add(new AppMenuItem(addFormAction));
							// A starred itemIDs entry puts a separator after the child.
							if (posDa >= 0 && itemIDs[posDa].startsWith("*")) {
								sferaAB.addSeparator();
							}
						}

						Iterator iterSections = Controller.getInstance().getFormStructure().getInstances(child);
						while (iterSections.hasNext()) {
							FormInstance sectionItem = (FormInstance) iterSections.next();
							// Instances of children left out of the menu are hidden; all others
							// are made visible.
							if (!wohne_verheiratet && posDa >= 0) {
								sectionItem.setVisible(false);
								continue;
							}
							sectionItem.setVisible(true);
						}
					}
				}

				// A filled submenu is added and a fresh one started; otherwise the entry's single
				// action becomes a plain item.
				if (sferaAB.getMenuComponentCount() > 0) {
					formsMenu.add(sferaAB);
					sferaAB = new AppMenu();
				} else {
					formsMenu.add(new AppMenuItem(action));
				}

				// The separator follows the entry when its id had a star.
				if (standardItem) {
					formsMenu.addSeparator();
				}
			}
		}
		return formsMenu;
	}

	/**
	 * @return Calculation menu.
	 */
	public AppMenu getCalculationMenu() {
		// Built once with the tax calculation entry; buildMenuBar adds it only for HA, HB and HC.
		if (calcMenu == null) {
			calcMenu = new AppMenu("_menuSteuerberechnung");
			calcMenu.add(new AppMenuItem(ActionRegistry.get(TaxCalculationAction.class)));
		}
		return calcMenu;
	}

	/**
	 * @return das Extra-menü.
	 */
	public AppMenu getExtrasMenu() {
		// Built once, so the batch entry reflects isBatchEnabled at first use only.
		if (extrasMenu == null) {
			extrasMenu = new AppMenu("_menuExtras");

			extrasMenu.add(new AppMenuItem(ActionRegistry.get(PrintBlankAction.class)));
			extrasMenu.addSeparator();

			extrasMenu.add(getCheckPanelItem());

			extrasMenu.addSeparator();

			extrasMenu.add(new AppMenuItem(ActionRegistry.get(ProgramUpdateAction.class)));
			extrasMenu.add(new AppMenuItem(ActionRegistry.get(OptionsAction.class)));
			extrasMenu.addSeparator();
			extrasMenu.add(new AppMenuItem(ActionRegistry.get(RepresentationAction.class)));
			extrasMenu.add(new AppMenuItem(ActionRegistry.get(DeadlineExtensionAction.class)));

			if (Configuration.getInstance().isBatchEnabled()) {
				extrasMenu.add(new AppMenuItem(ActionRegistry.get(DeadlineExtensionBatchAction.class)));
			}

			extrasMenu.add(new AppMenuItem(ActionRegistry.get(TakeOverAction.class)));
			extrasMenu.add(new AppMenuItem(ActionRegistry.get(ListSterkAction.class)));
			extrasMenu.add(new AppMenuItem(ActionRegistry.get(PrivateNoteAction.class)));
		}
		return extrasMenu;
	}

	/**
	 * @return Das Hilfsmenü.
	 */
	public AppMenu getHelpMenu() {
		// Built once: laws, manual, guidelines and, after a separator, program info.
		if (helpMenu == null) {
			helpMenu = new AppMenu("_menuHilfe");

			helpMenu.add(new AppMenuItem(ActionRegistry.get(LawsAction.class)));
			helpMenu.add(new AppMenuItem(ActionRegistry.get(ManualAction.class)));
			helpMenu.add(new AppMenuItem(ActionRegistry.get(RichtlinienAction.class)));
			helpMenu.addSeparator();
			helpMenu.add(new AppMenuItem(ActionRegistry.get(InfoAction.class)));
		}
		return helpMenu;
	}

	/**
	 * @return Das Attachment menü.
	 */
	public AppMenu getAttachmentsMenu() {
		// Built once with add, add-QR and export attachment entries.
		if (attachmentsMenu == null) {
			attachmentsMenu = new AppMenu("_menuAttachments");

			attachmentsMenu.add(new AppMenuItem(ActionRegistry.get(AddAttachmentAction.class)));
			attachmentsMenu.add(new AppMenuItem(ActionRegistry.get(AddQrAttachmentAction.class)));
			attachmentsMenu.add(new AppMenuItem(ActionRegistry.get(ExportAttachmentAction.class)));
		}
		return attachmentsMenu;
	}

	/**
	 * Toolbar.
	 * @return Referenz auf eine Toolbar.
	 */
	public AppPanel getToolBar() {
		// The history buttons' actions are also handed to NavigationHistory; setFormActionsEnabled
		// leaves them alone, so their state comes from there.
		if (toolBarPanel == null) {
			toolBarPanel = new AppToolBar();

			// Navigationsknöpfe.
			toolBarPanel.add(new AppButton(ActionRegistry.get(HistoryBackAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(HistoryForwardAction.class)));
			NavigationHistory.getInstance().setBackAction(ActionRegistry.get(HistoryBackAction.class));
			NavigationHistory.getInstance().setForwardAction(ActionRegistry.get(HistoryForwardAction.class));
			toolBarPanel.addSeparator();

			// Formularknöpfe.
			toolBarPanel.add(new AppButton(ActionRegistry.get(NewFormAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(OpenAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(SaveAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(PrintAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(UploadAction.class)));
			toolBarPanel.addSeparator();
			toolBarPanel.add(new AppButton(ActionRegistry.get(PersonalienTabAction.class)));
			toolBarPanel.add(getCheckButton());
			toolBarPanel.add(new AppButton(ActionRegistry.get(StartDialogAction.class)));
			toolBarPanel.addSeparator();
			// getZoomControl returns one shared combo box; a Swing component has only one parent,
			// so the toolbar that adds it last holds it, and the same applies to the check button.
			toolBarPanel.add(getZoomControl());
			// The combo box is capped at its preferred size so the toolbar does not stretch it.
			getZoomControl().setMaximumSize(getZoomControl().getPreferredSize());

			toolBarPanel.add(new AppButton(ActionRegistry.get(TaxReturnAction.class)));
			// Attachment actions
			toolBarPanel.add(new AppButton(ActionRegistry.get(AddAttachmentAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(AddQrAttachmentAction.class)));

			// Listen-Funktionen
			toolBarPanel.addSeparator();
			toolBarPanel.add(new AppButton(ActionRegistry.get(InsertRowAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(RowAddAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(RowDeleteAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(MoveRowUpAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(MoveRowDownAction.class)));
			// Page 1 starts selected; pageShown moves the selection with each page shown.
			getPageButton(1).setSelected(true);

			toolBarPanel.addSeparator();
			toolBarPanel.add(new AppButton(ActionRegistry.get(BackAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(ForwardAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(ManualAction.class)));
			toolBarPanel.add(new AppButton(ActionRegistry.get(LawsAction.class)));

			toolBar = new AppPanel(new BorderLayout());
			toolBar.add(toolBarPanel);

			// The glue takes the free space, placing the private-note button at the far end.
			toolBarPanel.add(Box.createHorizontalGlue());
			toolBarPanel.add(new AppButton(ActionRegistry.get(PrivateNoteAction.class)));

			toolBar = new AppPanel(new BorderLayout());
			toolBar.add(toolBarPanel);
		}
		return toolBar;
	}

	/**
	 * Toolbar.
	 * @return Komplette Toolbar.
	 */
	public AppPanel getCompactToolBar() {
		// Shares the toolBar field with getToolBar: once either has built it, this returns the
		// existing panel; the six sub-toolbars are laid out left to right.
		if (toolBar == null) {
			toolBar = new AppPanel(new FlowLayout(FlowLayout.LEADING));
			toolBar.add(getFileToolBar());
			toolBar.add(getNavigationToolBar());
			toolBar.add(getCheckToolBar());
			toolBar.add(getZoomToolBar());
			toolBar.add(getHelpToolBar());
			toolBar.add(getPageToolBar());
		}
		return toolBar;
	}

	/**
	 * Toolbar.
	 * @return Referenz auf Dateiknöpfe der Toolbar.
	 */
	public AppToolBar getFileToolBar() {
		// Despite the field name, this bar holds new, open, save and print.
		if (helpPanel == null) {
			helpPanel = new AppToolBar();

			helpPanel.add(new AppButton(ActionRegistry.get(NewFormAction.class)));
			helpPanel.add(new AppButton(ActionRegistry.get(OpenAction.class)));
			helpPanel.add(new AppButton(ActionRegistry.get(SaveAction.class)));
			helpPanel.addSeparator();
			helpPanel.add(new AppButton(ActionRegistry.get(PrintAction.class)));
		}
		return helpPanel;
	}

	/**
	 * Toolbar.
	 * @return Referenz auf Navigationsknöpfe der Toolbar.
	 */
	public AppToolBar getNavigationToolBar() {
		if (navPanel == null) {
			navPanel = new AppToolBar();

			// Fresh navigation actions, with input verification disabled so the buttons work while
			// a field holds invalid input.
			AppButton firstButton = new AppButton(ActionRegistry.newAction(FirstPageAction.class));
			firstButton.setVerifyInputWhenFocusTarget(false);
			navPanel.add(firstButton);
			AppButton previousButton = new AppButton(ActionRegistry.newAction(PreviousPageAction.class));
			previousButton.setVerifyInputWhenFocusTarget(false);
			navPanel.add(previousButton);
			AppButton nextButton = new AppButton(ActionRegistry.newAction(NextPageAction.class));
			nextButton.setVerifyInputWhenFocusTarget(false);
			navPanel.add(nextButton);
		}
		return navPanel;
	}

	/**
	 * Toolbar.
	 * @return Referenz auf die Prüfknöpfe.
	 */
	public AppToolBar getCheckToolBar() {
		// Holds personal data, the shared check toggle and the start dialog.
		if (footerPanel == null) {
			footerPanel = new AppToolBar();
			footerPanel.add(new AppButton(ActionRegistry.get(PersonalienTabAction.class)));
			footerPanel.add(getCheckButton());
			footerPanel.add(new AppButton(ActionRegistry.get(StartDialogAction.class)));
		}
		return footerPanel;
	}

	/**
	 * Toolbar.
	 * @return Referenz auf Zoompanel.
	 */
	public AppToolBar getZoomToolBar() {
		if (zoomPanel == null) {
			zoomPanel = new AppToolBar();
			// Holds only the shared zoom control.
			zoomPanel.add(getZoomControl());
		}
		return zoomPanel;
	}

	/**
	 * Toolbar.
	 * @return Referenz auf Seitenwahltoolbar.
	 */
	public AppToolBar getPageToolBar() {
		if (pageBar == null) {
			pageBar = new AppToolBar();
			pageBar.add(new AppButton(ActionRegistry.get(TaxReturnAction.class)));

			pageBar.addSeparator();

			// The page buttons share a ButtonGroup, so exactly one of them stays selected.
			for (int i = 1; i <= PAGE_COUNT; i++) {
				pageBar.add(getPageButton(i));
			}
			ButtonGroup group = new ButtonGroup();
			for (int i = 1; i <= PAGE_COUNT; i++) {
				group.add(getPageButton(i));
			}
			getPageButton(1).setSelected(true);

			pageBar.addSeparator();
			pageBar.add(new AppButton(ActionRegistry.get(BackAction.class)));
			pageBar.add(new AppButton(ActionRegistry.get(ForwardAction.class)));
		}
		return pageBar;
	}

	/**
	 * Seitenknopf.
	 * @param pageNr Nummer der Seite, für die der Knopf gerufen wird.
	 * @return Seitenknopf
	 */
	public AppToggleButton getPageButton(int pageNr) {
		// pageNr runs from 1 to PAGE_COUNT and maps to index pageNr - 1; 0 or 5 throws
		// ArrayIndexOutOfBoundsException.
		if (pageButtons[pageNr - 1] == null) {
			pageButtons[pageNr - 1] = new AppToggleButton(ActionRegistry.newAction(PageAction.class, new Integer(pageNr)));

			// Ctrl + Ziffernblock-Taste.
			String actionName = "seite" + pageNr + "action";
			// Ctrl plus the numeric keypad digit selects the page from anywhere in the window,
			// e.g. Ctrl+Numpad3 for page 3.
			pageButtons[pageNr - 1].getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0 + pageNr, InputEvent.CTRL_MASK), actionName);
			pageButtons[pageNr - 1].getActionMap().put(actionName,
					ActionRegistry.newAction(PageAction.class, new Integer(pageNr)));

			// The selected icon is page<n>a.png, e.g. page3a.png for page 3.
			pageButtons[pageNr - 1].setSelectedIcon(new ImageIcon(
					ComponentRegistry.getInstance().getImage("page" + pageNr + "a.png")));
		}
		return pageButtons[pageNr - 1];
	}

	/**
	 * Toolbar.
	 * @return Knopf für die Prüfung
	 */
	public AppToggleButton getCheckButton() {
		// One toggle for the check action, selected and deselected directly by showCheckPanel.
		if (specialButtonToggle == null) {
			specialButtonToggle = new AppToggleButton(ActionRegistry.get(CheckAction.class));
		}
		return specialButtonToggle;
	}

	/**
	 * Toolbar.
	 * @return Hilfeknöpfe
	 */
	public AppToolBar getHelpToolBar() {
		// Holds manual and laws.
		if (bottomBar == null) {
			bottomBar = new AppToolBar();
			bottomBar.add(new AppButton(ActionRegistry.get(ManualAction.class)));
			bottomBar.add(new AppButton(ActionRegistry.get(LawsAction.class)));
		}
		return bottomBar;
	}

	/**
	 * Erlaubt oder sperrt die Zoomereignisse des Hauptfensters.
	 * @param flag erlaubt die Zoomereignisse.
	 */
	public void setZoomEnabled(boolean flag) {
		// Only the zoom control is switched.
		getZoomControl().setEnabled(flag);
	}

	/**
	 * Zeigt oder verbirgt die Prüfanzeige.
	 *
	 * @param showPdfSter true zum Anzeigen
	 */
	public void showCheckPanel(boolean showPdfSter) {
		// Always forces and switches tab, so showCheckPanel(true) opens the panel even without
		// errors and jumps to the first entry.
		showCheckPanel(showPdfSter, true, true);
	}

	/**
	 * Zeigt oder verbirgt die Prüfanzeige.
	 * @param showPdfSter true zum Anzeigen
	 * @param force auch anzeigen, wenn keine Fehler vorhanden sind
	 * @param switchTab zum ersten Eintrag navigieren
	 */
	public void showCheckPanel(boolean showPdfSter, boolean force, boolean switchTab) {
		if (showPdfSter) {
			// The check runs before deciding, so hasErrors reflects the current document.
			CheckManager.getInstance().runCheck();

			if (CheckManager.getInstance().hasErrors() || force) {
				// Panel, menu item and toggle change only when the panel is hidden, so repeated
				// calls do not flip them.
				if (!getMainFrame().isValidationVisible()) {
					getMainFrame().setValidationVisible(true);

					// Toolbar-Button checked.
					getCheckPanelItem().setState(true);
					specialButtonToggle.setSelected(true);
				}

				if (switchTab) {
					// The jump goes to the first error; with no errors it goes to the first info
					// entry instead.
					CheckTree treeRes = CheckManager.getInstance().getErrorTree();
					if (treeRes != null && treeRes.getCount() > 0) {
						ElementInfo[] target = treeRes.getNode(0).getTargets();

						if (target != null && target.length > 0) {
							String url = target[0].getAttribute("href").toString();
							// The href loses its first seven characters and its last one before
							// findTarget resolves the rest; an href shorter than eight characters
							// throws StringIndexOutOfBoundsException.
							CheckNavigator.navigate(CheckNavigator.findTarget(url.substring(7, url.length() - 1)), treeRes);
						}
					} else {
						CheckTree treeInfo = CheckManager.getInstance().getInfoTree();
						if (treeInfo != null && treeInfo.getCount() > 0) {
							ElementInfo[] target = treeInfo.getNode(0).getTargets();

							if (target != null && target.length > 0) {
								String url = target[0].getAttribute("href").toString();
								CheckNavigator.navigate(CheckNavigator.findTarget(url.substring(7, url.length() - 1)),
										treeInfo);
							}
						}
					}
				}
			}
		} else {
			// Hiding is unconditional and resets menu item and toggle.
			getMainFrame().setValidationVisible(false);

			// Toolbar-Button nicht checked.
			getCheckPanelItem().setState(false);
			specialButtonToggle.setSelected(false);
		}
	}

	/**
	 * Neue Steuererklärung über den Startdialog.
	 * @param files übergebene Dateien, oder null
	 */
	public void newTaxReturn(File[] files) {
		// If FileManager does not confirm a new return, the application is reset to the start view
		// on the event thread and nothing else happens.
		if (!new FileManager(new SaveFileNamer(), Configuration.getInstance()).confirmNew()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Start.this.resetApplication();
				}
			});
			return;
		}

		// The open document is closed only when nothing needs saving, or when a page is shown, the
		// save question is confirmed and any pending save is resolved.
		if ((!ActionRegistry.get(SaveAction.class).isEnabled()
				|| Controller.getInstance().getCurrentPage() != null && Workflow.getInstance().confirmSave())
				&& (!ActionRegistry.get(SaveAction.class).isEnabled() || Workflow.getInstance().resolvePendingSave())) {
			Controller.getInstance().closeDocument();
			setCurrentForm((TaxReturn) null);
		}

		// Autosave is cancelled while the start dialog decides what comes next.
		new FileManager(new SaveFileNamer()).cancelAutosave();
		StartDialog frameDialog;
		if (files != null) {
			frameDialog = new StartDialog(files);
		} else {
			frameDialog = new StartDialog();
		}
		// A cancelled dialog not in restore mode clears the form, restarts autosave and sends the
		// workflow to target 1.
		if (!frameDialog.isConfirmed() && !frameDialog.restoreMode) {
			setCurrentForm((TaxReturn) null);
			restartAutosave();
			Workflow.getInstance().handleRequest(Workflow.getInstance().getTarget(1));
		} else if (0 == frameDialog.getChoice()) {
			// Choice 0 leads to the same state as a cancel.
			getInstance().setCurrentForm((TaxReturn) null);
			restartAutosave();
			Workflow.getInstance().handleRequest(Workflow.getInstance().getTarget(1));
		} else if (1 == frameDialog.getChoice() && !frameDialog.restoreMode && frameDialog.getImportCount() == 0) {
			// Choice 1 outside restore mode with no imports applies the dialog and moves on with
			// the forward action.
			frameDialog.apply();
			restartAutosave();
			ActionRegistry.get(ForwardAction.class).actionPerformed(null);
		} else {
			// Every other outcome, such as restore mode or imports, applies the dialog and returns
			// to target 1 with no current form.
			frameDialog.apply();
			setCurrentForm((TaxReturn) null);
			restartAutosave();
			Workflow.getInstance().handleRequest(Workflow.getInstance().getTarget(1));
		}
	}

	/**
	 * Startet die automatische Sicherung für das aktuelle Formular neu.
	 */
	private void restartAutosave() {
		// Sets the interval from the preference, then starts autosave for the current form, which
		// may be null.
		new FileManager(new SaveFileNamer()).setAutosaveInterval(
				UserPreferences.getInstance().getInteger(PublicSettings.AUTOSAVE_INTERVAL).intValue());
		new FileManager(new SaveFileNamer()).startAutosave(getInstance().getCurrentForm());
	}

	/**
	 * Druckt die angegebenen Seiten oder speichert sie als PDF.
	 * @param pageNos die Seiten, die gedruckt werden sollen.
	 * @param toPdf Seiten in PDF speichern.
	 * @param printRegistrationOnly wird nicht verwendet.
	 */
	public void print(LinkedList pageNos, boolean toPdf, boolean printRegistrationOnly) {
		// The controller's printer gets today's date, the page list, PDF mode, first page 0 and
		// collation before any dialog is shown.
		TaxPrinter sterkPrinter = Controller.getInstance().getPrinter();
		sterkPrinter.setPrintDate(new AppDate());
		sterkPrinter.setPages(pageNos.iterator());
		sterkPrinter.setPdfOutput(toPdf);
		sterkPrinter.setFirstPage(0);
		sterkPrinter.setCollate(true);

		PrinterJob printJob;
		PrintRequestAttributeSet pars;
		boolean proceed;
		// For paper the job is prepared as one copy, all pages from 1 up, A4 and one-sided, with a
		// job name built from FileNameBuilder.
		if (!toPdf) {
			printJob = PrinterJob.getPrinterJob();
			printJob.setPageable(sterkPrinter);
			pars = new HashPrintRequestAttributeSet();
			pars.add(new JobName(FileNameBuilder.build(".pdf"), ResourceManager.getInstance().getLocale()));
			pars.add(new Copies(1));
			pars.add(new PageRanges(1, Integer.MAX_VALUE));
			pars.add(MediaSizeName.ISO_A4);
			pars.add(Sides.ONE_SIDED);

			// On macOS the native print dialog is used without the attribute set; elsewhere the
			// attributes seed the dialog.
			if (JfwApplication.isMac()) {
				proceed = printJob.printDialog();
			} else {
				proceed = printJob.printDialog(pars);
			}
		} else {
			// PDF output needs no printer dialog and always proceeds.
			printJob = null;
			pars = null;
			proceed = true;
		}

		// Nothing happens when the print dialog is cancelled.
		if (proceed) {
			// Druckfortschrittsanzeige
			ObservableSettings listener = new ObservableSettings() {
				{
					// Progress steps equal the page count when pages are already rendered,
					// otherwise twice that, e.g. 6 unrendered pages give 12 steps.
					int maxTasks;
					if (sterkPrinter.isRendered()) {
						maxTasks = sterkPrinter.getNumberOfPages();
					} else {
						maxTasks = sterkPrinter.getNumberOfPages() * 2;
					}
					sterkPrinter.addProgressListener(this);
					setValue(maxTasks);
				}

				@Override
				public void propertyChange(PropertyChangeEvent e) {
					// Printer progress events are passed on unchanged, with this object as source.
					getChangeSupport().firePropertyChange(this, e.getPropertyName(), e.getOldValue(), e.getNewValue());
				}
			};

			// The progress dialog is given the job and receives progress events from the listener.
			ProgressDialog printDialog = new ProgressDialog(getMainFrame(), printJob, listener);

			// Printing and PDF export run on this worker thread so the progress dialog stays
			// responsive.
			printTask = new WorkerThread() {
				@Override
				public void run() {
					boolean success = false;
					if (!toPdf) {
						try {
							// The job prints only when a print service is set; a null service ends
							// without success and without a message.
							if (printJob.getPrintService() != null) {
								printJob.print(pars);
								success = true;
							}
						} catch (PrinterAbortException e) {
							// Cancelled by user
							MessageDialogs.showInfo(Start.this.getMainFrame(), "_ProgramName", "_druckAbbruch");
						} catch (PrinterException e) {
							// A user abort gives an info message; any other printer error gives an
							// error message.
							MessageDialogs.showError(Start.this.getMainFrame(), "_ProgramName", "_druckProblem");
						} finally {
							// The progress dialog is always closed on the event thread, before any
							// success message.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									printDialog.close();
								}
							});

							if (success) {
								MessageDialogs.showInfo(Start.this.getMainFrame(), "_ProgramName", "_druckErfolg");
							}
						}
					} else {
						File file = null;
						try {
							// The PDF goes to a temporary SofTax*.pdf file removed when the JVM
							// exits.
							file = File.createTempFile("SofTax", ".pdf");
							file.deleteOnExit();
							com.glance.pdf.A.F.A(sterkPrinter, file.getPath());
							success = true;
						} catch (com.glance.pdf.A.B e) {
							MessageDialogs.showError(Start.this.getMainFrame(), "_ProgramName", "_druckProblem");
						} catch (IOException e) {
							MessageDialogs.showError(Start.this.getMainFrame(), "_ProgramName", "_druckProblem");
						} finally {
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									printDialog.close();
								}
							});

							// After success the PDF is opened on the event thread, following the
							// success message.
							if (success) {
								MessageDialogs.showInfo(Start.this.getMainFrame(), "_ProgramName", "_druckPdfErfolg");

								final File fileFinal = file;
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										new DocumentOpener().open(fileFinal, true);
									}
								});
							}
						}
					}
				}
			};
			// The worker is started before the progress dialog is shown; it closes the dialog
			// through invokeLater when it ends.
			printTask.start();

			printDialog.showDialog();
		}
	}

	/**
	 * Zeigt die Neuigkeiten an, falls eine neue Version vorhanden ist oder die Anzeige gewünscht wird.
	 * @param force true, um die Neuigkeiten in jedem Fall anzuzeigen
	 */
	public void showNews(boolean force) {
		// The news preference, the version last shown locally and the version on the server decide
		// whether the news are shown.
		Boolean showRichtlinienDialog = UserPreferences.getInstance().getBoolean(PublicSettings.SHOW_NEWS);
		String latestDigitsOnLocalMachine = UserPreferences.getInstance().getString("news.html.version");
		String latestDigitsOnSwissUpdate = readLatestNewsVersion();

		// Shown when the server version is known and differs from the stored one, or when the
		// preference asks for it; e.g. stored 3 and server 4 force the news, while a server that
		// cannot be reached leaves only the preference or the force argument.
		if (latestDigitsOnSwissUpdate != null
				&& (!latestDigitsOnSwissUpdate.equals(latestDigitsOnLocalMachine) || showRichtlinienDialog)) {
			force = true;
		} else if (showRichtlinienDialog) {
			force = true;
		}

		// Nothing is shown unless forced by the caller or by the rules above.
		if (!force) {
			return;
		}

		// Reset the flag.
		UserPreferences.getInstance().setBoolean(PublicSettings.SHOW_NEWS, Boolean.valueOf(false));

		boolean foundUptodateLocalHtml = false;
		boolean foundLatestPdfinPublicDir = false;
		URL latestPdfpageUrl = null;
		String fileURLAsString = null;

		// With a server version, the PDF at <news URL><product>_<language>.pdf is tried; if it can
		// be opened, its URL is used.
		if (latestDigitsOnSwissUpdate != null) {
			foundUptodateLocalHtml = true;
			String languageItem = ResourceManager.getInstance().getLocale().getLanguage().toLowerCase();

			BufferedReader in = null;
			try {
				String productname = ResourceManager.getInstance().getProperties().getProperty("product.name");

				latestPdfpageUrl = new URL(getNewsUrl() + productname + "_" + languageItem + ".pdf");
				URLConnection ucon = latestPdfpageUrl.openConnection();
				in = new BufferedReader(new InputStreamReader(ucon.getInputStream()));
				// Erreichbar: das PDF ist auf dem Server vorhanden.
				foundLatestPdfinPublicDir = true;
				fileURLAsString = latestPdfpageUrl.toString();
			} catch (IOException e) {
				LOG.error("IO exception cannot html from the server" + e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						LOG.warn("IO exception cannot close BufferedReader" + e);
					}
				}
			}

			// The server version is stored even when the PDF is missing, so the same version does
			// not force the news again.
			UserPreferences.getInstance().setString("news.html.version", latestDigitsOnSwissUpdate);
		}

		// When the server has a version but no matching PDF, an error is shown and the local copy
		// is not used.
		if (foundUptodateLocalHtml && !foundLatestPdfinPublicDir) {
			LOG.error("Cannot find matching PDF page :" + fileURLAsString + " latest version: " + latestDigitsOnSwissUpdate);
			MessageDialogs.showError(JfwApplication.thisApp.getTitle(), "_NewsHtmlError");
			return;
		}
		// Reached only without a server version; the bundled news.zip is copied to a temporary
		// file in 1024-byte chunks and extracted.
		if (!foundLatestPdfinPublicDir || !foundUptodateLocalHtml) {
			// Lokale Kopie aus dem mitgelieferten Archiv verwenden.
			File localSourceUnpacedFileDir = null;
			ZipExtractor pack = new ZipExtractor();
			try {
				InputStream resource = JfwApplication.thisApp.getResourceClass().getResourceAsStream("news.zip");
				FileOutputStream fos = null;
				File localTempZipFile = TempFiles.createTempFile("tempFile", ".zip");
				localTempZipFile.deleteOnExit();
				try {
					fos = new FileOutputStream(localTempZipFile);
					byte[] bytes = new byte[1024];
					int read;
					while ((read = resource.read(bytes)) != -1) {
						fos.write(bytes, 0, read);
					}
				} catch (IOException e) {
					LOG.error("Attachment " + localTempZipFile.getAbsolutePath() + " could not write zip output Stream");
				} finally {
					resource.close();
					fos.close();
				}

				// Extracts into a SofTaxNews folder; the PDF is then expected at
				// <folder>/news/<product>_<language>.pdf.
				localSourceUnpacedFileDir = pack.extract("SofTaxNews", localTempZipFile.getPath());
			} catch (NoSuchAlgorithmException | IOException e) {
				LOG.error("IO exception cannot unpac the zip file to show the local news html " + e);
			}

			if (localSourceUnpacedFileDir != null) {
				String productname = ResourceManager.getInstance().getProperties().getProperty("product.name");
				String localPath = localSourceUnpacedFileDir.getAbsolutePath() + File.separator + NEWS_DIR
						+ File.separator + productname + "_"
						+ ResourceManager.getInstance().getLocale().getLanguage().toLowerCase() + ".pdf";
				try {
					latestPdfpageUrl = new File(localPath).toURI().toURL();
				} catch (MalformedURLException e) {
					LOG.error("could not get URL " + e);
				}
				fileURLAsString = latestPdfpageUrl.toString();
			}
		}
		// The dialog offers a "do not show again" option tied to the SHOW_NEWS preference.
		if (fileURLAsString != null) {
			new InfoDocumentDialog(getMainFrame(), "_menuItemStartRichtlinien", latestPdfpageUrl,
					"_ShowStartRichtlinienDialogNotAgain", PublicSettings.SHOW_NEWS).showDialog();
		} else {
			// Without any source URL an error message is shown.
			LOG.error("While opening the news PDF from unknown source:");
			MessageDialogs.showError(JfwApplication.thisApp.getTitle(), "_NewsHtmlError");
		}
	}

	/**
	 * Liest die neueste Version der Neuigkeiten vom Server.
	 * @return string version, oder null.
	 */
	private String readLatestNewsVersion() {
		String latestVersion = null;
		String updaterurl = getNewsUrl();

		BufferedReader in = null;
		try {
			URLConnection ucon = new URL(updaterurl + VERSION_FILE).openConnection();
			in = new BufferedReader(new InputStreamReader(ucon.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				if (!"".equals(line)) {
					latestVersion = line;
				}
			}
		} catch (MalformedURLException e) {
			LOG.error("IO exception URL malformed " + e);
		} catch (IOException e) {
			LOG.error("IO exception cannot get the txt file for the latest version for the news html " + e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				LOG.warn("IO exception cannot close InputStream" + e);
			}
		}

		return latestVersion;
	}

	/*
	 * Produces the server URL where the news are stored.
	 */
	private String getNewsUrl() {
		// Builds <updaterurl>/<product>/<year>/news/, adding a slash only when updaterurl lacks
		// one, so base and base/ both give base/P/2021/news/ for product P.
		String productname = ResourceManager.getInstance().getProperties().getProperty("product.name");
		String year = ResourceManager.getInstance().getProperties().getProperty("product.year");
		String updaterurl = ResourceManager.getInstance().getProperties().getProperty("updaterurl");

		String creatorurl;
		if (updaterurl.endsWith("/")) {
			creatorurl = new StringBuilder().append(updaterurl).append(productname)
					.append("/").append(year).append("/").append(NEWS_DIR).append("/").toString();
		} else {
			creatorurl = new StringBuilder().append(updaterurl).append("/").append(productname)
					.append("/").append(year).append("/").append(NEWS_DIR).append("/").toString();
		}
		return creatorurl;
	}

	/**
	 * Zeigt die Anleitung in der Sprache der Formulare an.
	 * @param babz Hilfekontext an der Cursorstelle.
	 */
	public void showManual(HelpContext babz) {
		// The manual follows the forms' language: German forms get Anleitungd.pdf, every other
		// language Anleitungi.pdf, both loaded through the resource class.
		if (Controller.getInstance().getFormStructure().getLocale().getLanguage().equals(Locale.GERMAN.getLanguage())) {
			showManualViewer(JfwApplication.thisApp.getResourceClass().getResource(MANUAL_PDF_D), babz);
		} else {
			showManualViewer(JfwApplication.thisApp.getResourceClass().getResource(MANUAL_PDF_I), babz);
		}
	}

	/**
	 * Sets the action for deleting a form.
	 * @param bool true if the action is enabled.
	 */
	public void setDeleteFormEnabled(boolean bool) {
		// Only DeleteFormAction is switched; pageShown calls this for each page.
		ActionRegistry.get(DeleteFormAction.class).setEnabled(bool);
	}

	/**
	 * Zeigt die Anleitung als PDF an.
	 * @param babz Hilfekontext an der Cursorstelle.
	 */
	public void showManualPdf(HelpContext babz) {
		// Opens the file at FormPrinter's default PDF path: a null path shows an error, a missing
		// file an info naming the path.
		String lPath = FormPrinter.getDefaultPdfPath();
		if (lPath != null) {
			File file = new File(lPath.toString());
			if (file.exists()) {
				new DocumentOpener().open(file, true);
			} else {
				Object[] args = {file.toString()};
				MessageDialogs.showInfo(getMainFrame(), "_AnzeigenPdfDruckTitel", "_AnzeigenPdfDruckText", args);
			}
			return;
		}
		MessageDialogs.showError(getMainFrame(), "_AnzeigenPdfDruckTitel", "_AnzeigenPdfFehlerhaft");
	}

	/**
	 * Zeigt das Quittungsformular an.
	 * @param babz Hilfekontext an der Cursorstelle.
	 */
	public void showReceiptForm(HelpContext babz) {
		// Same pattern as showManualPdf for TaxUploader's protocol file.
		String lPath = TaxUploader.getProtocolPath();
		if (lPath != null) {
			File file = new File(lPath.toString());
			if (file.exists()) {
				new DocumentOpener().open(file, true);
			} else {
				Object[] args = {file.toString()};
				MessageDialogs.showInfo(getMainFrame(), "_AnzeigenQuittungsFormularTitle",
						"_AnzeigenQuittungsFormularText", args);
			}
			return;
		}
		MessageDialogs.showError(getMainFrame(), "_AnzeigenQuittungsFormularTitle", "_AnzeigenPdfFehlerhaft");
	}

	/**
	 * Zeigt das Deckblatt an.
	 * @param babz Hilfekontext an der Cursorstelle.
	 */
	public void showCoverPage(HelpContext babz) {
		// Same pattern as showManualPdf for the cover page file.
		String lPath = CoverPage.getCoverPagePath();
		if (lPath != null) {
			File file = new File(lPath.toString());
			if (file.exists()) {
				new DocumentOpener().open(file, true);
			} else {
				Object[] args = {file.toString()};
				MessageDialogs.showInfo(getMainFrame(), "_AnzeigenDeckblattFormularErrorTitle",
						"_AnzeigenDeckblattFormularErrorText", args);
			}
			return;
		}
		MessageDialogs.showError(getMainFrame(), "_AnzeigenDeckblattFormularErrorTitle", "_AnzeigenPdfFehlerhaft");
	}

	/**
	 * Application exit.
	 * @param systemExit true, wenn offene Änderungen abgefragt werden sollen.
	 * @return false, wenn das Beenden abgebrochen wurde.
	 */
	public boolean exit(boolean systemExit) {
		boolean okToQuit = true;
		// With systemExit, the save question is asked only while saving is possible; if unsaved
		// changes then remain and the pending save cannot be resolved, exit returns false and the
		// program keeps running.
		if (systemExit) {
			// Abfragen nach offenen Änderungen.
			okToQuit = !ActionRegistry.get(SaveAction.class).isEnabled() || Workflow.getInstance().confirmSave();

			if (okToQuit && ActionRegistry.get(SaveAction.class).isEnabled()
					&& Workflow.getInstance().hasUnsavedChanges()
					&& !Workflow.getInstance().resolvePendingSave()) {
				return false;
			}
		}

		if (okToQuit) {
			// Before shutdown the current form's autosave is stopped, the guide window closed and
			// the main frame closed; shutdown uses status 0.
			if (getCurrentForm() != null) {
				new FileManager(new SaveFileNamer(), Configuration.getInstance()).stopAutosave(getCurrentForm());
			}
			if (wegleitungViewer != null) {
				wegleitungViewer.close();
			}
			getMainFrame().close();
			JfwApplication.thisApp.shutdown(0);
		}
		return true;
	}

	/**
	 * Vor einem Seitenwechsel.
	 * @param key a key
	 */
	public void beforePageChange(String key) {
		// The wait cursor and navigating flag are set before the page changes; pageShown clears
		// both and pageHidden reads the flag.
		Utils.setWaitCursor(getScrollPane(), true);
		navigating = true;
	}

	/**
	 * Behandelt eine angezeigte Seite.
	 * @param event die angezeigte Seite.
	 */
	public void pageShown(PageView event) {
		// The frame's zoom is applied again to the new page; 0.0 is passed through unchanged, any
		// other value as it is.
		if (getMainFrame().getZoom() == 0.0) {
			getMainFrame().setZoom(0.0);
		} else {
			getMainFrame().setZoom(getMainFrame().getZoom());
		}

		// Printing is allowed exactly when saving is.
		ActionRegistry.get(PrintAction.class).setEnabled(ActionRegistry.get(SaveAction.class).isEnabled());

		BaseAction privatNotizAction = ActionRegistry.get(PrivateNoteAction.class);
		// The private-note icon shows whether MDT_CPrivateNotize holds text.
		if (getCurrentForm() != null && getCurrentForm().getDocument() != null) {
			if (Utils.isNotEmpty(getCurrentForm().getDocument().getElement("StaticElements")
					.getElement("MDT_CPrivateNotize").getText())) {
				privatNotizAction.putValue("SmallIcon",
						new ImageIcon(ComponentRegistry.getInstance().getImage("notebook_preferences.png")));
			} else {
				privatNotizAction.putValue("SmallIcon",
						new ImageIcon(ComponentRegistry.getInstance().getImage("notebook.png")));
			}
		}

		// Das Hauptformular kann nicht gelöscht werden.
		if (event.getSection().getDefinition().getId().equals(Workflow.getInstance().getDeclarationType())) {
			// The main declaration form, whose id equals the declaration type, cannot be deleted;
			// every other section can.
			setDeleteFormEnabled(false);
		} else {
			setDeleteFormEnabled(true);
		}
		// Page actions beyond the section's page count are disabled, e.g. a two-page section
		// disables pages 3 and 4.
		int pageCount = event.getSection().getDefinition().getPageCount();

		// Seitenknöpfe sperren, wenn diese nicht vorhanden sind.
		for (int i = 1; i <= PAGE_COUNT; i++) {
			if (i > pageCount) {
				ActionRegistry.newAction(PageAction.class, new Integer(i)).setEnabled(false);
			} else {
				ActionRegistry.newAction(PageAction.class, new Integer(i)).setEnabled(true);
			}
		}

		// Selecting the shown page's button deselects the others through their ButtonGroup.
		getPageButton(event.getPageNumber()).setSelected(true);

		// The page becomes the viewport content and the title names it, however the page was
		// reached.
		getScrollPane().setViewportView(event.getComponent());
		// the title names the page shown, however it was reached (menus, history, form tree)
		updateTitle();

		// The wait cursor is released repeatedly while setWaitCursor returns a positive value, so
		// nested wait-cursor requests are all undone.
		while (Utils.setWaitCursor(getScrollPane(), false) > 0) {
			Utils.setWaitCursor(getScrollPane(), false);
		}

		navigating = false;
	}

	/**
	 * Behandelt eine verborgene Seite.
	 * @param event die verborgene Seite.
	 */
	public void pageHidden(PageView event) {
		// During navigation the old viewport stays until pageShown replaces it and only the flag
		// is cleared; any other hide empties the viewport.
		if (navigating) {
			navigating = false;
		} else {
			getScrollPane().setViewportView(null);
		}
	}

	/**
	 * Entfernt ein Formular ohne Rückfrage.
	 *
	 * @param item der Formularabschnitt.
	 */
	public void removeForm(FormInstance item) {
		// Removes without asking and without switching to the tax return page, and marks the
		// document dirty.
		if (item != null) {
			removeForm(item, false, false, true);
		}
	}

	/**
	 * Entfernt das aktuell angezeigte Formular nach Rückfrage.
	 */
	public void removeCurrentForm() {
		// Asks first and, after removal, switches to the tax return via TaxReturnAction.
		PageView activeForm = Controller.getInstance().getCurrentPage();
		if (activeForm != null) {
			removeForm(activeForm.getSection(), true, true, true);
		}
	}

	/**
	 * Entfernt ein Formular.
	 *
	 * @param item der Formularabschnitt.
	 * @param askUser vor dem Löschen nachfragen.
	 * @param emptyForm danach die Aktion der Steuererklärung ausführen.
	 * @param isTemporaere Dokument danach als geändert markieren.
	 */
	public void removeForm(FormInstance item, boolean askUser, boolean emptyForm, boolean isTemporaere) {
		// Removing WA, WC, SA or EA while temporary entries exist also clears those entries, and
		// the question text says so.
		boolean forceReset = false;
		ArrayList temporaereList = TemporaryEntries.getInstance().getEntries();
		if (temporaereList != null && temporaereList.size() > 0 && (item.getDefinition().getId().equals("WA")
				|| item.getDefinition().getId().equals("WC")
				|| item.getDefinition().getId().equals("SA")
				|| item.getDefinition().getId().equals("EA"))) {
			forceReset = true;
		}

		if (askUser) {
			int result;
			if (temporaereList != null && temporaereList.size() > 0 && item != null
					&& (item.getDefinition().getId().equals("WA")
					|| item.getDefinition().getId().equals("WC")
					|| item.getDefinition().getId().equals("SA")
					|| item.getDefinition().getId().equals("EA"))) {
				result = MessageDialogs.showConfirm(getMainFrame(), "_ProgramName", "_EStA.formularLoeschenAbfrage",
						new Object[] {item.getTitle()}, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			} else {
				result = MessageDialogs.showConfirm(getMainFrame(), "_ProgramName", "formularLoeschenAbfrage",
						new Object[] {item.getTitle()}, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			}
			// Any answer other than 0, the JOptionPane YES result, cancels the removal.
			if (result != 0) {
				return;
			}
		}

		Utils.setWaitCursor(getMainFrame(), true);
		// Temporary entries are cleared only after the user agreed, just before the instance is
		// removed.
		if (forceReset) {
			TemporaryEntries.getInstance().clear();
		}
		item.getForm().removeInstance(item);
		// emptyForm runs the tax return action after removal.
		if (emptyForm) {
			ActionRegistry.get(TaxReturnAction.class).actionPerformed(null);
		}

		// isTemporaere refreshes the document and marks it dirty.
		if (isTemporaere) {
			Controller.getInstance().getDocument().refresh();
			Controller.getInstance().getDocument().setDirty(true);
		}

		Utils.setWaitCursor(getMainFrame(), false);
	}

	/**
	 * Setzt auf dem Hauptformular die Beilagen-Markierungen der vorhandenen Formulare.
	 * @param lrbEnabled true, um die Markierungen zu setzen.
	 */
	public void setAttachmentFlags(boolean lrbEnabled) {
		// Flags are written as 1 or 0 into the main form's attachment fields.
		int enabledInt = 0;
		if (lrbEnabled) {
			enabledInt = 1;
		}
		// The main form is the last section with id HA, HB, HC, HD or HE in getFormSections order.
		Iterator allForms = getFormSections();
		FormInstance lrbForm = null;
		while (allForms.hasNext()) {
			FormInstance currentItem = (FormInstance) allForms.next();
			String lrbSearchString = currentItem.getDefinition().getId();
			if (!lrbSearchString.equals("HA") && !lrbSearchString.equals("HB") && !lrbSearchString.equals("HC")
					&& !lrbSearchString.equals("HD") && !lrbSearchString.equals("HE")) {
				continue;
			}
			lrbForm = currentItem;
		}

		Iterator selfForms = getFormSections();
		// For each section present, the pair of main form and section id picks the field, e.g.
		// main HB with LA and KF present sets HB2_BBeilForm15 and HB2_BBeilForm19; sections
		// without a field are skipped, and nothing is written when no main form exists.
		if (lrbForm != null) {
			while (selfForms.hasNext()) {
				String lrbSearchString = ((FormInstance) selfForms.next()).getDefinition().getId();

				DecimalField lrbRadio = null;
				if (lrbForm.getDefinition().getId().equals("HA")) {
					if (lrbSearchString.equals("GE")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HA4_BBeilForm12");
					} else if (lrbSearchString.equals("HELP_W")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HA4_BBeilForm13");
					} else if (lrbSearchString.equals("SA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HA4_BBeilForm14");
					} else if (lrbSearchString.equals("LA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HA4_BBeilForm15");
					} else if (lrbSearchString.equals("GF")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HA4_BBeilForm16");
					} else if (lrbSearchString.equals("KA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HA4_BBeilForm17");
					} else if (lrbSearchString.equals("KD")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HA4_BBeilForm20");
					}
				} else if (lrbForm.getDefinition().getId().equals("HB")) {
					if (lrbSearchString.equals("LA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HB2_BBeilForm15");
					} else if (lrbSearchString.equals("KF")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HB2_BBeilForm19");
					}
				} else if (lrbForm.getDefinition().getId().equals("HC")) {
					if (lrbSearchString.equals("GE")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HC4_BBeilForm12");
					} else if (lrbSearchString.equals("HELP_W")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HC4_BBeilForm13");
					} else if (lrbSearchString.equals("SA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HC4_BBeilForm14");
					} else if (lrbSearchString.equals("LA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HC4_BBeilForm15");
					} else if (lrbSearchString.equals("KA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HC4_BBeilForm17");
					} else if (lrbSearchString.equals("KD")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HC4_BBeilForm20");
					}
				} else if (lrbForm.getDefinition().getId().equals("HD")) {
					if (lrbSearchString.equals("LA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HD2_BBeilForm15");
					} else if (lrbSearchString.equals("KF")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HD2_BBeilForm19");
					}
				} else if (lrbForm.getDefinition().getId().equals("HE")) {
					if (lrbSearchString.equals("HELP_W")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HE4_BBeilForm13");
					} else if (lrbSearchString.equals("SA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HE4_BBeilForm14");
					} else if (lrbSearchString.equals("LA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HE4_BBeilForm15");
					} else if (lrbSearchString.equals("KA")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HE4_BBeilForm17");
					} else if (lrbSearchString.equals("KF")) {
						lrbRadio = (DecimalField) Controller.getInstance().getDocument().getElement("StaticElements")
								.getElement("HE4_BBeilForm19");
					}
				}
				// Only sections present are written; fields of absent sections keep their values.
				if (lrbRadio != null) {
					lrbRadio.setValue(new Double(enabledInt));
				}
			}
		}
	}

	/**
	 * Behandelt Zoomereignisse.
	 * @param zoomValue Der Zoom-Faktor.
	 */
	public void zoom(double zoomValue) {
		// Zooms the current pane to the scroll pane's width, then gives focus to the pane's
		// default component so typing continues in the form.
		DocumentPane jastineForm = Controller.getInstance().getCurrentPane();
		getZoomControl().applyZoom(zoomValue, getInstance().getScrollPane().getSize().width, jastineForm, 30);

		if (jastineForm != null && jastineForm.getFocusTraversalPolicy() != null) {
			jastineForm.getFocusTraversalPolicy().getDefaultComponent(jastineForm).requestFocusInWindow();
		}
	}

	/**
	 * Zoomsteuerung.
	 * @return Die Zoomsteuerung.
	 */
	private ZoomComboBox getZoomControl() {
		// Created on first use by initZoomControl and shared by all toolbars.
		if (zoomHandler == null) {
			initZoomControl();
		}
		return zoomHandler;
	}

	/**
	 * @return true, wenn auf die Fensterbreite gezoomt wird.
	 */
	public boolean isAutoZoom() {
		return getZoomControl().isAutoZoom();
	}

	/**
	 * Erzeugt die Zoomsteuerung, falls noch nicht vorhanden.
	 */
	public void initZoomControl() {
		// The new control starts at the frame's stored zoom, with no width and no pane yet.
		if (zoomHandler == null) {
			zoomHandler = new ZoomComboBox(getMainFrame(), ResourceManager.getInstance().getText("_menuItemZoomToolTip"));
			zoomHandler.applyZoom(getMainFrame().getZoom(), 0.0, null, 0);
		}
	}

	/**
	 * Bereitet den Export für Druck und Upload vor.
	 *
	 * @throws Exception bei Fehlern; der Export wird dann zurückgesetzt.
	 */
	public void preparePrintExport() throws Exception {
		// Configures ExportManager for print and upload; any exception resets it before being
		// rethrown, so no partial configuration stays, e.g. when a resource is missing and
		// getResource returns null.
		try {
			System.setProperty("Lieferant", "09");
			String[] xslt = new String[2];
			Class resourceClass = ResourceAnchor.class;
			// The barcode transformation stylesheet comes first, the cleaning stylesheet second.
			xslt[0] = resourceClass.getResource("AbxBarcodeTransformator.xsl").toString();
			xslt[1] = resourceClass.getResource("AbxClean.xsl").toString();
			ExportManager.getInstance().setStylesheets(xslt);
			// The current document is the source, exported through the table-sorting provider.
			ExportManager.getInstance().setSource(getCurrentForm().getDocument(), new WvTableSortingDocumentProvider());
			URL resource = resourceClass.getResource("2021DeklarationGRnat_V4.xsd");
			ExportManager.getInstance().setSchema(resource);
			ExportManager.getInstance().setSupplierId("09");
			// The registration number is read from StaticElements here and again from the main
			// section for the headers.
			ExportManager.getInstance().setRegistrationNumber(Controller.getInstance().getDocument()
					.getElement("StaticElements").getElement("MDT_CRegNrUnformatiert").getText());
			String regNr = Controller.getInstance().getMainSection().getElement("MDT_CRegNrUnformatiert").getText();
			// The declaration header names the schema file and version 2.0; the manifest header
			// below has version 1.0 and no schema.
			DeliveryHeader taxReference = new DeliveryHeader("Example Vendor Ltd", "GR",
					Controller.getInstance().getDocument().getOrderNumber(), DeliveryHeader.Type.STANDARD, "" + regNr,
					"SofTaxNat", "2.0", "2021DeklarationGRnat_V4.xsd");
			ExportManager.getInstance().setDeclarationHeader(taxReference.toXml());
			ExportManager.getInstance().setBarcodeGenerator(BarcodeGenerator.class);
			DeliveryHeader manifestRef = new DeliveryHeader("Example Vendor Ltd", "GR",
					Controller.getInstance().getDocument().getOrderNumber(), DeliveryHeader.Type.STANDARD, "" + regNr,
					"SofTaxNat", "1.0");
			ExportManager.getInstance().setManifestHeader(manifestRef.toXml());
			ExportManager.getInstance().setUploadGenerator(UploadGenerator.class);
			return;
		} catch (Exception ex) {
			ExportManager.getInstance().reset();
			throw ex;
		}
	}

	/**
	 * Richtet die XML-Umwandlung der Steuererklärung ein (Stylesheets, Schema, Kopfdaten), wie für
	 * Druck und Upload.
	 * @throws Exception bei Fehlern.
	 */
	public void initXmlTransformer() throws Exception {
		// Same configuration as preparePrintExport.
		preparePrintExport();
	}

	/**
	 * Prüft die Gültigkeit der Steuererklärung.
	 * @param skipDirtyTest Prüfung in jedem Fall durchführen.
	 * @return false, wenn der Benutzer nach der Fehlermeldung abbricht.
	 */
	public boolean validate(boolean skipDirtyTest) {
		// Guide and manual windows are closed before checking.
		closeGuide();
		closeManual();
		System.gc();

		PageView viewForm = Controller.getInstance().getCurrentPage();
		// Because && binds tighter than ||, the check runs when a page is shown that is neither SB
		// nor VV and no receipt is pending, or whenever skipDirtyTest is set.
		if (viewForm != null && !viewForm.getSection().getDefinition().getId().equals("SB")
				&& !viewForm.getSection().getDefinition().getId().equals("VV")
				&& !Workflow.getInstance().isReceiptPending() || skipDirtyTest) {
			CheckManager.getInstance().runCheck();
			if (CheckManager.getInstance().hasErrors()) {
				int forceUpdate = 8;
				// On errors a message is shown and the check panel opened; one particular result
				// of the dialog makes validate return false, any other continues.
				int resultValidation = ch.talterio.jastine.pub.gr.nat.dialogs.MessageDialogs.showMessageDialog("_DlgValidTitel", "_DlgValidError", null);
				showCheckPanel(true);
				if (resultValidation == 16) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Druckt die Steuererklärung oder lädt sie hoch.
	 */
	public void printOrUpload() {
		printResult = 0;
		// Validation comes first; a cancel there ends printing.
		if (!validate(false)) {
			return;
		}

		int uploadVsPrintValue = 1;
		boolean offerUpload = true;
		String isairFormIdList = null;
		boolean doVVPrinDisabled = false;
		// Outside the VV page, the user confirms saving before print and any pending save is
		// resolved.
		if (!Controller.getInstance().getCurrentPage().getSection().getDefinition().getId().equals("VV")) {
			if (!Workflow.getInstance().confirmSavePrint()) {
				return;
			}
			Workflow.getInstance().resolvePendingSave();
		}
		// On VV or SB only that section is printed, with no upload offered and the single-printer
		// flag set.
		if (Controller.getInstance().getCurrentPage().getSection().getDefinition().getId().equals("VV")) {
			offerUpload = false;
			doVVPrinDisabled = true;
			isairFormIdList = Controller.getInstance().getCurrentPage().getSection().getFormId();
		}
		if (Controller.getInstance().getCurrentPage().getSection().getDefinition().getId().equals("SB")) {
			offerUpload = false;
			doVVPrinDisabled = true;
			isairFormIdList = Controller.getInstance().getCurrentPage().getSection().getFormId();
		}
		// A pending receipt prints WD and StaticElements, blocks the upload offer and clears the
		// pending flag.
		if (Workflow.getInstance().isReceiptPending()) {
			isairFormIdList = "WD|StaticElements";
			doVVPrinDisabled = true;
			offerUpload = false;
			Workflow.getInstance().setReceiptPending(false);
		}

		final String formIdList = isairFormIdList;
		final boolean onlyOnePrinterForVV = doVVPrinDisabled;
		if (formIdList != null) {
			LOG.debug("FormID zum Drucken: " + formIdList);
		}

		// 0 = Upload, 1 = Drucken, sonst abgebrochen
		if (offerUpload && TaxUploader.isDeclarationValid(getCurrentForm())) {
			// Upload is offered only when allowed and the declaration is valid: answer 0 uploads,
			// 1 prints and anything else cancels.
			uploadVsPrintValue = MessageDialogs.showConfirm(JfwApplication.thisApp.getMainWindow(), "_ProgramName",
					"upload.printorupload", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			if (uploadVsPrintValue != 0 && uploadVsPrintValue != 1) {
				return;
			}
		}

		if (uploadVsPrintValue == 0) {
			// Uploading runs the upload action with the REDIRECTED command and stops here.
			ActionRegistry.get(UploadAction.class).actionPerformed(new ActionEvent(this, 0, "REDIRECTED"));
			return;
		}

		// Drucken in separatem Thread.
		ActionTask printActionDialog = new ActionTask(ActionRegistry.get(PrintAction.class)) {
			// Runs on a worker thread: print data are prepared and the export configured, then the
			// dialog is shown on the event thread.
			@Override
			public void execute() {
				Utils.setWaitCursor(Start.getInstance().getMainFrame(), true);
				Controller.getInstance().beginPrintPreparation();
				MessageDialogs.showProgress(Start.this.getMainFrame(), "druckenVorbereiten");
				// Both QR-attachment counters start at 0 for the preparation and are removed again
				// in the finally block.
				System.setProperty("Anzahl_QR_Beilagen", "0");
				System.setProperty("AnzahlSeiten_QR_Beilagen", "0");
				try {
					Start.this.preparePrintExport();
					Controller.getInstance().finishPrintPreparation();
				} catch (Exception ex) {
					// A failed preparation is handed to the framework, print data are released,
					// and the task ends without a dialog.
					System.out.println("Rufe jetzt handleThrowable() auf.");
					JfwApplication.thisApp.handleThrowable(ex);
					Controller.getInstance().releasePrintData();
					return;
				} finally {
					MessageDialogs.hideProgress();
					Utils.setWaitCursor(Start.getInstance().getMainFrame(), false);
					Controller.getInstance().endPrintPreparation();
					System.clearProperty("Anzahl_QR_Beilagen");
					System.clearProperty("AnzahlSeiten_QR_Beilagen");
				}

				// Druckdialog im GUI Thread anzeigen.
				try {
					// invokeAndWait blocks the worker until the print dialog returns its result
					// flags.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							Start.this.printResult = new PrintDialog(Start.this.getMainFrame(), onlyOnePrinterForVV,
									formIdList).showDialog();
						}
					});
				} catch (Exception e) {
					Start.LOG.error("showDruckenDialog(): Exception w\u00e4hrend DruckDialog-Anzeigen.", e);
				}

				PrintOutcome event = new PrintOutcome();
				// Bit 1 of the result reports printing; isValidated needs the required-done flag
				// and no check errors, the PDF-export flag marks file output, and
				// registration-only applies when not on VV, SB or a pending receipt and the return
				// is validated.
				if (Utils.hasFlag(Start.this.printResult, 1)) {
					boolean isValidated = false;
					if (Utils.hasFlag(Start.this.printResult, PrintDialog.FLAG_REQUIRED_DONE)) {
						isValidated = !CheckManager.getInstance().hasErrors();
					}
					boolean isPrintedRegistrationOnly = false;
					boolean isBisFile = Utils.hasFlag(Start.this.printResult, PrintDialog.FLAG_PDF_EXPORT);
					if (!onlyOnePrinterForVV && isValidated) {
						isPrintedRegistrationOnly = true;
					}
					event.set(isBisFile, CheckManager.getInstance().hasErrors(), isPrintedRegistrationOnly, isValidated);
				}

				try {
					Utils.setWaitCursor(Start.getInstance().getMainFrame(), true);
					Controller.getInstance().releasePrintData();
					// Print data are always released; a completed outcome marks the return as
					// completed with the current date.
					if (event.isCompleted()) {
						Start.this.setCompleted(true, null);
					}
				} finally {
					Utils.setWaitCursor(Start.getInstance().getMainFrame(), false);
					Controller.getInstance().endPrintPreparation();
				}
			}
		};
		// The task runs on its own worker thread, so this method returns at once.
		new WorkerThread(printActionDialog, "druckVorbereiten").start();
	}

	/**
	 * Rückgabe der aktuellen Navigationssequenz.
	 * @return Name der Navigationssequenz.
	 */
	public String getNavigationSequence() {
		// No document gives sequence A; otherwise MDT_NArt 3 gives E, 4 gives B, 5 gives C and any
		// other value A, matching the kinds in getFormsMenu.
		if (!Controller.getInstance().isLoaded()) {
			return NAV_SEQUENCE_A;
		}

		switch ((int) Controller.getInstance().getDocument().getElement("StaticElements").getElement("MDT_NArt")
				.getNumber()) {
			case 3:
				return NAV_SEQUENCE_E;
			case 4:
				return NAV_SEQUENCE_B;
			case 5:
				return NAV_SEQUENCE_C;
			default:
				return NAV_SEQUENCE_A;
		}
	}

	/**
	 * Schliesst das Dokument und zeigt die Startansicht.
	 */
	public void resetApplication() {
		// Closes the document in the controller and shows the start view; the current form
		// reference is not changed.
		Controller.getInstance().closeDocument();
		getMainFrame().showForm(true);
	}

	/**
	 * Öffnet die Wegleitung im Fenster.
	 * Ohne passenden Eintrag wird der Standardeintrag angezeigt.
	 * @param pdfPfad Pfad zum Dokument
	 * @param babz Hilfekontext für den Sprung
	 */
	public void showGuide(URL pdfPfad, HelpContext babz) {
		// Help context keys are looked up in order in the F1 help mapping of the forms' language;
		// the first non-empty entry wins, and failed lookups are skipped.
		BundleMap hlm = new BundleMap("ch.talterio.taxmodel.daten.F1HelpMapping",
				Controller.getInstance().getFormStructure().getLocale(), getClass().getClassLoader());
		String href = null;
		if (babz != null) {
			for (int i = 0; i < babz.size(); i++) {
				try {
					href = hlm.get("" + babz.get(i));
				} catch (Exception ex) {
					// Standardeintrag wird verwendet.
				}
				if (href != null && href.length() > 0) {
					break;
				}
			}
		}

		// Default Eintrag nötig.
		if (href == null || href.length() == 0) {
			// Without any match the default entry is used.
			href = hlm.get("default");
		}

		final String HREF = href;
		final URL pdfURL = pdfPfad;
		// With an external viewer the PDF is opened as a whole and the anchor is not used.
		if (UserPreferences.getInstance().getBoolean("pdf.viewer.useexternal")) {
			new DocumentOpener().open(pdfPfad, true);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The guide window is created once; later calls reuse it with its first URL
					// and jump to the new anchor.
					if (Start.this.wegleitungViewer == null) {
						String titel = ResourceManager.getInstance().format("_Wegleitung", new String[] {"2021"});
						Start.this.wegleitungViewer = new PdfHelpWindow(Start.this.getMainFrame(), titel, pdfURL);
					}
					Start.this.wegleitungViewer.showFrame(HREF);
				}
			});
		}
	}

	/**
	 * Öffnet die Anleitung im Fenster.
	 * Ohne passenden Eintrag wird der Standardeintrag angezeigt.
	 * @param pdfPfad Pfad zum Dokument
	 * @param babz Hilfekontext für den Sprung
	 */
	public void showManualViewer(URL pdfPfad, HelpContext babz) {
		// Same lookup as showGuide, but with the manual's own help mapping.
		BundleMap hlm = new BundleMap("ch.talterio.jastine.pub.gr.nat.F1AnleitungHelpMapping",
				Controller.getInstance().getFormStructure().getLocale(), getClass().getClassLoader());
		String href = null;
		if (babz != null) {
			for (int i = 0; i < babz.size(); i++) {
				try {
					href = hlm.get("" + babz.get(i));
				} catch (Exception ex) {
					// Standardeintrag wird verwendet.
				}
				if (href != null && href.length() > 0) {
					break;
				}
			}
		}

		// Default Eintrag nötig.
		if (href == null || href.length() == 0) {
			href = hlm.get("default");
		}

		final String HREF = href;
		final URL pdfURL = pdfPfad;
		// The manual frame gets this object as controller on every call, so its close reaches
		// close().
		final Start somInterface = this;
		if (UserPreferences.getInstance().getBoolean("pdf.viewer.useexternal")) {
			new DocumentOpener().open(pdfPfad, true);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (Start.this.anleitungViewer == null) {
						String titel = ResourceManager.getInstance().format("_Anleitung", new String[] {"_ProgramName"});
						Start.this.anleitungViewer = new ManualFrame(Start.this.getMainFrame(), titel, pdfURL);
					}
					((ManualFrame) Start.this.anleitungViewer).setController((ManualController) somInterface);
					Start.this.anleitungViewer.showFrame(HREF);
				}
			});
		}
	}

	/**
	 * Öffnet ein Dokument im Fenster.
	 * @param pdfPath Pfad zum Dokument
	 */
	public void showDocument(URL pdfPath) {
		// Uses the manual window field: if it already exists it is shown as is, so pdfPath matters
		// only when the window is first created.
		final URL pdfURL = pdfPath;
		final Start somInterface = this;
		if (UserPreferences.getInstance().getBoolean("pdf.viewer.useexternal")) {
			new DocumentOpener().open(pdfPath, true);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (Start.this.anleitungViewer == null) {
						String titel = ResourceManager.getInstance().format("_Wegleitung", new String[] {"2021"});
						Start.this.anleitungViewer = new ManualFrame(Start.this.getMainFrame(), titel, pdfURL);
						((ManualFrame) Start.this.anleitungViewer).setController((ManualController) somInterface);
					}
					Start.this.anleitungViewer.showFrame(null);
				}
			});
		}
	}

	/**
	 * Schliesst die Wegleitung und gibt sie frei.
	 */
	public void closeGuide() {
		// The field is cleared so the next showGuide builds a new window.
		if (wegleitungViewer != null) {
			wegleitungViewer.close();
		}
		wegleitungViewer = null;
	}

	/**
	 * Schliesst die Anleitung und gibt sie frei.
	 */
	public void closeManual() {
		// Cleared so the next manual or document call builds a new window.
		if (anleitungViewer != null) {
			anleitungViewer.close();
		}
		anleitungViewer = null;
	}

	/**
	 * Schliesst das Dokumentfenster und gibt es frei.
	 */
	public void closeLicenseViewer() {
		if (licenseViewer != null) {
			licenseViewer.close();
		}
		licenseViewer = null;
	}

	/**
	 * Menüeintrag für die Prüfanzeige.
	 * @return der Menüeintrag
	 */
	private AppCheckBoxMenuItem getCheckPanelItem() {
		// One check-box item for the check panel, kept in step by showCheckPanel.
		if (specialButton == null) {
			specialButton = new AppCheckBoxMenuItem(ActionRegistry.get(CheckPanelAction.class));
		}
		return specialButton;
	}

	/**
	 * Ausgabe der Lizenzinformationen.
	 * @return der Lizenzhinweistext, oder null ohne Lizenznehmer.
	 */
	public String getLicenseText() {
		// LicenseeNo "0" means no license text; a Files value of "0" is shown as _UNLIMITIERT,
		// otherwise the number, e.g. "25", fills the _Lizenz text.
		if (LicenseInfo.getInstance().get("LicenseeNo").equals("0")) {
			return null;
		}
		String licenses = LicenseInfo.getInstance().get("Files");
		String files = licenses.equals("0") ? "_UNLIMITIERT" : licenses;
		return ResourceManager.getInstance().format("_Lizenz", new String[] {files});
	}

	/**
	 * Test auf das Vorhandensein einer Datei.
	 * @param fileName Dateiname
	 * @return true wenns vorhanden ist.
	 */
	public boolean fileExists(String fileName) {
		// File.exists also returns true for a directory of that name.
		int result = 1;
		return new File(fileName).exists();
	}

	/**
	 * Liste aller vorhandenen Formularabschnitte; LA_Print wird hinter den letzten Liegenschaftsabschnitt gestellt.
	 *
	 * @return Iterator über alle Listeneinträge.
	 */
	public Iterator getFormSections() {
		// The list fields are reset on each call and filled by a depth-first walk over all
		// top-level forms.
		lastListItem = null;
		printItem = null;
		lastListIndex = 0;
		outlineList = new LinkedList<>();
		Iterator iterChildren = Controller.getInstance().getFormStructure().getChildForms((Form) null);
		while (iterChildren.hasNext()) {
			collectSections((Form) iterChildren.next());
		}
		// A flagged LA_Print section is held back and inserted after the last property section;
		// e.g. [HA, LA, LS, KA] becomes [HA, LA, LS, LA_Print, KA].
		if (lastListItem != null) {
			try {
				if (printItem != null) {
					outlineList.add(outlineList.indexOf(printItem) + 1, lastListItem);
				} else {
					// Without property sections it goes after the index recorded when it was met;
					// if that insert is out of range, e.g. an empty final list, it is appended.
					outlineList.add(lastListIndex + 1, lastListItem);
				}
			} catch (IndexOutOfBoundsException ex) {
				outlineList.addLast(lastListItem);
			}
		}
		return outlineList.iterator();
	}

	/**
	 * Sammelt die Abschnitte einer Formulardefinition und ihrer Kinder.
	 * @param AB die Formulardefinition
	 */
	private void collectSections(Form AB) {
		// Each form's own sections are listed before those of its child forms.
		Iterator iterSections = Controller.getInstance().getFormStructure().elementIterator(AB, 2);
		while (iterSections.hasNext()) {
			FormInstance sectionItem = (FormInstance) iterSections.next();
			if (sectionItem.getDefinition().getId().equals("LA_Print")) {
				// LA_Print is kept only with flag 1 and never added in place; the recorded index
				// is that of the last entry so far, or 0 for an empty list.
				if (Utils.hasFlag(sectionItem.getFlags(), 1)) {
					lastListItem = sectionItem;
					lastListIndex = outlineList.size() == 0 ? 0 : outlineList.indexOf(outlineList.getLast());
				}
				continue;
			}
			// Any section with one of these property ids becomes the anchor for LA_Print; the last
			// one met wins.
			if (sectionItem.getDefinition().getId().equals("LA")
					|| sectionItem.getDefinition().getId().equals("LS")
					|| sectionItem.getDefinition().getId().equals("LT")
					|| sectionItem.getDefinition().getId().equals("LU")
					|| sectionItem.getDefinition().getId().equals("LV")
					|| sectionItem.getDefinition().getId().equals("LW")
					|| sectionItem.getDefinition().getId().equals("LX")
					|| sectionItem.getDefinition().getId().equals("LY")
					|| sectionItem.getDefinition().getId().equals("LZ")
					|| sectionItem.getDefinition().getId().equals("LZA")
					|| sectionItem.getDefinition().getId().equals("LZB")
					|| sectionItem.getDefinition().getId().equals("LZC")
					|| sectionItem.getDefinition().getId().equals("LZD")) {
				printItem = sectionItem;
			}
			outlineList.addLast(sectionItem);
		}
		Iterator iterChildren = Controller.getInstance().getFormStructure().getChildForms(AB);
		while (iterChildren.hasNext()) {
			collectSections((Form) iterChildren.next());
		}
	}

	/**
	 * Stellt eine automatisch gesicherte Steuererklärung wieder her.
	 * @param form die Sicherung
	 */
	public void restoreAutosave(AutosaveRecord form) {
		TaxReturn newForm = createForm();
		// The restored data are set on a fresh form before it is opened or shown.
		newForm.setRestoredData(form.getData());
		// With a known file the backup goes through openForm; without one it becomes a new return
		// and the workflow moves to the master data.
		if (form.getFile() != null) {
			newForm.setFile(form.getFile());
			openForm(newForm);
		} else {
			new FileManager(new SaveFileNamer()).prepareNew(newForm);
			Controller.getInstance().closeDocument();
			setCurrentForm(newForm);
			Workflow.getInstance().handleRequest(Controller.getInstance().getNavigator().createRequest(Workflow.MASTER_DATA_CODE));
		}
		// The restored document counts as changed, and the restore time is written into
		// MDT_D_AutosaveRestored.
		newForm.getDocument().setChanged();

		AppDate date = new AppDate();
		date.setTime(new Date());
		newForm.getDocument().getElement("StaticElements").getElement("MDT_D_AutosaveRestored").setDate(date);
	}

	/**
	 * Öffnet die Steuererklärung einer Datei (vom Startpanel) und prüft sie.
	 * @param form die Steuererklärung mit ihrer Datei.
	 */
	public void validateForm(ch.talterio.jastine.persistence.file.AttachmentHolder form) {
		openFile(form.getFile());
		// validate(true) runs the check whatever page is shown.
		validate(true);
	}

	/**
	 * Zeigt das Formular an, ohne dass seine Aktionen schon erlaubt sind.
	 */
	public void showFormBlocked() {
		// The start view is shown and every form action is disabled.
		getMainFrame().showForm(true);
		setFormActionsEnabled(false);
	}

	/**
	 * Öffnet eine Datei.
	 * @param file die Datei.
	 */
	public void openFile(File file) {
		// Builds a new return from the current one, sets its file and opens it.
		TaxReturn newForm = createForm();
		newForm.setFile(file);
		openForm(newForm);
	}

	/**
	 * Öffnet eine Steuererklärung; schlägt das fehl, wird der Startdialog angezeigt.
	 * @param form die Steuererklärung.
	 */
	public void openForm(TaxReturn form) {
		Utils.setWaitCursor(getMainFrame().getContentPane(), true);
		FileManager sf;
		// The previous-year filter is used when the preference allows those files.
		if (usePreviousYearFileType()) {
			FileTypeFilter ft = new FileTypeFilter("softaxn20", "_DateitypBeschreibung");
			sf = new FileManager(new SaveFileNamer(), new TaxModelMigrationSerializer(), Configuration.getInstance(),
					ft);
		} else {
			sf = new FileManager(new SaveFileNamer(), new TaxModelMigrationSerializer(), Configuration.getInstance());
		}
		// After a successful open, navigation to HA and, for an imported return, the forward
		// action run later on the event thread.
		if (sf.open(form)) {
			setCurrentForm(form);
			Utils.setWaitCursor(getMainFrame().getContentPane(), false);
			Target event = new Target(1, "HA", 1);
			// Whether the return was taken over is read now, before the queued navigation runs.
			boolean buebernommen = form.getDocument().getElement("StaticElements").getElement("MDT_BUebernommen")
					.getBoolean();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Controller.getInstance().getNavigator().navigate(null, event);
					if (buebernommen) {
						ActionRegistry.get(ForwardAction.class).actionPerformed(null);
					}
				}
			});
			return;
		}
		// A failed open discards the form and opens the start dialog on the event thread.
		form.discard();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ActionRegistry.get(StartDialogAction.class).actionPerformed(null);
			}
		});
		Utils.setWaitCursor(getMainFrame().getContentPane(), false);
	}

	/**
	 * Kennzeichnet die Steuererklärung als abgeschlossen oder hebt die Kennzeichnung auf.
	 * War das Dokument vorher unverändert und ist es nicht neu, wird es danach gespeichert.
	 * @param isAbgeschlossen true, wenn Steuererklärung als abgeschlossen gekennzeichnet wird.
	 * @param auftragsNrDate Datum des Abschlusses, oder null für jetzt.
	 */
	public void setCompleted(boolean isAbgeschlossen, Date auftragsNrDate) {
		AppDate astSter = null;
		// Completing with a date stores that date, without one the current time; reopening stores
		// null and clears the date.
		if (isAbgeschlossen) {
			if (auftragsNrDate != null) {
				astSter = new AppDate();
				astSter.setTime(auftragsNrDate);
			} else {
				astSter = new AppDate();
			}
		}
		// The change state is read before the date is written, so the write itself is not counted.
		boolean hasChanged = false;
		if (Controller.getInstance().getDocument().hasChanged()) {
			hasChanged = true;
		}
		getCurrentForm().getDocument().getElement("StaticElements").setValue("MDT_DSterkAbgeschlossen", astSter);
		getInstance().updateStatusBar();
		// Only a document that was unchanged and is not new is saved afterwards through saveAs.
		if (!hasChanged && !getCurrentForm().isNew()) {
			getInstance().saveAs(getInstance().getCurrentForm());
		}
	}

	/**
	 * @return true, wenn Dateien der Vorperiode geöffnet werden können.
	 */
	public boolean usePreviousYearFileType() {
		// The preference decides; an unset value counts as false.
		Boolean CONST_USE_SWNI_TAX_FILE_TYPE = UserPreferences.getInstance()
				.getBoolean(PublicSettings.USE_PREVIOUS_YEAR_FILE_TYPE);
		if (CONST_USE_SWNI_TAX_FILE_TYPE != null) {
			return CONST_USE_SWNI_TAX_FILE_TYPE;
		}
		return false;
	}
}

/*
 * Starts and runs the desktop tax-return application through one controller object. The
 * constructor configures the framework, services, settings and main window, then opens a file
 * named on the command line or offers an autosave. The current AppContext record is the main
 * shared state: setRecord, openRecord, createRecord and restoreAutosave route each record change
 * through RecordController with a VsRecordHandler, then resync menus, title, status and
 * validation. Menus and the toolbar are built from shared ActionRegistry actions, and
 * setMenusEnabled toggles them by record presence and MDT_NArt. Printing runs checkBeforePrint,
 * then prepares barcodes and the print dialog on a TaskThread before handing off to
 * TaxReportPrinter.
 */
package ch.talterio.jastine.pub.startpanel;

import ch.talterio.actions.AddRowAction;
import ch.talterio.actions.AssetComparisonAction;
import ch.talterio.actions.BackAction;
import ch.talterio.actions.CalculatorAction;
import ch.talterio.actions.CheckAction;
import ch.talterio.actions.CheckboxAction;
import ch.talterio.actions.ChildrenDetailAction;
import ch.talterio.actions.CloseWindowAction;
import ch.talterio.actions.CompleteTaxReturnAction;
import ch.talterio.actions.ContactAction;
import ch.talterio.actions.ContinueAction;
import ch.talterio.actions.DeadlineRenewalAction;
import ch.talterio.actions.DeleteAction;
import ch.talterio.actions.DeleteFormAction;
import ch.talterio.actions.DeleteRowAction;
import ch.talterio.actions.DeputyLoginAction;
import ch.talterio.actions.EnableFiduciaryAction;
import ch.talterio.actions.ExitAction;
import ch.talterio.actions.FiduciaryListAction;
import ch.talterio.actions.GuidelinesStartAction;
import ch.talterio.actions.HelpAction;
import ch.talterio.actions.HistoryBackAction;
import ch.talterio.actions.HistoryForwardAction;
import ch.talterio.actions.InetLinksAction;
import ch.talterio.actions.InetLinksWwwAction;
import ch.talterio.actions.InfoAction;
import ch.talterio.actions.InsertRowAction;
import ch.talterio.actions.LegalGuidanceAction;
import ch.talterio.actions.MoveRowDownAction;
import ch.talterio.actions.MoveUpAction;
import ch.talterio.actions.NewAction;
import ch.talterio.actions.OpenDroppedFileAction;
import ch.talterio.actions.OpenFileAction;
import ch.talterio.actions.OpenTaxFileAction;
import ch.talterio.actions.OptionsAction;
import ch.talterio.actions.PageAction;
import ch.talterio.actions.PdfPrintAction;
import ch.talterio.actions.PersonalDataOverviewAction;
import ch.talterio.actions.PersonalDataAction;
import ch.talterio.actions.PrintAction;
import ch.talterio.actions.PrintGuidelinesAction;
import ch.talterio.actions.PrivateNoteAction;
import ch.talterio.actions.ProgramUpdateAction;
import ch.talterio.actions.RecapitulationAction;
import ch.talterio.actions.RemarksAction;
import ch.talterio.actions.SaveAction;
import ch.talterio.actions.SaveAsAction;
import ch.talterio.actions.ShowMessagesAction;
import ch.talterio.actions.StartDialogAction;
import ch.talterio.actions.TaxCalculationAction;
import ch.talterio.actions.TeamViewerAction;
import ch.talterio.actions.UploadAction;
import ch.talterio.actions.ViewSettingsAction;
import ch.talterio.actions.ZoomAction;
import ch.talterio.barcode.header.BarcodeHeader;
import ch.talterio.connector.ConnectorService;
import ch.talterio.jastine.ApplicationController;
import ch.talterio.jastine.Core;
import ch.talterio.jastine.HelpContext;
import ch.talterio.jastine.HelpController;
import ch.talterio.jastine.ViewController;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.elements.TableElement;
import ch.talterio.jastine.action.CopyAction;
import ch.talterio.jastine.action.CutAction;
import ch.talterio.jastine.action.PasteAction;
import ch.talterio.jastine.navigation.NavigationTarget;
import ch.talterio.jastine.persistence.MigrationRegistry;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.persistence.records.AutosaveData;
import ch.talterio.jastine.persistence.document.RecentFile;
import ch.talterio.jastine.persistence.document.RecentFiles;
import ch.talterio.jastine.persistence.records.RecordController;
import ch.talterio.jastine.barcode.BarcodeGenerator;
import ch.talterio.jastine.print.barcode.BarcodeRenderer;
import ch.talterio.jastine.print.qr.QrCodeRenderer;
import ch.talterio.jastine.pub.BeanRegistry;
import ch.talterio.jastine.pub.BrowserLauncher;
import ch.talterio.jastine.pub.MacSupport;
import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.AddFilesAction;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.AddPdfAction;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.TransferQrCodeAction;
import ch.talterio.jastine.pub.vs.nat.attachments.cloud.ClientContext;
import ch.talterio.jastine.pub.vs.nat.attachments.cloud.actions.AddTextAction;
import ch.talterio.jastine.pub.vs.nat.attachments.cloud.api.CloudPlugin;
import ch.talterio.jastine.pub.attachments.cloud.auth.OAuthConfig;
import ch.talterio.jastine.pub.vs.nat.attachments.cloud.transfer.TransferService;
import ch.talterio.jastine.pub.vs.nat.attachments.files.FileService;
import ch.talterio.jastine.pub.vs.nat.attachments.local.LocalAttachmentPlugin;
import ch.talterio.jastine.pub.vs.nat.attachments.scan.qr.QrScanService;
import ch.talterio.jastine.pub.vs.nat.attachments.settings.AttachmentSettings;
import ch.talterio.jastine.pub.vs.nat.calculation.CalculationService;
import ch.talterio.jastine.pub.vs.nat.dialogs.InfoDialog;
import ch.talterio.jastine.pub.vs.nat.dialogs.DocumentInfoDialog;
import ch.talterio.jastine.pub.vs.nat.dialogs.OptionsDialog;
import ch.talterio.jastine.pub.vs.nat.dialogs.PrintDialog;
import ch.talterio.jastine.pub.vs.nat.dialogs.UploadPrintDialog;
import ch.talterio.jastine.pub.vs.nat.dialogs.ValidationMessageDialog;
import ch.talterio.jastine.pub.vs.nat.devoptions.DevelopOptionsLogic;
import ch.talterio.jastine.pub.vs.nat.plugin.TaxPlugin;
import ch.talterio.jastine.pub.vs.nat.records.Version1Converter;
import ch.talterio.jastine.pub.vs.nat.records.Version2Converter;
import ch.talterio.jastine.pub.vs.nat.records.VsRecordHandler;
import ch.talterio.jastine.pub.vs.nat.securities.SecuritySorter;
import ch.talterio.jastine.pub.vs.nat.steps.Uploader;
import ch.talterio.jastine.pub.vs.nat.values.ValueReader;
import ch.talterio.jastine.view.DocumentView;
import ch.talterio.jastine.view.PdfDocument;
import ch.talterio.jastine.gui.ZoomComboBox;
import ch.talterio.jastine.gui.ZoomDialog;
import ch.talterio.jastine.view.help.GuidelinesWindow;
import ch.talterio.jastine.view.help.pdf.GuideWindow;
import ch.talterio.jastine.view.help.pdf.ManualWindow;
import ch.talterio.jastine.view.help.pdf.PdfHelpWindow;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Framework;
import ch.talterio.jfw.MappingBundle;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.ServiceRegistry;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.Version;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.codes.CodeEntry;
import ch.talterio.jfw.codes.CodeEntryList;
import ch.talterio.jfw.codes.CodeTable;
import ch.talterio.jfw.launch.JfwLauncher;
import ch.talterio.jfw.history.NavigationHistory;
import ch.talterio.jfw.application.ApplicationHooks;
import ch.talterio.jfw.tasks.ActionTask;
import ch.talterio.jfw.task.TaskThread;
import ch.talterio.jfw.tools.Tools;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.ui.CheckBoxMenuItem;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.Menu;
import ch.talterio.jfw.ui.MenuBar;
import ch.talterio.jfw.ui.MenuItem;
import ch.talterio.jfw.ui.MenuListenerAdapter;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.ui.ToggleButton;
import ch.talterio.jfw.ui.ToolBar;
import ch.talterio.jfw.ui.ToolBarButton;
import ch.talterio.jfw.ui.ValidationListener;
import ch.talterio.jfw.ui.html.LinkElement;
import ch.talterio.jfw.ui.theme.ThemeInstaller;
import ch.talterio.jfw.update.check.UpdateChecker;
import ch.talterio.model.TaxModel;
import ch.talterio.model.fiduciary.actions.FiduciaryDeliveryAction;
import ch.talterio.model.pdf.PdfDocumentView;
import ch.talterio.model.resources.ModelResources;
import ch.talterio.model.schema.SchemaResources;
import ch.talterio.model.validation.ValidationMessageList;
import ch.talterio.model.validation.ValidationNavigator;
import ch.talterio.model.validation.Validator;
import ch.talterio.model.validation.service.ValidationService;
import ch.talterio.realestate.RealEstateRegistry;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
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
 * Plays the view, application and help controller roles for Core; the single instance owns the
 * main window, menus, toolbar, current record and the PDF help windows.
 */
public class Start implements ViewController, ApplicationController, HelpController
{

	static final Logger LOGGER;

	public static final String RICHTLINIE_START_DE = "RichtlinieStart_d.pdf";
	public static final String RICHTLINIE_START_FR = "RichtlinieStart_f.pdf";
	public static final String RICHTLINIE_DRUCKEN_DE = "RichtlinieDrucken_d.pdf";
	public static final String RICHTLINIE_DRUCKEN_FR = "RichtlinieDrucken_f.pdf";

	private static final String ANLEITUNG_DE = "Anleitungd.pdf";
	private static final String WEGLEITUNG_DE = "Wegleitungd.pdf";
	private static final String WEGLEITUNG_FR = "Wegleitungf.pdf";
	private static final String ANLEITUNG_FR = "Anleitungf.pdf";

    /**
     * Number of page buttons and of parameterized PageAction instances, numbered 1 to MAX_PAGES;
     * pageButtons is indexed pageNumber - 1, so valid page numbers are 1 to 5.
     */
    private static final int MAX_PAGES = 5;

    /**
     * Sequence names chosen by getNavigationSequence and getPrintSequence from MDT_NArt: 0 and any
     * unknown value give the base name, 1 the out-of-canton name and 2 the abroad name.
     */
    public static final String NAVIGATION_SEQUENCE = "Navigationssequenz";
    public static final String NAVIGATION_SEQUENCE_OUT_OF_CANTON = "NavigationssequenzAusserkantonal";
    public static final String NAVIGATION_SEQUENCE_ABROAD = "NavigationssequenzAusland";

    public static final String PRINT_SEQUENCE = "Drucksequenz";
    public static final String PRINT_SEQUENCE_OUT_OF_CANTON = "DrucksequenzAusserkantonal";
	public static final String PRINT_SEQUENCE_ABROAD = "DrucksequenzAusland";

	static
	{
		LOGGER = Logger.getLogger("jastine.pub.vs.nat.Start");
	}

	/**
	 * The application's instance
	 */
	private static Start instance;
	/**
	 * True only while the argument constructor runs; getInstance throws instead of starting a
	 * second construction if it finds this set while no instance is stored.
	 */
	private static boolean constructing = false;

	private CheckBoxMenuItem checkItemSave = null;
	private CheckBoxMenuItem checkItemForms = null;
	private MenuItem functionItem = null;
	private MenuItem deleteItem = null;
	private MenuItem formItem = null;
	private MenuItem itemS = null;
	private MenuItem finishItem = null;
	private MenuItem closeItem = null;

	/**
	 * The current record
	 */
	private AppContext record;

	/**
	 * Berufe je Berufskategorie
	 */
	private Map professionMap;

	/*
	 * Datenmembers für graphische Komponenten
	 */

	/** Hauptfenster */
	private ApplicationWindow window = null;

	/** Statuspanel */
	private StatusPanel statusPanel = null;

	/** Scrollbereich für die Dokumentanzeige */
	private ScrollPane scrollPane = null;

	/** Fenster für Anzeige der Wegleitung */
	private PdfHelpWindow legalNoticeWindow = null;

	/** Fenster für Anzeige der Anleitung */
	private PdfHelpWindow guideWindow  = null;

	/** Fenster für Anzeige der Richtlinien */
	private GuidelinesWindow richtlinienWindow = null;

	/* Menüs */
	/** Menü */
	private MenuBar menuBar = null;

	/** "Datei"-Menü */
	private Menu fileMenu = null;

	/** "Bearbeiten"-Menü */
	private Menu editMenu = null;

	/** "Ansicht"-Menü */
	private Menu viewMenu = null;

	/** "Formular"-Menü */
	private Menu formMenu = null;

	/** "Steuerberechnung"-Menü */
	private Menu taxMenu = null;

	/** "Funktionen"-Menü */
	private Menu functionMenu = null;

	/** "Extras"-Menü */
	private Menu extrasMenu = null;

	/** "Hilfe"-Menü */
	private Menu helpMenu = null;

	/** "Beilagen"-Menü */
	private Menu attachmentsMenu = null;

	/**
	 * Last value passed to setMenusEnabled; getFunctionMenu reads it to keep the asset-comparison
	 * item disabled while menus are off.
	 */
	private boolean menusEnabled = false;

	/* Werkzeugleisten */
	/** Werkzeugleiste */
	private ToolBar toolBar = null;

	/** Buttons für die Seitenanzeige */
	private ToggleButton[] pageButtons = new ToggleButton[MAX_PAGES];
	/**
	 * Toggle button for ShowMessagesAction; updateView selects or deselects it directly together
	 * with the validation panel, so getSpecialButton (called from getToolBar) must have run before
	 * a view update.
	 */
	private ToggleButton specialButton = null;

	private static BaseAction openAction = null;

	/** Button für Zoom-Einstellungen */
	private ZoomComboBox zoomControl = null;

	/**
	 * Set by showBusy and cleared by onDocumentShown or onDocumentHidden; while it is set,
	 * onDocumentHidden keeps the viewport instead of emptying it, so a document switch does not
	 * blank the view in between.
	 */
	boolean busyFlag = false;

	/**
	 * Bit mask chosen in the print dialog; written on the event thread inside printForm's task and
	 * read afterwards on the print thread, and set to 0 when print preparation fails so nothing is
	 * printed.
	 */
	private int printResult = 0;

	/**
	 * Attached by setRecord to the current record's form data, after removing it first so it is
	 * never registered twice; each validation request re-runs Validator.validateAll for the whole
	 * record.
	 */
	private ValidationListener validationListener = new ValidationListener()
	{

		@Override
		public void validationRequested()
		{
			LOGGER.trace("ValidateAll !!");
			Validator.getInstance().validateAll();
		}

		public void validationCompleted()
		{
		}

	};

	/**
	 * When false, onDocumentShown only clears the busy flag and wait cursor and skips the icon,
	 * zoom, page-action and viewport updates.
	 */
	private boolean validationEnabled = true;

	public static final String getDataDir()
	{
		// Appends the application folder name and a separator to the user root; getCommonDataDir
		// does the same on the common root, so both results end with File.separator and file names
		// can be appended directly.
		StringBuffer dataDir = new StringBuffer(getUserRootDir());
		dataDir.append("VSTax 2019");
		dataDir.append(File.separator);
		return dataDir.toString();
	}

	public static final String getCommonDataDir()
	{
		StringBuffer dataDir = new StringBuffer(getCommonRootDir());
		dataDir.append("VSTax 2019");
		dataDir.append(File.separator);
		return dataDir.toString();
	}

	/**
	 * @return Full path to users data directory
	 */
	public static final String getUserRootDir()
	{
		// The home path from Tools is appended to without adding a separator, so the result is a
		// subfolder only if that path already ends with one; the returned path always ends with
		// File.separator.
		StringBuffer rootDir = new StringBuffer(Tools.getUserHomeDir());
		rootDir.append(".Kanton VS");
		rootDir.append(File.separator);
		return rootDir.toString();
	}

	/**
	 * @return Full path to the common data directory
	 */
	public static final String getCommonRootDir()
	{
		StringBuffer commonRootDir = new StringBuffer(Tools.getCommonDir());
		commonRootDir.append(".Kanton VS");
		commonRootDir.append(File.separator);
		return commonRootDir.toString();
	}

	/**
	 * Constructor is private. Use <code>getInstance</code> to access the
	 * singleton instance of Start
	 */
	private Start()
	{

	}

	private Start(String[] argv, Frame splash, JWindow splashTwo, JProgressBar progressBar)
    {
		// Marks construction in progress and publishes this object as the instance before any
		// setup runs, so code reached during setup that calls getInstance gets this object rather
		// than starting another construction.
		constructing = true;
		if(instance == null)
		{
			instance = this;
		}

		/*
		 * Extras für's erste Starten festlegen
		 */
		try
		{
			// The default Locale setting is registered before the Framework is created, so a first
			// start already has a value for it.
			UserSettings.getInstance().setDefault("Locale", Framework.DEFAULT_LOCALE.toString());

			new Framework(argv, this.getClass(), "VSTax 2019", new Locale[]
			{Framework.ALTERNATE_LOCALE, Framework.DEFAULT_LOCALE}, getDataDir(),
					new ApplicationHooks(),
					TaxConstants.CONFIG_FILE,
					null,
					true);

			Framework.instance.setApplicationName("VSTax 2019");
			Framework.instance.initialize();

			ThemeInstaller.install();

			BeanRegistry.register(TaxModel.class);

			AttachmentSettings.getInstance().load();

			//Initialize resources
			ConnectorService.initialize(ModelResources.class);

			//set up all services
			ServiceRegistry.getInstance().registerService(CalculationService.class);
			// Services and plugins are registered with the ServiceRegistry after the resources
			// connector is initialized and before the framework starts.
			ServiceRegistry.getInstance().registerService(ValidationService.class);
			ServiceRegistry.getInstance().registerService(FileService.class);
			ServiceRegistry.getInstance().registerService(TransferService.class);
			ServiceRegistry.getInstance().registerService(QrScanService.class);
			ServiceRegistry.getInstance().registerPlugin(TaxPlugin.class);
			ServiceRegistry.getInstance().registerPlugin(LocalAttachmentPlugin.class);
			ServiceRegistry.getInstance().registerPlugin(CloudPlugin.class);

			// Path of the previous period's settings file under the user root; if the file exists,
			// its Locale entry becomes the JVM default locale. Any read or parse failure is
			// swallowed, leaving the locale unchanged, and the stream is closed in finally. The
			// same path becomes the default for jastine.pub.propfilevorperiode, which
			// loadPreviousYearConfig reads.
			String fSettings = getUserRootDir() + "VSTax" + " " + 2018
					+ File.separator + "VSTax" + " " + 2018 + ".properties";
			if(Tools.hasValue(fSettings))
			{
				Properties props = null;
				FileInputStream fis = null;
				try
				{
					props = new Properties();
					File file = new File(fSettings);
					if(file != null && file.exists())
					{
						fis = new FileInputStream(file);
						props.load(fis);

						Locale loc = Tools.parseLocale(props.getProperty("Locale"));
						if(loc != null)
						{
							Locale.setDefault(loc);
						}
					}
				}
				catch(Exception ex)
				{
				}
				finally
				{
					if(fis != null)
					{
						try
						{
							fis.close();
						}
						catch(IOException e)
						{
						}
					}
				}
			}

			// Loads the configuration from the per-user and the common data folder, both files
			// named after the framework's configuration name with a .properties suffix.
			ResourceManager.getInstance().loadConfiguration(getDataDir() + Framework.instance.getConfigName()
					+ ".properties", getCommonDataDir() + Framework.instance.getConfigName() + ".properties");

			DefaultProperties dProp = DefaultProperties.getInstance();
			dProp.load();

			ConfigKey.getInstance().setDefault("jastine.pub.propfilevorperiode", fSettings);

			DevelopOptionsLogic developOptions=new DevelopOptionsLogic();
			// Any value for devoptions.dryrun in the loaded configuration, even an empty one,
			// switches the dryrun development option on in the system properties.
			if(ResourceManager.getInstance().getProperties().getProperty("devoptions.dryrun") != null)
				developOptions.setOption(System.getProperties(), "dryrun", "aktiv");

			LOGGER.trace(ResourceManager.getInstance().getBundle());

			// A null second splash window means a direct start; otherwise the launcher's splash
			// window and progress bar are handed to the Framework before it starts.
			if(splashTwo == null)
			{
				//normaler Programmstart
				Framework.instance.startWithoutLauncher(0);
			}
			else
			{
				//über einen Launcher gestartet
				Framework.instance.setSplashWindow(splashTwo);
				Framework.instance.setProgressBar(progressBar);
				Framework.instance.startWithLauncher(0);
			}
	    }
		catch(Exception e)
		{
			// Any failure during framework setup ends the process with status 1, so nothing below
			// runs on a half-initialized framework.
			System.err.println(e);
			System.exit(1);
		}

	    //Apple-Stuff
		if(Framework.isMac())
	    {
			// Set properties used by the Apple VM Java Look and Feel
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			// On macOS the about, quit and open-file handlers are wired to the shared InfoAction,
			// ExitAction and OpenDroppedFileAction, so these system commands run the same code as
			// the in-app ones.
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "VSTax 2019");
	      	Framework.instance.setAboutAction(ActionRegistry.getAction(InfoAction.class));
	      	Framework.instance.setQuitAction(ActionRegistry.getAction(ExitAction.class));
	      	Framework.instance.setOpenFileAction(ActionRegistry.getAction(OpenDroppedFileAction.class));

			new MacSupport().install();
	    }

        // Record converters for versions 1.0.0 and 2.0.0 are registered before Core is initialized
        // and before any record can be loaded.
        registerVersions();

		Core.getInstance().initialize();

		/*
		 * VSTax Default Properties setzen
		 */
		ConfigKey.getInstance().setDefault("_SaveDir", new StringBuilder().append(Tools.getDocumentsDir()).append("VSTax")
				                             .append(File.separatorChar)
				                             .append("VSTax").append(2019).toString());
		ConfigKey.getInstance().setDefault("jastine.pub.savedirvorperiode",
				                     new StringBuilder().append(Tools.getDocumentsDir()).append("VSTax")
				                             .append(File.separatorChar)
				                             .append("VSTax").append(2018).toString());
		ConfigKey.getInstance().setDefault("jastine.pub.filetyp", TaxConstants.CONFIG_NAME);
		ConfigKey.getInstance().setDefault("jastine.pub.filetypvorperiode", TaxConstants.PREVIOUS_CONFIG_NAME);

		/*
		 * Controller und Dienste beim Core registrieren
		 */
		Core.getInstance().setViewController((ViewController)this);
		// This object becomes Core's view and application controller, and the profile and state
		// handler are set, before the main frame is created and before any record is loaded.
		Core.getInstance().setApplicationController((ApplicationController)this);
		Core.getInstance().setProfile(ProfileSettings.getInstance());
		Core.getInstance().setStateHandler(new StateAwareAction());

		Core.getInstance().getResourceContext().setResources(ResourceManager.getInstance().getBundle());

		// Runs after the configuration and the previous-period path default are in place, since it
		// reads both.
		loadPreviousYearConfig();

		Framework.instance.setMainFrame(getWindow());

		// Showing the window is queued on the event thread: sizes are restored, the view refreshed
		// without a record, the change flag cleared, and the window shown with a wait cursor that
		// later startup steps clear.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
            public void run()
			{
				//das Hauptfenster erzeugen
				getWindow().loadSizes();

				updateDocumentView(false);
				Core.getInstance().getFormData().clearChanged();

				getWindow().setVisible(true);
				Tools.setWaitCursor(getWindow(), true);
			}
		});

		// If the framework's prerequisite check fails, the application exits with status 1 even
		// though showing the window is already queued.
		if(!Framework.instance.checkPrerequisites(true))
		{
			Framework.exit(1);
		}

		// The record controller created here gets the autosave interval from the user settings.
		new RecordController(new VsRecordHandler()).setAutosaveInterval(UserSettings.getInstance().getInteger(ConfigKey.AUTOSAVE_INTERVAL).intValue());

		Tools.setWaitCursor(getWindow(), false);

		/*
		 * Auto Updater starten wenn autoupdate gesetzt ist
		 */
		if (!Framework.instance.hasArgument("noupdatecheck") && UserSettings.getInstance().getBoolean("update.auto.enabled"))
		{
			// Automatic update checks run only when the noupdatecheck argument is absent and the
			// user setting update.auto.enabled is on.
			UpdateChecker.setAutoCheck(true);
			UpdateChecker.check(TaxConstants.CONFIG_FILE, false);
		}
		Tools.setWaitCursor(getWindow(), true);

		// The last command-line argument that names an existing file wins; e.g. with arguments
		// -debug and a.tax where only a.tax exists, a.tax is opened and the start guidelines and
		// autosave check are skipped.
		String fileName = null;
		if(argv != null)
		{
			//Prüfen ob File mitgegeben wurde.
			for(int i = 0; i < argv.length; i++)
			{
				if(new File(argv[i]).exists())
				{
					fileName = argv[i];
				}
			}
		}

		// Used when no file was given: shows the start guidelines once, then disables the menus
		// and offers any autosave found for the window.
		Runnable run = new Runnable()
		{

			@Override
            public void run()
			{
				Boolean showInfo = new Boolean(UserSettings.getInstance().getBoolean(ConfigKey.SHOW_START_GUIDELINES));
				if(showInfo)
				{
					// The setting is switched off before the guidelines are shown, so they appear
					// only on the first start even if showing them fails.
					UserSettings.getInstance().setBoolean(ConfigKey.SHOW_START_GUIDELINES, Boolean.valueOf(false));
					URL urlFile = null;

					// A German UI locale selects the German PDF; every other language gets the
					// French one. checkBeforePrint, showUserGuide and showGuidance use the same
					// rule.
					if(Core.getInstance().getResourceContext().getLocale().getLanguage()
							.equals(Locale.GERMAN.getLanguage()))
					{
						urlFile = Framework.instance.getResourceAnchor()
								.getResource(RICHTLINIE_START_DE);
					}
					else
					{
						urlFile = Framework.instance.getResourceAnchor()
								.getResource(RICHTLINIE_START_FR);
					}

					if(UserSettings.getInstance().getBoolean("pdf.viewer.useexternal"))
					{
						BrowserLauncher bl = new BrowserLauncher();

						// PDF-viewer
						bl.openUrl(urlFile, true);
					}
					else
					{
						DocumentInfoDialog infoDialog = new DocumentInfoDialog(getWindow(),
								                                        "_menuItemStartRichtlinien",
								                                        urlFile,
								                                        "_ShowStartRichtlinienDialogNotAgain",
								                                        ConfigKey.SHOW_START_GUIDELINES);
						infoDialog.showDialog();
					}
				}

				setMenusEnabled(false);
				Tools.setWaitCursor(getWindow(), false);

				// Check für AutoSave
				RecordController ctrl = new RecordController();
				// findAutosave returns null when there is nothing to restore; otherwise
				// restoreAutosave rebuilds the record from the data found.
				AutosaveData autosaves = ctrl.findAutosave(getWindow());

				if(autosaves != null)
				{
					restoreAutosave(autosaves);
				}

			}

		};

		final String fileName2 = fileName;
		// Used when a file was given on the command line: opens it through openFile, the same path
		// as a menu open, then clears the wait cursor.
		Runnable run2 = new Runnable()
		{

			@Override
            public void run()
			{
				LOGGER.debug("Programm wurde durch Doppelklick auf Datei: " + fileName2 + " gestartet.");
				File file = new File(fileName2);
				openFile(file);
				Tools.setWaitCursor(getWindow(), false);
			}

		};

		Runnable r = null;

		if(fileName != null)
		{
			r = run2;
		}
		else
		{
			r = run;
		}

		// Exactly one of the two tasks runs, after the window-showing task queued earlier, because
		// invokeLater keeps its order on the event thread.
		SwingUtilities.invokeLater(r);

		Tools.setWaitCursor(getWindow(), true);

		// The constructor blocks here until the resource connector has finished initializing; only
		// then is the construction flag cleared.
		ConnectorService.waitForInitialization();

		Tools.setWaitCursor(getWindow(), false);

		constructing = false;

	}

	private static void registerVersions()
    {
		MigrationRegistry.register(new Version("1.0.0"), Version1Converter.class);
		MigrationRegistry.register(new Version("2.0.0"), Version2Converter.class);
    }

    public boolean trySaveRecord(AppContext newRecord)
	{
		// Saves through a new RecordController; on success the title is refreshed and getFileMenu
		// is called only to rebuild the file menu with the updated recent-files list. The wait
		// cursor is reset on both outcomes, and a failed save leaves title and menu unchanged.
		Tools.setWaitCursor(getWindow().getContentPane(), true);

		RecordController ctrl = new RecordController(new VsRecordHandler());
		if(ctrl.save(newRecord))
		{
			updateTitle();
			// Liste der zuletzt verwendeten Dateien aktualisieren
			getFileMenu();

			Tools.setWaitCursor(getWindow().getContentPane(), false);
			return true;
		}

		Tools.setWaitCursor(getWindow().getContentPane(), false);
		return false;
	}


	public boolean tryOpenRecord(AppContext newRecord)
	{
		// Mirrors trySaveRecord with RecordController.open; it does not call setRecord, so the
		// caller decides whether the opened record becomes current.
		Tools.setWaitCursor(getWindow().getContentPane(), true);

		RecordController ctrl = new RecordController(new VsRecordHandler());
		if(ctrl.open(newRecord))
		{
			updateTitle();
			// Liste der zuletzt verwendeten Dateien aktualisieren
			getFileMenu();

			Tools.setWaitCursor(getWindow().getContentPane(), false);
			return true;
		}

		Tools.setWaitCursor(getWindow().getContentPane(), false);
		return false;
	}

	public boolean createRecord(String fileName)
	{
		// Starts from createRecordCopy, which clears the warnings, points the copy at the file and
		// loads it; on success setRecord makes it current. On failure the copy is disposed unless
		// it equals the current record, and the warnings are restored, so a failed attempt leaves
		// the visible warnings as before.
		Tools.setWaitCursor(getWindow().getContentPane(), true);

		AppContext newRecord = null;
		RecordController ctrl = new RecordController(new VsRecordHandler());

		newRecord = createRecordCopy();
		newRecord.setFileName(fileName);
		if(ctrl.load(newRecord))
		{
			this.setRecord(newRecord);
			Tools.setWaitCursor(getWindow().getContentPane(), false);
			return true;
		}
		else
		{
			if(!newRecord.equals(this.getRecord()))
			{
				newRecord.dispose();
			}
			Validator.getInstance().getWarnings().restore();
		}

		Tools.setWaitCursor(getWindow().getContentPane(), false);
		return false;
	}


	public boolean checkRecord(AppContext record)
	{
		// Delegates to RecordController.check with a VsRecordHandler; the current record is not
		// replaced.
		RecordController ctrl = new RecordController(new VsRecordHandler());
		return ctrl.check(record);
	}

	/**
	 * Liefert die Singleton-Instanz; darf nicht aus dem Konstruktor von Start aufgerufen werden.
	 *
	 * @return Start
	 */
	public static Start getInstance()
	{
		// Builds an instance with null arguments on first use: no command line and no launcher
		// splash, so the framework starts without the launcher. Because the constructor stores
		// itself at its start, calls during construction normally receive that object; the
		// exception is thrown only if no instance is stored while a construction runs.
		if(instance == null)
		{
			if(constructing)
			{
				throw new RuntimeException("Start.getInstance darf innerhalb des Konstruktors von Start nicht aufgerufen werden.");
			}

			instance = new Start(null, null, null, null);
		}

		return instance;
	}

	public static Start createInstance()
	{
		// Replaces the instance with an object from the empty constructor, which performs none of
		// the framework, window or service setup; resetInstance instead clears it so the next
		// getInstance runs the full constructor.
		instance = new Start();

		return instance;
	}

	public static void resetInstance()
	{
		instance = null;
	}

	/*
	 * Setter/Getter
	 */

	public AppContext getRecord() {
		return record;
	}

	public ApplicationWindow getMainFrame() {
		return getWindow();
	}

	public AppContext getContext() {
		return getRecord();
	}
	public void setRecord(AppContext record)
    {
		// The outgoing record loses the validation listener and is closed through RecordController
		// before the field is replaced, so only one record is active at a time.
		if(this.record != null)
		{
			if(this.record.getFormData() != null)
			{
				this.record.getFormData().removeValidationListener(validationListener);
			}
			RecordController ctrl = new RecordController(new VsRecordHandler());
			ctrl.close(this.record);
		}

	    this.record = record;

	    // A new ClientContext is cleared on every record change; with no record the warnings are
	    // emptied first, and in both cases they are refreshed.
	    ClientContext cc = new ClientContext();
		cc.clear();

	    if(this.record == null)
	    {
		    Validator.getInstance().getWarnings().clear();
	    }

	    Validator.getInstance().getWarnings().refresh();


		if(this.record != null)
		{
			// The dirty flag is read before Core takes over the form data and RecordController
			// activates the record; if it was set, the data is marked changed and dirty again
			// afterwards, so a record that arrives with unsaved changes keeps them flagged.
			boolean dirty = this.record.getFormData().isDirty();

			Core.getInstance().setFormData(this.record.getFormData());

			RecordController ctrl = new RecordController(new VsRecordHandler());
			ctrl.activate(this.record);

			if(dirty)
			{
				this.record.getFormData().setChanged();
				this.record.getFormData().setDirty(true);
			}

			//Aktuelles Bundle muss weitergegeben werden
			Core.getInstance().getResourceContext().setResources(ResourceManager.getInstance().getBundle());

			// The flag is read again before updateLiegenschaften; if the record was clean, its
			// change flag is cleared afterwards, so the row-count adjustment for MDT_NArt 2 does
			// not count as a user edit.
			boolean dirty2 = this.record.getFormData().isDirty();

			updateLiegenschaften();

		    if(!dirty2)
		    {
			    this.record.getFormData().clearChanged();
		    }

			// With a record, its document goes into the work area, the validation panel is shown,
			// menus are enabled and validation mode is turned off; without one, the work area and
			// Core's form data are emptied, menus disabled and validation mode turned on.
			getWindow().getWorkArea().setDocument(this.record);

			setPreviewMode(true);
			this.setMenusEnabled(true);

			getWindow().setValidationMode(false);
		}
		else
		{
			getWindow().getWorkArea().setDocument(null);
			Core.getInstance().setFormData(null);

			this.setMenusEnabled(false);

			getWindow().setValidationMode(true);
		}

	    if(this.record != null &&
		       this.record.getFormData() != null)
	    {
		    // Removing before adding keeps the listener registered at most once, even when the
		    // same record is set again; the direct call validates the new record right away.
		    this.record.getFormData().removeValidationListener(validationListener);
		    this.record.getFormData().addValidationListener(validationListener);
		    validationListener.validationRequested();
	    }

		// View, title and file menu (with its recent-files list) are then resynchronized with the
		// new record, in both the record and the no-record case.
		updateDocumentView(false);
		updateTitle();
		getFileMenu();

    }

	public int getNArt()
	{
		// Reads MDT_NArt from the StaticElements group and truncates it to int, e.g. 1.0 gives 1;
		// without a record it returns 0.
		int nArt = 0;
		Start start = Start.getInstance();
		if(start.getRecord() != null)
		{
			nArt = (int)start.getRecord().getFormData().getGroup("StaticElements")
					.getElement("MDT_NArt").getNumber();
		}

		return nArt;
	}

	public void showFinishedInfo()
	{
        // Shows an info dialog only when MDT_DSterkAbgeschlossen holds a date, which is formatted
        // with the default date format into the message; a current record is required.
        DateValue d = record
                .getFormData().getGroup("StaticElements").getElement("MDT_DSterkAbgeschlossen")
                    .getDate();
        if ( d != null )
		{
            String msg = ResourceManager.getInstance().getText("_abgeschlosseneSteInfoTitle");
            String t = "VSTax "+msg;
            ApplicationWindow p = this.getWindow();
			Dialogs.showInfo(p, t,"_abgeschlosseneSteOeffnenInfo",
                                         new String[]{d.format(DateValue.getDefaultFormat())});
		}
	}

	public AppContext createRecordCopy() {
		AppContext rc = null;

		// The new AppContext is copied from the current record when one exists, otherwise created
		// fresh, and it receives Core's current bundle info. The warnings are cleared as a side
		// effect, which is why failed loads call restore on them.
		AppContext recTemp = this.getRecord();

		if(recTemp != null)
		{
			rc = new AppContext(recTemp);
		}
		else
		{
			rc = new AppContext(true);
		}

		//Aktuelle Bundle Information setzen
		rc.setBundleInfo(Core.getInstance().getBundleInfo());

		Validator.getInstance().getWarnings().clear();

		return rc;
	}

	/**
	 * Einstiegspunkt beim Programmstart.<br>
	 *
	 * @param argv
	 *            If provided, may contain the path of a file to open.
	 */
	public static void main(String[] argv) throws Exception
	{
		try
		{
			// Creates the application only if no instance exists yet, passing the launcher's
			// splash window and progress bar; a non-null splash makes the constructor take the
			// launcher path. Exceptions escaping the constructor are logged, while failures inside
			// framework setup already end the process.
			if(instance == null)
			{
				instance = new Start(argv, null, JfwLauncher.getSplashScreen(), JfwLauncher.getProgressBar());
			}
	    }
	    catch(Exception e)
	    {
		    LOGGER.error("Fehler beim Starten der Applikation.", e);
	    }
	}

	public CodeEntryList getOccupationsByCategory(String occCategory)
    {
		// The category map is built on the first call: one empty list per code of the
		// Berufskategorien table, then each Berufe entry goes to the list keyed by the first two
		// characters of its code, e.g. code 0412 goes to category 04. Entries whose prefix matches
		// no category are dropped, and each occupation code needs at least two characters. If the
		// category table is missing, the map stays empty and is not rebuilt later.
		if(professionMap == null)
		{
			professionMap = new HashMap();
			CodeTable occCatList = Core.getInstance().getResourceContext().getCodeTable(
					"Berufskategorien");

			//Occupation category map initialisieren
			if(occCatList != null)
			{
				for(int i = 0; i < occCatList.size(); i++)
				{
					CodeEntry occCat = (CodeEntry)occCatList.get(i);
					CodeEntryList occList = new CodeEntryList(2);
					professionMap.put(occCat.getCode(), occList);
				}

				//Occupation liste
				CodeTable occupations = Core.getInstance().getResourceContext()
						.getCodeTable("Berufe");

				if(occupations != null)
				{
					for(int i = 0; i < occupations.size(); i++)
					{
						CodeEntry occ = (CodeEntry)occupations
								.get(i);
						CodeEntryList occList = (CodeEntryList)
								professionMap.get(occ.getCode().substring(0, 2));
						if(occList != null)
						{

							occList.add(occ);
						}
					}
				}
			}
		}

		//Liste der übergebenen Berufskategorie
		CodeEntryList cat = (CodeEntryList)professionMap.get(occCategory);
		//die Liste wird kopiert, damit Änderungen die gemeinsame Liste nicht betreffen
		CodeEntryList copyList = new CodeEntryList();
		// An unknown or null category yields an empty list rather than null.
		if(cat != null)
		{
			for(int i = 0; i < cat.size(); i++)
			{
				copyList.add(cat.get(i));
			}
		}
		return copyList;
	}

	public synchronized ApplicationWindow getWindow()
	{
		// Creates the main window once; the method is synchronized so concurrent callers share one
		// window. Closing it goes through confirmClose(true) unless the framework is already
		// shutting down, so the user is not asked again during shutdown.
		if(this.window == null)
		{

			this.window = new ApplicationWindow(
					"VSTax 2019",
					"frame.coord.haupt",
					"factor.zoom.formular",
					"frame.state.haupt");
			this.window.addWindowListener(new WindowAdapter()
			{

				@Override
                public void windowClosing(WindowEvent e)
				{
					if(!Framework.instance.isShuttingDown())
					{
						confirmClose(true);
					}
				}

			});
		}
		return this.window;
	}

	/*
	 * Methoden zur Steuerung der Hauptansichten
	 */

	/**
	 * Fenstertitel aktualisieren
	 */
	public void updateTitle()
    {
		// The title is the application name, plus the record's file name or the new-client label
		// when the record has no file; refreshStatus always follows, so the status bar tracks the
		// title.
		String title = "VSTax 2019";

		if(getRecord() != null)
		{
			String recordName = null;
			if(getRecord().getFile() != null)
			{
				recordName = getRecord().getFile().getName();
			}
			else
			{
				recordName = ResourceManager.getInstance().getLabel("_neuerMandant");
			}

			getWindow().setTitle(title + " - " + recordName);
		}
		else
			{
			getWindow().setTitle(title);
		}

		refreshStatus();
	}

	public void refreshStatus()
    {
		// The status text comes from VsRecordHandler for the current record, which may be null.
		// The fiduciary text is shown only when the fiduciary module setting is on and
		// MDT_DSterkAbgeschlossen holds a date; in every other case it is cleared.
		StringBuilder status = new StringBuilder();

		VsRecordHandler ctrlTemp = new VsRecordHandler();

		status.append(ctrlTemp.getStatusText(getRecord()));

		if(UserSettings.getInstance().getBoolean(ConfigKey.FIDUCIARY_MODULE))
		{
			DateValue treuhandZustellung = Core.getInstance().getFormData()
					.getGroup("StaticElements")
					.getDateValue("MDT_DSterkAbgeschlossen");
			if(treuhandZustellung != null)
			{
				getStatusPanel().setFiduciaryText(ResourceManager.getInstance().getMessage("fiduciary.steuererklaerungAbgeschlossen")
						+ " " + treuhandZustellung.format(DateValue.getDefaultFormat()));
			}
			else
			{
				getStatusPanel().setFiduciaryText(null);
			}
		}
		else
		{
			getStatusPanel().setFiduciaryText(null);
		}

		getStatusPanel().setStatusText(status.toString());
	}

	public StatusPanel getStatusPanel()
    {
		if(this.statusPanel == null)
		{
			this.statusPanel = new StatusPanel();
		}

		return this.statusPanel;
	}

	public ScrollPane getScrollPane()
	{
		// Built once, with a small top-left border and a scroll step of 50 on both bars; after
		// each resize, when the zoom control is in automatic mode, setZoom(0.0) recomputes the
		// zoom for the new width.
		if(this.scrollPane == null)
		{
			this.scrollPane = new ScrollPane();
			this.scrollPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 0, 0));

			this.scrollPane.getVerticalScrollBar().setUnitIncrement(50);
			this.scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
			this.scrollPane.setMinimumSize(new Dimension(50, 50));

			this.scrollPane.addComponentListener(new ComponentAdapter()
			{

				/**
				 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
				 */
				@Override
                public void componentResized(ComponentEvent componentEvent)
				{
					// bei "Seitenbreite" den Zoom neu berechnen
					if(isZoomFit())
					{
						setZoom(0.0);
					}
				}

			});
		}

		return this.scrollPane;
	}
	
	public BaseDialog getDialogFactory(Window parent)
    {
		// Returns a new OptionsDialog owned by the given window when it is a Frame or a Dialog;
		// any other parent, including null, falls back to the main window.
		if(parent instanceof Frame)
		{
			return new OptionsDialog(((Frame)parent));
		}
		if(parent instanceof Dialog)
		{
			return new OptionsDialog(((Dialog)parent));
		}

		return new OptionsDialog(getWindow());
	}

	public BaseDialog getDefaultDialogFactory()
	{
		return new InfoDialog();
	}

	public ZoomDialog getZoomHandler()
	{
		return new ZoomDialog(getWindow(), getWindow().getZoomFactor());
	}

	/**
	 * clear menu
	 *
	 * @param theMenu
	 */
	private void clearMenu(Menu theMenu)
	{
		// Before removeAll, each item is detached from its action and nested menus are cleared
		// recursively, so discarded items no longer stay bound to the shared ActionRegistry
		// actions that the rebuilt menu reuses.
		for(int i = 0; i < theMenu.getMenuComponentCount(); i++)
		{
			Component comp = theMenu.getMenuComponent(i);

			if(comp instanceof MenuItem)
			{
				((MenuItem)comp).setAction(null);
			}
			else
			{
				if(comp instanceof Menu)
				{
					clearMenu((Menu)comp);
				}
			}
		}

		theMenu.removeAll();
	}

	public MenuBar getMenuBar()
	{
		if(this.menuBar == null)
		{
			// The bar is built once from the menu getters in display order; the file and form
			// menus are later cleared and refilled in place by their getters, so the bar keeps the
			// same Menu objects.
			this.menuBar = new MenuBar();
			this.menuBar.add(getFileMenu());
			this.menuBar.add(getEditMenu());

			this.menuBar.add(getViewMenu());
			this.menuBar.add(getFormMenu());
			this.menuBar.add(getTaxMenu());

			this.menuBar.add(getFunctionMenu());
			this.menuBar.add(getAttachmentsMenu());

			this.menuBar.add(getExtrasMenu());

			this.menuBar.add(getHelpMenu());
		}

		return this.menuBar;
	}

	public void setMenusEnabled(boolean enabled)
	{
		// nArt is read first because the tax menu entries and the recapitulation item are set
		// disabled for MDT_NArt 1 or 2, whatever the argument is.
		int nArt = 0;
		if (getRecord() != null)
		{
			nArt= (int)getRecord().getFormData().getGroup("StaticElements").getElement("MDT_NArt").getNumber();
		}

		menusEnabled = enabled;

		// File
		ActionRegistry.getAction(SaveAction.class).setEnabled(enabled);
		ActionRegistry.getAction(SaveAsAction.class).setEnabled(enabled);
		ActionRegistry.getAction(CloseWindowAction.class).setEnabled(enabled);
		ActionRegistry.getAction(PrintAction.class).setEnabled(enabled);
		ActionRegistry.getAction(UploadAction.class).setEnabled(enabled);

		// Edit
		getEditMenu().setEnabled(enabled);
		// Edit items follow the argument except the history back and forward items, whose actions
		// getToolBar hands to NavigationHistory.
		for (Component comp : getEditMenu().getMenuComponents())
		{
			if (comp instanceof MenuItem)
			{
				if(!(((MenuItem)comp).getAction() instanceof HistoryBackAction) &&
					!(((MenuItem)comp).getAction() instanceof HistoryForwardAction))
				{
					comp.setEnabled(enabled);
				}
			}
		}

		// View
		getViewMenu().setEnabled(enabled);

		Component[] components = getViewMenu().getMenuComponents();

		for (Component comp : components)
		{
			comp.setEnabled(enabled);
		}

		// Forms
		getFormMenu().setEnabled(enabled);

		components = getFormMenu().getMenuComponents();

		for (Component comp : components)
		{
			comp.setEnabled(enabled);
		}

		// Taxes
		getTaxMenu().setEnabled(enabled);

		for (Component comp : getTaxMenu().getMenuComponents())
		{
			if ((nArt != 2) && (nArt != 1))
			{
				comp.setEnabled(enabled);
			}
			else
			{
				comp.setEnabled(false);
			}
		}

		// Attachments
		ActionRegistry.getAction(AddFilesAction.class).setEnabled(enabled);
		ActionRegistry.getAction(AddPdfAction.class).setEnabled(enabled);
		ActionRegistry.getAction(AddTextAction.class).setEnabled(enabled);
		ActionRegistry.getAction(TransferQrCodeAction.class).setEnabled(enabled);
		ActionRegistry.getAction(AssetComparisonAction.class).setEnabled(enabled);

		// Functions
		if ((nArt != 2) && (nArt != 1))
		{
			getItemS().setEnabled(enabled);
		}
		else
		{
			getItemS().setEnabled(false);
		}
		ActionRegistry.getAction(CompleteTaxReturnAction.class).setEnabled(enabled);
		ActionRegistry.getAction(CheckboxAction.class).setEnabled(enabled);
		ActionRegistry.getAction(ShowMessagesAction.class).setEnabled(enabled);
		ActionRegistry.getAction(StartDialogAction.class).setEnabled(enabled);

		// Toolbar
		getZoomControl().setEnabled(enabled);
		ActionRegistry.getAction(BackAction.class).setEnabled(enabled);
		ActionRegistry.getAction(ContinueAction.class).setEnabled(enabled);
		ActionRegistry.getAction(RemarksAction.class).setEnabled(enabled);
		ActionRegistry.getAction(AddPdfAction.class).setEnabled(enabled);
		ActionRegistry.getAction(PersonalDataOverviewAction.class).setEnabled(enabled);
		ActionRegistry.getAction(DeleteFormAction.class).setEnabled(enabled);
		ActionRegistry.getAction(AddFilesAction.class).setEnabled(enabled);
		ActionRegistry.getAction(BackAction.class).setEnabled(enabled);
		ActionRegistry.getAction(ContinueAction.class).setEnabled(enabled);
		ActionRegistry.getAction(TaxCalculationAction.class).setEnabled(enabled);
		ActionRegistry.getAction(AddTextAction.class).setEnabled(enabled);

		// Toolbar pages
		for(int i = 1; i <= MAX_PAGES; i++)
		{
			// All five page actions follow the argument here; onDocumentShown later disables those
			// beyond the shown document's page count.
			ActionRegistry.getParameterizedAction(PageAction.class, Integer.valueOf(i)).setEnabled(enabled);
		}

		ActionRegistry.getAction(PrivateNoteAction.class).setEnabled(enabled);
		ActionRegistry.getAction(PdfPrintAction.class).setEnabled(enabled);
	}

	/**
	 * return the file menu
	 *
	 * @return the file menu
	 */
	public Menu getFileMenu()
    {
		// Rebuilt on every call: an existing menu is cleared and refilled, so calling this method
		// is how the recent-files list is refreshed after a save, open or record change.
		if(fileMenu != null)
		{
			clearMenu(fileMenu);
		}
		else
		{
			fileMenu = new Menu("_menuDatei");
		}

		fileMenu.add(new MenuItem(ActionRegistry
				.getAction(StartDialogAction.class)));

		fileMenu.addSeparator();
		fileMenu.add(new MenuItem(ActionRegistry
				.getAction(NewAction.class)));
		fileMenu.add(new MenuItem(ActionRegistry
				.getAction(OpenFileAction.class)));
		fileMenu.add(new MenuItem(ActionRegistry
				.getAction(CloseWindowAction.class)));

		fileMenu.addSeparator();
		fileMenu.add(new MenuItem(ActionRegistry
				.getAction(SaveAction.class)));
		fileMenu.add(new MenuItem(ActionRegistry
				.getAction(SaveAsAction.class)));

		fileMenu.addSeparator();
		fileMenu.add(new MenuItem(ActionRegistry
				.getAction(PrintAction.class)));
		fileMenu.add(new MenuItem(ActionRegistry
				.getAction(UploadAction.class)));

		fileMenu.addSeparator();

		fileMenu.add(new MenuItem(ActionRegistry
				.getAction(ExitAction.class)));

		/*
		 * recent used files
		 */
		ArrayList rfList = RecentFiles.getInstance().getFiles();
		// Recent files follow a separator, each bound to an OpenTaxFileAction parameterized with
		// the display name and absolute path; the mnemonic is the display name's first character,
		// so a display name must not be empty.
		if(rfList != null && rfList.size() > 0)
		{

			fileMenu.addSeparator();
			RecentFile rf;
			String fileText;
			String fileName;
			for(Iterator i = rfList.iterator(); i.hasNext();)
			{
				rf = (RecentFile)i.next();
				fileName = rf.getFile().getAbsolutePath();
				fileText = rf.getDisplayName();

				MenuItem menuItem = new MenuItem(
						ActionRegistry.getParameterizedAction(OpenTaxFileAction.class,
								new String[]{fileText, fileName}));
				menuItem.setMnemonic(fileText.charAt(0));
				fileMenu.add(menuItem);
			}
		}

		return fileMenu;
    }

	/**
	 * return the edit menu
	 *
	 * @return the edit menu
	 */
	public Menu getEditMenu()
    {
		// Built once. Input verification on focus is turned off for the menu and for the
		// clipboard, delete and insert items, so choosing them does not first run the focused
		// field's input verifier.
		if(editMenu == null)
		{
			editMenu = new Menu("_menuBearbeiten");

			editMenu.setVerifyInputWhenFocusTarget(false);

			MenuItem mItem = new MenuItem(ActionRegistry
					.lookupAction(CutAction.class));
			mItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(mItem);

			mItem = new MenuItem(ActionRegistry
					.lookupAction(CopyAction.class));
			mItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(mItem);

			mItem = new MenuItem(ActionRegistry
					.lookupAction(PasteAction.class));
			mItem.setVerifyInputWhenFocusTarget(false);
			editMenu.add(mItem);

			editMenu.addSeparator();

			MenuItem deleteAction = new MenuItem(ActionRegistry.lookupAction(DeleteAction.class));
			deleteAction.setVerifyInputWhenFocusTarget(false);
      		editMenu.add(deleteAction);

			MenuItem insertMenu = new MenuItem(ActionRegistry
					.getAction(InsertRowAction.class));
			insertMenu.setVerifyInputWhenFocusTarget(false);
			editMenu.add(insertMenu);

			editMenu.addSeparator();

			editMenu.add(new MenuItem(ActionRegistry
					.getAction(PersonalDataOverviewAction.class)));

			editMenu.addSeparator();

			editMenu.add(new MenuItem(ActionRegistry
					.lookupAction(CalculatorAction.class)));

			editMenu.addSeparator();

			editMenu.add(new MenuItem(ActionRegistry.getAction(HistoryBackAction.class)));
			editMenu.add(new MenuItem(ActionRegistry.getAction(HistoryForwardAction.class)));
		}
		return editMenu;
    }

	/**
	 * return the view menu
	 *
	 * @return the view menu
	 */
	public Menu getViewMenu()
    {

		if(viewMenu == null)
		{
			// Built once from the zoom action, the five page entries, forward and back navigation,
			// the children detail view and the view settings.
			viewMenu = new Menu("_menuAnsicht");

			/*
			 * Zoomen
			 */
			viewMenu.add(new MenuItem(ActionRegistry.getAction(ZoomAction.class)));
			viewMenu.addSeparator();
			viewMenu.add(new MenuItem(ActionRegistry.getParameterizedAction(PageAction.class,
					new Integer(1))));
			viewMenu.add(new MenuItem(ActionRegistry.getParameterizedAction(PageAction.class,
					new Integer(2))));
			viewMenu.add(new MenuItem(ActionRegistry.getParameterizedAction(PageAction.class,
					new Integer(3))));
			viewMenu.add(new MenuItem(ActionRegistry.getParameterizedAction(PageAction.class,
					new Integer(4))));
			viewMenu.add(new MenuItem(ActionRegistry.getParameterizedAction(PageAction.class,
					new Integer(5))));
			viewMenu.addSeparator();

			viewMenu.add(new MenuItem(ActionRegistry
					.getAction(ContinueAction.class)));
			viewMenu.add(new MenuItem(ActionRegistry
					.getAction(BackAction.class)));

			viewMenu.addSeparator();

			viewMenu.add(new MenuItem(ActionRegistry
					.getAction(ChildrenDetailAction.class)));

			viewMenu.add(new MenuItem(ActionRegistry
					.getAction(ViewSettingsAction.class)));
		}

		return viewMenu;
    }

	/**
	 * returns the form menu
	 *
	 * @return the form menu
	 */
	public Menu getFormMenu()
    {
		// Cleared and rebuilt on every call, and also whenever the menu is opened, through the
		// listener added when it is created; MenuBuilder fills it only while a record is loaded,
		// so without one it stays empty.
		if(this.formMenu != null)
		{
			clearMenu(this.formMenu);
		}
		else
		{
			this.formMenu = new Menu("_menuFormulare");
			this.formMenu.addMenuListener(new MenuListenerAdapter()
			{

				/**
				 * @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
				 */
				@Override
				public void menuSelected(MenuEvent event)
				{
					// Menü beim Öffnen neu aufbauen
					getFormMenu();
				}

			});
		}

		if(getRecord() != null)
		{
			this.formMenu = new MenuBuilder().buildMenu(this.formMenu);
		}

		return this.formMenu;
    }

	/**
	 * return the tax menu
	 *
	 * @return the tax menu
	 */
	public Menu getTaxMenu()
    {
		if(this.taxMenu == null)
		{
			this.taxMenu = new Menu("_menuSteuerberechnung");

			this.taxMenu.add(new MenuItem(ActionRegistry
					.getAction(TaxCalculationAction.class)));
		}

		return this.taxMenu;
    }

	/**
	 * return the functions menu
	 *
	 * @return the functions menu
	 */
	public Menu getFunctionMenu()
    {
 		// Items are added once, but their enabled states are recomputed on every call and each
 		// time the menu opens. Delivery, deadline and list items follow the fiduciary module
 		// setting; the asset-comparison item follows it only while menus are enabled and is always
 		// disabled for MDT_NArt 1 or 2.
 		int nArt = 0;
		if (getRecord() != null) {
		nArt = (int)getRecord().getFormData().getGroup("StaticElements").getElement("MDT_NArt").getNumber();
		}

		if(this.functionMenu == null)
		{
			this.functionMenu = new Menu("_menuFunktionen");
			this.functionMenu.addMenuListener(new MenuListenerAdapter()
			{

				/**
				 * @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
				 */
				@Override
				public void menuSelected(MenuEvent event)
				{
					// Zustand der Einträge beim Öffnen aktualisieren
					getFunctionMenu();
				}

			});

			this.functionMenu.add(getFunctionItem());
			this.functionMenu.add(getDeleteItem());
			this.functionMenu.add(getFinishItem());
			this.functionMenu.add(getCloseItem());

		}

		// The fiduciary checkbox in the extras menu is synced here with the stored setting.
		getShowFormsItem().setState(UserSettings.getInstance().getBoolean(ConfigKey.FIDUCIARY_MODULE));
		getDeleteItem().setEnabled(UserSettings.getInstance().getBoolean(ConfigKey.FIDUCIARY_MODULE));
		getFinishItem().setEnabled(UserSettings.getInstance().getBoolean(ConfigKey.FIDUCIARY_MODULE));
		getCloseItem().setEnabled(UserSettings.getInstance().getBoolean(ConfigKey.FIDUCIARY_MODULE));

		// nur wenn ein Datensatz geladen ist, wird der Eintrag aktiviert
		if(menusEnabled)
		{
			getFunctionItem().setEnabled(UserSettings.getInstance().getBoolean(ConfigKey.FIDUCIARY_MODULE));
			if ((nArt == 2) || (nArt == 1))
			{
				getFunctionItem().setEnabled(false);
			}
		}
		else
		{
			getFunctionItem().setEnabled(false);
		}

		return this.functionMenu;
    }

	/**
	 * Erstellt die Items für "Extras"
	 * @return das Extras-Menü
	 */
	public Menu getExtrasMenu()
    {
		// Built once; it holds the recapitulation item whose enabled state setMenusEnabled
		// controls, the fiduciary checkbox, and the checkbox that updateView ticks together with
		// the validation panel.
		if(this.extrasMenu == null)
		{
			this.extrasMenu = new Menu("_menuExtras");

			this.extrasMenu.add(new MenuItem(ActionRegistry
					.getAction(OptionsAction.class)));
			this.extrasMenu.add(new MenuItem(ActionRegistry
					.getAction(ProgramUpdateAction.class)));
			this.extrasMenu.add(this.getItemS());
			this.extrasMenu.add(this.getShowFormsItem());

			this.extrasMenu.add(this.getShowToolbarItem());
			this.extrasMenu.add(this.getSaveItem());

			this.extrasMenu.addSeparator();
			this.extrasMenu.add(new MenuItem(ActionRegistry
					.getAction(PrivateNoteAction.class)));
		}

		return this.extrasMenu;
    }



	/**
	 * return the help menu
	 *
	 * @return the help menu
	 */
	public Menu getHelpMenu()
    {
		if(this.helpMenu == null)
		{
			// Built once from the shared help, link, guideline, contact and info actions.
			this.helpMenu = new Menu("_menuHilfe");

			this.helpMenu.add(new MenuItem(ActionRegistry
					.getAction(LegalGuidanceAction.class)));
			this.helpMenu.add(new MenuItem(ActionRegistry
					.getAction(InetLinksWwwAction.class)));

			this.helpMenu.add(new MenuItem(ActionRegistry.getAction(HelpAction.class)));
			this.helpMenu.add(new MenuItem(ActionRegistry
					.getAction(GuidelinesStartAction.class)));
			this.helpMenu.add(new MenuItem(ActionRegistry
					.getAction(PrintGuidelinesAction.class)));
			this.helpMenu.add(new MenuItem(ActionRegistry
					.getAction(TeamViewerAction.class)));

			this.helpMenu.addSeparator();
			this.helpMenu.add(new MenuItem(ActionRegistry
					.getAction(InetLinksAction.class)));
			this.helpMenu.add(new MenuItem(ActionRegistry
					.getAction(ContactAction.class)));
			this.helpMenu.add(new MenuItem(ActionRegistry
					.getAction(InfoAction.class)));
		}

		return this.helpMenu;
    }

	public Menu getAttachmentsMenu()
	{
		if(this.attachmentsMenu == null)
			{
				// The deputy-login entry is added only when the OAuth configuration's deputy-login
				// value is non-empty and parses as true, case-insensitively; it starts enabled
				// only if the fiduciary module is on, and setFeatureEnabled toggles it later.
				this.attachmentsMenu = new Menu("_menuAttachments");

				this.attachmentsMenu.add(new MenuItem(ActionRegistry
						.getAction(AddFilesAction.class)));
				this.attachmentsMenu.add(new MenuItem(ActionRegistry
						.getAction(AddPdfAction.class)));
				this.attachmentsMenu.add(new MenuItem(ActionRegistry
						.getAction(AddTextAction.class)));
				this.attachmentsMenu.add(new MenuItem(ActionRegistry
						.getAction(TransferQrCodeAction.class)));
				OAuthConfig cfg = new OAuthConfig();
				if (Tools.hasValue(cfg.getDeputyLogin()) && Boolean.parseBoolean(cfg.getDeputyLogin()))
				{
					this.attachmentsMenu.add(new MenuItem(ActionRegistry.getAction(DeputyLoginAction.class)));
					ActionRegistry.getAction(DeputyLoginAction.class).setEnabled(UserSettings.getInstance().getBoolean(ConfigKey.FIDUCIARY_MODULE));
				}
		}
			return this.attachmentsMenu;
	}




	/**
	 * return the toolbar
	 *
	 * @return the toolbar
	 */
	public ToolBar getToolBar()
    {
		if(this.toolBar == null)
		{
			// Built once and not floatable. The history back and forward actions are handed to
			// NavigationHistory here, so it only holds them once the toolbar exists; the PDF print
			// button is added only with the develop argument.
			this.toolBar = new ToolBar();
			this.toolBar.setOrientation(javax.swing.SwingConstants.HORIZONTAL);
			this.toolBar.setFloatable(false);

			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(HistoryBackAction.class)));
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(HistoryForwardAction.class)));

			NavigationHistory.getInstance().setBackAction(ActionRegistry.getAction(HistoryBackAction.class));
			NavigationHistory.getInstance().setForwardAction(ActionRegistry.getAction(HistoryForwardAction.class));

			this.toolBar.addSeparator();

			this.toolBar.add(new ToolBarButton(ActionRegistry
					.getAction(NewAction.class)));
			this.toolBar.add(new ToolBarButton(ActionRegistry
					.getAction(OpenFileAction.class)));

			this.toolBar.add(new ToolBarButton(ActionRegistry
					.getAction(SaveAction.class)));
			this.toolBar.addSeparator();

			this.toolBar.add(new ToolBarButton(ActionRegistry
					.getAction(PersonalDataOverviewAction.class)));
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(StartDialogAction.class)));
			this.toolBar.addSeparator();
			this.toolBar.add(new ToolBarButton(ActionRegistry
					.getAction(PrintAction.class)));
			this.toolBar.add(new ToolBarButton(ActionRegistry
					.getAction(UploadAction.class)));
			this.toolBar.addSeparator();

			this.toolBar.add(getSpecialButton());
			this.toolBar.addSeparator();

			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(AddTextAction.class)));
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(AddPdfAction.class)));
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(AddFilesAction.class)));
			this.toolBar.addSeparator();

			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(DeleteFormAction.class)));

			// Remarks
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(RemarksAction.class)));

			//PrivateNote
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(PrivateNoteAction.class)));

			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(BackAction.class)));
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(ContinueAction.class)));

			this.toolBar.addSeparator();

			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(MoveUpAction.class)));
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(AddRowAction.class)));
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(DeleteRowAction.class)));
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(MoveRowDownAction.class)));
			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(CheckAction.class)));

			// The glue pushes the zoom control and everything after it to the right end; the combo
			// box is capped at its preferred size so it does not stretch.
			this.toolBar.add(Box.createHorizontalGlue());

			this.toolBar.addSeparator();

			this.toolBar.add(this.getZoomControl());
			this.getZoomControl().setMaximumSize(
					this.getZoomControl().getPreferredSize());

			this.toolBar.addSeparator();

			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(TaxCalculationAction.class)));

			this.toolBar.addSeparator();

			this.toolBar.add(new ToolBarButton(ActionRegistry
					.getAction(HelpAction.class)));

			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(InetLinksWwwAction.class)));

			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(LegalGuidanceAction.class)));

			this.toolBar.add(new ToolBarButton(
					ActionRegistry.getAction(InetLinksAction.class)));

			this.toolBar.add(new ToolBarButton(ActionRegistry
					.getAction(ContactAction.class)));

			this.toolBar.add(new ToolBarButton(
						ActionRegistry.getAction(TeamViewerAction.class)));

			if(Framework.instance.hasArgument("develop"))
			{
				this.toolBar.addSeparator();
				this.toolBar.add(new ToolBarButton(
						ActionRegistry.getAction(PdfPrintAction.class)));
			}
		}

		return this.toolBar;
    }

	public ToggleButton getPageButton(int pageNumber)
    {
		// Created on first request and cached at index pageNumber - 1, so only 1 to MAX_PAGES are
		// valid. Ctrl plus the keypad digit triggers the page anywhere in the focused window:
		// VK_NUMPAD0 + 3 gives VK_NUMPAD3 for page 3.
		if(this.pageButtons[pageNumber - 1] == null)
		{
			this.pageButtons[pageNumber - 1] = new ToggleButton(ActionRegistry.getParameterizedAction(PageAction.class, Integer.valueOf(pageNumber)));

			// Tastenkürzel Ctrl + Ziffernblock
			String keyName = "seite" + pageNumber + "action";
			this.pageButtons[pageNumber - 1].getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(pageNumber + KeyEvent.VK_NUMPAD0, InputEvent.CTRL_MASK), keyName);
			this.pageButtons[pageNumber - 1]
					.getActionMap().put(keyName, ActionRegistry.getParameterizedAction(PageAction.class, Integer.valueOf(pageNumber)));
			this.pageButtons[pageNumber - 1].setSelectedIcon(new ImageIcon(
					ServiceRegistry.getInstance().getIconResource("page" + pageNumber + "a.png")));
		}
		return this.pageButtons[pageNumber - 1];
	}

	public ToggleButton getSpecialButton()
	{
		if(this.specialButton == null)
		{
			this.specialButton = new ToggleButton(
					ActionRegistry.getAction(ShowMessagesAction.class));
		}

		return this.specialButton;
	}

	/**
	 * Action: Zeigt ein Formular an
	 * @param docType
	 * @return
	 */
	public BaseAction createOpenAction(final Form docType)
    {
		// The action is titled with the form's title and, when run, sends Core's navigator to a
		// NavigationTarget for the form's code, with the wait cursor set on the main window's
		// content pane around the call.
		return new BaseAction(docType.getTitle())
	    {

			public void execute(ActionEvent e)
		    {
				Tools.setWaitCursor(Start.getInstance().getWindow().getContentPane(), true);
				NavigationTarget info = new NavigationTarget(1, docType.getCode(), 1);
				Core.getInstance().getNavigator().navigate(null, info);
				Tools.setWaitCursor(Start.getInstance().getWindow().getContentPane(), false);
		    }
	    };
	}

	public void setPreviewMode(boolean previewMode)
	{
		// Only toggles the validation panel's visibility.
		getWindow().setValidationPanelVisible(previewMode);
	}

	public void updateDocumentView(boolean reloadTemplate)
	{
		// Passes its argument as updateView's previewMode, with reloadTemplate and sample both
		// true: false hides the validation panel and unticks its controls; true validates
		// everything, opens the panel and jumps to the first error or, if there are none, to the
		// first warning.
		updateView(reloadTemplate, true, true);
	}

	public void updateView(boolean previewMode, boolean reloadTemplate, boolean sample)
    {
		// With previewMode everything is validated; when there are errors or reloadTemplate is
		// set, the panel opens and, if sample is set, navigation jumps to the first message.
		// Without previewMode the panel, its checkbox item and the messages button are switched
		// off.
		if(previewMode)
		{
			Validator.getInstance().validateAll();

			if(Validator.getInstance().hasErrors(true) || reloadTemplate)
			{
				if(!getWindow().isValidationVisible())
				{
					getWindow().setValidationPanelVisible(true);
					getShowToolbarItem().setState(true);
					specialButton.setSelected(true);
				}

				// zum ersten Eintrag springen
				if(sample)
				{
					ValidationMessageList errors = Validator.getInstance().getErrors();
					if(errors != null && errors.size() > 0)
				    {
				     	LinkElement[] theLinks = errors.getMessage(0).getLinks();
						if(theLinks != null && theLinks.length > 0)
				     	{
				     		// The first link's href is turned into text and stripped of its first
				     		// seven characters and its last one before ValidationNavigator
				     		// resolves it; e.g. a 20-character href keeps characters 7 to 18.
				     		String theFirstLink = theLinks[0].getAttribute("href").toString();
							theFirstLink = theFirstLink.substring(7, (theFirstLink.length() - 1));
							ValidationNavigator.navigate(ValidationNavigator.resolve(theFirstLink), errors);
				     	}
				     }
				     else
				     {
					     // Warnings are used only when the error list is null or empty, with the
					     // same link handling.
					     ValidationMessageList warnings = Validator.getInstance().getWarnings();
					     if(warnings != null && warnings.size() > 0)
					    {
						    LinkElement[] theLinks = warnings.getMessage(0).getLinks();
							if(theLinks != null && theLinks.length > 0)
						     {
						     	String theFirstLink = theLinks[0].getAttribute("href").toString();
								theFirstLink = theFirstLink.substring(7, (theFirstLink.length() - 1));
								ValidationNavigator.navigate(ValidationNavigator.resolve(theFirstLink), warnings);
						     }
						    }
					     }
					}
				}
		}

		else
		{
			getWindow().setValidationPanelVisible(false);
			getShowToolbarItem().setState(false);
			specialButton.setSelected(false);
		}
    }
	public void setFeatureEnabled(boolean enabled)
	{
		// Stores the fiduciary module setting and toggles the delivery and deputy-login actions;
		// with a loaded record the form data is recalculated and the documents refreshed. The
		// status bar is refreshed in all cases.
		UserSettings.getInstance().setBoolean(ConfigKey.FIDUCIARY_MODULE,
				Boolean.valueOf(enabled));

		ActionRegistry.getAction(FiduciaryDeliveryAction.class).setEnabled(enabled);
		ActionRegistry.getAction(DeputyLoginAction.class).setEnabled(enabled);

		if(getRecord() != null)
		{
			Core.getInstance().getFormData().recalculate();
			Core.getInstance().refreshDocuments();
		}

		refreshStatus();
	}

	public boolean confirmClose(boolean ask)
    {
		// With ask, pending changes are saved if needed, and an open wizard must agree to close;
		// only a refusing wizard makes this return false. If saveIfNeeded returns false, nothing
		// is closed and true is returned. Otherwise the record, the legal-notice window and the
		// main window are closed and the framework shuts down with status 0.
		boolean ret = true;

		if(ask)
		{
			ret = ProfileSettings.getInstance().saveIfNeeded();

			if(ret == true && ProfileSettings.getInstance().hasOpenWizard())
			{
				if ( ProfileSettings.getInstance().closeWizard() == false ) {
					return false;
				}
			}
	    }

	    if ( ret == true )
        {
	    	if(getRecord() != null)
			{
				RecordController ctrlTemp = new RecordController(
						new VsRecordHandler());
				ctrlTemp.close(getRecord());

			}

	    	if (this.legalNoticeWindow != null)
			{
	    		legalNoticeWindow.close();
	    	}

	    	getWindow().close();
	    	Framework.instance.shutdown(0);
        }

	    return true;
	}

	public void setValidationEnabled(boolean enabled)
	{
		validationEnabled = enabled;
	}

	public void showBusy(String msg)
	{
		// Sets the wait cursor on the scroll pane and busyFlag; onDocumentShown clears both once
		// the next document is displayed.
		Tools.setWaitCursor(getScrollPane(), true);
		busyFlag = true;
	}

    public void onDocumentShown(DocumentView doc)
	{
		if(!validationEnabled)
		{
			busyFlag = false;
			Tools.setWaitCursor(getScrollPane(), false);
			return;
		}

		// Symbol der privaten Notiz je nach Inhalt setzen
		BaseAction _privateNote = ActionRegistry.getAction(PrivateNoteAction.class);
		// The private-note action's icon shows whether MDT_CPrivateNotiz holds text, so the
		// toolbar reflects an existing note without opening it.
		if(getRecord() != null)
		{
			if(getRecord().getFormData() != null)
			{
				String pNote= getRecord().getFormData().getGroup("StaticElements").getElement("MDT_CPrivateNotiz").getText();
				if(Tools.hasValue(pNote))
				{
					_privateNote.putValue(Action.SMALL_ICON, new ImageIcon(ServiceRegistry.getInstance()
							.getIconResource("doc_notebook_filled_p.png")));
				}
				else
				{
					_privateNote.putValue(Action.SMALL_ICON, new ImageIcon(ServiceRegistry.getInstance()
							.getIconResource("doc_notebook_empty_p.png")));
				}
			}
		}


		boolean showMark = false;
		// The cast expects each shown document to be a PdfDocumentView; any other view type throws
		// ClassCastException. Both zoom branches write back the window's current factor, so the
		// newly shown document takes the current zoom.
		PdfDocumentView pdfDocument = (PdfDocumentView)doc;

		if(getWindow().getZoomFactor() == 0.0)
		{
			getWindow().setZoomFactor(0.0);
		}
		else
		{
			getWindow().setZoomFactor(getWindow().getZoomFactor());
		}

		pdfDocument.setShowFields(true);
		pdfDocument.setEditable(true);

		// Page actions up to the document type's page count are enabled and the rest disabled;
		// e.g. with 3 pages, pages 4 and 5 are off. A count above MAX_PAGES enables all five.
		int displayPageCount = pdfDocument.getDocument().getType().getPageCount();
		for(int i = 1; i <= MAX_PAGES; i++)
		{
			if(i > displayPageCount)
			{
				ActionRegistry.getParameterizedAction(PageAction.class, Integer.valueOf(i)).setEnabled(false);
			}
			else
			{
				ActionRegistry.getParameterizedAction(PageAction.class, Integer.valueOf(i)).setEnabled(true);
			}
		}

		if(!showMark)
		{
			((PdfDocument)pdfDocument.getViewComponent()).setActive(true);

			// The document's view component becomes the scroll pane's content, and the toggle
			// button for its current page is selected; getPageButton needs that page to be 1 to 5.
			getScrollPane().setViewportView(pdfDocument.getViewComponent());
			getPageButton(pdfDocument.getCurrentPage()).setSelected(true);

			LOGGER.info("Showing: " + doc.getDocument().getId());
		}

	    busyFlag = false;

	    Tools.setWaitCursor(getScrollPane(), false);

	}

	public void onDocumentHidden(DocumentView doc)
	{
		// While busy, which means showBusy started a switch, the hide only clears the flag and
		// keeps the viewport; otherwise the viewport is emptied.
		if(busyFlag)
		{
			busyFlag = false;
		}
		else
		{
			getScrollPane().setViewportView(null);
		}
	}

	public void deleteForm()
	{
		// Works on Core's current document and does nothing without one. Forms with code WA, DA,
		// SA or EA get a separate confirmation when the real-estate registry has entries, and a
		// confirmed delete then also clears those entries.
		DocumentView d = Core.getInstance().getCurrentDocument();
		if(d != null)
		{
			FormInstance doc = d.getDocument();
			boolean isHoliday = false;


			/*
			 * ConfirmDialog
			 */
			ArrayList  cat = RealEstateRegistry.getInstance().getEntries();
			int result = -1;

			if (cat!= null && cat.size()>0 && doc != null && (doc.getType().getCode().equals ("WA")
					                                                 || doc.getType().getCode().equals("DA") || doc.getType().getCode().equals("SA")
					                                                 ||doc.getType().getCode().equals("EA")
					                                                 ))
			{
				isHoliday = true;

				result = Dialogs.showConfirm(getWindow(), ResourceManager.getInstance().format("_ProgramName", new String[]{String
						.valueOf(2019)}), "_EStA.formularLoeschenAbfrage", new Object[]{doc.getName()}, JOptionPane.QUESTION_MESSAGE,
						JOptionPane.YES_NO_OPTION);
			}
			else
			{
				result = Dialogs.showConfirm(getWindow(), ResourceManager.getInstance().format("_ProgramName", new String[]{String
						.valueOf(2019)}), "formularLoeschenAbfrage", new Object[]{doc.getName()}, JOptionPane.QUESTION_MESSAGE,
						JOptionPane.YES_NO_OPTION);

			}

			if(result == JOptionPane.YES_OPTION)
			{
				Tools.setWaitCursor(getWindow().getContentPane(), true);

				// The history size is taken before the delete: if deleting changed it, the current
				// entry is shown again; otherwise the view goes back one step. With an empty
				// history or no back step, DeleteFormAction runs with a null event. The form data
				// is then recalculated and marked dirty.
				NavigationHistory mod = Core.getInstance().getHistory();
				int inv = mod.size();

				if (isHoliday )
            	{
					RealEstateRegistry.getInstance().clearEntries();
            	}

				doc.delete();

				if(mod.isEmpty())
				{
					ActionRegistry.getAction(DeleteFormAction.class).actionPerformed(null);
				}
				else
				{
					if(inv != mod.size())
				    {
						mod.showCurrent();
					}
					else
					{
						if(mod.canGoBack())
						{
							mod.goBack();
						}
						else
						{
							ActionRegistry.getAction(DeleteFormAction.class)
									.actionPerformed(null);

						}
					}

				}


				Core.getInstance().getFormData().recalculate();
				Core.getInstance().getFormData().setDirty(true);

				Tools.setWaitCursor(getWindow().getContentPane(), false);
			}
		}
	}

	public void setZoom(double zoomFactor)
    {
		// Rendering is suspended while the zoom control applies the factor using the scroll pane's
		// width and the current document, then resumed; the current document must be a PdfDocument
		// or the cast fails.
		Core.getInstance().suspendRendering();

		/*
		 * Zoom-Wert in ZoomComboBox setzen
		 */
		getZoomControl().applyZoom(zoomFactor, Start.getInstance().getScrollPane().getSize().width,
				(PdfDocument)Core.getInstance().getCurrentDocument(), 30);

	    Core.getInstance().resumeRendering();
    }

	private ZoomComboBox getZoomControl()
    {
		if(this.zoomControl == null)
		{
			// Created on first use by initZoomControl.
			this.initZoomControl();
		}
		return this.zoomControl;
    }

	public boolean isZoomFit()
    {
		return this.getZoomControl().isAutoZoom();
	}

	public void initZoomControl()
    {
		if(this.zoomControl == null)
		{
			// Creates the combo box once and applies the window's stored zoom factor with zero
			// width and no document.
			this.zoomControl = new ZoomComboBox(getWindow(), ResourceManager.getInstance().getLabel("_menuItemZoomToolTip"));
			this.zoomControl.applyZoom(getWindow().getZoomFactor(), 0, null, 0);
		}
    }

	public boolean checkBeforePrint(boolean isStandalone)
	{
		// Returns false to stop printing. Validation errors count only outside the open version:
		// standalone, the user is told and the view jumps to the errors; otherwise, when the
		// validation dialog returns 16, the view jumps the same way and printing stops, while any
		// other result continues with the panel refreshed but no jump.
		System.gc();

		// bei Fehlern in der Validierung nachfragen bzw. abbrechen
		if(!ProfileSettings.getInstance().isOpenVersion() && Validator.getInstance().hasErrors(false))
		{
			if(isStandalone)
			{
				Dialogs.showMessage(getWindow(), "_DlgValidTitel", "_DlgValidErrorUpload");
				updateDocumentView(true);
				return false;
			}

			if(ValidationMessageDialog.show("_DlgValidTitel", "_DlgValidError", null) == 16)
			{
				updateDocumentView(true);
				return false;
			}

			updateView(true, false, false);
		}

		// On macOS an extra print confirmation can still cancel printing.
		if(Framework.isMac() && !new MacSupport().confirmPrint(
				getWindow()))
		{
			return false;
		}

		/*
		 * Richtlinien anzeigen ...
		 */
		if(UserSettings.getInstance()
				.getBoolean(ConfigKey.SHOW_PRINT_GUIDELINES))
		{
			// Print guidelines open in the external viewer when it is configured; the internal
			// dialog is skipped in the open version and is bound to SHOW_PRINT_GUIDELINES, so its
			// checkbox can turn it off.
			URL urlFile = null;
			if(Core.getInstance().getResourceContext().getLocale().getLanguage()
					.equals(Locale.GERMAN.getLanguage()))
			{
				urlFile = Framework.instance.getResourceAnchor()
						.getResource(RICHTLINIE_DRUCKEN_DE);
			}
			else
			{
				urlFile = Framework.instance.getResourceAnchor()
						.getResource(RICHTLINIE_DRUCKEN_FR);
			}

			if(UserSettings.getInstance().getBoolean("pdf.viewer.useexternal"))
			{
				BrowserLauncher bl = new BrowserLauncher();

				// PDF-viewer
				bl.openUrl(urlFile, true);
			}
			else
			{
				if(!ProfileSettings.getInstance().isOpenVersion())
				{
					DocumentInfoDialog infoDialog = new DocumentInfoDialog(
							this
									.getWindow(),
							"_menuItemDruckenRichtlinien",
							urlFile,
							"_ShowDruckenRichtlinienDialogNotAgain",
							ConfigKey.SHOW_PRINT_GUIDELINES);
					infoDialog.showDialog();
				}
			}
		}
		return true;
	}

    public void configureBarcodes() throws Exception
    {
     	// Sets the print-language system property (2 for French, 1 for every other language), the
     	// two stylesheets, the current record's form data and the XSD schema, then builds the
     	// QR-code and 2D-barcode headers from the declaration id and MDT_CSteuerpflNr. Any
     	// failure, including a missing resource or no current record, resets the generator before
     	// rethrowing, so no partial configuration is left behind.
     	try {
              //Drucksprache wird für 2D-Barcode benötigt
              if(Core.getInstance().getResourceContext().getLocale().getLanguage().equals(Locale.FRENCH.getLanguage())) {
                  System.setProperty("Drucksprache", "2");
              } else {
                  System.setProperty("Drucksprache", "1");
              }

              String[] stylesheets = new String[2];
              Class schemaAnchor = SchemaResources.class;
              stylesheets[0] = schemaAnchor.getResource("AbxBarcodeTransformator.xsl").toString();
              stylesheets[1] = schemaAnchor.getResource("AbxClean.xsl").toString();
              BarcodeGenerator.getInstance().setStylesheets(stylesheets);

              BarcodeGenerator.getInstance().setFormData(getRecord().getFormData());

              //Das passende Schema zum Formular wird geholt.
              URL xsdURL = schemaAnchor.getResource("xsdnpvs2019_V4.xsd");

              BarcodeGenerator.getInstance().setSchema(xsdURL);

              String taxNummer = Core.getInstance().getStaticElements().getElement("MDT_CSteuerpflNr")
                                                  .getText();

              // Settings for QR-Code
              BarcodeHeader gxb = new BarcodeHeader("Example Vendor Ltd", "VS",
                                                                  Core.getInstance().getFormData().getDeclarationId(), BarcodeHeader.Type.NATURAL_PERSON, "" + taxNummer,
                  "VSTax", "2.0", "xsdnpvs2019_V4.xsd");
              BarcodeGenerator.getInstance().setQrCodeHeader(gxb.build());
              BarcodeGenerator.getInstance().setQrCodeRenderer(QrCodeRenderer.class);

              // Settings for 2D-Barcode
              BarcodeHeader gxb1 = new BarcodeHeader("Example Vendor Ltd", "VS",
                                                                  Core.getInstance().getFormData().getDeclarationId(), BarcodeHeader.Type.NATURAL_PERSON, "" + taxNummer,
                  "VSTax", "1.0");
              // The two headers differ in version, and only the QR header carries the schema name;
              // each header is paired with its own renderer class.
              BarcodeGenerator.getInstance().setBarcodeHeader(gxb1.build());
              BarcodeGenerator.getInstance().setBarcodeRenderer(BarcodeRenderer.class);

        }
    	catch(Exception e) {
    		BarcodeGenerator.getInstance().reset();
              throw e;
          }

    }

	public void printForm()
	{
		// The print check runs first. Only when validation has no errors may the user be offered
		// an upload; pdr starts at 1, which equals JOptionPane.NO_OPTION, so without an offer the
		// flow falls through to printing.
		if(!checkBeforePrint(false))
		{
			return;
		}
		if(!Validator.getInstance().hasErrors(false)) {
			// 1 = direkt drucken
			int pdr = 1;
			//wenn die offene Version verwendet wird, so wird niemals uploaded.
			if (!ProfileSettings.getInstance().isOpenVersion()
    				&& Uploader.hasMdtArticle(getRecord()))
			{
                // Upload is offered only outside the open version and when Uploader finds the MDT
                // article in the record. Host and port come from taxdeclaration.url; a URL without
                // an explicit port gets the scheme's default, e.g. https gives 443. A malformed
                // URL is logged and leaves host null and port 0 for the reachability test.
                String host = null;
                int port = 0;
            	try
            	{
	                 URL url = new URL(UserSettings.getInstance().getString("taxdeclaration.url"));
	                 port = (url.getPort() < 0) ?  url.getDefaultPort() : url.getPort();
	                 host = url.getHost();
            	}
	      		catch(MalformedURLException me)
	      		{
	      			LOGGER.error("malformed url", me);
	      		}

	      		//Ist der Uploadserver nicht erreichbar, wird nur die Druckauswahl angeboten
	            Tools.setWaitCursor(getWindow(),true);
                boolean reachable = Tools.isReachable(host, port, 1000 );
	            Tools.setWaitCursor(getWindow(), false);

	      		// If the server is reachable the upload/print dialog decides; otherwise a
	      		// yes/no/cancel question is asked. YES hands over to UploadAction with a
	      		// REDIRECTED event, CANCEL stops, and any other answer prints.
	      		if(reachable)
	      		{
					UploadPrintDialog upPrint = new UploadPrintDialog(getWindow());
					pdr = upPrint.showDialog();
	      		}
				else
					{
					pdr = Dialogs.askQuestion(Framework.instance.getMainFrame(), Framework.instance.getApplicationTitle(),
							"upload.printorupload",
							JOptionPane.QUESTION_MESSAGE,
							JOptionPane.YES_NO_CANCEL_OPTION);
				}
			}

			if(pdr == JOptionPane.YES_OPTION)
			{
				ActionRegistry.getAction(UploadAction.class).actionPerformed(new ActionEvent(this, 0, "REDIRECTED"));
				return;
			}
			else if(pdr == JOptionPane.CANCEL_OPTION)
			{
				// hält den Ablauf bei "ABBRECHEN"
				return;
			}
		}

		// The rest runs on a separate TaskThread: preparation, the print dialog on the event
		// thread, printing and cleanup, with rendering suspended throughout and resumed in the
		// last finally block.
		ActionTask printTask = new ActionTask(ActionRegistry
				.getAction(PrintAction.class))
		{

			public void runTask()
			{
				Tools.setWaitCursorImmediately(Start.getInstance().getWindow().getContentPane(), true, true);
				Core.getInstance().suspendRendering();

				Dialogs.showProgress("druckenVorbereiten");

				boolean printError = false;
				try
				{
					//Parameter definieren
					System.setProperty("Uebermittlungsmodus", "05");
					System.setProperty("Belege_Uebermittelt", "0");
					System.setProperty("WVBelege_Uebermittelt", "0");
					System.setProperty("Belege_Cloud", String.valueOf((new ClientContext()).countDocuments(Start.this.getRecord(), 1)));
					System.setProperty("CountQRPages", "0");

					// The system properties above exist only for this block and are always cleared
					// in finally; Belege_Cloud carries the cloud document count from
					// ClientContext. Securities tables are sorted and barcodes configured before
					// Core prepares the print.
					SecuritySorter sorter = new SecuritySorter(Core.getInstance().getFormData());
					sorter.sortTables();

					Start.this.configureBarcodes();

					Core.getInstance().preparePrint();
				}
				catch(Exception e)
				{
					// A preparation failure sets printResult to 0, which skips the dialog and,
					// since bit 1 is unset, all printing; the error message names the log file
					// path in the data folder.
					printError = true;
					Start.this.printResult = 0;
					LOGGER.error("Fehler im Drucken-Thread beim Barcode aufbereiten.", e);
					Dialogs.showError(Start.this.getWindow(), "VSTax 2019",
							"jastine.pub.print.druckProblemTechnisch",
							new String[]{ Start.getDataDir()
									+ Framework.instance.getLogFileName()});
				}
				finally
				{
					System.clearProperty("Uebermittlungsmodus");
					System.clearProperty("Belege_Uebermittelt");
					System.clearProperty("WVBelege_Uebermittelt");
					System.clearProperty("Belege_Cloud");
					System.clearProperty("CountQRPages");

					Dialogs.hideProgress();

					Tools.setWaitCursor(Start.getInstance().getWindow().getContentPane(), false);
				}

				Runnable run = new Runnable()
				{

					@Override
                    public void run()
					{
						// in der offenen Version ohne Dialog drucken
						if(ProfileSettings.getInstance().isOpenVersion())
						{
							// In the open version a PrintDialog is created but not shown and
							// printResult is fixed to 1, print only; otherwise the dialog's return
							// value becomes the mask.
							PrintDialog pd = new PrintDialog(Start.this.getWindow());
							Start.this.printResult = 1;
						}
						else
						{
							PrintDialog pd = new PrintDialog(Start.this.getWindow());
							Start.this.printResult = pd.showDialog();
						}
					}

				};

				if(!printError)
				{
					// invokeAndWait blocks this thread until the dialog on the event thread
					// returns, so printResult is set before it is read below.
					Tools.invokeAndWait(run);
				}

				TaxReportPrinter printCtrl = new TaxReportPrinter();

				// printResult is a bit mask: 1 = print, 256 = PDF, 512 = web service (only without
				// errors), 1024 = cloud (not in the open version), 2048 = printouts. If
				// preparation failed, nothing is printed or sent.
				if(Tools.isFlagSet(Start.this.printResult, 1))
				{
					// Worked example: a mask of 1 + 256 + 512 = 769 prints, creates a PDF and
					// sends to the web service only if validation shows no errors. Cloud sending
					// needs bit 1024 and is always off in the open version, where a PDF is always
					// created.
					boolean sendToWebService = false;
					if(Tools.isFlagSet(Start.this.printResult, 512))
					{
						sendToWebService = !Validator.getInstance().hasErrors(false);
				    }
					boolean createPdf = Tools.isFlagSet(Start.this.printResult, 256);
					boolean sendToCloud = false;
					boolean printPrintouts = Tools.isFlagSet(Start.this.printResult, 2048);

					if(ProfileSettings.getInstance().isOpenVersion())
					{
						createPdf = true;
					}

					if(!ProfileSettings.getInstance().isOpenVersion())
					{
						sendToCloud = Tools.isFlagSet(Start.this.printResult, 1024);
					}

					printCtrl.print(createPdf,
							Validator.getInstance().hasErrors(false),
							sendToWebService, sendToCloud, printPrintouts);
				}
				try
				{
			        Tools.setWaitCursor(Start.getInstance().getWindow().getContentPane(), true);
			        Core.getInstance().cleanUpAfterPrint();

			        // After a successful cleanup, a finished print run records the completion date
			        // through setFinishedDate(true, null).
			        if(printCtrl.isFinished())
				    {
						Start.this.setFinishedDate(true, null);
				    }
				}
				catch(Exception e)
				{
					LOGGER.error("Fehler im Drucken-Thread bei cleanUpAfterPrint()", e);
					Dialogs.showError(Start.this.getWindow(), "VSTax 2019",
							"jastine.pub.print.druckProblemTechnisch",
							new String[]
							{Start
									.getDataDir()
									+ Framework.instance
									.getLogFileName()});
					return;
				}
				finally
				{
					Tools.setWaitCursor(Start.getInstance().getWindow().getContentPane(), false);
					Core.getInstance().resumeRendering();
				}

				// Reached only after cleanup succeeded; the catch block above returns before this
				// line.
				ProfileSettings.getInstance().setBusy(false);
			}
		};

		// printForm returns as soon as the thread starts; all printing work continues in the
		// background.
		Thread t = new TaskThread(printTask, "Drucken-Thread");
		t.start();
	}

	/**
	 * Setzt die Dokumente zurück und zeigt das Startpanel
	 */
	public void resetView()
    {
		// Clears Core's documents and switches the window to validation mode, as setRecord does
		// when no record is set.
		Core.getInstance().resetDocuments();
        getWindow().setValidationMode(true);
	}

	public void showHelpPage(URL url, HelpContext helpIDs)
	{
		// Help IDs are looked up in order in the F1HelpMapping bundle for the current locale;
		// lookup exceptions are ignored, the first non-empty page wins, and the default entry is
		// used when none matches or helpIDs is null.
		LOGGER.trace(helpIDs);

		// die Hilfe-IDs werden der Reihe nach aufgelöst, der erste gefundene Eintrag wird angezeigt
		MappingBundle f1helpMap = new MappingBundle("ch.talterio.taxmodel.daten.F1HelpMapping", Core.getInstance().getResourceContext().getLocale(), this.getClass()
				.getClassLoader());

		String helpPage = null;
		if (helpIDs != null)
		{
			for (int i=0; i<helpIDs.size(); i++)
			{
				try
				{
					helpPage = f1helpMap.lookup("" + helpIDs.get(i));
				} catch (Exception e)
				{

				}
				if (helpPage != null  &&  helpPage.length()>0)
				{
					break;
				}
			}
		}
		if (helpPage == null ||  helpPage.length()==0)
		{
			helpPage = f1helpMap.lookup("default");
		}

		final String tempString = helpPage;

		final URL tempUrl = url;
		// The external viewer gets only the URL, so the page anchor is not applied there. The
		// internal GuideWindow is created once with the first URL it is given and then reused;
		// later calls only jump to the new anchor until closeLegalNoticeWindow clears it.
		if(UserSettings.getInstance().getBoolean("pdf.viewer.useexternal"))
		{
			BrowserLauncher bl = new BrowserLauncher();

			// PDF-viewer
			bl.openUrl(url, true);

		}
		else
		{
			// internal pdf-viewer: runs in EDT
			Runnable runAnzeigen = new Runnable()
			{

				@Override
                public void run()
				{
					// Fenster für die Wegleitung erstellen
					if(Start.this.legalNoticeWindow == null)
					{
						Object[] arg = {String.valueOf(2019)};
						legalNoticeWindow = new GuideWindow(getWindow(),

								ResourceManager.getInstance().format("_Wegleitung", arg),
				                tempUrl);
					}

					// An den Anker springen
					legalNoticeWindow.jumpTo(tempString);
				}

			};

			SwingUtilities.invokeLater(runAnzeigen);
		}
	}

	public void showReceipt(HelpContext helpIDs)
	{
		// Opens the declaration PDF at the path Uploader reports with the system viewer, or shows
		// an error naming that path when the file does not exist.
		File quittungsFormularFile =	new File(Uploader.declarationPdfPath().toString());
		if (quittungsFormularFile.exists())
		{
			BrowserLauncher bl = new BrowserLauncher();
			bl.openFile(quittungsFormularFile, true);
		} else
		{
			Object args[] = {quittungsFormularFile.toString()};
			Dialogs.showError(getWindow(), "_AnzeigenQuittungsFormularTitle", "_AnzeigenQuittungsFormularText",
					args);
		}
	}


	public void showPrintedPdf(HelpContext helpIDs)
	{
		// Same as showReceipt, for the path reported by TaxReportPrinter.getPrintedPdfPath.
		File quittungsFormularFile = new File(TaxReportPrinter.getPrintedPdfPath().toString());
		if (quittungsFormularFile.exists())
		{
			BrowserLauncher bl = new BrowserLauncher();
			bl.openFile(quittungsFormularFile, true);
		} else
		{
			Object args[] = {quittungsFormularFile.toString()};
			Dialogs.showError(getWindow(), "_AnzeigenPdfDruckTitel", "_AnzeigenPdfDruckText",
					args);
		}
	}

	public void showUserGuide(HelpContext helpIDs)
    {
        // Picks the German manual for a German locale and the French one otherwise, then lets
        // showGuide resolve the help IDs against the manual's anchor mapping.
        String usrGuid = ANLEITUNG_DE;
        if(!Core.getInstance().getResourceContext().getLocale().getLanguage()
                .equals(Locale.GERMAN.getLanguage()))
	    {
            usrGuid = ANLEITUNG_FR;
	    }

        URL anl = Framework.instance.getResourceAnchor().getResource(usrGuid);

        showGuide(anl, helpIDs);

    }

	/** Shows the guide (Wegleitung) at the first of the help ids it knows. */
	public void showGuidance(HelpContext helpIDs)
	{
		// Same language rule as showUserGuide, but the guide is opened through showHelpPage and
		// its mapping.
		boolean german = Core.getInstance().getResourceContext().getLocale().getLanguage().equals(Locale.GERMAN.getLanguage());
		showHelpPage(Framework.instance.getResourceAnchor().getResource(german ? WEGLEITUNG_DE : WEGLEITUNG_FR), helpIDs);
	}

	public void showGuide(URL url, HelpContext helpIDs)
	{
		// die Hilfe-IDs werden der Reihe nach aufgelöst, der erste gefundene Eintrag wird angezeigt
		MappingBundle f1helpMap =
				new MappingBundle("ch.talterio.jastine.pub.vs.nat.F1AnleitungHelpMapping",
						Core.getInstance().getResourceContext().getLocale(),
		                this.getClass().getClassLoader());
		// Same lookup as showHelpPage, but with the manual's F1AnleitungHelpMapping bundle, and a
		// failed lookup is logged with the missing key. The ManualWindow is created once with the
		// first URL, receives this object as help controller, and later calls only jump to the
		// anchor.
		String helpPage=null;
		if (helpIDs != null)
		{
			for (int i=0; i<helpIDs.size(); i++)
			{
				try
				{
					helpPage = f1helpMap.lookup("" + helpIDs.get(i));
				} catch (Exception e)
				{
					LOGGER.error ("!! Der Eintrag <"+  helpIDs.get(i) + "> fehlt in F1AnleitungHelpMapping.properties");
				}
				if (helpPage != null  &&  helpPage.length()>0)
				{
					break;
				}
			}
		}
		if (helpPage == null ||  helpPage.length()==0)
		{
			helpPage = f1helpMap.lookup("default");
		}

		final String tempString = helpPage;
		final URL tempUrl = url;
		final Start self = this;

		if(UserSettings.getInstance().getBoolean("pdf.viewer.useexternal"))
		{
			BrowserLauncher bl = new BrowserLauncher();

			// PDF-viewer
			bl.openUrl(url, true);
		}
		else
		{
			// internal pdf-viewer: runs in EDT
			Runnable runAnzeigen = new Runnable()
			{

				@Override
                public void run()
				{
		            // Fenster für die Anleitung erstellen
		            if(guideWindow == null)
		            {
			            guideWindow = new ManualWindow(getWindow(),
                                ResourceManager.getInstance().format("_Anleitung", new Object[]{String.valueOf("VSTax 2019")}),
		                        tempUrl);

			            ((ManualWindow)guideWindow).setHelpController(self);
					}

		            // An den Anker springen
					guideWindow.jumpTo(tempString);
				}

			};

			SwingUtilities.invokeLater(runAnzeigen);
		}

	}

	public void showPdfDialog(URL url, String titleKey, String messageKey, String checkboxMnemo)
	{
		// Uses the external viewer when configured; otherwise a DocumentInfoDialog shows the PDF
		// with the given title, message and checkbox keys.
		if(UserSettings.getInstance().getBoolean("pdf.viewer.useexternal"))
		{
			BrowserLauncher bl = new BrowserLauncher();

			// PDF-viewer
			bl.openUrl(url, true);
		}
		else
        {
			DocumentInfoDialog infoDialog = new DocumentInfoDialog(getWindow(),
					titleKey,
					url,
					messageKey,
					checkboxMnemo);
			infoDialog.showDialog();
		}
	}

	public void closeLegalNoticeWindow()
	{
        // Closing and then nulling the field makes the next help call build a fresh window with
        // the URL passed at that time; closeGuideWindow and closeRichtlinienWindow follow the same
        // pattern.
        if (legalNoticeWindow != null ) {
        	legalNoticeWindow.close();
        }
        legalNoticeWindow = null;
	}

	public void closeGuideWindow()
	{
        if (guideWindow != null ) {
        	guideWindow.close();
        }
        guideWindow = null;
	}

	public void closeRichtlinienWindow()
	{
    	if ( richtlinienWindow != null )
    	{
    		richtlinienWindow.close();
    	}
    	richtlinienWindow = null;
	}

	private CheckBoxMenuItem getShowToolbarItem()
	{
		// Checkbox item bound to CheckboxAction, kept in step with the validation panel by
		// updateView.
		if(this.checkItemSave == null)
		{
			this.checkItemSave = new CheckBoxMenuItem(ActionRegistry
					.getAction(CheckboxAction.class));
		}
		return this.checkItemSave;
	}

	private CheckBoxMenuItem getShowFormsItem()
    {
		if(this.checkItemForms == null)
		{
			this.checkItemForms = new CheckBoxMenuItem(ActionRegistry
					.getAction(EnableFiduciaryAction.class));
		}

		return this.checkItemForms;
    }

	private MenuItem getFunctionItem()
    {
		if(this.functionItem == null)
		{
			this.functionItem = new MenuItem(ActionRegistry
					.getAction(AssetComparisonAction.class));
		}
		// Each call disables the item for MDT_NArt 1 or 2 but never enables it; enabling is left
		// to getFunctionMenu and setMenusEnabled.
		int nArt = 0;
		if (getRecord() != null)
		{
			nArt = (int)getRecord().getFormData().getGroup("StaticElements").getElement("MDT_NArt").getNumber();
		}
		// bei MDT_NArt 1 oder 2 ist der Eintrag inaktiv
		if((nArt == 2) || (nArt == 1))
		{
			this.functionItem.setEnabled(false);
		}

		return this.functionItem;
    }

	private MenuItem getItemS()
    {
		if(this.itemS == null)
		{
			this.itemS = new MenuItem(ActionRegistry
					.getAction(RecapitulationAction.class));
		}

		return this.itemS;
	}

	private MenuItem getDeleteItem()
    {
		if(this.formItem == null)
		{
			this.formItem = new MenuItem(ActionRegistry
					.getAction(FiduciaryDeliveryAction.class));
		}

		return this.formItem;
    }

	private MenuItem getFinishItem()
    {
		if(this.deleteItem == null)
		{
			this.deleteItem = new MenuItem(ActionRegistry
					.getAction(DeadlineRenewalAction.class));
		}

		return this.deleteItem;
    }

	private MenuItem getSaveItem()
    {
		if(this.finishItem == null)
		{
			this.finishItem = new MenuItem(ActionRegistry
					.getAction(CompleteTaxReturnAction.class));
		}
		return this.finishItem;
    }

	private MenuItem getCloseItem()
    {
		if(this.closeItem == null)
		{
			this.closeItem = new MenuItem(ActionRegistry
					.getAction(FiduciaryListAction.class));
		}
	    return this.closeItem;
    }

	private void closeWindows()
	{
		// Closes both PDF help windows; the guidelines window is closed separately by
		// closeRichtlinienWindow.
		closeLegalNoticeWindow();
		closeGuideWindow();
	}

	/**
	 * Stellt einen automatisch gesicherten Datensatz wieder her.
	 *
	 * @param autosave
	 */
	public void restoreAutosave(AutosaveData autosave)
    {

		// The autosaved content is attached to a fresh record copy. With a file it goes through
		// openRecord like a normal open; without one, RecordController restores it, Core's
		// documents are reset, it becomes current and the personal-data wizard opens. In both
		// cases the record is then marked changed and MDT_D_AutosaveRestored is stamped with the
		// current time, so the restored state counts as unsaved.
		AppContext record = createRecordCopy();
    	record.setRestoredData(autosave.getContent());

    	if (autosave.getFile() != null)
    	{
    		record.setFile(autosave.getFile());
    		openRecord(record);
    	}
    	else
    	{
    		RecordController ctrl = new RecordController(new VsRecordHandler());
    		ctrl.restore(record);

    		Core.getInstance().resetDocuments();

    		setRecord(record);
    		ProfileSettings.getInstance().showWizard("ch.talterio.jastine.pub.vs.nat.dialogs.PersonalDataDialog");
    	}

    		record.getFormData().setChanged();

    		DateValue date = new DateValue();
    	    date.setTime(new Date());

    	    record.getFormData().getGroup("StaticElements").getElement("MDT_D_AutosaveRestored").setDate(date);

	}

	public void openFile(File datafile) {

		// Builds a record copy for the file and hands it to openRecord, which loads it, makes it
		// current and navigates to its start form.
		AppContext record = createRecordCopy();
		record.setFile(datafile);
		openRecord(record);

	}

	public void openRecord(final AppContext record) {
		Tools.setWaitCursor(getWindow().getContentPane(), true);

		// Because && binds tighter than ||, loading is skipped only for a record that has no file
		// but already has a model, a taken-over return; every other record must load successfully.
		RecordController ctrl = new RecordController(new VsRecordHandler());
		// a taken-over return comes with its data and without a file
		if(record.getFile() == null && record.getModel() != null || ctrl.load(record))
		{
			this.setRecord(record);

			Tools.setWaitCursor(getWindow().getContentPane(), false);

	        ValueReader keyStorage = new ValueReader(record.getFormData());
			// A value of 1 in MDT_BUebernommen (a taken-over return) opens the personal data after the open
			// finishes.
			if(keyStorage.getNumber("MDT_BUebernommen") == 1)
			{
				SwingUtilities.invokeLater(new Runnable()
		    	{
            		@Override
                    public void run()
            		{
            			ActionRegistry.getAction(PersonalDataAction.class).actionPerformed(null);
            		}
            	});
			}


			// The start form follows MDT_NArt: 0 gives HA, 1 HB, 2 HC, and any other value HA.
			// Navigation and the finished-date info are queued on the event thread, so they run
			// after setRecord's view updates.
			int nArt = (int)Core.getInstance().getFormData().getGroup("StaticElements").getElement("MDT_NArt").getNumber();
			String formName = null;
			switch (nArt)
			{
			case 0:
				formName = "HA";
				break;
			case 1:
				formName = "HB";
				break;
			case 2:
				formName = "HC";
				break;
			default:
				formName = "HA";
			}


			final NavigationTarget info = new NavigationTarget(1, formName, 1);
			SwingUtilities.invokeLater(new Runnable()
			{

				@Override
		        public void run()
		    	{
					Core.getInstance().getNavigator().navigate(null,  info);
					showFinishedInfo();
				}

			});
		}
		else
		{
			// On failure the record is disposed, the warnings cleared by createRecordCopy are
			// restored, and the start dialog is queued on the event thread.
			record.dispose();

			Validator.getInstance().getWarnings().restore();
			SwingUtilities.invokeLater(new Runnable()
      		  {
          		@Override
          		public void run()
          		{
          			ActionRegistry.getAction(StartDialogAction.class).actionPerformed(null);
          		}
      		  });
			Tools.setWaitCursor(getWindow().getContentPane(), false);

		}

	}

	private void loadPreviousYearConfig()
	{
		// Die Treuhand-Konfiguration wird nur aus dem Vorjahr übernommen,
		// wenn sie noch nicht gesetzt ist.
		if(!ResourceManager.getInstance().getProperties().containsKey(ConfigKey.FIDUCIARY_MODULE))
	    {
			Properties vorjProp = new Properties();
			// The previous period's file path comes from jastine.pub.propfilevorperiode; a missing
			// or unreadable file is only logged and leaves the loaded properties empty.
			String vprofPathName = UserSettings.getInstance().getString(
					"jastine.pub.propfilevorperiode");
			try
			{
				vorjProp.load(new FileInputStream(vprofPathName));
			}
			catch(FileNotFoundException fnfe)
			{
				LOGGER
						.warn(
								"treuhandModulKonfigAusVorjahr(): Propfile Vorperiode nicht gefunden",
								fnfe);
			}
			catch(IOException ioe)
			{
				LOGGER
						.warn(
								"treuhandModulKonfigAusVorjahr(): Unbekannter Fehler beim Propfile Vorperiode lesen",
								ioe);
			}

			// When the old file has the module flag, it and the fiduciary company, address, city,
			// phone and e-mail are copied, each missing field becoming an empty string; otherwise
			// the module is set to false and all five fields are emptied.
			if(vorjProp.containsKey(ConfigKey.FIDUCIARY_MODULE))
			{
				ResourceManager.getInstance().getProperties().setProperty(
						ConfigKey.FIDUCIARY_MODULE, vorjProp.getProperty(ConfigKey.FIDUCIARY_MODULE));
				if(vorjProp.getProperty(ConfigKey.FIDUCIARY_COMPANY) == null)
				{
					ResourceManager.getInstance().getProperties().setProperty(
							ConfigKey.FIDUCIARY_COMPANY, "");
				}
				else
				{
					ResourceManager.getInstance().getProperties().setProperty(
							ConfigKey.FIDUCIARY_COMPANY,
							vorjProp
									.getProperty(ConfigKey.FIDUCIARY_COMPANY));
				}
				if(vorjProp.getProperty(ConfigKey.FIDUCIARY_ADDRESS) == null)
				{
					ResourceManager.getInstance().getProperties().setProperty(
							ConfigKey.FIDUCIARY_ADDRESS, "");
				}
				else
				{
					ResourceManager.getInstance().getProperties().setProperty(
							ConfigKey.FIDUCIARY_ADDRESS,
							vorjProp
									.getProperty(ConfigKey.FIDUCIARY_ADDRESS));
				}
				if(vorjProp.getProperty(ConfigKey.FIDUCIARY_CITY) == null)
				{
					ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_CITY,
							"");
				}
				else
				{
					ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_CITY,
							vorjProp.getProperty(ConfigKey.FIDUCIARY_CITY));
				}
				if(vorjProp.getProperty(ConfigKey.FIDUCIARY_PHONE) == null)
				{
					ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_PHONE,
							"");
				}
				else
				{
					ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_PHONE,
							vorjProp.getProperty(ConfigKey.FIDUCIARY_PHONE));
				}
				if(vorjProp.getProperty(ConfigKey.FIDUCIARY_EMAIL) == null)
				{
					ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_EMAIL,
							"");
				}
				else
				{
					ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_EMAIL,
							vorjProp.getProperty(ConfigKey.FIDUCIARY_EMAIL));
				}
			}
			else
			{
				ResourceManager.getInstance().getProperties().setProperty(
						ConfigKey.FIDUCIARY_MODULE, "false");

				ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_COMPANY, "");
				ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_ADDRESS, "");

				ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_CITY, "");
				ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_PHONE, "");
				ResourceManager.getInstance().getProperties().setProperty(ConfigKey.FIDUCIARY_EMAIL, "");
			}

		}


	}

	public void setFinishedDate(boolean checked, Date date)
	{
		// checked with a date stores that date, checked without one stores a new DateValue, and
		// unchecked stores null, which clears MDT_DSterkAbgeschlossen; the status bar is refreshed
		// afterwards.
		DateValue d = null;

		if(checked)
		{
			if(date != null)
			{
				d = new DateValue();
				d.setTime(date);
			}
			else
			{
				d = new DateValue();
			}
		}
		// Merker, ob bereits Dokumente geändert wurden
		boolean docsWasChangedBefore = Core.getInstance().getFormData().hasChanged();

		// DSterkAbgeschlossen
		Core.getInstance().getFormData().getGroup("StaticElements").setDateValue("MDT_DSterkAbgeschlossen",
				d);

		//Vermerk im Header updaten
		Start.getInstance().refreshStatus();

		// Saves right away only when no changes were pending before and the record is not
		// read-only; with pending changes the new date stays unsaved until the user's next save.
		if(!docsWasChangedBefore)
		{
			if(!getRecord().isReadOnly())
			{
				Start.getInstance().trySaveRecord(Start.getInstance().getRecord());
			}
		}
	}

	public String getNavigationSequence()
    {
		// Without form data the base sequence is used; otherwise MDT_NArt picks it, e.g. 2 gives
		// the abroad sequence and 7 the base one.
		if (!Core.getInstance().hasFormData()) {
			return NAVIGATION_SEQUENCE;
		}
    	int nArt = (int)Core.getInstance().getFormData().getGroup("StaticElements").getElement("MDT_NArt").getNumber();
    	switch (nArt)
        {
        	case 0: return NAVIGATION_SEQUENCE;
        	case 1: return NAVIGATION_SEQUENCE_OUT_OF_CANTON;
        	case 2: return NAVIGATION_SEQUENCE_ABROAD;
        	default: return NAVIGATION_SEQUENCE;
        }
	 }

	public String getPrintSequence()
	{
    	// Same mapping as getNavigationSequence but without the no-form-data check, so form data
    	// must be present when it is called.
    	int nArt = (int)Core.getInstance().getFormData().getGroup("StaticElements").getElement("MDT_NArt").getNumber();
    	switch (nArt)
        {
    		case 0: return PRINT_SEQUENCE;
    		case 1: return PRINT_SEQUENCE_OUT_OF_CANTON;
    		case 2: return PRINT_SEQUENCE_ABROAD;
    		default: return PRINT_SEQUENCE;
        }
	 }

	public void updateLiegenschaften()
	{
		// bei MDT_NArt 2 die Liegenschaftentabelle auf 3 Zeilen einstellen
		TableElement liegenschaftenList = (TableElement)Core.getInstance().getFormData().getGroup("StaticElements").getElement("LC1_TblLiegenschaftenAL");
        // The table's minimum and visible row counts are raised to 3 only when the element exists
        // and MDT_NArt reads exactly 2.0; other values leave the table unchanged, and setRecord
        // clears the resulting change flag for records that were clean.
        if (liegenschaftenList !=null &&
        		Core.getInstance().getFormData() != null &&
				(new ValueReader(Core.getInstance().getFormData())
				.getNumber("MDT_NArt") == 2.0))
		{
  			liegenschaftenList.setMinimumRowCount(3);
  			liegenschaftenList.setVisibleRowCount(3);
		}
	}

}

/*
 * Boots the tax-return desktop application and then serves as its single host object, which other
 * code reaches through getInstance and the AppContext. The constructor sets up the framework,
 * resources, settings and AppContext, shows the main window on the Swing event thread and checks
 * the license. It then waits for model initialization and either opens the file named on the
 * command line or shows the start guidelines and offers to restore an autosave. While running, it
 * owns the current TaxDocument, and setCurrentDocument swaps model listeners, autosave, the view
 * and the menus together. It builds menus and tool bars lazily from shared ActionRegistry actions
 * and receives form lifecycle callbacks that drive the viewport, page buttons and dirty flags. It
 * also prints through background worker threads and opens the PDF help viewers.
 */
package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.actions.AddRowAction;
import ch.talterio.actions.AllPagesAction;
import ch.talterio.actions.CalculatorAction;
import ch.talterio.actions.ChangeTypeAction;
import ch.talterio.actions.CloseAction;
import ch.talterio.actions.DeadlineExtensionAction;
import ch.talterio.actions.DeleteAction;
import ch.talterio.actions.DeleteFormAction;
import ch.talterio.actions.DeleteRowAction;
import ch.talterio.actions.ExitAction;
import ch.talterio.actions.ListSterkAction;
import ch.talterio.actions.FinishDeclarationAction;
import ch.talterio.actions.FormsOverviewAction;
import ch.talterio.actions.GuidelinesAction;
import ch.talterio.actions.HelpAction;
import ch.talterio.actions.HistoryBackAction;
import ch.talterio.actions.HistoryForwardAction;
import ch.talterio.actions.ImportAction;
import ch.talterio.actions.InfoAction;
import ch.talterio.actions.InsertRowAction;
import ch.talterio.actions.LawCodesAction;
import ch.talterio.actions.MoveRowDownAction;
import ch.talterio.actions.MoveRowUpAction;
import ch.talterio.actions.NewAction;
import ch.talterio.actions.OpenAction;
import ch.talterio.actions.OptionsAction;
import ch.talterio.actions.PageAction;
import ch.talterio.actions.CheckboxAction;
import ch.talterio.actions.PrintAction;
import ch.talterio.actions.PrintBlankAction;
import ch.talterio.actions.PrivateNoteAction;
import ch.talterio.actions.RecentFileAction;
import ch.talterio.actions.RedoAction;
import ch.talterio.actions.RefreshViewAction;
import ch.talterio.actions.RepresentationAction;
import ch.talterio.actions.SaveAction;
import ch.talterio.actions.SaveAsAction;
import ch.talterio.actions.ShowFieldNumbersAction;
import ch.talterio.actions.ShowGridAction;
import ch.talterio.actions.ShowNavigationAction;
import ch.talterio.actions.ShowToolTipsAction;
import ch.talterio.actions.StartDialogAction;
import ch.talterio.actions.TakeOverAction;
import ch.talterio.actions.TaxCalculationAction;
import ch.talterio.actions.UndoAction;
import ch.talterio.actions.UploadAction;
import ch.talterio.init.Initializer;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.ApplicationHost;
import ch.talterio.jastine.FormLifecycleListener;
import ch.talterio.jastine.ManualLinkHandler;
import ch.talterio.jastine.CodeList;
import ch.talterio.jastine.barcode.BarcodeGenerator;
import ch.talterio.jastine.barcode.encoder.XmlBarcodeEncoder;
import ch.talterio.jastine.barcode.legacy.LegacyBarcodeEncoder;
import ch.talterio.jastine.action.CopyAction;
import ch.talterio.jastine.action.CutAction;
import ch.talterio.jastine.action.PasteAction;
import ch.talterio.jastine.elements.ElementList;
import ch.talterio.jastine.elements.FormElement;
import ch.talterio.jastine.navigation.NavigationRequest;
import ch.talterio.jastine.persistence.document.DocumentManager;
import ch.talterio.jastine.persistence.document.RecentFile;
import ch.talterio.jastine.persistence.document.RecentFiles;
import ch.talterio.jastine.persistence.document.RestoreInfo;
import ch.talterio.jastine.persistence.document.TaxDocument;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.print.TaxPageable;
import ch.talterio.jastine.pub.ExternalViewer;
import ch.talterio.jastine.pub.ModelSetup;
import ch.talterio.jastine.pub.idgen.IdGenerator;
import ch.talterio.jastine.pub.config.PublicConfig;
import ch.talterio.jastine.pub.gr.importer.Importer;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.AddAttachmentAction;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.OpenAttachmentsAction;
import ch.talterio.jastine.pub.gr.jur.attachments.images.AttachmentImageAnchor;
import ch.talterio.jastine.pub.gr.jur.attachments.misc.EmptyAttachmentsHolder;
import ch.talterio.jastine.pub.gr.jur.blankforms.ClosingDialog;
import ch.talterio.jastine.pub.gr.jur.dialogs.DialogHelper;
import ch.talterio.jastine.pub.gr.jur.blankforms.InfoDialog;
import ch.talterio.jastine.pub.gr.jur.blankforms.PrintDialog;
import ch.talterio.jastine.pub.gr.jur.blankforms.PrintStatusDialog;
import ch.talterio.jastine.pub.gr.jur.dialogs.ValidationMessage;
import ch.talterio.jastine.pub.gr.jur.dialogs.settings.PropertySetter;
import ch.talterio.jastine.pub.gr.jur.images.ImageAnchor;
import ch.talterio.jastine.pub.gr.jur.persistence.FileExport;
import ch.talterio.jastine.pub.gr.jur.persistence.TableSortingDocument;
import ch.talterio.jastine.pub.gr.jur.persistence.TaxModelMigrator;
import ch.talterio.jastine.pub.gr.jur.model.StaticElementAccessor;
import ch.talterio.jastine.pub.gr.jur.resources.ResourceAnchor;
import ch.talterio.jastine.pub.gr.jur.datacontainer.ReceiptAttachments;
import ch.talterio.jastine.pub.gr.jur.datacontainer.TaxUploader;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jastine.view.FormPanel;
import ch.talterio.jastine.gui.ZoomComboBox;
import ch.talterio.jastine.gui.ZoomDialog;
import ch.talterio.jastine.help.pdf.PdfHelpWindow;
import ch.talterio.jastine.help.pdf.ManualFrame;
import ch.talterio.jastine.help.pdf.DocumentFrame;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.ResourceMapping;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.errors.DefaultExceptionHandler;
import ch.talterio.jfw.hash.HashCalculator;
import ch.talterio.jfw.launch.JfwLauncher;
import ch.talterio.jastine.pub.gr.jur.license.LicenseInfo;
import ch.talterio.jfw.thread.ActionTask;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.jfw.ui.AppMenu;
import ch.talterio.jfw.ui.AppMenuItem;
import ch.talterio.jfw.ui.AppScrollPane;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.menu.ToggleMenuItem;
import ch.talterio.jfw.ui.DocumentChangeListener;
import ch.talterio.jfw.ui.DocumentType;
import ch.talterio.jfw.ui.MenuAdapter;
import ch.talterio.jfw.ui.MenuBar;
import ch.talterio.jfw.ui.ToggleButton;
import ch.talterio.jfw.ui.ToolBar;
import ch.talterio.jfw.ui.ToolBarButton;
import ch.talterio.jfw.ui.ToolBarPanel;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.html.HtmlElement;
import ch.talterio.jfw.undo.UndoSupport;
import ch.talterio.jfw.update.check.UpdateChecker;
import ch.talterio.jfw.util.Utils;
import ch.talterio.taxmodel.TaxModel;
import ch.talterio.taxmodel.barcode.BarcodeResources;
import ch.talterio.taxmodel.boot.TaxModelBootstrap;
import ch.talterio.taxmodel.validation.ValidationMessages;
import ch.talterio.taxmodel.validation.ValidationNavigator;
import ch.talterio.taxmodel.validation.ValidatorManager;
import ch.talterio.taxmodel.validation.resources.ValidationResources;
import ch.talterio.xml.data.DocumentData;

import com.glance.pdf.writer.PdfWriter;
import com.glance.pdf.writer.PdfWriterException;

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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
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
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;

import org.apache.log4j.Logger;

/**
 * Programm Start
 */
public class Start implements ApplicationHost, FormLifecycleListener, ManualLinkHandler {
    /**
     * Class-wide log4j logger; used for the command-line start message, failed guideline hashing,
     * print dialog failures and exceptions in main.
     */
    static final Logger LOG = Logger.getLogger("jastine.pub.gr.jur.Start");

    /**
     * Ist gesetzt, solange getInstance() den Konstruktor aufruft.
     */
    private static boolean creatingInstance = false;

    /**
     * Resource names of the manual PDFs, resolved against the application's main class by
     * showManual. German is used for a German locale and the Italian file for every other
     * language.
     */
    private static final String guideGermanPdf = "Anleitungd.pdf";
    private static final String guideItalianPdf = "Anleitungi.pdf";
    /**
     * Start guideline PDFs, used by showNewsIfChanged and showStartGuidelines; their content hash
     * is remembered separately per language in the user settings.
     */
    private static final String startGuidelineGermanPdf = "RichtlinieStart_d.pdf";
    private static final String startGuidelineItalianPdf = "RichtlinieStart_i.pdf";

    /**
     * Number of page buttons and page actions. The pageButtons array has this size, so the 1-based
     * page numbers 1 to 5 map to indexes 0 to 4, and setMenusEnabled and onFormSelected loop up to
     * this value.
     */
    private static final int pageCount = 5;

    /**
     * Default navigation sequence key, returned by getNavigationSequence when there is no model or
     * MDT_NArt holds any value other than 12 to 15.
     */
    private static final String navigationSequenceHA = "Navigationssequenz_HA";

    /**
     * Navigation sequence keys selected by getNavigationSequence when MDT_NArt is 12, 13, 14 or
     * 15, in that order.
     */
    private static final String navigationSequenceHB = "Navigationssequenz_HB";
    private static final String navigationSequenceHC = "Navigationssequenz_HC";
    private static final String navigationSequenceHD = "Navigationssequenz_HD";
    private static final String navigationSequenceHE = "Navigationssequenz_HE";

    /**
     * The single host instance. The constructor assigns it on its first line, so nested
     * Start.getInstance() calls made while the constructor runs get this object instead of
     * building a second one.
     */
    private static Start instance = null;

    /**
     * Toggle item in the Extras menu, created lazily by getCalcMenuItem; setPreviewMode keeps its
     * checked state equal to the visibility of the validation panel.
     */
    private ToggleMenuItem calcMenuItem = null;

    /**
     * Return being edited, or null while the start panel is shown. setCurrentDocument replaces it
     * together with listeners, autosave and view; clearCurrentDocument only sets the field to
     * null.
     */
    private TaxDocument currentDocument;

    /** Hauptfenster */
    private ApplicationWindow mainFrame = null;
    /** StatusBar */
    private StatusBar statusBar = null;
    /** Scrollpane */
    private AppScrollPane contentScrollPane = null;
    /** Wegleitungsviewer */
    private DocumentFrame wegleitungViewer = null;
    /** Anleitungsviewer */
    private DocumentFrame manualViewer = null;
    /** Popupdialog */
    private BaseDialog pdfDialog = null;
    /** Menubar */
    private MenuBar menuBar = null;
    /** Menu Datei */
    private AppMenu fileMenu = null;
    /** Menu Bearbeiten */
    private AppMenu editMenu = null;
    /** Menu Ansicht */
    private AppMenu viewMenu = null;
    /** Menu Formulare */
    private AppMenu formsMenu = null;
    /** Menu Steuerberechnung */
    private AppMenu taxMenu = null;
    /** Menu Extras */
    private AppMenu toolsMenu = null;
    /** Menu Hilfe */
    private AppMenu helpMenu = null;
    /** Menu attachments */
    private AppMenu attachmentsMenu = null;
    /** ToolBarpanel */
    private ToolBarPanel toolBarPanel = null;
    /** ToolBar */
    private ToolBar mainToolBar = null;
    /** ToolBar File */
    private ToolBar fileToolBar = null;
    /** ToolBar Edit */
    private ToolBar editToolBar = null;
    /** ToolBar Form */
    private ToolBar formsToolBar = null;
    /** ToolBar Zoom */
    private ToolBar zoomToolBar = null;
    /** ToolBar View */
    private ToolBar viewToolBar = null;
    /** ToolBar Help */
    private ToolBar helpToolBar = null;
    /** Buttons für die Seitenwahl */
    private ToggleButton[] pageButtons = new ToggleButton[pageCount];
    /** Button für alle Seiten */
    private ToggleButton allPagesButton = null;
    /** Zoomcomponent */
    private ZoomComboBox zoomComponent = null;
    /** Action PrivateNotes */
    private static BaseAction notesAction = null;

    /**
     * Flags returned by PrintDialog. The event thread writes them inside invokeAndWait and the
     * print worker thread reads them right after, so the write is done before the read.
     * printDocument resets the value to 0 first.
     */
    private int printResult = 0;

    /** Data directory */
    private static String dataDirectory = null;
    /** Druck Thread */
    private WorkerThread printThread = null;
    /**
     * True from onDocumentModified until onFormSelected, while a new page is being loaded.
     * onFormClosed checks it so that closing the old page during navigation does not blank the
     * viewport the new page is about to fill.
     */
    private boolean viewportLoading = false;

    /**
     * Listener für das Modell des aktuellen Dokuments: schaltet die Navigation aus,
     * wenn die Validierung nach einer Aktualisierung fehlschlägt.
     */
    private DocumentChangeListener documentListener = new DocumentChangeListener() {
        @Override
        public void onFinishedUpdatingSubtree() {
            // Validates the whole model after each subtree update. A failed validation turns
            // navigation (the validation preview) off; a passing one leaves it as it was.
            if (!ValidatorManager.getInstance().validate()) {
                Start.this.setNavigationEnabled(false);
            }
        }

        // Nothing to do before an update; only its end matters here.
        public void onStartUpdatingSubtree() {
        }
    };

    public static String getDataDirectory() {
        return dataDirectory;
    }

    /**
     * Builds the per-program data folder inside the common folder, ending in a separator so
     * callers can append a file name directly; the constructor appends the properties name to it.
     */
    protected static String getAppDataDirectory() {
        StringBuffer appData = new StringBuffer(getCommonAppDataDirectory());
        appData.append("SofTax GR 2021 JP");
        appData.append(File.separator);
        return appData.toString();
    }

    /**
     * Same layout as getAppDataDirectory, but under the user's home directory instead of the
     * platform's application-data directory.
     */
    protected static String getSaveDirectory() {
        StringBuffer appData = new StringBuffer(getCommonSaveDirectory());
        appData.append("SofTax GR 2021 JP");
        appData.append(File.separator);
        return appData.toString();
    }

    /**
     * Common folder under the application-data directory. The folders of the current and the
     * previous period both live inside it, which lets the constructor find the previous period's
     * properties file.
     */
    protected static String getCommonAppDataDirectory() {
        StringBuffer appData = new StringBuffer(Utils.getAppDataDirectory());
        appData.append(".Kanton GR");
        appData.append(File.separator);
        return appData.toString();
    }

    /**
     * Common folder under the user directory, from which getSaveDirectory derives the current
     * period's folder.
     */
    protected static String getCommonSaveDirectory() {
        StringBuffer appData = new StringBuffer(Utils.getUserDirectory());
        appData.append(".Kanton GR");
        appData.append(File.separator);
        return appData.toString();
    }

    /**
     * Constructor for Start.
     */
    private Start(final String[] args, Frame owner, JWindow splash, JProgressBar progressBar) {
        // Only the first construction claims the singleton. A later construction, for example from
        // main after start, would keep the existing instance, although its own setup still runs.
        if (instance == null) {
            // nötig, weil intern mehrfach Start.getInstance() aufgerufen wird
            instance = this;
        }

        try {
            // Creates the framework application first. Everything below relies on
            // JfwApplication.thisApp, so this call must stay at the top of the setup.
            new JfwApplication(args,
                    getClass(),
                    "SofTax GR 2021 JP",
                    new Locale[] {JfwApplication.PRIMARY_LOCALE, JfwApplication.SECONDARY_LOCALE},
                    getAppDataDirectory(),
                    new DefaultExceptionHandler(),
                    AppVersion.CURRENT,
                    (Window) null,
                    true);
            // Registers the tax model class and starts the bootstrap.
            // Initializer.waitForInitialization near the end of the constructor blocks until this
            // initialization is finished.
            ModelSetup.register(TaxModel.class);

            Initializer.initialize(TaxModelBootstrap.class);

            // the framework's texts and images first: the program's own (registered after) take precedence
            ResourceLoader.getInstance().registerResourceAnchor(ch.talterio.jastine.pub.resources.PubResources.class);
            // The program's own resource anchors, registered after the shared ones; the attachment
            // and validation resources follow.
            ResourceLoader.getInstance().registerResourceAnchor(ResourceAnchor.class);
            ResourceLoader.getInstance().registerResourceAnchor(EmptyAttachmentsHolder.class);
            ResourceLoader.getInstance().registerResourceAnchor(ValidationResources.class);
            ResourceLoader.getInstance().registerImageAnchor(ImageAnchor.class);
            ResourceLoader.getInstance().registerImageAnchor(AttachmentImageAnchor.class);

            // Path of the previous period's properties file, built as the common folder, the
            // previous period folder and the previous period name plus ".properties". The same
            // path is stored in PublicConfig just below.
            String filePath = getCommonAppDataDirectory() + "SofTax GR 2020 JP" +
                    File.separator + "SofTax GR 2020 JP" + ".properties";
            if (Utils.isNotEmpty(filePath)) {
                FileInputStream fis = null;
                try {
                    Properties jfwProperties = new Properties();
                    File propFile = new File(filePath);
                    // If the previous period's file exists and has a Locale entry, that locale
                    // becomes the JVM default. The language chosen in the previous period
                    // therefore carries over before the current properties are loaded.
                    if (propFile != null && propFile.exists()) {
                        fis = new FileInputStream(propFile);
                        jfwProperties.load(fis);
                        // Any failure while reading is swallowed by the empty catch, so a damaged
                        // or unreadable file only means the default locale stays unchanged; the
                        // stream is closed in finally.
                        Locale locale = Utils.toLocale(jfwProperties.getProperty("Locale"));
                        if (locale != null) {
                            Locale.setDefault(locale);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // Loads the program properties from the application-data folder and from the save
            // folder, both named after the framework's properties name.
            Resources.getInstance().loadProperties(
                    getAppDataDirectory() + JfwApplication.thisApp.getPropertiesName() + ".properties",
                    getSaveDirectory() + JfwApplication.thisApp.getPropertiesName() + ".properties");

            // Configuration is initialized only after the properties above have been loaded.
            Configuration.getInstance().initialize();

            // Version Vorperiode
            PublicConfig.getInstance().setProperty("jastine.pub.propfilevorperiode", filePath);

            // When the property devoptions.dryrun is present in any form, the system property
            // "dryrun" is set to "aktiv" through PropertySetter.
            PropertySetter b = new PropertySetter();
            if (Resources.getInstance().getProperties().getProperty("devoptions.dryrun") != null) {
                b.put(System.getProperties(), "dryrun", "aktiv");
            }

            // Default save folder of the current period inside the user's documents folder; the
            // next two properties point at the previous period's folder in the same place.
            PublicConfig.getInstance().setProperty("_SaveDir", Utils.getDocumentsDirectory() + "SofTax GR" +
                    File.separator + "SofTax GR 2021 JP");

            PublicConfig.getInstance().setProperty("jastine.pub.savedirvorperiode",
                    Utils.getDocumentsDirectory() + "SofTax GR" + File.separatorChar + "SofTax GR 2020 JP");
            // the import (Extras > Import...) starts in the previous period's folder
            PublicConfig.getInstance().setProperty("_ImportDir",
                    Utils.getDocumentsDirectory() + "SofTax GR" + File.separatorChar + "SofTax GR 2020 JP");

            // File type extensions of the current and the previous period. setCurrentDocument
            // migrates any file whose name ends with the previous-period extension.
            PublicConfig.getInstance().setProperty("jastine.pub.filetyp", "softaxj21");
            PublicConfig.getInstance().setProperty("jastine.pub.filetypvorperiode", "softaxj20");

            // Program name from the resources, also used for the Mac menu title below.
            JfwApplication.thisApp.setProgramName(Resources.getInstance().getString("_ProgramName"));

            if (JfwApplication.isMac()) {
                // always use the system Menu on Mac OS X (even if the current Look-and-Feel is active)
                System.setProperty("apple.laf.useScreenMenuBar", "true");
                // on Mac OS X the owner of the 'about' menu is not the programm but the system, so we must set the program name here
                System.setProperty("com.apple.mrj.application.apple.menu.about.name",
                        Resources.getInstance().getString("_ProgramName"));
                // create about and quit handlers
                JfwApplication.thisApp.setAboutAction(ActionRegistry.getAction(InfoAction.class));
                // On Mac the system application menu triggers Info and Quit, so both registry
                // actions are handed to the framework.
                JfwApplication.thisApp.setQuitAction(ActionRegistry.getAction(ExitAction.class));
            }
        }
        catch (Exception ex) {
            // Any failure during setup ends the process with status 1, since the code after this
            // block depends on the framework and resources.
            ex.printStackTrace();
            System.exit(1);
        }

        // Without a splash window the splash delay is set to 0; otherwise the splash and its
        // progress bar are passed to the framework.
        if (splash == null) {
            JfwApplication.thisApp.setSplashDelay(0);
        } else {
            JfwApplication.thisApp.setSplashWindow(splash);
            JfwApplication.thisApp.setProgressBar(progressBar);
        }

        // Invalid document settings end the program with status 1 before the main window is wired
        // up.
        if (!DocumentSettings.getInstance().isValid()) {
            JfwApplication.thisApp.exit(1);
        }

        // set AppContext
        AppContext.getInstance().reset();
        // The AppContext is reset and then wired to this host, its form listener and the workflow.
        // This happens before the main frame exists, so every later callback is routed here.
        AppContext.getInstance().setApplicationHost(this);
        AppContext.getInstance().setFormListener(this);
        AppContext.getInstance().setWorkflow(Workflow.getInstance());

        // The first getMainFrame call creates the window and its closing listener.
        JfwApplication.thisApp.setMainFrame(getMainFrame());

        // make the mainframe visible (must be done in the AWT thread)
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs on the event thread: the window is initialized, printing and navigation
                // start disabled, and the busy cursor stays on until the start runnable clears it.
                getMainFrame().initialize();
                ActionRegistry.getAction(PrintAction.class).setEnabled(false);
                setNavigationEnabled(false);
                Utils.setBusy(getMainFrame(), true);
                getMainFrame().setVisible(true);
            }
        });

        // A failed license check (the true argument is passed on to the framework) ends the
        // program with status 1.
        if (!JfwApplication.thisApp.checkLicense(true)) {
            JfwApplication.thisApp.exit(1);
        }

        // check deleteable autosave files
        new DocumentManager(new FileExport()).deleteOldAutosaves(
                UserSettings.getInstance().getInteger(PublicConfig.AUTOSAVE_KEEP_DAYS).intValue());

        // Busy cursor is cleared here and set again around the update check and the initialization
        // wait below.
        Utils.setBusy(getMainFrame(), false);

        // prüfen auf Nachladen neuer SofTax-Versionen
        if (!JfwApplication.thisApp.hasOption("noupdatecheck") &&
            UserSettings.getInstance().getBoolean("update.auto.enabled")) {
            // The update check runs only if the user setting allows it and the program was not
            // started with the noupdatecheck option.
            UpdateChecker.setEnabled(true);
            UpdateChecker.check(AppVersion.CURRENT, false);
        }

        Utils.setBusy(getMainFrame(), true);

        final String fileName;

        // The last command-line argument that names an existing path is opened. For example, with
        // arguments "-x", "a" and "b" where files a and b exist, b is opened; if none exists,
        // fileName stays null.
        if (args == null) {
            fileName = null;
        } else {
            String pathName = null;
            for (int i = 0; i < args.length; i++) {
                if (new File(args[i]).exists()) {
                    pathName = args[i];
                }
            }
            fileName = pathName;
        }
        // Start path used when a file was given: the start guidelines may be shown first, then the
        // file is opened through openFile.
        final Runnable loadFile =
            new Runnable() {
                @Override
                public void run() {
                    LOG.debug("Programm wurde durch Doppelklick auf Datei: " +
                            fileName + " gestartet.");
                    showNewsIfChanged();

                    Utils.setBusy(getMainFrame(), false);

                    // The frame's busy cursor is cleared before loading and the content pane's
                    // after it, because loadDocument handles the content pane cursor itself.
                    openFile(new File(fileName));

                    Utils.setBusy(getMainFrame().getContentPane(), false);
                }
            };

        // Start path used without a file: guidelines, menus disabled because no return is open,
        // then a restore offer if DocumentManager finds an autosave.
        final Runnable showNews =
            new Runnable() {
                @Override
                public void run() {
                    showNewsIfChanged();
                    Utils.setBusy(getMainFrame(), false);
                    setMenusEnabled(false);

                    // findAutosave returns null when there is nothing to restore; only a
                    // RestoreInfo leads to restoreAutosave.
                    RestoreInfo restoreInfo = new DocumentManager().findAutosave(getMainFrame());
                    if (restoreInfo != null) {
                        restoreAutosave(restoreInfo);
                    }
                }
            };

        final Runnable startProgram;

        // Exactly one of the two runnables is chosen, depending on whether a usable path was
        // found.
        if (fileName != null) {
            startProgram = loadFile;
        } else {
            startProgram = showNews;
        }

        Utils.setBusy(getMainFrame(), true);

        // Blocks this thread until the model bootstrap started above has finished, so the chosen
        // start runnable never runs against a model that is not ready.
        Initializer.waitForInitialization();

        Utils.setBusy(getMainFrame(), false);

        // Swing runs invokeLater tasks in order, so this start task runs after the task queued
        // earlier that makes the main window visible.
        SwingUtilities.invokeLater(startProgram);
    }

    /**
     * Saves with the migrator and the document settings. After a successful save the title and the
     * file menu are rebuilt, because getFileMenu rebuilds the recent-files list on every call. The
     * busy cursor is cleared on both outcomes.
     */
    public boolean saveDocument(TaxDocument newDocument) {
        Utils.setBusy(getMainFrame().getContentPane(), true);

        if (new DocumentManager(new FileExport(), new TaxModelMigrator(), DocumentSettings.getInstance())
                .save(newDocument)) {
            updateTitle();
            // Liste der zuletzt verwendeten Dateien aktualisieren
            getFileMenu();

            Utils.setBusy(getMainFrame().getContentPane(), false);
            return true;
        } else {
            Utils.setBusy(getMainFrame().getContentPane(), false);
            return false;
        }
    }

    /**
     * Opens the given document through a DocumentManager without migrator. On success it refreshes
     * the title and the recent-files list like saveDocument; the result tells whether opening
     * succeeded.
     */
    public boolean openDocument(TaxDocument newDocument) {
        Utils.setBusy(getMainFrame().getContentPane(), true);
        if (new DocumentManager(new FileExport(), DocumentSettings.getInstance()).open(newDocument)) {
            updateTitle();
            // Liste der zuletzt verwendeten Dateien aktualisieren
            getFileMenu();

            Utils.setBusy(getMainFrame().getContentPane(), false);
            return true;
        } else {
            Utils.setBusy(getMainFrame().getContentPane(), false);
            return false;
        }
    }

    /**
     * Loads the file at aFilename into a fresh document, which is a copy of the current one if a
     * return is open. The document becomes current only on success.
     */
    public boolean exportDocument(String aFilename) {
        DocumentManager theExport = null;
        TaxDocument newDocument = null;
        Utils.setBusy(getMainFrame().getContentPane(), true);
        newDocument = createNewDocument();
        newDocument.setExportPath(aFilename);
        // When previous-period files are allowed, the manager is also given the previous-period
        // type with extension softaxj20, so such files can be loaded.
        if (isPreviousPeriodEnabled()) {
            DocumentType docTypeVorperiode = new DocumentType("softaxj20", "_DateitypBeschreibung");
            theExport = new DocumentManager(new FileExport(), new TaxModelMigrator(),
                    DocumentSettings.getInstance(), docTypeVorperiode);
        } else {
            theExport = new DocumentManager(new FileExport(), new TaxModelMigrator(),
                    DocumentSettings.getInstance());
        }
        if (theExport.load(newDocument)) {
            setCurrentDocument(newDocument);
            Utils.setBusy(getMainFrame().getContentPane(), false);
            return true;
        } else {
            // On failure the new document is discarded unless it is the current one. Validation
            // warnings are then restored, because createNewDocument cleared them.
            if (!newDocument.equals(getCurrentDocument())) {
                newDocument.discard();
            }
            ValidatorManager.getInstance().getWarnings().restore();
            Utils.setBusy(getMainFrame().getContentPane(), false);
            return false;
        }
    }

    /**
     * Delegates to DocumentManager.check with the file export and the document settings.
     */
    public boolean checkDocument(TaxDocument newDocument) {
        return new DocumentManager(new FileExport(), DocumentSettings.getInstance()).check(newDocument);
    }

    /**
     * Sets the field to null only; unlike setCurrentDocument, it changes neither the view, the
     * menus, the listeners nor the autosave.
     */
    public void clearCurrentDocument() {
        currentDocument = null;
    }

    /**
     * Returns the instance.
     */
    public static synchronized Start getInstance() {
        // Creates the instance lazily with no arguments, splash or progress bar. The flag is set
        // around the construction, and a call that arrives while it is set and the instance is
        // still null throws.
        if (instance == null) {
            if (creatingInstance)
                throw new RuntimeException("Start.getInstance darf innerhalb des Konstruktors von Start nicht aufgerufen werden.");

            creatingInstance = true;
            instance = new Start(null, null, null, null);
            creatingInstance = false;
        }
        return instance;
    }

    /**
     * Launcher entry point with a splash window and progress bar; calls made after the instance
     * exists do nothing.
     */
    public static void start(String[] args, JWindow splash, JProgressBar progressBar) {
        if (instance == null) {
            instance = new Start(args, null, splash, progressBar);
        }
    }

    /**
     * Returns the current document.
     */
    public TaxDocument getCurrentDocument() {
        return currentDocument;
    }

    /**
     * The private-note action is fetched from the registry once and then cached in a static field.
     */
    public static BaseAction getNotesAction() {
        if (notesAction == null) {
            notesAction = ActionRegistry.getAction(PrivateNoteAction.class);
        }
        return notesAction;
    }

    /**
     * Sets the current document to be edited.
     *
     * @param aDocument the document which should be used as current document. <b>Can be <b>null</b>.</b>
     */
    public void setCurrentDocument(TaxDocument aDocument) {
        // isDocSet decides whether setMenusEnabled enables or disables the document menus at the
        // end of the method.
        boolean isDocSet = false;

        boolean changed = false;

        // The old document is detached first: its model stops notifying documentListener and its
        // autosave is stopped, so neither keeps acting on a document that is no longer shown.
        if (currentDocument != null) {
            if (currentDocument.getModel() != null) {
                currentDocument.getModel().removeDocumentListener(documentListener);
            }

            new DocumentManager(new FileExport(), new TaxModelMigrator(), DocumentSettings.getInstance())
                    .stopAutosave(currentDocument);
        }
        currentDocument = aDocument;
        // With no document, validation warnings are cleared before the refresh, so no messages
        // from the old return remain.
        if (currentDocument == null) {
            ValidatorManager.getInstance().getWarnings().clear();
        }
        ValidatorManager.getInstance().getWarnings().refresh();
        if (currentDocument != null) {
            // Remembers whether the loaded model already had unsaved changes, so that state
            // survives the steps below.
            changed = currentDocument.getModel().isDirty();
            AppContext.getInstance().setModel(currentDocument.getModel());
            // ein Dokument der Vorperiode wird in die aktuelle Periode übernommen
            if (aDocument.getFile() != null && aDocument.getFile().getName().toLowerCase().endsWith("softaxj20")) {
                TaxDocument tempDocument = currentDocument.migrate();
                currentDocument.close();
                currentDocument = null;
                currentDocument = tempDocument;
                // A migrated return always counts as changed, since it has not yet been saved in
                // the current format.
                changed = true;
                AppContext.getInstance().setModel(currentDocument.getModel());
            }
            // Autosave starts for the document that is finally current, which is the migrated one
            // if migration happened.
            new DocumentManager(new FileExport(), new TaxModelMigrator(), DocumentSettings.getInstance())
                    .startAutosave(currentDocument);
            // Restores the change state that was captured before, or sets it after a migration, by
            // marking the model changed and dirty.
            if (changed) {
                currentDocument.getModel().setChanged();
                currentDocument.getModel().setDirty(true);
            }
            AppContext.getInstance().getLocaleSettings().setLocale(Resources.getInstance().getLocale());
            // The locale comes from the resources, then the view is given the document and the
            // form panel refreshed; the start panel is hidden and the viewer shown.
            getMainFrame().getDocumentView().setDocument(currentDocument);
            getMainFrame().getFormPanel().refresh();
            isDocSet = true;
            getMainFrame().setStartPanelVisible(false);
            setViewerVisible(true);
        } else {
            // Without a document the view and the AppContext model are emptied and the start panel
            // is shown.
            getMainFrame().getDocumentView().setDocument(null);
            AppContext.getInstance().setModel(null);
            isDocSet = false;
            getMainFrame().setStartPanelVisible(true);
        }
        // Removing before adding keeps documentListener from being registered twice when the same
        // document is set again. The direct call validates the new model at once.
        if ((currentDocument != null) && (currentDocument.getModel() != null)) {
            currentDocument.getModel().removeDocumentListener(documentListener);
            currentDocument.getModel().addDocumentListener(documentListener);
            documentListener.onFinishedUpdatingSubtree();
        }

        // Navigation always ends disabled here, even if the listener call above did nothing; the
        // title, the file menu and the whole menu bar are then rebuilt and enabled or disabled to
        // match.
        setNavigationEnabled(false);
        updateTitle();
        getFileMenu();
        getMenuBar();
        setMenusEnabled(isDocSet);
    }

    /**
     * Creates a new document
     *
     * @return the new document.
     */
    public TaxDocument createNewDocument() {
        // Builds a document that is not yet current: a TaxDocument based on the open one if there
        // is one, otherwise a new one whose standard-mode flag comes from the document settings.
        TaxDocument newDocument = null;
        TaxDocument oldDocument = getCurrentDocument();
        if (oldDocument != null) {
            newDocument = new TaxDocument(oldDocument);
        } else {
            boolean isHA = DocumentSettings.getInstance().isStandardMode();
            newDocument = new TaxDocument(isHA);
        }

        // Every new document gets the shared document context, and validation warnings are cleared
        // so no messages from the previous return remain.
        newDocument.setDocumentContext(AppContext.getInstance().getDocumentContext());
        ValidatorManager.getInstance().getWarnings().clear();

        return newDocument;
    }

    //****************************************************************************************
    // Main
    //****************************************************************************************

    public static void main(String args[]) throws Exception {
        // Desktop entry point, which uses the launcher's splash screen and progress bar. Any
        // exception from the constructor is only logged here.
        try {
            if (instance == null) {
                instance = new Start(args, null, JfwLauncher.getSplashScreen(), JfwLauncher.getProgressBar());
            }
        } catch (Exception e) {
            LOG.error("Exception in main() occurred", e);
        }

    }

    //****************************************************************************************
    // Mainframe und Component-Accessors
    //****************************************************************************************

    /**
     * Returns the main frame for the application
     */
    public ApplicationWindow getMainFrame() {
        // Created once. The arguments are resource and settings keys for the title, the window
        // position, the form zoom factor and the window state.
        if (mainFrame == null) {
            mainFrame =
                new ApplicationWindow(
                    "_ProgramName",
                    "frame.coord.haupt",
                    "factor.zoom.formular",
                    "frame.state.haupt");

            mainFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent evt) {
                    // closeApplication(true) runs only when the framework is not already closing,
                    // so the window closing during exit does not ask about saving a second time.
                    if (!JfwApplication.thisApp.isClosing()) {
                        closeApplication(true);
                    }
                }
            });
        }
        return mainFrame;
    }

    /**
     * Updates the title of the mainFrame according to the current document
     */
    public void updateTitle() {
        // Title layout, for example: description "App", file "firma.softaxj21", form title
        // "Bilanz", page 2 and _Seite resolving to "Seite" give "App - firma.softaxj21 - Bilanz
        // Seite 2". Without a document the title is only "App - ".
        String newTitle = JfwApplication.thisApp.getDescription() + " - ";
        String file;
        String client = "";
        String pageTitle = "";
        TaxDocument currentDocument = getCurrentDocument();
        if (currentDocument != null) {
            if (getCurrentDocument().getFile() != null) {
                file = currentDocument.getFile().getName();
            } else {
                // A document that has never been saved has no file, so the resource text
                // _neuerMandant takes the place of the file name.
                file = Resources.getInstance().getString("_neuerMandant");
            }
            if (AppContext.getInstance().getCurrentPage() != null) {
                client =
                    " - " + AppContext.getInstance().getCurrentPage().getFormElement().getDefinition().getTitle();
            }
            if (AppContext.getInstance().getCurrentPage() != null) {
                pageTitle = " " + Resources.getInstance().getString("_Seite") + " "
                        + AppContext.getInstance().getCurrentPage().getPageNumber();
            }
            newTitle += file + client + pageTitle;
            getMainFrame().setTitle(newTitle);
        } else {
            getMainFrame().setTitle(newTitle);
        }
        // The status bar is refreshed on every title change, so it follows document and page
        // changes too.
        updateStatusBar();
    }

    /**
     * Aktualisiert die Statusbar gemäss AppContext
     *
     */
    public void updateStatusBar() {
        // Uses the statusBar field directly, so getStatusBar must have created it before the first
        // call.
        statusBar.reset();
        String users;
        // The workstation count is shown only when the Users value is not "1". For example, "3"
        // gives the _Workstations label followed by ": 3"; "1" gives an empty text.
        if (!"1".equals(LicenseInfo.getInstance().getValue("Users"))) {
            users = Resources.getInstance().getLabel("_Workstations") + ": " +
                    LicenseInfo.getInstance().getValue("Users");
        } else {
            users = "";
        }
        statusBar.setInfo(
                getClientNameAndCity(),
                LicenseInfo.getInstance().getValue("Licensee"),
                getLicenseText(),
                users);

        if (
                (getCurrentDocument() != null) &&
                getCurrentDocument().getModel() != null
        ) {

            // Completion date of the return, written by markCompleted. A date shows it in the
            // status bar; null removes the completion text.
            DateValue steAbschliessen =
                    getCurrentDocument().
                        getModel().
                        getElement("StaticElements").
                        getElement("MDT_DSterkAbgeschlossen").
                        getDate();

            if (steAbschliessen != null) {
                getStatusBar().setCompletionInfo(
                        Resources.getInstance().getLabel("steAbschliessen.steuererklaerungAbgeschlossen") + " " +
                        steAbschliessen.format(DateValue.getDefaultFormat()));
            } else {
                getStatusBar().setCompletionInfo(null);
            }
        } else {
            getStatusBar().setCompletionInfo(null);
        }
    }

    public String getClientNameAndCity() {
        if (getCurrentDocument() != null) {
            // Reads the name and head office through the AppContext static elements, not through
            // the current document's model.
            String cname =
                AppContext.getInstance().getStaticElements().getElement("MDT_CFirmaGenaueBezeichnung1").getString();
            String cort =
                AppContext.getInstance().getStaticElements().getElement("MDT_COrtHauptsitz").getString();

            // The firm's name and its head office, e.g. "Alpina Holz AG, Chur"; if either is null,
            // the result is null.
            if (cname != null &&
                    cort != null) {
                return cname + ", " + cort;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the statusBar.
     * @return StatusBar
     */
    public StatusBar getStatusBar() {
        // Created on first use; updateStatusBar relies on this getter having been called before.
        if (statusBar == null) {
            statusBar = new StatusBar();
        }
        return statusBar;
    }

    /**
     * Scroll pane that shows the current form page. It has a 7-pixel border at top and left and
     * scrolls 50 pixels per step in both directions.
     */
    public AppScrollPane getContentScrollPane() {
        if (contentScrollPane == null) {
            contentScrollPane = new AppScrollPane();
            contentScrollPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 0, 0));
            contentScrollPane.getVerticalScrollBar().setUnitIncrement(50);
            contentScrollPane.getHorizontalScrollBar().setUnitIncrement(50);
            contentScrollPane.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent evt) {
                    // When the zoom is set to fit the width, every resize applies zoom 0.0 again,
                    // so the page follows the new width.
                    if (isFitToWidth()) {
                        zoomTo(0.0);
                    }
                }
            });
        }
        return contentScrollPane;
    }

    //**************************************************************************

    public BaseDialog createWindowHelper(Window frame) {
        // Chooses the owner for the dialog helper: the given frame or dialog, or the main window
        // for any other window or null.
        if (frame instanceof Frame) {
            return new DialogHelper((Frame) frame);
        }

        if (frame instanceof Dialog) {
            return new DialogHelper((Dialog) frame);
        }

        return new DialogHelper(getMainFrame());
    }

    /**
     * The page viewer starts with the main window's current zoom factor.
     */
    public ZoomDialog createPageViewer() {
        return new ZoomDialog(
                getMainFrame(),
                getMainFrame().getZoomFactor());
    }

    public BaseDialog createDefaultHelper() {
        return new ClosingDialog();
    }

    //**************************************************************************
    // Menubar und MenuItems
    //**************************************************************************

    /**
     * Returns the menuBar.
     * @return MenuBar
     */
    public MenuBar getMenuBar() {
        // The first call creates the bar. Later calls clear the open menu selection, detach all
        // items from their actions, remove every menu and forget the lazily built menus, so they
        // are created anew below.
        if (menuBar == null) {
            menuBar = new MenuBar();
        } else {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            for (int i = 0; i < menuBar.getMenuCount(); i++) {
                clearMenu((AppMenu) menuBar.getMenu(i));
            }
            menuBar.removeAll();
            editMenu = null;
            viewMenu = null;
            taxMenu = null;
            attachmentsMenu = null;
            toolsMenu = null;
            helpMenu = null;
        }

        // fileMenu and formsMenu are not reset above, because their getters rebuild their content
        // on every call.
        menuBar.add(getFileMenu());
        menuBar.add(getEditMenu());
        menuBar.add(getViewMenu());
        menuBar.add(getFormsMenu());
        // The tax calculation menu is left out when the workflow's current code is "HE".
        if (!Workflow.getInstance().currentCode().equals("HE")) {
            menuBar.add(getTaxMenu());
        }
        menuBar.add(getAttachmentsMenu());
        menuBar.add(getToolsMenu());
        menuBar.add(getHelpMenu());
        menuBar.revalidate();
        return menuBar;
    }

    /**
     * Enables/Disables the menus.
     */
    public void setMenusEnabled(boolean anEnable) {
        // File
        ActionRegistry.getAction(SaveAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(SaveAsAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(CloseAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(PrintAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(UploadAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(DeleteFormAction.class).setEnabled(anEnable);
        // Edit
        getEditMenu().setEnabled(anEnable);
        // Every item of the edit menu follows anEnable except Undo and Redo, which keep their own
        // enabled state.
        for (Component component : getEditMenu().getMenuComponents()) {
            if (component instanceof AppMenuItem &&
                !(((AppMenuItem) component).getAction() instanceof UndoAction) &&
                !(((AppMenuItem) component).getAction() instanceof RedoAction)) {
                component.setEnabled(anEnable);
            }
        }
        // View
        getViewMenu().setEnabled(anEnable);
        // Every component of the view, forms, tax and attachments menus, separators included, is
        // switched together with its menu. getTaxMenu is called here even when the menu bar does
        // not show that menu.
        Component[] components = getViewMenu().getMenuComponents();
        for (Component component : components) {
            component.setEnabled(anEnable);
        }
        // Formulas
        getFormsMenu().setEnabled(anEnable);
        components = getFormsMenu().getMenuComponents();
        for (Component component : components) {
            component.setEnabled(anEnable);
        }
        // Tax
        getTaxMenu().setEnabled(anEnable);
        components = getTaxMenu().getMenuComponents();
        for (Component component : components) {
            component.setEnabled(anEnable);
        }
        // Attachments
        getAttachmentsMenu().setEnabled(anEnable);
        components = getAttachmentsMenu().getMenuComponents();
        for (Component component : components) {
            component.setEnabled(anEnable);
        }
        // Tools
        getCalcMenuItem().setEnabled(anEnable);
        // Actions that live outside the menus handled above, such as tool bar buttons and Extras
        // items, are switched one by one.
        ActionRegistry.getAction(PrintBlankAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(RepresentationAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(DeadlineExtensionAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(FinishDeclarationAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(AllPagesAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(NewAction.class).setEnabled(anEnable);
        getZoomControl().setEnabled(anEnable);
        ActionRegistry.getAction(HistoryBackAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(HistoryForwardAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(FormsOverviewAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(RefreshViewAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(AddAttachmentAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(HistoryBackAction.class).setEnabled(anEnable);
        ActionRegistry.getAction(HistoryForwardAction.class).setEnabled(anEnable);
        // Switches the page action for each page number from 1 to pageCount.
        for (int index = 1; index <= pageCount; index++) {
            ActionRegistry.createAction(PageAction.class, new Integer(index)).setEnabled(anEnable);
        }
        ActionRegistry.getAction(PrivateNoteAction.class).setEnabled(anEnable);
    }

    /**
     * Recurses into submenus and detaches every item from its action before removing it, so the
     * shared registry actions no longer refer to items that are dropped.
     */
    private void clearMenu(AppMenu menu) {
        for (int j = 0; j < menu.getMenuComponentCount(); j++) {
            Component comp = menu.getMenuComponent(j);
            if (comp instanceof AppMenuItem) {
                ((AppMenuItem) comp).setAction(null);
            } else if (comp instanceof AppMenu) {
                clearMenu((AppMenu) comp);
            }
        }
        menu.removeAll();
    }

    /**
     * Rebuilt on every call, so the recent-files list at the end reflects the latest state.
     * saveDocument, openDocument and setCurrentDocument call it only for this rebuild.
     */
    public AppMenu getFileMenu() {
        if (fileMenu != null) {
            clearMenu(fileMenu);
        } else {
            fileMenu = new AppMenu("_menuDatei");
        }

        fileMenu.add(new AppMenuItem(ActionRegistry.getAction(NewAction.class)));

        fileMenu.addSeparator();

        fileMenu.add(new AppMenuItem(ActionRegistry.getAction(StartDialogAction.class)));
        fileMenu.add(new AppMenuItem(ActionRegistry.getAction(OpenAction.class)));
        fileMenu.add(new AppMenuItem(ActionRegistry.getAction(CloseAction.class)));

        fileMenu.addSeparator();

        fileMenu.add(new AppMenuItem(ActionRegistry.getAction(SaveAction.class)));
        fileMenu.add(new AppMenuItem(ActionRegistry.getAction(SaveAsAction.class)));

        fileMenu.addSeparator();
        fileMenu.addSeparator();

        fileMenu.add(new AppMenuItem(ActionRegistry.getAction(PrintAction.class)));
        fileMenu.add(new AppMenuItem(ActionRegistry.getAction(UploadAction.class)));

        fileMenu.addSeparator();

        fileMenu.add(new AppMenuItem(ActionRegistry.getAction(ExitAction.class)));

        fileMenu.addSeparator();

        // zuletzt verwendete Dateien
        if (UserSettings.getInstance().getBoolean(PublicConfig.RECENT_FILES_ENABLED)) {
            // Numbering starts at 1. The third entry, for example, reads "3. name", and its
            // mnemonic is the first digit of the number, so a tenth entry would also get '1'. The
            // action receives the label and the absolute path.
            ArrayList lastFiles = RecentFiles.getInstance().getFiles();
            if (lastFiles != null) {
                fileMenu.addSeparator();
                for (int ii = 1; ii <= lastFiles.size(); ii++) {
                    RecentFile lf = (RecentFile) lastFiles.get(ii - 1);
                    AppMenuItem item = new AppMenuItem(
                            ActionRegistry.createAction(RecentFileAction.class,
                                    new String[]{
                                            ii + ". " + lf.getName(),
                                            lf.getFile().getAbsolutePath()}));
                    item.setMnemonic(Integer.toString(ii).charAt(0));
                    fileMenu.add(item);
                }
            }
        }
        return fileMenu;
    }

    /**
     * Returns the editMenu.
     *
     * @return editMenu
     */
    public AppMenu getEditMenu() {
        // Built once. Turning off verification of the focused input lets clicks on these items
        // work without first running the input verifier of the field that has focus; cut, copy,
        // paste and delete get fresh actions from createAction.
        if (editMenu == null) {
            editMenu = new AppMenu("_menuBearbeiten");
            editMenu.setVerifyInputWhenFocusTarget(false);

            AppMenuItem cutItem = new AppMenuItem(ActionRegistry.createAction(CutAction.class));
            cutItem.setVerifyInputWhenFocusTarget(false);
            editMenu.add(cutItem);

            AppMenuItem copyItem = new AppMenuItem(ActionRegistry.createAction(CopyAction.class));
            copyItem.setVerifyInputWhenFocusTarget(false);
            editMenu.add(copyItem);

            AppMenuItem pasteItem = new AppMenuItem(ActionRegistry.createAction(PasteAction.class));
            pasteItem.setVerifyInputWhenFocusTarget(false);
            editMenu.add(pasteItem);

            editMenu.addSeparator();
            AppMenuItem deleteItem = new AppMenuItem(ActionRegistry.createAction(DeleteAction.class));
            deleteItem.setVerifyInputWhenFocusTarget(false);
            editMenu.add(deleteItem);

            AppMenuItem deleteFormItem = new AppMenuItem(ActionRegistry.getAction(DeleteFormAction.class));
            deleteFormItem.setVerifyInputWhenFocusTarget(false);
            editMenu.add(deleteFormItem);

            editMenu.addSeparator();

            editMenu.add(new AppMenuItem(ActionRegistry.getAction(FormsOverviewAction.class)));
            editMenu.add(new AppMenuItem(ActionRegistry.getAction(ChangeTypeAction.class)));

            editMenu.addSeparator();

            editMenu.add(new AppMenuItem(ActionRegistry.createAction(CalculatorAction.class)));

            editMenu.addSeparator();

            editMenu.add(new AppMenuItem(ActionRegistry.getAction(UndoAction.class)));
            editMenu.add(new AppMenuItem(ActionRegistry.getAction(RedoAction.class)));
        }

        return editMenu;
    }

    /**
     * Returns the ansichtMenu.
     * @return AppMenu
     */
    public AppMenu getViewMenu() {
        // The five page items correspond to pageCount page actions, numbered 1 to 5 like the page
        // buttons.
        if (viewMenu == null) {
            viewMenu = new AppMenu("_menuAnsicht");

            viewMenu.add(new AppMenuItem(ActionRegistry.createAction(PageAction.class, new Integer(1))));
            viewMenu.add(new AppMenuItem(ActionRegistry.createAction(PageAction.class, new Integer(2))));
            viewMenu.add(new AppMenuItem(ActionRegistry.createAction(PageAction.class, new Integer(3))));
            viewMenu.add(new AppMenuItem(ActionRegistry.createAction(PageAction.class, new Integer(4))));
            viewMenu.add(new AppMenuItem(ActionRegistry.createAction(PageAction.class, new Integer(5))));

            viewMenu.addSeparator();

            viewMenu.add(new AppMenuItem(ActionRegistry.getAction(HistoryForwardAction.class)));
            viewMenu.add(new AppMenuItem(ActionRegistry.getAction(HistoryBackAction.class)));

            viewMenu.addSeparator();

            viewMenu.add(new AppMenuItem(ActionRegistry.getAction(ShowNavigationAction.class)));
            viewMenu.add(new AppMenuItem(ActionRegistry.getAction(ShowToolTipsAction.class)));
            viewMenu.add(new AppMenuItem(ActionRegistry.getAction(ShowFieldNumbersAction.class)));
            viewMenu.add(new AppMenuItem(ActionRegistry.getAction(ShowGridAction.class)));
        }
        return viewMenu;
    }

    /**
     * Returns the formsMenu.
     * @return AppMenu
     */
    public AppMenu getFormsMenu() {
        // Cleared and refilled on every call. The menu listener calls this getter each time the
        // menu opens, so the list matches the current document; with no document the menu stays
        // empty.
        if (formsMenu != null) {
            clearMenu(formsMenu);
        } else {
            formsMenu = new AppMenu("_menuFormulare");
            formsMenu.addMenuListener(new MenuAdapter() {
                @Override
                public void menuSelected(MenuEvent e) {
                    getFormsMenu();
                }
            });
        }
        if (getCurrentDocument() != null) {
            // The builder fills the given menu and returns it, and that return value replaces the
            // field.
            formsMenu = (new FormsMenuBuilder()).buildMenu(formsMenu);
        }

        return formsMenu;
    }

    /**
     * Returns the taxMenu.
     * @return taxMenu
     */
    public AppMenu getTaxMenu() {
        // Built once with the single tax calculation item; getMenuBar leaves it out in the "HE"
        // case.
        if (taxMenu == null) {
            taxMenu = new AppMenu("_menuSteuerberechnung");
            taxMenu.add(new AppMenuItem(ActionRegistry.getAction(TaxCalculationAction.class)));
        }
        return taxMenu;
    }

    /**
     * Returns the toolsMenu.
     * @return toolsMenu
     */
    public AppMenu getToolsMenu() {
        // Built once. The calculation toggle item is the same object whose state setPreviewMode
        // changes.
        if (toolsMenu == null) {
            toolsMenu = new AppMenu("_menuExtras");
            toolsMenu.add(new AppMenuItem(ActionRegistry.getAction(PrintBlankAction.class)));

            toolsMenu.addSeparator();

            toolsMenu.add(getCalcMenuItem());

            toolsMenu.addSeparator();

            toolsMenu.add(new AppMenuItem(ActionRegistry.getAction(ImportAction.class)));
            toolsMenu.add(new AppMenuItem(ActionRegistry.getAction(ListSterkAction.class)));

            toolsMenu.addSeparator();

            toolsMenu.add(new AppMenuItem(ActionRegistry.getAction(RepresentationAction.class)));
            toolsMenu.add(new AppMenuItem(ActionRegistry.getAction(DeadlineExtensionAction.class)));
            toolsMenu.add(new AppMenuItem(ActionRegistry.getAction(OptionsAction.class)));

            toolsMenu.add(new AppMenuItem(ActionRegistry.getAction(FinishDeclarationAction.class)));

            toolsMenu.add(new AppMenuItem(ActionRegistry.getAction(PrivateNoteAction.class)));
        }

        return toolsMenu;
    }

    /**
     * Help, law codes, guidelines and Info are built once; the items use the shared registry
     * actions.
     */
    public AppMenu getHelpMenu() {
        if (helpMenu == null) {
            helpMenu = new AppMenu("_menuHilfe");
            helpMenu.add(new AppMenuItem(ActionRegistry.getAction(HelpAction.class)));
            helpMenu.add(new AppMenuItem(ActionRegistry.getAction(LawCodesAction.class)));
            helpMenu.add(new AppMenuItem(ActionRegistry.getAction(GuidelinesAction.class)));
            helpMenu.addSeparator();
            helpMenu.add(new AppMenuItem(ActionRegistry.getAction(InfoAction.class)));
        }

        return helpMenu;
    }

    /**
     * Built once with the add and open attachment actions.
     */
    public AppMenu getAttachmentsMenu() {
        if (attachmentsMenu == null) {
            attachmentsMenu = new AppMenu("_menuAttachments");
            attachmentsMenu.add(new AppMenuItem(ActionRegistry.getAction(AddAttachmentAction.class)));
            attachmentsMenu.add(new AppMenuItem(ActionRegistry.getAction(OpenAttachmentsAction.class)));
        }
        return attachmentsMenu;
    }

    /**
     * Creates an action titled after the form that navigates to page 1 of that form by its id,
     * with the busy cursor shown on the content pane during navigation.
     */
    public BaseAction createFormulaAction(final FormElement aFormElem) {
        BaseAction action =
            new BaseAction(aFormElem.getTitle()) {
                @Override
                public void perform(ActionEvent aEvent) {
                    Utils.setBusy(
                            Start.getInstance().getMainFrame().getContentPane(), true);
                    NavigationRequest action =
                        new NavigationRequest(1, aFormElem.getId(), 1);
                    AppContext.getInstance().getNavigationController().navigate(null, action);
                    Utils.setBusy(
                            Start.getInstance().getMainFrame().getContentPane(), false);
                }
            };

        return action;
    }

    //**************************************************************************
    // ToolBars
    //**************************************************************************

    /**
     * Returns the panel of the main tool bar.
     * @return ToolBarPanel
     */
    public ToolBarPanel getMainToolBarPanel() {
        // Built only on the first call. The panel it creates is stored in toolBarPanel, which
        // getCompactToolBarPanel also uses, so whichever getter runs first determines the layout.
        if (mainToolBar == null) {
            mainToolBar = new ToolBar();
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(UndoAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(RedoAction.class)));
            // The undo support is given the same registry actions that the tool bar buttons use.
            UndoSupport.getInstance().setUndoAction(ActionRegistry.getAction(UndoAction.class));
            UndoSupport.getInstance().setRedoAction(ActionRegistry.getAction(RedoAction.class));
            mainToolBar.addSeparator();

            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(StartDialogAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(OpenAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(SaveAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(PrintAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(UploadAction.class)));
            mainToolBar.addSeparator();

            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(FormsOverviewAction.class)));
            mainToolBar.add(getAllPagesButton());
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(NewAction.class)));
            mainToolBar.addSeparator();

            mainToolBar.add(getZoomControl());
            // Keeps the zoom box at its preferred size inside the tool bar.
            getZoomControl().setMaximumSize(getZoomControl().getPreferredSize());
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(RefreshViewAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(AddAttachmentAction.class)));
            mainToolBar.addSeparator();

            for (int index = 1; index <= pageCount; index++) {
                mainToolBar.add(getPageButton(index));
            }
            // The page buttons form one button group, so only one of them is selected at a time;
            // page 1 starts selected.
            ButtonGroup buttonGroup = new ButtonGroup();
            for (int index = 1; index <= pageCount; index++) {
                buttonGroup.add(getPageButton(index));
            }
            getPageButton(1).setSelected(true);
            mainToolBar.addSeparator();

            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(InsertRowAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(AddRowAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(DeleteRowAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(MoveRowUpAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(MoveRowDownAction.class)));
            mainToolBar.addSeparator();

            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(HistoryBackAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(HistoryForwardAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(LawCodesAction.class)));
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(HelpAction.class)));
            // The glue pushes the private-note button to the far end of the tool bar.
            mainToolBar.add(Box.createHorizontalGlue());
            mainToolBar.add(new ToolBarButton(ActionRegistry.getAction(PrivateNoteAction.class)));
            toolBarPanel = new ToolBarPanel(new BorderLayout());
            toolBarPanel.add(mainToolBar);
        }
        return toolBarPanel;
    }

    //**************************************************************************

    public ToolBarPanel getCompactToolBarPanel() {
        // Compact variant that places the smaller tool bars side by side, starting at the leading
        // edge; it is built only if no panel exists yet.
        if (toolBarPanel == null) {
            toolBarPanel = new ToolBarPanel(new FlowLayout(FlowLayout.LEADING));
            toolBarPanel.add(getFileToolBar());
            toolBarPanel.add(getEditToolBar());
            toolBarPanel.add(getFormsToolBar());
            toolBarPanel.add(getZoomToolBar());
            toolBarPanel.add(getHelpToolBar());
            toolBarPanel.add(getViewToolBar());
        }

        return toolBarPanel;
    }

    /**
     * File tool bar with start dialog, open, save and, after a separator, print.
     */
    public ToolBar getFileToolBar() {
        if (fileToolBar == null) {
            fileToolBar = new ToolBar();
            fileToolBar.add(new ToolBarButton(ActionRegistry.getAction(StartDialogAction.class)));
            fileToolBar.add(new ToolBarButton(ActionRegistry.getAction(OpenAction.class)));
            fileToolBar.add(new ToolBarButton(ActionRegistry.getAction(SaveAction.class)));
            fileToolBar.addSeparator();
            fileToolBar.add(new ToolBarButton(ActionRegistry.getAction(PrintAction.class)));
        }
        return fileToolBar;
    }
    //**************************************************************************
    public ToolBar getEditToolBar() {
        // Cut, copy and paste buttons with the same input-verification setting as the edit menu
        // items.
        if (editToolBar == null) {
            editToolBar = new ToolBar();
            ToolBarButton button1 = new ToolBarButton(ActionRegistry.createAction(CutAction.class));
            button1.setVerifyInputWhenFocusTarget(false);
            editToolBar.add(button1);
            ToolBarButton button2 = new ToolBarButton(ActionRegistry.createAction(CopyAction.class));
            button2.setVerifyInputWhenFocusTarget(false);
            editToolBar.add(button2);
            ToolBarButton button3 = new ToolBarButton(ActionRegistry.createAction(PasteAction.class));
            button3.setVerifyInputWhenFocusTarget(false);
            editToolBar.add(button3);
        }
        return editToolBar;
    }
    //**************************************************************************
    public ToolBar getFormsToolBar() {
        // Uses the same cached all-pages button as the main tool bar.
        if (formsToolBar == null) {
            formsToolBar = new ToolBar();
            formsToolBar.add(new ToolBarButton(ActionRegistry.getAction(FormsOverviewAction.class)));
            formsToolBar.add(getAllPagesButton());
            formsToolBar.add(new ToolBarButton(ActionRegistry.getAction(NewAction.class)));
        }
        return formsToolBar;
    }
    //**************************************************************************
    public ToolBar getZoomToolBar() {
        // The zoom tool bar holds the single cached zoom box.
        if (zoomToolBar == null) {
            zoomToolBar = new ToolBar();
            zoomToolBar.add(getZoomControl());
        }
        return zoomToolBar;
    }
    //**************************************************************************
    public ToolBar getViewToolBar() {
        // Uses the page buttons cached by getPageButton, grouped and with page 1 preselected, as
        // in the main tool bar.
        if (viewToolBar == null) {
            viewToolBar = new ToolBar();
            viewToolBar.add(new ToolBarButton(ActionRegistry.getAction(RefreshViewAction.class)));
            viewToolBar.addSeparator();
            for (int index = 1; index <= pageCount; index++) {
                viewToolBar.add(getPageButton(index));
            }
            ButtonGroup buttonGroup = new ButtonGroup();
            for (int index = 1; index <= pageCount; index++) {
                buttonGroup.add(getPageButton(index));
            }
            getPageButton(1).setSelected(true);
            viewToolBar.addSeparator();
            viewToolBar.add(new ToolBarButton(ActionRegistry.getAction(HistoryBackAction.class)));
            viewToolBar.add(new ToolBarButton(ActionRegistry.getAction(HistoryForwardAction.class)));
        }
        return viewToolBar;
    }
    //**************************************************************************
    public ToggleButton getPageButton(int pageIdx) {
        // pageIdx is 1-based and must lie between 1 and pageCount; other values go outside the
        // array. The button is created only once per page.
        if (pageButtons[pageIdx - 1] == null) {
            pageButtons[pageIdx - 1] =
                    new ToggleButton(ActionRegistry.createAction(PageAction.class, new Integer(pageIdx)));

            // Binds Ctrl plus the numeric keypad digit of the page, anywhere in the focused
            // window. Page 3, for example, maps to VK_NUMPAD0 + 3, which is VK_NUMPAD3.
            String mapKey = "seite" + pageIdx + "action";

            // Ctrl + Ziffernblock-Taste der Seite
            pageButtons[pageIdx - 1]
                .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(pageIdx + KeyEvent.VK_NUMPAD0, InputEvent.CTRL_MASK),
                    mapKey);

            pageButtons[pageIdx - 1]
                .getActionMap()
                .put(mapKey,
                    ActionRegistry.createAction(PageAction.class, new Integer(pageIdx)));

            // The selected icon is loaded by page number, for example "page3a.png" for page 3.
            pageButtons[pageIdx - 1].setSelectedIcon(
                    new ImageIcon(ResourceLoader.getInstance().getImage("page" + pageIdx + "a.png")));
        }
        return pageButtons[pageIdx - 1];
    }

    /**
     * Created once and shared by the main and forms tool bars; setPreviewMode sets its selection.
     */
    public ToggleButton getAllPagesButton() {
        if (allPagesButton == null) {
            allPagesButton = new ToggleButton(ActionRegistry.getAction(AllPagesAction.class));
        }
        return allPagesButton;
    }
    //**************************************************************************
    public ToolBar getHelpToolBar() {
        if (helpToolBar == null) {
            helpToolBar = new ToolBar();
            helpToolBar.add(new ToolBarButton(ActionRegistry.getAction(LawCodesAction.class)));
            helpToolBar.add(new ToolBarButton(ActionRegistry.getAction(HelpAction.class)));
        }
        return helpToolBar;
    }
    //**************************************************************************

    public void setViewerVisible(boolean isVisible) {
        // Shows or hides the form panel of the main window.
        getMainFrame().setFormPanelVisible(isVisible);
    }

    //**************************************************************************

    public void setNavigationEnabled(boolean isEnabled) {
        // Always forces the preview and jumps to the first message when enabling.
        setPreviewMode(isEnabled, true, true);
    }

    /**
     * Enabling validates first. The panel is shown and synced only if there are errors or force is
     * set; disabling hides the panel and unchecks the menu item and the all-pages button.
     */
    public void setPreviewMode(boolean isEnabled, boolean force, boolean autoNavigateToError) {
        if (isEnabled) {
            ValidatorManager.getInstance().validate();
            if (ValidatorManager.getInstance().hasErrors() || force) {
                // Opens the panel only if it is hidden, so repeated calls do not touch the toggle
                // states again.
                if (!getMainFrame().getValidationPanel().isVisible()) {
                    getMainFrame().setValidationVisible(true);
                    getCalcMenuItem().setState(true);
                    allPagesButton.setSelected(true);
                }
                if (autoNavigateToError) {
                    // zur ersten Meldung springen, Fehler vor Warnungen
                    ValidationMessages messages = ValidatorManager.getInstance().getErrors();
                    // Errors are searched first; the warnings are used only when the error list is
                    // empty.
                    if (messages != null && messages.size() > 0) {
                        HtmlElement[] links = messages.get(0).getLinks();
                        if (links != null && links.length > 0) {
                            // The target is looked up from the href without its first seven
                            // characters and its last character. For an href of length 20, that is
                            // characters 7 to 18.
                            String href = links[0].getAttribute("href").toString();
                            ValidationNavigator.navigateTo(
                                    ValidationNavigator.findTarget(
                                            href.substring(7, href.length() - 1)),
                                    messages);
                        }
                    } else {
                        ValidationMessages warnings = ValidatorManager.getInstance().getWarnings();
                        if (warnings != null && warnings.size() > 0) {
                            HtmlElement[] links = warnings.get(0).getLinks();
                            if (links != null && links.length > 0) {
                                String href = links[0].getAttribute("href").toString();
                                ValidationNavigator.navigateTo(
                                        ValidationNavigator.findTarget(
                                                href.substring(7, href.length() - 1)),
                                        warnings);
                            }
                        }
                    }
                }
            }
        } else {
            getMainFrame().setValidationVisible(false);
            getCalcMenuItem().setState(false);
            allPagesButton.setSelected(false);
        }
    }

    //**************************************************************************

    /**
     * Behandelt übergebene Dateien als Import.
     * @param aFile
     */
    public void handleDroppedFiles(File[] aFile) {
        // When the document manager refuses an import, all pages are closed and the start panel is
        // shown, and nothing is imported.
        if (!new DocumentManager(new FileExport(), DocumentSettings.getInstance()).canImport()) {
            resetDocumentView();
            return;
        }
        // The current document is closed only if saving is disabled, or if both are true: a page
        // is open and the save question was not cancelled, and saving is disabled or the save
        // asked for succeeded.
        if (
                (
                        !ActionRegistry.getAction(SaveAction.class).isEnabled()
                        ||
                        (
                         AppContext.getInstance().getCurrentPage() != null
                         &&
                         Workflow.getInstance().confirmSave()
                        )
                ) &&
                (
                        !ActionRegistry.getAction(SaveAction.class).isEnabled() ||
                        Workflow.getInstance().saveAndReturn()
                )
        ) {
            AppContext.getInstance().closeAllPages();
            setCurrentDocument((TaxDocument) null);
        }

        // Cleans up through the document manager before importing; the Importer starts from the
        // given files, or from its own default when the array is null.
        new DocumentManager(new FileExport()).cleanUp();
        Importer importer;
        if (aFile != null) {
            importer = new Importer(aFile);
        } else {
            importer = new Importer();
        }
        // Four outcomes: no files and no multiple documents, or document type 0, clear the
        // document and open the class for code 1. Type 1 with one document is imported and opens
        // the class for code 13. Anything else is imported, then the document is cleared and code
        // 1 is opened.
        if (!importer.hasFiles() && !importer.multipleDocuments) {
            setCurrentDocument((TaxDocument) null);
            resetDocumentState();
            Workflow.getInstance().openClass(Workflow.getInstance().classNameForCode(1));
        } else if (0 == importer.getDocumentType()) {
            setCurrentDocument((TaxDocument) null);
            resetDocumentState();
            Workflow.getInstance().openClass(Workflow.getInstance().classNameForCode(1));
        } else if (1 == importer.getDocumentType() && !importer.multipleDocuments) {
            importer.runImport();
            resetDocumentState();
            Workflow.getInstance().openClass(Workflow.getInstance().classNameForCode(13));
        } else {
            importer.runImport();
            setCurrentDocument((TaxDocument) null);
            resetDocumentState();
            Workflow.getInstance().openClass(Workflow.getInstance().classNameForCode(1));
        }
    }

    /**
     * Deletes autosaves older than the configured number of days and starts autosave for whatever
     * document is current now, which can be null.
     */
    private void resetDocumentState() {
        new DocumentManager(new FileExport()).deleteOldAutosaves(
                UserSettings.getInstance().getInteger(PublicConfig.AUTOSAVE_KEEP_DAYS).intValue());
        new DocumentManager(new FileExport()).startAutosave(Start.getInstance().getCurrentDocument());
    }

    /**
     * Druckt die Vorschau
     */
    public void printPages(LinkedList targetForms,
                           final boolean isPreview,
                           boolean isInput) {
        // Prepares the shared PDF document with today's date, the given forms and no overlay, then
        // makes it the printer job's source of pages.
        final PdfDocument pdfDocument = AppContext.getInstance().getPdfDocument();

        // The PDF document is put into print mode with this date, these forms and no overlay before
        // the printer job uses it as its Pageable.
        pdfDocument.setDate(new ch.talterio.jfw.data.date.JfwDate());
        pdfDocument.setForms(targetForms.iterator());
        pdfDocument.setOverlayMode(TaxPageable.OVERLAY_NONE);

        pdfDocument.setPreviewMode(false);
        pdfDocument.setPreview(isPreview);

        final PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setPageable(pdfDocument);

        // Job name from a generated id ending in ".pdf", one copy, all pages, A4 paper, printed on
        // one side.
        final PrintRequestAttributeSet attributes =
            new HashPrintRequestAttributeSet();
        attributes.add(
                new JobName(IdGenerator.createId(".pdf"),
                Resources.getInstance().getLocale()));
        attributes.add(new Copies(1));
        attributes.add(new PageRanges(1, Integer.MAX_VALUE));
        attributes.add(MediaSizeName.ISO_A4);
        attributes.add(Sides.ONE_SIDED);
        boolean success;
        // Mac uses the system print dialog without the attribute set; other platforms pass the
        // attributes into the dialog. Cancelling the dialog prints nothing.
        if (JfwApplication.isMac()) {
            // use default print dialog on Mac OS X
            success = printerJob.printDialog();
        } else {
            success = printerJob.printDialog(attributes);
        }
        if (success) {
            final ProgressModel progressModel = new ProgressModel() {
                {
                    // Progress range: the page count in preview mode, otherwise twice the page
                    // count, because every page is rendered and then printed. Six pages, for
                    // example, give a maximum of 12.
                    int maxTop;
                    if (pdfDocument.isPreviewMode()) {
                        maxTop = pdfDocument.getNumberOfPages();
                    } else {
                        // render and print (twice the pages)
                        maxTop = pdfDocument.getNumberOfPages() * 2;
                    }
                    pdfDocument.addProgressListener(this);
                    setValue(maxTop);
                }

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Passes every progress event from the PDF document on to this model's own
                    // listeners, which include the status dialog.
                    getListeners().fire(
                            this,
                            evt.getPropertyName(),
                            evt.getOldValue(),
                            evt.getNewValue());
                }
            };
            final PrintStatusDialog statusDialog = new PrintStatusDialog(
                    getMainFrame(),
                    printerJob,
                    progressModel);
            printThread = new WorkerThread() {
                @Override
                public void run() {
                    boolean success = false;
                    // Printing: the job runs only when a print service is chosen; a cancelled job
                    // gives an information message, while a printer error gives an error message
                    // and ends the thread.
                    if (!isPreview) {
                        try {
                            if (printerJob.getPrintService() != null) {
                                printerJob.print(attributes);
                                success = true;
                            }
                        } catch (PrinterAbortException e) {
                            // nicht als Fehler auswerten
                            MessageBox.showInfo(
                                    getMainFrame(),
                                    "_ProgramName",
                                    "_druckAbbruch");
                        } catch (PrinterException e) {
                            MessageBox.showError(
                                    getMainFrame(),
                                    "_ProgramName",
                                    "_druckProblem");
                            return;
                        } finally {
                            // The finally block also runs after the return in the catch above, so
                            // the status dialog is always closed, on the event thread. The success
                            // message appears only after an actual print.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    statusDialog.close();
                                }
                            });
                            if (success) {
                                MessageBox.showInfo(
                                        getMainFrame(),
                                        "_ProgramName",
                                        "_druckErfolg");
                            }
                        }
                    } else {
                        // Preview: the pages are written into a temporary PDF that is deleted when
                        // the JVM exits; a write or file error shows the print problem message.
                        File pdfFile = null;
                        try {
                            pdfFile = File.createTempFile("SofTaxJP", ".pdf");
                            pdfFile.deleteOnExit();
                            PdfWriter.write(
                                    pdfDocument,
                                    pdfFile.getPath());
                            success = true;
                        } catch (PdfWriterException e) {
                            MessageBox.showError(
                                    getMainFrame(),
                                    "_ProgramName",
                                    "_druckProblem");
                        } catch (IOException e) {
                            MessageBox.showError(
                                    getMainFrame(),
                                    "_ProgramName",
                                    "_druckProblem");
                            return;
                        } finally {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    statusDialog.close();
                                }
                            });
                            if (success) {
                                MessageBox.showInfo(
                                        getMainFrame(),
                                        "_ProgramName",
                                        "_druckPdfErfolg");
                                // On success the file is opened in the external viewer on the
                                // event thread, after the success message.
                                final File tempFileRef = pdfFile;
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        (new ExternalViewer()).open(
                                                tempFileRef,
                                                true);
                                    }
                                });
                            }
                        }
                    }
                }
            };
            // The worker starts before the status dialog is shown, so progress events can reach
            // the dialog as soon as it opens.
            printThread.start();
            statusDialog.showDialog();
        }

    }

    /**
     * Zeigt die Start-Richtlinien, wenn sie sich geändert haben
     * oder das Anzeigen beim Start verlangt ist.
     */
    private void showNewsIfChanged() {
        // Decides whether to show the start guidelines: either their PDF for the current language
        // differs from the one last seen, or the user asked to see them at start.
        boolean startup = false;
        String newHash = null;
        String oldHash = null;
        URL fileUrl = null;
        // The show-at-start flag is read here and cleared further down on every call, so the
        // request applies to one start only.
        startup = UserSettings.getInstance().getBoolean(PublicConfig.SHOW_START_GUIDELINES);
        if ((Resources.getInstance().getLocale()).getLanguage().equals(
                Locale.GERMAN.getLanguage())) {
            oldHash = UserSettings.getInstance().getString("neuerungen.hash.de");
            fileUrl =
                JfwApplication.thisApp.getMainClass().getResource(startGuidelineGermanPdf);
        } else {
            oldHash = UserSettings.getInstance().getString("neuerungen.hash.it");
            fileUrl =
                JfwApplication.thisApp.getMainClass().getResource(startGuidelineItalianPdf);
        }
        try {
            HashCalculator dig =
                new HashCalculator();
            // The digest bytes are turned into a String for comparison with the stored value. If
            // hashing fails, newHash stays null, the guidelines are shown and null is stored.
            newHash = new String(dig.hash(fileUrl));
        } catch (NoSuchAlgorithmException | IOException e) {
            LOG.error(
            "Exception in showOrNotShowNeuerungen() occurred", e);
        }
        // flag löschen
        UserSettings.getInstance().setBoolean(
                PublicConfig.SHOW_START_GUIDELINES,
                Boolean.valueOf(false));
        // A missing stored hash, as on the first run, or a changed PDF stores the new hash for
        // this language and shows the guidelines.
        if (oldHash == null || !oldHash.equals(newHash)) {
            if ((Resources.getInstance().getLocale()).getLanguage().equals(
                    Locale.GERMAN.getLanguage())) {
                UserSettings.getInstance().setString("neuerungen.hash.de", newHash);
            } else {
                UserSettings.getInstance().setString("neuerungen.hash.it", newHash);
            }
            showStartGuidelines();
        } else {
            if (startup) {
                showStartGuidelines();
            }
        }
    }

    //**************************************************************************

    public void showStartGuidelines() {
        // Picks the German or the Italian guidelines by the resources locale. Depending on the
        // viewer setting, the PDF opens externally or in an InfoDialog whose "don't show again"
        // choice is tied to the show-at-start flag.
        URL fileUrl = null;
        if ((Resources.getInstance().getLocale()).getLanguage().equals(
                Locale.GERMAN.getLanguage())) {
            fileUrl =
                JfwApplication.thisApp.getMainClass().getResource(startGuidelineGermanPdf);
        } else {
            fileUrl =
                JfwApplication.thisApp.getMainClass().getResource(startGuidelineItalianPdf);
        }
        if (UserSettings.getInstance().getBoolean("pdf.viewer.useexternal")) {
            (new ExternalViewer()).open(
                    fileUrl,
                    true);
        } else {
            (new InfoDialog(
                getMainFrame(), "_menuItemStartRichtlinien",
                fileUrl,
                "_ShowStartRichtlinienDialogNotAgain",
                PublicConfig.SHOW_START_GUIDELINES)).showDialog();
        }
    }

    //**********************************************************************************

    /**
     * Zeigt die Anleitung zur entsprechenden Dokumentseite
     * @param aPageRef
     */
    public void showManual(CodeList aPageRef) {
        // The language comes from the AppContext locale settings here, not from the resources
        // locale used for the start guidelines.
        if ((AppContext.getInstance().getLocaleSettings().getLocale()).getLanguage()
                .equals(Locale.GERMAN.getLanguage())) {
            showManualPdf(JfwApplication.thisApp.getMainClass().getResource(guideGermanPdf), aPageRef);
        } else {
            showManualPdf(JfwApplication.thisApp.getMainClass().getResource(guideItalianPdf), aPageRef);
        }
    }

//****************************************************************************************
//  Actions
//****************************************************************************************

    public void setEditEnabled(boolean isEnabled) {
        // Only the delete-form action is switched here; onFormSelected uses it to protect the
        // workflow's own form.
        ActionRegistry.getAction(DeleteFormAction.class).setEnabled(isEnabled);
    }

    //****************************************************************************************
    // Application Handling
    //****************************************************************************************

    public boolean closeApplication(boolean checkSave) {

        // With checkSave false, no question is asked and the program exits at once.
        boolean closeNow = true;
        if (checkSave) {
            // With a return open the user is asked to save its changes; Abbrechen closes nothing,
            // but true is still returned.
            closeNow = !(ActionRegistry.getAction(SaveAction.class).isEnabled()
                    && !Workflow.getInstance().confirmSave());
            // After Ja the return is saved; a save that fails or is cancelled cancels the close and
            // returns false.
            if (closeNow
                    && ActionRegistry.getAction(SaveAction.class).isEnabled()
                    && Workflow.getInstance().wasDiscarded()
                    && !Workflow.getInstance().saveAndReturn()) {
                return false;
            }
        }
        // Closing stops the autosave of the open return, closes the guide viewer and the main
        // window, and exits with status 0.
        if (closeNow) {
            if (getCurrentDocument() != null) {
                new DocumentManager(new FileExport(), DocumentSettings.getInstance())
                        .stopAutosave(getCurrentDocument());
            }
            if (wegleitungViewer != null) {
                wegleitungViewer.close();
            }
            getMainFrame().close();
            JfwApplication.thisApp.exit(0);
        }
        return true;
    }

    //****************************************************************************************
    // Lifecycle
    //****************************************************************************************

    private void updateDirtyFlags(FormPage currentForm, String nextFormName) {
        // Recalculates the model when leaving the KF or LA form and when going to KF. Leaving LA
        // for KF, for example, recalculates twice.
        if (currentForm != null) {
            // The change state is captured before recalculating and restored afterwards, so a
            // recalculation alone does not make the return look edited.
            boolean isDirty = AppContext.getInstance().getModel().hasChanged();
            if ("KF".equals(currentForm.getFormElement().getDefinition().getCode())) {
                ((TaxModel) AppContext.getInstance().getModel()).recalculate();
            }
            if ("LA".equals(currentForm.getFormElement().getDefinition().getCode())) {
                ((TaxModel) AppContext.getInstance().getModel()).recalculate();
            }
            if ("KF".equals(nextFormName)) {
                ((TaxModel) AppContext.getInstance().getModel()).recalculate();
            }

            // keep the original document state
            if (isDirty) {
                AppContext.getInstance().getModel().setChanged();
            } else {
                AppContext.getInstance().getModel().clearChanged();
            }
        }
    }

    /**
     * Called before the next form is loaded: the busy cursor goes on and viewportLoading is set,
     * so onFormClosed leaves the viewport alone until onFormSelected fills it.
     */
    public void onDocumentModified(String nextFormName) {

        Utils.setBusy(getContentScrollPane(), true);

        viewportLoading = true;
        updateDirtyFlags(AppContext.getInstance().getCurrentPage(), nextFormName);
    }

    public void onFormSelected(FormPage aFormPage) {
        BaseAction a = ActionRegistry.getAction(PrivateNoteAction.class);
        if (getCurrentDocument() != null &&
            getCurrentDocument().getModel() != null) {

            // The note icon switches to the "preferences" image when MDT_CPrivateNotize holds
            // text, and to the plain notebook image otherwise.
            if (Utils.isNotEmpty(getCurrentDocument().getModel().getElement("StaticElements")
                    .getElement("MDT_CPrivateNotize").getString())) {
                a.putValue("SmallIcon",
                        new ImageIcon(ResourceLoader.getInstance().getImage("notebook_preferences.png")));
            } else {
                a.putValue("SmallIcon",
                        new ImageIcon(ResourceLoader.getInstance().getImage("notebook.png")));
            }
        }
        // The zoom factor is set again with its own value. 0.0 is the value zoomTo is given for
        // fit-to-width when the scroll pane resizes.
        if (getMainFrame().getZoomFactor() == 0.0) {
            getMainFrame().setZoomFactor(0.0);
        } else {
            // damit der Zoomknopf aktualisiert wird
            getMainFrame().setZoomFactor(getMainFrame().getZoomFactor());
        }

        // Print availability follows Save, so printing is possible only while a return can be
        // saved.
        ActionRegistry.getAction(PrintAction.class).setEnabled(
                ActionRegistry.getAction(SaveAction.class).isEnabled());
        // The form whose code equals the workflow's current code cannot be deleted; every other
        // form can.
        if (aFormPage.getFormElement().getDefinition().getCode().equals(
            Workflow.getInstance().currentCode())) {
            setEditEnabled(false);
        } else {
            setEditEnabled(true);
        }
        // The local pageCount is the form's own page count, while Start.pageCount is the number of
        // buttons. A form with 3 pages, for example, enables page actions 1 to 3 and disables 4
        // and 5.
        int pageCount = aFormPage.getFormElement().getDefinition().getPageCount();
        for (int index = 1; index <= Start.pageCount; index++) {
            if (index > pageCount) {
                ActionRegistry.createAction(PageAction.class, new Integer(index))
                    .setEnabled(false);
            } else {
                ActionRegistry.createAction(PageAction.class, new Integer(index))
                    .setEnabled(true);
            }
        }
        // Selects the button of the shown page; the page number must lie between 1 and pageCount
        // for getPageButton.
        getPageButton(aFormPage.getPageNumber()).setSelected(true);

        // Shows the page, clears the busy cursor, updates the title and ends the loading phase
        // opened by onDocumentModified.
        getContentScrollPane().setViewportView(aFormPage.getComponent());
        Utils.setBusy(getContentScrollPane(), false);
        // the title names the page shown, also one the history (Verlauf) went back or forward to
        updateTitle();

        viewportLoading = false;
    }

    public void onFormClosed(FormPage formPage) {
        // During navigation the flag is only reset; the viewport is kept because the next page
        // replaces it. Any other close empties the viewport.
        if (viewportLoading) {
            viewportLoading = false;
        } else {
            getContentScrollPane().setViewportView(null);
        }
    }

    //**************************************************************************

    public void reloadCurrentForm() {
        // Clears the current page's form after asking the user, refreshes the view and marks the
        // model dirty; without a page nothing happens.
        FormPage page = AppContext.getInstance().getCurrentPage();

        if (page != null) {
            clearFormula(page.getFormElement(), true, true, true);
        }
    }

    //**************************************************************************

    public void clearFormula(
            FormElement aFormRef,
            boolean askUser,
            boolean clearRows,
            boolean setContextFlag)
    {
        // The question has OK and Cancel; answer 2 cancels without changing anything.
        if (askUser && MessageBox.ask(
                getMainFrame(),
                "_ProgramName",
                "formularLoeschenAbfrage",
                new Object[] {aFormRef.getTitle()},
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION) == 2) {
            return;
        }
        Utils.setBusy(getMainFrame(), true);

        ElementList table = null;
        // Only the WA and WC forms have an extra securities table in the static elements that is
        // emptied as well.
        if (aFormRef.getDefinition().getCode().equals("WA")) {
            table =
                (ElementList)
                    AppContext.getInstance().getStaticElements().
                        getElement("WV0_TblWertschriften");
        } else if (aFormRef.getDefinition().getCode().equals("WC")) {
            table =
                (ElementList)
                    AppContext.getInstance().getStaticElements().
                        getElement("WC0_TblWertschriften");
        }
        if (table != null) {
            // Removes rows from last to first, and below the minimum row count adds a row before
            // each removal. With 4 rows [a,b,c,d] and a minimum of 2, and addRow appending, the
            // result is two new rows; a to d are gone and the table never drops below its minimum.
            for (int rowCount = table.getRowCount() - 1; rowCount >= 0; rowCount--) {
                if (rowCount < table.getMinimumRowCount()) {
                    table.addRow();
                }
                table.removeRow(rowCount);
            }
        }
        aFormRef.clear();

        // clearRows triggers a view refresh through RefreshViewAction. setContextFlag resets the
        // calculation and marks the model dirty, so the cleared form counts as an unsaved change.
        if (clearRows) {
            ActionRegistry.getAction(RefreshViewAction.class).actionPerformed(null);
        }
        if (setContextFlag) {
            AppContext.getInstance().getModel().resetCalculation();
            AppContext.getInstance().getModel().setDirty(true);
        }

        Utils.setBusy(getMainFrame(), false);

    }

    //**************************************************************************

    public void zoomTo(double zoom) {
        // The current page is cast to FormPanel and can be null. The zoom box applies the zoom
        // using the scroll pane's current width.
        FormPanel page = (FormPanel) AppContext.getInstance().getCurrentPage();

        getZoomControl().applyZoom(
                zoom,
                getInstance().getContentScrollPane().getSize().width,
                page,
                30);

        // After zooming, focus goes to the page's default component if the page has a focus policy
        // that names one.
        if (page != null && page.getFocusTraversalPolicy() != null &&
                page.getFocusTraversalPolicy().getDefaultComponent(page) != null) {
            page.getFocusTraversalPolicy().getDefaultComponent(page).requestFocusInWindow();
        }

    }

    /**
     * Creates the zoom box through ensureZoomControl on first use.
     */
    private ZoomComboBox getZoomControl() {
        if (zoomComponent == null) {
            ensureZoomControl();
        }
        return zoomComponent;
    }

    /**
     * returns true if document is set to be displayed in fit to width
     */
    public boolean isFitToWidth() {
        // Reads the field directly, so the zoom box must already exist; getContentScrollPane's
        // resize listener calls this method.
        return zoomComponent.isAutoZoom();
    }

    /**
     * The initial applyZoom uses the window's stored zoom factor, with width 0 and no page, since
     * no form is shown yet.
     */
    public void ensureZoomControl() {
        if (zoomComponent == null) {
            zoomComponent = new ZoomComboBox(
                    getMainFrame(),
                    Resources.getInstance().getString("_menuItemZoomToolTip"));
            zoomComponent.applyZoom(
                    getMainFrame().getZoomFactor(),
                    0.0,
                    null,
                    0);
        }
    }

    //**************************************************************************

    public void configureBarcodeOutput() throws Exception {
        // Configures the barcode generator for the current return: stylesheets, the model as data
        // source with a table-sorting document, and the schema. The current document must be set.
        try {
            System.setProperty("Lieferant", "09");
            BarcodeGenerator.getInstance().setStylesheets(
                    new String[] {
                        BarcodeResources.class.getResource("AbxBarcodeTransformator.xsl").toString(),
                        BarcodeResources.class.getResource("AbxClean.xsl").toString()
                    });
            BarcodeGenerator.getInstance().setDocument(
                    getCurrentDocument().getModel(),
                    new TableSortingDocument());

            URL schemaUrl = BarcodeResources.class.getResource("2021DeklarationGRjur_V1.xsd");
            BarcodeGenerator.getInstance().setSchema(schemaUrl);

            // Primary data: provider, canton GR, tax year, the barcode file name from
            // MDT_CBarcodeFileName, program id, version "3.0" and the schema name; it is encoded
            // as XML.
            DocumentData xmlDocumentData =
                new DocumentData(
                    "Demo Vendor Corp",
                    "GR",
                    AppContext.getInstance().getModel().getTaxYear(),
                    DocumentData.Kind.STANDARD,
                    AppContext.getInstance().getStaticElements().getElement("MDT_CBarcodeFileName").getString(),
                    "SofTaxJur",
                    "3.0",
                    "2021DeklarationGRjur_V1.xsd");

            BarcodeGenerator.getInstance().setPrimaryData(xmlDocumentData.toXml());
            BarcodeGenerator.getInstance().setPrimaryEncoder(XmlBarcodeEncoder.class);

            // Secondary data uses the same values with version "2.0" and without a schema name,
            // and goes to the legacy encoder.
            xmlDocumentData =
                new DocumentData(
                    "Demo Vendor Corp",
                    "GR",
                    AppContext.getInstance().getModel().getTaxYear(),
                    DocumentData.Kind.STANDARD,
                    AppContext.getInstance().getStaticElements().getElement("MDT_CBarcodeFileName").getString(),
                    "SofTaxJur",
                    "2.0");

            BarcodeGenerator.getInstance().setSecondaryData(xmlDocumentData.toXml());
            BarcodeGenerator.getInstance().setSecondaryEncoder(LegacyBarcodeEncoder.class);

        } catch (Exception e) {
            // On any failure the generator is reset before the exception is rethrown, so a partly
            // set up configuration is not used later.
            BarcodeGenerator.getInstance().reset();
            throw e;
        }
    }

    /**
     * Prüft, ob die Validierung fehlerfrei ist, und meldet Fehler dem Benutzer.
     * @return true -> all ok
     */
    public boolean confirmCanClose(boolean useFurtherSave) {

        // Closes the guide and manual viewers before validating.
        closeWegleitungViewer();
        closeManualViewer();

        System.gc();

        FormPage currentForm = AppContext.getInstance().getCurrentPage();
        // Validation is skipped when there is no page, when the page is FR or SB, and while the
        // workflow is printing.
        if (currentForm != null &&
            !currentForm.getFormElement().getDefinition().getCode().equals("FR") &&
            !currentForm.getFormElement().getDefinition().getCode().equals("SB") &&
            !Workflow.getInstance().isPrinting()) {
            ValidatorManager.getInstance().validate();
            if (ValidatorManager.getInstance().hasErrors()) {
                int response = ValidationMessage.show(
                        "_DlgValidTitel",
                        "_DlgValidError",
                        null);
                // With errors, the validation panel is opened and jumps to the first error
                // whatever the answer; only CANCEL returns false.
                setNavigationEnabled(true);
                if (response == ValidationMessage.CANCEL) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Druckt das Dokument
     */
    public void printDocument() {
        // Requires an open page, because the form code of the current page is read several times
        // below.
        printResult = 0;
        if (!confirmCanClose(false)) {
            return;
        }

        int answer = 1;
        boolean isDeclaration = true;
        String code = null;
        boolean wideRange = false;
        // Outside VV the user must confirm printing, and the return is then saved.
        if (!AppContext.getInstance().getCurrentPage().getFormElement().getDefinition().getCode().equals("VV")) {
            if (!Workflow.getInstance().confirmPrint()) {
                return;
            }
            Workflow.getInstance().saveAndReturn();
        }
        // VV, FR and SB pages are printed as a range, with the current form's key as the code, and
        // are not treated as the declaration.
        if (AppContext.getInstance().getCurrentPage().getFormElement().getDefinition().getCode().equals("VV")) {
            isDeclaration = false;
            wideRange = true;
            code = AppContext.getInstance().getCurrentForm().getKey();
        }
        if (AppContext.getInstance().getCurrentPage().getFormElement().getDefinition().getCode().equals("FR")) {
            isDeclaration = false;
            wideRange = true;
            code = AppContext.getInstance().getCurrentForm().getKey();
        }
        if (AppContext.getInstance().getCurrentPage().getFormElement().getDefinition().getCode().equals("SB")) {
            isDeclaration = false;
            wideRange = true;
            code = AppContext.getInstance().getCurrentForm().getKey();
        }
        // A print requested by the workflow uses the fixed code "WD|StaticElements", and the
        // workflow's print request is cleared.
        if (Workflow.getInstance().isPrinting()) {
            code = "WD|StaticElements";
            wideRange = true;
            isDeclaration = false;
            Workflow.getInstance().clearPrinting();
        }

        final String codeRef = code;
        final boolean wideRangeRef = wideRange;
        if (codeRef != null) {
            LOG.debug("FormID zum Drucken: " + codeRef);
        }

        // Only a declaration that TaxUploader finds eligible offers upload (0) or print (1);
        // closing the question returns without doing anything.
        if (isDeclaration && TaxUploader.isEligible(getCurrentDocument())) {
            // Benutzer wählt zwischen Upload (0) und Drucken (1)
            answer = MessageBox.askQuestion(
                    JfwApplication.thisApp.getActiveFrame(),
                    "_ProgramName",
                    "upload.printorupload",
                    JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.YES_NO_OPTION);
            if (answer != 0 && answer != 1) {
                return;
            }
        }

        // Upload goes through UploadAction with the command "REDIRECTED", and this method ends.
        if (answer == 0) {
            ActionRegistry.getAction(UploadAction.class).actionPerformed(
                    new ActionEvent(
                            this,
                            0,
                            "REDIRECTED"));
            return;
        }

        ActionTask action =
            new ActionTask(
                    ActionRegistry.getAction(PrintAction.class)) {

                @Override
                public void execute() {
                    // The preparation runs on a worker thread. If barcode setup or print
                    // preparation fails, the error goes to the framework handler and printing
                    // stops; the finally block still hides the busy message and clears the busy
                    // cursor.
                    Utils.setBusy(Start.getInstance().getMainFrame(), true);
                    AppContext.getInstance().beginPrintPreparation();
                    MessageBox.showBusy(
                            getMainFrame(), "druckenVorbereiten");
                    try {
                        configureBarcodeOutput();
                        AppContext.getInstance().prepareForPrint();
                    } catch (Exception e) {
                        System.out.println("Rufe jetzt handleThrowable() auf.");

                        JfwApplication.thisApp.handleThrowable(e);
                        AppContext.getInstance().suspendUpdates();
                        return;
                    } finally {
                        MessageBox.hideBusy();
                        Utils.setBusy(Start.getInstance().getMainFrame(), false);
                        AppContext.getInstance().resumeUpdates();
                    }

                    try {
                        // The print dialog runs on the event thread, and invokeAndWait makes the
                        // worker wait for its result before reading printResult.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                printResult = (new PrintDialog(
                                        getMainFrame(),
                                        wideRangeRef,
                                        codeRef)).showDialog();
                            }
                        });
                    } catch (Exception ex) {
                        LOG.error("showDruckenDialog(): Exception w\u00e4hrend DruckDialog-Anzeigen.", ex);
                    }

                    FormularPrinter printer = new FormularPrinter();
                    // With all forms selected and no validation errors the return is saved after
                    // printing. For a non-range print that also makes the output preview-only, and
                    // the PDF export flag decides the print argument.
                    if (Utils.hasFlag(printResult, 1)) {
                        boolean saveAfterPrint = false;
                        if (Utils.hasFlag(printResult, PrintDialog.ALL_SELECTED_FLAG)) {
                            saveAfterPrint = !ValidatorManager.getInstance().hasErrors();
                        }
                        boolean previewOnly = false;
                        boolean print = Utils.hasFlag(printResult, PrintDialog.PDF_EXPORT_FLAG);
                        if (!wideRangeRef && saveAfterPrint) {
                            previewOnly = true;
                        }

                        printer.printOrSave(
                                print,
                                ValidatorManager.getInstance().hasErrors(),
                                previewOnly,
                                saveAfterPrint);
                    }
                    // finishPrint runs whether or not the dialog led to printing.
                    AppContext.getInstance().finishPrint();

                    try {
                        Utils.setBusy(Start.getInstance().getMainFrame(), true);
                        AppContext.getInstance().suspendUpdates();

                        // If the printer reports the form as accepted, the return is marked
                        // completed with today's date while model updates are suspended.
                        if (printer.isFormAccepted()) {
                            markCompleted(true, null);
                        }
                    }
                    finally {
                        Utils.setBusy(Start.getInstance().getMainFrame(), false);
                        AppContext.getInstance().resumeUpdates();
                    }
                }
            };

        // This local thread is separate from the printThread field used by printPages.
        WorkerThread printThread = new WorkerThread(action, "druckVorbereiten");
        printThread.start();
    }

    /**
     * Liefert die Navigationssequenz passend zur Art im aktuellen Dokument.
     */
    public String getNavigationSequence() {

        // Without a model the default sequence is returned; otherwise MDT_NArt, truncated to an
        // int, selects it, for example 13 gives the HC sequence.
        if (!AppContext.getInstance().hasModel()) {
            return navigationSequenceHA;
        }
        switch ((int) (AppContext.getInstance().getModel().
                    getElement("StaticElements").
                    getElement("MDT_NArt").
                    getNumber())) {
            case 12:
                return navigationSequenceHB;
            case 13:
                return navigationSequenceHC;
            case 14:
                return navigationSequenceHD;
            case 15:
                return navigationSequenceHE;
            default:
                return navigationSequenceHA;
        }

    }

    /**
     * Closes all pages and shows the start panel; the current document itself is kept.
     */
    public void resetDocumentView() {
        AppContext.getInstance().closeAllPages();
        getMainFrame().setStartPanelVisible(true);
    }

    /** The attachments (and their password) of the current return: the current document. */
    public ch.talterio.jastine.persistence.document.AttachmentContext getAttachmentContext() {
        return getCurrentDocument();
    }

    /** Shows the form at its first page (through the workflow's navigation). */
    public void openForm(FormElement form, boolean addToHistory, boolean select, boolean focus) {
        AppContext.getInstance().getNavigator().navigate(null,
                new ch.talterio.jastine.navigation.Target(1, form.getDefinition().getCode(), 1));
    }

    /** Rebuilds the navigation (form tree) of the current document and the status bar. */
    public void refreshNavigation() {
        getMainFrame().getDocumentView().setDocument(getCurrentDocument());
        updateStatusBar();
    }

    /** F1: the guide (Wegleitung) of the tax model at the page of the codes (AppContext.showHelp). */
    public void showHelp(CodeList codes) {
        showHelpPdf(ch.talterio.jastine.TaxManager.getInstance().getTaxModelData().getWegleitungUrl(), codes);
    }

    /**
     * Zeigt die Wegleitung auf der entsprechenden Seite
     * @param pdfUrl
     * @param aPageRef
     */
    public void showHelpPdf(final URL pdfUrl, CodeList aPageRef) {
        // Uses the F1 mapping for the current locale. The first code in the list that maps to a
        // non-empty page reference wins, and codes without a mapping throw and are skipped. For
        // example, codes [A, B] with only B mapped to "12" give "12"; with none mapped, the
        // "default" entry is used.
        ResourceMapping resMapping = new ResourceMapping(
                "ch.talterio.taxmodel.daten.F1HelpMapping",
                AppContext.getInstance().getLocaleSettings().getLocale(),
                getClass().getClassLoader());

        String pageRef = null;
        if (aPageRef != null) {
            for (int idx = 0; idx < aPageRef.size(); idx++) {
                try {
                    pageRef = resMapping.getString("" + aPageRef.get(idx));
                } catch (Exception e) {}
                if (pageRef != null && pageRef.length() > 0) {
                    break;
                }
            }
        }
        if (pageRef == null || pageRef.length() == 0) {
            pageRef = resMapping.getString("default");
        }
        final String pageRefDet = pageRef;
        // The external viewer opens the whole PDF, without the page reference.
        if (UserSettings.getInstance().getBoolean("pdf.viewer.useexternal")) {
            (new ExternalViewer()).open(
                    pdfUrl,
                    true);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The internal viewer is built once, with the first pdfUrl, and reused until
                    // closeWegleitungViewer sets the field back to null.
                    if (wegleitungViewer == null) {
                        String title = Resources.getInstance().format("_Wegleitung",
                                new String[]{"2021"});
                        wegleitungViewer =
                            new PdfHelpWindow(
                                    getMainFrame(),
                                    title,
                                    pdfUrl);
                    }
                    wegleitungViewer.showFrame(pageRefDet);
                }
            });
        }
    }

    /**
     * Zeigt die Anleitung auf der entsprechenden Seite
     * @param pdfUrl
     * @param aPageRef
     */
    public void showManualPdf(final URL pdfUrl, CodeList aPageRef) {
        // Same lookup as showHelpPdf, but with the manual's own page mapping.
        ResourceMapping resMapping = new ResourceMapping(
                "ch.talterio.jastine.pub.gr.jur.F1AnleitungHelpMapping",
                AppContext.getInstance().getLocaleSettings().getLocale(),
                getClass().getClassLoader());

        String pageRef = null;
        if (aPageRef != null) {
            for (int idx = 0; idx < aPageRef.size(); idx++) {
                try {
                    pageRef = resMapping.getString("" + aPageRef.get(idx));
                } catch (Exception e) {}
                if (pageRef != null && pageRef.length() > 0) {
                    break;
                }
            }
        }
        if (pageRef == null || pageRef.length() == 0) {
            pageRef = resMapping.getString("default");
        }
        final String pageRefDet = pageRef;
        final Start self = this;
        if (UserSettings.getInstance().getBoolean("pdf.viewer.useexternal")) {
            (new ExternalViewer()).open(
                    pdfUrl,
                    true);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The manual frame is built once. Every call gives it closeManualViewer as its
                    // controller callback before jumping to the page.
                    if (manualViewer == null) {
                        String title =
                            Resources.getInstance().format("_Anleitung",
                                    new String[]{"_ProgramName"});
                        manualViewer =
                            new ManualFrame(
                                    getMainFrame(),
                                    title,
                                    pdfUrl);
                    }
                    ((ManualFrame) manualViewer).setController(self::closeManualViewer);
                    manualViewer.showFrame(pageRefDet);
                }
            });
        }
    }

    /**
     * The field is set to null after closing, so the next call of showHelpPdf builds a new viewer.
     */
    public void closeWegleitungViewer() {
        if (wegleitungViewer != null) {
            wegleitungViewer.close();
        }
        wegleitungViewer = null;
    }

    /**
     * Sets the field to null as well, so showManualPdf creates a new frame next time.
     */
    public void closeManualViewer() {
        if (manualViewer != null) {
            manualViewer.close();
        }
        manualViewer = null;
    }

    /**
     * Closes the popup dialog if one exists and sets the field back to null.
     */
    public void closePdfDialog() {
        if (pdfDialog != null) {
            pdfDialog.close();
        }
        pdfDialog = null;
    }

    //**************************************************************************

    private ToggleMenuItem getCalcMenuItem() {
        // Created once with the checkbox action; the Extras menu and setPreviewMode share this
        // item.
        if (calcMenuItem == null) {
            calcMenuItem = new ToggleMenuItem(ActionRegistry.getAction(CheckboxAction.class));
        }
        return calcMenuItem;
    }

    /**
     * Returns license Information as String.
     * Returns null, if no valid License status is available.
     * @return Returns the licenseText.
     */
    public String getLicenseText() {
        // A licensee number of "0" gives null, which means no license text. A Files value of "0"
        // is shown as the unlimited text; for "5", for example, _Lizenz is formatted with "5".
        if (
                LicenseInfo.getInstance().
                getValue("LicenseeNo").
                equals("0")
        ) {
            // no valid LicenseeInfo
            return null;
        }

        String files = LicenseInfo.getInstance().getValue("Files");
        String filesText = files.equals("0") ? "_UNLIMITIERT" : files;

        return Resources.getInstance().format("_Lizenz", new String[] {filesText});
    }

    /**
     * Prüft, ob die Datei vorhanden ist
     * @param aFileName
     * @return boolean
     */
    public boolean fileExists(String aFileName) {
        // Checks only that the path exists; it does not check that it is a file.
        return new File(aFileName).exists();
    }

    /**
     * restores the saved file or creates new doc
     * @param restoreInfo
     */
    public void restoreAutosave(RestoreInfo restoreInfo) {
        // The restored document is built like a new one and gets the autosave's save context.
        TaxDocument document = null;
        document = createNewDocument();

        // load main document from save context
        document.setSaveContext(restoreInfo.getSaveContext());

        // load domain document from path
        if (restoreInfo.getFile() != null) {
            // With a file, the document is loaded like a normal open. Without one, the autosave is
            // written, all pages are closed, the document becomes current and the class for code
            // 13 is opened.
            document.setFile(restoreInfo.getFile());
            loadDocument(document);
        } else {
            new DocumentManager(new FileExport()).writeAutosave(document);
            AppContext.getInstance().closeAllPages();
            setCurrentDocument(document);
            Workflow.getInstance().openClass(
                AppContext.getInstance().getNavigationController().classNameForCode(13));
        }

        // A restored return always counts as changed, and the restore time is stamped into
        // MDT_D_AutosaveRestored.
        document.getModel().setChanged();
        // mark restoration
        DateValue restoredAt =
            new DateValue();
        restoredAt.setTime(new Date());
        document.getModel().getElement("StaticElements").
            getElement("MDT_D_AutosaveRestored").setDate(restoredAt);
    }

    /**
     * Builds a new document for the file and hands it to loadDocument.
     */
    public void openFile(File aFileRef) {
        TaxDocument document = null;
        document = createNewDocument();
        document.setFile(aFileRef);
        loadDocument(document);
    }

    public void loadDocument(TaxDocument saxDom) {
        Utils.setBusy(
                getMainFrame().getContentPane(), true);
        DocumentManager theExport = null;
        // As in exportDocument, previous-period files are accepted only when
        // isPreviousPeriodEnabled is true.
        if (isPreviousPeriodEnabled()) {
            DocumentType docTypeVorperiode = new DocumentType("softaxj20", "_DateitypBeschreibung");
            theExport =
                new DocumentManager(new FileExport(),
                        new TaxModelMigrator(),
                        DocumentSettings.getInstance(),
                        docTypeVorperiode);
        } else {
            theExport =
                new DocumentManager(new FileExport(),
                        new TaxModelMigrator(),
                        DocumentSettings.getInstance());
        }
        // On success the document becomes current, which also migrates a previous-period file.
        if (theExport.load(saxDom)) {
            setCurrentDocument(saxDom);
            Utils.setBusy(
                    getMainFrame().getContentPane(), false);

            StaticElementAccessor sa = new StaticElementAccessor(saxDom.getModel());
            // If MDT_BUebernommen is 1, the take-over action runs with its label and the
            // document's file path.
            if (sa.getInt("MDT_BUebernommen") == 1) {
                ActionRegistry.getParameterizedAction(TakeOverAction.class,
                        new Object[] { "_menuItemUebernehmen", saxDom.getFile().getPath() })
                    .actionPerformed(null);
            }

            // direkt zur ersten Seite
            final NavigationRequest action = new NavigationRequest(1, "HA", 1);
            // Navigation to page 1 of HA is queued on the event thread, so it runs after the
            // current work.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    AppContext.getInstance().getNavigationController().navigate(
                            null,
                            action);
                }
            });
            return;
        }
        // invalid or file import error
        saxDom.discard();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ActionRegistry.getAction(NewAction.class).actionPerformed(null);
            }
        });
        Utils.setBusy(
                getMainFrame().getContentPane(), false);
    }

    public void showPrintForm(CodeList aPageRef) {
        // Opens the default print PDF externally if it exists; otherwise an information message
        // shows the expected path.
        File pdfFile = new File(FormularPrinter.defaultPdfPath().toString());
        if (pdfFile.exists()) {
            (new ExternalViewer()).open(
                    pdfFile,
                    true);
        } else {
            MessageBox.showInfo(
                    "_AnzeigenPdfDruckTitel", "_AnzeigenPdfDruckText",
                    new Object[] {pdfFile.toString()});
        }
    }

    public void showReceiptForm(CodeList aPageRef) {
        // Same approach for the receipt form, with the path from TaxUploader.
        File pdfFile =
            new File(TaxUploader.buildDeclarationPath().toString());
        if (pdfFile.exists()) {
            (new ExternalViewer()).open(
                    pdfFile,
                    true);
        } else {
            MessageBox.showInfo(
                    "_AnzeigenQuittungsFormularTitle", "_AnzeigenQuittungsFormularText",
                    new Object[] {pdfFile.toString()});
        }
    }

    public void showAttachmentsForm(CodeList aPageRef) {
        // Same approach for the attachments PDF, with the path from ReceiptAttachments.
        File pdfFile =
            new File(ReceiptAttachments.buildOutputPath().toString());
        if (pdfFile.exists()) {
            (new ExternalViewer()).open(
                    pdfFile,
                    true);
        } else {
            MessageBox.showInfo(
                    "_AnzeigenBeilagenFormularErrorTitle", "_AnzeigenBeilagenFormularErrorText",
                    new Object[] {pdfFile.toString()});
        }
    }

    /**
     * Setzt oder löscht das Abschlussdatum der Steuererklärung.
     */
    public void markCompleted(boolean completed, Date accepted_at) {
        DateValue completedAt = null;
        // Completed with an acceptance date stores that date; completed without one stores a new
        // DateValue; not completed stores null and clears the date.
        if (completed) {
            if (accepted_at != null) {
                completedAt = new DateValue();
                completedAt.setTime(accepted_at);
            } else {
                completedAt = new DateValue();
            }
        }

        // The change state is taken before the date is written, since writing the date changes the
        // model itself.
        boolean formTouched = false;

        // keep the original document state
        if (AppContext.getInstance().getModel().hasChanged()) {
            formTouched = true;
        }

        getCurrentDocument().getModel().getElement("StaticElements").setDate("MDT_DSterkAbgeschlossen", completedAt);
        Start.getInstance().updateStatusBar();
        // The return is saved automatically only if it had no other unsaved change and already has
        // a file.
        if (!formTouched && !getCurrentDocument().isUntitled()) {
            Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument());
        }
    }

    /**
     * Returns whether documents of the previous period may be opened.
     */
    public boolean isPreviousPeriodEnabled() {
        // A missing setting counts as disabled, so previous-period files are then not accepted.
        Boolean enabled = Resources.getInstance().getSettings().getBoolean(PublicConfig.PREVIOUS_PERIOD_ENABLED);
        if (enabled != null) {
            return enabled;
        }
        return false;
    }
}

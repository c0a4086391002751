package ch.talterio.jastine;

import ch.talterio.jastine.barcode.BarcodeBuilder;
import ch.talterio.jastine.defaults.DefaultProperties;
import ch.talterio.jastine.defaults.DefaultResourceLocation;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.gui.GridPanel;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.border.RowFocusHelper;
import ch.talterio.jastine.gui.ui.FormUiManager;
import ch.talterio.jastine.hook.PrintListener;
import ch.talterio.jastine.link.FormElementChangedEvent;
import ch.talterio.jastine.link.HistoryChangedEvent;
import ch.talterio.jastine.link.ProjectClosedEvent;
import ch.talterio.jastine.model.AbstractTaxModelXml;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.DefaultTaxModel;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.JstDefaultFormInstance;
import ch.talterio.jastine.model.JstITaxTable;
import ch.talterio.jastine.model.TaxModel;
import ch.talterio.jastine.model.ValueList;
import ch.talterio.jastine.print.FormPrinter;
import ch.talterio.jastine.print.JstReportPrinter;
import ch.talterio.jastine.print.PdfWriter;
import ch.talterio.jastine.pub.workflow.WorkflowHistoryManager;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.event.JfwEvent;
import ch.talterio.jfw.event.JfwEventListener;
import ch.talterio.jfw.event.JfwEventManager;
import ch.talterio.jfw.security.JfwWrongPasswordException;
import ch.talterio.jfw.util.StringUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.NoSuchPaddingException;

import org.apache.log4j.Logger;

/**
 * Diese Klasse verwaltet das TaxModel und ist das zentrale
 * Kommunikationsobjetk innerhalb von Jastine.
 */
public class TaxManager implements JfwEventListener, Destructible {
    public static final String EDITABLE_PROPERTY = "Editable";
    public static final String VISIBLE_PROPERTY = "Visible";
    public static final String FOCUSABLE_PROPERTY = "Focusable";
    public static final String COLOR_PROPERTY = "Color";
    public static final String TABLE_DIALOG_PROPERTY = "TableDialog";
    public static final String SINGLE_CLICK_PROPERTY = "SingleClick";
    public static final String TABLE_TYPE_KEY = "T";
    public static final String JASTINSIDE_PROPERTY = "jastinside";

    /** Programmweite Singleton-Instanz des Taxmanagers */
    private static TaxManager instance = null;
    /** Log4J-Logger */
    private static final Logger log = Logger
            .getLogger("jastine.JstTaxManager");

	/* Referenz auf das TaxModel */
    private TaxModel taxModel = null;

	/* Die URL auf den Pfad mit den Model Resourcen. */
    private URL[] taxModelUrls;

	/* Der Fully qualified Classname des Models. */
    private String taxModelClassName;

    private Class taxModelClass = null;

    private FormNavigator navigator = null;

    private FormComponentProvider printer = null;

    private JstTableAccess reporter = null;

    private ChangeNotifier formPage = null;

    /* Vorherige FormPage */
    private ChangeNotifier previousFormPage = null;

    private FormField formElement = null;

    private JfwEventManager appConfig = null;
    private WorkflowHistoryManager publicConfig = null;

    private boolean wasChangedBeforeLoad = false;

    private boolean loading = false;

    private boolean extraFlag = false;

    private final Map handlers = new HashMap();

    private PrintListener listener = null;

    private boolean fontsEmbedded = false;

    private boolean specialFlag = false;
    private boolean preserveChangedState = false;

    private String taxModelName = null;
    private String taxModelVersion = "";

    private ch.talterio.jfw.output.pdf.PdfEmbedder pdfEmbedder = null;

    private ArrayList vetoListeners = new ArrayList();

    private Class resourceClass = null;
    private Class defaultClass = null;
    private PdfReportHandler pdfReportHandler = null;
    private static boolean creatingModel = false;

    private boolean initializing = false;

    private StatusEventHandler plugin;

    /**
     * Konstruktor für TaxManager. Bei der Erzeugung des Singletons werden die
     * Properties initialisiert, die Manager gesetzt, die default
     * TaxModel-Klasse gesetzt, die Ressourcen-Bundles registriert und
     * JastInside aufgerufen, falls nötig.
     */
    private TaxManager() {
        // While this flag is set, reset() skips listener registration, because setTaxModelClass()
        // below calls reset() before the managers are fully set up.
        initializing = true;

        DefaultProperties.getInstance().init();

        setAppConfig(JfwEventManager.getInstance());
        setPublicConfig(WorkflowHistoryManager.getInstance());

        /* Standard TaxModel Klasse setzen */
        setTaxModelClass(DefaultTaxModel.class);
        defaultClass = DefaultResourceLocation.class;

        pdfReportHandler = new PdfReportHandler();

        // Registriert Ressourcen-Bundles
        ResourceLoader.getInstance()
                .addBundle(ch.talterio.jastine.bundle.FormResources.class);
        ResourceLoader.getInstance().addBundle(
                ch.talterio.jastine.reports.bundle.ReportResources.class);
        ResourceLoader.getInstance().setDefaultBundle(defaultClass);

        FormUiManager.registerUIs();
        FormUiManager.getInstance().adjustFontSizes();

        // This bundle is optional. If the class is missing, it is simply left out.
        try {
            Class cls = Class
                    .forName("ch.talterio.jastine.ext.resources.LocationClass");
            ResourceLoader.getInstance().addBundle(cls);
        } catch (ClassNotFoundException x) {
            // Optionale Klasse nicht vorhanden.
        }

        // If the parameter has a value, JastInside starts in batch mode with that value. If the
        // parameter is present without a value, it starts interactively. It is called by
        // reflection, so a missing class only logs a warning.
        if (JfwApplication.thisApp.hasParameter(JASTINSIDE_PROPERTY)
                || JfwApplication.thisApp
                        .getParameter(JASTINSIDE_PROPERTY) != null) {

            String location = JfwApplication.thisApp
                    .getParameter(JASTINSIDE_PROPERTY);

            try {
                Class cls = Class
                        .forName("ch.talterio.jastine.inside.JstInside");

                if (location != null) {
                    cls.getMethod("batchStart", new Class[] { String.class })
                            .invoke(null, new Object[] { location });
                } else {
                    cls.getMethod("interactiveStart", null).invoke(null,
                            null);
                }
            } catch (ClassNotFoundException x) {
                log.warn("JastInside is not available");
            } catch (Exception x) {
                log.warn("JastInside cannot be called", x);
            }
        }

        // From here on, every reset() registers the listeners again.
        initializing = false;
    }

    /**
     * Liefert die Singleton-Instanz des TaxManagers.
     * 
     * @return Singleton-Instanz des TaxManagers
     */
    public static synchronized TaxManager getInstance() {
        if (instance == null) {
            instance = new TaxManager();
        }
        return instance;
    }

    /**
     * Destruktor des TaxManagers. Dabei werden der Workflow-/History-Manager
     * und die Properties detruiert. Zudem wird das TaxModel auf null
     * gesetzt und der UiManager detruiert.
     */
    @Override
    public synchronized void destruct() {
        /* WorkflowHistory-Manager entfernen */
        WorkflowHistoryManager.getInstance().destruct();

        // Properties detruieren
        DefaultProperties.getInstance().destruct();

        /* Alle Daten entfernen */
        setTaxModel((TaxModel) null);

        FormUiManager.getInstance().destruct();

        // After this, the next getInstance() builds a fresh manager.
        instance = null;
    }

    /**
     * Initializes the instance
     */
    public static synchronized void initialize() {
        getInstance();
        // The status plugin exists only when the application name matches the pattern in
        // isGgstApplication(). Otherwise getPlugin() returns null.
        if (getInstance().isGgstApplication()) {
            getInstance().plugin = new StatusEventHandler();
        }
    }

    /**
     * Setze den TaxManager komplett zurück um ein neues TaxModel zu erzeugen.
     */
    private void reset() {
        taxModel = null;
        formElement = null;

        RowFocusHelper.clearCache();

        // Listener registration happens on every reset, that is on each change of model class,
        // location or model, but never during construction.
        if (!initializing) {
            getAppConfig().addListener(this);

            getPublicConfig().addListener(getPublicConfig());
        }
    }

    /**
     * Setzt den Applikations-Manager
     */
    public void setAppConfig(JfwEventManager a) {
        // null is ignored, so an existing manager is never cleared.
        if (a != null) {
            appConfig = a;
        }
    }

    /**
     * Liefert den Applikations-Manager
     * 
     * @return @code {@link JfwEventManager}
     */
    public JfwEventManager getAppConfig() {
        if (appConfig == null) {
            setAppConfig(JfwEventManager.getInstance());
        }
        return appConfig;
    }

    /**
     * Setzt den Public-Manager
     */
    public void setPublicConfig(WorkflowHistoryManager d) {
        if (d != null)
            publicConfig = d;
    }

    /**
     * Liefert den Public-Manager
     * 
     * @return @code {@link WorkflowHistoryManager}
     */
    public WorkflowHistoryManager getPublicConfig() {
        if (publicConfig == null)
            setPublicConfig(WorkflowHistoryManager.getInstance());
        return publicConfig;
    }

    /**
     * Liefert das Plugin
     * 
     * @return @code {@link StatusEventHandler}
     */
    public StatusEventHandler getPlugin() {
        return this.plugin;
    }

    /**
     * Setzt die TaxModel Klasse.
     * 
     * @param c TaxModel-Klasse
     */
    public void setTaxModelClass(Class c) {
        // asSubclass throws ClassCastException for a class that is not a TaxModel, so a wrong
        // class is rejected before any field is changed.
        @SuppressWarnings("unused")
        Class sub = c.asSubclass(TaxModel.class);
        taxModelClass = c;
        taxModelUrls = null;
        taxModelClassName = null;

        reset();
    }

    /**
     * Liefert die TaxModel-Quelle zu den angegebenen Parametern.
     */
    public TaxModelSource createPdfReport(String name,
            int kind, int alteration) {
        // createSource() takes alteration before kind.
        return pdfReportHandler.createSource(name, alteration, kind);

    }

    /**
     * Ändert die Quelle des TaxModels
     * 
     * @param s Quelle mit den URLs und dem Klassennamen des Models.
     */
    public void setTaxModelSource(TaxModelSource s) {
        setTaxModelLocation(s.getUrls(), s.getClassName());
    }

    /**
     * Ändert die Position des TaxModels
     * 
     * @param URL URL auf den Pfad mit den Model Resourcen.
     * @param modelName Der Fully qualified Classname des Models.
     */
    public void setTaxModelLocation(URL[] URL, String modelName) {
        taxModelUrls = URL;
        taxModelClassName = modelName;
        taxModelClass = null;

        reset();
    }

    public void setResourceClass(String className) {
        try {
            resourceClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // An unknown class name clears the resource class, so only the default location is
            // searched.
            resourceClass = null;
        }
    }

    /**
     * Diese Hilfemethode ermöglicht das Auffinden von TaxModel-spezifischen
     * Ressourcen (Dies können z.B. Images sein).
     * 
     * @param path Name der Ressource
     * @return URL auf die Ressource.
     */
    public URL getResource(String path) {
        URL r = null;

        // The model-specific resource class is searched first. The default location is used only
        // if it finds nothing.
        if (resourceClass != null) {
            r = resourceClass.getResource(path);
        }

        if (r == null) {
            r = defaultClass.getResource(path);
        }

        return r;
    }

    /**
     * Diese Methode liefert den Package-Namen der gerade selektierten TaxModel
     * Klasse.
     * 
     * @return Package-Name der Taxmodel-Klasse
     */
    public String getPackageName() {
        return taxModelClass.getPackage().getName();
    }

    /**
     * Diese Method setzt das aktuelle Form Element.
     * 
     * @param element Referenz auf das aktuell erzeugte Form Element.
     */
    public void setFormElement(FormField element) {
        formElement = element;
        log.debug("FormElement changed: "
                + (element.getPageSettings() != null ? element.getPageSettings().getPath()
                        : "No DataElement"));

        FormElementChangedEvent e = new FormElementChangedEvent(getTaxModel(),
                element);
        ch.talterio.jfw.dispatch.EventDispatcher.getInstance().dispatch(e);
    }

    /**
     * Diese Method liefert das aktuelle Form Element.
     * 
     * @return Referenz auf das aktuelle Form Element.
     */
    public FormField getFormElement() {
        return formElement;
    }

    /**
     * Diese Methode setzt den FormNavigator.
     * 
     * @param aNavigator Referenz auf den Navigator.
     */
    public void setNavigator(FormNavigator aNavigator) {
        navigator = aNavigator;
    }

    /**
     * Diese Methode liefert den Navigator.
     * 
     * @return Referenz auf den Navigator.
     */
    public FormNavigator getNavigator() {
        return navigator;
    }

    /**
     * Diese Methode setzt den Reporter.
     * 
     * @param aReporter Referenz auf den Reporter.
     */
    public void setReporter(JstTableAccess aReporter) {
        reporter = aReporter;
    }

    /**
     * Diese Method liefert den Reporter.
     */
    public JstTableAccess getReporter() {
        return reporter;
    }

    /**
     * Diese Method setzt den Printer.
     */
    public void setPrinter(FormComponentProvider aPrinter) {
        printer = aPrinter;
    }

    /**
     * Erzeugt eine neue Instanz der TaxModel Klasse, entweder direkt aus der
     * gesetzten Klasse oder über einen URLClassLoader aus den gesetzten URLs.
     */
    public TaxModel createTaxModel() {
        // This static flag makes getTaxModel() return the current field instead of creating a
        // model again, for code that runs while the new model is being constructed.
        creatingModel = true;

        TaxModel taxModel = null;

        // A null class name means the class was set directly with setTaxModelClass(); otherwise
        // the class is loaded by name from the URLs set with setTaxModelLocation().
        if (taxModelClassName == null) {
            /* First try to create the new TaxModel out of the taxModelClass */
            try {
                taxModel = (TaxModel) taxModelClass.newInstance();
            } catch (InstantiationException e) {
                log.error("Cannot instantiate new TaxModel.", e);
            } catch (IllegalAccessException e) {
                log.error("Cannot instantiate new TaxModel.", e);
            }
        } else {
            try {
                log.debug("Create URLClassLoader with following URL: ");
                for (int i = 0; i < taxModelUrls.length; i++) {
                    log.debug(taxModelUrls[i]);
                }

                // A new class loader is built on every call, so each created model gets its
                // classes from its own loader.
                URLClassLoader classLoader = new URLClassLoader(taxModelUrls);

                log.debug("Try to load TaxModel class: " + taxModelClassName);
                taxModelClass = classLoader.loadClass(taxModelClassName);
                log.debug("TaxModel class loaded.");
                taxModel = (TaxModel) taxModelClass.newInstance();
                log.debug("New TaxModel instantiated.");
            } catch (Exception e) {
                log.error("Cannot instantiate new TaxModel.", e);
            }
        }
        // The locale must be set on the data before initialize() runs.
        if (taxModel != null) {
            taxModel.getData().setLocale(
                    Localization.getInstance().getLocale());
            taxModel.getData().initialize();
        }
        creatingModel = false;

        return taxModel;
    }

    /**
     * Liefert das zum TaxManager assoziierte TaxModel und erzeugt es bei
     * Bedarf.
     * 
     * @return Referenz auf das TaxModel aus @code {@link TaxManager}
     */
    public TaxModel getTaxModel() {
        // While a model is being created, this returns the current field, which may be null,
        // instead of starting a second creation.
        if (taxModel == null && !creatingModel) {
            TaxModel taxModel = createTaxModel();
            setTaxModel(taxModel);
            return taxModel;
        }
        return taxModel;
    }

    /**
     * Überprüft, ob der TaxManager ein TaxModel hat
     * 
     * @return Rückgabe <code>true</code>, wenn er eins besitzt, ansonsten
     *         <code>false</code>
     */
    public boolean hasTaxModel() {
        return null != taxModel;
    }

    /**
     * Setzt das TaxModel innerhalb des @code{TaxManagers}. Das bisherige
     * TaxModel wird abgemeldet, der TaxManager zurückgesetzt und für das neue
     * TaxModel ein ProjectClosedEvent versendet.
     * 
     * @param model Das @code {@link TaxModel}, das neu gesetzt werden soll
     */
    public void setTaxModel(TaxModel model) {
        // Setting the same instance again does nothing. Otherwise the order is: hide the page and
        // detach the old model, reset the manager (this clears the model and the current form
        // element), attach the new model, announce it, and only then clear its state.
        if (taxModel != model) {
            if (taxModel != null) {
                hideFormPage();
                taxModel.detach();
            }

            reset();

            taxModel = model;

            if (taxModel != null) {
                taxModel.attach();
                taxModel.setModified(false);

                // Listeners get this event after attach() and setModified(false), but before
                // resetState() and clearChanged().
                ProjectClosedEvent e = new ProjectClosedEvent(taxModel, 1);
                ch.talterio.jfw.dispatch.EventDispatcher.getInstance().dispatch(e);

                // If the preserve flag is set, the model keeps the change state it arrived with.
                if (!(isPreserveChangedState())) {
                    taxModel.resetState();
                    taxModel.clearChanged();
                }
            }

        }
    }

    public ModelNode getStaticElements() {
        return getTaxModel().getElement("StaticElements");
    }

    public FormInstance getFormInstance(String fqdn) {
        // The instance key is built from the form and the current static elements.
        return getTaxModelData()
                .findInstance(
                        JstDefaultFormInstance.buildFormKey(
                                getTaxModelData().getForm(fqdn),
                                getStaticElements()));
    }

    /**
     * Diese Method liefert die Beandefinitionen innerhalb des Models, für das
     * aktuell selektierte Formular.
     * 
     * @return Beans und Beandefinitionen des Formualars.
     */
    public FormModel getTaxModelData() {
        return getTaxModel().getData();
    }

    /**
     * Diese Method liefert das JstFormPage für die übergebene Klasse des Forms,
     * anhand des übergebenen Index. Wenn zu dieser Klasse noch keine
     * FormInstance besteht, so wird eine default Instance erzeugt.
     * 
     * @param aFqdn Vollständig qualifizierter Name der FormPage.
     * @param index Index der FormPage.
     * @return Referenz auf die FormPage, oder null, wenn keine erzeugt werden
     *         konnte.
     */
    public ChangeNotifier getFormPage(String aFqdn, final int index) {
        /* Handelt es sich um eine Table ? */
        if (TABLE_TYPE_KEY.equals(aFqdn))
            return new GridPanel();

        /* Go look for the instance */
        FormInstance parent = null;
        FormInstance instance = null;

        Form newFormType = getTaxModelData().getForm(aFqdn);

        Form parentForm = null;
        if (newFormType != null)
            parentForm = newFormType.getParentForm();

        /*
         * Find the parent instance either from the DataModel or create a new
         * Default-Instance
         */
        if (parentForm != null) {
            // The first existing instance of the parent form is used. If there is none, a default
            // instance without a parent is created.
            Iterator i = getTaxModelData().getInstances(parentForm);

            if (i.hasNext()) {
                parent = (FormInstance) i.next();
            } else {
                parent = parentForm.createInstance((FormInstance) null);
            }
            instance = parent;
        }

        /*
         * Look for the proper child-Instance, if we have a Grand-Parent Form
         * instance
         */
        Iterator j = getTaxModelData().getChildInstances(instance);
        while (j.hasNext()) {
            FormInstance current = (FormInstance) j.next();
            if (current.getForm().getFullName().compareTo(aFqdn) == 0) {
                return createFormPage(current, index);
            }
        }

        // If no matching child instance exists, a new instance is created under the parent, which
        // may be null.
        return createFormPageFor(aFqdn, index, parent);
    }

    /**
     * Erzeugt eine neue FormInstanz des angegebenen Forms unter der
     * angegebenen Eltern-Instanz und liefert deren FormPage.
     * 
     * @param aFqdn Vollständig qualifizierter Name des Forms.
     * @param index Index der FormPage.
     * @param parent Eltern-Instanz der neuen Instanz.
     * @return Die FormPage der neuen Instanz.
     */
    public ChangeNotifier createFormPageFor(String aFqdn, int index,
            FormInstance parent) {

        Form newForm = getTaxModelData().getForm(aFqdn);
        FormInstance instance = newForm.createInstance(parent);
        return createFormPage(instance, index);
    }

    /**
     * Diese Method liefert ein ChangeNotifier für die übergebene Instanz eines
     * JstForms, anhand des übergebenen Index.
     * 
     * @param instance Instanz des Forms.
     * @param index Index der FormPage.
     * @return Referenz auf die FormPage, oder null, wenn keine erzeugt werden
     *         konnte.
     */
    public ChangeNotifier createFormPage(FormInstance instance, int index) {
        Form form = instance.getForm();
        // The index is capped at the highest page index. For example, with a maximum of 2, a
        // request for page 5 opens page 2. A negative index is not raised.
        if (index > form.getMaxPageIndex())
            index = form.getMaxPageIndex();

        try {
            // The mask factory is used only when no visual page class is set for this index. If it
            // returns null or throws, creation falls through to the reflective path below, which
            // then fails and returns null.
            if (form.getVisualPage(index) == null) {
                ch.talterio.jastine.mask.MaskFactory maskFactory = new ch.talterio.jastine.mask.MaskFactory();
                ChangeNotifier mask = maskFactory.createMask(instance);

                if (mask != null) {
                    return mask;
                }
            }
        } catch (Exception e) {
            log.error("Cannot create Visual Formpage.", e);
        }

        /* Create the new Form */
        try {
            // The page class is loaded through the model's own class loader, so classes that come
            // only from the model URLs can be found. Its first public constructor must take
            // (FormInstance, Integer).
            return (VisualFormPage) Class.forName(
                    form.getVisualPage(index).getClassName(), true,
                    getTaxModel().getClass().getClassLoader())
                    .getConstructors()[0].newInstance(new Object[] { instance,
                    new Integer(index) });
        } catch (Exception e) {
            log.error("Cannot create Visual Formpage.", e);
        }

        return null;
    }

    public ChangeNotifier createPrintablePage(FormInstance instance, int index) {
        Form form = instance.getForm();
        if (index > form.getMaxPageIndex())
            index = form.getMaxPageIndex();

        try {
            return (VisualFormPage) Class.forName(
                    form.getPrintPage(index).getClassName(), true,
                    getTaxModel().getClass().getClassLoader())
                    .getConstructors()[0].newInstance(new Object[] { instance,
                    new Integer(index) });
        } catch (Exception e) {
            log.error("Cannot create Printable Formpage.", e);
        }
        return null;
    }

    /**
     * Hilfsmethode für Report-Erstellung im Form.
     * 
     * @return PdfWriter mit dem Embedder des TaxModels
     */
    public PdfWriter getPdfWriter() {
        return new PdfWriter(getPdfEmbedder());
    }

    /**
     * @param aFqdn Vollständig qualifizierter Name der FormPage.
     * @param instance Instanz des Forms, oder null.
     * @param tabIndex Index der FormPage.
     * @param tableRef Referenz auf die Tabelle, oder null.
     */
    private void showFormPageInternal(final String aFqdn,
            final FormInstance instance, final int tabIndex,
            final String tableRef) {
        /* Wird im GUI-Thread ausgeführt. */
        StringUtils.invokeInGuiThread(new Runnable() {
            @Override
            public void run() {
                String fqdn;
                if (instance != null) {
                    fqdn = instance.getForm().getFullName();
                } else {
                    fqdn = aFqdn;
                }

                getNavigator().select(fqdn);
                // The old page is hidden but not destroyed, so it can be shown again if the
                // requested table cannot be found.
                hideFormPageInternal(false);

                /*
                 * Wird gesetzt, wenn die Tabelle nicht gefunden wurde
                 */
                boolean reset = false;

                if (null != instance) {
                    formPage = createFormPage(instance, tabIndex);
                } else {
                    if (TABLE_TYPE_KEY.equals(fqdn)) {
                        JstITaxTable tbl = (JstITaxTable) getTaxModel()
                                .findByPath(tableRef);
                        if (tbl == null) {
                            log.error("JstTableFormPage cannot be shown. JstITaxTable cannot be found: "
                                    + tableRef + " Jumping back to previous FormPage.");
                            reset = true;
                        }
                    }
                    if (reset) {
                        // If the table is missing, the previous page is shown again. It is cleared
                        // here so that it is not destroyed further down.
                        formPage = previousFormPage;
                        previousFormPage = null;
                    } else {
                        formPage = getFormPage(fqdn, tabIndex);
                    }
                }

                if (!reset) {
                    /*
                     * Ist eine Tabelle angegeben, wird sie auf der FormPage
                     * selektiert.
                     */
                    if (tableRef != null) {
                        formPage.getForm().selectTable(tabIndex, tableRef);
                        // A row index of -1 selects the table without selecting a row.
                        formPage.getForm().selectRow(tabIndex, -1);
                    }

                    /*
                     * Initialize current FormPage
                     */
                    formPage.onInit();
                    formPage.initGroups();
                }

                getNavigator().showPage(formPage);

                log.info("Showing Formclass " + aFqdn + " Page " + tabIndex);
                /*
                 * Now it should be save to detroy the previous formpage
                 */
                if (previousFormPage != null) {
                    previousFormPage.destruct();
                }

                // Schiebe das Event auf den Eventhandler
                HistoryChangedEvent e = new HistoryChangedEvent(formPage
                        .getForm().getOwner().getId(), formPage.getForm()
                        .getKey(), String.valueOf(tabIndex),
                        tableRef != null ? tableRef : "null");
                ch.talterio.jfw.dispatch.EventDispatcher.getInstance().dispatch(e);

                // The key follows the "formKey:tab:table" syntax that jumpTo() parses, with the
                // table always "null".
                String key = new String(formPage.getForm().getKey() + ":"
                        + Integer.toString(tabIndex) + ":null");
                ch.talterio.jfw.event.JfwKeyEvent form = new ch.talterio.jfw.event.JfwKeyEvent(
                        TaxManager.this, key);
                getAppConfig().post(form);

                onFormPageShow();
            }
        });
    }

    /**
     * Zeigt das mit dem übergebenen FormInstance verknüpfte {@code FormPage}
     * von seite <code>tabIndex</code> an.
     * 
     * @param instance {@code FormInstance} vom {@code FormPage}
     * @param tabIndex Seite, die angezeigt werden soll
     * @param tableRef Referenz auf Tab
     */
    public void showFormPage(FormInstance instance, int tabIndex,
            String tableRef) {
        showFormPageInternal(null, instance, tabIndex, tableRef);
    }

    /**
     * Zeigt das mit dem übergebenen FormInstance verknüpfte {@code FormPage}
     * von seite <code>tabIndex</code> an.
     * 
     * @param instance {@code FormInstance} vom {@code FormPage}
     * @param tabIndex Seite, die angezeigt werden soll
     */
    public void showFormPage(FormInstance instance, int tabIndex) {
        showFormPage(instance, tabIndex, null);
    }

    /**
     * Diese Method öffnet die FormPage für die übergebene Klasse des Forms,
     * anhand des übergebenen Index.
     * 
     * @param aFqdn Vollständig qualifizierter Name der FormPage.
     * @param tabIndex Index der FormPage.
     * @param tableRef Referenz auf die Tabelle, oder null.
     */
    public void showFormPage(String aFqdn, int tabIndex, String tableRef) {
        showFormPageInternal(aFqdn, null, tabIndex, tableRef);
    }

    /**
     * Diese Method öffnet die FormPage für die übergebene Klasse des Forms,
     * anhand des übergebenen Index.
     * 
     * @param aFqdn Vollständig qualifizierter Name der FormPage.
     * @param tabIndex Index der FormPage.
     */
    public void showFormPage(String aFqdn, int tabIndex) {
        showFormPage(aFqdn, tabIndex, (String) null);
    }

    /**
     * Bei einem historyChanged-Event wird zur durch den Parameterstring
     * spezifizierten Page gesprungen.
     * 
     * @param e ein historyChanged-Event
     */
    public void onHistoryChanged(HistoryChangedEvent e) {
        jumpTo(e.getFormAddress());
    }

    /**
     * Zeigt zur Seite und Tabelle, die über die angegebene Adresse spezifiziert
     * ist.
     * 
     * @param formAddress Die Adresse, die angesprungen werden soll. Syntax
     *            analog @{@link FormAddress#getAddress()}
     */
    public void jumpTo(FormAddress formAddress) {
        jumpTo(formAddress.getAddress());
    }

    /**
     * Zeigt dieselbe Seite und Tabelle wie das Event, das durch den
     * Parameterstring (Adresse) spezifiziert wird.
     * 
     * @param tokenizedAddress Ein String der Form
     *            {@code "Formschlüssel:Seite:Tabelle"}, wobei die Tabelle
     *            {@code "null"} sein kann.
     */
    public void jumpTo(String tokenizedAddress) {
        /* tokenizedAddress wird in einzelne Bestandteile zerlegt */
        StringTokenizer st = new StringTokenizer(tokenizedAddress, ":");

        // The address needs exactly three parts. StringTokenizer drops empty tokens, so
        // "key::null" counts as two parts and is rejected.
        if (st.countTokens() != 3) {
            log.error("Invalid Format. Cannot jump to: " + tokenizedAddress);
            return;
        }

        String parentKey = st.nextToken();
        String tabIndex = st.nextToken();
        String tableRef = st.nextToken();
        String key = null;

        // The literal text "null" stands for "no table".
        if (tableRef.equals("null"))
            tableRef = null;

        /* Wir suchen das entsprechende FormData innerhalb des TaxModels */

        StringTokenizer form = new StringTokenizer(parentKey, "|");

        /* Checke ModellName und generiere FormName */
        if (form.countTokens() == 1) {
            key = parentKey;
            parentKey = null;
        } else if (form.countTokens() > 1) {
            key = form.nextToken();
        }

        if (parentKey != null) {
            FormInstance instance = getTaxModel().getData()
                    .findInstance(parentKey);
            if (instance != null) {
                // A tab part that is not a number makes parseInt throw NumberFormatException.
                showFormPageInternal(null, instance, Integer
                        .parseInt(tabIndex), tableRef);
                return;
            }
        }
        // If no instance matches, the page is opened by form name instead.
        showFormPageInternal(key, null, Integer.parseInt(tabIndex), tableRef);
    }

    /**
     * Frischt die aktuelle Form Page auf.
     */
    public void refreshFormPage() {
        if (formPage != null)
            showFormPage(formPage.getForm(), formPage.getTabIndex());
    }

    /**
     * Liefert den Listener, der für das Drucken zuständig ist.
     * 
     * @return Listener für das Drucken
     */
    public PrintListener getPrinterHook() {
        return listener;
    }

    /**
     * Setzt den Listener für das Drucken
     * 
     * @param aListener
     */
    public void setPrinterHook(PrintListener aListener) {
        listener = aListener;
    }

    /**
     * Speichert über den Reporter, falls einer gesetzt ist.
     */
    public void saveReport() {
        if (reporter != null)
            reporter.save();
    }

    /**
     * Zeigt die Hilfe zur übergebenen Anfrage an, sofern das TaxModel eine
     * Hilfe-URL hat und ein Printer gesetzt ist.
     * 
     * @param request Anfrage, die angezeigt werden soll.
     */
    public void showHelp(HelpRequest request) {
        URL path = getTaxModelData()
                .getHelpUrl();
        if (path != null && printer != null)
            printer.showHelp(path, request);
    }

    /**
     * Stoppt den Printer.
     */
    public void stopPrinting() {
        // A printer must have been set with setPrinter() before this is called.
        printer.stop();
    }

    /**
     * Erzeugt eine Instanz des angegebenen Formtyps und zeigt deren FormPage
     * an.
     * 
     * @param parent Eltern-Instanz
     * @param type Vollständig qualifizierter Name des Forms
     * @param staticElements Statische Elemente
     * @param index Index der FormPage
     */
    public void showFormPage(FormInstance parent, String type,
            ModelNode staticElements, int index) {
        TaxManager.getInstance().showFormPage(
                TaxManager.getInstance().getTaxModelData().getForm(type).createChildInstance(parent,
                        staticElements), index);
    }

    public FormInstance createFormInstance(FormInstance parent, String type,
            ModelNode staticElements) {
        return getTaxModelData()
                .getForm(type).createChildInstance(parent, staticElements);
    }

    /**
     * Liefert das aktuelle {@link FormPage}.
     * 
     * @return Das aktuelle {@link FormPage}, <code>null</code>, falls es kein
     *         {@code FormPage} gibt.
     */
    public ChangeNotifier getCurrentFormPage() {
        return formPage;
    }

    /**
     * Blendet die aktuelle FormPage im GUI-Thread aus und detruiert sie.
     */
    public void hideFormPage() {
        StringUtils.invokeInGuiThread(new Runnable() {
            @Override
            public void run() {
                hideFormPageInternal(true);
            }
        });
    }

    /**
     * When destroyCurrent is true, the page is destroyed and no previous page is kept. When it is
     * false, the page is kept as the previous page for a possible fallback.
     */
    private void hideFormPageInternal(boolean detroyCurrent) {
        if (formPage != null) {
            onFormPageHide();

            // tell navigator about change
            getNavigator().hidePage(formPage);
            // destruct old FormPage if neccessary
            if (detroyCurrent) {
                formPage.destruct();
                previousFormPage = null;
            } else {
                previousFormPage = formPage;
            }
            formPage = null;
        }
    }

    /**
     * Informiert die aktuelle FormPage im GUI-Thread, dass sie ausgeblendet
     * wird.
     */
    public void onFormPageHide() {
        StringUtils.invokeInGuiThread(new Runnable() {
            @Override
            public void run() {
                if (formPage != null) {
                    formPage.beforeHide();
                }
            }
        });
    }

    /**
     * Setzt im GUI-Thread den Default-Fokus der aktuellen FormPage.
     */
    public void onFormPageShow() {
        StringUtils.invokeInGuiThread(new Runnable() {
            @Override
            public void run() {
                if (formPage != null)
                    formPage.focusDefault();
            }
        });
    }

    /************************************
     * Save / Load Model *
     ***********************************/

    /**
     * Speichert das TaxModel verschlüsselt in den übergebenen Stream.
     * 
     * @param stream
     * @throws IOException
     */
    public OutputStream saveTo(OutputStream stream) throws IOException {
        ch.talterio.jfw.io.EncryptedOutputStream encryptedStream = null;

        // Only XML-based models can be written. The same restriction applies to loading, dumping
        // and restoring below.
        if (getTaxModel() instanceof AbstractTaxModelXml) {
            AbstractTaxModelXml taxModel = (AbstractTaxModelXml) getTaxModel();

            try {
                encryptedStream = new ch.talterio.jfw.io.EncryptedOutputStream(stream,
                        new ch.talterio.jfw.security.CipherKey());
                taxModel.writeXml(encryptedStream);
                encryptedStream.flush();
            } catch (InvalidKeyException ikex) {
                throw new IOException("InvalidKeyException: "
                        + ikex.getMessage());
            } catch (NoSuchAlgorithmException nsaex) {
                throw new IOException("NoSuchAlgorithmException: "
                        + nsaex.getMessage());
            } catch (NoSuchPaddingException nspex) {
                throw new IOException("NoSuchPaddingException: "
                        + nspex.getMessage());
            } finally {
                // The encrypted stream is closed even on success, so the stream returned is
                // already closed, and so is the stream it wraps.
                encryptedStream.close();
            }

            return encryptedStream;
        } else {
            throw new UnsupportedOperationException(
                    "Kann nur TaxModels vom Typ JstAbstractTaxModelXml speichern.");
        }
    }

    /**
     * Lädt das TaxModel verschlüsselt aus dem übergebenen Stream.
     * 
     * @param stream
     * @throws IOException
     */
    public void loadFrom(InputStream stream) throws IOException {
        ch.talterio.jfw.io.DecryptedInputStream decryptedStream = null;

        if (getTaxModel() instanceof AbstractTaxModelXml) {
            AbstractTaxModelXml taxModel = (AbstractTaxModelXml) getTaxModel();

            try {
                decryptedStream = new ch.talterio.jfw.io.DecryptedInputStream(stream,
                        new ch.talterio.jfw.security.CipherKey());
                taxModel.readXml(decryptedStream);
            } catch (InvalidKeyException ikex) {
                throw new IOException("InvalidKeyException: "
                        + ikex.getMessage());
            } catch (NoSuchAlgorithmException nsaex) {
                throw new IOException("NoSuchAlgorithmException: "
                        + nsaex.getMessage());
            } catch (NoSuchPaddingException nspex) {
                throw new IOException("NoSuchPaddingException: "
                        + nspex.getMessage());
            } catch (JfwWrongPasswordException jwpex) {
                throw new IOException("JfwWrongPasswordException: "
                        + jwpex.getMessage());
            } finally {
                decryptedStream.close();
            }
        } else {
            throw new UnsupportedOperationException(
                    "Kann nur TaxModels vom Typ JstAbstractTaxModelXml laden.");
        }
    }

    /**
     * Dumpt die Model-Informationen verschlüsselt in eine temporäre Datei.
     */
    public File dumpModel() throws IOException {
        ch.talterio.jfw.io.EncryptedOutputStream encStream = null;

        if (getTaxModel() instanceof AbstractTaxModelXml) {
            AbstractTaxModelXml taxModel = (AbstractTaxModelXml) getTaxModel();
            // The temp file is not deleted here. The caller owns it and passes it back to
            // restoreFrom().
            File tempFile = File.createTempFile("taxmodel", null);

            try {
                encStream = new ch.talterio.jfw.io.EncryptedOutputStream(
                        new FileOutputStream(tempFile),
                        new ch.talterio.jfw.security.CipherKey());
                taxModel.writeXml(encStream);
            } catch (NoSuchAlgorithmException nsaex) {
                throw new IOException("NoSuchAlgorithmException: "
                        + nsaex.getMessage());
            } catch (InvalidKeyException ikex) {
                throw new IOException("InvalidKeyException: "
                        + ikex.getMessage());
            } catch (NoSuchPaddingException nspex) {
                throw new IOException("NoSuchPaddingException: "
                        + nspex.getMessage());
            } finally {
                encStream.close();
            }
            return tempFile;

        } else {
            throw new IOException(
                    "Kann nur TaxModels vom Typ JstAbstractTaxModelXml dumpen.");
        }
    }

    /**
     * Restoret das Modell aus der verschlüsselten Datei ins TaxModel.
     */
    public void restoreFrom(File tempFile) throws IOException {
        ch.talterio.jfw.io.DecryptedInputStream decStream = null;

        if (getTaxModel() instanceof AbstractTaxModelXml) {
            AbstractTaxModelXml taxModel = (AbstractTaxModelXml) getTaxModel();

            try {
                decStream = new ch.talterio.jfw.io.DecryptedInputStream(
                        new FileInputStream(tempFile),
                        new ch.talterio.jfw.security.CipherKey());
                taxModel.readXml(decStream);
            } catch (InvalidKeyException ikex) {
                throw new IOException("InvalidKeyException: "
                        + ikex.getMessage());
            } catch (NoSuchAlgorithmException nsaex) {
                throw new IOException("NoSuchAlgorithmException: "
                        + nsaex.getMessage());
            } catch (NoSuchPaddingException nspex) {
                throw new IOException("NoSuchPaddingException: "
                        + nspex.getMessage());
            } catch (JfwWrongPasswordException jwpex) {
                throw new IOException("JfwWrongPasswordException: "
                        + jwpex.getMessage());
            } finally {
                decStream.close();
            }
        } else {
            throw new IOException(
                    "Kann nur TaxModels vom Typ JstAbstractTaxModelXml restoren.");
        }
    }

    /************************************
     * Externalisation *
     ***********************************/

    /**
     * Bereitet das TaxModel vor, indem den FormInstanzen ihre FormPrinter
     * zugeordnet und die Report-Printer angehängt werden.
     * 
     * @throws Exception If the TaxModel cannot be prepared.
     */
    public void loadModel() throws Exception {
        loading = true;
        wasChangedBeforeLoad = getTaxModel().hasChanged();

        setPdfEmbedder(new ch.talterio.jfw.output.pdf.PdfEmbedder());

        setTaxModelName(JfwApplication.thisApp.getModelName());

        // Bulk update is switched on only for the preparation, and the previous setting is
        // restored afterwards.
        boolean notify = getTaxModel().isBulkUpdate();
        getTaxModel().setBulkUpdate(true);
        getTaxModel().prepareExternal();
        getTaxModel().setBulkUpdate(notify);
        // The barcode is rebuilt only when change state is not being preserved and the program set
        // up a barcode (its stylesheets) for this print.
        if (!(TaxManager.getInstance().isPreserveChangedState()) && BarcodeBuilder.getInstance().getStylesheet() != null) {
            BarcodeBuilder.getInstance().render();
            getTaxModel().updateBarcode();
        }

        java.util.Iterator iter = TaxManager.getInstance()
                .getTaxModelData().getAllInstances();
        ArrayList defer = new ArrayList();
        while (iter.hasNext()) {
            FormInstance f = (FormInstance) iter.next();

            // Flags 1 and 2 are cleared on every instance, so they only reflect this load.
            f.clearFlag(1);
            f.clearFlag(2);

            f.setPrinter((FormPrinter) null);

            // Instances with flag 4 are collected first and removed after the loop, so the
            // collection being iterated is not changed during iteration. attachPrinter() sets this
            // flag on report instances, so each load drops the report instances left from an
            // earlier load.
            if (StringUtils.isFlagSet(f.getFlags(), 4)) {
                defer.add(f);
            } else {

                FormPrinter p = null;
                String pclazz = f.getForm().getPrinterClassName();

                if (pclazz != null) {
                    try {
                        p = (FormPrinter) Class.forName(
                                pclazz,
                                true,
                                getTaxModel().getClass()
                                        .getClassLoader()).newInstance();
                    } catch (Exception ex) {
                        log.fatal("Formprinter-Class not found.", ex);
                        continue;
                    }

                    f.setSheetCount(p.countSheets());

                    // Bei mehr als 0 Blättern wird der Printer gesetzt
                    if (f.getSheetCount() > 0) {
                        f.setPrinter(p);
                        f.setFlag(1);
                    }
                }
            }
        }

        iter = defer.iterator();
        while (iter.hasNext()) {
            getTaxModelData().removeInstance(
                    (FormInstance) iter.next());
        }

        java.util.Iterator iter2 = TaxManager.getInstance().getTaxModelData()
                .getColumnFormats();
        while (iter2.hasNext()) {
            ((ColumnFormat) iter2.next()).prepare();
        }

        // The report instances are built after the flag-4 cleanup above, so the new ones are not
        // removed again.
        removeFormPages(null);
        TaxManager.getInstance().getTaxModel().finishExternal();
    }

    /**
     * Setzt die Vorbereitungen von {@link #loadModel()} zurück.
     */
    public void unloadModel() {
        java.util.Iterator iter = TaxManager.getInstance()
                .getTaxModelData().getAllInstances();
        while (iter.hasNext()) {
            ((FormInstance) iter.next()).setPrinter((FormPrinter) null);
        }

        // Report instances are removed before the column formats are released and the model is
        // restored.
        removeFormPagesRecursive(null);
        java.util.Iterator iter2 = TaxManager.getInstance().getTaxModelData()
                .getColumnFormats();
        while (iter2.hasNext())
            ((ColumnFormat) iter2.next()).release();

        BarcodeBuilder.getInstance().reset();
        getTaxModel().releaseExternal();

        boolean notify = getTaxModel().isBulkUpdate();
        getTaxModel().setBulkUpdate(true);
        getTaxModel().restoreExternal();
        getTaxModel().setBulkUpdate(notify);

        // If the model was unchanged before loadModel(), the changes made by the preparation are
        // discarded here: the fields are refreshed and the change mark is cleared, so loading and
        // unloading does not make the model look edited.
        if (!wasChangedBeforeLoad
                && (getTaxModel().hasChanged() || getTaxModel().isDirty())) {
            if (formPage != null) {
                Iterator e = formPage.getFormFields();
                while (e.hasNext()) {
                    ((FormField) e.next()).update(null, null);
                }
            }
            getTaxModel().clearChanged();
        }

        loading = false;
    }

    /**
     * @return <code>true</code> zwischen loadModel und unloadModel
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Rekursive Methode um die Formulare zu finden, die ein Druckformular
     * besitzen
     */
    private void printFormPages(Form f) {
        Form childform = null;
        FormInstance form = null;
        Iterator i = null;
        FormPrinter p = null;
        String pclazz = null;
        Form par = null;
        ModelNode staticElements = null;

        java.util.Iterator iter = TaxManager.getInstance().getTaxModelData()
                .getChildForms(f);
        while (iter.hasNext()) {
            childform = (Form) iter.next();
            pclazz = childform.getPrinterClassName();

            if (pclazz != null) {
                try {
                    p = (FormPrinter) Class.forName(
                            pclazz,
                            true,
                            getTaxModel().getClass()
                                    .getClassLoader()).newInstance();
                } catch (Exception ex) {
                    log.error("No FormPrinter.", ex);
                    continue;
                }

                par = childform.getParentForm();

                if (par != null) {
                    i = TaxManager.getInstance().getTaxModelData()
                            .getInstances(par);
                    // Instances are copied into a list first, because createChildInstance() adds
                    // to the instances being iterated.
                    ArrayList list = new ArrayList();
                    while (i.hasNext()) {
                        list.add(i.next());
                    }

                    Iterator j = list.iterator();
                    while (j.hasNext()) {
                        form = (FormInstance) j.next();
                        staticElements = form.getStaticElements();
                        form = childform.createChildInstance(form, staticElements);
                        applyPrinter(form, p);
                    }
                    list.clear();
                    i = null;
                } else {
                    form = childform.createInstance((FormInstance) null);
                    applyPrinter(form, p);
                }
            }

            // The recursion visits every child form, whether or not it has a printer class.
            printFormPages(childform);
        }
    }

    private void applyPrinter(FormInstance form, FormPrinter p) {
        form.setSheetCount(p.countSheets());

        // An instance whose printer yields 0 sheets is removed from the model.
        if (form.getSheetCount() == 0)
            TaxManager.getInstance().getTaxModelData().removeInstance(form);
        else
            form.setPrinter(p);
    }

    /**
     * Entfernt rekursiv alle FormInstanzen, die einen FormPrinter haben,
     * nachdem der FormPrinter entfernt wurde.
     */
    private void clearFormPages(Form f) {
        Form childform = null;
        FormInstance form = null;
        Iterator i = null;
        Iterator j = null;
        ArrayList list = null;

        Iterator iter = TaxManager.getInstance().getTaxModelData()
                .getChildForms(f);
        while (iter.hasNext()) {
            childform = (Form) iter.next();
            // The recursion runs first, so grandchildren are cleared before their parents.
            clearFormPages(childform);

            list = new ArrayList();
            i = TaxManager.getInstance().getTaxModelData()
                    .getInstances(childform);

            while (i.hasNext()) {
                form = (FormInstance) i.next();
                if (form.getPrinter() != null) {
                    list.add(form);
                }
            }

            j = list.iterator();
            while (j.hasNext()) {
                form = (FormInstance) j.next();
                form.setPrinter((FormPrinter) null);
                TaxManager.getInstance().getTaxModelData().removeInstance(form);
            }

            list.clear();
            i = null;
        }
    }

    /**
     * Rekursive Methode, die den Instanzen der Formulare mit Flag 2 einen
     * Report-Printer anhängt und Instanzen ohne Blätter entfernt.
     */
    public void removeFormPages(Form f) {
        Form childform = null;
        FormInstance form = null;
        Iterator i = null;
        Form par = null;
        ModelNode staticElements = null;

        java.util.Iterator iter = TaxManager.getInstance().getTaxModelData()
                .getChildForms(f);
        while (iter.hasNext()) {
            childform = (Form) iter.next();

            // Only forms with flag 2 get report instances: one per existing parent instance, or a
            // single one without a parent.
            if (StringUtils.isFlagSet(childform.getFlags(), 2)) {
                par = childform.getParentForm();

                if (par != null) {
                    i = TaxManager.getInstance().getTaxModelData()
                            .getInstances(par);
                    // The instances are copied first, because createChildInstance() changes the
                    // parent form's instance collection.
                    ArrayList list = new ArrayList();
                    while (i.hasNext()) {
                        list.add(i.next());
                    }

                    Iterator j = list.iterator();
                    while (j.hasNext()) {
                        form = (FormInstance) j.next();
                        staticElements = form.getStaticElements();
                        form = childform.createChildInstance(form, staticElements);
                        attachPrinter(form);
                    }
                    list.clear();
                    i = null;
                } else {
                    form = childform.createInstance((FormInstance) null);
                    attachPrinter(form);
                }
            }

            removeFormPages(childform);
        }
    }

    /**
     * An instance with sheets is marked with flag 1, meaning it has a printer, and with flag 4,
     * meaning it is a report instance to remove on the next load. An instance without sheets is
     * removed and its printer destroyed.
     */
    private void attachPrinter(FormInstance form) {
        JstReportPrinter r = new JstReportPrinter(form);
        form.setSheetCount(r.print());

        if (form.getSheetCount() > 0) {
            form.setFlag(1);
            form.setFlag(4);
        } else {
            TaxManager.getInstance().getTaxModelData().removeInstance(form);
            form.setReportPrinter((JstReportPrinter) null);
            r.destruct();
        }
    }

    public void removeFormPagesRecursive(Form f) {
        Form childform = null;
        FormInstance form = null;
        Iterator i = null;
        Iterator j = null;

        java.util.Iterator iter = TaxManager.getInstance().getTaxModelData()
                .getChildForms(f);
        while (iter.hasNext()) {
            childform = (Form) iter.next();
            // Children are handled before their parents, so parent instances are removed last.
            removeFormPagesRecursive(childform);

            if (StringUtils.isFlagSet(childform.getFlags(), 2)) {
                ArrayList list = new ArrayList();
                i = TaxManager.getInstance().getTaxModelData()
                        .getInstances(childform);

                while (i.hasNext())
                    list.add(i.next());

                j = list.iterator();
                while (j.hasNext()) {
                    form = (FormInstance) j.next();
                    // Each flag-2 instance is expected to hold a report printer from
                    // attachPrinter().
                    JstReportPrinter r = form.getReportPrinter();
                    form.setReportPrinter((JstReportPrinter) null);
                    r.destruct();
                    TaxManager.getInstance().getTaxModelData().removeInstance(form);
                }
                list.clear();
                i = null;
            }
        }
    }

    /**
     * Fügt einen Listener hinzu, sofern noch keiner registriert ist.
     * 
     * @param listener Listener, welcher hinzugefügt werden soll
     */
    public void addVetoableListener(VetoableChangeListener listener) {
        // Only the first listener is kept. Later ones are ignored while one is registered.
        if (vetoListeners.size() == 0)
            vetoListeners.add(listener);
    }

    /**
     * Entfernt einen Listener.
     * 
     * @param listener Listener, welcher entfernt werden soll
     */
    public void removeVetoableListener(VetoableChangeListener listener) {
        if (vetoListeners.size() > 0)
            vetoListeners.remove(listener);
    }

    /**
     * Benachrichtigt alle registrierten Listener über das Event.
     * 
     * @param e Das Event, das die Bestätigung anfordert.
     * @throws PropertyVetoException Falls ein Listener ein Veto einlegt.
     */
    public void fireVetoableChange(PropertyChangeEvent e)
            throws PropertyVetoException {
        for (Iterator i = vetoListeners.iterator(); i.hasNext();) {
            ((VetoableChangeListener) i.next()).vetoableChange(e);
        }
    }

    /**
     * Diese Method liefert den lokalisierten String des entsprechenden keys aus
     * dem hinterlegten Ressourcebundle.
     * 
     * @param key Schlüssel des Strings.
     * @return der lokalisierte String.
     */
    public String getLocalized(String key) {
        return Localization.getInstance().getString(key,
                getTaxModelData().getLocale());
    }

    public String getLocalizedDescription(String key) {
        return Localization.getInstance().getDescription(key,
                getTaxModelData().getLocale());
    }

    public String getLocalizedWith(String key, Object[] params) {
        return Localization.getInstance().format(key, params,
                getTaxModelData().getLocale());
    }

    public void embedFonts() {
        // Fonts are embedded only once per manager. A failure is logged per font, and the flag is
        // still set.
        if (!fontsEmbedded) {
            for (Iterator i = getTaxModel().getFontNames(); i.hasNext();) {
                try {
                    String font = (String) i.next();
                    com.glance.pdf.A.E.A()
                            .D(font);
                } catch (com.glance.pdf.A.B e) {
                    log
                            .error(
                                    "Error embedding Fonts in Pdf-Writer.",
                                    e);
                }
            }
            fontsEmbedded = true;
        }
    }

    public void removePdfReport(TaxModelSource r) {
        pdfReportHandler.removeSource(r);
    }

    public void addPdfReport(TaxModelSource r) {
        pdfReportHandler.addSource(r);
    }

    public void registerListSource(ListSource h) {
        if (null != h) {
            // A handler with the same key replaces the earlier one.
            handlers.put(h.getListId(), h);
        }
    }

    public void flushHandlers() {
        for (Iterator i = handlers.values().iterator(); i.hasNext();)
            ((ListSource) i.next()).refresh();
    }

    public ValueList getHandlerValue(String def) {
        // Unlike getTaxModel(), this never creates a model. It throws until one has been set or
        // created.
        if (null == taxModel) {
            throw new RuntimeException(
                    "cant be used before taxmodel has initialized");
        }

        // A handler registered under the exact key takes precedence. Otherwise the key is resolved
        // against the model.
        ListSource handler = (ListSource) handlers.get(def);
        if (null != handler) {
            return handler.search(taxModel.getStartDate(), taxModel
                    .getEndDate(), taxModel.getLocale());
        }

        return ValueResolver.resolve(def, taxModel);
    }

    // Durchläuft die Elemente zweier Ebenen, ohne etwas zu verändern
    public void scanElements(String def) {

        for (ModelNode e1 : (Collection<ModelNode>) TaxManager
                .getInstance().getTaxModel().getChildren().values()) {
            if (e1.getName().equals(def)) {}

            for (ModelNode e2 : (Collection<ModelNode>) e1.getChildren().values()) {
                if (e2.getName().equals(def)) {}
            }
        }
    }

    public String findValue(String def) {
        for (ModelNode e1 : (Collection<ModelNode>) TaxManager
                .getInstance().getTaxModel().getChildren().values()) {
            if (e1.getName().equals(def)) {
            }

            for (ModelNode e2 : (Collection<ModelNode>) e1.getChildren().values()) {
                if (e2.getName().equals(def)) {
                    return e2.getValue();
                }
            }
        }
        return "notFound";
    }

    /** True when the manager runs without windows (PdfTax). */
    private boolean batchMode = false;

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /**
     * Element changes are not propagated while a model is being loaded.
     */
    public boolean isNotificationSuspended() {
        return isLoading();
    }

    public boolean isSpecialFlag() {
        return specialFlag;
    }

    public void setSpecialFlag(boolean specialFlag) {
        this.specialFlag = specialFlag;
    }

    public boolean isPreserveChangedState() {
        return preserveChangedState;
    }

    public void setPreserveChangedState(boolean preserveChangedState) {
        this.preserveChangedState = preserveChangedState;
    }

    public void onEvent(JfwEvent actionEvent) {
        // The event data can be a FormAddress or an address string. Any other data is ignored.
        if (actionEvent.getData() instanceof FormAddress) {
            jumpTo((FormAddress) actionEvent.getData());
        } else if (actionEvent.getData() instanceof String) {
            jumpTo((String) actionEvent.getData());
        }
    }

    public ch.talterio.jfw.output.pdf.PdfEmbedder getPdfEmbedder() {
        return pdfEmbedder;
    }

    public void setPdfEmbedder(ch.talterio.jfw.output.pdf.PdfEmbedder pdf) {
        this.pdfEmbedder = pdf;
    }

    public String getTaxModelVersion() {
        return taxModelVersion;
    }

    public void setTaxModelVersion(String taxModelVersion) {
        this.taxModelVersion = taxModelVersion;
    }

    public String getTaxModelName() {
        return taxModelName;
    }

    public void setTaxModelName(String taxModelName) {
        this.taxModelName = taxModelName;
    }

    public boolean isGgstApplication() {
        // The name must match exactly: words separated by whitespace, with a four-digit number.
        if (JfwApplication.thisApp.getApplicationName()
                .matches("SofTax\\sGR\\s\\d{4}\\sGGSt"))
            return true;
        return false;
    }

    /**
     * @return Returns the extraFlag.
     */
    public boolean isExtraFlag() {
        return extraFlag;
    }

    /**
     * @param extraFlag The extraFlag to set.
     */
    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    // ------------------------------------------------------------------ called by model, print and form items

    private boolean pageReloadMode = false;

    private final Map primaryStore = new HashMap();

    private final Map secondaryStore = new HashMap();

    /** Whether the running program is one of the GR programs (name as in isGgstApplication). */
    public boolean isSofTaxGr() {
        return JfwApplication.thisApp.getApplicationName().matches("SofTax\\sGR\\s.*");
    }

    /** Whether printed pages are marked with the model version and their form key. */
    public boolean isFlagDef() {
        return extraFlag;
    }

    /** Whether only the fields marked for reduced print are printed. */
    public boolean isReducedPrint() {
        return specialFlag;
    }

    /** Whether table row changes hide and show the form page again instead of moving the focus. */
    public boolean isPageReloadMode() {
        return pageReloadMode;
    }

    public void setPageReloadMode(boolean pageReloadMode) {
        this.pageReloadMode = pageReloadMode;
    }

    /** Stored values of the form instances, by element key. */
    public Map getPrimaryStore() {
        return primaryStore;
    }

    public Map getSecondaryStore() {
        return secondaryStore;
    }

    /** Shows the page the reference names (form key, page, table). */
    public void showPage(PageReference reference) {
        jumpTo(reference.toFullString());
    }
}

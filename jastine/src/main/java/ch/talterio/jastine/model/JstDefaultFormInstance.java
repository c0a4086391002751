package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormLabel;
import ch.talterio.jastine.form.item.LabelItem;
import ch.talterio.jastine.form.item.PageLinkButton;
import ch.talterio.jastine.handler.ClickHandler;
import ch.talterio.jastine.print.JstReportPrinter;
import ch.talterio.jastine.link.KeyedLink;
import ch.talterio.jastine.link.TypedLink;
import ch.talterio.jfw.data.resource.Resource;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.util.JfwUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Java-seitige Implementation einer Form-Instanz.
 */
public class JstDefaultFormInstance implements FormInstance {
    /**
     * Logger shared by all instances; only clearPage writes to it, on an out-of-range page number.
     */
    static final Logger log = Logger.getLogger("jastine.model.JstDefaultFormInstance");

    /** Flags fuer spezielle Eigenschaften der Form-Instanz. */
    private int flags;
    /** Dokument, welches diese Form-Instanz enthaelt */
    private FormModel container;
    /** Parent-Knoten, in welchem die Form liegt */
    private FormInstance parent;
    /** ID der Form */
    private String formId;
    /** Element, auf welchem die Form-Instanz basiert */
    private ModelNode element;
    /** Name der Form-Instanz */
    private String name;
    /** Key aus Form-ID und Element-Path */
    private String formKey;
    /** Lokale Ressource dieser Form-Instanz */
    private Resource resource = null;

    /**
     * Keyed by boxed page number; a page with no entry reads as row -1 in getPageRow.
     */
    private HashMap pageRows; // page number -> current print row

    /** Anzahl Seiten dieser Instanz sofern diese != Anz. Seiten der Form */
    private int cachedPageCount = -1;
    /** Registrierter Druck-Listener */
    private JstReportPrinter listener = null;
    /** Seitenuebergreifender Mausklick-Handler. */
    private ClickHandler clickHandler = null;
    /** Seitentitel nach Seitennummer */
    private HashMap pageTitles;

    private boolean visible = true;

    /**
     * Constructor
     * 
     * @param pForm
     *            contained form
     * @param pFormInstance
     *            parent form instance
     * @param pName
     *            name
     * @param pElement
     *            underlying element
     * @see Form
     */
    public JstDefaultFormInstance(Form pForm, FormInstance pFormInstance, String pName, ModelNode pElement) {
        // All field setup happens in initialize; the container stays null here, so the setName
        // call inside it fires no name-change event.
        initialize(pForm, pFormInstance, pName, pElement);
    }

    /**
     * Initializes this instance. Called from the constructor.
     * 
     * @param form2
     *            contained form
     * @param form_Instance
     *            parent form instance
     * @param name2
     *            name
     * @param element2
     *            underlying element
     * @see FormInstance
     */
    private void initialize(Form form2, FormInstance form_Instance, String name2, ModelNode element2) {
        formId = form2.getId();
        parent = form_Instance;
        element = element2;
        // The key is built from the form id and the element path, so pElement must not be null
        // here even though later code checks element for null.
        formKey = buildFormKey(form2, element2);
        // Flags start at zero; addFlags and removeFlags rely on this baseline.
        setFlags(0);
        // Runs before the maps are created and while the container is null, so only the name field
        // is assigned.
        setName(name2);
        pageRows = new HashMap();
        pageTitles = new HashMap();
    }

    /**
     * Returns the parent FormInstance node containing this FormInstance
     * 
     * @return Parent
     * @see FormInstance
     */
    @Override
    public FormInstance getParent() {
        return parent;
    }

    /**
     * Sets the flags for this FormInstance to the given flags.
     * 
     * @param pFlags_
     *            Bitwise combination of flags
     */
    @Override
    public void setFlags(int pFlags_) {
        flags = pFlags_;
    }

    /**
     * Returns the bitwise combination of flags for this form instance.
     * 
     * @return Bitwise combination of flags
     */
    @Override
    public int getFlags() {
        return flags;
    }

    /**
     * Checks for a given flag or a combination of flags in the set of flags.
     * 
     * @param pFlag_
     *            Flag(s) to checked
     * @return true: Flags exists<br> false: Flags does not exist
     */
    @Override
    public boolean hasFlags(int pFlag_) {
        // True only when every bit of pFlag_ is set; a mask of 0 always returns true.
        return ((flags & pFlag_) == pFlag_);
    }

    /**
     * Sets a flag(value) in the flags of this form instance. Flags are only set
     * if they are not already set.
     * 
     * @param pFlag_
     *            Flag to set
     * @return true: If a flag was set<br> false: If flag was not set
     */
    @Override
    public boolean addFlags(int pFlag_) {
        // If the flag is already present the flags stay as they are and false is returned.
        if (JfwUtils.isFlagSet(getFlags(), pFlag_))
            return false;
        setFlags(getFlags() | pFlag_);
        return true;
    }

    /**
     * Removes a flag(value) from the flags of this form instance. Flags are only
     * removed if they are set.
     * 
     * @param pFlag_
     *            Flag to remove
     * @return true: If a flag was removed<br> false: If no flag was removed
     */
    @Override
    public boolean removeFlags(int pFlag_) {
        if (JfwUtils.isFlagSet(getFlags(), pFlag_)) {
            // XOR clears the bits only because isFlagSet has just confirmed they are set; XOR on
            // unset bits would turn them on instead.
            setFlags(getFlags() ^ pFlag_);
            return true;
        }
        return false;
    }

    /**
     * Sets the (User settable) name of this FormInstance.
     * 
     * @param pName_
     *            Name
     */
    @Override
    public void setName(String pName_) {
        // Compares references, not contents, so an equal but distinct string is still assigned and
        // still fires the event. A null name is ignored.
        if (getName() != pName_ && pName_ != null) {
            this.name = pName_;
            // An event is sent only once the instance belongs to a document; before that the name
            // is stored silently.
            if (getContainer() != null) {
                String parentFormId = null;
                String parentElementName = null;
                if (parent != null)
                    parentFormId = getParent().getFormId();
                if (element != null)
                    parentElementName = getElement().getName();
                // The parent's and the element's values are passed as null when these are absent.
                TypedLink command = new TypedLink(getContainer().getDocumentKey(), getFormKey(), parentFormId,
                        parentElementName, getFormId());
                EventDispatcher.getInstance().fireNameChanged(command);
            }
        }
    }

    /**
     * Returns the name of this FormInstance.
     * 
     * @return Name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the underlying Element on which this FormInstance is based.
     * 
     * @return Underlying element
     * @see ModelNode
     */
    @Override
    public ModelNode getElement() {
        return element;
    }

    /**
     * Returns the Form in which this FormInstance is located.
     * 
     * @return Containing form
     * @see Form
     */
    @Override
    public Form getForm() {
        // Resolved through the container on each call, so this needs setContainer first or it
        // throws a NullPointerException.
        return container.findForm(formId);
    }

    /**
     * Returns the raw form id, not the combined key that getFormId returns; event links carry this
     * value.
     */
    private String getFormKey() {
        return formId;
    }

    /**
     * Sets the number of pages of this instance.
     * 
     * @param pCachedPageCount_
     *            Number of pages
     * @see #getPageCount
     */
    @Override
    public void setCachedPageCount(int pCachedPageCount_) {
        cachedPageCount = pCachedPageCount_;
    }

    /**
     * Returns the number of pages of this instance, or the number of pages
     * given by the form if none was set.
     * 
     * @return Number of pages
     * @see #setCachedPageCount
     */
    @Override
    public int getPageCount() {
        // Example: a value of 3 set by FormTableLayout.createItems overrides the form's own
        // instance page count.
        if (cachedPageCount == -1)
            return getForm().getInstancePageCount();
        return cachedPageCount;
    }

    /**
     * Sets the document in which this form is stored.
     * 
     * @param pDocument_
     *            Document
     */
    @Override
    public void setContainer(FormModel pDocument_) {
        container = pDocument_;
    }

    /**
     * Returns the document in which this form is stored.
     * 
     * @return Document
     */
    @Override
    public FormModel getContainer() {
        return container;
    }

    /**
     * Returns the key of this form instance (form id and element path).
     * 
     * @return Key
     */
    @Override
    public String getFormId() {
        // Despite the name, this returns formKey ("formId|elementPath"), not the bare formId
        // field.
        return formKey;
    }

    @Override
    public void refreshResource() {
        // The current resource, which may be null, is passed in and the result replaces the field.
        resource = Resource.refresh(resource);
    }

    /**
     * Sets the resource from which the data for this form is loaded or saved to.
     * 
     * @param pResource_
     *            Resource
     * @see Resource
     */
    @Override
    public void setResource(Resource pResource_) {
        resource = pResource_;
    }

    @Override
    public Resource getResource() {
        return resource;
    }

    /**
     * Sets the current print row of the specified page for this instance.
     * 
     * @param pPage_
     *            Page number
     * @param pRow_
     *            Current row
     * @see #getPageRow
     */
    @Override
    public void putPageRow(int pPage_, int pRow_) {
        // A later call for the same page replaces the earlier row.
        pageRows.put(new Integer(pPage_), new Integer(pRow_));
    }

    /**
     * Returns the current print row of the specified page for this instance.
     * 
     * @param pPage_
     *            Page number
     * @return Current row
     * @see #putPageRow
     */
    @Override
    public int getPageRow(int pPage_) {
        Integer row = (Integer) pageRows.get(new Integer(pPage_));
        // -1 marks a page with no recorded print row.
        if (row == null)
            return -1;
        return row.intValue();
    }

    /**
     * Sets the specified page title.
     * 
     * @param pPage_
     *            Page number
     * @param pTitle_
     *            Title
     * @see #getPageTitle
     */
    @Override
    public void putPageTitle(int pPage_, String pTitle_) {
        pageTitles.put(new Integer(pPage_), pTitle_);
    }

    /**
     * Returns the specified page title.
     * 
     * @param pPage_
     *            Page number
     * @return Title
     * @see #putPageTitle
     */
    @Override
    public String getPageTitle(int pPage_) {
        // Null when no title was stored or after clearPage removed it.
        return (String) pageTitles.get(new Integer(pPage_));
    }

    /**
     * Sets the registered print listener.
     * 
     * @param pListener_
     *            Listener
     * @see #getListener
     */
    @Override
    public void setListener(JstReportPrinter pListener_) {
        listener = pListener_;
    }

    /**
     * Returns the registered print listener or null if not set.
     * 
     * @return Listener
     * @see #setListener
     */
    @Override
    public JstReportPrinter getListener() {
        return listener;
    }

    /**
     * Returns the click handler associated with this FormInstance or null, if none
     * was defined.
     * 
     * @return Click listener
     */
    @Override
    public ClickHandler getClickHandler() {
        return clickHandler;
    }

    /**
     * Sets the click handler for this FormInstance.
     * 
     * @param pListener_
     *            Click listener
     */
    @Override
    public void setClickHandler(ClickHandler pListener_) {
        clickHandler = pListener_;
    }

    /**
     * Sets the visible flag of this FormInstance.
     * 
     * @param pVisible_
     *            Visibility
     * @see #isVisible
     */
    @Override
    public void setVisible(boolean pVisible_) {
        // An event fires only when the value actually changes and a container is set.
        if (pVisible_ != visible) {
            visible = pVisible_;
            if (getContainer() != null) {
                String elementName = null;
                if (element != null)
                    elementName = getElement().getName();
                KeyedLink cmd = new KeyedLink(getContainer().getDocumentKey(), getFormKey(), elementName);
                EventDispatcher.getInstance().fireVisibilityChanged(cmd);
            }
        }
    }

    /**
     * Returns the visible flag of this FormInstance.
     * 
     * @return Visibility
     * @see #setVisible
     */
    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Removes this form instance from all pages.
     * 
     * @see #clearPage
     */
    @Override
    public void clearAllPages() {
        // The page shown for this instance is hidden before its pages are rebuilt and torn down.
        if (TaxManager.getInstance().getCurrentFormPage() != null)
            if (TaxManager.getInstance().getCurrentFormPage().getFormInstance() == this)
                TaxManager.getInstance().hideFormPage();
        Form form_ = getForm();
        // Pages are numbered from 1 to the form's page count inclusive, the same range clearPage
        // accepts.
        for (int page = 1; page <= form_.getPageCount(); page++)
            clearPage(page);
    }

    /**
     * Removes this form instance from the specified page.
     * 
     * @param pPage_
     *            Page number
     * @see #clearAllPages
     */
    @Override
    public void clearPage(int pPage_) {
        Form form = getForm();
        // Valid pages run from 1 to the form's page count; anything outside is logged and ignored,
        // leaving the maps unchanged.
        if (pPage_ < 1 || pPage_ > form.getPageCount()) {
            log.warn("clearFormPage(" + pPage_ + "): No such page");
            return;
        }
        // Hides the displayed page only if it is this instance and this page number.
        if (TaxManager.getInstance().getCurrentFormPage() != null)
            if (TaxManager.getInstance().getCurrentFormPage().getFormInstance() == this
                    && TaxManager.getInstance().getCurrentFormPage().getPage() == pPage_)
                TaxManager.getInstance().hideFormPage();
        ModelNode element_ = getElement();
        ArrayList connected = new ArrayList();
        ArrayList builders = new ArrayList();
        // Builds a temporary page only to list its fields. This local variable shadows the
        // container field.
        ChangeNotifier container = TaxManager.getInstance().createFormPage(this, pPage_);
        container.build();
        Iterator datafields = container.fieldIterator();
        while (datafields.hasNext()) {
            FormField datafield = (FormField) datafields.next();
            DataElement pageSettings = datafield.getPageSettings();
            FormComponent owner = datafield.getOwner();
            // Collects link-target builders only when this instance's element lies below them (see
            // isDescendantOf); each builder is added once.
            if ((owner != null) && (owner instanceof PageLinkButton)) {
                PageLinkButton pageLinkButton = (PageLinkButton) owner;
                ComponentBuilder builder = pageLinkButton.getTargetBuilder();
                if ((builder != null) && (element_.isDescendantOf(builder))
                        && (!builders.contains(builder)))
                    builders.add(builder);
            }
            if (pageSettings != null) {
                // Visible table cells reload their builder, which is the cell's grandparent; other
                // fields reload their own data element, and label owners are skipped.
                if ((pageSettings instanceof CellValue) && (datafield.isVisibleFlag())) {
                    ComponentBuilder builder = (ComponentBuilder) pageSettings.getParent()
                            .getParent();
                    if (!builders.contains(builder))
                        builders.add(builder);
                } else if ((!(owner instanceof LabelItem)) && (!(owner instanceof FormLabel))) {
                    if (!connected.contains(pageSettings))
                        connected.add(pageSettings);
                }
            }
        }
        // The temporary page is destroyed before the reloads, so onLoad runs without it present.
        container.destruct();
        Iterator elements = connected.iterator();
        while (elements.hasNext()) {
            ModelNode connectedElement = (ModelNode) elements.next();
            // Connected elements are reloaded first, then builders, each in the order first met.
            connectedElement.onLoad();
        }
        Iterator builder_ = builders.iterator();
        while (builder_.hasNext()) {
            ModelNode builderElement = (ModelNode) builder_.next();
            builderElement.onLoad();
        }
        // Print row and title state for the page is discarded last.
        pageRows.remove(new Integer(pPage_));
        pageTitles.remove(new Integer(pPage_));
    }

    /**
     * Constructs a formKey from the id of the given Form and the path of the
     * given element.
     * 
     * @param pForm_
     *            Form
     * @param pElement_
     *            Element
     * @return formKey
     * @see #initialize
     */
    public static String buildFormKey(Form pForm_, ModelNode pElement_) {
        // Example: form "F1" with element path "a|b" gives "F1|a|b".
        String formKey = pForm_.getId() + "|";
        return (formKey + pElement_.getPath());
    }

    /**
     * Compares this instance with the specified instance for order.
     * 
     * @param pInstance_
     *            Instance to be compared
     * @return int Negative: This instance less than specified instance<br> Zero:
     *         This instance identical to specified instance<br> Positive: This
     *         instance greater than specified instance
     */
    @Override
    public int compareTo(FormInstance pInstance_) {
        return sortKey(this).compareTo(sortKey(pInstance_));
    }

    /**
     * Rows sort under their parent path with a 5-digit zero-padded index, so row 7 gives "00007"
     * and sorts before row 12 ("00012"). Indexes with more than 5 digits keep only their last 5
     * digits.
     */
    private String sortKey(FormInstance pInstance_) {
        ModelNode element_ = pInstance_.getElement();
        if (element_ instanceof Row) {
            Row row = (Row) element_;
            // Four zeros are prefixed so that the substring below always has at least 5
            // characters.
            String index = "0000" + row.getRowIndex();
            index = index.substring(index.length() - 5, index.length());
            return pInstance_.getForm().getId() + "|" + element_.getParent().getPath()
                    + "|" + index;
        }
        // Instances whose element is not a Row sort by their form key.
        return pInstance_.getFormId();
    }

    /** Time of the last change of the instance. */
    private java.util.Calendar modificationDate = new java.util.GregorianCalendar();

    /** Status of the instance as saved with the file: its flags. */
    @Override
    public int getStatus() {
        return getFlags();
    }

    @Override
    public void setStatus(int status) {
        setFlags(status);
    }

    @Override
    public java.util.Calendar getModificationDate() {
        return modificationDate;
    }

    @Override
    public void setModificationDate(java.util.Calendar date) {
        this.modificationDate = date;
    }

    /** Printer of the instance's pages. */
    private ch.talterio.jastine.print.FormPrinter printer = null;

    /** Number of sheets the instance prints on. */
    private int sheetCount = 0;

    @Override
    public ch.talterio.jastine.print.FormPrinter getPrinter() {
        return printer;
    }

    @Override
    public void setPrinter(ch.talterio.jastine.print.FormPrinter printer) {
        this.printer = printer;
    }

    @Override
    public int getSheetCount() {
        return sheetCount;
    }

    @Override
    public void setSheetCount(int count) {
        this.sheetCount = count;
    }

    /** The instance's components were built. */
    private boolean initialized = false;

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    private FormTemplate template = null;

    @Override
    public void setTemplate(FormTemplate template) {
        this.template = template;
    }

    @Override
    public FormTemplate getPageLayout() {
        return template != null ? template : getForm().getTemplate();
    }

    private final HashMap selectedTables = new HashMap();

    private final HashMap selectedRows = new HashMap();

    @Override
    public void selectTable(int page, String tableRef) {
        selectedTables.put(new Integer(page), tableRef);
    }

    @Override
    public void selectRow(int page, int row) {
        selectedRows.put(new Integer(page), new Integer(row));
    }

    @Override
    public String getSelectedTable(int page) {
        return (String) selectedTables.get(new Integer(page));
    }

    @Override
    public int getSelectedRow(int page) {
        Integer row = (Integer) selectedRows.get(new Integer(page));
        return row == null ? -1 : row.intValue();
    }
}

package ch.talterio.jastine.form.component;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.config.FontRegistry;
import ch.talterio.jastine.dialog.TableDialogRequest;
import ch.talterio.jastine.form.AbstractVisualFormPage;
import ch.talterio.jastine.form.BaseFormPanel;
import ch.talterio.jastine.form.ElementMessage;
import ch.talterio.jastine.form.FilteredDocument;
import ch.talterio.jastine.form.FormPageHost;
import ch.talterio.jastine.form.ValueDocument;
import ch.talterio.jastine.form.view.component.support.BindingManager;
import ch.talterio.jastine.form.view.component.support.BindingStore;
import ch.talterio.jastine.form.view.component.support.DecoratedComponent;
import ch.talterio.jastine.form.view.component.support.FieldInfo;
import ch.talterio.jastine.form.view.component.support.FieldWrapper;
import ch.talterio.jastine.form.view.component.support.FrameBorder;
import ch.talterio.jastine.form.view.component.support.LabelEntry;
import ch.talterio.jastine.form.view.component.support.LabelLayer;
import ch.talterio.jastine.form.view.component.support.PrintRenderer;
import ch.talterio.jastine.form.view.component.support.StatusIconPainter;
import ch.talterio.jastine.form.view.component.support.ViewComponent;
import ch.talterio.jastine.model.ChildElement;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.FormContext;
import ch.talterio.jastine.model.FormattedElement;
import ch.talterio.jastine.model.ListDef;
import ch.talterio.jastine.model.ModelLink;
import ch.talterio.jastine.model.NumericElement;
import ch.talterio.jastine.model.PrintLink;
import ch.talterio.jastine.model.TableDescriptor;
import ch.talterio.jastine.options.Options;
import ch.talterio.jastine.status.StatusFormat;
import ch.talterio.jastine.status.StatusHint;
import ch.talterio.jastine.status.StatusInfo;
import ch.talterio.jastine.status.StatusRange;
import ch.talterio.jastine.status.StatusText;
import ch.talterio.jastine.values.FormValue;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.ImageLoader;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Theme;
import ch.talterio.jfw.data.time.DateValue;
import ch.talterio.jfw.list.DefinitionListModel;
import ch.talterio.jfw.list.ListEntry;
import ch.talterio.jfw.services.ServiceRegistry;
import ch.talterio.jfw.tools.CalculatorValue;
import ch.talterio.jfw.tools.SwingUtil;
import ch.talterio.jfw.gui.ActionMenuItem;
import ch.talterio.jfw.swing.AppFrame;
import ch.talterio.jfw.widgets.BaseAction;
import ch.talterio.jfw.components.BasePanel;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.widgets.CheckField;
import ch.talterio.jfw.widgets.ComboField;
import ch.talterio.jfw.widgets.ContextMenu;
import ch.talterio.jfw.widgets.DateChooser;
import ch.talterio.jfw.widgets.DateEditor;
import ch.talterio.jastine.form.component.DateField;
import ch.talterio.jfw.widgets.DatePicker;
import ch.talterio.jfw.widgets.DefaultInputVerifier;
import ch.talterio.jfw.widgets.DirtyAware;
import ch.talterio.jfw.widgets.EditorTextField;
import ch.talterio.jfw.widgets.FieldBorder;
import ch.talterio.jfw.widgets.FormScrollPane;
import ch.talterio.jfw.widgets.Hideable;
import ch.talterio.jfw.widgets.ListItemFormatter;
import ch.talterio.jfw.widgets.MarkerField;
import ch.talterio.jfw.widgets.MessagePopup;
import ch.talterio.jfw.widgets.TextDisplay;
import ch.talterio.jfw.widgets.ValidatingComponent;
import ch.talterio.jfw.widgets.ValueField;

import com.standbysoft.component.date.swing.JDateEditComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Form field that shows a data element through a wrapped inner component,
 * keeps both in sync and paints the field when the form is printed.
 */
public class FieldComponent extends BasePanel

    implements FormElement, Observer, Destructible, ValidatingComponent, FocusListener {

    // --- value definitions -------------------------------------------------------------
    /** debug flag */
    private static final boolean DEBUG = false;

    /**
    * The default scale.
    */
    public static final float DEFAULT_SCALE = 2.0f;

    /**
     * The default margin.
     */
    public static final int DEFAULT_MARGIN = 19;

    /** Indicates whether the form runs in binding mode. */
    private static boolean bindingEnabled = false;
    
    /** Store holding the binding state of this field and its components. */
    private final BindingStore bindingStore = new BindingStore();

    /** Binding manager used when in binding mode. */
    protected final BindingManager bindingManager = new BindingManager();
    
    /** Listener for events fired from the binding manager. */
    private final BindingManager.Listener bindingListener = new BindingManager.Listener() {

        // A binding change refreshes the state and usually the field info. The info is skipped
        // when binding ends because focus moves to a view component.
        public void onBindingChanged(BindingManager manager) {

            // update binding state
            refreshComponentState();

            // update binding information
            boolean doUpdate = true;
            if (!manager.isActive()) {
                // no update in case the focus moves to a view component
                if (manager.getEvent().getOppositeComponent() instanceof ViewComponent) {
                    doUpdate = false;
                }
            }
            if (doUpdate) { FieldInfo.updateBinding(FieldComponent.this, manager.isActive()); }

            if (FieldComponent.this.getParent() instanceof JLayeredPane) {
            }
            
            repaint();        
        }

        public void onBindingRefresh(BindingManager manager) {
            repaint();
        }
    };

    // --- member variables --------------------------------------------------------------
    /** inner component represents the visible element */
    private JComponent innerComponent;

    /** wrapped value component (same instance as the inner component) */
    private ValueComponent wrappedComponent;

    /** data element connected to */
    private DataElement dataObject;
    /** fixed horizontal text ratio, 0 for automatic */
    private double stretchFactor = 0;
    /** field area on the page */
    private Rectangle bounds = new Rectangle();
    /** editable flag */
    private boolean enabled = true;

    /** pattern text */
    private String text = null;
    /** style flags used for printing */
    private int styleFlags;
    /** character width used for spaced printing */
    private double zoom;

    /** auto/manual switch action */
    private BaseAction autoManualAction;

    /** calculator action */
    private BaseAction calculatorAction;

    /** guidance action */
    private ComponentAction guidanceAction;

    /** table dialog action */
    private BaseAction tableDialogAction = null;

    /** single click mode */
    private boolean singleClickMode = false;
    /** action of the special menu item */
    private BaseAction dynamicAction = null;
    /** prevents recursive updates */
    private boolean updating = false;
    /** data table of the connected element (usually null) */
    private DataTable dataGroup = null;
    /** format of the connected element */
    private Format format = null;

    /** padding */
    private int padding = 0;

    /** row index of the data object within its table */
    private int baseIndex = -1;
    /** row index currently displayed */
    private int currentIndex = -1;
    /** occurrence mode */
    private boolean occurrenceMode = false;
    /** current occurrence */
    private int occurrence = 0;
    /** column index of the data object within its table */
    private int groupIndex = 0;

    /** horizontal scale applied while printing */
    private double scaleRatio = 1.0;
    /** inverse of the horizontal scale applied while printing */
    private double inverseScaleRatio = 1.0;
    /** vertical print offset */
    private float scrollOffset = 0f;
    /** text color for component */
    private Color textColor = null;
    /** font style for component */
    private int fontStyle = -1;
    /** font size for component */
    private int fontSize = -1;
    /** font name */
    private String fontName = null;
    /** named font */
    private String fontFamily = null;

    /** menu text key for special menu item */
    private String menuTextKey = null;
    /** menu tool tip key for special menu item */
    private String menuToolTipKey = null;
    /** selectable flag */
    private boolean allowNull = true;
    /** validation state */
    private int validationState = 0;
    /** pattern for label text */
    private String labelPattern = null;
    /** caption key */
    private String captionTitleKey = null;
    /** caption index */
    private int captionIndex = 0;
    /** pattern for hint text */
    private String hintPattern = null;
    /** hint key */
    private String hintTitleKey = null;
    /** hint index */
    private int hintIndex = 0;
    /** label and hint layer */
    private LabelLayer labelLayer;


    // --- constructor / init ---------------------------------------------------------------

    /**
     * Default Constructor
     *
     */
    public FieldComponent() {
        super();

        // initialize
        setOpaque(false);
        setLayout(null);

        //  initialize flag for binding mode
        FormContext formContext = AppContext.getInstance().getFormContext();
        // The binding mode flag is static, so each constructed field resets it for all fields
        // according to the current form level.
        bindingEnabled = null != formContext && 1 == formContext.getLevel();
        if (bindingEnabled) {
            bindingManager.addListener(bindingListener);
            bindingManager.addBinding(this);
            bindingStore.attach(bindingManager);
        }
    }

    /**
     * Constructor with instance-specific field.
     * @param rect the rectangular area the field shall include
     */
    public FieldComponent(Rectangle rect) {

        // call default constructor
        this();

        // override instance-specific parameter
        this.bounds = rect;
    }

    /**
     * Finds out if this component is bound.
     * @return true if binding is active, otherwise false
     */
    public boolean isBindingActive() {
        return bindingManager.isActive();
    }

    // --- methods ---------------------------------------------------------------------------

    /**
     * Clears all resources of this object.
     */
    public void destruct() {

        // The order matters: detach the element, remove children, drop the inner component, then
        // destruct it.
        setFormat((DataElement)null);
        removeAll();
        JComponent component = innerComponent;
        setValueComponent((ValueComponent) null);
        if (component instanceof Destructible) {
            ((Destructible)component).destruct();
        }
        dataObject = null;
    }

    // --- set get methods -----------------------------------------------------------------

    /**
     *  sets the value component
     * @param component wrapped value component corresponding to the inner component to be set
     */
    public void setValueComponent(ValueComponent component) {
        // Setting the same component again is a no-op, so listeners are not added twice.
        if (component == innerComponent) {
            return;
        }

        // The old component is detached from the focus listener, the binding manager and the
        // binding store before the new one is added.
        if (innerComponent != null) {
            remove(innerComponent);
            innerComponent.removeFocusListener(this);
            bindingManager.removeBinding(innerComponent);
            bindingStore.unbind(innerComponent);
            innerComponent = null;
            wrappedComponent = null;
        }
        if (component instanceof JComponent) {
            innerComponent = (JComponent) component;
            // Double buffering is off on the inner component because paint() renders it again into
            // the status icon graphics.
            innerComponent.setDoubleBuffered(false);
            wrappedComponent = component;
            add(innerComponent);
            if (bindingEnabled) {
                bindingManager.addBinding(innerComponent);
                bindingStore.bind(innerComponent);
            }

            // reset() needs innerComponent set, since it reads its border and sets its bounds.
            this.reset();

            if (!(innerComponent instanceof JButton)) {
                // component receiving the key events
                Object jComponent = innerComponent;
                // Scroll bars get their preferred thickness. For composite date and combo widgets,
                // the key listener goes on the text field that actually receives the keys.
                if (jComponent instanceof TableScrollBar) {
                    if (((TableScrollBar) jComponent).getOrientation() == JScrollBar.VERTICAL) {
                        setRect(
                            new Rectangle(
                                getRect().x,
                                getRect().y,
                                new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width,
                                getRect().height));
                    } else {
                        setRect(
                            new Rectangle(
                                getRect().x,
                                getRect().y,
                                getRect().width,
                                new JScrollBar(JScrollBar.HORIZONTAL).getPreferredSize().height));
                    }
                } else if (jComponent instanceof DatePicker) {
                    jComponent = ((DatePicker) jComponent).getTextField();
                } else if (jComponent instanceof DateChooser) {
                    jComponent = ((DateChooser) jComponent).getInputField();
                } else if (jComponent instanceof DateEditor) {
                    jComponent = ((DateEditor) jComponent).getEditorField();
                } else if (jComponent instanceof ComboField) {
                    jComponent = (EditorTextField) (Object) ((ComboField) jComponent)
                        .getEditor()
                        .getEditorComponent();
                }

                // Shift+F10 opens the context menu
                ((JComponent) jComponent).addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent ev) {
                        
                        // Shift+F10 opens the context menu at a fixed offset. Every other key goes
                        // to the auto/manual check, so typing into an automatic field can switch
                        // it.
                        if (!ev.isConsumed() && ev.getKeyCode() == KeyEvent.VK_F10 && ev.isShiftDown()) {
                            ev.consume();
                            final ContextMenu popup = buildPopupMenu();
                            if (popup != null) {
                                popup.show(innerComponent, 20, 20);
                            }
                        }
                        else {                        
                            handleAutoManKey(ev, dataObject);
                        }
                    }
                });
                
                // mouse events for context menu and clicks
                MouseAdapter mouseListener = new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        // Popup triggers come on press on some platforms and on release on others,
                        // so both are handled the same way.
                        this.mouseReleased(e);
                    }
                    @Override
                    public void mouseReleased(MouseEvent e) {
                        if (!e.isConsumed() && e.isPopupTrigger()) {
                            // ensure current component displays Popup
                            if (innerComponent.requestFocusInWindow() || innerComponent.hasFocus()) {
                                final Point point = new Point(e.getX(), e.getY());
                                // The menu is shown later, after the focus request has been
                                // processed.
                                SwingUtilities.invokeLater(new Runnable() {

                                    public void run() {
                                        final ContextMenu popup = buildPopupMenu();
                                        if (popup != null) {
                                            popup.show(innerComponent, point.x, point.y);            
                                        }
                                    }
                                });
                            }
                        }
                    }
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (dataObject != null && innerComponent.isFocusable()) {
                            // A single click adds the element to the parent in single click mode.
                            // A double click toggles auto/manual for refreshable elements, or
                            // otherwise removes the element when a special menu item is set.
                            if (e.getClickCount() == 1) {
                                notifyParentAdded(FieldComponent.this);
                            } else if (e.getClickCount() == 2) {
                                if (dataObject.needsRefresh()) {
                                    toggleAutoManual();
                                } else {
                                    notifyParentRemoved(FieldComponent.this);
                                }
                            }
                        }                        
                    }
                };
                // The mouse listener goes on a combo field's children, since they receive the
                // clicks.
                if ((Object) innerComponent instanceof ComboField) {
                    Component[] children = innerComponent.getComponents();
                    for (Component child : children) {
                        child.addMouseListener(mouseListener);
                    }
                } else {
                    innerComponent.addMouseListener(mouseListener);
                }
            }
        }
    }

    /**
     *  gets the value component
     * @return the wrapped value component
     */
    public ValueComponent getValueComponent() {
        return wrappedComponent;
    }

    /**
     * Connects the data element to be displayed by this component.
     * @param newObject the data object to be connected for display
     */
    public void setFormat(DataElement newObject) {

        // Reconnecting the same element does nothing, which avoids adding the observer twice.
        if (newObject != dataObject) {

            // remove as listener of the old data object
            if (dataObject != null) {
                dataObject.deleteObserver(this);
            }

            // attach listener to new dataObject
            dataObject = newObject;
            if (dataObject != null) {
                
                dataObject.addObserver(this);
                format =
                    dataObject instanceof FormattedElement
                        ? ((FormattedElement) dataObject).getFormat()
                        : null;

                // finding data group and index
                if (dataObject instanceof ChildElement) {

                    ModelLink link = (ModelLink) newObject.getLink();
                    dataGroup = (DataTable) link.getTable();
                    // Row indices are taken only on the first connection. After that, setSpacing
                    // and bindData control them, and reconnecting to the row's element keeps them.
                    if (baseIndex == -1) {
                        baseIndex = dataGroup.indexOf(link);
                    }
                    if (currentIndex == -1) {
                        currentIndex = baseIndex;
                    }
                    groupIndex = dataGroup.getColumnIndex(dataObject.getName());
                }
                
                // pass the new element to a filtered document
                if (innerComponent instanceof FormTextField) {
                    Document document = ((FormTextField) innerComponent).getDocument();
                    if (document instanceof FilteredDocument) {
                        ((FilteredDocument) document).setElement(dataObject);
                    }
                }
            }
            // The binding store follows the element, including null.
            bindingStore.attach(newObject);
        }
    }
    /**
     *  gets the data object currently connected to this component
     * @return the data object currently connected to this component
     */
    public DataElement getDataObject() {
        return dataObject;
    }
    /**
     * Initializes the inner component for the connected data object.
     */
    public void initComponent() {
        if (format != null && innerComponent instanceof ValueField) {
            ((ValueField) innerComponent).setFormat(format);
        }

        if (innerComponent instanceof BorderedField) {
            ((BorderedField)innerComponent).setBorder(new FieldBorder(((BorderedField)innerComponent).getBorderColor()));
        }
        else if (innerComponent instanceof FormTextField) {
            FormTextField field = (FormTextField) innerComponent;
            if (dataObject != null && dataObject.isHidden()) {
                field.setHidden(true);
            }
            // Unrestricted fields without a maximum length get a document only for formatted
            // elements. Other fields always get a ValueDocument or a FilteredDocument. dataObject
            // must not be null here.
            if (!(field.isRestricted()) && (dataObject.getMaxTextLength() == -1)) {
                if (dataObject instanceof FormattedElement) {
                    field.setDocument(new ValueDocument(this, dataObject, field.isRestricted()));
                }
            } else {
                if (dataObject instanceof FormattedElement) {
                    field.setDocument(new ValueDocument(this, dataObject, field.isRestricted()));
                } else {
                    field.setDocument(new FilteredDocument(this, dataObject, field.isRestricted()));
                }
            }
        } else if (innerComponent instanceof TableScrollBar) {
            ((TableScrollBar) innerComponent).getTable().getDataModel().addTableModelListener(
                (TableScrollBar) innerComponent);
            ((TableScrollBar) innerComponent).updateRange();
            ((TableScrollBar) innerComponent).setValue(0);

        } else if ((Object) innerComponent instanceof ListComboField) {
            // The element's hint is used as the list name. A missing list definition fails with an
            // exception on load.
            String listName = dataObject.getHint();
            ListDef listDef =
                AppContext.getInstance().findListDef(listName);
            listDef.load();
            DefinitionListModel listModel =
                new DefinitionListModel(listDef);
            ((ListComboField) (Object) innerComponent).setListModel(listModel);
            if (dataObject != null && dataObject.isHidden()) {
                ((ListComboField) (Object) innerComponent).setHidden(true);
            }
        } else if (((Object) innerComponent instanceof LookupField) && isItalic()) {
            try {
                AppContext.getInstance().fireVetoableChange(
                    new PropertyChangeEvent(
                        this,
                        "SingleClick",
                        null,
                        new Boolean(true)));
                innerComponent.setCursor(
                    Cursor.getPredefinedCursor(
                        Cursor.HAND_CURSOR));
                innerComponent.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON1) {
                            if (e.getClickCount() == 1) {
                                notifyParentAdded(FieldComponent.this);
                            }
                        }
                    }
                });
            } catch (PropertyVetoException ex) {
            }
        }
        if (((Object) innerComponent instanceof LookupField
            || (Object) innerComponent instanceof LookupButton)
            && getTableDialogAction() != null) {
            try {
                AppContext.getInstance().fireVetoableChange(
                    new PropertyChangeEvent(
                        this,
                        "TableDialog",
                        null,
                        new Boolean(true)));
                innerComponent.setCursor(
                    Cursor.getPredefinedCursor(
                        Cursor.HAND_CURSOR));
                innerComponent.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON1) {
                            if (e.getClickCount() == 1) {
                                getTableDialogAction().actionPerformed(null);
                            }
                        }
                    }
                });
            } catch (PropertyVetoException ex) {
            }
        }
        // This event fires for every field after the type-specific setup. Vetoes are ignored.
        try {
            AppContext.getInstance().fireVetoableChange(
                new PropertyChangeEvent(
                    this,
                    "TableDialog",
                    null,
                    new Boolean(true)));
        } catch (PropertyVetoException ex) {
        }

        innerComponent.addFocusListener(this);
        // The first push of the value into the component happens here, through the event thread.
        this.update(null, null);
    }

    /**
     * Stores the value of the value component in the data object.
     */
    public void clearData() {
        // The element is marked dirty even if the value is unchanged. The component's own dirty
        // flag is cleared afterwards.
        Object value = wrappedComponent.getValue2();
        dataObject.setValue(value);
        dataObject.getRootElement().setDirty(true);
        if (getParent() != null) {
            ((FormPageHost) getParent()).getContext().markChanged();
        }
        // reset dirty flag
        if (innerComponent instanceof DirtyAware) {
            ((DirtyAware)innerComponent).setDirty(false);
        }
    }

    /**
     * Process a change to the binding state of this instance.
     */
    public void refreshBinding() {
        FieldInfo.updateBinding(this, bindingManager.isActive());
        repaint();
    }

    // ==== FormElement ========================================================

    /**
     * Connects the element of the data group at the current row and column index.
     */
    public void updateCurrentElement() {
        // Only child elements with a valid row and column are reconnected to the table cell. The
        // others keep their element.
        if (currentIndex >= 0
            && groupIndex >= 0
            && dataObject instanceof ChildElement) {
            setFormat(
                (DataElement) dataGroup.getElement(currentIndex, groupIndex));
            
            if (bindingEnabled && bindingManager.isActive()) {
            }
            update(null, null);
        }
    }

    /**
     * Sets the row index and shows the element at that row.
     *
     * @param relief the row index
     */
    public void setSpacing(int relief) {
        baseIndex = relief;
        currentIndex = baseIndex;
        updateCurrentElement();
    }

    /**
     * Returns the data group connected to this object, null if none available.
     * 
     * @return the data group connected to this object, null if none available
     */
    public DataTable getDataGroup() {
        return dataGroup;
    }

    /**
     * Shows the given occurrence of the data group when occurrence mode is active
     * and the group is the one of this element.
     *
     * @param parent the data group
     * @param occurrence the occurrence offset
     */
    public void bindData(DataTable parent, int occurrence) {

        if (occurrenceMode && getDataGroup() == parent) {
            // The displayed row is the base row plus the occurrence offset. Example: base 2 with
            // occurrence 3 shows row 5.
            currentIndex = baseIndex + occurrence;
            updateCurrentElement();
        }
    }

    /**
     * Sets the occurrence mode.
     *
     * @param mode indicating if occurrence mode is active
     */
    public void setBold(boolean mode) {
        occurrenceMode = mode;
    }

    /**
     * Returns true, if the occurrence mode is active.
     *
     * @return true, if the occurrence mode is active
     */
    public boolean isOccurrenceMode() {
        return occurrenceMode;
    }

    /**
     * Sets the occurrence.
     *
     * @param occurrence the occurrence
     */
    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    /**
     * Returns the occurrence.
     *
     * @return the occurrence
     */
    public int getOccurrence() {
        return occurrence;
    }

    /**
     * Does nothing.
     */
    public void refresh() {
    }

    /**
     * Does nothing.
     */
    public void recalculate() {
    }

    /**
     *  Paints the field for printing.
     * @param g the accompanying Graphics object
     * @param format the <code>PageFormat</code> in printer
     * @param ratio the vertical print offset
     */
    public void printComponent(Graphics2D g, PageFormat format, float ratio) {

        this.scrollOffset = ratio;
        // when hidden: print only elements linked for printing on printable pages
        if (dataObject != null && (!dataObject.hasFlag(1))) {
            if (!(dataObject.getLink() instanceof PrintLink)) {
                return;
            } else {
                int currentPageNo = 0;
                int pageNo = 0;
                Container parent = this.getParent();
                while (parent != null) {
                    if (parent instanceof FormPageHost) {
                        pageNo = ((FormPageHost) parent).getContext().getPageInfo().getPrintFlags();

                        if (((FormPageHost) parent).getFilter() == null && !SwingUtil.isFlagSet(pageNo, 2)) {
                            return;
                        }
                    }
                    parent = parent.getParent();
                }
            }
        }
        // apply font and color
        this.applyFont(g);

        boolean zeroHidden = false;
        if (dataObject instanceof FormattedElement) {
            if (((FormattedElement) dataObject).hasChoices()) {
                // Flag 32 mirrors whether the element has choices. It also blocks the zero check
                // below, so choice fields with value 0 are still printed.
                this.addFlag(32);
            } else {
                this.removeFlag(32);
            }
            if (dataObject.getValueText() != null && !(SwingUtil.isFlagSet(getStyleFlags(), 32))) {
                if (dataObject.getNumericValue() == 0) {
                    // Zero values of non-choice formatted elements are left blank on this pass;
                    // the style flags stay as they are.
                    zeroHidden = true;
                }
            }
        }
        // special renderer for the inner component
        if (innerComponent instanceof PrintRenderer) {
            // Flag 128 suppresses output. In print mode, output also requires flag 4096.
            if (!zeroHidden && !(SwingUtil.isFlagSet(getStyleFlags(), 128)) && (!AppContext.getInstance().isPrintMode() || SwingUtil.isFlagSet(getStyleFlags(), 4096))) {
                ((PrintRenderer) innerComponent).render(g, this, format);
            }
        } else // when print allowed
        if (!zeroHidden && !(SwingUtil.isFlagSet(getStyleFlags(), 128)) && (!AppContext.getInstance().isPrintMode() || SwingUtil.isFlagSet(getStyleFlags(), 4096))) {
            // put specific scale into transform
            if (SwingUtil.isFlagSet(getStyleFlags(), 256)) {
                // Scaling is applied before the marker and text are painted, and restoreScale must
                // follow in the same branch.
                applyScaleToText(g);
            }
            if (SwingUtil.isFlagSet(getStyleFlags(), 2048)) {
                paintSelectionMarker(g, this);
            }
            // right aligned text
            if (SwingUtil.isFlagSet(getStyleFlags(), 1)) {
                if (SwingUtil.isFlagSet(getStyleFlags(), 2)) {
                    paintCharsRightToLeftSpaced(g, this.getScale());
                } else if (SwingUtil.isFlagSet(getStyleFlags(), 16)) {
                    paintCharsRightToLeft(g);
                } else {
                    paintTextRight(g);
                }
            } else if (SwingUtil.isFlagSet(getStyleFlags(), 2)) {
                paintCharsCentered(g, this.getScale());
            } else {
                paintTextLeft(g);
            }
            // restore scale
            if (SwingUtil.isFlagSet(getStyleFlags(), 256)) {
                restoreScale(g);
            }
        }
        // Font and color are reset to black and the default font so the next field does not
        // inherit this field's settings.
        resetFont(g);
    }
    /**
     * Applies the font and color settings of this component to a graphics object.
     * @param g the graphics object to apply to
     */
    private void applyFont(Graphics2D g) {
        Font defaultFont = FontRegistry.getDefaultFont();
        Font font = defaultFont;


        if (dataObject != null
            && FontRegistry.getFontFlag() > 0
            && dataObject.hasFlag(FontRegistry.getFontFlag())
            && FontRegistry.getSpecialFont() != null) {
            font = FontRegistry.getSpecialFont();
        } else if (getTitle() != null) {
            // A named font wins over the font name. Without an explicit size (-1), it takes the
            // default font's size.
            font = FontRegistry.getNamedFont(getTitle());
            // without an explicit size use the default size
            if (getAlignment() == -1) {
                font =
                    font.deriveFont(
                        (float) defaultFont.getSize());
            }
        } else if (getFontName() != null) {
            font = new Font(getFontName(), font.getStyle(), font.getSize());
        }
        if (getColor() != null) {
            g.setColor(getColor());
        }
        if (getAlignment() != -1) {
            font = font.deriveFont((float) getAlignment());
        }
        // style only applies without a named font
        if (getBorderWidth() != -1) {
            if (getTitle() == null) {
                font =
                    font.deriveFont(getBorderWidth());
            }
        }
        g.setFont(font);
    }

    private void resetFont(Graphics2D g) {
        g.setColor(Color.BLACK);
        g.setFont(FontRegistry.getDefaultFont());
    }
    /**
     *  sets the style flags used for printing.
     * @param flags the style flags
     */
    public void setStyleFlags(int flags) {
        this.styleFlags = flags;
    }

    /**
     * Adds the given formatting flag to the flags.
     *
     * @param flag the flag, which shall added to the style flags
     */
    public void addFlag(int flag) {
        this.setStyleFlags(this.getStyleFlags() | flag);
    }

    /**
     * Removes the given formatting flag from the flags.
     *
     * @param flag the flag, which shall removed from the style flags
     */
    public void removeFlag(int flag) {
        this.setStyleFlags(this.getStyleFlags() & (~flag));
    }

    /**
     *  gets the style flags used for printing.
     * @return the style flags
     */
    public int getStyleFlags() {
        return styleFlags;
    }
    /**
     *  sets the character width used for spaced printing
     * @param zoom the character width
     */
    public void setScale(double zoom) {
        this.zoom = zoom;
    }

    /**
     *  gets the character width used for spaced printing
     * @return the character width
     */
    public double getScale() {
        return this.zoom;
    }

    // --- field specific ------------------------------------------------------------

    /**
     *  sets the editable flag.
     * @param enabled the editable flag
     */
    public void setEditable2(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     *  returns the editable flag.
     * @return the editable flag
     */
    public boolean isEditable() {
        return this.enabled;
    }

    /**
     *  gets the pattern.
     * @return the pattern
     */
    public String getPattern() {
        return this.text;
    }
    /**
     *  sets the pattern.
     * @param pattern the new pattern to be assigned
     */
    public void setPattern(String pattern) {
        this.text = pattern;
    }
    /**
     * Sets the inner components to be editable (or disabled).
     *
     * @param required true for editable
     */
    public void setRequired(boolean required) {

        // skip for labels and value views
        if (!(innerComponent instanceof JLabel || innerComponent instanceof FormValueView)) {
            // A veto reverses the request, so a vetoed "editable" makes the component read-only
            // and the other way round.
            try {
                AppContext.getInstance().fireVetoableChange(
                    new PropertyChangeEvent(
                        this,
                        "Editable",
                        null,
                        new Boolean(required)));
                if (innerComponent instanceof FormTextField) {
                    ((FormTextField) innerComponent).setEditable(required);
                } else if (innerComponent instanceof TextAreaField) {
                    ((TextAreaField)innerComponent).getTextArea().setEditable(required);
                } else if ((Object) innerComponent instanceof SelectorField) {
                    ((SelectorField) (Object) innerComponent).setEditableState(required);
                } else if ((Object) innerComponent instanceof EditorField) {
                    ((EditorField) (Object) innerComponent).setEditable(required);
                } else {
                    innerComponent.setEnabled(required);
                }
            } catch (PropertyVetoException ex) {
                if (innerComponent instanceof FormTextField) {
                    ((FormTextField) innerComponent).setEditable(!required);
                } else if (innerComponent instanceof TextAreaField) {
                    ((TextAreaField)innerComponent).getTextArea().setEditable(!required);
                } else if ((Object) innerComponent instanceof SelectorField) {
                    ((SelectorField) (Object) innerComponent).setEditableState(!required);
                } else if ((Object) innerComponent instanceof EditorField) {
                    ((EditorField) (Object) innerComponent).setEditable(!required);
                } else {
                    innerComponent.setEnabled(!required);
                }
            }

            // input verifier only for editable fields
            if (innerComponent instanceof FormTextField) {
                if (required)
                    ((FormTextField) innerComponent).setInputVerifier(DefaultInputVerifier.getInstance());
                else
                    ((FormTextField) innerComponent).setInputVerifier(null);
            }
            else if (innerComponent instanceof TextAreaField) {
                if (required)
                    ((TextAreaField)innerComponent).getTextArea().setInputVerifier(DefaultInputVerifier.getInstance());
                else
                    ((TextAreaField)innerComponent).getTextArea().setInputVerifier(null);
            }
            else if ((Object) innerComponent instanceof VerifiedField) {
                if (required)
                    ((VerifiedField) (Object) innerComponent).setInputVerifier(DefaultInputVerifier.getInstance());
                else
                    ((VerifiedField) (Object) innerComponent).setInputVerifier(null);
            }
            else if ((Object) innerComponent instanceof SelectorField) {
                if (required)
                    ((SelectorField) (Object) innerComponent).setInputVerifier(DefaultInputVerifier.getInstance());
                else
                    ((SelectorField) (Object) innerComponent).setInputVerifier(null);
            }
            else if ((Object) innerComponent instanceof EditorField) {
                if (required)
                    ((EditorField) (Object) innerComponent).setInputVerifier(DefaultInputVerifier.getInstance());
                else
                    ((EditorField) (Object) innerComponent).setInputVerifier(null);

            }

            // Focusable is always requested as true. Only a veto makes the component
            // non-focusable.
            boolean focusable = true;
            try {
                AppContext.getInstance().fireVetoableChange(
                    new PropertyChangeEvent(
                        this,
                        "Focusable",
                        null,
                        new Boolean(focusable)));
                innerComponent.setFocusable(focusable);
            } catch (PropertyVetoException ex) {
                innerComponent.setFocusable(!focusable);
            }
        } else {
            // Labels and value views are never focusable. The outer panel is made non-focusable.
            setFocusable(false);
        }
    }

    /**
     * Returns the inner component.
     *
     * @return inner component
     *
     */
    protected JComponent getComponent(
    ) {
        return innerComponent;
    }

    /**
     *  sets the field area; scroll bars keep their preferred thickness
     * @param rect the rectangle to be set for this component
     */
    public void setRect(Rectangle rect) {
        // Scroll bars keep their preferred thickness, whatever the given rectangle says. Other
        // components take the rectangle as given, without copying it.
        if (innerComponent != null && innerComponent instanceof TableScrollBar) {
            if (((TableScrollBar) innerComponent).getOrientation() == JScrollBar.VERTICAL) {
                this.bounds = new Rectangle(
                    rect.x,
                    rect.y,
                    new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width,
                    rect.height);
            } else {
                this.bounds = new Rectangle(
                    rect.x,
                    rect.y,
                    rect.width,
                    new JScrollBar(JScrollBar.HORIZONTAL).getPreferredSize().height);
            }
        } else {
            this.bounds = rect;
        }
    }

    /**
     * Returns the field area. The y position is the bottom of the field.
     *
     * @return the field area
     */
    public Rectangle getRect() {
        return bounds;
    }
    /**
     * Returns the field area with the top as y position, enlarged by the frame border.
     *
     * @return the padded bounds
     */
    public Rectangle getPaddedBounds() {
        Border border = getBorder();
        int padding = 0;
        if (border != null && border instanceof FrameBorder) {
            FrameBorder formBorder = (FrameBorder) border;
            padding = formBorder.getThickness() - 1;
        }
        // bounds.y is the field's bottom, so the top is y + 1 - height. The frame border grows the
        // rectangle by thickness - 1 on every side. Example: y = 100, height = 20, thickness 3
        // gives top 79 and height 24.
        return new Rectangle(
            bounds.x - padding,
            bounds.y + 1 - bounds.height - padding,
            bounds.width + padding * 2,
            bounds.height + padding * 2);
    }

    /**
     * Sets the index.
     * @param pad the index
     */
    public void setIndex(int pad) {
        this.padding = pad;
    }
    /**
     * Returns the index.
     * @return int
     */
    public int getIndex() {
        return this.padding;
    }

    // --- font format ---

    /**
     * Sets the color for font rendering
     * @param color the text color
     */
    public void setColor(Color color) {
        this.textColor = color;
    }
    /**
     * Gets the color for font rendering
     * @return the text color
     */
    public Color getColor() {
        return this.textColor;
    }
    /**
     * Sets the font style for font rendering
     * @param size the font style
     */
    public void setBorderWidth(int size) {
        this.fontStyle = size;
    }
    /**
     * Returns the font style for font rendering
     * @return the font style
     */
    public int getBorderWidth() {
        return this.fontStyle;
    }
    /**
     * Sets the font size for font rendering
     * @param style the font size
     */
    public void setAlignment(int style) {
        this.fontSize = style;
    }
    /**
     * Gets the font size for font rendering
     * @return the font size
     */
    public int getAlignment() {
        return this.fontSize;
    }
    /**
     * Sets font name
     * @param name with the font name
     */
    public void setFontName(String name) {
        this.fontName = name;
    }
    /**
     * Gets font name
     * @return the font name
     */
    public String getFontName() {
        return this.fontName;
    }
    /**
     * Sets the named font for font rendering
     * @param title the font key
     */
    public void setTitle(String title) {
        this.fontFamily = title;
    }
    /**
     * Returns the named font for font rendering
     * @return the font key
     */
    public String getTitle() {
        return this.fontFamily;
    }
    // --- subcomponent component layout --------------------------------------
    /**
     *  lays out this component and its inner component
     */
    public void reset() {
       
        // setup border for components with empty insets    
        DecoratedComponent border = (innerComponent instanceof DecoratedComponent ? (DecoratedComponent) innerComponent : null);
        if (bindingEnabled && null != border) {
            if (border.hasCustomBorder() && !fireVetoableChange("Color")) {
                Insets margin = border.getMarginInsets();
                Border targetBorder = null;
                // An empty border of the margin is used only when some inset is non-zero. OR-ing
                // the four values detects that in one test.
                if (null != margin && 0 != (margin.top | margin.left | margin.bottom | margin.right)) {
                    targetBorder = BorderFactory.createEmptyBorder(margin.top, margin.left, margin.bottom, margin.right);
                    // The border is cleared first so the following setBorder registers as a
                    // change, even if the same border is set again.
                    innerComponent.setBorder(null);
                }
                innerComponent.setBorder(targetBorder);
                if (!(getBorder() instanceof FrameBorder)) {
                    setBorder(new FrameBorder(bindingManager));
                }
            }
            else {
                setBorder(null);
            }
        }
        
        innerComponent.setFont(getEffectiveFont());

        Rectangle rect = this.getPaddedBounds();

        // default size
        int width = scaleToPixels(rect.width);
        int height = scaleToPixels(rect.height);
        // exceptional size for scroll bar
        if (innerComponent instanceof JScrollBar) {
            if (((JScrollBar) innerComponent).getOrientation()
                == JScrollBar.VERTICAL) {
                // Scroll bars keep their unscaled thickness along the narrow axis, matching the
                // fixed thickness that setRect stores.
                width = rect.width;
            } else {
                height = rect.height;
            }
        }
        // default x/y location
        int x = scaleToPixels(rect.x);
        int y = scaleToPixels(rect.y);

        // The component is hidden when its decorating border does not fit the size, or when the
        // validation filter excludes it.
        boolean visible = (null == border ? true : border.isLargeEnough(width, height)) && isValidationPassed();
                
        if (dataObject != null) {
            visible = visible && (dataObject.hasFlag(1) || isOccurrenceMode());
        }

        Insets insets = getInsets();
        // The inner component fills this panel minus its insets. The panel itself uses a null
        // layout, so nothing else positions it.
        innerComponent.setBounds(
            insets.left,
            insets.top,
            width - insets.left - insets.right,
            height - insets.top - insets.bottom);

        this.setBounds(x, y, width, height);
        this.setVisible(visible);
        
        // label and hint layer on the parent
        LabelLayer layer = getLabelLayer();
        if (null != layer && null != getParent()) {
            // The label layer is added to the parent's overlay layer on every reset. Without a
            // parent it is not attached.
            getParent().add(layer, BaseFormPanel.OVERLAY_LAYER);
            layer.attachTo(this);
        }
    }
    /**
     * Fires vetoable change.  
     * @param propertyName the property name
     * @return true in case the property has been vetoed for change, otherwise false
     */
    private boolean fireVetoableChange(String propertyName) {
        try {
            AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, propertyName, null, null));
            return false;
        }
        catch (PropertyVetoException pve) {
            return true;
        }
    }

    // --- event methods ---------------------------------------------------------------------

    /**
     * Updates the component when the value of the data object has changed.
     * The update runs in the event queue thread.
     *
     * @param obs the model observed
     * @param arg update information
     *
     */
    public void update(Observable obs, Object arg) {
        // Observer updates can come from any thread. The push and state refresh always run on the
        // event thread.
        SwingUtil.invokeInEventThread(
        	new Runnable() {
		        public void run() {
		            if (innerComponent != null) {
		                pushValueToComponent();
		                refreshComponentState();
		            }
		        }
            }
        );
    }

    /**
     * Selects this component on the parent and updates the status information.
     *
     * @param e the focus gained event
     *
     */
    public void focusGained(FocusEvent e) {
        
        if (getParent() instanceof FormPageHost) {
            ((FormPageHost) getParent()).selectComponent(this);
        }
        registerHelpListeners();
        AppContext.getInstance().setFocusOwner(this);
        scrollIntoView();
        // In binding mode the binding listener refreshes the state, so focus changes do not.
        if (!bindingEnabled) {
            refreshComponentState();
        }
    }
    /**
     * Updates the component state and clears the status information.
     *
     * @param e the focus lost event
     *
     */
    public void focusLost(FocusEvent e) {
        if (!bindingEnabled) {
            refreshComponentState();
        }
        clearHelpListeners();
    }
    /**
     * Shows the information of the field in the status services.
     */
    private void registerHelpListeners() {
        FieldInfo dr = findDataRecord();
        if (dr != null) {
            ((StatusText) (Object) ServiceRegistry.lookup(StatusText.class)).setValue(dr.getTextInfo());
            ((StatusHint) (Object) ServiceRegistry.lookup(StatusHint.class)).setValue(dr.getHintInfo());
            ((StatusFormat) (Object) ServiceRegistry.lookup(StatusFormat.class)).setValue(dr.getFormatInfo());
            ((StatusRange) (Object) ServiceRegistry.lookup(StatusRange.class)).setValue(dr.getRangeInfo());
            ((StatusInfo) (Object) ServiceRegistry.lookup(StatusInfo.class)).setValue(dr.getValueInfo());
        }
        else {
            clearHelpListeners();
        }
    }

    /**
     * Clears the status services.
     */
    private void clearHelpListeners() {
    	
    	((StatusText) (Object) ServiceRegistry.lookup(StatusText.class)).setValue(null);
    	((StatusHint) (Object) ServiceRegistry.lookup(StatusHint.class)).setValue(null);
    	((StatusFormat) (Object) ServiceRegistry.lookup(StatusFormat.class)).setValue(null);
    	((StatusRange) (Object) ServiceRegistry.lookup(StatusRange.class)).setValue(null);
    	((StatusInfo) (Object) ServiceRegistry.lookup(StatusInfo.class)).setValue(null);
    }

    // ==== validation ===============================================
    /**
     * Stores the entered value in the data object and checks it.
     *
     * @return <em>true</em> if the value in the field is legal
     * otherwise <em>false</em>
     */

    public boolean validateInput() {
        if (dataObject == null)
            return true;
        boolean result = true;
        if (!dataObject.isSuspended()) {
            // Suspended elements are not written. A pending message makes the result invalid even
            // when the value check passed.
            result = dataObject.setValueWithCheck(wrappedComponent.getValue2());
            if (getParent() != null) {
                ((FormPageHost) getParent()).getContext().markChanged();
            }

            dataObject.getRootElement().setDirty(true);
        }
        // dirty flag stays set for invalid values
        if (innerComponent instanceof DirtyAware) {
            ((DirtyAware)innerComponent).setDirty(!result);
        }
        if (result && dataObject.getPendingMessage() != null) {
            result = false;
        }
        return result;
    }

    /**
     * Shows the validation message dialog.
     */
    public void showValidationMessage() {
        showValidationDialog();
    }
    public void showValidationMessageAlt() {
        showValidationDialog();
    }

    /**
     * Shows the pending validation message of the data object.
     */
    private void showValidationDialog() {
        if (dataObject == null)
            return;
        ElementMessage message = dataObject.takePendingMessage();
        if (message != null) {
            Object[] messageParameters = message.getArguments();
            // Date arguments are formatted in place, with the field's own pattern, before the
            // message is built.
            for (int i = 0;
                messageParameters != null && i < messageParameters.length;
                i++) {
                if (messageParameters[i]
                    instanceof DateValue) {
                    DateValue dateValue =
                        (DateValue) messageParameters[i];
                    messageParameters[i] =
                        formatDate(dateValue);
                }
            }

            String message_title = Messages.getInstance().getString("_ValidationMsgTitle");

            String message_body =
                Messages.getInstance().format(
                    message.getKey(),
                    message.getArguments());

            Component component = innerComponent;
            if ((Object) component instanceof DateEditor) {
                component = ((DateEditor) (Object) component).getEditorField();
            } 

            MessagePopup.getInstance().showMessage(component, message_title, message_body);
        }
    }
    // --- utility methods -------------------------------------------------------------------

    /**
     * Scales a pixel value with the scale factor of the parent.
     *
     * @param pixels the pixel count of the object to be scaled
     * @return the scaled pixels
     */
    public int scaleToPixels(int pixels) {
        return (int) Math.round(pixels * getScaleFactor());
    }
    /**
     * Returns the scale factor of the parent.
     * @return the factor used to scale all labels/fields
     */
    public double getScaleFactor() {
        return getParent() instanceof FormPageHost
            ? ((FormPageHost) getParent()).getZoomFactor()
            : 1.0;
    }

    /**
     * Calculates and returns the effective font, based on the parent definition.
     * @return effective font based on the parent definition
     */
    protected Font getEffectiveFont() {

        Font font = null;
        if (this.getParent() instanceof FormPageHost) {
            font = ((FormPageHost)getParent()).getFont();
        }
        if (font == null) {
            Font pFont = Theme.getInstance().getFont("font.text.form");
            // The theme font is scaled by the zoom. Example: 10pt at zoom 1.5 gives 15pt.
            font = pFont.deriveFont((float)pFont.getSize() * (float)getScaleFactor());
        }
        return font;
    }

    // ==== private methods ====================================================

    /**
     * Switches the data object between automatic and manual value.
     */
    private void toggleAutoManual() {
        dataObject.switchAutoManual();
        dataObject.getRootElement().setDirty(true);
        refreshComponentState();        
    }
    
    /**
     * Pushes the value of the connected object into the inner component.
     */
    private void pushValueToComponent() {
        if (dataObject == null)
            return;
        // The updating flag blocks reentry when setting the component value fires events that push
        // again.
        if (this.updating)
            return;
        else
            this.updating = true;

        Object newValue = null;
        if (dataObject != null) {
            newValue = dataObject.getObjectValue();
        }

        if (innerComponent instanceof ValueField) {
            ((ValueField) innerComponent).setObjectValue(newValue);
        } else if (innerComponent instanceof TextAreaField) {
            ((TextAreaField)innerComponent).getTextArea().setTextValue((String) newValue);
        } else if ((Object) innerComponent instanceof DateEditor) {
            ((DateEditor) (Object) innerComponent).setDate((Date) newValue);
        } else if ((Object) innerComponent instanceof DateField) {
            ((DateField) (Object) innerComponent).setDate((Date) newValue);
        } else if ((Object) innerComponent instanceof DatePicker) {
            ((DatePicker) (Object) innerComponent).setDate((Date) newValue);
        } else if ((Object) innerComponent instanceof DateChooser) {
            ((DateChooser) (Object) innerComponent).setDate((Date) newValue);
        } else if ((Object) innerComponent instanceof TextDisplay) {
            if (dataObject != null) {
                if (newValue instanceof String || newValue == null) {
                    ((TextDisplay) (Object) innerComponent).setDisplayText((String) newValue);
                } else if (newValue instanceof Double) {
                    ((TextDisplay) (Object) innerComponent).setDisplayText(dataObject.getValueText());
                } else if (newValue instanceof Date) {
                    DateFormat format = null;
                    if ((Object) innerComponent instanceof LookupField) {
                        format = AppContext.getInstance().getDateFormats().getFormat(((LookupField) (Object) innerComponent).getDateStyle());
                    }
                    else {
                        format = AppContext.getInstance().getDateFormats().getFormat(DateFormat.MEDIUM);
                    }

                    DateValue dateValue =
                        dataObject.getDateValue();
                    String dateText;
                    if (dateValue != null) {
                        dateText = format.format(dateValue.getTime());
                    }
                    else {
                        dateText = "";
                    }
                    ((TextDisplay) (Object) innerComponent).setDisplayText(dateText);
                }
            }
        } else if ((Object) innerComponent instanceof ComboField) {
            if (((ComboField) (Object) innerComponent).isKeyed()) {
                ((ComboField) (Object) innerComponent).selectByKey((int) dataObject.getNumericValue());
            } else {
                ((ComboField) (Object) innerComponent).selectByText((String) newValue);
            }
        } else if ((Object) innerComponent instanceof CheckField) {
            // Check fields treat exactly 1.0 as checked. Null means unchecked.
            if (newValue != null) {
                ((CheckField) (Object) innerComponent).setChecked(
                    ((Double) newValue).doubleValue() == 1);
            } else {
                ((CheckField) (Object) innerComponent).setChecked(
                    false);
            }
        } else if (innerComponent instanceof FormValueView) {
            
            if (newValue != null)
                ((FormValueView) innerComponent).setFormValue((FormValue) newValue);
        }
        this.updating = false;
    }
        
    /**
     * Updates icons, visibility, editability and colors of the inner component
     * from the state of the connected object.
     */
    private void refreshComponentState() {

        // Without an element, only icon buttons swap their focus icon. Colors are applied only to
        // labels outside binding mode.
        if (dataObject == null) {
            if ((Object) innerComponent instanceof IconButton) {
                if (((IconButton) (Object) innerComponent).getDefaultIcon() != null
                    && ((IconButton) (Object) innerComponent).getRolloverIcon() != null) {
                    if (innerComponent.hasFocus()) {
                        ((IconButton) (Object) innerComponent).setIcon(((IconButton) (Object) innerComponent).getRolloverIcon());
                    } else {
                        ((IconButton) (Object) innerComponent).setIcon(((IconButton) (Object) innerComponent).getDefaultIcon());
                    }
                }

            } else if ((Object) innerComponent instanceof IconButton) {
                ((IconButton) (Object) innerComponent).setEnabled(dataObject.hasFlag(2));
            }
            if (bindingEnabled || !((Object) innerComponent instanceof FormLabel)) {
                return;
            }
            else {
                applyColors(innerComponent, dataObject, bindingManager.isActive());
                return;
            }
        }
        // focus icon on buttons
        if ((Object) innerComponent instanceof ToggleIconButton) {
            ToggleIconButton button = (ToggleIconButton) (Object) innerComponent;

            if (innerComponent.hasFocus()) {
                if (dataObject.isRadio()) {
                    button.setIcon(button.getCheckedIcon());
                    button.setMarkIcon(button.getCheckedIcon());
                } else {
                    button.setIcon(button.getRolloverIcon());
                    button.setMarkIcon((ImageIcon) null);
                }
            } else {
                if (dataObject.isRadio()) {
                    button.setIcon(button.getCheckedUnfocusedIcon());
                    button.setMarkIcon(button.getCheckedIcon());
                } else {
                    button.setIcon(button.getDefaultIcon());
                    button.setMarkIcon((ImageIcon) null);
                }
            }
        }
        
        // focus icon on labels
        if ((Object) innerComponent instanceof IconLabel) {
            if (innerComponent.hasFocus()) {
                ((IconLabel) (Object) innerComponent).setIcon(((IconLabel) (Object) innerComponent).getRolloverIcon());
                ((IconLabel) (Object) innerComponent).setRolloverIcon(((IconLabel) (Object) innerComponent).getRolloverIcon());
            
            } else {
                ((IconLabel) (Object) innerComponent).setIcon(((IconLabel) (Object) innerComponent).getDefaultIcon());
                ((IconLabel) (Object) innerComponent).setRolloverIcon(((IconLabel) (Object) innerComponent).getRolloverIcon());
            }
        }
        
        if (dataObject != null && innerComponent instanceof Hideable) {
            ((Hideable) innerComponent).setHidden(dataObject.isHidden());
        }

        if (dataObject != null) {
            // Flag 1 controls visibility, with occurrence mode always visible; a field the
            // validation filter excludes stays hidden. Flag 2 controls editability and the caret.
            this.setVisible((dataObject.hasFlag(1) || isOccurrenceMode()) && isValidationPassed());
            this.setRequired(dataObject.hasFlag(2));
            // caret only visible in editable fields
            if(innerComponent.hasFocus() && innerComponent instanceof JTextComponent){
                if(dataObject.hasFlag(2))
                    ((JTextComponent)innerComponent).getCaret().setVisible(true);
                else
                    ((JTextComponent)innerComponent).getCaret().setVisible(false);
            }
        } else if (innerComponent instanceof JButton) {
            this.setRequired(true);
        }

        // colors only outside binding mode
        if (!bindingEnabled) {
            try {
                AppContext.getInstance().fireVetoableChange(
                    new PropertyChangeEvent(
                        this,
                        "Color",
                        null,
                        null));

                applyColors(innerComponent, dataObject, innerComponent.hasFocus());
            } catch (PropertyVetoException ex) {
                // When colors are vetoed, lookup widgets still get theme colors. Other widgets
                // fall back to plain black on a transparent background, without a border.
                if (((Object) innerComponent instanceof LookupField)
                        || ((Object) innerComponent instanceof LookupButton)) {
                    applyColors(innerComponent, dataObject, innerComponent.hasFocus());
                } else if ((Object) innerComponent instanceof DatePicker) {
                    ((DatePicker) (Object) innerComponent).getTextField().setForeground(
                        Color.BLACK);
                    ((DatePicker) (Object) innerComponent).getTextField().setBackground(
                        Color.WHITE);
                    ((DatePicker) (Object) innerComponent).getTextField().setOpaque(false);
                    ((DatePicker) (Object) innerComponent).getTextField().setBorder(null);

                } else {
                    innerComponent.setForeground(Color.BLACK);
                    innerComponent.setBackground(Color.WHITE);
                    innerComponent.setOpaque(false);
                    innerComponent.setBorder(null);
                }
            }
        }
    }

    /**
     * Sets the visibility of the component unless vetoed, in which case the opposite is set.
     * 
     * @param visible flag indicating the required visibility - true for visible, false for hidden
     */
    @Override
    public void setVisible(boolean visible) {
        try {
            AppContext.getInstance().fireVetoableChange(
                new PropertyChangeEvent(
                    this,
                    "Visible",
                    null,
                    new Boolean(visible)));
            super.setVisible(visible);
        } catch (PropertyVetoException ex) {
            // A veto sets the opposite visibility.
            super.setVisible(!visible);
        }
    }

    /**
     * Sets background and foreground colors of the component.
     * @param component a component to apply the color to
     * @param dataObject a dataObject to provide state information 
     * @param hasFocus if true the focus colors are used
     */
    public static void applyColors(Component component, DataElement dataObject, boolean hasFocus) {
           
        // background color
        String property = null;
        // Focus colors are used only outside binding mode. Lookup widgets keep their background.
        if (hasFocus && !bindingEnabled) {
            if (dataObject != null && dataObject.needsRefresh()) {
                if (dataObject.isDisabled()) {
                    property = "color.bg.field.focus";
                } else {
                    property = "color.bg.field.automan.focus";
                }
            } else {
                property = "color.bg.field.focus";
            }
        } else if (
            component instanceof LookupField
                || component instanceof LookupButton) {
            property = null;
        } else if (component instanceof FormLabel) {        
            property = "color.bg.label";
        } else if (dataObject != null && dataObject.needsRefresh()) {
            if (dataObject != null && dataObject.isDisabled()) {
                property = "color.bg.field.man";
            } else {
                property = "color.bg.field.automan";
            }
        } else if (dataObject != null && dataObject.isDisabled()) {
            property = "color.bg.field.man";    
        } else {
            property = "color.bg.field.auto";
        }
        if (property != null) {
            if (component instanceof TextAreaField) {
                ((TextAreaField)component).getTextArea().setBackground(Theme.getInstance().getColor(property));              
            }
            else {
                component.setBackground(Theme.getInstance().getColor(property));
            }
        }

        // foreground color
        property = null;
        if (dataObject != null && dataObject.needsRefresh()) {
            property = "color.fg.field.automan";
        } else if (
            component instanceof LookupField
                || component instanceof LookupButton) {
            property = "color.fg.field.predef";
        } else if (component instanceof FormLabel) {
            property = "color.fg.label";
        } else if (dataObject != null && !dataObject.isDisabled() && (dataObject.getDatatype() == 3 || dataObject.getDatatype() == 4) && !(component instanceof ListComboField)) {
            property = "color.fg.field.auto";
        } else {
            property = "color.fg.field.man";
        }
        if (property != null) {
            if (component instanceof TextAreaField) {
                ((TextAreaField)component).getTextArea().setForeground(Theme.getInstance().getColor(property));
            }
            else if (component instanceof ListComboField && !component.isEnabled()) {
                ((JTextComponent)((ListComboField)component).getEditor().getEditorComponent()).setDisabledTextColor(Theme.getInstance().getColor(property));
            }
            else {
                component.setForeground(Theme.getInstance().getColor(property));
            }
        }        
    }
    
    /**
     * Scrolls the enclosing scroll pane so that this component is visible.
     */
    private void scrollIntoView() {

        FormScrollPane scrollPaneInstance =
            (FormScrollPane) SwingUtilities.getAncestorOfClass(
                FormScrollPane.class,
                this);

        if (scrollPaneInstance != null) {

            int border = 10;
            Rectangle viewRect = scrollPaneInstance.getViewport().getViewRect();
            Rectangle bounds = this.getBounds();
            Rectangle rect = new Rectangle(
                viewRect.x,
                viewRect.y,
                viewRect.width,
                viewRect.height);
            if (!rect.contains(bounds)) {
                // scroll in y position
                if (bounds.y + bounds.height > rect.y + rect.height) {
                    rect.y +=
                        (bounds.y + bounds.height)
                            - (rect.y + rect.height)
                            + border;
                }
                else if (bounds.y < rect.y) {
                    rect.y = bounds.y - border;
                }
                // scroll in x position
                if (bounds.x + bounds.width > rect.x + rect.width) {
                    // The right-edge shift runs first. If the component is also left of the view
                    // after it, the left-edge rule below wins, because it is a separate if and not
                    // an else.
                    rect.x +=
                        (bounds.x + bounds.width)
                            - (rect.x + rect.width)
                            + border;
                }
                if (bounds.x < rect.x) {
                    rect.x = bounds.x - border;
                }

                scrollPaneInstance.getViewport().setViewPosition(
                    new Point(rect.x, rect.y));
            }
        }
    }

    public FormPageHost getParentForm() {
        Container parent = this.getParent();
        while (parent != null) {
            if (parent instanceof FormPageHost) {
                return (FormPageHost) parent;
            }
            parent = parent.getParent();
        }
        
        return null;
    }

    public FieldInfo findDataRecord() {
        FieldInfo result = null;
        if (getParentForm() != null && dataGroup != null) {
            AbstractVisualFormPage page = (AbstractVisualFormPage) getParentForm();
            int componentCount = page.getComponentCount();
            // The search runs from the topmost component down. The first wrapper of the same data
            // group wins.
            for (int i = componentCount - 1; i >= 0; i--) {
                Component component = page.getComponent(i);
                if (component instanceof FieldWrapper) {
                    FieldWrapper fieldWrapper = (FieldWrapper) component;
                    if (fieldWrapper.getDataGroup() == dataGroup) {
                        FieldInfo dataRecord = fieldWrapper.getFieldInfo();
                        return dataRecord;
                    }
                }
            }
        }
        return result;
    }
    
    private ContextMenu buildPopupMenu() {
        
        if (innerComponent.isFocusable() && dataObject != null) {
            
            // in binding mode start with the menu of the field info
            ContextMenu viewPopup = null;
            if (bindingEnabled && dataGroup != null) {
                FieldInfo dataRecord = findDataRecord();
                if (dataRecord != null) {
                    viewPopup = dataRecord.getContextMenu();
                    // The field info's menu gets a separator and then has this field's items added
                    // to it, so it grows on every call.
                    viewPopup.addSeparator();
                }
            }
            
            ContextMenu popup =  viewPopup != null ? viewPopup : new ContextMenu();
    
            // actions of the data object
            Action[] actions = dataObject.getActions();
            if (actions != null) {
    
                for (int i = 0; i < actions.length; i++) {
                    popup.add(new ActionMenuItem(actions[i]));
                }
                popup.addSeparator();
            }
    
            // auto/manual switch
            if (dataObject.needsRefresh()) {
                popup.add(new ActionMenuItem(createAutoManualAction()));
            }
        
            // calculator
            if (dataObject instanceof FormattedElement && dataObject.isDisabled() && !(((Object) innerComponent instanceof SpinnerField) || ((Object) innerComponent instanceof ListComboField))) {
                popup.add(new ActionMenuItem(createCalculatorAction()));
            }
            
            // detail table
            if (dataObject instanceof ChildElement && dataObject.isDisabled() && !bindingEnabled && getTableDialogAction() != null) {
                popup.add(new ActionMenuItem(getTableDialogAction()));
            }
            
            if (getMenuTextKey() != null) {
                popup.add(new ActionMenuItem(getTextDialogAction()));
            }
            
            // separator if the menu does not end with one
            if (popup.getComponentCount() > 0) {
                Component component = popup.getComponent(popup.getComponentCount() - 1);
                if (component != null && !(component instanceof JPopupMenu.Separator)) {
                    popup.addSeparator();
                }
            }
    
            popup.add(createGuidanceAction());
            
            return popup;
        }
        return null;
    }

    /**
     * Creates the auto/manual switch action.
     * @return a auto/manual action
     */
    private BaseAction createAutoManualAction() {
        if (autoManualAction == null) {
            autoManualAction =
                new BaseAction("_statusAutoManuellUmschalten",
                    "_statusAutoManuellUmschaltenToolTip") {

                    public void execute(ActionEvent e) {
                        toggleAutoManual();
                    }
                };
        }
        return autoManualAction;
    }

    /**
     * 
     * @return the calculator action
     */
    private BaseAction createCalculatorAction() {
        if (calculatorAction == null) {
            calculatorAction =
                new BaseAction(
                    "_calculator",
                    "_calculatorToolTip") {
                    public void execute(ActionEvent e) {
                        CalculatorValue calculatorValue = new CalculatorValue();
                        Component component = innerComponent;
                        // The loop assumes the component sits in an AppFrame. Without one it
                        // reaches null and fails.
                        while (!(component instanceof AppFrame)) {
                            component = component.getParent();
                        }
                        CalculatorDialog calc =
                            new CalculatorDialog((AppFrame) component, calculatorValue, true);
                        calc.showDialog();
                        if (calculatorValue.getResult() != null && wrappedComponent instanceof JTextComponent) {
                            ((JTextComponent) wrappedComponent)
                                .setText(calc.getResultText());
                            ((JTextComponent) wrappedComponent).selectAll();
                            if (wrappedComponent instanceof DirtyAware) {
                                ((DirtyAware)wrappedComponent).setDirty(true);                                
                            }
                        }
                    }
                };
        }

        // The accelerator is set on every call, also for the cached action.
        calculatorAction.putValue(
            Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        return calculatorAction;
    }

    /**
     * 
     * @return the table related dialog action, null in binding mode
     */
    private BaseAction getTableDialogAction() {
        // Binding mode never offers the table dialog. Otherwise the action is built once, for the
        // first connected child element whose table has a dialog definition.
        if (bindingEnabled) {
            return null;
        }
        
        if (tableDialogAction == null
            && dataObject != null
            && dataObject instanceof ChildElement) {

            String tableName =
                ((DataTable) dataObject.getLink().getTable())
                    .getTableName();

            if (tableName != null) {
                TableDescriptor filter =
                    dataObject.getRootElement().getTableRegistry().findTable(tableName);
                if (filter != null
                    && filter.getDialogDefinition() != null) {
                    tableDialogAction =
                        new BaseAction(
                            "_tableDialogAction",
                            "_tableDialogActionToolTip") {
                            public void execute(ActionEvent e) {
                                FormPageHost formPage =
                                    (FormPageHost) FieldComponent.this.getParent();
                                TableDialogRequest req1 =
                                    new TableDialogRequest(
                                        1,
                                        formPage.getContext().getPageInfo().getLayout(),
                                        formPage.getPageNumber());
                                TableDialogRequest req2 =
                                    new TableDialogRequest(
                                        0,
                                        AppContext
                                            .getInstance()
                                            .getDialogManager()
                                            .getRowDialog(3),
                                        (DataTable) dataObject.getLink().getTable(),
                                        formPage);
                                AppContext
                                    .getInstance()
                                    .getDialogManager()
                                    .openDialog(req1, req2);
                            }
                        };
                }
            }
        }
        return tableDialogAction;
    }
    /**
     * 
     * @return the action of the special menu item
     */
    private BaseAction getTextDialogAction() {
        if (dynamicAction == null) {
            {
                dynamicAction =
                    new BaseAction(this.getMenuTextKey(),
                        this.getMenuToolTipKey()) {
                        public void execute(ActionEvent e) {
                            notifyParentRemoved(FieldComponent.this);
                        }
                    };
            }
        }
        return dynamicAction;
    }

    /**
     * Creates the guidance action.
     * @return the guidance action
     */
    private ComponentAction createGuidanceAction() {

        if (guidanceAction == null) {
            guidanceAction =
                new PrintSelectionAction(
                        this, 
                    "_menuItemWegleitung",
                    "_menuItemWegleitungToolTip",
                    new ImageIcon(ImageLoader.getInstance().loadImage("wegleitung.gif")));
            guidanceAction.putValue(
                Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        }
        return guidanceAction;
    }
    
    /**
     * Formats a date with the date pattern of the value component or the default date format.
     * @param dateValue the date to format
     * @return the date string, empty for null
     */
    private String formatDate(DateValue dateValue) {
        
        String format = null;
        if (wrappedComponent instanceof JDateEditComponent) {
            format = ((JDateEditComponent) wrappedComponent).getCustomDateFormat();
        }
        else if (wrappedComponent instanceof DateField) {
            format = ((DateField) wrappedComponent).getDatePattern();
        }

        if (format != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            if (dateValue != null) {
                return sdf.format(dateValue.getTime());
            }
        }
        else {
            DateFormat sdf =
                AppContext.getInstance().getDateFormats().getFormat(DateFormat.MEDIUM);
            if (dateValue != null) {
                return sdf.format(dateValue.getTime());
            }
         }
        return "";
    }

    /**
     *  getTextX
     * @return float horizontal position
     */
    protected float getTextX() {
        // Field coordinates are divided by 1.3 to reach print units. While a horizontal scale is
        // applied, x is also divided by scaleRatio, so the text lands at the same page position.
        // Example: x = 130 with scaleRatio 0.5 gives 100 / 0.5 = 200 in scaled space.
        return ((float) getRect().x/1.3F)/ (float)scaleRatio;
    }
    
    /**
     *  getTextBaselineY
     *  <br>
     *  @param g graphics object used to measure font height
     *  @return float vertical position
     */
    private float getTextBaselineY(Graphics g) {
        int descent = g.getFontMetrics().getDescent();
        // The rect's y is the field's bottom, so the baseline sits one font descent above it,
        // shifted down by the vertical print offset.
        return ((float) (getRect().y+scrollOffset)/1.3F) - (float)descent/1.3F;
    }
    /**
     *  getTextY
     * @return float vertical position
     */
    protected float getTextY() {
        // Top of the field in print units: bottom minus height plus 1. Example: y = 100, height =
        // 20 gives 81 / 1.3.
        return ((float) (getRect().y - getRect().height + 1 + scrollOffset)/1.3F);
    }

    /**
     *  Paints the name of the data object.
     * @param g graphics object
     */
    private void paintText(Graphics2D g) {
        if (dataObject != null) {
            g.drawString(dataObject.getName(), getTextX(), getTextBaselineY(g));
        }
    }
    
    /**
     * Returns the text painted for the component.
     *
     * @return text displayed
     */
    protected String getDisplayText() {

        String displayText = null;
        if (dataObject == null && (Object) innerComponent instanceof TextDisplay) {
            displayText = ((TextDisplay) (Object) innerComponent).getText();
        } else if (dataObject != null) {
            if ((Object) innerComponent instanceof CheckField) {
                if (dataObject.getNumericValue() == 1) {
                    displayText = Messages.getInstance().getString(("_cbCheckedText"));
                } else {
                    displayText = Messages.getInstance().getString(("_cbUncheckedText"));
                }
            }
            else if ((Object) innerComponent instanceof MarkerField) {
                if (dataObject.isRadio()) {
                    displayText = "*";
                }
            }            
            else if ((Object) innerComponent instanceof JDateEditComponent || (Object) innerComponent instanceof DateField) {
                displayText = formatDate(dataObject.getDateValue());
            } else if ((Object) innerComponent instanceof ListComboField) {
                ComboField combo = (ComboField)(Object) innerComponent;
                if (combo.isKeyed()) {
                    // Measuring the print text selects the matching entry in the combo as a side
                    // effect.
                    combo.selectByKey((int) dataObject.getNumericValue());
                    if (combo.getSelectedItem() instanceof ListEntry) {
                        displayText = ListItemFormatter.format(
                                (ListEntry) combo.getSelectedItem(),
                                combo.getDisplayMode());
                    } else {
                        displayText = combo.getSelectedItem().toString();
                    }
                } else {
                    displayText = (String) combo.getSelectedText();
                }
            } else {
                displayText = dataObject.getValueText();
            }
        }
        // Empty text becomes a single space, so string measuring and drawing always have at least
        // one character.
        if (displayText == null || displayText.length() == 0) {
            displayText = " ";
        }
        return displayText;

    }

    /**
     *  Paints the text character by character from right to left.
     * @param g graphics engine for text display
     */
    private void paintCharsRightToLeft(Graphics2D g) {
        float currentx;
        if (SwingUtil.isFlagSet(getStyleFlags(), 256)) {
            // With flag 256 the graphics is already scaled horizontally, so the right edge is
            // divided by scaleRatio to stay at the field's page position.
            currentx = ((float) getRect().x+getRect().width)/1.3F/(float)scaleRatio - getTextPadding();
        } else {
            currentx = ((float) getRect().x+getRect().width)/1.3F - getTextPadding();
        }
        String displayText = this.getDisplayText();
        for (int i = displayText.length() - 1; i >= 0; i--) {
            boolean isValidChar = false;
            String quotedString = displayText.substring(i, i + 1);
            if (dataObject instanceof FormattedElement) {
                // For formatted values an apostrophe is not drawn. It only moves the pen left by
                // half a space width.
                if (quotedString.equals("'")) {
                    currentx =
                        currentx
                            - (float) g
                            .getFontMetrics()
                            .getStringBounds(" ", g)
                            .getWidth()
                            / 2;
                } else
                    if ((((quotedString.compareTo("0") >= 0)
                        && (quotedString.compareTo("9") <= 0))
                        || (quotedString.equals("-"))
                        || (quotedString.equals(".")))) {
                        isValidChar = true;
                    }
            } else if (
                dataObject instanceof NumericElement
                    && SwingUtil.isFlagSet(getStyleFlags(), 8)) {
                if (((quotedString.compareTo("0") >= 0)
                    && (quotedString.compareTo("9") <= 0))) {
                    isValidChar = true;
                }
            } else if (SwingUtil.isFlagSet(getStyleFlags(), 8)) {
                if (((quotedString.compareTo("0") >= 0)
                    && (quotedString.compareTo("9") <= 0))) {
                    isValidChar = true;
                }
            } else {
                isValidChar = true;
            }
            if (isValidChar) {
                currentx =
                    currentx
                        - (float) g
                        .getFontMetrics()
                        .getStringBounds(quotedString, g)
                        .getWidth();
                g.drawString(
                    quotedString,
                    currentx,
                    this.getTextBaselineY(g));
            }
        }
    }

    /**
     *  Paints the text from right to left into cells of equal width.
     * @param g graphics engine for text display
     * @param charSize cell width
     */
    private void paintCharsRightToLeftSpaced(Graphics2D g, double charSize) {
        double currentx = ((double) getRect().x / 1.3)
            + ((double) getRect().width / 1.3);
        String displayText = this.getDisplayText();

        for (int i = displayText.length() - 1; i >= 0; i--) {
            boolean isValidChar = false;
            String quotedString = displayText.substring(i, i + 1);
            if (dataObject instanceof FormattedElement
                && SwingUtil.isFlagSet(getStyleFlags(), 8)) {
                if (((quotedString.compareTo("0") >= 0)
                    && (quotedString.compareTo("9") <= 0))
                    || (quotedString.equals("-"))) {
                    isValidChar = true;
                }
            } else if (
                dataObject instanceof NumericElement
                    && SwingUtil.isFlagSet(getStyleFlags(), 8)) {
                if (((quotedString.compareTo("0") >= 0)
                    && (quotedString.compareTo("9") <= 0))) {
                    isValidChar = true;
                }
            } else if (SwingUtil.isFlagSet(getStyleFlags(), 8)) {
                if (((quotedString.compareTo("0") >= 0)
                    && (quotedString.compareTo("9") <= 0))) {
                    isValidChar = true;
                }
            } else {
                isValidChar = true;
            }
            if (isValidChar) {

                // Each character is centered in a cell of charSize / 1.3, with cells filled from
                // the right edge leftwards. Skipped characters use no cell.
                g
                    .drawString(
                        quotedString,
                        (float) (currentx - (charSize / 1.3) / 2
                            - (float) ((g
                                .getFontMetrics()
                                .getStringBounds(quotedString, g)
                                .getWidth()
                        )) / 2),
                        this.getTextBaselineY(g));
                currentx = currentx - (charSize / 1.3);
            }
        }
    }

    /**
     *  Paints the text from left to right centered into cells of equal width.
     * @param g graphics engine for text display
     * @param charSize cell width
     */
    private void paintCharsCentered(Graphics2D g, double charSize) {
        double currentx = (double) getRect().x / 1.3;
        float textY = 0;

        String displayText = this.getDisplayText();
        for (int i = 0; i < displayText.length(); i++) {
            boolean isValidChar = false;
            String quotedString = displayText.substring(i, i + 1);

            if (dataObject instanceof FormattedElement
                && SwingUtil.isFlagSet(getStyleFlags(), 8)) {
                if (((quotedString.compareTo("0") >= 0)
                    && (quotedString.compareTo("9") <= 0))
                    || (quotedString.equals("-"))) {
                    isValidChar = true;
                }
            } else if (
                dataObject instanceof NumericElement
                    && SwingUtil.isFlagSet(getStyleFlags(), 8)) {
                if (((quotedString.compareTo("0") >= 0)
                    && (quotedString.compareTo("9") <= 0))) {
                    isValidChar = true;
                }
            } else if (SwingUtil.isFlagSet(getStyleFlags(), 8)) {
                if (((quotedString.compareTo("0") >= 0)
                    && (quotedString.compareTo("9") <= 0))) {
                    isValidChar = true;
                }
            } else {
                isValidChar = true;
            }
            if (isValidChar) {

                // Each character is centered in a cell of charSize / 1.3, starting at the left
                // edge. Example: charSize 13 gives 10-unit cells, with centers 5, 15, 25 units
                // from x.
                g
                    .drawString(
                        quotedString,
                        (float) (currentx + (charSize / 1.3) / 2
                            - (float) ((g
                                .getFontMetrics()
                                .getStringBounds(quotedString, g)
                                .getWidth()
                            )) / 2),
                        this.getTextBaselineY(g));
               currentx = currentx + (charSize / 1.3);
            }
        }
    }
    /**
     * Paints a white box (or line for height 1) over the field area and
     * restores the previous color.
     *
     * @param g the graphic engine for text display
     * @param component the component to be processed
     */
    private void paintSelectionMarker(Graphics2D g, FieldComponent component) {

        Color previousColor = g.getColor();
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(0.5f));

        int x = (int) component.getTextX();
        int y = (int) component.getTextY();
             
        // The marker width is divided by scaleRatio because it is drawn inside a possibly scaled
        // transform.
        int w = (int) ((double)(component.getRect().width - 1)  / 1.3 / (float)this.scaleRatio);
        int h = (int) ((double) component.getRect().height / 1.3);
        
        // A field of height 1 gets a line instead of a filled box.
        if (component.getRect().height == 1) {
            g.drawLine(x, y, x + w, y);
        }
        else {
            g.drawRect(x,y, w, h);
            g.fillRect(x,y, w, h);
        }
        
        // Only the color is restored. The 0.5 stroke stays set on the graphics.
        g.setColor(previousColor);
    }

    /**
     *  Scales the graphics horizontally so that the text fits, or by the fixed ratio.
     * @param g the graphics object used to measure text width
     */
    private void applyScaleToText(Graphics2D g) {
        // A ratio of 0 means automatic. The text is only squeezed when its width plus padding
        // exceeds the field width. Otherwise the previous scaleRatio, normally 1 after
        // restoreScale, stays in effect.
        double ratio = this.getRatio();
        if (ratio==0) {
            double textRatio =
                g
                    .getFontMetrics()
                    .getStringBounds(this.getDisplayText(), g)
                    .getWidth()
                + getTextPadding();
            double maxRatio = ((double) getRect().width / 1.3);
            if (textRatio > maxRatio) {
                // Example: text 150 wide in a field 130 / 1.3 = 100 wide gives scaleRatio 0.667
                // and an inverse of 1.5. Multiplying both restores the transform exactly.
                this.scaleRatio = maxRatio / textRatio;
                this.inverseScaleRatio = textRatio / maxRatio;
            }
        }
        else {
            this.scaleRatio = ratio;
            this.inverseScaleRatio = 1/ratio;
        }
        g.scale(this.scaleRatio, 1);
    }
    /**
     *  restoreScale
     * @param g the graphics object
     */
    private void restoreScale(Graphics2D g){
        // This must run after every applyScaleToText. It undoes the scale and resets both ratios
        // to 1, so the next field's x positions are not divided by a stale ratio.
        g.scale(this.inverseScaleRatio,1);
        this.scaleRatio = 1;
        this.inverseScaleRatio = 1;
    }
    /**
     *  paintTextLeft<br>
     * @param g graphics engine for text display
     */
    protected void paintTextLeft(Graphics2D g) {
        g.drawString(
            this.getDisplayText(),
            getTextX() + this.getTextPadding(),
            this.getTextBaselineY(g));
    }
    /**
     *  paintTextRight<br>
     * @param g the graphics object used to measure text width and justification
     */
    protected void paintTextRight(Graphics2D g) {
        String ascii = this.getDisplayText();
        float ratio =
            (float) g
                .getFontMetrics()
                .getStringBounds(ascii, g)
                .getWidth()
            + this.getTextPadding();
        float xPos;
        if (SwingUtil.isFlagSet(getStyleFlags(), 256)) {
            xPos = ((float) getRect().x+getRect().width)/1.3F/(float)scaleRatio - ratio;
        }
        else {
            xPos = ((float) getRect().x+getRect().width)/1.3F - ratio;
        }
        g.drawString(ascii, xPos, this.getTextBaselineY(g));
    }

    /**
     *  Sets the fixed horizontal text ratio (0 for automatic).
     * @param ratio the horizontal text ratio
     */
     public void setRatio(double ratio) {
       this.stretchFactor=ratio;
     }
    /**
     * Gets the fixed horizontal text ratio (0 for automatic).
     * @return the horizontal text ratio
     */
    public double getRatio() {
        return this.stretchFactor;
    }

    /**
     * Sets menu text key for special menu item
     * @param name menu text key for special menu item
     */
    public void setMenuTextKey(String name) {
        this.menuTextKey = name;
    }
    /**
     * Returns menu text key for special menu item
     * @return String
     */
    public String getMenuTextKey() {
        return this.menuTextKey;
    }
    /**
     * Sets menu tool tip key for special menu item
     * @param name menu tool tip key for special menu item
     */
    public void setMenuToolTipKey(String name) {
        this.menuToolTipKey = name;
    }
    /**
     * Returns menu tool tip key for special menu item
     * @return String
     */
    public String getMenuToolTipKey() {
        return this.menuToolTipKey;
    }

    /**
     * Returns text x padding
     *
     * @return x padding for text
     *
     */
    protected float getTextPadding(
    ) {

        // Flag 1024 removes the default padding of 2 units.
        if (SwingUtil.isFlagSet(getStyleFlags(), 1024)) {
            return 0f;
        } else {
            return 2f;
        }
    }

    // ==== callback method for sub-component ======================
    /**
     * Adds the element to the parent in single click mode.
     *
     * @param formElement the element
     */
    private void notifyParentAdded(FormElement formElement) {
        if (this.getParent() instanceof FormPageHost
            && this.isItalic()) {
            ((FormPageHost) getParent()).addFormElement(formElement);
        }
    }

    /**
     * Removes element from parent when a special menu item is set.
     *
     * @param formElement the element
     */
    private void notifyParentRemoved(FormElement formElement) {
        if (this.getParent() instanceof FormPageHost
            && this.getMenuTextKey() != null) {
            ((FormPageHost)getParent()).removeFormElement(formElement);
        }
    }

    /**
     * Gets the selectable flag
     */
    public boolean isSelectable() {
        return this.allowNull;
    }
    /**
     * Sets the selectable flag
     */
    public void setSelectable(boolean enabled) {
        this.allowNull = enabled;
    }
    /**
     * Sets the single click mode
     */
    public void setItalic(boolean italic) {
        this.singleClickMode = italic;
    }
    /**
     * Gets the single click mode
     */
    public boolean isItalic() {
        return this.singleClickMode;
    }

    // --- label/hint support --------------------------------------------------------------
    
    /**
     * Sets the label pattern to be used for this instance.
     * @param pattern the label pattern
     */
    public void setLabelPattern(String pattern) {
        labelPattern = pattern;
    }
    /**
     * Gets the label text based on the currently set pattern.
     * @return label string with any placeholders replaced with the local value
     */
    public String getLabelText() {
        return replaceIndexPlaceholder(labelPattern);
    }
    /**
     * Sets the caption title key.
     * @param key the caption title key
     */
    public void setCaptionTitleKey(String key) {
        captionTitleKey = key;
    }
    /**
     * Gets the caption title key.
     * @return the caption title key
     */
    public String getCaptionTitleKey() {
        return captionTitleKey;
    }
    /**
     * Sets the caption index.
     * @param index caption index
     */
    public void setCaptionIndex(int index) {
        captionIndex = index;
    }
    /**
     * Gets the caption index.
     * @return caption index
     */
    public int getCaptionIndex() {
        return captionIndex;
    }
    /**
     * Sets the hint pattern to be used for this instance (may contain a # to be expanded).
     * @param pattern the hint pattern
     */
    public void setHintPattern(String pattern) {
        hintPattern = pattern;
    }
    /**
     * Gets the hint text based on the currently set pattern.
     * @return hint string with any placeholders replaced with the local value
     */
    public String getHintText() {
        return replaceIndexPlaceholder(hintPattern);
    }
    /**
     * Sets the hint title key.
     * @param key the hint title key
     */
    public void setHintTitleKey(String key) {
        hintTitleKey = key;
    }
    /**
     * Gets the hint title key (may be null).
     * @return the hint title key
     */
    public String getHintTitleKey() {
        return hintTitleKey;
    }
    /**
     * Sets the hint index.
     * @param style the hint index
     */
    public void setHintIndex(int style) {
        hintIndex = style;
    }
    /**
     * Gets the hint index.
     * @return the hint index
     */
    public int getHintIndex() {
        return hintIndex;
    }
    /**
     * Replaces occurrences of the '#' sign by the row index of the surrounding table element.
     * @param pattern string to modified
     * @return modified instance of the given string
     */
    private String replaceIndexPlaceholder(String pattern) {
        if (pattern != null) {
            
            // fill index for table
            int index = 0;
            DataElement element = getDataObject();
            if (element != null && element instanceof ChildElement) {
                index = ((DataTable) element.getLink().getTable()).indexOf((ModelLink) element.getLink());
            }
            
            // Every '#' is replaced by the element's row in its table, or by 0 outside tables.
            // Example: "Row #" at row 3 gives "Row 3".
            pattern = pattern.replaceAll("#", String.valueOf(index));
        }
        return pattern;
    }
    
    /**
     * Returns the label layer for this instance, creating it on first use.
     * @return reference to the label layer
     */
    protected LabelLayer getLabelLayer() {
        
        // The layer's texts are fixed at first use. Later changes to patterns or keys do not reach
        // an existing layer.
        if (null == labelLayer) {
            labelLayer = new LabelLayer();
            labelLayer.addEntry(LabelEntry.create(getLabelText(), Messages.getInstance().getOptionalString(getCaptionTitleKey()), getCaptionIndex()));
            labelLayer.addEntry(LabelEntry.create(getHintText(), Messages.getInstance().getOptionalString(getHintTitleKey()), getHintIndex()));
            labelLayer.setBindingManager(bindingManager);
        }        
        return labelLayer;
    }
    
    /**
     * Removes the label layer (if existing).
     */
    public void removeLabelLayer() {
        if (null != labelLayer) {
            if (null != labelLayer.getParent()) {
                labelLayer.getParent().remove(labelLayer);
            }
            labelLayer.setBindingManager((BindingManager)null);
            labelLayer = null;
        }
    }
    
    // --- status painter -----------------------------------------------------------

    @Override
    public void paint(Graphics g) {

        // check whether a status icon is required
        boolean hasAttention = innerComponent instanceof DecoratedComponent
            && ((DecoratedComponent)innerComponent).hasStatusIcon();
        String standardIconName = null;
        DataElement dataObject = getDataObject();
        if (hasAttention && null != dataObject) {
            
            int count = 0;
            if (!dataObject.isVisible()) {
                standardIconName = "fficn_valueinvalid.gif";
                count++;
            }
            if (dataObject.isLocked()) {
                standardIconName = "fficn_comment.gif";
                count++;
            }
            if (dataObject.hasHelp()) {
                standardIconName = "fficn_listdata.gif";
                count++;
            }
            if (dataObject.isDisplayOnly()) {
                standardIconName = "fficn_prevyvalue.gif";
                count++;
            }
            // With more than one status condition, a combined icon replaces the single one.
            // Otherwise the last matching condition decides.
            if (count > 1) {
                standardIconName = "fficn_multipleinfo.gif";
            }
        }
        
        if (null != standardIconName) {
            // With an icon, the component is painted normally, then again into the icon painter's
            // graphics, and the combined result is drawn on top.
            super.paint(g);
            StatusIconPainter.prepare(standardIconName, innerComponent, bindingStore.getStatusColor().getRGB());
            Graphics2D g2D = StatusIconPainter.createGraphics();
            super.paint(g2D);
            g2D.dispose();
            StatusIconPainter.paintTo((Graphics2D)g);
        }
        else {
            super.paint(g);
        }
    }
    
    /**
     * Switches an automatic field to manual when a digit or letter is typed,
     * if the option allows it; otherwise shows a message.
     * @param e The key event.
     * @param dataObject the data object of the field
     */
    public static void handleAutoManKey(KeyEvent e, DataElement dataObject) {
        if (null != dataObject && dataObject.needsRefresh() && dataObject.isEnabled()) {
            if (!(e.isAltDown() || e.isControlDown())) {
                int code = e.getKeyCode();
                // Only digits and letters without Alt or Ctrl count. The option decides between
                // switching to manual and showing a message.
                if (
                    (code >= KeyEvent.VK_NUMPAD0 && code <= KeyEvent.VK_NUMPAD9)
                        || (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9)
                        || (code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z)) {
                        if (Options.getInstance().isSet("JstOpt.AutoManMode")) {
                             dataObject.switchAutoManual();
                        } else {
                            MessageBox.showMessage("_ProgramName", "_EingabeInAutoManFelder");
                        }
                }
            }
        }
    }  
    
    /**
     * Returns the state of validation.
     * @return the state of validation
     */
    public int getValidationState() {
        return validationState;
    }
    
    /**
     * Sets the state of validation.
     * @param state the state of validation
     */
    public void setValidationState(int state) {
        validationState = state;
    }
    
    /**
     * Returns false when a filter is active and matches the validation state, otherwise true.
     * @return true in case the component shall be displayed, otherwise false
     */
    public boolean isValidationPassed() {
        // Without a registry, or with filter id 0, the field passes. Otherwise a field whose
        // validation state equals the filter id is hidden.
        return null != getDataObject() && null != getDataObject().getRootElement() 
                && null != getDataObject().getRootElement().getTableRegistry() 
                ? (0 == getDataObject().getRootElement().getTableRegistry().getFilterId() ? true 
                   : (getValidationState() != getDataObject().getRootElement().getTableRegistry().getFilterId()))
                : true;
    }
    
    //======== privates ===========

    abstract class ComponentAction extends BaseAction {

        private Component component = null;

        /**
         * Constructor.
         * @param str action key
         * @param strTip action tip key
         * @param ico action icon
         */
         public ComponentAction(String str, String strTip, Icon ico) {
            super(str, strTip, ico);
         }
        /**
         * Sets action component.
         * @param componentValue action component
         */
         public void setComponent(Component componentValue) {
             this.component = componentValue;
         }
         /**
          * Returns action component.
          * @return component
          */
          public Component getComponent() {
              return this.component;
          }
    };
}

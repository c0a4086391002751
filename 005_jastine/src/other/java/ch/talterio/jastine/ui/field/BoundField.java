/*
 * Wraps one Swing input control in a panel and keeps it in step with a data Item, both on screen
 * and when the form is printed. setBoundComponent installs the control and its key and mouse
 * handlers, setDataItem registers this panel as the Item's observer, and bindComponent then sets
 * up documents, models and listeners, so it needs both of those calls first. Item notifications
 * and direct update calls run layoutComponentValue and refreshVisualState later on the UI queue;
 * commit and saveValue push the control value back into the Item. Keyed items can be rebound to
 * another grid row through selectRow and offsetRow. printComponent draws the value with
 * Graphics2D, driven by the flags bit set and logicalBounds, and the static legacyMode decides
 * which edit-state, border and color paths are used.
 */
package ch.talterio.jastine.ui.field;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.dialog.TableDialogRequest;
import ch.talterio.jastine.fields.ChoiceList;
import ch.talterio.jastine.fields.DataGrid;
import ch.talterio.jastine.fields.DataRow;
import ch.talterio.jastine.fields.DateModelField;
import ch.talterio.jastine.fields.FieldFormat;
import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.fields.ItemKind;
import ch.talterio.jastine.fields.KeyedItem;
import ch.talterio.jastine.fields.NumberField;
import ch.talterio.jastine.fields.TableSpec;
import ch.talterio.jastine.fonts.FontProvider;
import ch.talterio.jastine.gui.AutoLimitingTextDocument;
import ch.talterio.jastine.gui.ContainerPanel;
import ch.talterio.jastine.gui.FormContainer;
import ch.talterio.jastine.gui.JstContainer;
import ch.talterio.jastine.gui.NumericTextDocument;
import ch.talterio.jastine.gui.ValidationInfo;
import ch.talterio.jastine.gui.component.field.overlay.BorderedComponent;
import ch.talterio.jastine.overlay.ButtonBar;
import ch.talterio.jastine.overlay.GroupedField;
import ch.talterio.jastine.overlay.ImageBackdrop;
import ch.talterio.jastine.overlay.ImageButton;
import ch.talterio.jastine.gui.component.field.overlay.OverlayBorder;
import ch.talterio.jastine.gui.component.field.overlay.OverlayController;
import ch.talterio.jastine.gui.component.field.overlay.PrintableOverlay;
import ch.talterio.jastine.overlay.RowGroupManager;
import ch.talterio.jastine.overlay.RowLabel;
import ch.talterio.jastine.overlay.VisibilityModel;
import ch.talterio.jastine.options.Options;
import ch.talterio.jastine.statusbar.CommentSink;
import ch.talterio.jastine.statusbar.ErrorSink;
import ch.talterio.jastine.statusbar.ListDataSink;
import ch.talterio.jastine.statusbar.PrevValueSink;
import ch.talterio.jastine.statusbar.ValueHintSink;
import ch.talterio.jastine.value.ValueDescriptor;
import ch.talterio.jfw.DialogHelper;
import ch.talterio.jfw.LocaleManager;
import ch.talterio.jfw.ResourceCatalog;
import ch.talterio.jfw.Theme;
import ch.talterio.jfw.choice.ChoiceItem;
import ch.talterio.jfw.choice.ChoiceListModel;
import ch.talterio.jfw.model.date.DateValue;
import ch.talterio.jfw.service.ServiceLocator;
import ch.talterio.jfw.tools.DialogGuard;
import ch.talterio.jfw.tools.DialogResult;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.gui.ActionMenuItem;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.ui.CalendarField;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.CheckMarkField;
import ch.talterio.jfw.ui.ComboField;
import ch.talterio.jfw.ui.ContextMenu;
import ch.talterio.jfw.ui.DateField;
import ch.talterio.jfw.ui.DateTimeField;
import ch.talterio.jfw.ui.DialogOwner;
import ch.talterio.jfw.ui.Dirtyable;
import ch.talterio.jfw.ui.EditorTextComponent;
import ch.talterio.jfw.ui.FieldBorder;
import ch.talterio.jfw.ui.FieldComponent;
import ch.talterio.jfw.ui.FormattedField;
import ch.talterio.jfw.ui.ItemFormatter;
import ch.talterio.jfw.ui.MessageDialogs;
import ch.talterio.jfw.ui.MessageLabel;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.ui.ToggleField;
import ch.talterio.jfw.ui.Verifiers;
import ch.talterio.jfw.ui.WrappedComponent;
import ch.talterio.jfw.window.WindowSupport;

import com.standbysoft.component.date.swing.JDateEditComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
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
import java.awt.geom.Rectangle2D;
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
 * Being an Observer lets the data Item notify the panel through update; the panel is also the
 * FocusListener that bindComponent adds to the inner control.
 */
public class BoundField extends BasePanel implements JstComponent, Observer , ch.talterio.jfw.Destructible, FieldComponent, FocusListener {

    private static final boolean strictMode = false;

    /**
     * MARGIN
     */
    public static final float MARGIN = 2.0f;
    /** default height */
    public static final int DEFAULT_HEIGHT = 19;
    /**
     * When true, a field whose item lacks visibility flag 1 is no longer shown just because
     * rowsLinked is set; both layoutComponent and refreshVisualState test it.
     */
    private boolean visibilityOverride = false;

    /**
     * Controls are added here only in legacy mode, while setDataItem passes it every item, null
     * included; paint reads its background color for the icon overlay.
     */
    private final OverlayController dataBinder = new OverlayController();
    /**
     * Holds the active (editing) state that isEditing, refreshEditState, the OverlayBorder and the
     * helper ButtonBar all read; the constructor registers editListener on it only in legacy mode.
     */
    protected final VisibilityModel editTracker = new VisibilityModel();
    /**
     * Runs only in legacy mode; it refreshes icons, colors and editability whenever the tracked
     * components become active or inactive, then repaints.
     */
    private final VisibilityModel.Listener editListener = new VisibilityModel.Listener() {
        @Override
        public void onVisibilityChanged(VisibilityModel model) {
            refreshVisualState();
            boolean editing=true;
            // If focus leaves for a GroupedField, the end of editing is not passed to
            // RowGroupManager, so the group keeps its state while focus moves inside it.
            if(!model.isActive() && model.getPeer().getOppositeComponent() instanceof GroupedField)
            {
                editing=false;
            }
            if (editing)
            {
                RowGroupManager.updateState(BoundField.this, model.isActive());
            }

            if(getParent() instanceof JLayeredPane){
            }
            repaint();
        }
        @Override
        public void onRefresh(VisibilityModel model) {
            repaint();
        }
    };

    /**
     * Static and rewritten by every constructor from the current options, so the last BoundField
     * built sets the mode for all instances and for the static applyColors.
     */
    private static boolean legacyMode = false;

    /**
     * Ui component of field
     */
    private JComponent control;
    /**
     * Bound component of field (maybe jstInputField)
     */
    private JstInputField boundModel;
    /**
     * Underlying data item.
     */
    private Item dataItem;
    /** Precentage horizontal scale */
    private double fixedScale;
    /**
     * x: Starting letter cell index y: Last letter cell index + 1 height may be
     * equal to y; width: width in characters
     */
    private Rectangle logicalBounds;
    /**
     * Paint is enabled
     */
    private boolean paintEnabled;
    /**
     * Label for field
     */
    private String label = null;
    /**
     * a collection of flags
     */
    private int flags;
    /** Manual y-offset for text (in cells) */
    private double textOffset;
    /**
     * Auto-manual change action.
     */
    private ActionButton statusAction;
    /** calculator action in context menu */
    private ActionButton calculatorAction;
    /** Help popup - action */
    private ComponentAction guideAction;

    /**
     * Table dialog action
     */
    private ActionButton tableDialogAction = null;

    /**
     *  Flag: Single click enabled.
     */
    private boolean clickEnabled = false;

    /** predefined action button with static text */
    private ActionButton customAction = null;

    /** prevent loop in value change pipeline */
    private boolean updatingValue = false;
    /** data source */
    private DataGrid dataSource = null;
    /** value format */
    private Format valueFormat = null;
    /** Text alignment */
    private int alignment =0;

    /**
     * Base row of the bound item in dataSource; set on the first keyed item or by selectRow, and
     * -1 until then.
     */
    private int rowIndex = -1;
    /**
     * Row actually shown: equals rowIndex after selectRow, or rowIndex plus the offset from
     * offsetRow, e.g. rowIndex 3 with offset 2 shows row 5.
     */
    private int currentRow = -1;
    private boolean rowsLinked = false;
    private int displayMode=0;
    /**
     * Holds the column index that setDataItem gets from columnIndexOf for the item's name;
     * loadCurrentRow reads the grid cell at currentRow and this index.
     */
    private int columnCount=0;
    /**
     * Horizontal print scale set by applyHorizontalScale; text positions are divided by it so that
     * they land in place once the graphics are scaled. inverseScale undoes the scale in
     * resetHorizontalScale.
     */
    private double horizontalScale = 1;
    private double inverseScale = 1;


    /**
     * Y offset passed to the last printComponent call; it is added to the logical y in
     * computeTextBaseline and getTopTextPosition.
     */
    private float printOffset =0f;
    private Color foregroundColor = null;
    /**
     * A value of -1 means "not set", so applyFont keeps the base font's style or size.
     */
    private int fontStyle = -1;
    private int fontSize = -1;
    private String fontName = null;
    private String fontKey = null;

    private String actionName = null;
    private String actionTooltip = null;
    private boolean selectable = true;
    /**
     * Compared with the database owner id in isValidForRow to hide the field for one owner.
     */
    private int inputMode=0;
    /**
     * Helper texts for the ButtonBar; the pattern strings pass through substituteRowNumber before
     * use.
     */
    private String patternText  = null;
    private String helpText  = null;
    private int helpOffset =0;
    private String statusPattern  = null;
    private String statusText   = null;
    private int statusOffset =0;
    /**
     * Constructor for BoundField.
     */
    public BoundField() {
        super();
        logicalBounds = new Rectangle();

        fixedScale = 0.0;
        paintEnabled = true;
        textOffset = 0;

        setOpaque(false);
        setLayout(null);

        FieldFormat options = AppContext.get().getOptions();
        // With no options the mode is off; it is on only when getMode returns 1.
        legacyMode = (options != null) && 1 == options.getMode();
        if (legacyMode)
        {
            editTracker.addListener(editListener);
            editTracker.addComponent(this);
            dataBinder.setVisibilityModel(editTracker);
        }
    }

    /**
     * Constructor for BoundField.
     * @param ld
     */
    public BoundField(Rectangle ld) {
        // The rectangle is stored as given, not copied, so later changes by the caller move the
        // field.
        this();
        logicalBounds = ld;
    }

    /**
     * @return flag indicating whether the component is in edit mode
     */
    public boolean isEditing() {
        return editTracker.isActive();
    }

    @Override
    public void destruct()
    {
        // Detaching the item first removes this panel as its observer, so no update reaches a
        // half-torn-down field.
        setDataItem((Item)null);
        removeAll();
        // The control reference is kept because setBoundComponent(null) clears the field before
        // the control can be destructed.
        JComponent component = control;

        setBoundComponent((JstInputField)null);
        if (component instanceof ch.talterio.jfw.Destructible){
            ((ch.talterio.jfw.Destructible)component).destruct();
        }
        dataItem=null;
    }

    /**
     * Installs the bound component.
     *
     * @param model
     */
    @Override
    public void setBoundComponent(JstInputField model) {
        // Returns early for the installed instance so its listeners and tracker entries are not
        // added twice.
        if (model == control)
            return;

        // The old control is fully unhooked (panel, focus listener, tracker, binder) before a
        // replacement is installed; a null model stops here.
        if (control != null) {
            remove(control);

            control.removeFocusListener(this);
            editTracker.removeComponent(control);
            dataBinder.removeComponent(control);
            control = null;
            boundModel = null;
        }
        if (model instanceof JComponent) {
            control = (JComponent) model;
            // Prevent unneeded ancestor updates
            control.setDoubleBuffered(false);
            boundModel = model;

            // Attach to this panel
            add(control);
            // Outside legacy mode the control is not tracked, so editListener never fires for it.
            if (legacyMode)
            {
                editTracker.addComponent(control);
                dataBinder.addComponent(control);
            }
            // Configure appearance
            layoutComponent();

            // Buttons get no key or menu handlers. For the other types the key listener goes on
            // the component that really receives keys: the wrapped, inner or editor component; a
            // spinner keeps itself but its logical width or height is set to a scroll bar's
            // thickness.
            if (!(control instanceof JButton)) {
                Object c_bis = control;
                if (c_bis instanceof JstSpinner) {
                    if (((JstSpinner) c_bis).getOrientation() == 1)
                        setLogicalBounds(new Rectangle(getLogicalBounds().x, getLogicalBounds().y, new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width, getLogicalBounds().height));
                    else
                        setLogicalBounds(new Rectangle(getLogicalBounds().x, getLogicalBounds().y, getLogicalBounds().width, new JScrollBar(JScrollBar.HORIZONTAL).getPreferredSize().height));
                }
                else if (c_bis instanceof WrappedComponent)
                    c_bis = ((WrappedComponent) c_bis).getWrapped();
                else if (c_bis instanceof CalendarField)
                    c_bis = ((CalendarField) c_bis).getInnerField();
                else if (c_bis instanceof DateField)
                    c_bis = ((DateField) c_bis).getInnerField();
                else if (c_bis instanceof ComboField)
                    c_bis = (EditorTextComponent) ((ComboField) c_bis).getEditor().getEditorComponent();
                ((JComponent)c_bis).addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent evt) {
                        // Shift+F10 opens the context menu at (20,20) inside the control; any
                        // other key may switch an auto-manual item through handleAutoManKey.
                        if (!evt.isConsumed() && evt.getKeyCode() == KeyEvent.VK_F10 && evt.isShiftDown()) {
                            evt.consume();
                            ContextMenu popup = buildPopupMenu();

                            if (popup != null) {
                                popup.show(control, 20, 20);
                            }
                        } else {
                            handleAutoManKey(evt, dataItem);
                        }
                    }
                });
                // Attach listener
                MouseAdapter menuAdapter = new MouseAdapter() {
                    @Override
                    public void mousePressed(final MouseEvent evt) {
                        mouseReleased(evt);
                    }

                    @Override
                    public void mouseReleased(final MouseEvent evt) {
                        // The menu opens only when the control can get or already has focus;
                        // building it with invokeLater runs it after the events already queued,
                        // such as that focus change.
                        if (!evt.isConsumed() && evt.isPopupTrigger() && (control.requestFocusInWindow() || control.hasFocus())) {

                            final Point
                                p = new java.awt.Point(evt.getX(), evt.getY());

                            SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        ContextMenu popup = buildPopupMenu();

                                        if (popup != null) {
                                            popup.show(control, p.x, p.y);
                                        }
                                    }
                            });
                        }
                    }

                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        // Clicks do nothing without an item or on an unfocusable control. A single
                        // click asks the container for focus (only when click is enabled); a
                        // double click switches auto-manual items, or else triggers the custom
                        // select (only when an action name is set).
                        if (dataItem==null || !control.isFocusable()) return;

                        if (evt.getClickCount() == 1) {
                            requestFocusFor(BoundField.this);
                        } else if (evt.getClickCount() == 2) {
                            if (dataItem.isAutoManual()) {
                                toggleAutoManual();
                            } else {
                            requestSelectFor(BoundField.this);
                        }
                    }
                    }
                };
                // For a ComboField the menu adapter goes on every child component rather than on
                // the field itself.
                if (control instanceof ComboField) {
                    Component[] comps = control.getComponents();
                    for (int i = 0; i < comps.length; i++) {
                        comps[i].addMouseListener(menuAdapter);

                    }}
               else control.addMouseListener(menuAdapter);
            }
        }
    }

    /**
     * @return attached UI component
     */
    @Override
    public JstInputField getBoundComponent() {
        return boundModel;
    }

    /**
     * Installs the underlying data item.
     *
     * @param item
     */
    @Override
    public void setDataItem(Item item) {
        // Swapping the item moves the observer registration; passing the same item again does
        // nothing at all.
        if (item != dataItem) {
            if (dataItem != null)
                dataItem.deleteObserver(this);

            dataItem = item;

            if (dataItem != null) {
                dataItem.addObserver(this);
                // Only NumberField items give a format; bindComponent later hands it to a
                // FormattedField.
                valueFormat = dataItem instanceof NumberField
                    ? ((NumberField) dataItem).getFormat()
                    : null;
                if (dataItem instanceof KeyedItem) {
                    DataRow row = (DataRow) item.getRow();
                    dataSource = (DataGrid) row.getGrid();
                    // rowIndex and currentRow are taken from the grid only while still -1, so when
                    // loadCurrentRow puts in another row's item the chosen row indices are kept.
                    if (rowIndex == -1)
                        rowIndex = dataSource.indexOf(row);
                    if (currentRow==-1)currentRow=rowIndex;
                    // The column is looked up by the item's name in the grid.
                    columnCount = dataSource.columnIndexOf(dataItem.getName());
                }
                // A text control's auto-limiting document is pointed at the new item so its limits
                // follow the current item.
                if (control instanceof TextInputField) {
                    Document doc = ((TextInputField) control).getDocument();

                    if (doc instanceof AutoLimitingTextDocument) {
                        ((AutoLimitingTextDocument) doc).setLimitSource(dataItem);
                    }

                }
            }
            // Runs on every change, also when the new item is null.
            dataBinder.addItem(item);
        }
    }

    /**
     * @return underlying data item
     */
    @Override
    public Item getDataItem() {
        return dataItem;
    }

    /**
     * Attach data binding to component.
     */
    @Override
    public void bindComponent() {
        // Expects setBoundComponent and setDataItem to have run: it reads control and, for most
        // control types, dataItem. It ends by adding the focus listener and scheduling the first
        // value transfer.
        if (valueFormat != null && control instanceof FormattedField) {
            ((FormattedField) control).setFormat(valueFormat);
        }

        if (control instanceof BorderColorField) {
            ((BorderColorField) control).setBorder(new FieldBorder(((BorderColorField) control).getBorderColor()));
        } else if (control instanceof TextInputField) {
            TextInputField textField = (TextInputField) control;

            if (dataItem!=null && dataItem.isLimited()) {
                textField.setLimited(true);
            }

            // Document choice: a NumberField always gets a NumericTextDocument; other items get an
            // AutoLimitingTextDocument only when the field is limited or the item has a maximum
            // length other than -1.
            if (textField.isLimited()
                || dataItem.getMaxTextLength() != -1) {

                if (dataItem instanceof NumberField) {
                    textField.setDocument(new NumericTextDocument(this, dataItem, textField.isLimited()));
                } else {
                    textField.setDocument(new AutoLimitingTextDocument(this, dataItem, textField.isLimited()));
                }

            } else {
                if (dataItem instanceof NumberField) {
                    textField.setDocument(new NumericTextDocument(this, dataItem, textField.isLimited()));
                }
            }
        } else if (control instanceof JstSpinner) {
            ((JstSpinner) control).getModel().getValues().addTableModelListener((JstSpinner) control);
            ((JstSpinner) control).refreshItems();
            ((JstSpinner) control).setValue(0);
        } else if (control instanceof JstCheckField) {
            // The check field's choices come from the application list named by the item, loaded
            // before being wrapped in a model.
            String name = dataItem.getChoiceName();
            ChoiceList list = AppContext.get().getChoiceList(name);
            list.loadItems();
            ChoiceListModel model = new ChoiceListModel(list);
            ((JstCheckField) control).setModel(model);
            if (dataItem!=null && dataItem.isLimited()) {
                ((JstCheckField)control).setLimited(true);
            }
        }
        else if (control instanceof ClickableField) {
            // A "SingleClick" event goes to the application first; a veto leaves the hand cursor
            // and click handler off.
            if (isClickEnabled()) {
                try {
                    AppContext.get().fire(new PropertyChangeEvent(this, "SingleClick", null, new Boolean(true)));
                    control.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    control.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent evt) {
                            if (evt.getButton()==MouseEvent.BUTTON1 && evt.getClickCount()==1) {
                                requestFocusFor(BoundField.this);
                            }
                        }
                    });

                } catch (PropertyVetoException e) {
                }
            }
        }
        // Clickable and table-link controls open the table dialog on a single left click when that
        // action exists, that is, outside legacy mode for key items whose table has a dialog.
        if ((control instanceof ClickableField || control instanceof TableLinkField) && getTableDialogAction()!=null) {
            try {
                AppContext.get().fire(new PropertyChangeEvent(this, "TableDialog", null, new Boolean(true)));
                control.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                control.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        if (evt.getButton()==MouseEvent.BUTTON1 && evt.getClickCount()==1) {
                            getTableDialogAction().actionPerformed(null);
                        }
                    }
                });
            } catch (PropertyVetoException e) {
            }
        }

        // This "TableDialog" event is sent on every bind, whatever the control type; a veto has no
        // effect here.
        try {
            AppContext.get().fire(new PropertyChangeEvent(this, "TableDialog", null, new Boolean(true)));
        } catch (PropertyVetoException e) {
        }

        control.addFocusListener(this);
        // Passing nulls schedules the same deferred value and visual refresh that an Item
        // notification causes.
        update(null, null);
    }

    /**
     * Transfer the value from the control to the underlying data item.
     */
    @Override
    public void saveValue() {
        // Unlike commit, writes the value without checking a result or warning; it needs both
        // boundModel and dataItem set and assumes a parent, when present, is a JstContainer.
        Object value = boundModel.getValue();

        dataItem.setObjectValue(value);
        dataItem.getDataSet().setDirty(true);
        if (getParent()!=null) {
        ((JstContainer) getParent()).getController().refresh();
        }
        // Once stored, the control's value is no longer pending, so its dirty mark is cleared.
        if (control instanceof Dirtyable) {
            ((Dirtyable) control).setDirty(false);
        }
    }

    /**
     * Update state to match edit state of component.
     */
    public void refreshEditState() {
        // Pushes the tracker's active state to the row group and repaints, the same as
        // editListener does for non-grouped focus moves.
        RowGroupManager.updateState(this, editTracker.isActive());
        repaint();
    }

    /**
     * Read value from row.
     */
    @Override
    public void loadCurrentRow() {
        // Choose data value using row index and column index
        if (currentRow >= 0 && columnCount >= 0 && dataItem instanceof KeyedItem) {
            // Only keyed items with a row and column index found can switch rows; the grid cell at
            // (currentRow, columnCount) becomes the new item, and setDataItem keeps the row
            // indices because they are no longer -1.
            setDataItem((Item) dataSource.getItem(currentRow, columnCount));
            if (legacyMode)
            {
            if (editTracker.isActive()) {
            }
            }
            update(null, null);
        }
    }

    /**
     * Set new row index.
     *
     * @param value
     */
    @Override
    public void selectRow(int value) {
        // Resets any linked offset: both the base and the shown row become the new value.
        rowIndex = value;
        currentRow = rowIndex;
        loadCurrentRow();
    }

    @Override
    public DataGrid getDataSource() {
        return dataSource;
    }

    /**
     * Offset current linked row by given value.
     *
     * @param sender
     * @param offset
     */
    @Override
    public void offsetRow(DataGrid sender, int offset) {
        // Only a rows-linked field bound to the sending grid moves; the offset always counts from
        // rowIndex, so offsets do not add up across calls.
        if (rowsLinked && getDataSource() == sender) {
            currentRow = rowIndex + offset;
            loadCurrentRow();
        }
    }

    /**
     * Change row linking state.
     *
     * @param value
     */
    @Override
    public void setRowsLinked(boolean value) {
        rowsLinked = value;
    }

    @Override
    public boolean isRowsLinked() {
        return rowsLinked;
    }

    /**
     * Set the display mode.
     *
     * @param value
     */
    public void setDisplayMode(int value) {
        displayMode = value;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Reselct the data record.
     */
    @Override
    public void onSelectionChanged() {
    }

    /**
     * All references to this object should be invalidated.
     */
    @Override
    public void onUnbind() {
    }

    /**
     * Draw value.
     *
     * @param fon
     *            Graphics to print on
     * @param page
     *            Page format
     * @param offset
     *            Y-Offset (negative) of page begin to printable area
     */
    @Override
    public void printComponent(Graphics2D fon, PageFormat page, float offset) {
        // The offset is stored first because the baseline and top position helpers read it. Items
        // without flag 1 print only when their row is an ItemKind and no JstContainer ancestor
        // lacks a print area while also lacking access bit 2.
        printOffset = offset;

        if (dataItem != null) {
            // Determine if access enabled.
            if (!dataItem.isFlagSet(1)) {
                if (!(dataItem.getRow() instanceof ItemKind)) {
                    return;
                }

                Container ctrl = getParent();

                while (ctrl != null) {
                    if (ctrl instanceof JstContainer) {
                        int accessMode = ((JstContainer)ctrl).getController().getConfig().getAccessFlags();

                        if (((JstContainer)ctrl).getPrintArea()==null && !DialogGuard.hasFlag(accessMode,2)) {
                            return;
                        }
                    }

                    ctrl = ctrl.getParent();
                }
            }
        }

        // Font and color are set before any drawing path, and resetGraphics restores black and the
        // default font at the end, also after skipped drawing.
        applyFont(fon);

        boolean zeroSuppressed = false;
        if (dataItem instanceof NumberField  ) {
            // Bit 32 is rewritten from isSigned on every print, so a value set from outside does
            // not survive; when it is set, zero values are printed.
            if (((NumberField) dataItem).isSigned()) {
                addFlag(32);
            } else {
                removeFlag(32);
            }

            // a formatted zero value is not printed on this pass
            if (null != dataItem.getFormattedText() && !DialogGuard.hasFlag(getFlags(), 32) && 0.0 == dataItem.getDoubleValue()) {
                zeroSuppressed = true;
            }
        }

        // A PrintableOverlay control draws itself. Either way bit 128 stops printing, and in the
        // application's print mode only fields with bit 4096 are drawn.
        if (control instanceof PrintableOverlay) {
            if (!zeroSuppressed && !DialogGuard.hasFlag(getFlags(), 128)) {
                if (!AppContext.get().isPrintMode() || DialogGuard.hasFlag(getFlags(), 4096))
                    ((PrintableOverlay) control).print(fon, this, page);
            }
        } else if (!zeroSuppressed && !DialogGuard.hasFlag(getFlags(), 128)) {
            if (!AppContext.get().isPrintMode() || DialogGuard.hasFlag(getFlags(), 4096))
            {
                // Bit 256 wraps the drawing in a horizontal scale that the block at its end
                // undoes.
                if (DialogGuard.hasFlag(getFlags(),256))
                    applyHorizontalScale(fon);

                // Bit 2048 puts a white box or line under the text, so it is drawn first.
                if (DialogGuard.hasFlag(getFlags(),2048)) {
                    drawSelectionBox(fon, this);
                }

                // Bit 1 picks right-side layout: with bit 2 spaced right-to-left cells, else bit
                // 16 digit-filtered right alignment, else the whole string right aligned; without
                // bit 1, bit 2 gives spaced left-to-right cells, else plain left text. E.g. flags
                // 17 (1|16) use drawRightAligned.
                if (DialogGuard.hasFlag(getFlags(), 1)) {
                    if (DialogGuard.hasFlag(getFlags(),2)) {
                        drawSpacedRightToLeft(fon, getTextOffset());
                    } else if (DialogGuard.hasFlag(getFlags(),16)) {
                        drawRightAligned(fon);
                    } else {
                        drawTextRight(fon);
                    }
                } else {
                    if (DialogGuard.hasFlag(getFlags(),2)) {
                        drawSpacedLeftToRight(fon, getTextOffset());
                    } else {
                        drawText(fon);
                    }
                }

                if (DialogGuard.hasFlag(getFlags(),256)) {
                    resetHorizontalScale(fon);
                }
            }
        }

        resetGraphics(fon);
    }

    /**
     * Select font and color for printing.
     */
    private void applyFont(Graphics2D fon){
        // Choice order: the flagged font when the font flag is positive, set on the item and
        // available; else the named font (at base size unless a size is set); else the font name
        // with base style and size; else the default. An explicit size then overrides all, and
        // style applies only without a font key.
        Font base = FontProvider.getDefaultFont();
        Font font=base;
        if (dataItem!= null && FontProvider.getFontFlag()>0 && dataItem.isFlagSet(FontProvider.getFontFlag()) && FontProvider.getFlaggedFont()!=null) {

            font=FontProvider.getFlaggedFont();

        } else if (getFontKey()!=null) {
            font = FontProvider.getNamedFont(getFontKey());
            if (getFontSize()==-1) {//if none set font size overwriting after
                font=font.deriveFont((float)base.getSize());
            }
        } else if (getFontName()!=null) {

            font = new Font(getFontName(), base.getStyle(), base.getSize());
        } else {
            font = base;
        }
        // Without a foreground color the current graphics color, black after resetGraphics, is
        // kept.
        if (getForegroundColor()!=null) fon.setColor(getForegroundColor());

        if (getFontSize()!=-1) font= font.deriveFont((float)getFontSize());

        if (getFontStyle()!=-1)
        {if(getFontKey()==null){
            font= font.deriveFont(getFontStyle());
            }
        }

        fon.setFont(font);
    }

    /**
     * Adjust the graphics state.
     *
     * @param fon
     */
    private void resetGraphics(Graphics2D fon) {
        // Leaves the shared graphics in a known state for the next field printed.
        fon.setColor(Color.BLACK);
        fon.setFont(FontProvider.getDefaultFont());
    }

    /**
     * Flags for printing and layout
     */
    @Override
    public void setFlags(int flag) {
        flags = flag;
    }

    @Override
    public void addFlag(int flag) {
        // ORs the bits in, e.g. flags 17 with 32 gives 49; removeFlag clears them with AND NOT, so
        // 49 minus 32 gives 17.
        setFlags(getFlags() | flag);
    }

    @Override
    public void removeFlag(int flag) {
        setFlags(getFlags() & ~flag);
    }

    @Override
    public int getFlags() {
        return flags;
    }

    /**
     * Set printing offset.
     *
     * @param offset
     */
    @Override
    public void setTextOffset(double offset) {
        textOffset = offset;
    }

    /**
     * Current printing offset.
     */
    @Override
    public double getTextOffset() {
        return textOffset;
    }

    @Override
    public void setFixedScale(double value) {
        fixedScale = value;
    }

    @Override
    public double getFixedScale() {
        return fixedScale;
    }

    @Override
    public void setPaintEnabled(boolean value) {
        paintEnabled = value;
    }

    @Override
    public boolean isPaintEnabled() {
        return paintEnabled;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String value) {
        label = value;
    }

    /**
     * Enable or disable editing.
     *
     * @param flag
     */
    @Override
    public void applyEditable(boolean flag) {
        // Labels and value boxes only make this panel unfocusable. For other controls an
        // "Editable" event goes first, and on veto the opposite of the request is applied to the
        // control.
        if (control instanceof JLabel || control instanceof ValueBox){
            setFocusable(false);
        }
        else {
            // legacy veto workaround
            try {
                AppContext.get().fire(new PropertyChangeEvent(this, "Editable", null, new Boolean(flag)));

                if (control instanceof TextInputField) {
                    ((TextInputField) control).setEditable(flag);
                } else if (control instanceof TextWrapper) {
                    ((TextWrapper) control).getTextField().setEditable(flag);
                } else if (control instanceof ToggleBox) {
                    ((ToggleBox) control).setEditableFlag(flag);
                } else if (control instanceof ListField) {
                    ((ListField) control).setEditable(flag);
                } else {
                    control.setEnabled(flag);
                }
            } catch (PropertyVetoException pve) {

                // if property was vetoed, distribute inverse value:
                if (control instanceof TextInputField) {
                    ((TextInputField) control).setEditable(!flag);
                } else if (control instanceof TextWrapper) {
                    ((TextWrapper) control).getTextField().setEditable(!flag);
                } else if (control instanceof ToggleBox) {
                    ((ToggleBox) control).setEditableFlag(!flag);
                } else if (control instanceof ListField) {
                    ((ListField) control).setEditable(!flag);
                } else {
                    control.setEnabled(!flag);
                }
            }

            // Verifiers follow the requested flag, not the vetoed one: editable requests install
            // the default verifier and read-only requests remove it.
            if (control instanceof TextInputField) {
                if (flag) {
                    ((TextInputField) control).setInputVerifier(Verifiers.defaultVerifier());
                } else {
                    ((TextInputField) control).setInputVerifier(null);
                }
            } else if (control instanceof TextWrapper) {
                if (flag) {
                    ((TextWrapper) control).getTextField().setInputVerifier(Verifiers.defaultVerifier());
                } else {
                    ((TextWrapper) control).getTextField().setInputVerifier(null);
                }
            } else if (control instanceof VerifiedComponent) {
                if (flag) {
                    ((VerifiedComponent) control).setInputVerifier(Verifiers.defaultVerifier());
                } else {
                    ((VerifiedComponent) control).setInputVerifier(null);
                }
            } else if (control instanceof ToggleBox) {
                if (flag) {
                    ((ToggleBox) control).setInputVerifier(Verifiers.defaultVerifier());
                } else {
                    ((ToggleBox) control).setInputVerifier(null);
                }
            } else  if (control instanceof ListField) {
                if (flag) {
                    ((ListField) control).setInputVerifier(Verifiers.defaultVerifier());
                } else {
                    ((ListField) control).setInputVerifier(null);
                }
            }

            // The control is always made focusable unless the "Focusable" event is vetoed, which
            // makes it unfocusable.
            boolean focusable = true;

            try {
                AppContext.get().fire(new PropertyChangeEvent(this, "Focusable", null, new Boolean(focusable)));
                control.setFocusable(focusable);
            } catch (PropertyVetoException pve) {
                control.setFocusable(!focusable);
            }
        }
    }

    protected JComponent getInnerComponent() {
        return control;
    }

    /**
     * Set the logical bounds of this component.
     *
     * @param value
     */
    @Override
    public void setLogicalBounds(Rectangle value) {
        // A spinner's cross-axis size is forced to the preferred scroll bar thickness: orientation
        // 1 replaces the width, any other the height.
        if(control != null && control instanceof JstSpinner) {
        	if (((JstSpinner) control).getOrientation() == 1)
        		logicalBounds = new Rectangle(value.x, value.y, new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width, value.height);
        	else
        		logicalBounds = new Rectangle(value.x, value.y, value.width, new JScrollBar(JScrollBar.HORIZONTAL).getPreferredSize().height);
        }
        else
            logicalBounds = value;
    }

    @Override
    public Rectangle getLogicalBounds() {
        return logicalBounds;
    }

    /**
     * Logical y is the bottom row, so the top is y+1-height; an OverlayBorder widens every side by
     * its width minus one. E.g. x=10, y=20, width 40, height 3, border width 3 gives (8,16,44,7);
     * with no such border it gives (10,18,40,3).
     */
    public Rectangle getBorderBounds(){
        Border b = getBorder();

        int w=0;

        if (b!=null&&b instanceof OverlayBorder)
            w=((OverlayBorder)b).getWidth()-1;

        return new Rectangle(logicalBounds.x-w,logicalBounds.y+1-logicalBounds.height-w,logicalBounds.width+(w*2),logicalBounds.height+(w*2));
    }

    /**
     * Set the alignment.
     */
    @Override
    public void setAlignment(int value) {
        alignment = value;
    }

    /**
     * Return the aligntment.
     */
    @Override
    public int getAlignment() {
        return alignment;
    }

    /**
     * Install the font color.
     *
     * @param value
     */
    @Override
    public void setForegroundColor(Color value) {
        foregroundColor = value;
    }

    @Override
    public Color getForegroundColor() {
        return foregroundColor;
    }

    /**
     * Install the font style.
     *
     * @param value
     */
    @Override
    public void setFontStyle(int value) {
        fontStyle = value;
    }

    @Override
    public int getFontStyle() {
        return fontStyle;
    }

    /**
     * Install the font size.
     *
     * @param value
     */
    @Override
    public void setFontSize(int value) {
        fontSize = value;
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Install the font name.
     *
     * @param value
     */
    @Override
    public void setFontName(String value) {
        fontName = value;
    }

    @Override
    public String getFontName() {
        return fontName;
    }

    /**
     * Install the font key.
     *
     * @param value
     */
    @Override
    public void setFontKey(String value) {
        fontKey = value;
    }

    @Override
    public String getFontKey() {
        return fontKey;
    }

    /**
     * (Re)Layout component.
     */
    @Override
    public void layoutComponent() {

        // Needs an installed control. In legacy mode a bordered control whose "Color" event is not
        // vetoed loses its own border (an empty border keeps non-zero insets) and the panel takes
        // an OverlayBorder; otherwise the panel border is removed.
        BorderedComponent borderedComp = control instanceof BorderedComponent ? (BorderedComponent) control : null;

        if (legacyMode && null != borderedComp) {
            if (borderedComp.isBordered() && !checkVeto("Color")) {
            Border _border = null;
            Insets _insets = borderedComp.getInsets();

            if (null != _insets && 0 != (_insets.top | _insets.left | _insets.bottom | _insets.right)) {
                _border = BorderFactory.createEmptyBorder(_insets.top, _insets.left, _insets.bottom, _insets.right);
                control.setBorder(null);
            }

            control.setBorder(_border);
            if (!(getBorder() instanceof OverlayBorder))
                setBorder(new OverlayBorder(editTracker));
            } else {
                setBorder(null);
            }
        }
        control.setFont(getTextFont());

        // Calculate new component bounds in model space.
        Rectangle ld = getBorderBounds();
        // Width and height are scaled by the parent's zoom, e.g. 44 by 1.5 gives 66.
        int cx = scaleValue(ld.width);
        int cy = scaleValue(ld.height);

        // A scroll bar keeps its unscaled thickness across its axis: the width for vertical bars,
        // the height for horizontal ones.
        if (control instanceof JScrollBar) {
            if (((JScrollBar) control).getOrientation() == JScrollBar.VERTICAL) {
                cx = ld.width;
            } else {
                cy = ld.height;
            }
        }

        int sx = scaleValue(ld.x);
        int sy = scaleValue(ld.y);

        // Shown only if the bordered control accepts the size, the owner check passes, and, with
        // an item, the item has flag 1 or rows are linked without an override.
        boolean makeVisible = (null == borderedComp ? true : borderedComp.checkSize(cx, cy)) && isValidForRow();

        if (dataItem != null) {
            makeVisible = makeVisible && (dataItem.isFlagSet(1) || isRowsLinked() && !getVisibilityOverride());
        }

        // Apply layout changes
        Insets ins = getInsets();
        // The control fills the panel minus its insets, leaving room for the overlay border.
        control.setBounds(ins.left, ins.top, cx - ins.left - ins.right, cy - ins.top - ins.bottom);

        setBounds(sx, sy, cx, cy);
        setVisible(makeVisible);

        // Added on each layout to the parent's overlay layer; AWT removes a component from its old
        // parent on add, so repeated layouts do not stack copies.
        ButtonBar helperPanel = getHelperPanel();
        if( null != helperPanel && null != getParent() ) {
            getParent().add(helperPanel, ContainerPanel.OVERLAY_LAYER);
            helperPanel.layoutChildren(this);
        }
    }

    /**
     * Returns true when the named feature's event is vetoed.
     */
    private boolean checkVeto(String feature) {
        try {
            AppContext.get().fire(new PropertyChangeEvent(this, feature, null, null));
        } catch(PropertyVetoException pve) {
            return true;
        }
        return false;
    }

    /**
     * @param o
     * @param arg
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(final Observable o, final Object arg) {
        // Deferred through DialogGuard so the control is touched on the UI queue; by then the
        // field may have been destructed, so a missing control skips the work.
        DialogGuard.runLater(new Runnable() {
            @Override
            public void run() {
                if (control!=null){
                    layoutComponentValue();
                    refreshVisualState();
                }
            }
        });
    }

    /**
     * Tells the container, points the status bar sinks at the linked row manager, records the
     * focused field and scrolls it into view.
     */
    @Override
    public void focusGained(FocusEvent e) {
        if (getParent() instanceof JstContainer) {
            ((JstContainer) getParent()).notifyFocus(this);
        }

        registerPanelHandlers();
        AppContext.get().setFocusedField(this);
        scrollIntoView();

        // In legacy mode the colors change through editListener instead.
        if (!legacyMode){
           refreshVisualState();
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (!legacyMode)
        {
        	refreshVisualState();
        }
        // Status bar sinks are cleared so the next field starts from nothing.
        unregisterPanelHandlers();
    }

    /**
     * Register handlers with the status bar.
     */
    private void registerPanelHandlers() {
        // Each sink gets the linked row manager's matching source; with no manager they are all
        // cleared.
        RowGroupManager manager = findLinkedPanel();

        if (manager != null) {
            ((CommentSink) ServiceLocator.get(CommentSink.class)).accept(manager.getCommentSink());
            ((ListDataSink) ServiceLocator.get(ListDataSink.class)).accept(manager.getListDataSink());
            ((ValueHintSink) ServiceLocator.get(ValueHintSink.class)).accept(manager.getValueHintSink());
            ((PrevValueSink) ServiceLocator.get(PrevValueSink.class)).accept(manager.getPrevValueSink());
            ((ErrorSink) ServiceLocator.get(ErrorSink.class)).accept(manager.getErrorSink());
        } else {
            unregisterPanelHandlers();
        }
    }

    /**
     * Unregister all handlers.
     */
    private void unregisterPanelHandlers() {
        ((CommentSink) ServiceLocator.get(CommentSink.class)).accept(null);
        ((ListDataSink) ServiceLocator.get(ListDataSink.class)).accept(null);
        ((ValueHintSink) ServiceLocator.get(ValueHintSink.class)).accept(null);
        ((PrevValueSink) ServiceLocator.get(PrevValueSink.class)).accept(null);
        ((ErrorSink) ServiceLocator.get(ErrorSink.class)).accept(null);
    }

    /**
     * Commits the edited value to the data item.
     */
    @Override
    public boolean commit() {
        // Without an item there is nothing to commit and the result is success.
        if (dataItem == null )
            return true;

        boolean result = true;

        if (!dataItem.isCommitSkipped()) {
            // Skipped commits change nothing and keep the result true; otherwise the item decides,
            // and the data set is marked dirty and the parent refreshed whatever the result.
            result = dataItem.commitValue(boundModel.getValue());
            if (getParent()!=null) {
            ((JstContainer) getParent()).getController().refresh();
            }
            dataItem.getDataSet().setDirty(true);
        }

        // Mark this field as dirty on error.
        if (control instanceof Dirtyable) {
            ((Dirtyable) control).setDirty(!result);
        }

        // A warning makes the call fail even though the value was already stored, e.g. a committed
        // value with a warning returns false while the control stays clean.
        if (result && dataItem.getWarning() != null) {
            result = false;
        }

        return result;
    }

    /**
     * Display an error message.
     */
    @Override
    public void onValidationError() {
        showValidationMessage();
    }

    /**
     * Warning popup validation message.
     */
    @Override
    public void onValidationWarning() {
        showValidationMessage();
    }

    /**
     * Display validation message.
     */
    private void showValidationMessage() {
        // Does nothing without an item or without validation info.
        if ( dataItem == null ){
            return;
        }

        ValidationInfo validationInfo = dataItem.getValidation();

        if (validationInfo != null) {
            Object[] tmpValue = validationInfo.getArgs();
            if (tmpValue != null) {
                // DateValue arguments are replaced in the args array by text in the control's date
                // format before the message is built.
                for (int outer = 0; outer < tmpValue.length; outer++) {
                    if (tmpValue[outer] instanceof DateValue) {
                        tmpValue[outer] = formatDateValue((DateValue)tmpValue[outer]);
                    }
                }
            }

            String validationTitle = LocaleManager.getInstance().getString("_ValidationMsgTitle");

            String validationMessage =
                (LocaleManager.getInstance()
                    .format(validationInfo.getCode(), validationInfo.getArgs()));

            // show message dialog above actual field
            Component field = control;
            // For a DateField the dialog is placed at its inner field.
            if (field instanceof DateField) {
                field = ((DateField) field).getInnerField();
            }

            MessageDialogs.getInstance().showMessage(field, validationTitle, validationMessage);
        }
    }

        /**
         * Scale the value by the zoom factor of this component, and return.
         */
        public int scaleValue(int value) {
          // Rounds to the nearest pixel, e.g. 7 at zoom 1.25 is 8.75, giving 9.
          return  (int) Math.round  (value*getZoomFactor());
        }

        /**
         * Return the zoom factor of the parent container.
         */
        public double getZoomFactor() {
          // Outside a JstContainer the zoom is 1.
          double zf=1;
          if (getParent() instanceof JstContainer){
              zf =((JstContainer)getParent()).getScaleFactor();
          }
          return  zf ;
        }

        /**
         * Answer the text font to be used by this component.
         */
        protected Font getTextFont() {
            // A form font is used as is; only the theme fallback is scaled by the zoom, e.g. 11
            // points at 1.5 gives 16.5.
            Font msgFont = null;

            if (getParent() instanceof FormContainer) {
                msgFont = ((FormContainer) getParent()).getFont();
            }

            if (null == msgFont) {
                msgFont = Theme.getInstance().getFont("font.text.form");
                msgFont = msgFont.deriveFont(((float)msgFont.getSize()) *(float) getZoomFactor());
            }

            return msgFont;
        }

    /**
     * Toggle auto-manual state.
     */
    private void toggleAutoManual() {
        // Switches the item's mode, marks the data set dirty and refreshes colors at once.
        dataItem.toggleMode();
        dataItem.getDataSet().setDirty(true);

        refreshVisualState();
    }

    /**
     * Update the component value.
     */
    private void layoutComponentValue() {
        if (dataItem == null) {
            return;
        }
        // Setting the control's value can trigger listeners that call back here; the flag blocks
        // that re-entry while the value is being written.
        if (updatingValue == false) {
            updatingValue = true;

            Object value = null;

            if (dataItem != null) {
                value = dataItem.getObjectValue();
            }

            // The first type that matches wins, so FormattedField comes before the date and label
            // cases. The value is cast to the type each control expects.
            if (control instanceof FormattedField) {
                ((FormattedField) control).setValue(value);
            } else if (control instanceof TextWrapper) {
                ((TextWrapper) control).getTextField().setText((String) value);
            } else if (control instanceof DateField) {
                ((DateField) control).setDate((Date) value);
            } else if (control instanceof DateTimeField) {
                ((DateTimeField) control).setDate((Date) value);
            } else if (control instanceof WrappedComponent) {
                ((WrappedComponent) control).setDate((Date) value);
            } else if (control instanceof CalendarField) {
                ((CalendarField) control).setDate((Date) value);
            } else if (control instanceof MessageLabel) {
                if (dataItem != null) {
                    // Labels show strings as they are, doubles as the item's formatted text and
                    // dates in the clickable field's own format type or application format 2, with
                    // "" for no date.
                    if ((value instanceof String) || (value == null)) {
                        ((MessageLabel) control).setDisplayText((String) value);
                    } else if (value instanceof Double) {
                        ((MessageLabel) control).setDisplayText(dataItem.getFormattedText());
                    } else if (value instanceof Date) {
                        DateFormat format;

                        if (control instanceof ClickableField) {
                            format =
                                (AppContext.get().getFormats().getFormat(((ClickableField) control).getFormatType()));
                        } else {
                            format = (AppContext.get().getFormats().getFormat(2));
                        }

                        DateValue date = dataItem.getDateValue();

                        if (date != null) {
                            ((MessageLabel) control).setDisplayText(format.format(date.getTime()));
                        } else {
                            ((MessageLabel) control).setDisplayText("");
                        }
                    }
                }
            } else if (control instanceof ComboField) {
                // Code-selecting combos select the numeric value truncated to int, e.g. 3.0
                // selects code 3; others show the value as text.
                if (((ComboField) control).selectByCodeEnabled()) {
                    ((ComboField) control).selectByCode((int) dataItem.getDoubleValue());
                } else {
                    ((ComboField) control).setText((String) value);
                }
            }
            else if (control instanceof CheckBox) {
                // Checked only when the Double value is exactly 1.0; null unchecks.
                if (value != null) {
                    ((CheckBox) control).setChecked((((Double) value).doubleValue() == 1.0));
                } else {
                    ((CheckBox) control).setChecked(false);
                }
            } else if ((control instanceof ValueBox) && (value != null)) {
                ((ValueBox) control).setDescriptor((ValueDescriptor) value);
            }

            updatingValue = false;
        }
    }

    /**
     * Update icons, visibility, editability and colors of the component.
     */
    private void refreshVisualState() {


        // With no item only icon labels swap to the rollover icon while focused, and outside
        // legacy mode labels get label colors.
        if (dataItem == null) {
            if (control instanceof IconLabel) {
                if (((IconLabel) control).getNormalIcon() != null && ((IconLabel) control).getRolloverIcon() != null) {
                    if (control.hasFocus()) {
                        ((IconLabel) control).setIcon(((IconLabel) control).getRolloverIcon());
                    } else {
                        ((IconLabel) control).setIcon(((IconLabel) control).getNormalIcon());
                    }
                }
            } else if (control instanceof IconLabel) {
                ((IconLabel) control).setEnabled(dataItem.isFlagSet(2));
            }
            if( !legacyMode && control instanceof LabelComponent ) {
                applyColors(control, dataItem, editTracker.isActive());
            }
            return;
        }

        // Icon buttons show four states: focused and checked uses the active icon twice, focused
        // and unchecked the rollover icon, unfocused and checked the pressed icon with the active
        // icon as secondary, unfocused and unchecked the normal icon.
        if (control instanceof IconButton) {

            IconButton iB = (IconButton)control;
            if (control.hasFocus()) {
                if (dataItem.isChecked()) {
                    iB.setIcon(iB.getActiveIcon());
                    iB.setSecondaryIcon(iB.getActiveIcon());
                } else {
                    iB.setIcon(iB.getRolloverIcon());
                    iB.setSecondaryIcon((ImageIcon) null);
                }
            } else {
                if (dataItem.isChecked()) {
                    iB.setIcon(iB.getPressedIcon());
                    iB.setSecondaryIcon(iB.getActiveIcon());
                } else {
                    iB.setIcon(iB.getNormalIcon());
                    iB.setSecondaryIcon((ImageIcon) null);
                }
            }
        }
        if (control instanceof IconToggleButton) {
            if (control.hasFocus()) {
                ((IconToggleButton) control).setIcon(((IconToggleButton) control).getRolloverIcon());
                ((IconToggleButton) control).setRolloverIcon(((IconToggleButton) control).getRolloverIcon());
            } else {
                ((IconToggleButton) control).setIcon(((IconToggleButton) control).getNormalIcon());
                ((IconToggleButton) control).setRolloverIcon(((IconToggleButton) control).getRolloverIcon());
            }
        }

        if (dataItem != null) {
            if(control instanceof ToggleField){
                ((ToggleField)control).setLimited(dataItem.isLimited());
            }
            // Visibility comes from item flag 1 (or linked rows without override), and editability
            // from flag 2.
            setVisible(dataItem.isFlagSet(1) || ( isRowsLinked() && !getVisibilityOverride() ) );
            applyEditable(dataItem.isFlagSet(2));

            // Caret only visible for editable components
            if (control.hasFocus()) {
                // A focused text control shows its caret only when the item is editable.
                if (control instanceof JTextComponent) {
                    if (dataItem.isFlagSet(2)) {
                        ((JTextComponent) control).getCaret().setVisible(true); //Show Caret
                    } else {
                        ((JTextComponent) control).getCaret().setVisible(false); //Hide Caret

                    }
                }
            }
        } else if (control instanceof JButton) {
            applyEditable(true);
        }

        // Outside legacy mode theme colors apply unless "Color" is vetoed; then clickable and
        // table-link controls still get theme colors and others become plain black on white with
        // no border.
        if( !legacyMode )
        {
            try
            {
                AppContext.get().fire(new PropertyChangeEvent(this, "Color", null, null));
                applyColors(control, dataItem, control.hasFocus());
            } catch(PropertyVetoException pve)
            {
                if(control instanceof ClickableField || control instanceof TableLinkField)
                {
                    applyColors(control, dataItem, control.hasFocus());
                }else if (control instanceof WrappedComponent) {
                    ((WrappedComponent) control).getWrapped().setForeground(Color.BLACK);
                    ((WrappedComponent) control).getWrapped().setBackground(Color.WHITE);
                    ((WrappedComponent) control).getWrapped().setOpaque(false);
                    ((WrappedComponent) control).getWrapped().setBorder(null);

                } else {
                    control.setForeground(Color.BLACK);
                    control.setBackground(Color.WHITE);
                    control.setOpaque(false);
                    control.setBorder(null);
                }
            }
        }

    }

    @Override
    public void setVisible(boolean flag) {
        // A veto turns the request around, so the panel gets the opposite visibility.
        try
        {
            AppContext.get().fire(new PropertyChangeEvent(this, "Visible", null, new Boolean(flag)));
            super.setVisible(flag);
        }catch(PropertyVetoException pve)
        {
            super.setVisible(!flag);
        }
    }

    /**
     * Apply background and foreground colors for editor components.
     */
    public static void applyColors(Component control, Item dataItem, boolean isActive) {
        // Static, but reads the shared legacyMode, so the focus colors apply only outside legacy
        // mode. E.g. an active auto-manual item in auto mode gets "color.bg.field.automan.focus";
        // inactive clickable or table-link controls keep their background.
        String color=null;

        if (isActive && !legacyMode) {
            if ((dataItem !=null)&& dataItem.isAutoManual()){
                if (dataItem.isManual())
                    color = "color.bg.field.focus";
                else
                    color = "color.bg.field.automan.focus";
            }else
                color = "color.bg.field.focus";
        }else if (control instanceof ClickableField || control instanceof TableLinkField) {
            color = null;
        } else if (control instanceof LabelComponent) {
            color = "color.bg.label";
        } else if ((dataItem != null) && dataItem.isAutoManual()) {
            if( dataItem != null && dataItem.isManual()) {
                color = "color.bg.field.man";
            } else {
                color = "color.bg.field.automan";
            }
        } else {
            if( dataItem != null && dataItem.isManual()) {
                color = "color.bg.field.man";
            } else {
                color = "color.bg.field.auto";
            }
        }
        if (color!=null)
        {
            if (control instanceof TextWrapper) {
                ((TextWrapper) control).getTextField().setBackground(Theme.getInstance().getColor(color));
            }else{
                control.setBackground(Theme.getInstance().getColor(color));
            }
        }

        color=null;

        // The foreground is checked in order: auto-manual items first, then clickable or
        // table-link controls, labels, non-manual datatype 3 or 4 items (except check fields), and
        // manual colors otherwise.
        if ((dataItem != null) && dataItem.isAutoManual())
        {
            color="color.fg.field.automan";
        }
        else if (control instanceof ClickableField || control instanceof TableLinkField) {
            color = "color.fg.field.predef";
        }else if (control instanceof LabelComponent) {
            color = "color.fg.label";
        }else if((dataItem != null) && !dataItem.isManual()
                && (dataItem.getDatatype() == 3 || dataItem.getDatatype() == 4)
                && !(control instanceof JstCheckField)) {
            color = "color.fg.field.auto";
        }else {
            color = "color.fg.field.man";
        }

        if (color!=null) {
            if (control instanceof TextWrapper){
                ((TextWrapper) control).getTextField().setForeground(Theme.getInstance().getColor(color));
            }
            else if (control instanceof JstCheckField && !control.isEnabled()){
                ((JTextComponent)((JstCheckField)control).getEditor().getEditorComponent()).setDisabledTextColor(Theme.getInstance().getColor(color));
            } else {
                control.setForeground(Theme.getInstance().getColor(color));
            }
        }
    }

    /**
     * Scroll field into view
     */
    private void scrollIntoView() {
        // Locate scroll pane.
        ScrollPane sp = (ScrollPane) SwingUtilities.getAncestorOfClass(ScrollPane.class, this);

        // The field's bounds, in parent coordinates, are checked against the view rectangle with a
        // 10 pixel margin. E.g. view y=0, height 300 and field y=290, height 20: the bottom 310
        // passes 300, so y moves by 310-300+10 to 20.
        if (sp != null) {
            final int iBorder = 10;
            Rectangle view = sp.getViewport().getViewRect();
            Rectangle me = getBounds();

            if (!view.contains(me)) {
                // Vertically only one direction is corrected; horizontally the left check runs
                // after the right one and wins when both apply.
                if (me.y + me.height > view.y + view.height) {
                    view.y += ((me.y + me.height) - (view.y + view.height) + iBorder);
                } else if (me.y < view.y) {
                    view.y = me.y - iBorder;
                }

                if (me.x + me.width > view.x + view.width) {
                    view.x += ((me.x + me.width) - (view.x + view.width) + iBorder);
                }

                if (me.x < view.x) {
                    view.x = me.x - iBorder;
                }

                // Force update of viewport
                sp.getViewport().setViewPosition(new Point(view.x, view.y));
            }
        }
    }

    /**
     * Locate the enclosing container.
     */
    public JstContainer findContainer() {
        // Returns the nearest JstContainer ancestor, or null.
        Container parent = getParent();
        while (parent != null) {
            if (parent instanceof JstContainer) {
                return (JstContainer) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Locate the row editor of the row label linked to the same data source.
     */
    public RowGroupManager findLinkedPanel() {
        // Needs a container and a grid; it scans the container's children from the last one down
        // and returns the editor of the first RowLabel bound to the same grid, else null.
        RowGroupManager manager = null;

        if (findContainer() != null && dataSource != null) {
            FormContainer form = (FormContainer) findContainer();

            for (int i = form.getComponentCount() - 1; i >= 0; i--) {
                Component label = form.getComponent(i);

                if (label instanceof RowLabel) {
                    RowLabel rowlabel = (RowLabel) label;

                    if (rowlabel.getDataSource() == dataSource) {
                        return rowlabel.getRowEditor();
                    }
                }
            }
        }
        return manager;
    }

    /**
     * Create the pop up menu for this field.
     */
    private ContextMenu buildPopupMenu() {

        // Returns null when the control cannot take focus or has no item, and callers then show
        // nothing.
        if (!control.isFocusable() || dataItem == null) {
            return null;
        }

        // Locate row panel for menu items
        RowGroupManager manager;
        ContextMenu menu = null;

        // Only in legacy mode does the menu start with the row manager's items and a separator.
        if (legacyMode){
        if (dataSource != null) {
            manager = findLinkedPanel();

            if (manager != null) {
                menu = manager.createMenu();
                menu.addSeparator();
            }
        }
        }

        if (menu == null)
            menu = new ContextMenu();

        // Add actions registered for this field.
        Action[] userActions = dataItem.getActions();
        if (userActions != null) {

            for (int i = 0; i < userActions.length; i++) {
                menu.add(new ActionMenuItem(userActions[i]));
            }
            menu.addSeparator();
        }

        // Add auto-manuell item if applicable.
        if (dataItem.isAutoManual()) {
            menu.add(new ActionMenuItem(getAutoManualAction()));
        }

        // Add calculator if field is manual
        if (dataItem instanceof NumberField) {
            if (dataItem.isManual() && !(control instanceof JstCheckBox) && !(control instanceof JstCheckField)) {
                menu.add(new ActionMenuItem(getCalculatorAction()));
            }
        }

        // Add table dialog for key-items
        if (dataItem instanceof KeyedItem && dataItem.isManual() && !legacyMode && getTableDialogAction() != null) {
            menu.add(new ActionMenuItem(getTableDialogAction()));
        }

        // Add the custom action if it has a name
        if(getActionName()!=null){
        menu.add(new ActionMenuItem(getCustomAction()));
        }


        // Add guide action always
        if (menu.getComponentCount() > 0) {
            Component comp = menu.getComponent(menu.getComponentCount() - 1);

            if (comp != null && !(comp instanceof JPopupMenu.Separator)) {
                menu.addSeparator();
            }
        }
        menu.add(getGuideAction());

        return menu;
    }

    /**
     * Creates status manual action.
     */
    private ActionButton getAutoManualAction() {
        // Created once per field and reused in every later menu.
        if (statusAction == null) {
            statusAction = new ActionButton("_statusAutoManuellUmschalten", "_statusAutoManuellUmschaltenToolTip") {
                public void performAction(ActionEvent aEvt) {
                    toggleAutoManual();
                }
            };
        }

        return statusAction;
    }

    /**
     * Calculator action for the context menu, also reachable by F11.
     */
    private ActionButton getCalculatorAction() {
        // The calculator opens under the nearest DialogOwner ancestor; its result replaces and
        // selects the text only when the dialog returned a value and the bound model is a text
        // component, and then the model is marked dirty.
        if (calculatorAction == null) {
            calculatorAction = new ActionButton("_calculator", "_calculatorToolTip") {
                public void performAction(ActionEvent aEvt) {

                    DialogResult dc = new DialogResult();

                    Component comp = control;

                    while (!(comp instanceof DialogOwner)){
                        comp = comp.getParent();
                    }

                    CalculatorDialog calculatorDialog = new CalculatorDialog((DialogOwner) comp, dc, true);
                    calculatorDialog.showDialog();

                    if (dc.getValue() != null && (boundModel instanceof JTextComponent)) {
                        ((JTextComponent)boundModel).setText(calculatorDialog.getResult());
                        ((JTextComponent)boundModel).selectAll();

                        if (boundModel instanceof Dirtyable) {
                            ((Dirtyable)boundModel).setDirty(true);
                        }
                    }
                }
            };
        }

        // F11 is set as accelerator on every call.
        calculatorAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        return calculatorAction;
    }

    /**
     * Table dialog action for key items whose table has a dialog.
     */
    private ActionButton getTableDialogAction() {
        // Always null in legacy mode. Otherwise it is built only for key items whose grid names a
        // table with a dialog; while those conditions fail it stays null and is checked again on
        // the next call.
        if (legacyMode)
            return null;

        if (tableDialogAction == null) {
            if (dataItem != null && dataItem instanceof KeyedItem) {
                String tableKey = ((DataGrid) dataItem.getRow().getGrid()).getTableKey();
                if (tableKey != null) {
                    TableSpec mainTable = dataItem.getDataSet().getDatabase().getTable(tableKey);
                    if (mainTable != null && mainTable.getDialog() != null) {
                        tableDialogAction = new ActionButton("_tableDialogAction", "_tableDialogActionToolTip") {
                            public void performAction(ActionEvent arg0) {
                                // The action opens the dialog with one request built from the
                                // parent's table name and context and another with the item's grid
                                // and the parent container.
                                JstContainer container = (JstContainer) getParent();

                                TableDialogRequest request = new TableDialogRequest(1, container.getController().getConfig().getTableName(), container.getContext());

                                TableDialogRequest context = new TableDialogRequest(0, AppContext.get().getDialogs().create(3),
                                        (DataGrid) dataItem.getRow().getGrid(), container);

                                AppContext.get().getDialogs().open(request, context);

                            }
                        };
                    }
                }
            }
        }
        return tableDialogAction;
    }

    /**
     * Built with the name and tooltip current on the first call; later changes to them do not
     * reach the existing action.
     */
    private ActionButton getCustomAction(){
        if(customAction == null){

            customAction =  new ActionButton(getActionName(), getActionTooltip()){
                public void performAction(ActionEvent aEvt) {
                    requestSelectFor(BoundField.this);
                }
            };
        }

        return customAction;
    }

    /**
     * Creates the web guide action.
     */
    private ComponentAction getGuideAction() {
        // Created once with the guide icon and the F1 accelerator.
        if (guideAction == null) {
            guideAction = new GClosure11(this,
                    "_menuItemWegleitung",
                    "_menuItemWegleitungToolTip",
                    new ImageIcon(ResourceCatalog.getInstance().getResource("wegleitung.gif")));

            guideAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

        }

        return guideAction;
    }

    /**
     * Uses the bound model's custom pattern when it has one, else application format 2; a null
     * date gives "".
     */
    private String formatDateValue(DateValue dateValue) {
        String dateFormat = null;
        if (boundModel instanceof JDateEditComponent) {
            JDateEditComponent jDateEditComponent = ((JDateEditComponent) boundModel);
            dateFormat = jDateEditComponent.getCustomDateFormat();
        } else {
            if (boundModel instanceof DateTimeField) {
                DateTimeField dateTimeField = ((DateTimeField) boundModel);
                dateFormat = dateTimeField.getCustomFormat();
            }
        }
        if (dateFormat != null) {
            SimpleDateFormat formatter
                    = new SimpleDateFormat(dateFormat);

            if (dateValue != null) {
                return formatter.format(dateValue.getTime());
            }
        }
        else {
            DateFormat format = (AppContext.get().getFormats().getFormat(2));
            if (dateValue != null) {
                return format.format(dateValue.getTime());
            }
        }
        return "";
    }


    /**
     * Dividing by horizontalScale offsets the scaled graphics, e.g. x 130 at scale 0.8 gives 125,
     * which lands at 100 once scaled.
     */
    protected float getTextX() {
        return getLogicalBounds().x / 1.3f/(float)horizontalScale;
    }

    /**
     * Baseline is the logical bottom plus printOffset, less the font descent, all divided by 1.3;
     * e.g. y 26, offset 0, descent 3 gives about 17.69.
     */
    private float computeTextBaseline(Graphics fon) {
        FontMetrics metrics = fon.getFontMetrics();
        int descent = metrics.getDescent();
        return (getLogicalBounds().y+printOffset) / 1.3f - descent / 1.3f;
    }

    /**
     * Top edge matches getBorderBounds' top row: e.g. y 26, height 3, offset 0 gives 24/1.3, about
     * 18.46.
     */
    protected float getTopTextPosition() {
        return ((float) (getLogicalBounds().y - getLogicalBounds().height + 1+printOffset)) / 1.3f;
    }

    /**
     * Draws the raw string value at the left text position, without padding or filtering.
     */
    private void drawValue(Graphics2D fon) {
        if (dataItem != null) {
            fon.drawString(dataItem.getStringValue(), getTextX(), computeTextBaseline(fon));
        }
    }

    /**
     * Never returns null or empty: a missing text becomes one space so the printing paths always
     * have a character to measure.
     */
    protected String getDisplayText()  {
        String text = null;

        if (dataItem == null && control instanceof MessageLabel)
            text = ((MessageLabel) control).getText();
        else if (dataItem != null) {
            if (control instanceof CheckBox) {
                if (dataItem.getDoubleValue() == 1.0) {
                    text = LocaleManager.getInstance().getString("_cbCheckedText");
                } else {
                    text = LocaleManager.getInstance().getString("_cbUncheckedText");
                }
            } else if (control instanceof CheckMarkField) {
                if (dataItem.isChecked()) {
                    text = "*";
                }
            } else if ((control instanceof JDateEditComponent) || (control instanceof DateTimeField)) {
                text = formatDateValue(dataItem.getDateValue());
            }
            else if (control instanceof JstCheckField) {
               // Code-selecting check fields select the item's code on the control while building
               // the text, so printing changes their selection too.
               ComboField check = (ComboField)control;
               if(check.selectByCodeEnabled()){
                  check.selectByCode((int)this.dataItem.getDoubleValue());
                  if(check.getSelectedItem() instanceof ChoiceItem){
                      text = ItemFormatter.format((ChoiceItem)check.getSelectedItem(), check.getFormatFlags());
                   } else {
                        text = check.getSelectedItem().toString();
                   }
               } else {
                  text = (String)check.getEditorText();
               }
            }
            else {
                	text = dataItem.getFormattedText();
            }
        }

        if (text == null || text.length() == 0) {
            text = " ";
        }

        return text;
    }

    /**
     * Walks from the last character leftwards from the right edge less padding. For numbers only
     * digits, '-' and '.' are drawn and an apostrophe leaves a half-space gap; with bit 8 others
     * keep digits only. E.g. "-1'234" draws 4, 3, 2, a gap, 1, -.
     */
    private void drawRightAligned(Graphics2D fon) {
        float sx;

        if (DialogGuard.hasFlag(getFlags(),256)){
            sx = ((float) getLogicalBounds().x + getLogicalBounds().width) / 1.3f/(float)horizontalScale -getTextPadding();
        }
        else{
            sx = ((float) getLogicalBounds().x + getLogicalBounds().width) / 1.3f-getTextPadding();
        }
        String text = getDisplayText();
        for (int i = text.length() - 1; i >= 0; --i) {
            boolean go = false;
            String s = text.substring(i, i + 1);
            if (dataItem instanceof NumberField) {
                if (s.equals("'")) {
                    // Special case of thousand separator
                    Rectangle2D bounds = fon.getFontMetrics().getStringBounds(" ", fon);

                    sx -= ((float)bounds.getWidth()/2 );
                } else {
                    if (
                        (s.compareTo("0") >= 0 &&
                        s.compareTo("9") <= 0) ||
                        s.equals("-") ||
                        s.equals(".") ) {
                        go = true;
                    }
                }
            } else if (dataItem instanceof DateModelField && DialogGuard.hasFlag(getFlags(),8)) {
                go = (s.compareTo("0") >= 0 &&
                    s.compareTo("9") <= 0);
            } else if (DialogGuard.hasFlag(getFlags(),8)) {
                go = (s.compareTo("0") >= 0 &&
                    s.compareTo("9") <= 0);
            } else {
                go = true;
            }

            if (go) {
                Rectangle2D bounds = fon.getFontMetrics().getStringBounds(s, fon);
                sx -= ((float)bounds.getWidth());
                fon.drawString(s, sx, computeTextBaseline(fon));
            }
        }
    }

    /**
     * Each kept character is centered in a cell spacing/1.3 wide, counting leftwards from the
     * right edge; e.g. x 0, width 130, spacing 13 puts the last character's center at 95 and the
     * next at 85.
     */
    private void drawSpacedRightToLeft(Graphics2D fon, double spacing) {
        double sx = ((double) getLogicalBounds().x) / 1.3;
        double border = ((double) getLogicalBounds().width) / 1.3;
        String text = getDisplayText();

        sx += border;

        for (int i = text.length() - 1; i >= 0; --i) {
            boolean go = false;
            String s = text.substring(i, i + 1);

            // Without bit 8 every character, separators included, takes a cell; with it only
            // digits, plus '-' for numbers.
            if (dataItem instanceof NumberField && DialogGuard.hasFlag(getFlags(),8)) {
                go = ((s.compareTo("0") >= 0 &&
                    s.compareTo("9") <= 0) ||
                    s.equals("-"));
            } else if (dataItem instanceof DateModelField && DialogGuard.hasFlag(getFlags(),8)) {
                go = (s.compareTo("0") >= 0 &&
                    s.compareTo("9") <= 0);
            } else if (DialogGuard.hasFlag(getFlags(),8)) {
                go = (s.compareTo("0") >= 0 &&
                    s.compareTo("9") <= 0);
            } else {
                go = true;
            }

            if (go) {
                Rectangle2D bounds = fon.getFontMetrics().getStringBounds(s, fon);
                fon.drawString(s, (float) (sx - (spacing / 1.3D / 2) - (float) bounds.getWidth() / 2.0F), computeTextBaseline(fon));
                sx -= (spacing / 1.3);
            }
        }
    }

    /**
     * Same cells as the right-to-left version, filled from the left edge; e.g. x 0 and spacing 13
     * center characters at 5, 15, 25.
     */
    private void drawSpacedLeftToRight(Graphics2D fon, double spacing) {
        double sx = ((double) getLogicalBounds().x) / 1.3;
        float minYa = 0;
        String text = getDisplayText();

        for (int i = 0; i < text.length(); ++i) {
            boolean go = false;
            String s = text.substring(i, i + 1);

            if (dataItem instanceof NumberField && DialogGuard.hasFlag(getFlags(),8)) {
                go = ((s.compareTo("0") >= 0 &&
                    s.compareTo("9") <= 0) ||
                    s.equals("-"));
            } else if (dataItem instanceof DateModelField && DialogGuard.hasFlag(getFlags(),8)) {
                go = (s.compareTo("0") >= 0 &&
                    s.compareTo("9") <= 0);
            } else if (DialogGuard.hasFlag(getFlags(),8)) {
                go = (s.compareTo("0") >= 0 &&
                    s.compareTo("9") <= 0);
            } else {
                go = true;
            }

            if (go) {
                Rectangle2D bounds = fon.getFontMetrics().getStringBounds(s, fon);
                fon.drawString(s, (float) (sx + (spacing / 1.3D / 2) - (float) bounds.getWidth() / 2.0F), computeTextBaseline(fon));
                sx += (spacing / 1.3);
            }
        }
    }

    /**
     * One-row fields get a line at the top position; taller ones get a filled white rectangle one
     * cell narrower than the field. The previous color is restored afterwards.
     */
    private void drawSelectionBox(Graphics2D fon, BoundField field) {
        Color cl = fon.getColor();
        fon.setColor(Color.WHITE);
        fon.setStroke(new BasicStroke(0.5f));
        int x = (int) (field.getTextX());
        int y = (int) (field.getTopTextPosition());
        int width = (int) ((field.getLogicalBounds().width-1) / 1.3/ (float)horizontalScale);
        int height = (int) ((field.getLogicalBounds().height) / 1.3);
        if (field.getLogicalBounds().height==1)
            fon.drawLine(x,y,x+width,y);
        else{
            fon.drawRect(x, y, width, height);
            fon.fillRect(x, y, width, height);
        }
        fon.setColor(cl);
    }

    /**
     * A fixed scale of 0 means fit the text: it shrinks only when text plus padding is wider than
     * the field, e.g. 122 against 100 gives 0.8197, and never enlarges. A non-zero fixed scale is
     * used as is.
     */
    private void applyHorizontalScale(Graphics2D g2d) {
        double fs = getFixedScale();

        if (fs == 0.0) {
            String s = getDisplayText();
            Rectangle2D bounds = g2d.getFontMetrics().getStringBounds(s, g2d);
            double width = bounds.getWidth() + getTextPadding();
            double border = getLogicalBounds().width / 1.3;

            if (width > border) {
                horizontalScale = border / width;
                inverseScale = width / border;
            }
        } else {
            horizontalScale = fs;
            inverseScale = 1.0D / (double) fs;
        }
        g2d.scale(horizontalScale, 1);
    }

    private void resetHorizontalScale(Graphics2D g2d) {
        // Undoes the scale and sets both factors back to 1 so the next field starts unscaled.
        g2d.scale(inverseScale, 1);
        inverseScale = horizontalScale = 1;
    }

    protected void drawText(Graphics2D fon) {
        fon.drawString(getDisplayText(), getTextX()+getTextPadding(), computeTextBaseline(fon));
    }

    /**
     * Places the string so it ends padding short of the right edge; with bit 256 the edge is
     * divided by the scale.
     */
    protected void drawTextRight(Graphics2D fon) {
        String text = getDisplayText();
        Rectangle2D bounds = fon.getFontMetrics().getStringBounds(text, fon);
        float width = (float) bounds.getWidth() + getTextPadding();
        float sx;
        if (DialogGuard.hasFlag(getFlags(),256)){
            sx = ((float) getLogicalBounds().x + getLogicalBounds().width) / 1.3f/(float)horizontalScale -width;
        }
        else{
            sx = ((float) getLogicalBounds().x + getLogicalBounds().width) / 1.3f-width;
        }
        fon.drawString(text, sx, computeTextBaseline(fon));
    }

    /**
     * Get action name for custom action
     */
    @Override
    public String getActionName(){
        return actionName;
    }

    /**
     * set action name for custom action
     */
    @Override
    public void setActionName(String name){
        this.actionName = name;
    }

    /**
     * set action tooltip for custom action
     */
    @Override
    public void setActionTooltip(String tooltip){
        this.actionTooltip = tooltip;
    }

    /**
     * get action tooltip for custom action
     */
    @Override
    public String getActionTooltip(){
        return this.actionTooltip;
    }

    /**
     * Notification from ui component that focus was requested by click.
     *
     * @param comp
     */
    private void requestFocusFor(JstComponent comp) {
        // Focus is passed on only when click is enabled and the parent is a JstContainer.
        if (getParent() instanceof JstContainer && isClickEnabled()) {
            ((JstContainer)getParent()).requestFocusTo(comp);
        }
    }

    /**
     * Notification from ui component that focus was requested to the selected action by click.
     *
     * @param comp
     */
    private void requestSelectFor(JstComponent comp) {
        // Selection is passed on only when a custom action name exists.
        if (getParent() instanceof JstContainer && getActionName()!=null) {
            ((JstContainer) getParent()).requestSelectTo(comp);
        }
    }

    /**
     * @return gap between string and longitudinal lines
     */
    protected float getTextPadding() {
        // Bit 1024 removes the MARGIN gap between text and field edges.
        return DialogGuard.hasFlag(getFlags(),1024) ? 0f : MARGIN;
    }

    @Override
    public boolean getSelectable() {
        return selectable;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void setClickEnabled(boolean isEnabled) {
        this.clickEnabled = isEnabled;
    }

    @Override
    public boolean isClickEnabled() {
        return clickEnabled;
    }

    @Override
    public void setVisibilityOverride(boolean isEnabled) {
        this.visibilityOverride = isEnabled;
    }

    @Override
    public boolean getVisibilityOverride() {
        return visibilityOverride;
    }

    public void setPatternText(String patternText)
    {
        this.patternText = patternText;
    }

    public String getPatternText()
    {
        return  substituteRowNumber(patternText);
    }

    public void setHelpText(String helpText)
    {
        this.helpText = helpText;
    }

    public String getHelpText()
    {
        return helpText;
    }

    public void setHelpOffset(int helpOffset)
    {
        this.helpOffset = helpOffset;
    }

    public int getHelpOffset()
    {
        return helpOffset;
    }

    public void setStatusPattern(String statusPattern)
    {
        this.statusPattern = statusPattern;
    }

    public String getStatusPattern()
    {
        return  substituteRowNumber(statusPattern);
    }

    public void setStatusText(String statusText)
    {
        this.statusText = statusText;
    }

    public String getStatusText()
    {
        return statusText;
    }

    public void setStatusOffset(int statusOffset)
    {
        this.statusOffset = statusOffset;
    }

    public int getStatusOffset()
    {
        return statusOffset;
    }

    /**
     * Replaces every "#" by the row index of the data item.
     */
    private String substituteRowNumber(String s) {
        // The index comes from the item's own row in its grid, not from the rowIndex field, and is
        // 0 for non-keyed items; e.g. "Row #" in row 4 becomes "Row 4".
        if (s!=null){
            int rowIndex = 0;
            Item item = getDataItem();
            if( null != item && item instanceof KeyedItem){
                rowIndex = ((DataGrid)item.getRow().getGrid()).indexOf((DataRow)item.getRow());
            }
            s = s.replaceAll("#", String.valueOf(rowIndex));
        }
       return s;
    }


    /**
     * Built once with the texts current then; the setters do not rebuild it, only
     * removeHelperPanel followed by a new layout does.
     */
    private ButtonBar helperPanel;
    protected ButtonBar getHelperPanel()
    {
        if( null == helperPanel )
        {
            helperPanel = new ButtonBar();
            helperPanel.addChild(ImageButton.create(getPatternText(),LocaleManager.getInstance().getText(getHelpText()),getHelpOffset()));
            helperPanel.addChild(ImageButton.create(getStatusPattern(),LocaleManager.getInstance().getText(getStatusText()),getStatusOffset()));

            helperPanel.setModel(editTracker);
        }
        return helperPanel;
    }

    public void removeHelperPanel()
    {
        // Detaches the bar from its parent and from editTracker so the next layout builds a fresh
        // one.
        if( null != helperPanel )
        {
            Container barParent = helperPanel.getParent();
            if (null != barParent) {
                barParent.remove(helperPanel);
                barParent.repaint();
            }
            helperPanel.setModel((VisibilityModel)null);
            helperPanel =null;
        }
    }

    @Override
    public void paint(final Graphics graphics)
    {
        // Only bordered controls with icon overlays get an icon. The last matching state wins, and
        // more than one switches to the combined icon, e.g. invalid plus comment gives
        // "fficn_multipleinfo.gif".
        boolean iconsAttached = control instanceof BorderedComponent && ((BorderedComponent)control).hasIconOverlay();

        String overlayIcon = null;

        Item item = getDataItem();
        if( iconsAttached && null != item )
        {
            int count = 0 ;
            if( !item.isValid() )
            {
                overlayIcon = "fficn_valueinvalid.gif";
                ++count;
            }
            if( item.hasComment() )
            {
                overlayIcon = "fficn_comment.gif";
                ++count;
            }
            if( item.hasListData() )
            {
                overlayIcon = "fficn_listdata.gif";
                ++count;
            }
            if( item.hasPrevValue() )
            {
                overlayIcon = "fficn_prevyvalue.gif";
                ++count;
            }
            if( count>1 )
                overlayIcon = "fficn_multipleinfo.gif";
        }

        if( null != overlayIcon )
        {
            // The panel is painted normally, then again into ImageBackdrop's scratch graphics, and
            // the overlay is drawn on top from that image.
            super.paint(graphics);

            ImageBackdrop.setSource(overlayIcon,control,dataBinder.getBackgroundColor().getRGB());

            Graphics2D scratchImageGraphics = ImageBackdrop.createScratchGraphics();
            super.paint(scratchImageGraphics);
            scratchImageGraphics.dispose();

            ImageBackdrop.paintOverlay((Graphics2D)graphics);
        }
        else
            super.paint(graphics);
    }

    /**
     * Handle auto-manual toggle.
     *
     * @param evt
     * @param item
     */
    public static void handleAutoManKey(KeyEvent evt, Item item) {
        // Only letters and digits without Alt or Ctrl, typed into a typable auto-manual item,
        // count; the option then either switches the item's mode or shows a message instead.
        if (null == item || !item.isAutoManual() || !item.isTypable())
            return;
        if (evt.isAltDown() || evt.isControlDown())
            return;

        int keyCode = evt.getKeyCode();
        if( keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD9 ||
            keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9 ||
            keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z ) {

            if(Options.getInstance().isEnabled("JstOpt.AutoManMode"))
                item.toggleMode();
            else
                DialogHelper.showMessage(WindowSupport.getRootFrame(),"_EingabeInAutoManFelder");
        }
    }

    /**
     * Check for input mode.
     */
    public int getInputMode() {
        return inputMode;
    }

    /**
     * Set input mode.
     * @param v
     */
    public void setInputMode(int v) {
        this.inputMode = v;
    }

    /**
     * Determines visibility in subform mode using current rowId.
     */
    public boolean isValidForRow() {
        // Owner id 0 always passes; any other id hides the field when it equals inputMode, e.g.
        // inputMode 5 and owner 5 gives false. Without an item, data set or database the check
        // passes.
        if( null != getDataItem()
                && null != getDataItem().getDataSet()
                && null != getDataItem().getDataSet().getDatabase()
        ) {

            int rowId = getDataItem().getDataSet().getDatabase().getOwnerId();
            return ( 0 == rowId )
                            ? true
                            : getInputMode() != rowId;
        }
        return true;
    }

    /**
     * Action that carries a target component.
     */
    private abstract class ComponentAction extends ActionButton {
        private Component target = null;

        /**
         * Creates an actionobject with specific name, tootltip and icon
         *
         * @param name
         *            Name for localization support
         * @param tooltip
         *            Tooltip for localization support
         * @param icon
         *            Associated icon.
         */
        public ComponentAction(String name, String tooltip, Icon icon) {
            super(name, tooltip, icon);
        }

        /**
         * Set target component
         *
         * @param c
         */
        public void setTarget(Component c) {
            target = c;
        }

        /**
         * Retrieve target component.
         *
         * @return Component target
         */
        public Component getTarget() {
            return target;
        }
    }
}

/*
 * Shows one form cell on screen and draws it for printing. A FieldPanel wraps an editor component
 * and observes the CellStyle it is bound to: update pushes the cell's value and colors into the
 * editor on the event thread, while commitAndValidate and resetBounds write the editor value back
 * and mark the model dirty. setStyle and setCellComponent wire the pair, then resetValue and
 * layoutComponent configure, size and place the editor. Table cells rebind to another CellStyle
 * when their row offset changes. printCell draws the text under control of flag bits, and
 * visibility, editability and focusability first pass a vetoable event, where a veto applies the
 * opposite value.
 */
package ch.talterio.jastine.field;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.config.FontSettings;
import ch.talterio.jastine.dialog.DialogContext;
import ch.talterio.jastine.gui.CellDocument;
import ch.talterio.jastine.gui.Form;
import ch.talterio.jastine.gui.FormPanel;
import ch.talterio.jastine.gui.NumberDocument;
import ch.talterio.jastine.pdf.PdfViewer;
import ch.talterio.jastine.pdf.ValidationError;
import ch.talterio.jastine.gui.form.field.support.DecorationComponent;
import ch.talterio.jastine.gui.form.field.support.DecorationPanel;
import ch.talterio.jastine.gui.form.field.support.FocusBorder;
import ch.talterio.jastine.gui.form.field.support.FocusModel;
import ch.talterio.jastine.gui.form.field.support.InfoIconPainter;
import ch.talterio.jastine.gui.form.field.support.Marker;
import ch.talterio.jastine.gui.form.field.support.ObserverHub;
import ch.talterio.jastine.gui.form.field.support.PanelEntry;
import ch.talterio.jastine.gui.form.field.support.PrintableComponent;
import ch.talterio.jastine.gui.form.field.support.RowFieldPanel;
import ch.talterio.jastine.gui.form.field.support.TableCellComponent;
import ch.talterio.jastine.info.RowActionService;
import ch.talterio.jastine.info.RowDataService;
import ch.talterio.jastine.info.RowDetailService;
import ch.talterio.jastine.info.RowHintService;
import ch.talterio.jastine.info.RowInfoService;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.CalculableField;
import ch.talterio.jastine.model.CellLayout;
import ch.talterio.jastine.model.CellStyle;
import ch.talterio.jastine.model.EditorContext;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.model.ReferenceTable;
import ch.talterio.jastine.model.TableCellStyle;
import ch.talterio.jastine.model.TaxRow;
import ch.talterio.jastine.model.TextCell;
import ch.talterio.jastine.options.Options;
import ch.talterio.jastine.value.CompositeValue;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Images;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.UiSettings;
import ch.talterio.jfw.combo.ComboItem;
import ch.talterio.jfw.combo.ReferenceComboModel;
import ch.talterio.jfw.desktop.MainWindow;
import ch.talterio.jfw.service.ServiceRegistry;
import ch.talterio.jfw.gui.ActionMenuItem;
import ch.talterio.jfw.swing.ApplicationFrame;
import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.swing.ComboEditorField;
import ch.talterio.jfw.swing.ComboItemFormatter;
import ch.talterio.jfw.swing.DateChooser;
import ch.talterio.jfw.swing.DateField;
import ch.talterio.jfw.swing.DatePicker;
import ch.talterio.jfw.swing.DateSpinner;
import ch.talterio.jfw.swing.DirtyAware;
import ch.talterio.jfw.swing.FieldBorder;
import ch.talterio.jfw.swing.FieldVerifier;
import ch.talterio.jfw.swing.FlagLabel;
import ch.talterio.jfw.swing.FormCheckBox;
import ch.talterio.jfw.swing.FormComboBox;
import ch.talterio.jfw.swing.FormElement;
import ch.talterio.jfw.swing.FormPopupMenu;
import ch.talterio.jfw.swing.FormScrollPane;
import ch.talterio.jfw.swing.FormattedField;
import ch.talterio.jfw.swing.LocalizedAction;
import ch.talterio.jfw.swing.Lockable;
import ch.talterio.jfw.swing.MessageDialogs;
import ch.talterio.jfw.swing.TextDisplay;
import ch.talterio.jfw.tools.ResultHolder;
import ch.talterio.jfw.tools.Tools;
import ch.talterio.jfw.util.date.CalendarDate;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Panel holding a single form cell. Its own layout is null, its only child is the editor
 * component, and its bounds come from layoutComponent. It is an Observer so the bound CellStyle
 * can push changes, and a FocusListener so the editor's focus drives the active field, scrolling
 * and the info services.
 */
public class FieldPanel extends BasePanel implements FormCellSpec, Observer, Destructible, FormElement, FocusListener
{

    private static final boolean DEBUG = false;

    /**
     * Abstand zwischen Text und linkem Rand.
     */
    public static final float TEXT_PADDING = 2.0f;

    /**
     * H&ouml;he des Feldes
     */
    public static final int DEFAULT_HEIGHT = 19;

    /**
     * Indicates if the table layout is used.
     */
    private static boolean useTableLayout = false;

    /**
     * indicates if the corresponding cell is hidden
     */
    private boolean hidden = false;

    /**
     * In table layout it receives the focus model, each editor component is attached to it, and
     * setStyle always passes it the current cell style; paint takes the overlay color for the info
     * icon from it.
     */
    private final ObserverHub observerHub = new ObserverHub();
    /**
     * Focus state of the cell as a whole. Only in table layout does the constructor register this
     * panel and setCellComponent register the editor, so focus on either one counts; the
     * decoration panel follows the same model.
     */
    protected final FocusModel focusModel = new FocusModel();

    /**
     * @see #isFocusTracked()
     */
    private final FocusModel.Listener focusListener = new FocusModel.Listener()
    {

        // Called on every focus change the model reports, so in table layout colors, row highlight
        // and repaint all follow focus from here rather than from focusGained and focusLost.
        @Override
        public void focusChanged(FocusModel focusModel) {
            refreshAppearance();

            // no highlight when focus moves to a decoration
            boolean isHighlightedRow = true;
            // A focus loss whose opposite component is a DecorationComponent leaves the row
            // highlight as it is; any other change sets the highlight to the new focus state.
            if (!focusModel.isFocused() && focusModel.getLastEvent().getOppositeComponent() instanceof DecorationComponent) {
                isHighlightedRow = false;
            }

            if (isHighlightedRow) {
                PanelEntry.setHighlighted(FieldPanel.this, focusModel.isFocused());
            }

            if (getParent() instanceof JLayeredPane) {
            }

            repaint();
        }

        @Override
        public void stateChanged(FocusModel focusModel) {
            repaint();
        }

    };

    /**
     * Set and cleared together with editorComponent in setCellComponent, so both fields always
     * name the same object or are both null.
     */
    private JComponent component;

    /**
     * The editor view of {@link #component}.
     * {@link EditorComponent}.
     */
    private EditorComponent editorComponent;

    /**
     * The style used to drive this panel.
     */
    private CellStyle cellStyle;

    /**
     * Horizontal scale factor for printing, written by setScaleY and read by applyHorizontalScale;
     * 0 means the factor is derived from the text width at print time.
     */
    private double scaleX = 0;
    /**
     * Field bounds in form coordinates before zoom. The y value is the bottom edge: getInnerBounds
     * and getTextY derive the top as y + 1 - height.
     */
    private Rectangle bounds = new Rectangle();
    private boolean bordered = true;
    private String text = null;
    /**
     * Print control bits tested with Tools.hasFlag by printCell, the draw methods and
     * getTextPadding; addFlags and removeFlags change single bits.
     */
    private int flags;
    /**
     * Step between characters for the spaced drawing methods, written by setScaleX and read by
     * getScaleX despite the name.
     */
    private double spacing;

    // ////////////////////////////////////////////////////////////////////////

    /**
     * Lazily created popup menu actions.
     */
    private LocalizedAction autoManualAction, calculatorAction;
    /**
     * Built once by getWegleitungAction with an F1 accelerator and always added last to the popup
     * menu.
     */
    private ComponentAction wegleitungAction;

    /**
     * Built on first use by getTableDialogAction; it stays null while the table has no lookup
     * editor, so each call tries again.
     */
    private LocalizedAction tableDialogAction = null;

    // ////////////////////////////////////////////////////////////////////////

    /**
     * Is this object clickable
     */
    private boolean clickable = false;
    /**
     * Built once by getDoubleClickAction from the description and tooltip held at that moment;
     * later changes to them do not reach it.
     */
    private LocalizedAction doubleClickAction = null;

    /**
     * Set while refreshValue copies the cell value into the editor, so a refresh reached from
     * inside that copy returns at once instead of nesting.
     */
    private boolean updating = false;

    /**
     * Layout owning the row of a TableCellStyle, found in setStyle; it stays null for other cells,
     * which disables findPanelEntry and the row popup.
     */
    private CellLayout tableModel = null;

    /**
     * Format of a CalculableField, reapplied to a FormattedField in resetValue; null for other
     * styles.
     */
    private Format format = null;

    private int alignment = 0;

    /**
     * Row of the style inside tableModel as first bound; -1 until setStyle or setRowIndex fills
     * it.
     */
    private int rowIndex = -1;
    /**
     * Row currently shown; equals rowIndex plus the last offset passed to addChild.
     */
    private int currentRow = -1;
    /**
     * Set through setSortable; only when true does addChild move this cell to another row.
     */
    private boolean rowSelected = false;

    private int tableRow = 0;

    /**
     * Column of the cell id inside tableModel, used with currentRow to fetch the replacement
     * style.
     */
    private int columnIndex = 0;

    // ////////////////////////////////////////////////////////////////////////

    private double xScale = 1;
    /**
     * Reciprocal of xScale so resetScale can undo the graphics scaling; both return to 1 after
     * each scaled print.
     */
    private double inverseXScale = 1;
    /**
     * Baseline offset passed to printCell and used by getTextBaseline and getTextY.
     */
    private float baseline = 0;

    private Color textColor = null;

    /**
     * For fontStyle and fontSize -1 means not set, and for fontName and fontKey null means not
     * set; setupFont then keeps the default font's value.
     */
    private int fontStyle = -1;
    private int fontSize = -1;
    private String fontName = null;
    private String fontKey = null;

    private String actionTitle = null;
    private String actionToolTip = null;

    /**
     * Only stored and returned through setFieldEnabled and isFieldEnabled; no other method here
     * reads it.
     */
    private boolean enabledFlag = true;

    /**
     * Compared with the editor registry's filter value in isValueVisible.
     */
    private int lastValue = 0;

    /* Attributes holding label and hint specifications */
    private String labelKey = null, tooltipKey = null;
    /**
     * Position of the label marker in the decoration panel; the label and tooltip keys are read
     * only when that panel is first built.
     */
    private int labelIndex = 0;
    private String hintKey = null, hintTooltipKey = null;
    /**
     * Position of the hint marker in the decoration panel.
     */
    private int hintIndex = 0;

    /**
     * Panel containing the label and hint markers
     */
    private DecorationPanel decorationPanel;

    /**
     * Not opaque, so the form behind shows through the panel. The layout mode read from the
     * autosave listener decides whether the focus model is wired up.
     */
    public FieldPanel() {
        // sonst wird auch der Hintergrund durchgepainted !
        setOpaque(false);

        // No layout manager: layoutComponent sets the editor's bounds itself.
        setLayout(null);

        AutosaveListener prefs = AppContext.getInstance().getAutosaveListener();
        // Static, so each new FieldPanel resets the mode for all instances and for the static
        // applyColors; no autosave listener means table layout is off.
        useTableLayout = prefs != null && 1 == prefs.getLayoutMode();

        if (useTableLayout) {
            // set up field's internal observer hubs
            focusModel.addListener(focusListener);
            focusModel.register(this);
            observerHub.setFocusModel(focusModel);
        }
    }

    /**
     * Keeps the given rectangle itself as the field bounds, not a copy.
     */
    public FieldPanel(Rectangle bounds) {
        this();
        this.bounds = bounds;
    }

    /**
     * Returns whether the focus model reports this panel as focused.
     *
     * @return a <code>boolean</code> value
     */
    public boolean isFocusTracked() {
        return focusModel.isFocused();
    }

    /**
     * Unbinds the style first so the cell no longer notifies this panel, then removes children and
     * releases the editor.
     */
    @Override
    public void destruct() {
        setStyle((CellStyle) null);
        removeAll();
        // Kept in a local because setCellComponent(null) clears the field before the editor can be
        // destructed.
        JComponent componentToDestruct = component;
        // Passing null only runs the removal branch, since null is not a JComponent.
        setCellComponent((EditorComponent) null);

        if (componentToDestruct instanceof Destructible) {
            ((Destructible) componentToDestruct).destruct();
        }

        cellStyle = null;
    }

    /*
     * Accessor
     */

    @Override
    public void setCellComponent(EditorComponent y) {
        // Rebinding the same editor would add duplicate key and mouse listeners, so it returns at
        // once.
        if (y == component) {
            return;
        }
        // Detaches the old editor from this panel, the focus listener, the focus model and the
        // observer hub before dropping both references.
        if (component != null) {
            remove(component);
            component.removeFocusListener(this);
            focusModel.unregister(component);
            observerHub.detach(component);

            component = null;
            editorComponent = null;
        }

        // An EditorComponent that is not a JComponent leaves the panel with no editor.
        if (y instanceof JComponent) {
            component = (JComponent) y;
            component.setDoubleBuffered(false);
            editorComponent = y;

            add(component);

            // Registration with focus model and hub mirrors the constructor: only in table layout.
            if (useTableLayout) {
                focusModel.register(component);
                observerHub.attach(component);
            }

            // Places the new editor at once; this needs the field bounds already set.
            layoutComponent();

            // buttons get no key and mouse handling
            if (!(component instanceof JButton)) {
                // The key listener goes on the component that actually receives keys: for date and
                // combo editors this is their inner text field.
                Object target = component;

                // Scroll bars keep the preferred thickness of a plain JScrollBar; only the long
                // side follows the field bounds.
                if (target instanceof TableScrollBar) {
                    if (((TableScrollBar) target).getOrientation() == SwingConstants.VERTICAL) {
                        setFieldBounds(new Rectangle(getFieldBounds().x, getFieldBounds().y, new JScrollBar(SwingConstants.VERTICAL).getPreferredSize().width, getFieldBounds().height));
                    } else {
                        setFieldBounds(new Rectangle(getFieldBounds().x, getFieldBounds().y, getFieldBounds().width, new JScrollBar(SwingConstants.HORIZONTAL).getPreferredSize().height));
                    }
                } else if (target instanceof DateField) {
                    target = ((DateField) target).getEditorField();
                } else if (target instanceof DateSpinner) {
                    target = ((DateSpinner) target).getSpinnerField();
                } else if (target instanceof DateChooser) {
                    target = ((DateChooser) target).getChooserField();
                } else if (target instanceof FormComboBox) {
                    target = (ComboEditorField) ((FormComboBox) target).getEditor().getEditorComponent();
                }

                ((JComponent) target).addKeyListener(new KeyAdapter() {

                    // Shift+F10 opens the same popup menu as a right click, shown 20 pixels into
                    // the editor; any other key goes to handleKeyTyped.
                    @Override
                    public void keyPressed(KeyEvent e) {
                        if (!e.isConsumed() && e.getKeyCode() == KeyEvent.VK_F10 && e.isShiftDown()) {
                            e.consume();
                            FormPopupMenu menu = createPopupMenu();
                            if (menu != null) {
                                menu.show(component, 20, 20);
                            }
                            return;
                        }
                        //auto-manual
                        handleKeyTyped(e, cellStyle);
                    }

                });

                // One listener instance is shared by the combo's children or added to the editor
                // itself.
                MouseAdapter ml = new MouseAdapter() {

                    // Popup triggers come on press on some platforms and on release on others, so
                    // both are checked in mouseReleased.
                    @Override
                    public void mousePressed(MouseEvent e) {
                        mouseReleased(e);
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                        // The menu opens only if the editor can take focus; it is deferred so the
                        // focus request is processed before the menu appears.
                        if (!e.isConsumed() && e.isPopupTrigger()) {
                            if (component.requestFocusInWindow() || component.hasFocus()) {
                                final Point point = new Point(e.getX(), e.getY());

                                SwingUtilities.invokeLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        FormPopupMenu menu = createPopupMenu();
                                        if (menu != null) {
                                            menu.show(component, point.x, point.y);
                                        }
                                    }

                                });
                            }
                        }
                    }

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Clicks are ignored without a style or on a non-focusable editor. One
                        // click selects the cell in the form; a double click toggles auto/manual
                        // on such cells and otherwise fires the cell action.
                        if (cellStyle == null || !component.isFocusable()) {
                            return;
                        }
                        if (e.getClickCount() == 1) {
                            fireFocusGained(FieldPanel.this);
                        } else if (e.getClickCount() == 2) {
                            if (cellStyle.isAutoManual()) {
                                toggleAutoManual();
                            } else {
                                fireActionEvent(FieldPanel.this);
                            }
                        }
                    }

                };

                // For a combo box the listener goes on each child, such as its button and editor,
                // because those receive the mouse events, not the combo itself.
                if (component instanceof FormComboBox) {
                    for (Component c : component.getComponents()) {
                        c.addMouseListener(ml);
                    }
                } else {
                    component.addMouseListener(ml);
                }
            }
        }
    }

    @Override
    public EditorComponent getCellComponent() {
        return editorComponent;
    }

    @Override
    public void setStyle(CellStyle style) {

        // Binding the same style again would add this panel as its observer a second time.
        if (style == cellStyle) {
            return;
        }

        // Stops notifications from the old style before the new one is bound.
        if (this.cellStyle != null) {
            this.cellStyle.deleteObserver(this);
        }

        this.cellStyle = style;

        if (this.cellStyle != null) {
            this.cellStyle.addObserver(this);

            // Only a CalculableField supplies a format; any other style clears it.
            format = cellStyle instanceof CalculableField
                     ? ((CalculableField) cellStyle).getFormat() : null;

            // For a table cell the owner is the row and the row's owner is the table layout. The
            // row is only looked up while rowIndex is -1, so a row set by setRowIndex is kept; the
            // column is found again on every call.
            if (cellStyle instanceof TableCellStyle) {
                TaxRow currRow = (TaxRow) style.getOwner();
                tableModel = (CellLayout) currRow.getOwner();
                if (rowIndex == -1) {
                    rowIndex = tableModel.indexOf(currRow);
                }
                if (currentRow == -1) {
                    currentRow = rowIndex;
                }
                columnIndex = tableModel.getColumnIndex(cellStyle.getCellId());
            }

            // A CellDocument in a text field keeps its own reference to the style, so it is
            // switched to the new one too.
            if (component instanceof FormTextField) {
                Document doc = ((FormTextField) component).getDocument();
                if (doc instanceof CellDocument) {
                    ((CellDocument) doc).setCellStyle(cellStyle);
                }
            }

        }

        // The hub gets the style even when it is null, so a released panel leaves no style behind
        // in it.
        observerHub.setCellStyle(style);
    }

    @Override
    public CellStyle getStyle() {
        return cellStyle;
    }

    // //////////////////////////////////////////////////////////////////////
    // Vererbung und Layout
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void resetValue() {

        // Prepares the editor for its component type and the current style. It is expected after
        // setStyle and setCellComponent, because most branches read both.
        if (format != null && component instanceof FormattedField) {
            ((FormattedField) component).setFormat(format);
        }

        // Text fields get a document by style: a NumberDocument for a CalculableField, otherwise a
        // CellDocument, the latter only when the field is limited or the style sets a maximum text
        // length; without either the existing document stays.
        if (component instanceof BorderedField) {
            ((BorderedField) component).setBorder(new FieldBorder(((BorderedField) component).getBorderType()));
        } else if (component instanceof FormTextField) {
            FormTextField textField = (FormTextField) component;
            if (cellStyle != null && cellStyle.isLocked()) {
                textField.setLocked(true);
            }
            if (textField.isLimited() || cellStyle.getMaxTextLength() != -1) {
                if (cellStyle instanceof CalculableField) {
                    textField.setDocument(new NumberDocument(this, cellStyle, textField.isLimited()));
                } else {
                    textField.setDocument(new CellDocument(this, cellStyle, textField.isLimited()));
                }
            } else if (cellStyle instanceof CalculableField) {
                textField.setDocument(new NumberDocument(this, cellStyle, textField.isLimited()));
            }
        } else if (component instanceof TableScrollBar) {
            ((TableScrollBar) component).getTable().getTableModel().addTableModelListener((TableScrollBar) component);
            ((TableScrollBar) component).updateRange();
            ((TableScrollBar) component).setValue(0);
        } else if (component instanceof ReferenceComboBox) {
            // A reference combo loads the reference table named by the style and shows it through
            // a ReferenceComboModel.
            String refame = cellStyle.getReferenceName();
            ReferenceTable ref = AppContext.getInstance().getReferenceTable(refame);
            ref.load();
            ReferenceComboModel cbm = new ReferenceComboModel(ref);
            ((ReferenceComboBox) component).setReferenceModel(cbm);
            if (cellStyle != null && cellStyle.isLocked()) {
                ((ReferenceComboBox) component).setLocked(true);
            }
        } else if (component instanceof PredefinedField && isSelectable()) {
            // A selectable PredefinedField gets a hand cursor and selects the cell on a single
            // left click, unless the context vetoes the SingleClick event.
            try {
                AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, "SingleClick", null, new Boolean(true)));

                component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                component.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                            fireFocusGained(FieldPanel.this);
                        }
                    }

                });
            } catch (PropertyVetoException veto) {
            }
        }
        // Predefined fields and labels of a table with a lookup editor open the table dialog on a
        // single left click, unless TableDialog is vetoed.
        if ((component instanceof PredefinedField || component instanceof PredefinedLabel) && getTableDialogAction() != null) {
            try {
                AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, "TableDialog", null, new Boolean(true)));

                component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                component.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                            getTableDialogAction().actionPerformed(null);
                        }
                    }

                });
            } catch (PropertyVetoException veto) {
            }
        }
        try {
            AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, "TableDialog", null, new Boolean(true)));
        } catch (PropertyVetoException e1) {
        }

        // From here on, focus on the editor reaches focusGained and focusLost.
        component.addFocusListener(this);

        // Pulls the cell's current value into the freshly prepared editor.
        update(null, null); // im Fall, dass der Value aktuell ist !
    }

    /**
     * Commits the editor's value to the cell and marks the model dirty.
     */
    @Override
    public void resetBounds()
    {
        // Stores the editor value without validation, marks the root model and the form's
        // controller as changed, and clears the editor's dirty mark. The parent is assumed to be a
        // Form whenever it exists.
        Object value = editorComponent.getEditorValue();
        cellStyle.setRawValue(value);
        cellStyle.getRoot().setDirty(true);

        if (getParent() != null) {
            ( (Form) getParent()).getController().markChanged();
        }

        if (component instanceof DirtyAware) {
            ((DirtyAware) component).setDirty(false);
        }
    }

    /**
     * Updates the highlight state of the row and repaints.
     */
    public void refreshState() {
        // Sets the row highlight from the focus model and repaints, without recoloring the editor.
        PanelEntry.setHighlighted(this, focusModel.isFocused());
        repaint();
    }

    @Override
    public void revalidateLayout() {
        // Only table cells rebind: the style at (currentRow, columnIndex) replaces the current
        // one, and update then shows its value. Example: row 2, offset 10, column 3 binds the
        // style of cell (12, 3).
        if (currentRow >= 0 && columnIndex >= 0 && cellStyle instanceof TableCellStyle) {
            CellStyle newStyle = (CellStyle) tableModel.getCell(currentRow, columnIndex);
            setStyle(newStyle);
            if (useTableLayout && focusModel.isFocused()) {
            }
            update(null, null);
        }
    }

    /**
     * Sets the row index and calls {@link #revalidateLayout()}.
     *
     * @param row the new row index
     */
    @Override
    public void setRowIndex(int row) {
        // Sets the shown row to the same value, dropping any earlier offset from addChild.
        rowIndex = row;
        currentRow = rowIndex;
        revalidateLayout();
    }

    /**
     * gets the associated table model
     *
     * @return the CellLayout
     */
    @Override
    public CellLayout getLayoutInfo() {
        return tableModel;
    }

    /**
     * notification from the layout about a changed row offset;
     * calls {@link #revalidateLayout} if this cell is sortable and belongs to the given table.
     *
     * @param sourceTable
     * @param newIndex
     */
    @Override
    public void addChild(CellLayout sourceTable, int newIndex) {
        // Only sortable cells of the same table move. Example: rowIndex 4 and offset 6 show row
        // 10; offset 0 returns to row 4.
        if (rowSelected && getLayoutInfo() == sourceTable) {
            currentRow = rowIndex + newIndex;
            revalidateLayout();
        }
    }

    /**
     * If this property is set, {@link #addChild(CellLayout, int)} moves the current row by the given offset.
     *
     * @param sort the new value
     */
    @Override
    public void setSortable(boolean sort) {
        rowSelected = sort;
    }

    /**
     * @return true if {@link #setSortable} has been set
     */
    @Override
    public boolean isSortable() {
        return rowSelected;
    }

    public void setTableRow(int row) {
        tableRow = row;
    }

    public int getTableRow() {
        return tableRow;
    }

    @Override
    public void refreshLayout() {
    }

    @Override
    public void clearSelection() {
    }

    // //////////////////////////////////////////////////////////////////////
    // Druck und Übertragung
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void printCell(Graphics2D g2d, PageFormat pageFormat, float baseline) {
        // Draws the cell onto a print graphics context. The baseline is kept for the text position
        // methods, then the cell is skipped, hidden when zero, or drawn by the flag bits.
        this.baseline = baseline;

        // nicht sichtbare Zelle:
        if (cellStyle != null && !cellStyle.hasPermission(1)) {
            // A cell without permission 1 is printed only if its owner is a FormModel and the
            // top-level Form's page state has bit 2; otherwise it returns before any font is set.
            if (!(cellStyle.getOwner() instanceof FormModel)) {
                return;
            }

            Component parent = getParent();
            int state = 0;

            // Walks all ancestors; only a Form with no parent form decides the return.
            while (parent != null) {
                if (parent instanceof Form) {
                    state = ((Form) parent).getController().getPage().getState();
                    if (((Form) parent).getParentForm() == null) {
                        if (!Tools.hasFlag(state, 2)) {
                            return;
                        }
                    }
                }
                parent = parent.getParent();
            }
        }

        // Font setzen ...
        setupFont(g2d);

        // Split calculable values get bit 32, others lose it, so the bit follows the style on
        // every print.
        boolean zeroHidden = false;
        if (cellStyle instanceof CalculableField) {
            if (((CalculableField) cellStyle).isSplit()) {
                addFlags(32);
            } else {
                removeFlags(32);
            }
            // A calculable value of zero that is not split is not printed on this pass; the
            // flags stay as they are.
            if (cellStyle.getFormattedValue() != null
                && !Tools.hasFlag(getFlags(), 32)
                && cellStyle.getDoubleValue() == 0.0) {
                // A zero hides only the text: the white box and scaling are skipped too, but
                // resetGraphics still runs.
                zeroHidden = true;
            }
        }

        // PrintableComponent editors draw themselves; all other editors are drawn here. Both skip
        // cells with bit 128 and, while only a selection is printed, cells without bit 4096.
        if (component instanceof PrintableComponent) {
            if (!zeroHidden && !Tools.hasFlag(getFlags(), 128)
                && (!AppContext.getInstance().isPrintingSelection() || Tools.hasFlag(getFlags(), 4096))) {
                ((PrintableComponent) component).printField(g2d, this, pageFormat);
            }
        } else if (!zeroHidden && !Tools.hasFlag(getFlags(), 128)
                   && (!AppContext.getInstance().isPrintingSelection() ||
                       Tools.hasFlag(getFlags(), 4096))) {
            // Bit 256 squeezes the text horizontally and resetScale undoes it after drawing, so
            // the two must stay paired.
            if (Tools.hasFlag(getFlags(), 256)) {
                applyHorizontalScale(g2d);
            }
            // Bit 2048 first fills a white box under the text.
            if (Tools.hasFlag(getFlags(), 2048)) {
                drawCursorBox(g2d, this);
            }
            // Bit 1 aligns right: with bit 2 it uses spaced digits, with bit 16 per-character
            // drawing, else the whole string. Without bit 1, bit 2 centers spaced digits and
            // otherwise text starts at the left.
            if (Tools.hasFlag(getFlags(), 1)) {
                if (Tools.hasFlag(getFlags(), 2)) {
                    drawTextRightSpaced(g2d, getScaleX());
                } else if (Tools.hasFlag(getFlags(), 16)) {
                    drawTextRight(g2d);
                } else {
                    drawTextRightAligned(g2d);
                }
            } else if (Tools.hasFlag(getFlags(), 2)) {
                drawTextCenteredSpaced(g2d, getScaleX());
            } else {
                drawTextLeft(g2d);
            }
            if (Tools.hasFlag(getFlags(), 256)) {
                resetScale(g2d);
            }
        }
        // Returns color and font to black and the default font so the next cell starts from the
        // same state.
        resetGraphics(g2d);
    }

    /**
     * The highlight font wins when a highlight permission above 0 is configured, the cell has it
     * and the font exists. Otherwise a font key is used, then a font name. An explicit size
     * overrides any of them, and a style is applied only without a font key.
     */
    private void setupFont(Graphics2D g2d) {
        Font currentFont = FontSettings.getDefaultFont();

        if (cellStyle != null && FontSettings.getHighlightPermission() > 0
            && cellStyle.hasPermission(FontSettings.getHighlightPermission())
            && FontSettings.getHighlightFont() != null) {
            currentFont = FontSettings.getHighlightFont();
        } else if (getFontKey() != null) {
            currentFont = FontSettings.getFont(getFontKey());
            // A keyed font without its own size is brought to the default font size.
            if (getFontSize() == -1) {
                currentFont = currentFont.deriveFont(
                    (float) FontSettings.getDefaultFont().getSize());
            }
        } else if (getFontName() != null) {
            currentFont = new Font(getFontName(),
                                   FontSettings.getDefaultFont().getStyle(), FontSettings.getDefaultFont().getSize());
        }

        // The text color is set only when given; otherwise the color left by resetGraphics stays.
        if (getColor() != null) {
            g2d.setColor(getColor());
        }

        if (getFontSize() != -1) {
            currentFont = currentFont.deriveFont((float) getFontSize());
        }

        if (getFontStyle() != -1 && getFontKey() == null) {
            currentFont = currentFont.deriveFont(getFontStyle());
        }

        g2d.setFont(currentFont);
    }

    /**
     * Leaves the context as printCell expects for the next cell: black and the default font.
     */
    private void resetGraphics(Graphics2D g2d) {
        g2d.setColor(Color.BLACK);
        g2d.setFont(FontSettings.getDefaultFont());
    }

    @Override
    public void setFlagsValue(int flags) {
        this.flags = flags;
    }

    @Override
    public void addFlags(int flags) {
        // Sets bits without touching others. Example: flags 5 with 32 added gives 37; removing 4
        // from 37 gives 33.
        setFlagsValue(getFlags() | flags);
    }

    @Override
    public void removeFlags(int flags) {
        setFlagsValue(getFlags() & ~flags);
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public void setScaleX(double spacing) {
        // Stores the spacing read by the spaced drawing methods, not a scale factor.
        this.spacing = spacing;
    }

    @Override
    public double getScaleX() {
        return spacing;
    }

    @Override
    public void setBordered(boolean set) {
        this.bordered = set;
    }

    @Override
    public boolean isBordered() {
        return bordered;
    }

    @Override
    public String getTitle() {
        return text;
    }

    @Override
    public void setTitle(String text) {
        this.text = text;
    }

    /**
     * Setzt, ob die Komponente editierbar ist. Labels werden nicht fokussierbar.
     */
    @Override
    public void setPrintable(boolean printing) {
        // Despite the name, the argument is whether the editor may be edited. Labels and
        // ValueLabels only make this panel non-focusable and keep their state.
        if (component instanceof JLabel || component instanceof ValueLabel) {
            setFocusable(false);
            return;
        }

        // The Editable event may be vetoed; a veto applies the opposite editability to the same
        // component.
        try {
            AppContext.getInstance().fireVetoableChange(
                new PropertyChangeEvent(this, "Editable", null, new Boolean(printing)));

            if (component instanceof FormTextField) {
                ((FormTextField) component).setEditable(printing);
            } else
            if (component instanceof TextAreaField) {
                ((TextAreaField) component).getTextArea().setEditable(printing);
            } else
            if (component instanceof ChoiceField) {
                ((ChoiceField) component).setChoiceEditable(printing);
            } else
            if (component instanceof EditableField) {
                ((EditableField) component).setEditable(printing);
            } else {
                component.setEnabled(printing);
            }

        } catch (PropertyVetoException e1) {
            if (component instanceof FormTextField) {
                ((FormTextField) component).setEditable(!printing);
            } else if (component instanceof TextAreaField) {
                ((TextAreaField) component).getTextArea().setEditable(!printing);
            } else if (component instanceof ChoiceField) {
                ((ChoiceField) component).setChoiceEditable(!printing);
            } else if (component instanceof EditableField) {
                ((EditableField) component).setEditable(!printing);
            } else {
                component.setEnabled(!printing);
            }
        }

        // Editable editors get the shared FieldVerifier; read-only ones have it removed, so focus
        // can leave a read-only field freely.
        if (component instanceof FormTextField) {
            if (printing) {
                ((FormTextField) component).setInputVerifier(FieldVerifier.getInstance());
            } else {
                ((FormTextField) component).setInputVerifier(null);
            }
        } else if (component instanceof TextAreaField) {
            if (printing) {
                ((TextAreaField) component).getTextArea().setInputVerifier(FieldVerifier.getInstance());
            } else {
                ((TextAreaField) component).getTextArea().setInputVerifier(null);
            }
        } else if (component instanceof VerifiedField) {
            if (printing) {
                ((VerifiedField) component).setInputVerifier(FieldVerifier.getInstance());
            } else {
                ((VerifiedField) component).setInputVerifier(null);
            }
        } else if (component instanceof ChoiceField) {
            if (printing) {
                ((ChoiceField) component).setInputVerifier(FieldVerifier.getInstance());
            } else {
                ((ChoiceField) component).setInputVerifier(null);
            }
        } else if (component instanceof EditableField) {
            if (printing) {
                ((EditableField) component).setInputVerifier(FieldVerifier.getInstance());
            } else {
                ((EditableField) component).setInputVerifier(null);
            }
        }

        // the component stays focusable unless vetoed
        boolean focusable = true;

        // Focusability is always requested as true, so a veto makes the editor non-focusable.
        try {
            AppContext.getInstance().fireVetoableChange(
                new PropertyChangeEvent(this, "Focusable", null, new Boolean(focusable)));
            component.setFocusable(focusable);
        } catch (PropertyVetoException e) {
            component.setFocusable(!focusable);
        }
    }

    protected JComponent getJComponent() {
        return component;
    }

    /**
     * Setzt die Grenzen des Feldes. Scrollbalken behalten ihre bevorzugte Breite bzw. H&ouml;he.
     *
     * @param bounds Grenzen
     */
    @Override
    public void setFieldBounds(Rectangle bounds) {
        // Scroll bars keep their preferred thickness across the field; the given rectangle is
        // stored as it is for all other editors.
        if (component != null) {
            if (component instanceof TableScrollBar) {
                if (((TableScrollBar) component).getOrientation() == SwingConstants.VERTICAL) {
                    this.bounds = new Rectangle(bounds.x, bounds.y, new JScrollBar(SwingConstants.VERTICAL).getPreferredSize().width, bounds.height);
                } else {
                    this.bounds = new Rectangle(bounds.x, bounds.y, bounds.width, new JScrollBar(SwingConstants.HORIZONTAL).getPreferredSize().height);
                }
                return;
            }
        }
        this.bounds = bounds;
    }

    @Override
    public Rectangle getFieldBounds() {
        return bounds;
    }

    /**
     * Field bounds grown by the focus border's thickness minus 1 on each side, with y turned from
     * bottom edge to top edge. Example: bounds (10, 50, 80, 19) and thickness 3 give b = 2 and (8,
     * 30, 84, 23).
     */
    public Rectangle getInnerBounds() {
        Border border = getBorder();
        int b = 0;
        if (border != null && border instanceof FocusBorder) {
            b = ( (FocusBorder) border).getThickness() - 1;
        }
        return new Rectangle(bounds.x - b, bounds.y + 1 - bounds.height - b, bounds.width + 2 * b, bounds.height + 2 * b);
    }

    // //////// FormCellSpec //////////

    @Override
    public void setAlignment2(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public void setColor(Color color) {
        textColor = color;
    }

    @Override
    public Color getColor() {
        return textColor;
    }

    @Override
    public void setFontStyle(int style) {
        fontStyle = style;
    }

    @Override
    public int getFontStyle() {
        return fontStyle;
    }

    @Override
    public void setFontSize(int size) {
        fontSize = size;
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    @Override
    public void setFontName(String value) {
        fontName = value;
    }

    @Override
    public String getFontName() {
        return fontName;
    }

    @Override
    public void setFontKey(String key) {
        fontKey = key;
    }

    @Override
    public String getFontKey() {
        return fontKey;
    }

    @Override
    public void layoutComponent() {

        // Places and styles the editor for the current zoom; callers need field bounds and, for
        // visibility, the style in place first.
        TableCellComponent colCompo = (component instanceof TableCellComponent) ? (TableCellComponent) component : null;

        // In table layout, cell-style editors get their insets as an empty border and this panel
        // gets a FocusBorder, unless the Color event is vetoed, in which case the panel has no
        // border.
        if (useTableLayout && null != colCompo) {
            if (colCompo.usesCellBorder() && !isPropertyAllowed("Color")) {
                Insets insets = colCompo.getCellInsets();
                Border layoutBorder = null;

                // A zero inset on all sides leaves the editor with no border at all.
                if (null != insets && 0 != (insets.top | insets.left | insets.bottom | insets.right)) {
                    layoutBorder = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
                    component.setBorder(null);
                }

                component.setBorder(layoutBorder);

                if (!(getBorder() instanceof FocusBorder)) {
                    setBorder(new FocusBorder(focusModel));
                }
            } else {
                setBorder(null);
            }
        }

        // reset font

        component.setFont(getComponentFont());

        Rectangle innerBounds = getInnerBounds();
        // Size and position are scaled by the form's zoom. Example: zoom 1.5 turns height 23 into
        // 35 (34.5 rounded).
        int w = scaleToScreen(innerBounds.width);
        int h = scaleToScreen(innerBounds.height);
        // The thickness of a scroll bar is not zoomed, so it keeps its preferred size.
        if (component instanceof JScrollBar) {
            if (((JScrollBar) component).getOrientation() == SwingConstants.VERTICAL) {
                w = innerBounds.width;
            } else {
                h = innerBounds.height;
            }
        }
        int x = scaleToScreen(innerBounds.x);
        int y = scaleToScreen(innerBounds.y);

        // Hidden when a table cell component does not fit the scaled size, when the filter hides
        // the value, or when the style lacks permission 1 and the cell is not both sortable and
        // writable.
        boolean visible = (null == colCompo ? true : colCompo.fits(w, h)) && isValueVisible();

        if (cellStyle != null) {
            visible = visible && (cellStyle.hasPermission(1)
                                  || (isSortable() && !isReadOnly()));
        }

        // The editor fills the panel inside its border; the panel itself takes the zoomed bounds.
        Insets compIns = getInsets();
        component.setBounds(compIns.left, compIns.top,
            w - compIns.left - compIns.right, h - compIns.top - compIns.bottom);
        setBounds(x, y, w, h);
        setVisible(visible);

        // The decoration panel is created on first layout and moved to the parent's top layer,
        // then positioned against this panel.
        DecorationPanel fieldDecorator = getDecorationPanel();
        if (null != fieldDecorator && null != getParent()) {

            // set the correct layer and position
            getParent().add(fieldDecorator, PdfViewer.TOP_LAYER);

            // notify child
            fieldDecorator.attachTo(this);
        }
    }

    /**
     * Check if a veto cancels the property change.
     *
     * @param property
     * @return <b>true</b> if the property change was vetoed
     */
    private boolean isPropertyAllowed(String property) {
        // Returns true when the event was vetoed and false when it passed, which is the reverse of
        // what the name suggests.
        try {
            AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, property, null, null));
            return false;
        } catch (PropertyVetoException pve) {
            return true;
        }
    }

    /* ///////// Observer ///////// */

    @Override
    public void update(Observable observable, Object object)
    {
        // The style may notify from any thread, so value and appearance are refreshed on the event
        // thread; before an editor exists this does nothing.
        Tools.invokeInEventThread(
            new Runnable() {

                @Override
                public void run() {
                    if (component != null) {
                        refreshValue();
                        refreshAppearance();
                    }
                }
            });
    }

    // //////////////////////////////////////////////////////////////////
    /** See: FocusListener interface */
    // //////////////////////////////////////////////////////////////////

    @Override
    public void focusGained(FocusEvent e) {
        // Makes this the form's active cell and the application's active field, shows the row's
        // info and scrolls the panel into view.
        if (getParent() instanceof Form) {
            ( (Form) getParent()).setActiveCell(this);
        }
        bindInfoServices();
        AppContext.getInstance().setActiveField(this);
        scrollIntoView();

        // In table layout the focus model's listener refreshes colors, so it is done here only
        // without it.
        if (!useTableLayout) {
            refreshAppearance();
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (!useTableLayout) {
            refreshAppearance();
        }
        unbindInfoServices();
    }

    /**
     * Connect the info services to this class.
     */
    private void bindInfoServices() {
        // Each of the five row services shows its part of the row entry; cells not in a table
        // clear them all.
        PanelEntry panelEntry = findPanelEntry();
        if (panelEntry != null) {
            ( (RowInfoService) ServiceRegistry.lookup(RowInfoService.class)).show(panelEntry.getInfo());
            ( (RowHintService) ServiceRegistry.lookup(RowHintService.class)).show(panelEntry.getHint());
            ( (RowDetailService) ServiceRegistry.lookup(RowDetailService.class)).show(panelEntry.getDetail());
            ( (RowDataService) ServiceRegistry.lookup(RowDataService.class)).show(panelEntry.getData());
            ( (RowActionService) ServiceRegistry.lookup(RowActionService.class)).show(panelEntry.getActionInfo());
        } else {
            unbindInfoServices();
        }
    }

    /**
     * Disconnect the info services.
     */
    private void unbindInfoServices() {
        ( (RowInfoService) ServiceRegistry.lookup(RowInfoService.class)).show(null);
        ( (RowHintService) ServiceRegistry.lookup(RowHintService.class)).show(null);
        ( (RowDetailService) ServiceRegistry.lookup(RowDetailService.class)).show(null);
        ( (RowDataService) ServiceRegistry.lookup(RowDataService.class)).show(null);
        ( (RowActionService) ServiceRegistry.lookup(RowActionService.class)).show(null);
    }

    /**
     * Commits the editor value to the cell and returns whether it is valid.
     */
    @Override
    public boolean commitAndValidate() {

        // Cells without a style count as valid and nothing is written.
        boolean valueValid = true;

        if (cellStyle == null) {
            return true;
        }

        // fixed cells are not committed
        if (!cellStyle.isFixed()) {
            // The commit result decides validity; the form and root model are marked changed even
            // when the value is rejected.
            valueValid = cellStyle.commitValue(editorComponent.getEditorValue());
            if (getParent() != null) {
                ((Form) getParent()).getController().markChanged();
            }
            cellStyle.getRoot().setDirty(true);
        }

        // The editor stays dirty only when the commit was rejected; a business rule error does not
        // keep it dirty.
        if (component instanceof DirtyAware) {
            ((DirtyAware) component).setDirty(!valueValid);
        }

        // Example: a value that commits but breaks a business rule returns false with the editor
        // marked clean.
        if (valueValid && cellStyle.getBusinessRuleError() != null) {
            valueValid = false;
        }

        return valueValid;
    }

    /**
     * Shows the validation message.
     */
    @Override
    public void onValidationError() {
        showValidationMessage();
    }

    /**
     * Shows the validation message.
     */
    @Override
    public void onValidationWarning() {
        showValidationMessage();
    }

    /**
     * Simple message dialog to show the user that one of the hard rules has
     * been violated.
     */
    private void showValidationMessage() {

        // Shows nothing when the style is missing or reports no validation error.
        if (cellStyle == null) {
            return;
        }

        ValidationError error = cellStyle.getValidationError();
        if (error != null) {

            Object[] params = error.getParameters();

            if (params != null) {
                // Date parameters are replaced in place by text in the editor's date pattern
                // before the message is formatted.
                for (int i = 0; i < params.length; i++) {
                    if (params[i] instanceof CalendarDate) {
                        params[i] = formatDate((CalendarDate) params[i]);
                    }
                }
            }

            String title = Resources.getInstance().getString("_ValidationMsgTitle");
            String msg = Resources.getInstance().format(error.getMessageKey(), error.getParameters());
            Component compo = component;
            // For a DateChooser the dialog is placed against its inner field.
            if (compo instanceof DateChooser) {
                compo = ((DateChooser) compo).getChooserField();
            }
            MessageDialogs.getInstance().showMessage(compo, title, msg);
        }
    }

    /**
     * Scale a value (width or height) to the display limits.
     *
     * @param size the value to be scaled
     * @return the scaled value
     */
    public int scaleToScreen(int size) {
        // Example: zoom 1.5 and size 19 give 28.5, rounded to 29.
        return (int) Math.round(size * getScale());
    }

    public double getScale() {
        // Zoom of the parent Form, or 1.0 when the parent is not a Form.
        if (getParent() instanceof Form) {
            return ((Form) getParent()).getZoom();
        }
        return 1.0;
    }

    /**
     * Get the component's font as derived from the parent's font. If the parent provides no font, the configured form font is scaled.
     *
     * @return the font to use
     */
    protected Font getComponentFont() {
        Font font = null;
        // A font set on the parent FormPanel is used as it is; otherwise the configured form text
        // font is scaled by the zoom, e.g. 12 at zoom 1.5 gives 18.
        if (getParent() instanceof FormPanel) {
            font = ((FormPanel) getParent()).getFont();
        }
        if (font == null) {
            font = UiSettings.getInstance().getFont("font.text.form");
            font = font.deriveFont((float) font.getSize() * (float) getScale());
        }
        return font;
    }

    /**
     * Switches the mode, marks the root model dirty and recolors the editor.
     */
    private void toggleAutoManual() {
        cellStyle.switchAutoManual();
        cellStyle.getRoot().setDirty(true);
        refreshAppearance();
    }

    /**
     * Transfers the cell's value to the component.
     */
    private void refreshValue() {

        if (cellStyle == null) {
            return;
        }

        // Nothing here resets the flag except the last statement, so every branch must fall
        // through to it.
        if (updating) {
            return;
        }
        updating = true;

        // Wert holen
        Object value = null;

        if (cellStyle != null) {
            value = cellStyle.getObjectValue();
        }

        // The cell's object value is handed to the editor by type; the casts assume the style
        // returns a String for text areas and a Date for date editors.
        if (component instanceof FormattedField) {
            ((FormattedField) component).setObjectValue(value);
        } else if (component instanceof TextAreaField) {
            ((TextAreaField) component).getTextArea().setTextValue((String) value);
        } else if (component instanceof DateChooser) {
            ((DateChooser) component).setChooserDate((Date) value);
        } else if (component instanceof DatePicker) {
            ((DatePicker) component).setPickerDate((Date) value);
        } else if (component instanceof DateField) {
            ((DateField) component).setFieldDate((Date) value);
        } else if (component instanceof DateSpinner) {
            ((DateSpinner) component).setSpinnerDate((Date) value);
        } else if (component instanceof TextDisplay) {
            if (cellStyle != null) {
                // A TextDisplay shows strings directly, doubles in the style's formatted form, and
                // dates in the field's date style or the medium format; a null date shows as an
                // empty text.
                if ((value instanceof String) || (value == null)) {
                    ((TextDisplay) component).setDisplayText((String) value);
                } else if (value instanceof Double) {
                    ((TextDisplay) component).setDisplayText(cellStyle.getFormattedValue());
                } else if (value instanceof Date) {
                    DateFormat format;
                    if (component instanceof PredefinedField) {
                        format = AppContext.getInstance().getDateFormats().getDateFormat(
                            ((PredefinedField) component).getDateStyle());
                    } else {
                        format = AppContext.getInstance().getDateFormats().getDateFormat(
                            DateFormat.MEDIUM);
                    }
                    CalendarDate date = cellStyle.getDateValue();
                    if (date != null) {
                        ((TextDisplay) component).setDisplayText(format.format(date.getTime()));
                    } else {
                        ((TextDisplay) component).setDisplayText("");
                    }
                }
            }
        }
        else if (component instanceof FormComboBox) {
            FormComboBox combo = (FormComboBox) component;
            // An indexed combo selects by the numeric value, truncated to int; others select by
            // text.
            if (combo.isIndexed()) {
                combo.selectIndex( (int) cellStyle.getDoubleValue());
            }
            else {
                combo.selectText((String) value);
            }
        } else if (component instanceof FormCheckBox) {
            // A check box is checked only for exactly 1.0; null unchecks it.
            if (value != null) {
                ((FormCheckBox) component).setChecked(((Double) value).doubleValue() == 1.0);
            } else {
                ((FormCheckBox) component).setChecked(false);
            }
        } else if (component instanceof ValueLabel) {
            // A null value leaves a ValueLabel showing its previous content.
            if (value != null) {
                ((ValueLabel) component).setCompositeValue((CompositeValue) value);
            }
        }

        updating = false;
    }

    /**
     * apply the appearance (colour, etc) to the fields component/content. The appearance is based on properties of the cell style passed to the FieldPanel.
     */
    private void refreshAppearance() {

        // Without a style only icon buttons and, outside table layout, labels are updated.
        if (cellStyle == null) {
            // Icon buttons with both icons show the rollover icon while focused and the default
            // icon otherwise.
            if (component instanceof IconButton) {
                if (((IconButton) component).getDefaultIcon() != null && ((IconButton) component).getRolloverIcon() != null) {
                    if (component.hasFocus()) {
                        ((IconButton) component).setIcon(((IconButton) component).getRolloverIcon());
                    } else {
                        ((IconButton) component).setIcon(((IconButton) component).getDefaultIcon());
                    }
                }
            } else if (component instanceof IconButton) {
                ((IconButton) component).setEnabled(cellStyle.hasPermission(2));
            }

            if (!useTableLayout && component instanceof FormLabel) {
                applyColors(component, cellStyle, focusModel.isFocused());
            }
            return;
        }

        // Focused: the marked icon when the cell is marked, else the rollover icon. Unfocused: the
        // grey icon with the marked overlay when marked, else the default icon. The overlay is
        // cleared whenever the cell is not marked.
        if (component instanceof StateButton) {
            StateButton f = (StateButton) component;
            if (component.hasFocus()) {
                if (cellStyle.isMarked()) {
                    f.setIcon(f.getMarkedIcon());
                    f.setOverlayIcon(f.getMarkedIcon());
                } else {
                    f.setIcon(f.getRolloverIcon());
                    f.setOverlayIcon((ImageIcon) null);
                }
            } else {
                if (cellStyle.isMarked()) {
                    f.setIcon(f.getGreyIcon()); // grey icon
                    f.setOverlayIcon(f.getMarkedIcon());
                } else {
                    f.setIcon(f.getDefaultIcon()); // default unselected
                    f.setOverlayIcon((ImageIcon) null);
                }
            }
        }

        // Image buttons show their rollover icon only while focused.
        if (component instanceof ImageButton) {
            if (component.hasFocus()) {
                ((ImageButton) component).setIcon(((ImageButton) component).getRolloverIcon());
                ((ImageButton) component).setRolloverIcon(((ImageButton) component).getRolloverIcon());
            } else {
                ((ImageButton) component).setIcon(((ImageButton) component).getDefaultIcon());
                ((ImageButton) component).setRolloverIcon(((ImageButton) component).getRolloverIcon());
            }
        }

        // Lockable editors follow the style's lock state on each refresh.
        if (cellStyle != null && component instanceof Lockable) {
            ((Lockable) component).setLocked(cellStyle.isLocked());
        }

        if (cellStyle != null) {
            // Visible with permission 1, or when sortable and writable; editable only with
            // permission 2.
            setVisible(cellStyle.hasPermission(1)
                       || (isSortable() && !isReadOnly()));
            setPrintable(cellStyle.hasPermission(2));

            // A focused text editor without permission 2 hides its caret.
            if (component.hasFocus() && (component instanceof JTextComponent)) {
                if (cellStyle.hasPermission(2)) {
                    ((JTextComponent) component).getCaret().setVisible(true);
                } else {
                    ((JTextComponent) component).getCaret().setVisible(false);
                }
            }

        } else if (component instanceof JButton) {
            setPrintable(true);
        }

        // Outside table layout colors are applied unless Color is vetoed. A veto still colors
        // predefined fields and labels, but gives other editors black on white, non-opaque and
        // without border.
        if (!useTableLayout) {
            try {
                AppContext.getInstance().fireVetoableChange(
                    new PropertyChangeEvent(this, "Color", null, null));
                applyColors(component, cellStyle, component.hasFocus());
            } catch (PropertyVetoException e) {

                if (component instanceof PredefinedField || component instanceof PredefinedLabel) {
                    applyColors(component, cellStyle, component.hasFocus());
                } else {
                    if (component instanceof DateField) {

                        ((DateField) component).getEditorField().setForeground(
                            Color.BLACK);

                        ((DateField) component).getEditorField().setBackground(
                            Color.WHITE);

                        ((DateField) component).getEditorField().setOpaque(
                            false);

                        ((DateField) component).getEditorField().setBorder(
                            null);
                    } else {

                        component.setForeground(Color.BLACK);
                        component.setBackground(Color.WHITE);
                        component.setOpaque(false);
                        component.setBorder(null);
                    }
                }
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // A veto of the Visible event applies the opposite visibility.
        try {
            AppContext.getInstance().fireVetoableChange(
                new PropertyChangeEvent(this, "Visible", null, new Boolean(visible)));
            super.setVisible(visible);
        } catch (PropertyVetoException e) {
            super.setVisible(!visible);
        }
    }

    /**
     * update the components colors based on the component, the associated cell style, and the current focus state.
     */
    public static void applyColors(Component component, CellStyle cellStyle,
                                   boolean isFocused) {

        // Hintergrundfarbe bestimmen
        String tmpStrBg = null;

        // Chooses background and foreground color keys from the component type, the style's
        // auto/manual mode and focus, then reads the colors from UiSettings. Focus coloring
        // applies only outside table layout.
        if ( ( (isFocused) && !useTableLayout)) {
            if (cellStyle != null) {
                if (!cellStyle.isAutoManual()) {
                    tmpStrBg = "color.bg.field.focus";
                } else {
                    if (cellStyle.isManual()) {
                        tmpStrBg = "color.bg.field.focus";
                    } else {
                        tmpStrBg = "color.bg.field.automan.focus";
                    }
                }
            } else {
                tmpStrBg = "color.bg.field.focus";
            }
        } else {
            // Predefined fields and labels keep their background; labels use the label color;
            // auto/manual cells use the manual or automatic variant; other cells use manual or
            // automatic by the style.
            if ((component instanceof PredefinedField)
                || (component instanceof PredefinedLabel)) {
                tmpStrBg = null;
            } else if (component instanceof FormLabel) {
                tmpStrBg = "color.bg.label";
            } else if (cellStyle != null && cellStyle.isAutoManual()) {
                if (cellStyle != null) {

                    if (cellStyle.isManual()) {
                        tmpStrBg = "color.bg.field.man";
                    } else {
                        tmpStrBg = "color.bg.field.automan";
                    }
                }
            } else if (cellStyle != null && cellStyle.isManual()) {
                tmpStrBg = "color.bg.field.man";
            } else {
                tmpStrBg = "color.bg.field.auto";
            }
        }

        // A text area field is colored through its inner text area, not its wrapper.
        if (tmpStrBg != null) {
            if (component instanceof TextAreaField) {
                ((TextAreaField) component).getTextArea().setBackground(UiSettings.getInstance().getColor(tmpStrBg));
            } else {
                component.setBackground(UiSettings.getInstance().getColor(tmpStrBg));
            }
        }

        // Vordergrundfarbe bestimmen

        tmpStrBg = null;

        // Foreground precedence: auto/manual cells first, then predefined, then labels. Other
        // cells use the automatic color only when not manual, of datatype 3 or 4 and not a
        // reference combo; all remaining cases use the manual color.
        if (cellStyle != null && cellStyle.isAutoManual()) {
            tmpStrBg = "color.fg.field.automan";
        } else if ( ( (component instanceof PredefinedField) ||
                     (component instanceof PredefinedLabel))) {
            tmpStrBg = "color.fg.field.predef";
        } else if ( (component instanceof FormLabel)) {
            tmpStrBg = "color.fg.label";
        } else {
            if (cellStyle != null && !cellStyle.isManual() &&
                ( (cellStyle.getDatatype() == 3) ||
                 (cellStyle.getDatatype() == 4))) {
                if ( !(component instanceof ReferenceComboBox)) {
                    tmpStrBg = "color.fg.field.auto";
                } else {
                    tmpStrBg = "color.fg.field.man";
                }
            } else {
                tmpStrBg = "color.fg.field.man";
            }
        }

        if (tmpStrBg != null) {
            if (component instanceof TextAreaField) {
                ((TextAreaField) component).getTextArea().setForeground(UiSettings.getInstance().getColor(tmpStrBg));
            } else {
                // A disabled reference combo gets the color as disabled text color of its editor,
                // since its foreground would not show.
                if ( (component instanceof ReferenceComboBox) && !component.isEnabled()) {
                    ( (JTextComponent) ( (ReferenceComboBox) component).getEditor().getEditorComponent()).setDisabledTextColor(UiSettings.getInstance().getColor(tmpStrBg));
                } else {
                    component.setForeground(UiSettings.getInstance().getColor(tmpStrBg));
                }
            }
        }
    }

    /**
     * scroll the current component into visible area if there's a parent scrollable pane.
     */
    private void scrollIntoView() {

        // Scrolls the nearest FormScrollPane by the smallest shift that shows the whole panel plus
        // a 10 pixel margin, and returns when it is already fully visible.
        FormScrollPane ancestor
            =
            (FormScrollPane) SwingUtilities.getAncestorOfClass(FormScrollPane.class, this);
        if (ancestor != null) {

            Rectangle r1 = ancestor.getViewport().getViewRect();
            Rectangle r2 = getBounds();

            // no need to scroll if the component is completely inside the viewport
            if (r1.contains(r2)) {
                return;
            }

            int off = 10; // pixel

            // scroll (move up) if a part of the component is below the visible area
            // that is, our bottom limit is below the viewport's bottom limit
            if (r2.y + r2.height > r1.y + r1.height) {
                // Example: view (0, 0, 400, 300) and panel at y 280 with height 40: bottom 320
                // exceeds 300, so y becomes 320 - 300 + 10 = 30.
                r1.y += (r2.y + r2.height) - (r1.y + r1.height) +
                    off;
            }

            // scroll (move down) if a part of the component is above the visible area
            else if (r2.y < r1.y) {
                // When the panel is above the view, its top goes 10 pixels below the view's top.
                r1.y = r2.y - off;
            }

            // scroll (move left) if a part of the component is right of the visible area
            // that is, our right limit is over the viewport's right limit
            if (r2.x + r2.width > r1.x + r1.width) {
                // The same rules apply horizontally; a panel wider than the view ends up
                // left-aligned.
                r1.x += (r2.x + r2.width) - (r1.x + r1.width) +
                    off;
            }

            // scroll (move right) if a part of the component is left of the visible area
            if (r2.x < r1.x) {
                r1.x = r2.x - off;
            }

            ancestor.getViewport().setViewPosition(
                new Point(r1.x, r1.y));
        }
    }

    /**
     * Nearest Form among all ancestors, or null when there is none.
     */
    public Form getForm() {
        Form formParent = null;
        Container parent = this.getParent();
        while (parent != null) {
            if (parent instanceof Form) {
                formParent = (Form) parent;
                return formParent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Searches the form's children from last to first for a RowFieldPanel with the same table
     * layout and asks it for the entry; the form must be a FormPanel. Without a table or form it
     * returns null.
     */
    public PanelEntry findPanelEntry() {
        PanelEntry panelEntry = null;
        Form form = getForm();
        if (form != null && tableModel != null) {
            FormPanel formPanel = (FormPanel) form;
            for (int index = formPanel.getComponentCount() - 1; index >= 0; index--) {
                Component currComponent = formPanel.getComponent(index);
                if (currComponent instanceof RowFieldPanel) {
                    RowFieldPanel rowComponent = (RowFieldPanel) currComponent;
                    if (rowComponent.getLayoutInfo() == tableModel) {
                        return rowComponent.findPanelEntry();
                    }
                }
            }
        }
        return panelEntry;
    }

    /**
     * Returns null for non-focusable editors or cells without a style. In table layout the row
     * entry's menu is reused and extended; otherwise a new menu is built.
     */
    private FormPopupMenu createPopupMenu() {
        if (!component.isFocusable() || cellStyle == null) {
            return null;
        }

        FormPopupMenu popup = null;

        if (useTableLayout && tableModel != null) {
            PanelEntry rowEntry = findPanelEntry();
            if (rowEntry != null) {
                popup = rowEntry.getPopupMenu();
                popup.addSeparator();
            }
        }
        if (popup == null) {
            popup = new FormPopupMenu();
        }

        // add available cell actions to menu
        Action actions[] = cellStyle.getActions();
        // Order: cell actions, auto/manual switch, calculator, table dialog, double click action,
        // then the guidance item last.
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                popup.add(new ActionMenuItem(actions[i]));
            }
            popup.addSeparator();
        }

        if (cellStyle.isAutoManual()) {
            popup.add(new ActionMenuItem(getAutoManualAction()));
        }

        // The calculator is offered only for manual calculable cells that are not spin fields or
        // reference combos.
        if (cellStyle instanceof CalculableField) {
            if (cellStyle.isManual() &&
                !(component instanceof SpinField) &&
                !(component instanceof ReferenceComboBox)) {
                popup.add(new ActionMenuItem(getCalculatorAction()));
            }
        }

        // The table dialog item needs a manual table cell outside table layout, and is also
        // omitted when getTableDialogAction returns null.
        if (cellStyle instanceof TableCellStyle) {
            if (cellStyle.isManual() && !useTableLayout) {
                if (getTableDialogAction() != null) {
                    popup.add(new ActionMenuItem(getTableDialogAction()));
                }
            }
        }

        if (getDescription() != null) {
            popup.add(new ActionMenuItem(getDoubleClickAction()));
        }

        // A separator before the last item is added only when the menu does not already end with
        // one.
        if (popup.getComponentCount() > 0) {
            Component lastActionComp = popup.getComponent(popup.getComponentCount() - 1);
            if (lastActionComp != null && !(lastActionComp instanceof JPopupMenu.Separator)) {
                popup.addSeparator();
            }
        }

        popup.add(getWegleitungAction());

        return popup;
    }

    /**
     * Built once and reused; it toggles the cell like a double click on an auto/manual cell.
     */
    private LocalizedAction getAutoManualAction() {
        if (autoManualAction == null) {
            autoManualAction = new LocalizedAction(
                "_statusAutoManuellUmschalten",
                "_statusAutoManuellUmschaltenToolTip") {

                public void execute(ActionEvent e) {
                    toggleAutoManual();
                }
            };
        }
        return autoManualAction;
    }

    private LocalizedAction getCalculatorAction() {
        if (calculatorAction == null) {
            calculatorAction = new LocalizedAction(
                "_calculator",
                "_calculatorToolTip") {

                public void execute(ActionEvent e) {
                    ResultHolder holder = new ResultHolder();
                    Component temp = component;
                    // Walks up to the enclosing ApplicationFrame, which the editor must have as an
                    // ancestor, to own the modal calculator.
                    while ( ! (temp instanceof ApplicationFrame)) {
                        temp = temp.getParent();
                    }
                    CalculatorDialog calculator = new CalculatorDialog(
                        (ApplicationFrame)temp, holder, true);
                    calculator.showDialog();
                    // Only text editors receive the result, fully selected and marked dirty so a
                    // later commit picks it up.
                    if (holder.getResult() != null && editorComponent instanceof JTextComponent) {
                        ((JTextComponent) editorComponent).setText(
                            calculator.getResultText());
                        ((JTextComponent) editorComponent).selectAll();
                        if (editorComponent instanceof DirtyAware) {
                            ((DirtyAware) editorComponent).setDirty(true);
                        }
                    }
                }
            };
        }

        // The F11 accelerator is set again on every call, including for the cached action.
        calculatorAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F11, 0));

        return calculatorAction;
    }

    private LocalizedAction getTableDialogAction() {
        // Table layout never offers the dialog.
        if (useTableLayout) {
            return null;
        }
        if (tableDialogAction == null) {
            if (cellStyle != null && cellStyle instanceof TableCellStyle) {
                // The lookup id comes from the table layout owning the cell's row; the action is
                // created only when the editor registry has an editor with a form for it.
                String lkpId = ( (CellLayout) cellStyle.getOwner().getOwner()).getLookupId();
                if (lkpId != null) {
                    EditorContext ed = cellStyle.getRoot().getEditorRegistry().getEditor(lkpId);
                    if (ed != null && ed.getEditorForm() != null) {
                        tableDialogAction = new LocalizedAction("_tableDialogAction", "_tableDialogActionToolTip") {
                            public void execute(ActionEvent e) {
                                // The parent must be a Form when the action runs; it supplies the
                                // page model, selection and controller for the two dialog
                                // contexts.
                                Form actForm = (Form) getParent();
                                DialogContext tableDialogCtx = new DialogContext(1, actForm.getController().getPage().getPageModel(), actForm.getSelection());
                                DialogContext formDialogCtx = new DialogContext(0, AppContext.getInstance().getDialogManager().getContext(3), (CellLayout) cellStyle.getOwner().getOwner(), actForm);
                                AppContext.getInstance().getDialogManager().openDialog(tableDialogCtx, formDialogCtx);
                            }
                        };
                    }
                }
            }
        }
        return tableDialogAction;
    }

    /**
     * Title and tooltip are captured at first use; fireActionEvent then passes the cell to the
     * form.
     */
    private LocalizedAction getDoubleClickAction() {
        if (doubleClickAction == null) {
            doubleClickAction = new LocalizedAction(getDescription(), getTooltip()) {

                public void execute(ActionEvent e) {
                    fireActionEvent(FieldPanel.this);
                }
            };
        }
        return doubleClickAction;
    }

    /**
     * Built once with the guidance image and an F1 accelerator.
     */
    private ComponentAction getWegleitungAction() {
        if (wegleitungAction == null) {
            wegleitungAction = new GClosure11(this, "_menuItemWegleitung", "_menuItemWegleitungToolTip",
                new ImageIcon(Images.getInstance().getImage("wegleitung.gif")));

            wegleitungAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        }

        return wegleitungAction;
    }

    private String formatDate(CalendarDate date) {

        String formatterPattern = null;

        // A date edit component's custom format or a picker's pattern is used when present;
        // otherwise the medium date format. A null date gives an empty text.
        if (editorComponent instanceof JDateEditComponent) {
            formatterPattern = ((JDateEditComponent) editorComponent).getCustomDateFormat();
        } else if (editorComponent instanceof DatePicker) {
            formatterPattern = ((DatePicker) editorComponent).getDatePattern();
        }

        if (formatterPattern != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatterPattern);
            if (date != null) {
                return dateFormat.format(date.getTime());
            }
        } else {
            DateFormat format = AppContext.getInstance().getDateFormats().getDateFormat(DateFormat.MEDIUM);
            if (date != null) {
                return format.format(date.getTime());
            }
        }

        return "";
    }

    // /////////////////////////////////////////////////////////////////////
    /** See: FormCellSpec interface. */
    // /////////////////////////////////////////////////////////////////////

    protected float getTextX() {
        // Left edge of the text in print units: field x divided by 1.3 and by xScale, so after the
        // graphics is scaled by xScale the text starts at the unscaled position. Example: x 130
        // and xScale 0.8 give 125, drawn at 100.
        return (getFieldBounds().x / 1.3f) / (float) xScale;
    }

    /**
     * Baseline of the text in print coordinates.
     *
     * @param g2d Graphics2D
     * @return float
     */
    private float getTextBaseline(Graphics g2d) {
        // The bottom edge plus baseline, less the font descent, all divided by 1.3.
        int desc = g2d.getFontMetrics().getDescent();
        return (getFieldBounds().y + baseline) / (float) 1.3 - desc /
            (float) 1.3;

    }

    /**
     * Top edge of the field in print units, used as the corner of the white box.
     */
    protected float getTextY() {
        return (getFieldBounds().y - getFieldBounds().height + 1 + baseline) /
            (float) 1.3;
    }

    /**
     * Prints the cell id of the field.
     *
     * @param g2d Graphics2D
     */
    private void drawValue(Graphics2D g2d) {
        // Draws the cell id, not its value.
        if (cellStyle != null) {
            g2d.drawString(cellStyle.getCellId(),
                           getTextX(),
                           getTextBaseline(g2d));
        }
    }

    /**
     * Get a display text for the cell as it should be shown.
     *
     * @return the display text, a blank if there is none
     */
    protected String getDisplayText()
    {
        // Text that printCell draws: a TextDisplay's text when there is no style, otherwise a text
        // chosen by editor type. An empty or null result becomes a single blank, so the width
        // measurements always get a string.
        String text = null;
        if (cellStyle == null && component instanceof TextDisplay) {
            text = ((TextDisplay) component).getText();
        } else if (cellStyle != null) {
            // Check boxes print the checked text only for exactly 1.0.
            if (component instanceof FormCheckBox) {
                if (cellStyle.getDoubleValue() == 1.0) {
                    text = Resources.getInstance().getString("_cbCheckedText");
                } else {
                    text = Resources.getInstance().getString("_cbUncheckedText");
                }
            } else
            if (component instanceof FlagLabel) {
                // Flag labels print an asterisk when the cell is marked and nothing otherwise.
                if (cellStyle.isMarked()) {
                    text = "*";
                }
            } else if (component instanceof JDateEditComponent || component instanceof DatePicker) {
                text = formatDate(cellStyle.getDateValue());
            } else
            if (component instanceof ReferenceComboBox) {
                // An indexed reference combo is first set to the cell's index, which changes its
                // selection, and the selected item is then formatted for printing.
                FormComboBox comboBox = (FormComboBox) component;

                if (comboBox.isIndexed()) {
                    comboBox.selectIndex( (int) cellStyle.getDoubleValue());

                    if (comboBox.getSelectedItem() instanceof ComboItem) {
                        text = ComboItemFormatter.format( (ComboItem) comboBox.getSelectedItem(), comboBox.getDisplayMode());
                    } else {
                        text = (String) comboBox.getSelectedItem().toString();
                    }
                } else {
                    text = (String) ( (FormComboBox) component).getTextValue();
                }
            } else {
                text = cellStyle.getFormattedValue();
            }
        }

        // an empty text is replaced by a blank
        if (text == null || text.length() == 0) {
            text = " ";
        }

        return text;
    }

    /**
     * Draws the cell's text right-aligned to the textField position.
     *
     * @param g2d Graphics2D
     */
    private void drawTextRight(Graphics2D g2d) {
        // Starts at the right edge, minus padding, and walks the text from last to first
        // character, moving left by each drawn character's width; with bit 256 the edge is divided
        // by xScale as in getTextX.
        float x;
        if (Tools.hasFlag(getFlags(), 256)) {
            x = ( (float) getFieldBounds().x + getFieldBounds().width) / (float) 1.3 /
                (float) xScale - getTextPadding();
        } else {
            x = ( (float) getFieldBounds().x + getFieldBounds().width) / (float) 1.3 -
                getTextPadding();
        }
        String s = getDisplayText();

        for (int i = s.length() - 1; i >= 0; i--) {

            boolean draw = false;
            String sign = s.substring(i, i + 1);

            // For calculable cells only digits, minus and point are drawn; an apostrophe moves
            // left by half a blank's width and other characters are dropped. Example: "1'234.50"
            // prints its digits with a narrow gap before 234.
            if (cellStyle instanceof CalculableField) {
                if (sign.equals("'")) {
                    // fuer die Tausender-Stellen-Trenner
                    x -=
                        (float) g2d.getFontMetrics().getStringBounds(" ", g2d).getWidth() /
                        2;
                } else if (sign.compareTo("0") >= 0 &&
                           sign.compareTo("9") <= 0 ||
                           sign.equals("-") ||
                           sign.equals(".")) {
                    draw = true;
                }
            } else if (cellStyle instanceof TextCell
                       && Tools.hasFlag(getFlags(), 8)) {

                if (sign.compareTo("0") >= 0 && sign.compareTo("9") <= 0) {
                    draw = true;
                }

            } else if (Tools.hasFlag(getFlags(), 8)) {

                if (sign.compareTo("0") >= 0 && sign.compareTo("9") <= 0) {
                    draw = true;
                }

            } else {
                draw = true;
            }

            if (draw) {
                x -= (float) g2d.getFontMetrics().getStringBounds(sign, g2d).getWidth();
                g2d.drawString(sign, x, getTextBaseline(g2d));

            }

        }
    }

    /**
     * Draws digits right-aligned with spacing midway between two digits.
     *
     * @param g2d Graphics2D
     * @param spacing double
     */
    private void drawTextRightSpaced(Graphics2D g2d, double spacing) {
        // Each drawn character is centered in its own slot of spacing / 1.3, filled from the right
        // edge; with bit 8 only digits (and minus for calculable cells) take a slot.
        double x = getFieldBounds().x / 1.3 + getFieldBounds().width / 1.3;
        String s = getDisplayText();

        for (int i = s.length() - 1; i >= 0; i--) {
            boolean draw = false;
            String sign = s.substring(i, i + 1);

            if (cellStyle instanceof CalculableField && Tools.hasFlag(getFlags(), 8)) {
                if (sign.compareTo("0") >= 0 && sign.compareTo("9") <= 0 || sign.equals("-")) {
                    draw = true;
                }
            } else if (cellStyle instanceof TextCell
                       && Tools.hasFlag(getFlags(), 8)) {

                if (sign.compareTo("0") >= 0 && sign.compareTo("9") <= 0) {
                    draw = true;
                }

            } else if (Tools.hasFlag(getFlags(), 8)) {

                if (sign.compareTo("0") >= 0 && sign.compareTo("9") <= 0) {
                    draw = true;
                }

            } else {
                draw = true;
            }

            if (draw) {
                g2d.drawString(sign,
                               (float) (x - spacing / 1.3 / 2 -
                                        (float) g2d.getFontMetrics().
                                        getStringBounds(sign, g2d).
                                        getWidth() / 2),
                               getTextBaseline(g2d));

                // Only drawn characters move x, so dropped characters leave no gap.
                x -= spacing / 1.3;
            }
        }
    }

    /**
     * Draws digits centered with spacing midway between two digits.
     *
     * @param g2d Graphics2D
     * @param spacing double
     */
    private void drawTextCenteredSpaced(Graphics2D g2d, double spacing) {
        // Same slotting as drawTextRightSpaced but filled from the left edge to the right.
        double x = getFieldBounds().x / 1.3;
        float offset = 0;
        String s = getDisplayText();

        for (int i = 0; i < s.length(); i++) {
            boolean draw = false;
            String sign = s.substring(i, i + 1);

            if (cellStyle instanceof CalculableField && Tools.hasFlag(getFlags(), 8)) {
                if (sign.compareTo("0") >= 0 && sign.compareTo("9") <= 0 || sign.equals("-")) {
                    draw = true;
                }
            } else if (cellStyle instanceof TextCell
                       && Tools.hasFlag(getFlags(), 8)) {

                if (sign.compareTo("0") >= 0 && sign.compareTo("9") <= 0) {
                    draw = true;
                }

            } else if (Tools.hasFlag(getFlags(), 8)) {

                if (sign.compareTo("0") >= 0 && sign.compareTo("9") <= 0) {
                    draw = true;
                }

            } else {
                draw = true;
            }

            if (draw) {
                g2d.drawString(sign,
                               (float) (x + spacing / 1.3 / 2 -
                                        (float) g2d.getFontMetrics().
                                        getStringBounds(sign, g2d).
                                        getWidth() / 2),
                               getTextBaseline(g2d));
                x += spacing / 1.3;
            }
        }
    }

    /**
     * Draws a white box for the field.
     *
     * @param g2d Graphics2D
     */
    private void drawCursorBox(Graphics2D g2d, FieldPanel field) {
        // Fills a white rectangle under the text, or draws only a line when the field is 1 high,
        // then restores the previous color.
        Color c = g2d.getColor();
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(.5f));
        int x = (int) field.getTextX();
        int y = (int) field.getTextY();
        int width = (int) ( (field.getFieldBounds().width -
                             1) / 1.3 / (float) xScale);
        int height = (int) (field.getFieldBounds().height / 1.3);

        if (field.getFieldBounds().height == 1) {
            g2d.drawLine(x, y, x + width, y);
        } else {
            g2d.drawRect(x, y, width, height);
            g2d.fillRect(x, y, width, height);
        }

        g2d.setColor(c);
    }

    /**
     * Zeichnet den Text h&ouml;chstens so breit wie das zur Verf&uuml;gung stehende Feld.
     *
     * @param g2d Graphics2D
     */
    private void applyHorizontalScale(Graphics2D g2d) {

        // A nonzero factor from setScaleY is used as it is. With 0, text wider than the field is
        // squeezed to fit. Example: field 130 wide gives 100; text 118 plus padding 2 gives 120,
        // so xScale is 0.833 and the inverse 1.2.
        double scale = getScaleY();

        if (scale == 0) {
            double width = g2d.getFontMetrics().getStringBounds(
                getDisplayText(), g2d).getWidth() + getTextPadding();

            double defaultWidth = getFieldBounds().width / 1.3;

            // Text that fits keeps the factor left by the last resetScale, which is 1.
            if (width > defaultWidth) {
                xScale = defaultWidth / width;
                inverseXScale = width / defaultWidth;
            }
        } else {
            xScale = scale;
            inverseXScale = 1 / scale;
        }

        g2d.scale(xScale, 1);
    }

    /**
     * reset the scale to be used.
     *
     * @param g2d Graphics2D
     */
    private void resetScale(Graphics2D g2d) {

        // Multiplies by the stored inverse so the graphics returns to its unscaled state, then
        // forgets the factor.
        g2d.scale(inverseXScale, 1);
        xScale = 1;
        inverseXScale = 1;
    }

    /**
     * Text starts at the left edge plus the padding.
     */
    protected void drawTextLeft(Graphics2D g2d) {
        g2d.drawString(getDisplayText(),
                       getTextX() + getTextPadding(),
                       getTextBaseline(g2d));
    }

    /**
     * The whole string ends at the right edge, with the padding kept to its right.
     */
    protected void drawTextRightAligned(Graphics2D g2d) {
        String text = getDisplayText();
        float width =
            (float) g2d.getFontMetrics().getStringBounds(text, g2d).getWidth()
            + getTextPadding();

        float x;
        if (Tools.hasFlag(getFlags(), 256)) {
            x = ( (float) getFieldBounds().x + getFieldBounds().width) / (float) 1.3 /
                (float) xScale - width;
        } else {
            x = ( (float) getFieldBounds().x + getFieldBounds().width) / (float) 1.3 - width;
        }
        g2d.drawString(text, x, getTextBaseline(g2d));
    }

    @Override
    public void setScaleY(double d) {
        // Stores the horizontal print factor read by applyHorizontalScale; 0 means fit to width.
        scaleX = d;
    }

    @Override
    public double getScaleY() {
        return scaleX;
    }


    @Override
    public void setDescription(String description) {
        this.actionTitle = description;
    }

    @Override
    public String getDescription() {
        return actionTitle;
    }


    @Override
    public void setTooltip(String tooltip) {
        this.actionToolTip = tooltip;
    }

    @Override
    public String getTooltip() {
        return actionToolTip;
    }

    /**
     * Helper method to check whether the parent is a form and if this field is clickable.
     *
     * @param source The FormCellSpec that wants to gain focus
     */
    private void fireFocusGained(FormCellSpec source) {
        // Selects the cell in the parent form only for selectable cells.
        if (getParent() instanceof Form) {
            if (isSelectable()) {
                ( (Form) getParent()).selectCell(source);
            }
        }
    }

    /**
     * Forwards the field's action to the form if an action title is set.
     *
     * @param source FieldPanel
     */
    private void fireActionEvent(FormCellSpec source) {
        // The form performs the cell action only for cells with a description.
        if (getParent() instanceof Form) {
            if (getDescription() != null) {
                ( (Form) getParent()).performCellAction(source);
            }
        }
    }

    /**
     * Bit 1024 removes the padding, so text touches the field edge.
     */
    protected float getTextPadding() {
        if (Tools.hasFlag(getFlags(), 1024)) {
            return 0;
        } else {
            return TEXT_PADDING;
        }
    }

    @Override
    public boolean isFieldEnabled() {
        return enabledFlag;
    }

    @Override
    public void setFieldEnabled(boolean enabled) {
        this.enabledFlag = enabled;
    }

    @Override
    public void setSelectable(boolean selectable) {
        // Read by resetValue and fireFocusGained; only selectable cells react to single clicks.
        this.clickable = selectable;
    }

    @Override
    public boolean isSelectable() {
        return clickable;
    }

    public void setLabelKey(String key) {
        labelKey = key;
    }

    /**
     * Label key with each '#' replaced by the row number, resolved on each call.
     */
    public String getResolvedLabel() {
        return resolveRowNumber(labelKey);
    }

    public void setTooltipKey(String key) {
        tooltipKey = key;
    }

    public String getTooltipKey() {
        return tooltipKey;
    }

    public void setLabelIndex(int index) {
        labelIndex = index;
    }

    public int getLabelIndex() {
        return labelIndex;
    }

    public void setHintKey(String key) {
        hintKey = key;
    }

    public String getHint() {
        return resolveRowNumber(hintKey);
    }

    public void setHintTooltipKey(String key) {
        hintTooltipKey = key;
    }

    public String getHintTooltipKey() {
        return hintTooltipKey;
    }

    public void setHintIndex(int index) {
        hintIndex = index;
    }

    public int getHintIndex() {
        return hintIndex;
    }

    /**
     * Replaces every '#' with the row number of a table cell (0 otherwise).
     */
    private String resolveRowNumber(String key) {
        // Table cells use the row's current index in its table; others use 0. Example: "line#" in
        // row 3 becomes "line3"; a null key stays null.
        if (key != null) {
            int row = 0;
            CellStyle style = getStyle();
            if (style != null && style instanceof TableCellStyle) {
                row = ((CellLayout) style.getOwner().getOwner()).indexOf((TaxRow) style.getOwner());
            }
            key = key.replaceAll("#", String.valueOf(row));
        }
        return key;
    }

    /**
     * valid only from the graphics calls paint(Graphics) or update(Graphics).
     *
     * @param g {@link Graphics}
     * @see JComponent#paint(Graphics)
     * @see JComponent#update(Graphics)
     */
    @Override
    public void paint(Graphics g) {

        // Picks an info icon for cell components that show them: the last matching one of invalid,
        // comment, list data and previous year value, or the multiple info icon when more than one
        // applies. Example: invalid with a comment gives the multiple icon.
        boolean forcedOverpaint = component instanceof TableCellComponent && ((TableCellComponent) component).showsInfoIcons() && true;
        String iconName = null;

        int count = 0;
        CellStyle cellSpec = getStyle();
        if (forcedOverpaint && null != cellSpec) {

            if (!cellSpec.isValid()) {

                iconName = "fficn_valueinvalid.gif";
                count++;
            }

            if (cellSpec.hasComment()) {

                iconName = "fficn_comment.gif";
                count++;
            }

            if (cellSpec.hasListData()) {

                iconName = "fficn_listdata.gif";
                count++;
            }

            if (cellSpec.hasPreviousYearValue()) {

                iconName = "fficn_prevyvalue.gif";
                count++;
            }

            if (count > 1) {
                iconName = "fficn_multipleinfo.gif";
            }
        }

        // With an icon the component is painted normally, then again into the painter's off-screen
        // image prepared with the icon and hub color, and that image is painted over it.
        if (null != iconName) {
            // first paint component
            super.paint(g);
            // then process the off-screen image with the icon
            InfoIconPainter.prepare(
                iconName,
                this.component,
                observerHub.getColor().getRGB());

            // fetch the result and paint
            {
                // The graphics from the painter is disposed right after use.
                Graphics2D g2d = InfoIconPainter.createGraphics();
                super.paint(g2d);
                g2d.dispose();
            }

            InfoIconPainter.paintTo((Graphics2D) g);
        } else {
            super.paint(g);
        }
    }

    /**
     * Handle key press actions.
     *
     * @param e KeyEvent
     * @param cellStyle the associated cell style
     */
    public static void handleKeyTyped(KeyEvent e, CellStyle cellStyle) {
        // Only applies to auto/manual cells in automatic mode; other cells type as usual.
        if (null == cellStyle || !cellStyle.isAutoManual() ||
            !cellStyle.isAutoActive()) {
            return;
        }

        if (!e.isAltDown() && !e.isControlDown()) {

            int keyCode = e.getKeyCode();

            // Digits and letters without Alt or Ctrl count as input. With the option set the cell
            // switches to manual; otherwise an info message is shown instead. The key event itself
            // is not consumed.
            if ( (keyCode >= KeyEvent.VK_NUMPAD0 &&
                  keyCode <= KeyEvent.VK_NUMPAD9) ||
                (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) ||
                (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z)) {

                if (Options.getInstance().isSet("JstOpt.AutoManMode")) {
                    cellStyle.switchAutoManual();
                } else {
                    Messages.showInfo(MainWindow.getInstance(), "_EingabeInAutoManFelder");
                }
            }
        }
    }

    public int getLastValue() {
        return lastValue;
    }

    public void setLastValue(int lastValue) {
        this.lastValue = lastValue;
    }

    public boolean isValueVisible()
    {
        if (null != getStyle() && null != getStyle().getRoot() &&
            null != getStyle().getRoot().getEditorRegistry()) {
            int value = getStyle().getRoot().getEditorRegistry().getFilterValue();

            // Filter value 0 shows every cell; any other value hides cells whose last value equals
            // it. Example: filter 5 hides a cell with last value 5. Without a registry cells stay
            // visible.
            return 0 == value ? true : getLastValue() != value;
        }
        return true;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Read by the visibility checks: a read-only cell without permission 1 is hidden even when
        // sortable.
        this.hidden = readOnly;
    }

    @Override
    public boolean isReadOnly() {
         return hidden;
    }

    /**
     * LocalizedAction extension with the ability to hold a component
     * reference.
     */
    private abstract class ComponentAction extends LocalizedAction
    {
        /** The component holding this action */
        private Component component = null;

        public ComponentAction(String shortcutKey, String longKey, Icon icon) {
            super(shortcutKey, longKey, icon);
        }

        public void setComponent(Component component) {
           this.component = component;
        }

        public Component getComponent() {
           return this.component;
        }
    }

    /**
     * Provides the panel holding the label and hint markers.
     */
    protected DecorationPanel getDecorationPanel() {
        // Built on first use with a label and a hint marker resolved at that moment; later key or
        // index changes need removeDecorationPanel before they show.
        if (null == decorationPanel) {

            decorationPanel = new DecorationPanel();

            decorationPanel.addMarker(Marker.create(
                getResolvedLabel(),
                Resources.getInstance().getOptionalString(getTooltipKey()),
                getLabelIndex()));

            decorationPanel.addMarker(Marker.create(
                getHint(),
                Resources.getInstance().getOptionalString(getHintTooltipKey()),
                getHintIndex()));

            // The markers follow the same focus model as the cell.
            decorationPanel.setFocusSource(focusModel);
        }
        return decorationPanel;
    }

    public void removeDecorationPanel() {
        // Takes the panel out of its parent and off the focus model, so the next
        // getDecorationPanel builds a new one.
        if (null != this.decorationPanel) {
            if (null != this.decorationPanel.getParent()) {
                this.decorationPanel.getParent().remove(this.decorationPanel);
            }
            this.decorationPanel.setFocusSource((FocusModel) null);
            this.decorationPanel = null;
        }
    }
}

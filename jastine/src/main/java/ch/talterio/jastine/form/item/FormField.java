/*
 * Wraps one Swing input component in a null-layout panel and binds it to a DataElement, so that
 * the screen form and the printed form show the same value. setOwner installs the input and its
 * key and mouse handlers, and setPageSettings attaches the field as an Observer of the data
 * element. reset then adapts the input to the data and pulls the first value. Values flow to the
 * input through update and updateValueFromData, and back through applyChanges or tryCommit. Table
 * cells re-bind by row through refresh. paintPage prints the value from the bit set in flags, and
 * the static newLayout switch picks between the selection-model look and the older colour
 * handling.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.action.AddRowAction;
import ch.talterio.jastine.action.DeleteRowAction;
import ch.talterio.jastine.action.InsertRowAction;
import ch.talterio.jastine.action.MoveRowDownAction;
import ch.talterio.jastine.action.MoveRowUpAction;
import ch.talterio.jastine.barcode.BarcodeMessage;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.gui.DocumentPane;
import ch.talterio.jastine.gui.JstAutoLimitingTextLengthDocument;
import ch.talterio.jastine.gui.LocalizedMessage;
import ch.talterio.jastine.gui.NumberField;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.border.ButtonPanel;
import ch.talterio.jastine.border.ComponentBackground;
import ch.talterio.jastine.border.FieldColorManager;
import ch.talterio.jastine.border.FocusBorder;
import ch.talterio.jastine.border.FormContainer;
import ch.talterio.jastine.border.FormElement;
import ch.talterio.jastine.border.ImageButton;
import ch.talterio.jastine.border.MarkerButton;
import ch.talterio.jastine.border.SelectionRow;
import ch.talterio.jastine.border.TableSelectionActions;
import ch.talterio.jastine.border.VisibilityModel;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DateElement;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.DialogDefinition;
import ch.talterio.jastine.model.LeafNode;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.model.ValueList;
import ch.talterio.jastine.print.PrintFonts;
import ch.talterio.jastine.view.ViewRequest;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.valuelist.VVi;
import ch.talterio.jfw.data.ValueListComboModel;
import ch.talterio.jfw.service.FAQ;
import ch.talterio.jfw.types.date.CalendarDate;
import ch.talterio.jfw.util.Calculator;
import ch.talterio.jfw.util.StringUtils;
import ch.talterio.jfw.gui.ActionMenuItem;
import ch.talterio.jfw.gui.BalloonManager;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.widgets.DateChooserField;
import ch.talterio.jfw.widgets.DatePickerField;
import ch.talterio.jfw.widgets.DialogOwner;
import ch.talterio.jfw.gui.DirtyComponent;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.ui.EditorWrapper;
import ch.talterio.jfw.widgets.FieldBorder;
import ch.talterio.jfw.widgets.FieldInputVerifier;
import ch.talterio.jfw.widgets.FormattedDateField;
import ch.talterio.jfw.widgets.FormattedInput;
import ch.talterio.jfw.widgets.ItemFormatter;
import ch.talterio.jfw.widgets.JfwButton;
import ch.talterio.jfw.widgets.JfwCheckBox;
import ch.talterio.jfw.widgets.JfwComboBox;
import ch.talterio.jfw.ui.JfwPopupMenu;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.widgets.MandatoryMarkable;
import ch.talterio.jfw.widgets.ScrollPane;
import ch.talterio.jfw.widgets.Verifiable;

import com.standbysoft.component.date.swing.JDateEditComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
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
 * Das GUI-gegenstück eines Form-Items. Wird als Item in ein
 * gewöhnliches Panel eingefügt und enthält ein "FormComponent", das
 * die eigentliche Eingabe-Information darstellt.
 */
public class FormField extends ContainerPanel implements FormItem, Observer, Destructible, Verifiable, FocusListener, ch.talterio.jastine.gui.field.decoration.FieldDecorator
{
    private final static boolean debug = false;

    public final static float scaleFactor = 2.0f;
    /**
     * Evaluates to (int)(2.0f * 9.5f) = 19.
     */
    public final static int   defaultWidth = (int)( scaleFactor * 9.5f );

    /**
     * Static and shared by every instance, yet rewritten by each constructor, so all fields follow
     * the layout version of the tax model seen at the latest construction. When true, it turns on
     * the selection model, FocusBorder, table popup actions and the colour manager, and it turns
     * off the table dialog action and the old colour path.
     */
    private static boolean newLayout = false;
    /**
     * Backs setRequired and isRequired; relayout and updateVisualState hide a field that has it
     * set, unless its data element carries flag 1.
     */
    private boolean verified = false;
    /**
     * Holds the input component and the observed data element, and in the new layout it is bound
     * to selectionModel; paint takes its background colour for the info-icon overlay.
     */
    private final FieldColorManager  focusHandler = new FieldColorManager();
    /**
     * Its active state is what isSelected reports. In the new layout it holds this panel and its
     * input, and FocusBorder and the label panel take their look from it.
     */
    protected final VisibilityModel selectionModel = new VisibilityModel();
    /**
     * An activation change refreshes icons and colours, writes the selection into the table cell
     * and repaints; an appearance change only repaints.
     */
    private final VisibilityModel.VisibilityListener selectionListener = new VisibilityModel.VisibilityListener() {
        @Override
        public void activationChanged(VisibilityModel model) {
            // Runs before the cell selection is written, so that the colours already match the new
            // state when TableSelectionActions reacts.
            FormField.this.updateVisualState();
            // The cell selection is kept when the focus only moved to a marker button
            boolean commitRequired = false;
            if( model.isActive() || !( model.getFocusEvent().getOppositeComponent() instanceof MarkerButton ) )
                commitRequired = true;
            if( commitRequired )
                TableSelectionActions.setCellSelected( FormField.this, model.isActive() );

            if( FormField.this.getParent() instanceof JLayeredPane )
            {}
            FormField.this.repaint();
        }

        @Override
        public void appearanceChanged(VisibilityModel model)
        {
            FormField.this.repaint();
        }
    };

    /**
     * The input as a Swing component; setOwner always sets or clears it together with value, which
     * is the same object seen as a FormComponent.
     */
    private JComponent component;
    /**
     * The FormComponent view of component, read through getFormValue when a value is written back
     * to the data element.
     */
    private FormComponent   value;
    /**
     * The observed element; only setPageSettings changes it, so that deleteObserver and
     * addObserver stay paired.
     */
    private DataElement     data;
    /**
     * Backs setScaleY and getScaleY; 0 lets applyHorizontalScale work out the factor from the text
     * width, and any other value is used as the factor itself.
     */
    private double          zoom = 0;
    /**
     * Field area in form units. getPaintBounds treats y as the lower edge, so the top edge is y +
     * 1 - height.
     */
    private Rectangle       bounds = new Rectangle();
    /**
     * Backs setBold and isBold; nothing else in this class reads it.
     */
    private boolean         editable = true;
    private String          name = null;
    /**
     * Bit set of drawing flags read by paintPage and the draw methods: setHeight replaces it,
     * setIndent adds bits and setSpacing clears them.
     */
    private int             flags;

    /**
     * Backs setScaleX and getScaleX; paintPage hands it to drawSpacedLeft and drawSpacedRight as
     * the pitch between characters.
     */
    private double          indent;
    private EditorHolder autoManAction;
    private EditorHolder calculatorAction;
    private ComponentAction wegleitungAction;
    private EditorHolder tableDialogAction = null;
    /**
     * Backs setReadOnly and isReadOnly; it gates notifyParentSelect and the single-click handler
     * that reset installs on a PresetField.
     */
    private boolean         selectable = false;
    private EditorHolder customAction = null;
    /**
     * Set while updateValueFromData pushes a value into the input, so that a nested call made
     * meanwhile returns without work.
     */
    private boolean updating = false;
    /**
     * For a CellValue, the ComponentBuilder that owns the cell's Row; it stays null for other data
     * elements, and that disables row refresh, the table popup actions and the selection-row
     * lookup.
     */
    private ComponentBuilder table = null;
    /**
     * The format of a DecimalField data element, copied into a FormattedInput by reset; it is null
     * for any other element.
     */
    private Format           format = null;
    /**
     * Backs setIndex and getIndex only.
     */
    private int alignment = 0;
    /**
     * Row index of the first cell bound to this field, -1 until then. setPageSettings sets it
     * once, and setAlignment can replace it later.
     */
    private int              baseRow = -1;
    /**
     * The table row currently shown. insertItem sets it to baseRow plus an offset, and refresh
     * fetches the cell at this row and column.
     */
    private int              row = -1;
    /**
     * Backs setVisibleFlag and isVisibleFlag. It enables the row shifting in insertItem and is
     * part of the visibility rule in relayout and updateVisualState.
     */
    private boolean          rowMode   = false;
    private int              state = 0;
    /**
     * Column of the bound cell, looked up by the data element's name each time a CellValue is
     * bound.
     */
    private int              column = 0;

    // Horizontal scaling while printing
    private double          scaleX = 1;
    /**
     * Reciprocal of scaleX, kept by applyHorizontalScale so that resetScale can return the
     * graphics to a horizontal scale of 1.
     */
    private double          inverseScale = 1.0;
    /**
     * Vertical offset of the current page, stored by paintPage and added to y by getTextY and
     * getBaselineOffset.
     */
    private float pageOffset = 0;

    /**
     * Backs setColor and getColor; applyFont uses it as the print text colour when it is not null.
     */
    private Color background = null;
    /**
     * Backs setBorderWidth, -1 meaning unset; applyFont passes it to Font.deriveFont(int), the
     * style overload, and skips it when a subtitle font is set.
     */
    private int borderStyle = -1;
    /**
     * Backs setPadding, -1 meaning unset; any other value becomes the printed font size in
     * applyFont.
     */
    private int              fontSizeOverride = -1;

    // Font properties
    private String           fontName = null;
    /**
     * Backs setSubtitle; applyFont looks it up with PrintFonts.getNamedFont, and it takes
     * precedence over fontName.
     */
    private String           fontFamily = null;

    /**
     * When set, the popup gets a custom entry, and notifyParentAction passes single actions and
     * double clicks on to the parent form.
     */
    private String            actionKey = null;
    private String            actionToolTipKey = null;

    /**
     * Backs setUnderline and isUnderline only.
     */
    private boolean          visibleFlag = true;

    /**
     * Compared with the view index of the form definition by isValidationPassed; a match hides the
     * field.
     */
    private int              validationIndex = 0;

    // Label panel
    private String           labelKey = null;
    /**
     * The label and hint keys may hold '#', which resolveKey replaces by the row index. Together
     * with the help and secondary keys and indexes, they are read only when getLabelPanel first
     * builds the panel.
     */
    private String           helpKey = null;
    private int              helpIndex = 0;
    private String           hintKey = null;
    private String           secondaryKey = null;
    private int              secondaryIndex = 0;
    /**
     * Built lazily by getLabelPanel, placed on the parent's top layer by relayout, and dropped by
     * removeLabelPanel.
     */
    private ButtonPanel labelPanel;

    //===( CONSTRUCTOR )==============================================================
    public FormField()
    {
        // The input is placed by hand in relayout, inside the panel insets, and the panel itself
        // paints no background, so the form behind it stays visible.
        setOpaque(false);
        setLayout(null);

        AutosaveListener taxModel = TaxManager.getInstance().getTaxModel();
        // The new layout applies only when a tax model exists and reports layout version 1;
        // without a model, every field built from now on falls back to the old look.
        newLayout = ( null != taxModel && 1 == taxModel.getLayoutVersion() );
        if( newLayout )
        {
            // The panel joins its own selection model, and focusHandler is bound to that model, so
            // the colours follow the selection. setOwner later adds the input to both.
            this.selectionModel.addListener(selectionListener);
            this.selectionModel.addComponent(this);
            this.focusHandler.setForm(selectionModel);
        }
    };

    public FormField( Rectangle bounds )
    {
        this();
        // The rectangle is stored as given, without setArea, so a scroll bar input gets no
        // thickness correction here; setOwner applies that correction later.
        this.bounds = bounds;
    }

    /**
     * Wurde dieses Feld gerade ausgewählt?
     */
    public boolean isSelected()
    {
        // True while the selection model is active, which in the new layout follows the focus of
        // this panel and its input.
        return this.selectionModel.isActive();
    }

    //===( LIFECYCLE )================================================================

    /**
     * Löse alle Verweise auf Daten und Eingabekomponente.
     */
    @Override
    public void destruct()
    {
        // Detaches from the data element first, so that no observer callback reaches a field being
        // taken apart. After that the children are removed and the input is cleared.
        setPageSettings((DataElement)null);
        removeAll();
        // Kept aside because setOwner(null) clears component before the old input can be
        // destructed.
        JComponent oldComponent = this.component;
        setOwner((FormComponent)null);
        if( oldComponent instanceof Destructible )
            ((Destructible)oldComponent).destruct();

        this.data = null;
    }

    //===( FORM COMPONENT )===========================================================

    /**
     * Bestücke diese Komponente mit einer 'EingabeKomponente' welche
     * den Wert pflegen soll.
     *
     * @param jComponent Die gewünschte EingabeKomponente
     */
    @Override
    public void setOwner( FormComponent jComponent )
    {
        // Installing the current input again does nothing, and setOwner(null) returns early when
        // no input is set.
        if( jComponent == this.component )
            return;

        // The old input leaves the container, the focus listener, the selection model and the
        // colour manager; the key and mouse listeners added to it here are not removed.
        if( this.component != null )
        {
            remove(component);
            component.removeFocusListener(this);
            this.selectionModel.removeComponent(this.component);
            this.focusHandler.removeComponent(this.component);

            this.component = null;
            value          = null;
        }
        // Only a FormComponent that is also a JComponent is installed; any other value leaves the
        // field without an input.
        if( jComponent instanceof JComponent )
        {
            component = (JComponent)jComponent;
            component.setDoubleBuffered( false );
            value = jComponent;

            add( this.component );

            // Once in the selection model, a focus change in the input activates or deactivates
            // this field's selection.
            if( newLayout )
            {
                this.selectionModel.addComponent(this.component);
                this.focusHandler.addComponent(this.component);
            }

            // Sizes the new input from the current bounds, so a caller that runs setArea before
            // setOwner gets the right size at once.
            relayout();

            // Buttons get neither the key handler nor the mouse handler.
            if( !( component instanceof JButton ) )
            {
                // The key listener goes to the inner editor of composite components
                Object focusHandler = component;
                // A scroll bar keeps its own key handling, but its area is narrowed to the
                // preferred thickness of a fresh JScrollBar: a vertical one keeps x, y and height
                // and takes the preferred width.
                if( focusHandler instanceof LinkedScrollBar )
                {
                    if( ( (LinkedScrollBar)focusHandler ).getOrientation() == JScrollBar.VERTICAL )
                        setArea(new Rectangle(getArea().x, getArea().y, new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width, getArea().height ) );
                    else
                        setArea(new Rectangle(getArea().x, getArea().y, getArea().width, new JScrollBar(JScrollBar.HORIZONTAL).getPreferredSize().height ) );
                }
                else if( focusHandler instanceof EditorWrapper )
                    focusHandler = ( (EditorWrapper)focusHandler ).getEditorField();
                else if( focusHandler instanceof DateChooserField )
                    focusHandler = ( (DateChooserField)focusHandler ).getEditorField();
                else if( focusHandler instanceof DatePickerField )
                    focusHandler = ( (DatePickerField)focusHandler ).getEditorField();
                else if( focusHandler instanceof JfwComboBox )
                    focusHandler = ( (JfwTextField)( (JfwComboBox)focusHandler ).getEditor().getEditorComponent() );

                ( (JComponent)focusHandler ).addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                        // Shift+F10 opens the context menu at (20, 20) inside the input and
                        // consumes the key. Every other key goes to handleAutoManKey, which may
                        // switch an automatic value to manual.
                        if( !e.isConsumed() &&
                                KeyEvent.VK_F10 == e.getKeyCode() && e.isShiftDown() )
                        {
                            e.consume();
                            JfwPopupMenu pm = buildPopupMenu();
                            if (pm != null)
                                pm.show( component, 20, 20 );
                        }
                        else
                            handleAutoManKey(e, data);
                    }
                });

                // One adapter serves both mouse events because Swing reports the popup trigger on
                // press on some platforms and on release on others.
                MouseAdapter ma = new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        mouseReleased(e);
                    }
                    @Override
                    public void mouseReleased(MouseEvent e) {
                        // The menu opens only if the input holds or can take the focus. It is
                        // built later on the event thread, after the focus change has been
                        // handled, at the click point captured now.
                        if( !e.isConsumed() && e.isPopupTrigger() )
                            if( component.requestFocusInWindow() || component.hasFocus() )
                            {
                                final Point mouseLocation = new Point( e.getX(), e.getY() );
                                SwingUtilities.invokeLater( new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        JfwPopupMenu pm = buildPopupMenu();
                                        if ( pm != null )
                                            pm.show( component, mouseLocation.x, mouseLocation.y );
                                    }
                                });
                            }
                    }
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Clicks count only with a bound data element and a focusable input. One
                        // click asks the parent to select the field, which takes effect only when
                        // isReadOnly is true. A double click toggles a dirty-flagged value between
                        // automatic and manual, and otherwise fires the custom action, which needs
                        // an action key.
                        if( data != null && component.isFocusable() )
                        {
                            if ( e.getClickCount() == 1 )
                                notifyParentSelect(FormField.this);
                            else if ( e.getClickCount() == 2 )
                            {
                                if( data.isDirtyFlagged() )
                                    toggleAutoManual();
                                else
                                    notifyParentAction(FormField.this);
                            }
                        }
                    }
                };

                // A combo box gets the mouse listener on its inner components
                if( component instanceof JfwComboBox )
                {
                    Component[] components = component.getComponents();
                    // Only the children the combo box has at this moment get the listener.
                    for( Component comp : components )
                        comp.addMouseListener( ma );
                }
                else
                    component.addMouseListener(ma);
            }
        }
    }
    @Override
    public FormComponent getOwner() { return value; }

    /**
     * Registriere ein {@link DataElement} bei diesem Feld, damit das Feld
     * den Wert konsultieren und beobachten kann.
     */
    @Override
    public void setPageSettings(DataElement e)
    {
        // Rebinds only when the element differs; the old observer is removed before the new one is
        // added, so the field never observes two elements.
        if( e != data )
        {
            if( data != null )
                data.deleteObserver(FormField.this);
            data = e;
            if( data != null )
            {
                data.addObserver( FormField.this );
                // Cleared for any element other than a DecimalField, so reset sets no format for
                // it.
                format = (data instanceof DecimalField) ? ((DecimalField)data).getFormat() : null;
                // The cell's Row is its parent and the Row's parent is the table. For example, a
                // first bind to a cell in row 3 gives baseRow 3 and row 3, and later rebinds
                // through refresh leave baseRow at 3.
                if( data instanceof CellValue )
                {
                    Row row = (Row)e.getParent();
                    table = (ComponentBuilder)row.getParent();
                    if( baseRow == -1 )
                        baseRow = table.indexOf(row);
                    if( this.row == -1 )
                        this.row = baseRow;
                    column = table.getColumnIndex( data.getName() );
                }

                // A length-limiting document already in the text field takes the format of the new
                // element, so its limit follows the rebinding.
                if( component instanceof FormTextField )
                {
                    Document doc = ( (FormTextField)component ).getDocument();
                    if( doc instanceof JstAutoLimitingTextLengthDocument )
                    {
                        ((JstAutoLimitingTextLengthDocument)doc).setFieldFormat( data );
                    } // of if
                } // of if
            } // of if
            // Updated even when e is null, so the colour manager never keeps a released element.
            this.focusHandler.setObservedValue( e );
        }
    }
    @Override
    public DataElement getPageSettings() { return data; }
    /**
     * Adapts the installed input to the bound data and expects setOwner and setPageSettings to
     * have run. It sets the format, border or document, the value list, and the click handlers
     * allowed by the vetoable events, then registers the focus listener and pulls the current
     * value through update.
     */
    @Override
    public void reset()
    {
        if( format != null && component instanceof FormattedInput )
            ( (FormattedInput)component ).setFormat( format );

        // A BorderedField gets a fresh FieldBorder built from its own border spec; no document or
        // mandatory handling follows for it.
        if( component instanceof BorderedField )
            ((BorderedField)component).setBorder( new FieldBorder( ( (BorderedField)component ).getBorderSpec() ) );
        else if( component instanceof FormTextField )
        {
            FormTextField textField = (FormTextField)component;
            if( data != null )
                if( data.isMandatoryFlag() )
                    textField.setMandatory(true);

            // A non-dirty-tracking field whose element has no length limit (-1), or has no
            // element, keeps its document unless the data is a DecimalField. Otherwise, a decimal
            // gets a NumberField and any other element a length-limiting document. For example, a
            // dirty-tracking text field bound to a string of up to 20 characters gets the
            // length-limiting document.
            if( !textField.isTrackDirty() && ( data == null || data.getMaxTextLength() == -1 ) )
            {
                if( data instanceof DecimalField )
                    textField.setDocument( new NumberField(FormField.this, data, textField.isTrackDirty()) );
            }
            else
            {
                if( data instanceof DecimalField )
                    textField.setDocument( new NumberField(FormField.this, data, textField.isTrackDirty()) );
                else
                {
                    textField.setDocument( new JstAutoLimitingTextLengthDocument(FormField.this, data, textField.isTrackDirty()) );
                }
            }
        }
        else if( component instanceof LinkedScrollBar )
        {
            ( (LinkedScrollBar)component ).getTable().getTableModel().addTableModelListener( (LinkedScrollBar)component );
            ( (LinkedScrollBar)component ).refresh();
            ( (LinkedScrollBar)component ).setValue( 0 );
        } // of else if
        else if( component instanceof ValueListComboBox )
        {
            // Fill the combo box from the value list of the field
            String g = data.getHelpText();
            // Needs a bound data element, because its help text names the value list; the list
            // rows are filled before a new combo model wraps the list.
            final ValueList value = TaxManager.getInstance().getHandlerValue( g );
            value.fillRows();
            ValueListComboModel comboBoxModel = new ValueListComboModel(value);
            ( (ValueListComboBox)component ).setListModel( comboBoxModel );

            if( data != null )
                if( data.isMandatoryFlag() )
                    ( (ValueListComboBox)component ).setMandatory(true);
        }
        else if( component instanceof PresetField && isReadOnly() )
        {
            try {
                TaxManager.getInstance().fireVetoableChange( new PropertyChangeEvent(this, "SingleClick", null, new Boolean(true)));
                component.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );

                component.addMouseListener( new MouseAdapter()  {
                    @Override
                    public void mouseClicked(MouseEvent e)
                    {
                        if( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1 ) {
                            notifyParentSelect(FormField.this);
                        }
                    }
                } );
            } catch (PropertyVetoException pve) {
            } // of catch
        }
        // The table dialog action exists only in the old layout, so only there do presets and
        // check cells get the hand cursor and a single left click that opens the dialog. A veto on
        // "TableDialog" prevents both.
        if( ( component instanceof PresetField || component instanceof CheckCell) && getTableDialogAction() != null )
        {
            try
            {
                TaxManager.getInstance().fireVetoableChange( new PropertyChangeEvent(
                        this, "TableDialog", null, new Boolean(true)));
                component.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );

                component.addMouseListener( new MouseAdapter()  {
                    @Override
                    public void mouseClicked(MouseEvent e)
                    {
                        if( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1 ) {
                            getTableDialogAction().actionPerformed(null);
                        } // of if
                    } // of mouseClicked
                } );
            }
            catch( PropertyVetoException pve ) {}
        } // of if

        try {
            TaxManager.getInstance().fireVetoableChange( new PropertyChangeEvent(this, "TableDialog", null, new Boolean(true)));
        } catch (PropertyVetoException pve) {}

        // The field starts listening to focus only here, so focus handling and the first value
        // load both need reset to run.
        this.component.addFocusListener(this);
        update(null, null);
    }

    /**
     * Schreibe den Wert der Eingabe-Komponente zurück auf das Datenelement.
     */
    @Override
    public void applyChanges()
    {
        // As in tryCommit, a field without a data element or input (a table's selection row or
        // scroll bar) has nothing to apply; nor has an input the user did not change.
        if( data == null || this.value == null
            || ( this.component instanceof DirtyComponent && !((DirtyComponent)this.component).isDirty() ) )
            return;
        // Writes the value as read, without the validation of tryCommit, and marks the form dirty.
        Object value = this.value.getFormValue();
        this.data.setValue( value );
        this.data.getForm().setDirty( true );
        // Listeners are notified only while the field is attached to a parent; a detached field
        // still marks the form dirty.
        if( getParent() != null )
        {
            data.getForm().getController().fireChanged();
        }
        // Clearing the dirty mark makes a repeated call skip until the user edits again.
        if ( this.component instanceof DirtyComponent )
            ((DirtyComponent)this.component).setDirty( false );
    }

    /**
     * Übertrage den aktuellen Selektionszustand auf die Tabellenzelle.
     */
    public void updateHighlight()
    {
        // Writes the current selection into the table cell directly, without the marker-button
        // exception of the selection listener.
        TableSelectionActions.setCellSelected(this, selectionModel.isActive());
        repaint();
    }

    /** Part 003 (FieldDecorator): the field's text editor; refresh takes its text over into the data. */
    public ch.talterio.jastine.gui.field.decoration.FieldDecorator.Editor getEditor()
    {
        // setText marks the input dirty because applyChanges skips a DirtyComponent that is not
        // dirty, so refresh would otherwise drop the new text. Text reaches the input only if it
        // is a JTextComponent.
        return new ch.talterio.jastine.gui.field.decoration.FieldDecorator.Editor() {
            public void setText(String text) {
                if( FormField.this.value instanceof JTextComponent ) {
                    ((JTextComponent)FormField.this.value).setText( text );
                    if( FormField.this.value instanceof DirtyComponent )
                        ((DirtyComponent)FormField.this.value).setDirty(true);
                }
            }
            public void refresh() {
                applyChanges();
            }
        };
    }

    /**
     * Hole das Datenelement der aktuellen Tabellenzeile neu.
     */
    @Override
    public void refresh()
    {
        // Applies only to a field bound to a CellValue whose row and column are set. It fetches
        // the cell at (row, column) from the table, rebinds to it and pushes its value into the
        // input; for example, row 5 and column 2 show the cell in the sixth row and third column.
        if( this.row >= 0 && this.column >= 0 && data instanceof CellValue )
        {
            setPageSettings( (DataElement)this.table.getCell(this.row, this.column) );
            if( newLayout && this.selectionModel.isActive() )
            {
            }
            update(null, null);
        }
    }
    @Override
    public void setAlignment( int modn ) {
        // Moves both the base row and the current row to the given index, then reloads the cell
        // there.
        this.baseRow = modn;
        this.row = this.baseRow;
        refresh();
    }
    @Override
    public ComponentBuilder getItemLayout() { return this.table; }
    @Override
    public void insertItem(ComponentBuilder insert, int position)
    {
        // Only a field in row mode that belongs to the given table follows the shift; for example,
        // baseRow 2 and position 3 show row 5.
        if( rowMode && getItemLayout() == insert ) {
            this.row = this.baseRow + position;
            refresh();
        }
    }
    @Override
    public void setVisibleFlag(boolean flag) { this.rowMode = flag; }
    @Override
    public boolean isVisibleFlag() { return this.rowMode; }
    public void setState(int state) { this.state = state; }
    public int getState() { return this.state; }
    @Override
    public void clearContent() {}

    @Override
    public void checkCellToggled()
    {
    } // of checkCellToggled

    //===( DRAWING )==================================================================

    /**
     * Diese Methode wird von der Drucker-IF genutzt um das Feld auf das
     * Papier zu bringen.
     *
     * @param g Die Zeichenklasse kommend vom PrinterInterface
     * @param format Das gewählte Seiten-Format
     * @param pageOffset Der aktuelle Offset des Feldes auf der Seite
     */
    @Override
    public void paintPage(Graphics2D g, PageFormat format, float pageOffset)
    {
        // Stored for getTextY and getBaselineOffset, which place the text on the current page.
        this.pageOffset = pageOffset;

        // A data element without flag 1 prints only when its parent is a LeafNode and every
        // ChangeNotifier up the tree has an overlay or a status with bit 2. Otherwise the method
        // returns before the font is changed, so nothing needs to be restored.
        if( data != null && !data.hasFlag( 1 ) )
        {
            if( ! ( data.getParent() instanceof LeafNode ) )
                return;
            else {
                boolean bHasAutoManAccess = false;
                Component parent = getParent();

                while( parent != null )
                {
                    if( parent instanceof ChangeNotifier )
                    {
                        int plastStatus = ((ChangeNotifier)parent).getForm()
                                .getStatus();

                        if (((ChangeNotifier)parent).getOverlay() == null &&
                                !StringUtils.hasFlag(plastStatus, 2))
                            return;
                    }
                    parent = parent.getParent();
                }
            } // of else
        } // of if
        // Sets the colour and font that the draw calls below use; resetGraphics restores black and
        // the default font at the end.
        applyFont(g);

        // Bit 32 follows isCurrentFlag. When it ends up clear and the formatted value is 0,
        // setHeight replaces every flag by 128, so the branches below draw nothing. For example, a
        // non-current decimal holding 0 prints as blank, and the flags stay at 128 afterwards.
        if( data instanceof DecimalField )
        {
            if( ( (DecimalField)data ).isCurrentFlag() )
                setIndent( 32 );
            else
                setSpacing( 32 );
            if( data.getFormattedText() != null && !StringUtils.hasFlag( getFlags(), 32 ) )
                if( data.getNumericValue() == 0.0 )
                    setHeight( 128 );
        } // of if

        // A container prints its own content unless bit 128 is set. In reduced print mode it
        // prints only with bit 4096, and the same rule holds for plain fields below.
        if( component instanceof FormContainer )
        {
            if( !StringUtils.hasFlag( getFlags(), 128 ) ) {
                TaxManager tm = TaxManager.getInstance();
                if( !tm.isReducedPrint() || StringUtils.hasFlag( getFlags(), 4096 ) )
                    ((FormContainer)component).printContent( g, this, format );
            }
        }
        else if( !StringUtils.hasFlag( getFlags(), 128 ) ) {
            TaxManager tm = TaxManager.getInstance();
            if( !tm.isReducedPrint() || StringUtils.hasFlag( getFlags(), 4096 ) ) {
                // Bit 256 squeezes the text horizontally and undoes the squeeze after drawing, and
                // bit 2048 first covers the area with a white box. Alignment is chosen from the
                // bits: 1 with 2 spaces to the right, 1 with 16 draws right to left, 1 alone
                // aligns right, 2 spaces to the left, and neither draws left-aligned.
                if( StringUtils.hasFlag( getFlags(), 256 ) )
                    applyHorizontalScale(g);

                if( StringUtils.hasFlag( getFlags(), 2048 ) )
                    drawCursorBox(g, this);

                if( StringUtils.hasFlag( getFlags(), 1 ) )
                    if( StringUtils.hasFlag( getFlags(), 2 ) )
                        drawSpacedRight(g, getScaleX());
                    else if( StringUtils.hasFlag( getFlags(), 16 ) )
                        drawTextRightToLeft(g);
                    else
                        drawTextRightAligned(g);
                else if( StringUtils.hasFlag( getFlags(), 2 ) )
                    drawSpacedLeft(g, getScaleX());
                else
                    drawText( g );

                if( StringUtils.hasFlag( getFlags(), 256 ) )
                    resetScale(g);
            }
        }

        // Leaves the shared print graphics black and in the default font for the next field.
        resetGraphics(g); // reset color, font
    }

    /**
     * Setze Schrift und Farbe des Feldes in das Zeichen-Handle.
     *
     * @param g Das ZeichenHandle
     */
    private void applyFont( Graphics2D g )
    {
        // Picks the font in order of precedence. The comment font is used when the data carries
        // the comment flag. Next comes the named font from getSubtitle, which takes the default
        // size when no size override is set. After that comes a font named by getTitle in the
        // default style and size, and last the default font. Size and style overrides are applied
        // afterwards.
        Font pf = PrintFonts.getDefaultFont();

        Font labelFont = null;
        if( data != null && PrintFonts.getCommentFlag() > 0 )
            if( data.hasFlag( PrintFonts.getCommentFlag() ) )
                if( PrintFonts.getCommentFont() != null )
                    labelFont = PrintFonts.getCommentFont();

        if ( labelFont == null && getSubtitle() != null )
        {
            labelFont = PrintFonts.getNamedFont( getSubtitle() );
            if( getPadding() == -1 )
                labelFont = labelFont.deriveFont( (float)pf.getSize() );
        }
        else if ( labelFont == null && getTitle() != null )
            labelFont = new Font( getTitle(), pf.getStyle(), pf.getSize() );
        else if ( labelFont == null )    labelFont = pf;

        // The colour set through setColor replaces the current colour only when it is set;
        // otherwise the colour left by resetGraphics stays.
        if( getColor() != null )
            g.setColor( getColor() );

        // A size override wins over every size chosen above; for example, setPadding(9) prints in
        // 9 point.
        if( getPadding() != -1 )
            labelFont = labelFont.deriveFont( (float)getPadding() );
        
        // The int argument goes to Font.deriveFont(int), which sets the style rather than the
        // size.
        if (getBorderWidth() != -1 && getSubtitle() == null)
        	labelFont = labelFont.deriveFont(getBorderWidth()); 
        
        g.setFont( labelFont );
    }

    private void resetGraphics(Graphics2D g)
    {
        g.setColor( Color.BLACK );
        g.setFont( PrintFonts.getDefaultFont() );
    }

    /**
     * Versehe dieses Feld mit Zeichen-Flags.
     *
     * @param flags Die ODER-verknüpften Zeichen-Flags
     */
    @Override
    public void setHeight( int flags )
    {
        // Replaces all drawing flags at once; paintPage calls it for a zero decimal, which wipes
        // every other bit.
        this.flags = flags;
    }

    /**
     * Füge die angegebenen Zeichen-Flags zu den bereits gesetzten hinzu.
     *
     * @param flags Die ODER-verknüpften Zeichen-Flags
     */
    @Override
    public void setIndent( int flags )
    {
        // For example, flags 5 with setIndent(32) become 37.
        setHeight( getFlags() | flags );
    }

    /**
     * Lösche die angegebenen Zeichen-Flags.
     *
     * @param flags Die ODER-verknüpften Zeichen-Flags
     */
    @Override
    public void setSpacing( int flags )
    {
        // For example, flags 37 with setSpacing(32) become 5; bits not in the argument stay as
        // they are.
        setHeight( getFlags() & ~flags );
    }

    /**
     * @return Die ODER-verknüpften Zeichen-Flags
     */
    @Override
    public int getFlags() { return flags; }

    @Override
    public void setScaleX( double sx )
    {
        // Stored as the character pitch for the spaced draw methods, in form units before the
        // division by 1.3.
        indent = sx;
    }
    @Override
    public double getScaleX() { return indent; }
    @Override
    public void setBold(boolean flag) { editable = flag; }
    @Override
    public boolean isBold() { return editable; }
    @Override
    public void setLabel(String label) { this.name = label; };

    // The names the presets (widget/*) call the setters above by.
    public void setComponent( FormComponent c ) { setOwner( c ); }
    public void setDataElement( DataElement e ) { setPageSettings( e ); }
    public void setEditable( boolean flag ) { setBold( flag ); }
    public void setStyle( int flags ) { setHeight( flags ); }
    public void setFlags( int flags ) { setHeight( flags ); }
    @Override
    public String getLabel() { return name; }
    @Override
    public void setItalic(boolean flag)
    {
        // A label or barcode provider makes this panel non-focusable and changes nothing else. For
        // any other input, the "Editable" event decides: without a veto the flag is applied, and
        // with a veto its opposite is applied, by the setter that fits the input type.
        if( component instanceof JLabel || component instanceof FormComponentProvider )
            setFocusable(false);
        else {
            try {
                TaxManager.getInstance().fireVetoableChange( new PropertyChangeEvent(this, "Editable", null, new Boolean(flag)));
                if( component instanceof FormTextField )
                    ((FormTextField)component).setEditable(flag);
                else if( component instanceof FormTextArea )
                    ((FormTextArea)component).getTextArea().setEditable(flag);
                else if( component instanceof DateField )
                    ((DateField)component).setFieldEditable(flag);
                else if( component instanceof LevelCell )
                    ((LevelCell)component).setEditable(flag);
                else
                    component.setEnabled(flag);
            } catch (PropertyVetoException pve) {
                if( component instanceof FormTextField )
                    ((FormTextField)component).setEditable(!flag);
                else if( component instanceof FormTextArea )
                    ((FormTextArea)component).getTextArea().setEditable(!flag);
                else if( component instanceof DateField )
                    ((DateField)component).setFieldEditable(!flag);
                else if( component instanceof LevelCell )
                    ((LevelCell)component).setEditable(!flag);
                else
                    component.setEnabled(!flag);
            } // of catch

            // Editable inputs get the shared input verifier and read-only ones lose it, so focus
            // leaves a read-only input without validation.
            if( component instanceof FormTextField )
                if( flag )
                {
                    ((FormTextField)component).setInputVerifier(FieldInputVerifier.getShared());
                }
                else
                    ((FormTextField)component).setInputVerifier(null);
            else if( component instanceof FormTextArea )
                if( flag )
                {
                    ((FormTextArea)component).getTextArea().setInputVerifier(FieldInputVerifier.getShared());
                }
                else
                    ((FormTextArea)component).getTextArea().setInputVerifier(null);
            else if( component instanceof TextFieldItem )
                if( flag )
                {
                    ((TextFieldItem)component).setInputVerifier(FieldInputVerifier.getShared());
                }
                else
                    ((TextFieldItem)component).setInputVerifier(null);
            else if( component instanceof DateField )
                if( flag )
                    ((DateField)component).setInputVerifier(FieldInputVerifier.getShared());
                else
                    ((DateField)component).setInputVerifier(null);
            else if( component instanceof LevelCell )
                if( flag )
                    ((LevelCell)component).setInputVerifier(FieldInputVerifier.getShared());
                else
                    ((LevelCell)component).setInputVerifier(null);

            {
                // The requested value is always true here, so the input stays focusable unless
                // "Focusable" is vetoed.
                boolean value = true;
                try {
                    TaxManager.getInstance().fireVetoableChange( new PropertyChangeEvent(this, "Focusable", null, new Boolean(value)));
                    component.setFocusable(value);
                } catch (PropertyVetoException pve) {
                    component.setFocusable(!value);
                } // of catch
            }
        } // of else
    }
    protected JComponent getInnerComponent() { return this.component; }

    /**
     * Der Rechteckige Zeichenbereich wird gesetzt. Scrollbalken erhalten
     * ihre bevorzugte Breite bzw. Höhe.
     */
    @Override
    public void setArea( Rectangle r )
    {
        // A scroll bar keeps its position and its length from r and takes the preferred thickness
        // of a fresh JScrollBar. Any other input stores r itself, so later changes to that
        // rectangle move the field.
        if( component != null && component instanceof LinkedScrollBar )
        {
            if( ( (LinkedScrollBar)component ).getOrientation() == JScrollBar.VERTICAL )
                bounds = new Rectangle( r.x, r.y, new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width, r.height );
            else
                bounds = new Rectangle( r.x, r.y, r.width, new JScrollBar(JScrollBar.HORIZONTAL).getPreferredSize().height );
        }
        else
            bounds = r;
    }
    @Override
    public Rectangle getArea() { return bounds; }
    /**
     * Widens the area by thickness - 1 on every side when a FocusBorder is set, and turns the
     * lower-edge y into a top y. For example, bounds (10, 50, 40, 12) with thickness 3 give (8,
     * 37, 44, 16).
     */
    public Rectangle getPaintBounds() {
        Border border = getBorder();
        int lut = 0;
        if( null != border && border instanceof FocusBorder )
        {
            int T = ( (FocusBorder)border ).getThickness();
            lut = T-1;
        }
        return new Rectangle( bounds.x-lut, bounds.y+1-bounds.height-lut, bounds.width+(lut*2), bounds.height+(lut*2) );
    }
    @Override
    public void setIndex(int index) { this.alignment = index; }
    @Override
    public int  getIndex() { return alignment; }

    @Override
    public void setColor( Color color ) { this.background = color; };
    @Override
    public Color getColor() { return this.background; }
    @Override
    public void setBorderWidth(int borderWidth) { borderStyle = borderWidth; };
    @Override
    public int getBorderWidth() { return borderStyle; }
    @Override
    public void setPadding(int fontSize) { fontSizeOverride = fontSize; };
    @Override
    public int getPadding() { return fontSizeOverride; }
    @Override
    public void setTitle(String font) { this.fontName = font; };
    @Override
    public String getTitle() { return this.fontName; }
    @Override
    public void setSubtitle( String fontName ) { fontFamily = fontName; };
    @Override
    public String getSubtitle() { return fontFamily; }

    //===( GUI )======================================================================
    /**
     * Berechnet Rahmen, Schrift und Bounds dieses {@link FormField}s und
     * seiner Eingabekomponente neu.
     */
    @Override
    public void relayout()
    {
        // In the new layout, an editor that uses the focus border gets an empty border of its
        // inner insets, or none when they are all 0, and the panel gets a FocusBorder once, unless
        // "Color" is vetoed. Every other case removes the panel border.
        FormElement editor = ( component instanceof FormElement ) ? (FormElement)component : null;
        if( newLayout && null != editor )
        {
            if( editor.usesFocusBorder() && !tryChangeProperty("Color") )
            {
                Border editorInnerBorder = null;
                Insets editorInsets = editor.getInnerInsets();
                // The OR of the four insets is 0 only when all of them are 0.
                if( null != editorInsets && 0 != ( editorInsets.top | editorInsets.left | editorInsets.bottom | editorInsets.right ) )
                {
                    editorInnerBorder = BorderFactory.createEmptyBorder(editorInsets.top, editorInsets.left, editorInsets.bottom, editorInsets.right);
                    component.setBorder(null);
                }
                component.setBorder(editorInnerBorder);
                if( !( getBorder() instanceof FocusBorder ) )
                    setBorder( new FocusBorder(this.selectionModel) );
            }
            else
                setBorder(null);
        }

        // The input takes the parent page's font, or the settings font scaled to the form; see
        // getTextFont.
        component.setFont( getTextFont() );

        // Form units become pixels by the parent's scale factor; for example, width 40 at factor
        // 1.5 gives 60. A scroll bar keeps its thickness unscaled, because setArea already gave it
        // the preferred pixel size.
        Rectangle r = getPaintBounds();
        int width  = toPixels(r.width);
        int height = toPixels(r.height);
        if( component instanceof JScrollBar )
        {
            if( ( (JScrollBar)component ).getOrientation() == JScrollBar.VERTICAL )
                width = r.width;
            else
                height = r.height;
        }
        int x      = toPixels( r.x );
        int y      = toPixels( r.y );
        // Shown only if the editor fits the pixel size and isValidationPassed holds. With data,
        // either flag 1 must be set, or row mode must be on and the field not required.
        boolean viewable = ( null == editor ? true : editor.fitsSize( width, height ) ) && isValidationPassed();
        if( null != data )
        {
            viewable = viewable && ( data.hasFlag( 1 ) || ( isVisibleFlag() && !isRequired() ) );
        } // of if

        // The input fills the panel inside its insets, so a FocusBorder draws around the input and
        // not over it.
        Insets fieldInsets = getInsets();
        component.setBounds( fieldInsets.left, fieldInsets.top, width-fieldInsets.left-fieldInsets.right, height-fieldInsets.top-fieldInsets.bottom );
        setBounds( x, y, width, height );
        // Goes through the vetoable override below, so a veto can invert the result.
        setVisible(viewable);

        // getLabelPanel builds the panel on first use. Each relayout re-adds it to the parent's
        // top layer and moves it next to this field; without a parent it stays unplaced.
        ButtonPanel buttonPanel = getLabelPanel();
        if( null != buttonPanel && null != getParent() )
        {
            getParent().add( buttonPanel, DocumentPane.TOP_LAYER );
            buttonPanel.positionNear(this);
        }
    }

    /**
     * @return true, wenn die Änderung der Eigenschaft verhindert wurde
     */
    private boolean tryChangeProperty( String property )
    {
        // Fires with both values null, so listeners can only veto by property name.
        try {
            TaxManager.getInstance().fireVetoableChange( new PropertyChangeEvent(this, property, null, null));
            return false;
        } catch (PropertyVetoException pve) {
            return true;
        } // of catch
    }

    //===( EVENT HANDLING )===========================================================

    /**
     * Wird aufgerufen, sobald sich das beobachtete Datenelement ändert.
     */
    @Override
    public void update(Observable observable, Object arg)
    {
        // Observer notifications may come from any thread; the Swing work of a shown field is
        // handed to the event thread. A field not shown (a print page, built, printed and
        // destroyed on the printing thread) is updated at once, before it is printed or destroyed.
        Runnable updater = new Runnable() {
            @Override
            public void run() {
                if( component != null ) {
                    updateValueFromData();
                    updateVisualState();
                }
            }
        };
        // A displayable field is part of a shown component tree with a native peer.
        if( isDisplayable() )
            StringUtils.runOnEventThread(updater);
        else
            updater.run();
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        // The parent form learns which item holds the focus before the global row actions are
        // bound to this field's table.
        if( getParent() instanceof ChangeNotifier )
            ((ChangeNotifier)getParent()).setFocusedItem((FormItem)this);
        bindInfoHandlers();
        TaxManager taxManager = TaxManager.getInstance();
        taxManager.setFormElement(this);
        // Scrolls only when the field lies partly outside the viewport; see scrollIntoView.
        scrollIntoView();
        // In the new layout the selection listener handles colours, so only the old layout
        // recolours on focus changes.
        if( !newLayout )
            updateVisualState();
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        if( !newLayout )
            updateVisualState();
        // Row actions stay tied to a table only while one of its fields holds the focus.
        unbindInfoHandlers();
    }

    private void bindInfoHandlers()
    {
        // Points the global insert, add, delete and move actions at the selection row of this
        // field's table. A field outside a table clears them, so they cannot act on a table
        // focused earlier.
        TableSelectionActions selectionActionHandler = findInfoPanel();
        if( selectionActionHandler != null )
        {
            FAQ.lookup(InsertRowAction.class).setDelegate( selectionActionHandler.getInsertAction() );
            FAQ.lookup(AddRowAction.class).setDelegate( selectionActionHandler.getAddAction() );
            FAQ.lookup(DeleteRowAction.class).setDelegate( selectionActionHandler.getDeleteAction() );
            FAQ.lookup(MoveRowUpAction.class).setDelegate( selectionActionHandler.getMoveUpAction());
            FAQ.lookup(MoveRowDownAction.class).setDelegate( selectionActionHandler.getMoveDownAction() );
        }
        else
            unbindInfoHandlers();
    }

    private void unbindInfoHandlers()
    {
        FAQ.lookup(InsertRowAction.class).setDelegate( null );
        FAQ.lookup(AddRowAction.class).setDelegate( null );
        FAQ.lookup(DeleteRowAction.class).setDelegate( null );
        FAQ.lookup(MoveRowUpAction.class).setDelegate( null );
        FAQ.lookup(MoveRowDownAction.class).setDelegate( null );
    }

    /**
     * Validiere den Inhalt der Eingabekomponente und schreibe diesen
     * zurück auf das {@link DataElement} dieses {@link FormField}s.
     *
     * @return true, wenn der Wert gültig ist und keine Meldung ansteht.
     */
    @Override
    public boolean tryCommit()
    {
        // A field without data element has nothing to check and never blocks leaving it.
        if(data == null) {
            return true;
        }

        boolean result = true;
        // While the element is processing, nothing is written and result stays true; otherwise the
        // value is checked by setValueIfValid, and the form is marked dirty even when the check
        // fails.
        if(!data.isProcessing()) {
            result = data.setValueIfValid(value.getFormValue());

            if(getParent() != null) {
                data.getForm().getController().fireChanged();
            }
            data.getForm().setDirty( true );
        }
        // An invalid value keeps the input dirty, so a later commit or applyChanges writes it
        // again.
        if( component instanceof DirtyComponent )
            ((DirtyComponent)component).setDirty( !result );
        // A valid value still fails when the data element holds a pending message, so the caller
        // can show it; a valid one takes the field's balloon away.
        if( result && data.getMessage() == null )
            BalloonManager.getInstance().hideBalloon(component);
        return ( result && data.getMessage() == null );
    }

    @Override
    /** Moves the focus into the field's editor. */
    public void focusField() { if( component != null ) component.requestFocusInWindow(); }

    public void onFocusGained() {
        // Shows the pending message of the data element, if any; the same happens when the focus
        // leaves.
        showValidationErrors();
    }

    @Override
    public void onFocusLost() {
        showValidationErrors();
    }

    private void showValidationErrors() {
        if (data == null)
            return;

        // The message is taken out of the element, so it shows once and tryCommit stops failing on
        // it afterwards.
        LocalizedMessage message = data.consumeMessage();
        if (message != null) {

            Object[] args = message.getArgs();
            if (args != null) {
                for (int i = 0; i < args.length; ++i) {
                    // Date arguments are replaced in place by text in the field's own date
                    // pattern, so the message shows dates as the user typed them.
                    if (args[i] instanceof CalendarDate)
                        args[i] = formatDate((CalendarDate) args[i]);
                }
            }

            String caption = Localization.getInstance().getString("_ValidationMsgTitle");
            String base = Localization.getInstance().format(message.getKey(), message.getArgs());
            // For a date picker the balloon points at its text editor instead of the whole
            // composite.
            Component top = this.component;
            if (top instanceof DatePickerField)
                top = ((DatePickerField)top).getEditorField();

            BalloonManager.getInstance().showBalloon(
                    top, caption, base);
        }
    }

    //===( UTIL )=====================================================================
    /**
     * Rechne eine Länge mit dem Skalierungsfaktor des Formulars in Pixel um.
     */
    public int toPixels( int length )
    {
        // Rounds to the nearest pixel; for example, 13 units at factor 1.5 give 19.5, which rounds
        // to 20.
        return (int)Math.round((double)length * getScaleFactor());
    }
    public double getScaleFactor()
    {
        // Only a ChangeNotifier that is the direct parent is asked; for any other parent, or none,
        // the factor is 1.0.
        if( getParent() instanceof ChangeNotifier )
            return ((ChangeNotifier)getParent()).getScaleFactor();
        return 1.0;
    }

    //===( TOOLS )====================================================================
    protected Font getTextFont() {
        // The page's own font needs no scaling. The fallback "font.text.form" from the settings is
        // scaled; for example, size 12 at factor 1.5 gives 18.
        Font border = null;
        if( getParent() instanceof VisualFormPage )
            border = ((VisualFormPage)getParent()).getFont();
        if( null == border )
        {
            Font font = Settings.getInstance().getFont("font.text.form");
            border = font.deriveFont( (float)font.getSize() * (float)getScaleFactor() );
        }
        return border;
    }

    private void toggleAutoManual()
    {
        // Switches the element between automatic and manual through its action, marks the form
        // dirty and recolours, which may change the automan colours.
        data.executeAction();
        data.getForm().setDirty( true );
        updateVisualState();
    }

    private void updateValueFromData()
    {
        if( null == data )
            return;

        if( !updating )
        {
            updating = true; // Schützen vor Endlos Schleife
            // The value comes from getObjectValue, and the first matching input type below decides
            // how it is shown.
            Object value = null;
            if( data != null )
                value = data.getObjectValue();

            if( component instanceof FormattedInput ) {
                ((FormattedInput)component).setObjectValue( value );
            } // of if
            else if( component instanceof FormTextArea )
                ((FormTextArea)component).getTextArea().setTextValue((String)value);
            else if( component instanceof DatePickerField )
                ((DatePickerField)component).setDate((Date)value);
            else if( component instanceof FormattedDateField )
                ((FormattedDateField)component).setDate((Date)value);
            else if( component instanceof EditorWrapper )
                ((EditorWrapper)component).setDate((Date)value);
            else if( component instanceof DateChooserField )
                ((DateChooserField)component).setDate((Date)value);
            else if( component instanceof LocalizedLabel )    {
                // A String shows as it is, a Double through the element's formatted text, and a
                // Date in the date format of the model. A PresetField chooses that format by its
                // own date style; other labels use the default. A null value clears the label.
                if( data != null )    {
                    if( value != null )    {
                        if( value instanceof String )
                            ((LocalizedLabel)component).setLabelText( (String)value );
                        else if( value instanceof Double )
                            ((LocalizedLabel)component).setLabelText( data.getFormattedText() );
                        else if( value instanceof Date )    {
                            DateFormat customFormat = null;
                            if( component instanceof PresetField )    {
                                customFormat = TaxManager.getInstance()
                                .getTaxModelData()
                                .getDateFormat(((PresetField)component).getDateStyle());
                            } // of if
                            else
                                customFormat = TaxManager.getInstance()
                                .getTaxModelData()
                                .getDateFormat(DateFormat.DEFAULT);
                            CalendarDate str = data.getFormatter();
                            if( str != null )
                                ((LocalizedLabel)component).setLabelText(
                                        customFormat.format( str.getTime() ) );
                            else
                                ((LocalizedLabel)component).setLabelText( "" );
                        } // of else if
                    } // of if
                    else
                        ((LocalizedLabel)component).setLabelText( (String)null );
                } // of if
            } // of else if
            else if( component instanceof JfwComboBox )    {
                // A numeric combo selects the index given by the numeric value, truncated; for
                // example, 2.7 selects index 2. Other combos select the entry equal to the string
                // value.
                if( ( (JfwComboBox)component ).isNumericMode() )
                {
                    ( (JfwComboBox)component ).selectIndex( (int)data.getNumericValue() );
                }
                else
                    ( (JfwComboBox)component ).selectValue( (String)value );
            } // of else if
            else if( component instanceof JfwCheckBox ) {
                // Checked only for the Double 1.0; null or any other number unchecks the box.
                if( value != null )
                    ( (JfwCheckBox)component ).setChecked( ((Double)value).doubleValue() == 1.0 );
                else
                    ( (JfwCheckBox)component ).setChecked( false );
            }
            else if( component instanceof FormComponentProvider && value != null ) {
                ( (FormComponentProvider)component ).setBarcode( (BarcodeMessage)value );
            } // of else if

            updating = false;
        }
    }
    private void updateVisualState()
    {
        if( data == null )
        {
            // With no data, only an icon button with both icons changes: the rollover icon shows
            // while it has the focus and the loaded icon otherwise. In the old layout a label also
            // gets the label colours.
            if( component instanceof IconButton ) {
                if( ( (IconButton)component ).loadIcon() != null &&
                    ( (IconButton)component ).getRolloverIcon() != null )
                    if( component.hasFocus() )
                        ( (IconButton)component ).setIcon( ( (IconButton)component ).getRolloverIcon() );
                    else
                        ( (IconButton)component ).setIcon( ( (IconButton)component ).loadIcon() );
            }
            else if( component instanceof IconButton )
                ( (IconButton)component ).setEnabled( data.hasFlag(2) );

            if( !newLayout && component instanceof LabelItem )
                applyColors( component, data, selectionModel.isActive() );
        } // of if
        else
        {
            // A page link picks one of four icons from focus and isNullable: the filled rollover,
            // the rollover, the filled default or the loaded icon. The filled rollover is cleared
            // when the element is not nullable.
            if( component instanceof PageLinkButton ) {
                PageLinkButton ref = (PageLinkButton)component;
                if( component.hasFocus() )
                    if( data.isNullable() ) {
                        ref.setIcon( ref.getFilledRolloverIcon() );
                        ref.setFilledRolloverIcon( ref.getFilledRolloverIcon() );
                    } // of if
                    else {
                        ref.setIcon( ref.getRolloverIcon() );
                        ref.setFilledRolloverIcon( (ImageIcon)null );
                    } // of else
                else if( data.isNullable() ) {
                    ref.setIcon( ref.getFilledDefaultIcon() );
                    ref.setFilledRolloverIcon( ref.getFilledRolloverIcon() );
                } // of else if
                else {
                    ref.setIcon( ref.loadIcon() );
                    ref.setFilledRolloverIcon( (ImageIcon)null );
                } // of else
            } // of else
            // A next-page button shows its rollover icon while focused and its loaded icon
            // otherwise.
            if( component instanceof NextPageButton ) {
                if( component.hasFocus() ) {
                    ((NextPageButton)component).setIcon( ((NextPageButton)component).getRolloverIcon() );
                    ((NextPageButton)component).setRolloverIcon( ((NextPageButton)component).getRolloverIcon() );
                } // of if
                else {
                    ((NextPageButton)component).setIcon( ((NextPageButton)component).loadIcon() );
                    ((NextPageButton)component).setRolloverIcon( ((NextPageButton)component).getRolloverIcon() );
                } // of else
            } // of else

            if( data != null )
                if( component instanceof MandatoryMarkable )
                {
                    ((MandatoryMarkable)component).setMandatory( data.isMandatoryFlag() );
                } // of if

            // Same visibility rule as in relayout, without the size and validation checks.
            if( data != null )
                setVisible( data.hasFlag( 1 ) || ( isVisibleFlag() && !isRequired() ) );
            if( data != null ) {
                // Data flag 2 decides editability, and for a focused text component also whether
                // the caret shows.
                setItalic( data.hasFlag( 2 ) );
                if( component.hasFocus() && component instanceof JTextComponent )
                    if( data.hasFlag( 2 ) )
                        ( (JTextComponent)component ).getCaret().setVisible( true );
                    else
                        ( (JTextComponent)component ).getCaret().setVisible( false );
            } // of if
            else if( component instanceof JButton )
                setItalic( true );

            // In the old layout the colours come from applyColors unless "Color" is vetoed. After
            // a veto, presets and check cells are still coloured, and every other input is set to
            // black on white, non-opaque and without a border.
            if( !newLayout )
                try {
                    TaxManager.getInstance().fireVetoableChange( new PropertyChangeEvent(this, "Color", null, null));
                    applyColors(component, data, component.hasFocus());
                } catch (PropertyVetoException pve) {
                    if( component instanceof PresetField || component instanceof CheckCell )
                        applyColors(component, data, component.hasFocus());
                    else if( component instanceof EditorWrapper )
                    {
                        ((EditorWrapper)component).getEditorField().setForeground(Color.BLACK);
                        ((EditorWrapper)component).getEditorField().setBackground(Color.WHITE);
                        ((EditorWrapper)component).getEditorField().setOpaque(false);
                        ((EditorWrapper)component).getEditorField().setBorder(null);
                    } // of if
                    else
                    {
                        component.setForeground(Color.BLACK);
                        component.setBackground(Color.WHITE);
                        component.setOpaque(false);
                        component.setBorder(null);
                    } // of else
                } // of else
        } // of else
    }

    /**
     * Zeigt das Feld an oder verbirgt es; ein Veto kehrt den Wert um.
     */
    @Override
    public void setVisible( boolean flag )
    {
        // A veto inverts the request: a vetoed show hides the field, and a vetoed hide shows it.
        try {
            TaxManager.getInstance().fireVetoableChange( new PropertyChangeEvent(
                this, "Visible", null, new Boolean(flag) ) );
            super.setVisible(flag);
        } catch (PropertyVetoException pve) {
            super.setVisible(!flag);
        }
    }

    /**
     * Static, so it reads the shared newLayout. In the old layout, focus selects the focus
     * background, or the automan focus background when the data is dirty-flagged and not
     * read-only. Presets and check cells keep their background and labels get the label
     * background. Everything else uses "man" when isReadOnly is true, "automan" when
     * dirty-flagged, and "auto" otherwise.
     */
    public static void applyColors(Component component, DataElement data, boolean hasFocus)
    {
        //------- BACKGROUND ---------------------------------
        String dirtyColorCode = null;
        if( hasFocus && !newLayout )
        {
            if( data != null && data.isDirtyFlagged() )
            {
                if( data.isReadOnly() )
                    dirtyColorCode = "color.bg.field.focus";
                else
                    dirtyColorCode = "color.bg.field.automan.focus";
            }
            else
                dirtyColorCode = "color.bg.field.focus";
        }
        else if( component instanceof PresetField || component instanceof CheckCell )
            dirtyColorCode = null;
        else if( component instanceof LabelItem )
            dirtyColorCode = "color.bg.label";
        else
        {
            if( data != null && data.isDirtyFlagged() )
            {
                if( data != null && data.isReadOnly() )
                    dirtyColorCode = "color.bg.field.man";
                else
                    dirtyColorCode = "color.bg.field.automan";
            }
            else
            {
                if( data != null && data.isReadOnly() )
                    dirtyColorCode = "color.bg.field.man";
                else
                    dirtyColorCode = "color.bg.field.auto";
            }
        }
        // A text area is coloured through its inner text area and not through its wrapper.
        if( dirtyColorCode != null )
        {
            if( component instanceof FormTextArea )
                ((FormTextArea)component).getTextArea().setBackground( Settings.getInstance().getColor( dirtyColorCode ) );
            else
                component.setBackground( Settings.getInstance().getColor( dirtyColorCode ) );
        }

        //------- FOREGROUND ---------------------------------
        String foregroundColorCode = null;
        // The foreground uses automan for dirty-flagged data, predef for presets and check cells,
        // and the label colour for labels. Non-read-only decimal or boolean data gets "auto"
        // unless shown in a value list combo; every other case gets "man".
        if( data != null && data.isDirtyFlagged() )
            foregroundColorCode = "color.fg.field.automan";
        else if( component instanceof PresetField || component instanceof CheckCell )
            foregroundColorCode = "color.fg.field.predef";
        else if( component instanceof LabelItem )
            foregroundColorCode = "color.fg.label";
        else
        {
            if( data != null && !data.isReadOnly() )
                if( data.getDatatype() == DataElement.DATATYPE_DECIMAL ||
                    data.getDatatype() == DataElement.DATATYPE_BOOLEAN )
                    if( !( component instanceof ValueListComboBox ) )
                        foregroundColorCode = "color.fg.field.auto";
                    else
                        foregroundColorCode = "color.fg.field.man";
                else
                    foregroundColorCode = "color.fg.field.man";
            else
                foregroundColorCode = "color.fg.field.man";
        }
        if( foregroundColorCode != null )
        {
            // A disabled value list combo takes the colour as the disabled text colour of its
            // editor, because a disabled editor shows that colour instead of its foreground.
            if( component instanceof FormTextArea )
                ((FormTextArea)component).getTextArea().setForeground( Settings.getInstance().getColor( foregroundColorCode ) );
            else if( component instanceof ValueListComboBox && !component.isEnabled() )
                ( (JTextComponent)((ValueListComboBox)component).getEditor().getEditorComponent() )
                    .setDisabledTextColor( Settings.getInstance().getColor( foregroundColorCode ) );
            else
                component.setForeground( Settings.getInstance().getColor( foregroundColorCode ) );
        } // of if
    } // of applyColors

    /**
     * Scrolle dieses Feld in den sichtbaren Bereich des umgebenden ScrollPanes.
     */
    private void scrollIntoView()
    {
        // Scrolls only when the field is not fully inside the view, and leaves a 10-pixel margin.
        // For example, viewport y 0 and height 300 with a field at y 280 and height 40 scroll to y
        // 30. A field at y 100 under a viewport at y 150 scrolls to y 90.
        final int    offset = 10;
        ScrollPane scrollPane = (ScrollPane)SwingUtilities.getAncestorOfClass(ScrollPane.class, this);
        if( scrollPane != null )
        {
            Rectangle viewportRectangle = scrollPane.getViewport().getViewRect();
            Rectangle fieldBoundingRectangleInViewport = this.getBounds();
            if( !viewportRectangle.contains(fieldBoundingRectangleInViewport) )
            {
                // Shift upward if field stands beneath viewport
                if( fieldBoundingRectangleInViewport.y + fieldBoundingRectangleInViewport.height > viewportRectangle.y + viewportRectangle.height )
                    viewportRectangle.y = viewportRectangle.y + ( fieldBoundingRectangleInViewport.y + fieldBoundingRectangleInViewport.height) - ( viewportRectangle.y + viewportRectangle.height ) + offset;
                // Shift downward if field stands over viewport
                else if( fieldBoundingRectangleInViewport.y < viewportRectangle.y )
                    viewportRectangle.y = fieldBoundingRectangleInViewport.y - offset;

                // Shift if field stands right of viewport
                if( fieldBoundingRectangleInViewport.x + fieldBoundingRectangleInViewport.width > viewportRectangle.x + viewportRectangle.width )
                    viewportRectangle.x = viewportRectangle.x + ( fieldBoundingRectangleInViewport.x + fieldBoundingRectangleInViewport.width ) - ( viewportRectangle.x + viewportRectangle.width ) + offset;
                // Shift if field stands left of viewport
                if( fieldBoundingRectangleInViewport.x < viewportRectangle.x )
                    viewportRectangle.x = fieldBoundingRectangleInViewport.x - offset;
                scrollPane.getViewport().setViewPosition( new Point(viewportRectangle.x, viewportRectangle.y ) );
            }
        }
    }
    /**
     * @return Das nächste umgebende {@link ChangeNotifier} oder null
     */
    public ChangeNotifier getParentForm()
    {
        // Walks up the whole parent chain, unlike getScaleFactor, which looks only at the direct
        // parent.
        Component component = getParent();
        while( component != null )
        {
            if( component instanceof ChangeNotifier )
                return (ChangeNotifier)component;
            component = component.getParent();
        }
        return null;
    }

    public TableSelectionActions findInfoPanel()
    {
        TableSelectionActions selectionActionHandler = null;
        // Needs a table binding and a parent form, which must be a VisualFormPage. The form's
        // children are searched from last to first, and the first SelectionRow of the same table
        // supplies the actions; with no match the result is null.
        if( getParentForm() != null && this.table != null )
        {
            VisualFormPage parentForm = (VisualFormPage)getParentForm();
            for( int i = parentForm.getComponentCount()-1; i >= 0; i-- )
            {
                Component c = parentForm.getComponent(i);
                if( c instanceof SelectionRow )
                {
                    SelectionRow row = (SelectionRow)c;
                    if( row.getTable() == this.table )
                        return row.getSelectionActions();
                }
            }
        }
        return selectionActionHandler;
    }
    /**
     * Baue das Kontextmenu des Feldes zusammen.
     */
    private JfwPopupMenu buildPopupMenu()
    {
        // No menu for an input that cannot take the focus or a field without data. Entries are
        // added in this order: the table's row actions in the new layout, the element's actions,
        // auto/manual toggle, calculator, table dialog, custom action, then the guidance action
        // last.
        if( component.isFocusable() && data != null )
        {
            JfwPopupMenu pm = null;
            if( newLayout && ( this.table != null ) )
            {
                TableSelectionActions menuHandler = findInfoPanel();;
                if( menuHandler != null )
                {
                    pm = menuHandler.buildPopupMenu();
                    // The separator is added only under a table menu, so the entries below stay
                    // apart from the row actions.
                    pm.addSeparator();
                }
            }
            if( null == pm )
                pm = new JfwPopupMenu();

            Action[] actions = data.getActions();
            if( actions != null )
            {
                for (int i = 0; i < actions.length; i++)
                    pm.add(new ActionMenuItem( actions[i] ) );
                pm.addSeparator();
            } // of if
            if( data.isDirtyFlagged() )
                pm.add(new ActionMenuItem( getAutoManAction() ) );

            // The calculator is offered for read-only decimal data unless the input is a selection
            // field or a value list combo.
            if( data instanceof DecimalField && data.isReadOnly() &&
                !( component instanceof SelectionField ) &&
                !( component instanceof ValueListComboBox ) )
                pm.add(new ActionMenuItem( getCalculatorAction() ) );

            if( data instanceof CellValue && data.isReadOnly() )
                if( !newLayout && getTableDialogAction() != null )
                    pm.add( new ActionMenuItem(getTableDialogAction()) );

            if( getActionKey() != null )
                pm.add( new ActionMenuItem( getCustomAction() ) );
            // Adds a separator before the guidance entry only when the menu has entries and the
            // last one is not already a separator.
            if ( pm.getComponentCount() > 0 )
            {
                Component last = pm.getComponent(pm.getComponentCount()-1);
                if( null != last && !( last instanceof JPopupMenu.Separator ) )
                    pm.addSeparator();
            }

            pm.add( getWegleitungAction() );

            return pm;
        }
        else
            return null;
    }

    /**
     * Built once and reused by every menu of this field.
     */
    private EditorHolder getAutoManAction() {
        if (this.autoManAction == null) {
            this.autoManAction = new EditorHolder(
                "_statusAutoManuellUmschalten",
                "_statusAutoManuellUmschaltenToolTip")
            {
                public void execute(ActionEvent e) {
                    toggleAutoManual();
                }
            };
        }
        return this.autoManAction;
    }

    private EditorHolder getCalculatorAction()
    {
        if (this.calculatorAction == null)
        {
            this.calculatorAction = new EditorHolder(
                    "_calculator",
                    "_calculatorToolTip" )
            {
                // Walks up from the input to the nearest DialogOwner and opens the calculator on
                // it. A result goes into a text input as selected text and marks it dirty, so the
                // next applyChanges or tryCommit writes it to the data element.
                public void execute(ActionEvent e)
                {
                    Calculator cal = new Calculator();
                    Component parent = FormField.this.component;
                    while( ! ( parent instanceof DialogOwner ) )
                        parent = parent.getParent();
                    CalculatorDialog dialog = new CalculatorDialog( (DialogOwner)parent, cal, true );
                    dialog.showDialog();
                    if( cal.getResult() != null && FormField.this.value instanceof JTextComponent )
                    {
                        ((JTextComponent)FormField.this.value).setText( dialog.getResultText() );
                        ((JTextComponent)FormField.this.value).selectAll();
                        if( FormField.this.value instanceof DirtyComponent )
                            ((DirtyComponent)FormField.this.value).setDirty(true);
                    } // of if
                }
            };
        }
        // The F11 accelerator is set again on every call to the same cached action.
        this.calculatorAction.putValue( Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0) );
        return this.calculatorAction;
    }

    private EditorHolder getTableDialogAction()
    {
        // The new layout never offers a table dialog, so the checks in reset and buildPopupMenu
        // skip it there.
        if( newLayout )
            return null;
        // Built only for a cell whose table names a dialog alias that resolves to a named dialog
        // definition. Until then the result is null, and later calls try again.
        if( this.tableDialogAction == null && data != null )
        {
            if( data instanceof CellValue )
            {
                String alias = ((ComponentBuilder)data.getParent().getParent())
                        .getDialogAlias();
                if( alias != null )
                {
                    DialogDefinition dialog = data.getForm().getFormDefinition()
                                  .getDialog(alias);
                    if( dialog != null && dialog.getName() != null )
                        this.tableDialogAction = new EditorHolder(
                            "_tableDialogAction",
                            "_tableDialogActionToolTip")
                        {
                            public void execute(ActionEvent e)
                            {
                                // Expects the direct parent to be both a ChangeNotifier and a
                                // DocumentPane. It shows a view of the form's document together
                                // with a view of the cell's table.
                                ChangeNotifier vfp = (ChangeNotifier)FormField.this.getParent();
                                ViewRequest page = new ViewRequest(
                                        1,
                                        vfp.getForm().getDocument(),
                                        (DocumentPane)vfp);
                                TaxManager.getInstance().getPrinterHook().show(
                                    page,
                                    new ViewRequest(
                                        0,
                                        TaxManager.getInstance().getPrinterHook().getTemplate(3),
                                        (ComponentBuilder)FormField.this.data.getParent().getParent(),
                                        vfp));
                            }
                        };
                }
            }
        }
        return this.tableDialogAction;
    }

    private EditorHolder getCustomAction()
    {
        if( customAction == null )
        {
            // The keys are read once, when the action is first built, so later setActionKey calls
            // do not rename it.
            customAction = new EditorHolder( getActionKey(), getActionToolTipKey()  )
            {
                public void execute(ActionEvent e)
                {
                    notifyParentAction(FormField.this);
                }
            };
        }
        return customAction;
    }

    private ComponentAction getWegleitungAction()
    {
        if (this.wegleitungAction == null)
        {
            // Built once with the guidance icon and F1 as accelerator, and appended to every popup
            // menu.
            this.wegleitungAction = new DataAction(this,
                "_menuItemWegleitung", "_menuItemWegleitungToolTip",
                new ImageIcon(ResourceLoader.getInstance().getResource("wegleitung.gif")));

            this.wegleitungAction.putValue( Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0) );
        }
        return wegleitungAction;
    }

    /**
     * An EditorHolder that also carries a component; the guidance action of this field has this
     * type.
     */
    abstract class ComponentAction extends EditorHolder
    {
        private Component component = null;

        public ComponentAction( String name, String description, Icon icon ) {
            super( name, description, icon );
        }

        public void setComponent(Component component) {
            this.component = component;
        }
        public Component getComponent() {
            return this.component;
        }
    }

    private String formatDate( CalendarDate d )
    {
        String pattern = null;
        // The pattern comes from the input when it is a date edit component or a formatted date
        // field; otherwise the default date format of the model applies. A null date yields an
        // empty string either way.
        if( value instanceof JDateEditComponent )
            pattern = ( (JDateEditComponent)value ).getCustomDateFormat();
        else if( value instanceof FormattedDateField )
            pattern = (( (FormattedDateField)value ).getDatePattern() );
        if( pattern != null )
        {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            if( d != null )
                return sdf.format( d.getTime() );
        }
        else
        {
            DateFormat dateFormat = TaxManager.getInstance().getTaxModelData().getDateFormat(DateFormat.DEFAULT);
            if( d != null )
                return dateFormat.format( d.getTime() );
        }
        return "";
    }

    protected float getTextX()
    {
        // Divided by scaleX because the graphics are squeezed by that factor while bit 256 is set.
        // For example, x 130 at scale 0.5 gives 100 / 0.5 = 200, which lands back at 100 on the
        // page.
        return (float)getArea().x/1.3f/(float)scaleX;
    }
    private float getTextY( Graphics g )
    {
        // The area's y is its lower edge, so the font descent is subtracted to keep descenders
        // inside the box. For example, y 130, offset 0 and descent 2.6 give 100 - 2 = 98.
        int descent = g.getFontMetrics().getDescent();
        return (getArea().y + pageOffset)/1.3f - descent/1.3f;
    }
    protected float getBaselineOffset()
    {
        // Top edge of the area on the page, from the same lower-edge y; drawCursorBox starts its
        // box there.
        return (getArea().y - getArea().height + 1 + pageOffset) / 1.3f;
    }

    /**
     * Drucke den Namen des Datenelements.
     *
     * @param g Die ZeichenHandle
     */
    private void drawValue(Graphics2D g)
    {
        if( data != null )
        {
            // Prints the element's name instead of its value.
            g.drawString( data.getName(), getTextX(), getTextY(g) );
        } // of if
    }

    /**
     * Erhalte den Text, der für dieses Feld gedruckt werden soll.
     */
    protected String getDisplayText()
    {
        // A label without data prints its own text, and a check box prints the localized checked
        // or unchecked text. A button prints "*" for a nullable element, dates use formatDate, a
        // value list combo prints its selection, and anything else prints the formatted text.
        // Empty or null becomes a single blank.
        String text = null;

        if( data == null &&
            component instanceof LocalizedLabel )
        {
            text = ( (LocalizedLabel)component ).getText();
        }
        else if( data != null )
        {
            if( component instanceof JfwCheckBox )
            {
                if( data.getNumericValue() == 1 )    text = Localization.getInstance().getString("_cbCheckedText");
                else                                text = Localization.getInstance().getString("_cbUncheckedText");
            }
            else if( component instanceof JfwButton )
            {
                if( data.isNullable() )
                    text = "*";
            }
            else if( component instanceof JDateEditComponent ||
                     component instanceof FormattedDateField )
            {
                CalendarDate object = data.getFormatter();
                text = formatDate(object);
            }
            else if( component instanceof ValueListComboBox )
            {
                JfwComboBox comBo = (JfwComboBox)component;
                // Selecting the index first makes getSelectedItem match the stored number even if
                // the screen combo has not been updated yet.
                if ( comBo.isNumericMode() )
                {
                // Select the item of the current value before reading it
                comBo.selectIndex( (int)data.getNumericValue() );
                Object option = comBo.getSelectedItem();
                if( option instanceof VVi )
                    text = ItemFormatter.format( (VVi)option, comBo.getDisplayMode() );
                else
                    text = option.toString();
                }
                else
                    text = (String)comBo.getSelectedValue();
            } // of else
            else
            {
                text = data.getFormattedText();
            } // of else
        } // of if

        if( text == null || text.length() == 0 )
            text = " ";
        return text;
    }

    /**
     * Drucke den Text Zeichen für Zeichen von rechts nach links.
     *
     * @param g Die ZeichenHandle
     */
    private void drawTextRightToLeft(Graphics2D g)
    {
        // Starts at the right edge minus the padding, in squeezed coordinates when bit 256 is set,
        // and steps left by each character's width.
        float textX = 0;
        if( StringUtils.hasFlag( getFlags(), 256 ) )
            textX = ((float)getArea().x + (float)getArea().width)/1.3f/(float)scaleX - getTextPadding();
        else
            textX = ((float)getArea().x + (float)getArea().width)/1.3f - getTextPadding();

        String text = getDisplayText();
        for( int i = text.length()-1; i >= 0; i-- )
        {
            boolean isLegit = false;
            String c = text.substring(i, i+1);
            // For decimals, digits, '-' and '.' are drawn, an apostrophe only moves left by half a
            // blank, and everything else is dropped. For example, "1'234.50" draws 0, 5, '.', 4,
            // 3, 2, a half gap, then 1. With bit 8 only digits are drawn; without it every
            // character is.
            if( data instanceof DecimalField )
            {
                // A thousands separator only leaves half a blank
                if( c.equals("'") )
                {
                    textX -= (float)g.getFontMetrics().getStringBounds(" ", g).getWidth()/2f;
                }
                else if( c.compareTo("0") >= 0 && c.compareTo("9") <= 0 || c.equals("-") || c.equals(".") )
                    isLegit = true;
            }
            else if( data instanceof DateElement && StringUtils.hasFlag( getFlags(), 8 ) )
            {
                if( c.compareTo("0") >= 0 && c.compareTo("9") <= 0 )
                    isLegit = true;
            }
            else if( StringUtils.hasFlag( getFlags(), 8 ) )
            {
                if( c.compareTo("0") >= 0 && c.compareTo("9") <= 0 )
                    isLegit = true;
            }
            else
                isLegit = true;

            if( isLegit )
            {
                textX -= (float)g.getFontMetrics().getStringBounds(c, g).getWidth();
                g.drawString(c, textX, getTextY(g) );
            }
        }
    }

    /**
     * Drucke den Text rechtsbündig mit festem Zeichenabstand.
     */
    private void drawSpacedRight(Graphics2D g, double indent)
    {
        // Each kept character is centred in a cell of indent / 1.3, going leftwards from the right
        // edge. For example, x 130, width 260 and indent 13 give a right edge of 300, a 10-wide
        // pitch and a first centre at 295.
        double textX = getArea().x/1.3 + getArea().width/1.3;
        String text = getDisplayText();
        for( int i = text.length()-1; i >= 0; i-- )
        {
            boolean isLegit = false;
            String c = text.substring(i, i+1);
            // The filter is the same as in drawSpacedLeft: with bit 8, decimals keep digits and
            // '-', and other types keep digits only; without bit 8, every character is drawn.
            if( data instanceof DecimalField && StringUtils.hasFlag( getFlags(), 8 ) )
            {
                if( c.compareTo("0") >= 0 && c.compareTo("9") <= 0 || c.equals("-") )
                    isLegit = true;
            }
            else if( data instanceof DateElement && StringUtils.hasFlag( getFlags(), 8 ) )
            {
                if( c.compareTo("0") >= 0 && c.compareTo("9") <= 0 )
                    isLegit = true;
            }
            else if( StringUtils.hasFlag( getFlags(), 8 ) )
            {
                if( c.compareTo("0") >= 0 && c.compareTo("9") <= 0 )
                    isLegit = true;
            }
            else
                isLegit = true;

            if( isLegit )
            {
                g.drawString(c, (float)(textX - indent/1.3/2f - (float)g.getFontMetrics().getStringBounds(c, g).getWidth()/2f), getTextY(g) );
                textX -= indent/1.3;
            }
        }
    }

    /**
     * Drucke den Inhalt des Feldes linksbündig mit festem Zeichenabstand.
     *
     * @param g Die ZeichenHandle
     * @param indent Der Abstand zwischen den Zeichen
     */
    private void drawSpacedLeft( Graphics2D g, double indent )
    {
        // Like drawSpacedRight but going rightwards; for example, x 130 and indent 13 centre the
        // first character at 105. Skipped characters take no cell.
        double textX = getArea().x/1.3;
        float advance = 0f;

        String text = getDisplayText();
        for( int i = 0; i < text.length(); i++ )
        {
            boolean isLegit = false;
            String c = text.substring(i, i+1);
            if( data instanceof DecimalField && StringUtils.hasFlag( getFlags(), 8 ) )
            {
                if( c.compareTo("0") >= 0 && c.compareTo("9") <= 0 || c.equals("-") ) {
                    isLegit = true;
                }
            }
            else if( data instanceof DateElement && StringUtils.hasFlag( getFlags(), 8 ) )
            {
                if( c.compareTo("0") >= 0 && c.compareTo("9") <= 0 )
                    isLegit = true;
            }
            else if( StringUtils.hasFlag( getFlags(), 8 ) )
            {
                if( c.compareTo("0") >= 0 && c.compareTo("9") <= 0 ) {
                    isLegit = true;
                }
            }
            else
                isLegit = true;

            if( isLegit )
            {
                g.drawString(c, (float)(textX + indent/1.3/2f - (float)g.getFontMetrics().getStringBounds(c, g).getWidth()/2f), getTextY(g) );
                textX += indent/1.3;
            }
        }
    }

    private void drawCursorBox(Graphics2D g, FormField field)
    {
        // The caller's colour is restored at the end; the thinner stroke set here stays on the
        // graphics.
        Color switchColor = g.getColor();

        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(0.5f));

        // The box uses the squeezed x and width, so it covers the area inside the horizontal
        // scale. A height of 1 gives a line at the top edge.
        int x = (int)field.getTextX();
        int y = (int)field.getBaselineOffset();
        int w = (int)( (double)(field.getArea().width-1) / 1.3 / (float)scaleX );
        int h = (int)( (double)field.getArea().height / 1.3 );

        // A field of height 1 is drawn as a line
        if ( field.getArea().height == 1 )
            g.drawLine( x, y, x+w, y );
        else
        {
            g.drawRect( x, y, w, h );
            g.fillRect( x, y, w, h );
        }

        g.setColor(switchColor);
    }

    /**
     * Skaliere horizontal, damit der Text in die Feldbreite passt.
     */
    private void applyHorizontalScale( Graphics2D g )
    {
        // With no fixed factor, the text is squeezed only when text plus padding is wider than the
        // area. For example, text width 120 plus padding 2 in an area 130 wide (100 after
        // division) gives scaleX 0.82 and inverseScale 1.22. Text that fits keeps the factor 1
        // left by resetScale.
        double scale = getScaleY();
        if( scale == 0 )
        {
            double textWidth = g.getFontMetrics().getStringBounds( getDisplayText(), g ).getWidth() + getTextPadding();
            double padWidth = ( (double)getArea().width / 1.3 );
            if ( textWidth > padWidth )
            {
                scaleX = padWidth / textWidth;
                inverseScale = textWidth / padWidth;
            }
        }
        else {
            scaleX = scale;
            inverseScale = 1.0 / scale;
        }
        g.scale( scaleX, 1 );
    }
    /**
     * Mache die horizontale Skalierung rückgängig.
     */
    private void resetScale(Graphics2D g)
    {
        // Multiplying by the reciprocal brings the horizontal scale back to 1, and the fields
        // return to 1 so that getTextX is unscaled again.
        g.scale( inverseScale, 1 );
        scaleX = 1;
        inverseScale = 1;
    }
    /**
     * Drucke den Text linksbündig.
     *
     * @param g Der ZeichenHandle
     */
    protected void drawText(Graphics2D g)
    {
        // Starts at the left edge plus the padding; the squeeze is already taken into account by
        // getTextX.
        g.drawString(getDisplayText(), getTextX() + getTextPadding(), getTextY(g) );
    }

    /**
     * Drucke den Text rechtsbündig.
     */
    protected void drawTextRightAligned(Graphics2D g)
    {
        String text = getDisplayText();

        // The right edge minus text width and padding gives the start. For example, right edge
        // 300, text width 40 and padding 2 start at 258.
        float textWidth = (float)g.getFontMetrics().getStringBounds(text, g).getWidth() + getTextPadding();
        float textX = 0;
        if ( StringUtils.hasFlag( getFlags(), 256 ) )
            textX = ((float)getArea().x + (float)getArea().width)/1.3f/(float)scaleX - textWidth;
        else
            textX = ( (float)getArea().x + (float)getArea().width)/1.3f - textWidth;

        g.drawString(text, textX, getTextY(g) );
    }

    @Override
    public void setScaleY(double scale)    { zoom = scale; }
    @Override
    public double getScaleY() { return zoom; }
    @Override
    public void setActionKey(String name) {
        this.actionKey = name;
    }
    @Override
    public String getActionKey() {
        return actionKey;
    }
    @Override
    public void setActionToolTipKey(String description) {
        this.actionToolTipKey = description;
    }
    @Override
    public String getActionToolTipKey() {
        return this.actionToolTipKey;
    }

    /**
     * Melde die Selektion dieses Feldes an das umgebende {@link ChangeNotifier}.
     *
     * @param item Das selektierte Feld
     */
    private void notifyParentSelect(FormItem item)
    {
        Component parent = getParent();
        // The parent is informed only when isReadOnly is true and it is a ChangeNotifier.
        if( parent instanceof ChangeNotifier && isReadOnly() )
            ((ChangeNotifier)parent).itemSelected(item);
    }

    /**
     * Melde die benutzerdefinierte Aktion dieses Feldes an das umgebende {@link ChangeNotifier}.
     *
     * @param item Das ausgelöste Feld
     */
    private void notifyParentAction(FormItem item)
    {
        Component parent = getParent();
        // Only a field with an action key passes activation on to its parent form.
        if( parent instanceof ChangeNotifier && getActionKey() != null )
            ((ChangeNotifier)parent).itemActivated(item);
    }

    protected float getTextPadding()
    {
        // Bit 1024 removes the 2-point padding at the text edges.
        if( StringUtils.hasFlag( getFlags(), 1024 ) )
            return 0;
        else
            return 2f;
    }

    @Override
    public boolean isUnderline() { return visibleFlag; }
    @Override
    public void setUnderline( boolean visible )
    {
        visibleFlag = visible;
    }
    @Override
    public void setReadOnly(boolean flag) { this.selectable = flag; }
    @Override
    public boolean isReadOnly() { return this.selectable; }
    public void setLabelKey(String key) { this.labelKey = key; }
    public String getLabelKey() {
        // Resolved anew on each call, so the row index follows the currently bound cell.
        return resolveKey( this.labelKey );
    }
    public void setHelpKey(String key) { this.helpKey = key; }
    public String getHelpKey() { return this.helpKey; }
    public void setHelpIndex(int index) { this.helpIndex = index; }
    public int getHelpIndex() { return this.helpIndex; }
    public void setHintKey(String key) { this.hintKey = key; }
    public String getHint() {
        return resolveKey( this.hintKey );
    }
    public void setSecondaryKey(String key) { this.secondaryKey = key; }
    public String getSecondaryKey() { return this.secondaryKey; }
    public void setSecondaryIndex(int index) { this.secondaryIndex = index; }
    public int getSecondaryIndex() { return this.secondaryIndex; }

    /**
     * Ersetze '#' im Schlüssel durch den Zeilenindex der Tabellenzelle.
     */
    private String resolveKey( String key )
    {
        if( key != null )
        {
            // Every '#' becomes the index of the bound cell's row in its table, and 0 outside a
            // table; for example, "hint#" in row 4 gives "hint4".
            int modn = 0;

            DataElement f = this.getPageSettings();
            if( f != null )
                if( f instanceof CellValue )
                {
                    ComponentBuilder table = (ComponentBuilder)f.getParent().getParent();
                    modn = table.indexOf( (Row)f.getParent() );
                }
            key = key.replaceAll("#", String.valueOf(modn));
        }
        return key;
    }

    protected ButtonPanel getLabelPanel()
    {
        if( null == this.labelPanel )
        {
            // Built once with two image buttons, label with help and hint with secondary, and
            // shown according to the selection model. Later key changes take effect only after
            // removeLabelPanel.
            this.labelPanel = new ButtonPanel();
            this.labelPanel.addButton( ImageButton.create( getLabelKey(), Localization.getInstance().getOptionalString( getHelpKey() ), getHelpIndex() ) );
            this.labelPanel.addButton( ImageButton.create( getHint(), Localization.getInstance().getOptionalString( getSecondaryKey() ), getSecondaryIndex() ) );
            this.labelPanel.setModel( this.selectionModel );
        }
        return this.labelPanel;
    }
    public void removeLabelPanel()
    {
        // Takes the panel off its holder and unbinds it from the selection model; the next
        // relayout builds a new one.
        if( null != this.labelPanel )
        {
            java.awt.Container holder = this.labelPanel.getParent();
            if( null != holder )
            {
                holder.remove( this.labelPanel );
                holder.repaint();
            }
            this.labelPanel.setModel( (VisibilityModel)null );
            this.labelPanel = null;
        }
    }

    //===( BACKGROUND PAINTING )======================================================
    /**
     * Zeichne das Feld, bei Zusatzinformationen zum {@link DataElement} mit dem passenden Hintergrundbild.
     */
    @Override
    public void paint( Graphics g )
    {
        // Info icons matter only for inputs that report them and fields with data. Each condition
        // replaces the picture, so the last matching one wins, and more than one match uses the
        // combined picture. For example, an expandable and clickable element shows the
        // multiple-info icon.
        boolean hasValidationErrors = ( component instanceof FormElement && ( (FormElement)component ).hasInfoIcons() );
        String bgMedia = null;

        DataElement data = getPageSettings();
        if( hasValidationErrors && null != data )
        {
            int nErrors = 0;
            if( !data.isVisible() )
            {
                bgMedia = "fficn_valueinvalid.gif";
                nErrors++;
            }
            if( data.isExpandable() )
            {
                bgMedia = "fficn_comment.gif";
                nErrors++;
            }
            if( data.isMultiline() )
            {
                bgMedia = "fficn_listdata.gif";
                nErrors++;
            }
            if( data.isClickable() )
            {
                bgMedia = "fficn_prevyvalue.gif";
                nErrors++;
            }
            if( nErrors > 1 )
                bgMedia = "fficn_multipleinfo.gif";
        }
        
        if( null != bgMedia )
        {
            // The field is painted normally, then painted again into the background helper's
            // graphics, and that result is drawn over the first pass with the chosen picture and
            // the colour manager's background.
            super.paint(g);
            ComponentBackground.configure(bgMedia, this.component, this.focusHandler.getBackgroundColor().getRGB() );
            Graphics2D reflection = ComponentBackground.createTargetGraphics();
            super.paint( reflection );
            reflection.dispose();
            ComponentBackground.paintTo((Graphics2D)g);
        }
        else
            super.paint(g);
    }

    /**
     * Schaltet ein automatisch berechnetes Feld auf manuell um, sobald eine
     * Ziffer oder ein Buchstabe eingegeben wird.
     */
    public static void handleAutoManKey( KeyEvent e, DataElement data )
    {
        // Reacts only for dirty-flagged, editable data and ignores keys typed with Alt or Ctrl.
        if( null == data || !data.isDirtyFlagged() || !data.isEditable() )
            return;

        if( e.isAltDown() || e.isControlDown() )
            return;
        KeyEvent k = e;
        int code = k.getKeyCode();
        // Digits, numpad digits and letters count as input. Navigation and function keys leave the
        // automatic value alone.
        if( ( code >= KeyEvent.VK_NUMPAD0 && code <= KeyEvent.VK_NUMPAD9 ) ||
            ( code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9 ) ||
            ( code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z ) )
        {
            // With the auto/manual option on, the element is switched through its action;
            // otherwise the user gets a message and the value stays automatic.
            if( JfwApplication.thisApp.isEnabled("JstOpt.AutoManMode") )
                data.executeAction();
            else
                Dialogs.showMessage(JfwApplication.thisApp.getMainWindow(), "_EingabeInAutoManFelder");
        }
    }

    public int getValidationIndex() {
        return this.validationIndex;
    }
    public void setValidationIndex(int index) {
        this.validationIndex = index;
    }
    /**
     * Passes without data, form or form definition, and when the view index is 0. Otherwise it
     * fails only when the field's validation index equals the view index; for example, view 2
     * hides fields with index 2 and shows the rest.
     */
    public boolean isValidationPassed()
    {
        if( null != getPageSettings() )
            if( null != getPageSettings().getForm() )
                if( null != getPageSettings().getForm().getFormDefinition() )
                {
                    int fppViewIndex = getPageSettings().getForm().getFormDefinition().getViewIndex();
                    if( 0 == fppViewIndex )
                        return true;
                    return ( this.getValidationIndex() != fppViewIndex );
                }
        return true;
    }
    @Override
    public void setRequired(boolean flag) { this.verified = flag; }
    @Override
    public boolean isRequired() {
        return this.verified;
    }
}

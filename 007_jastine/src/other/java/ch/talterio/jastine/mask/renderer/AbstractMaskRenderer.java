/*
 * Lays out form components on a mask and creates them from attribute models. A pixel cursor starts
 * at the left margin, and allocateBounds hands out bounds from it left to right. The height of the
 * tallest component in the current row is tracked so that newRow can drop the cursor below it, and
 * setCursorX lets subclasses jump to a column start. buildGrid turns a flat group list into rows,
 * with each visible group opening a new row. createComponent maps the model's id to a field and
 * caches it per model, so later calls get the same instance that was configured earlier.
 */
package ch.talterio.jastine.mask.renderer;

import ch.talterio.jastine.util.Helper;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.data.Binding;
import ch.talterio.jastine.data.Context;
import ch.talterio.jastine.data.NumericColumn;
import ch.talterio.jastine.page.model.AbstractElementList.Attributes;
import ch.talterio.jastine.page.model.AbstractElementList.ComponentGroup;
import ch.talterio.jastine.page.model.AbstractElementList.NamedAttributes;
import ch.talterio.jastine.page.model.Sized;
import ch.talterio.jastine.mask.StatusIcon;
import ch.talterio.jastine.mask.action.DetailFormAction;
import ch.talterio.jastine.editor.field.ButtonField;
import ch.talterio.jastine.editor.field.CheckBoxField;
import ch.talterio.jastine.editor.field.ComboBoxField;
import ch.talterio.jastine.editor.field.DateField;
import ch.talterio.jastine.editor.field.FormComponent;
import ch.talterio.jastine.editor.field.IconLabel;
import ch.talterio.jastine.editor.field.NextButtonField;
import ch.talterio.jastine.editor.field.TextField;
import ch.talterio.jfw.ResourceManager;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * JstAbstractMaskRenderer
 */
public abstract class AbstractMaskRenderer<T extends Sized> implements
        RowProvider<T> {

    /**
     * Shared logger, used when an action or handmade class cannot be found or an action is not a
     * DetailFormAction.
     */
    static final Logger LOG = Logger
            .getLogger("jastine.mask.renderer.JstAbstractMaskRenderer");

    /**
     * Top-left point where the next allocateBounds call places a component; x moves right per
     * component and y moves down per newRow.
     */
    private Point cursor;

    /**
     * Page context used to resolve bindings and data tables, and handed to action constructors
     * that accept it.
     */
    protected final Context session;

    /** Y: Padding beim Wechsel zur nächsten Zeile obere Grenze der Zeile bestimmt */
    protected final int NO_INDENT = 0;

    /** X: Abstand zwischen Komponenten */
    protected final int H_GAP = 8;

    /** Y: Abstand zwischen Zeilen falls erforderlich Anpassen jeh nach Bedürfnis */
    protected final int V_GAP = 4;

    /** X; untere Grenze vom Panel */
    protected final int LEFT_MARGIN = 8;

    /** X: und Y: Abstand für die Einrückung */
    protected final int INDENT_WIDTH = 24;

    /**
     * Height of the tallest component placed in the current row so far; newRow adds it to the
     * cursor's y and then resets it to zero.
     */
    private int rowHeight = NO_INDENT;

    /**
     * Puts the cursor at the left margin of the top line, i.e. (8, 0).
     */
    private void resetCursor() {
        cursor = new Point(LEFT_MARGIN, NO_INDENT);
    }

    /**
     * Components already built, keyed by their attribute model; only non-null results are stored,
     * so an id that yields nothing is tried again on every call.
     */
    private Map<Attributes, FormComponent> componentCache = new HashMap<Attributes, FormComponent>();

    public AbstractMaskRenderer(final Context session) {
        this.session = session;
        resetCursor();
    }

    public Context getSession() {
        return session;
    }

    /**
     * Places the next component at the cursor and moves the cursor right by its width plus H_GAP;
     * the returned y is the cursor's y plus the height. Example: cursor (8, 0) and size 120x17
     * give Rectangle(8, 17, 120, 17), the cursor moves to x 136, and rowHeight becomes at least
     * 17.
     */
    protected Rectangle allocateBounds(final Dimension size) {
        int xFrom = cursor.x;
        int yFrom = cursor.y;

        int w = size.width;
        int h = size.height;

        rowHeight = Math.max(rowHeight, h);

        cursor.x += w + H_GAP;

        return new Rectangle(xFrom, yFrom + h, w, h);
    }

    /**
     * Returns x to LEFT_MARGIN and moves y down by the finished row's tallest height plus V_GAP;
     * with rowHeight 17, a cursor at y 0 moves to 21.
     */
    protected void newRow() {
        cursor.x = LEFT_MARGIN;
        cursor.y += rowHeight + V_GAP;
        rowHeight = 0;
    }

    /**
     * Lets a subclass start a cell at a computed column offset; y and rowHeight stay unchanged.
     */
    protected void setCursorX(final int x) {
        cursor.x = x;
    }

    /**
     * Erzeugt ein zweidimensionales Array mit Komponenten.
     *
     * @param components
     */
    protected ComponentGroup[][] buildGrid(final List<ComponentGroup> components) {

        // Null or empty input gives a 0x0 array, so callers must not index its first row.
        if (components == null || components.size() == 0) {
            return new ComponentGroup[0][0];
        }

        int currentMax = 0;

        // A list starting with a hidden group needs one extra row for the groups before the first
        // visible one.
        int rowNum = components.get(0).getVisible() ? 0 : 1;

        int maxRowColumns = 0;
        int currentRowColumns = 0;

        // First pass: each visible group opens a row, and the column count is the largest run of
        // groups between visible ones. Example: visibilities true, false, false, true, false give
        // 2 rows of 3 columns.
        for (ComponentGroup o : components) {

            if (o.getVisible()) {
                rowNum++;

                maxRowColumns = Math.max(maxRowColumns, currentRowColumns);
                currentRowColumns = 0;
            }

            currentRowColumns++;
        }

        // Counts the last run, which no following visible group closes.
        maxRowColumns = Math.max(maxRowColumns, currentRowColumns);

        ComponentGroup rowArray[][] = new ComponentGroup[rowNum][maxRowColumns];

        currentMax = 0;
        // Starting at -1 lets the first visible group move the index to row 0; otherwise leading
        // hidden groups land in row 0.
        int i = components.get(0).getVisible() ? -1 : 0;

        for (ComponentGroup o : components) {

            if (o.getVisible()) {
                currentMax = 0;
                i++;
            }

            // Rows shorter than the widest keep null slots at their end, which callers skip.
            rowArray[i][currentMax] = o;

            currentMax++;
        }

        return rowArray;
    }

    /**
     * Erzeugt Komponente anhand des Modells.
     */
    protected FormComponent createComponent(final Attributes model) {

        // A cached component is returned as is, so sizes and alignment set by earlier callers are
        // kept.
        FormComponent result = componentCache.get(model);

        if (result != null) {
            return result;
        }

        // Ids are compared ignoring case; an id matching no branch leaves the result null.
        if (model.getId().equalsIgnoreCase("LABEL")) {

            IconLabel label = new IconLabel(Helper.resolveText(model
                    .getDecoration()));

            Binding binding = Helper.findBinding(session, model.getTarget());

            // A label bound to a numeric column is right-aligned by default; a recognised CSS
            // class below overrides this, and any other class leaves it unchanged.
            if (binding != null && binding instanceof NumericColumn) {
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            }

            if (model.getCssClass() != null) {
                String cssClass = model.getCssClass();
                if (cssClass.equalsIgnoreCase("LEFT")) {
                    label.setHorizontalAlignment(SwingConstants.LEFT);
                } else if (cssClass.equalsIgnoreCase("CENTER")) {
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                } else if (cssClass.equalsIgnoreCase("RIGHT")) {
                    label.setHorizontalAlignment(SwingConstants.RIGHT);
                } else if (cssClass.equalsIgnoreCase("LEADING")) {
                    label.setHorizontalAlignment(SwingConstants.LEADING);
                } else if (cssClass.equalsIgnoreCase("TRAILING")) {
                    label.setHorizontalAlignment(SwingConstants.TRAILING);
                }
            }

            result = label;

        } else if (model.getId().equalsIgnoreCase("TEXTFIELD")) {

            TextField textfield = new TextField();

            Binding binding = Helper.findBinding(session, model.getTarget());

            // Same alignment rules as for labels.
            if (binding != null && binding instanceof NumericColumn) {
                textfield.setHorizontalAlignment(SwingConstants.RIGHT);
            }

            if (model.getCssClass() != null) {
                String cssClass = model.getCssClass();

                if (cssClass.equalsIgnoreCase("LEFT")) {
                    textfield.setHorizontalAlignment(SwingConstants.LEFT);
                } else if (cssClass.equalsIgnoreCase("CENTER")) {
                    textfield.setHorizontalAlignment(SwingConstants.CENTER);
                } else if (cssClass.equalsIgnoreCase("RIGHT")) {
                    textfield.setHorizontalAlignment(SwingConstants.RIGHT);
                } else if (cssClass.equalsIgnoreCase("LEADING")) {
                    textfield.setHorizontalAlignment(SwingConstants.LEADING);
                } else if (cssClass.equalsIgnoreCase("TRAILING")) {
                    textfield.setHorizontalAlignment(SwingConstants.TRAILING);
                }
            }

            result = textfield;

        } else if (model.getId().equalsIgnoreCase("BUTTON")) {

            // Buttons neither act as default button nor take focus.
            ButtonField button = new ButtonField();

            button.setDefaultCapable(false);
            button.setFocusable(false);

            Action action = null;

            // Action-Klasse instanziieren (Session-bezogen)
            try {
                // The model's label holds the action class name. The constructor taking the
                // Context is tried first, then the no-argument one; any failure in either,
                // including a wrong type, is swallowed and leaves the button without an action.
                Class<?> cls = Class.forName(model.getLabel());

                Object o = null;

                try {
                    // Klasse mit Constructur laden
                    Constructor<?> ctor = cls
                            .getDeclaredConstructor(new Class[]{Context.class});

                    // Wenn private, dann muss diese flag gesetzt werden
                    ctor.setAccessible(true);

                    o = ctor.newInstance(new Object[]{session});

                    action = (Action) o;
                } catch (Exception e) {
                }

                if (action == null) {
                    try {
                        Constructor<?> ctor = cls.getDeclaredConstructor();
                        ctor.setAccessible(true);
                        o = ctor.newInstance();

                        action = (Action) o;
                    } catch (Exception e) {
                    }
                }

            } catch (ClassNotFoundException e) {
                // Only a missing class is logged; the button is still returned and cached.
                LOG.warn("", e);
            }

            if (action != null) {

                // Properties setzen und dann erst setzen
                if (action instanceof DetailFormAction) {

                    // Only a DetailFormAction receives the model's properties, each set only when
                    // present; any other action logs a warning but is still attached.
                    DetailFormAction detailFormAction = (DetailFormAction) action;

                    String taxTablePath = model.getProperty("taxTablePath");
                    String detailFormClassId = model.getProperty("detailFormClassId");

                    if (taxTablePath != null) {
                        detailFormAction.setTaxTablePath(taxTablePath);
                    }

                    if (detailFormClassId != null) {
                        detailFormAction.setDetailFormClassId(detailFormClassId);
                    }
                } else {
                    LOG.warn(String.format(
                            "Action '%1$s' kann nicht instanziert werden!", model
                                    .getLabel()));
                }

                button.setAction(action);
            }

            result = button;

        } else if (model.getId().equalsIgnoreCase("STATUS-LABEL")) {

            // This id relies on the model being NamedAttributes; its name selects the icon from
            // the status registry.
            NamedAttributes attrs = (NamedAttributes) model;

            result = new StatusIcon(AppContext.getInstance().getStatusRegistry()
                    .getIcon(attrs.getName()));

        } else if (model.getId().equalsIgnoreCase("COMBOBOX")) {

            result = new ComboBoxField();

        } else if (model.getId().equalsIgnoreCase("CHECKBOX")) {

            result = new CheckBoxField();

        } else if (model.getId().equalsIgnoreCase("DATEFIELD")) {

            result = new DateField();

        } else if (model.getId().equalsIgnoreCase("NEXTBUTTON")) {

            NextButtonField button = new NextButtonField();
            // The icon is loaded through the resource manager, and the action is cleared so the
            // button shows only the icon.
            button.setIcon(new ImageIcon(ResourceManager.getInstance().getResource(
                    "btn_next.gif")));
            button.setAction(null);

            result = button;

        } else if (model.getId().equalsIgnoreCase("HANDMADE")) {

            FormComponent component = null;

            try {
                // The hint holds the component class name. The String-array constructor gets the
                // tooltip split on '|': 'a|b' gives {'a', 'b'}, and a null tooltip gives one empty
                // string. The no-argument constructor is the fallback, and any failure leaves the
                // result null.
                Class<?> cls = Class.forName(model.getHint());

                Object o = null;

                try {
                    // Klasse mit Constructur laden
                    Constructor<?> ctor = cls
                            .getDeclaredConstructor(new Class[]{String[].class});

                    // Wenn private, dann muss diese flag gesetzt werden
                    ctor.setAccessible(true);

                    String tail = model.getTooltip();
                    if (tail == null)
                        tail = "";

                    String[] args = tail.split("\\|");

                    o = ctor.newInstance(new Object[]{args});

                    component = (FormComponent) o;
                } catch (Exception e) {
                }

                if (component == null) {
                    try {
                        Constructor<?> ctor = cls.getDeclaredConstructor();
                        ctor.setAccessible(true);
                        o = ctor.newInstance();

                        component = (FormComponent) o;
                    } catch (Exception e) {
                    }
                }

            } catch (ClassNotFoundException e) {
                LOG.warn("", e);
            }

            result = component;
        }

        if (result != null) {
            componentCache.put(model, result);
        }

        return result;
    }

}

/*
 * Provides shared layout and widget-creation support for mask renderers. A subclass first turns
 * its page elements into a row/column array with toGrid, then walks that array. For each form
 * component description it calls createComponent, and it calls placeComponent to assign bounds,
 * newLine between rows and setCursorX to jump to a column start. The cursor position and the
 * running row height are state shared by placeComponent and newLine, so calls must follow the
 * visual order of the mask. createComponent caches each widget per description object, so repeated
 * sizing and layout calls get the same widget back.
 */
package ch.talterio.jastine.mask.layout;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.ComboItem;
import ch.talterio.jastine.ui.form.item.FormButton;
import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.form.item.LabelItem;
import ch.talterio.jastine.form.item.LevelCell;
import ch.talterio.jastine.form.item.NextPageButton;
import ch.talterio.jastine.form.item.ToggleItem;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jastine.mask.StatusIcon;
import ch.talterio.jastine.mask.action.JstAbstractMaskTableAction;
import ch.talterio.jastine.mask.description.JstAbstractMaskPageElementListDescription;
import ch.talterio.jastine.mask.description.JstIMaskElement;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.FormInstance;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public abstract class AbstractMaskRenderer<T extends JstIMaskElement> implements MaskRenderer<T> {

    //
    // static attributes
    //
    static final Logger logger = Logger.getLogger("jastine.mask.renderer.JstAbstractMaskRenderer");

    //
    // protected attributes
    //
    protected final FormInstance context;
    /**
     * Layout constants in pixels: the cursor starts at x = marginX and y = origin, components
     * within a row are separated by gapX, and rows are separated by gapY.
     */
    protected final int origin = 0;
    protected final int marginX = 8;
    protected final int gapY = 4;
    protected final int gapX = 8;
    protected final int editOffset = 24;

    //
    // private attributes
    //
    private Point position;
    /**
     * Tallest component height placed in the current row since the last newLine; it decides how
     * far newLine moves the cursor down.
     */
    private int rowHeight = 0;

    /**
     * Cache of widgets built by createComponent, keyed by their description object. Only
     * successfully created widgets are stored, so an unknown type or a failed reflective
     * construction is tried again on the next call.
     */
    private Map<JstAbstractMaskPageElementListDescription.FormComponent, FormComponent> renderedComponents = new HashMap<JstAbstractMaskPageElementListDescription.FormComponent, FormComponent>();

    public AbstractMaskRenderer(FormInstance context) {
        this.context = context;
        // The cursor must exist before any placeComponent call, otherwise position would be null.
        resetPosition();
    }

    //
    // private methods
    //
    private void resetPosition() {
        position = new Point(marginX, origin);
    }

    public FormInstance getContext() {
        return context;
    }

    /**
     * Places a component of the given size at the cursor and moves the cursor right by its width
     * plus gapX. The returned rectangle's y is the cursor y plus the height. Example: cursor (8,
     * 0) and size 100x17 give Rectangle(8, 17, 100, 17), leave the cursor at x = 116 and raise
     * rowHeight to 17.
     */
    protected Rectangle placeComponent(Dimension size) {
        int x = position.x;
        int y = position.y;
        int w = size.width;
        int h = size.height;
        rowHeight = Math.max(rowHeight, h);
        position.x += w + gapX;
        return new Rectangle(x, y + h, w, h);
    }

    /**
     * Starts a new row: x returns to marginX and y moves down by the tallest height of the
     * finished row plus gapY, so rowHeight 17 moves y from 0 to 21. rowHeight is then reset so the
     * next row measures itself.
     */
    protected void newLine() {
        position.x = marginX;
        position.y += rowHeight + gapY;
        rowHeight = 0;
    }

    /**
     * Moves the cursor horizontally only; y and rowHeight are kept, so callers can align cells to
     * precomputed column starts within one row.
     */
    protected void setCursorX(int x) {
        position.x = x;
    }

    /**
     * Converts a flat list into a row-major array in which an element flagged as new line opens a
     * new row. Rows shorter than the longest row keep null cells at their end, and a null or empty
     * list gives a 0x0 array.
     */
    protected JstAbstractMaskPageElementListDescription.PageElement[][] toGrid(List<JstAbstractMaskPageElementListDescription.PageElement> elems) {

        if (elems == null || elems.size() == 0) {
            return new JstAbstractMaskPageElementListDescription.PageElement[0][0];
        }

        //
        // determine rows and columns
        //
        int rows = 0;
        int cols = 0;
        int colCount = 0;
        // A list that does not start with a new-line element still needs a row for its leading
        // elements; without this count the array would be one row short.
        if (!elems.get(0).isNewLine()) {
            ++rows;
        }
        // Example: [a(new line), b, c(new line)] counts 2 rows with 2 and 1 elements, so the array
        // is 2x2 with a and b in row 0, c at [1][0], and [1][1] left null.
        for (JstAbstractMaskPageElementListDescription.PageElement element : elems) {
            if (element.isNewLine()) {
                ++rows;
                cols = Math.max(cols, colCount);
                colCount = 0;
            }
            ++colCount;
        }
        // The last row is never followed by a new-line element, so its count is compared here.
        cols = Math.max(cols, colCount);
        JstAbstractMaskPageElementListDescription.PageElement[][] result = new JstAbstractMaskPageElementListDescription.PageElement[rows][cols];

        //
        // arrange grid
        //
        int j = 0;
        int i = 0;
        // Starting at -1 lets the leading new-line element increment j to 0 instead of skipping
        // row 0.
        if (elems.get(0).isNewLine()) {
            --j;
        }
        for (JstAbstractMaskPageElementListDescription.PageElement element : elems) {
            if (element.isNewLine()) {
                i = 0;
                ++j;
            }
            result[j][i] = element;
            ++i;
        }
        return result;
    }

    /**
     * Builds the widget for a description, chosen by its type string ignoring case, or returns the
     * cached widget if this description was built before. An unmatched type gives null.
     */
    protected FormComponent createComponent(JstAbstractMaskPageElementListDescription.FormComponent component) {
        FormComponent result = renderedComponents.get(component);
        if (result != null) {
            return result;
        }
        // Labels and text fields bound to a decimal field are right-aligned by default. An
        // explicit align value of LEFT, CENTER, RIGHT, LEADING or TRAILING overrides that default,
        // and any other value leaves it.
        if (component.getType().equalsIgnoreCase("LABEL")) {
            LabelItem label = new LabelItem(ch.talterio.jastine.util.MaskUtils.getLocalizedText(component.getText()));
            DataElement dataElement = ch.talterio.jastine.util.MaskUtils.findDataElement(context, component.getTaxElementPath());
            if (dataElement != null && dataElement instanceof DecimalField) {
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            if (component.getAlign() != null) {
                String alignment = component.getAlign();
                if (alignment.equalsIgnoreCase("LEFT")) {
                    label.setHorizontalAlignment(SwingConstants.LEFT);
                } else if (alignment.equalsIgnoreCase("CENTER")) {
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                } else if (alignment.equalsIgnoreCase("RIGHT")) {
                    label.setHorizontalAlignment(SwingConstants.RIGHT);
                } else if (alignment.equalsIgnoreCase("LEADING")) {
                    label.setHorizontalAlignment(SwingConstants.LEADING);
                } else if (alignment.equalsIgnoreCase("TRAILING")) {
                    label.setHorizontalAlignment(SwingConstants.TRAILING);
                }
            }
            result = label;
        } else if (component.getType().equalsIgnoreCase("TEXTFIELD")) {
            FormTextField textField = new FormTextField();
            DataElement dataElement = ch.talterio.jastine.util.MaskUtils.findDataElement(context, component.getTaxElementPath());
            if (dataElement != null && dataElement instanceof DecimalField) {
                textField.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            if (component.getAlign() != null) {
                String alignment = component.getAlign();
                if (alignment.equalsIgnoreCase("LEFT")) {
                    textField.setHorizontalAlignment(SwingConstants.LEFT);
                } else if (alignment.equalsIgnoreCase("CENTER")) {
                    textField.setHorizontalAlignment(SwingConstants.CENTER);
                } else if (alignment.equalsIgnoreCase("RIGHT")) {
                    textField.setHorizontalAlignment(SwingConstants.RIGHT);
                } else if (alignment.equalsIgnoreCase("LEADING")) {
                    textField.setHorizontalAlignment(SwingConstants.LEADING);
                } else if (alignment.equalsIgnoreCase("TRAILING")) {
                    textField.setHorizontalAlignment(SwingConstants.TRAILING);
                }
            }
            result = textField;
        } else if (component.getType().equalsIgnoreCase("BUTTON")) {
            // Buttons never take the default-button role or keyboard focus. Their action is
            // created by reflection from the configured class name: first through a constructor
            // taking a FormInstance, which receives this renderer's context, and if that fails for
            // any reason, through a no-argument constructor. A class that cannot be found is
            // logged and leaves the button without an action.
            FormButton button = new FormButton();
            button.setDefaultCapable(false);
            button.setFocusable(false);
            Action action = null;
            try {
                Class<?> clazz = Class.forName(component.getActionClassName());
                Object o = null;
                try {
                    java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{FormInstance.class});
                    constructor.setAccessible(true);
                    action = (Action) constructor.newInstance(new Object[]{context});
                } catch (Exception e) {
                }
                // fall back to the no-argument constructor
                if (action == null)
                    try {
                        java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{});
                        constructor.setAccessible(true);
                        action = (Action) constructor.newInstance(new Object[]{});
                    } catch (Exception e) {
                    }
            } catch (ClassNotFoundException e) {
                logger.warn("", e);
            }

            if (action != null) {
                // Table actions get the table path and the detail form class id from the
                // description's properties, each only when it is present.
                if (action instanceof JstAbstractMaskTableAction) {
                    JstAbstractMaskTableAction a = (JstAbstractMaskTableAction) action;
                    String tableName = component.getProperty("taxTablePath");
                    String formIdent = component.getProperty("detailFormClassId");
                    if (tableName != null) {
                        a.setTableName(tableName);
                    }
                    if (formIdent != null) {
                        a.setKeyPrefix(formIdent);
                    }
                } else {
                    logger.warn(String.format("Action '%1$s' kann nicht instanziert werden!", component.getActionClassName()));
                }

                button.setAction(action);
            }
            result = button;
        } else if (component.getType().equalsIgnoreCase("STATUS-LABEL")) {
            // This type requires the description to be a FormComponentStatusLabel; the icon shows
            // the form instance found under its id in the global tax model.
            JstAbstractMaskPageElementListDescription.FormComponentStatusLabel formComponent = (JstAbstractMaskPageElementListDescription.FormComponentStatusLabel) component;
            FormInstance formInstance = TaxManager.getInstance().getTaxModelData().findFormInstance(formComponent.getFormInstanceId());
            result = new StatusIcon(formInstance);
        } else if (component.getType().equalsIgnoreCase("COMBOBOX")) {
            result = new ComboItem();
        } else if (component.getType().equalsIgnoreCase("CHECKBOX")) {
            result = new ToggleItem();
        } else if (component.getType().equalsIgnoreCase("DATEFIELD")) {
            result = new LevelCell();
        } else if (component.getType().equalsIgnoreCase("NEXTBUTTON")) {
            NextPageButton formComponent = new NextPageButton();
            // The next-page button takes its icon from the resource loader and starts with no
            // target page.
            formComponent.setIcon(new ImageIcon(ResourceLoader.getInstance().getResource("btn_next.gif")));
            formComponent.setTargetPage(null);
            result = formComponent;
        } else if (component.getType().equalsIgnoreCase("HANDMADE")) {
            // Handmade components are instantiated from a class name, preferring a constructor
            // that takes a String array built by splitting the constructor option on '|'. For
            // example, 'a|b' gives ["a", "b"], and a missing option becomes an empty string, which
            // splits into a single empty element. If that constructor is missing or fails, the
            // no-argument constructor is tried.
            try {
                Class<?> clazz = Class.forName(component.getClassName());
                Object o = null;
                try {
                    java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{String[].class});
                    constructor.setAccessible(true);
                    String option = component.getConstructor();
                    if (option == null) {
                        option = "";
                    }
                    String[] data = option.split("\\|");
                    result = (FormComponent) constructor.newInstance(new Object[]{data});
                } catch (Exception e) {
                }
                if (result == null)
                    try {
                        java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{});
                        constructor.setAccessible(true);
                        result = (FormComponent) constructor.newInstance(new Object[]{});
                    } catch (Exception e) {
                    }
            } catch (ClassNotFoundException e) {
                logger.warn("", e);
            }
        }
        // Caching after creation lets later sizing and layout passes resolve the same description
        // to the same widget.
        if (result != null) {
            renderedComponents.put(component, result);
        }
        return result;
    }

}

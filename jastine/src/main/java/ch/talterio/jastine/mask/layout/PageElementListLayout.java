/*
 * Arranges the form components of a page element list description in a grid of cells and returns
 * one ScaledFontComponent per form component with its area set. createComponents runs toGrid, then
 * configureComponents to build a view per form component and store it in componentViews, then
 * computeColumnOffsets and applySizes to derive column positions and place each view with the
 * inherited cursor. Compared with ButtonListLayout it pads columns by 24 px, applies each relative
 * font size to the view's font scale, and sizes combo boxes from a fixed base height.
 */
package ch.talterio.jastine.mask.layout;

import ch.talterio.jastine.form.item.ComboItem;
import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.form.item.ToggleItem;
import ch.talterio.jastine.mask.description.JstAbstractMaskPageElementListDescription;
import ch.talterio.jastine.mask.description.JstMaskPageElementListDescription;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.util.MaskUtils;
import ch.talterio.jfw.widget.InputField;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageElementListLayout extends AbstractMaskRenderer<JstMaskPageElementListDescription> {

    private JstMaskPageElementListDescription description;

    /**
     * Rows of cells from toGrid; null entries are empty cells that still advance the column index.
     */
    private JstAbstractMaskPageElementListDescription.PageElement[][] elementGrid;

    /**
     * Start x of each column: 8 px for the first, then the previous offset plus the previous
     * column's computed width plus 24 px.
     */
    private int[] columnOffsets;
    /**
     * Per column, the widest scaled first component plus 1 px, or its minimum width if larger,
     * plus 8 px; applySizes moves the cursor this far past the column offset after a cell's first
     * component.
     */
    private int[] columnWidths;

    private Map<JstAbstractMaskPageElementListDescription.FormComponent, ScaledFontComponent> componentViews = new HashMap<>();

    @Override
    public JstMaskPageElementListDescription getDescription() {
        return description;
    }

    public PageElementListLayout(JstMaskPageElementListDescription description, FormInstance context) {
        super(context);
        this.description = description;
    }

    /**
     * Never returns null and expects a non-null element list. With an empty list applySizes is
     * skipped, so no areas are assigned.
     */
    @Override
    public List<ScaledFontComponent> createComponents() {
        this.elementGrid = toGrid(description.getElements());
        configureComponents();

        // calculate column positions
        if (description.getElements().size() > 0) {
            computeColumnOffsets();
            applySizes();
        }

        List<ScaledFontComponent> components = new ArrayList<>();

        for (JstAbstractMaskPageElementListDescription.PageElement[] row : elementGrid) {
            for (JstAbstractMaskPageElementListDescription.PageElement element : row) {
                if(element != null){
                    for (JstAbstractMaskPageElementListDescription.FormComponent formComponent : element.getFormComponents()) {
                        components.add(componentViews.get(formComponent));
                    }
                }
            }
        }

        return components;
    }

    /**
     * Same cursor walk as in ButtonListLayout, but each component is widened by 6 px instead of 1
     * and combo boxes use the fixed base height.
     */
    private void applySizes() {
        int firstInRow;
        int col = 0;

        for (JstAbstractMaskPageElementListDescription.PageElement[] row : this.elementGrid) {
            col = 0;
            for (JstAbstractMaskPageElementListDescription.PageElement element : row) {
                setCursorX(columnOffsets[col]);
                if(element == null){
                    col = col + 1;
                    continue;
                }

                firstInRow = 1;
                for (JstAbstractMaskPageElementListDescription.FormComponent formComponent : element.getFormComponents()) {
                    ScaledFontComponent treeItem = componentViews.get(formComponent);
                    Component component = (Component) createComponent(formComponent);

                    // As in configureComponents, a missing relative font size means no scaling.
                    float scaleX = formComponent.getRelativeFontSize() == null ? 1.0f : Float.parseFloat(formComponent.getRelativeFontSize());

                    // Width 80 at relative size "1.25" gives (int)100.0 = 100, then 106 after the
                    // 6 px added below.
                    int compontentWidth = (int)(component.getPreferredSize().width*scaleX);
                    int componentHeight = 0;
                    if (component instanceof ComboItem) {
                        // combo boxes get a fixed base height of 17 px
                        componentHeight =  (int)(17 * scaleX);
                    } else {
                        componentHeight =  (int)(component.getPreferredSize().height*scaleX);
                    }

                    compontentWidth = compontentWidth + 6;

                    treeItem.setArea(placeComponent(new Dimension(compontentWidth, componentHeight)));

                    if (firstInRow == 1) {
                        firstInRow = 0;

                        // With offset 8 and column width 129, later components of the cell start
                        // from 137.
                        setCursorX(columnOffsets[col]+columnWidths[col]);
                    }
                }
                col = col + 1;
            }
            // newLine ends each row once all its cells are placed.
            newLine();
        }
    }

    /**
     * Creates one ScaledFontComponent per form component and sets caret hiding, underlining, font
     * scale, data element and mandatory mark, then adjusts the preferred size of the component
     * createComponent returns; the sizing passes see those sizes only if createComponent returns
     * the same instance each time.
     */
    private void configureComponents() {
        for (JstAbstractMaskPageElementListDescription.PageElement[] row : this.elementGrid) {
            for (JstAbstractMaskPageElementListDescription.PageElement element : row) {
                if (element == null) {
                    continue;
                }
                for (JstAbstractMaskPageElementListDescription.FormComponent formComponent : element.getFormComponents()) {
                    ScaledFontComponent treeItem = new ScaledFontComponent();

                    treeItem.setComponent(createComponent(formComponent));

                    treeItem.setCaretHidden(formComponent.isEditable() == null ? false : !formComponent.isEditable());
                    treeItem.setUnderlined(formComponent.isAutonomous() == null ? false : formComponent.isAutonomous());
                    if(formComponent.getRelativeFontSize()!=null){
                        // Float.parseFloat throws NumberFormatException for a non-numeric size;
                        // the scale set here also sizes toggles below.
                        treeItem.setFontScale(Float.parseFloat(formComponent.getRelativeFontSize()));
                    }
                    DataElement dataElement = MaskUtils.findDataElement(context, formComponent.getTaxElementPath());
                    if(dataElement!=null && dataElement.isMandatoryFlag()==true){
                        if(treeItem.getOwner() instanceof InputField){
                            ((InputField)treeItem.getOwner()).setMandatory(true);
                        } else if(treeItem.getOwner() instanceof ComboItem) {
                            ((ComboItem)treeItem.getOwner()).setMandatory(true);
                        }
                    }
                    treeItem.setDataElement(dataElement);

                    Component newComponent = (Component) createComponent(formComponent);

                    if (formComponent.getMinimumWidth() != null && formComponent.getMinimumWidth() > 0) {
                        // Minimum width and height each replace only their own dimension, and only
                        // when positive.
                        newComponent.setPreferredSize(new Dimension(formComponent.getMinimumWidth(), newComponent.getPreferredSize().height));
                    }
                    if (formComponent.getMinimumHeight() != null && formComponent.getMinimumHeight() > 0) {
                        newComponent.setPreferredSize(new Dimension(newComponent.getPreferredSize().width, formComponent.getMinimumHeight()));
                    }

                    if (newComponent instanceof ToggleItem) {
                        int toggleSize = (int)(new Float(12.0f) * treeItem.getFontScale());
                        // Relative size "1.5" gives an 18 x 18 toggle; at a font scale of 1 it is
                        // 12 x 12, which the height floor below turns into 12 x 17.
                        newComponent.setPreferredSize(new Dimension(toggleSize, toggleSize));
                    }

                    // enforce a minimum height of 17 px
                    newComponent.setPreferredSize(new Dimension(newComponent.getPreferredSize().width, Math.max(newComponent.getPreferredSize().height, 17)));

                    componentViews.put(formComponent, treeItem);
                }
            }
        }
    }

    /**
     * The column count is taken from elementGrid[0], so the grid needs at least one row. One 100
     * px component in column 0 gives a computeColumnWidth of 124 and an offset of 8 + 124 + 24 =
     * 156 for column 1.
     */
    private void computeColumnOffsets() {
        columnOffsets = new int[elementGrid[0].length];
        columnOffsets[0] = 8;

        columnWidths = new int[elementGrid[0].length];

        for (int colIdx = 1; colIdx < columnOffsets.length; colIdx++) {
            columnOffsets[colIdx] = columnOffsets[colIdx - 1] + computeColumnWidth(colIdx - 1, elementGrid) + 24; //add padding width of 24 px
        }

        computeColumnWidths();
    }


    /**
     * Returns the widest row of the column; every row must have more than colIdx cells. Unlike
     * applySizes, widths here are not scaled by the relative font size.
     */
    private int computeColumnWidth(int colIdx, JstAbstractMaskPageElementListDescription.PageElement[][] elementGrid) {
        int colWidth = 0;
        int rowWidth;

        for (JstAbstractMaskPageElementListDescription.PageElement[] row : elementGrid) {
            JstAbstractMaskPageElementListDescription.PageElement element = row[colIdx];
            if (element != null) {
                rowWidth = 0;
                for (JstAbstractMaskPageElementListDescription.FormComponent formComponent : element.getFormComponents()) {
                    Component component = (Component) createComponent(formComponent);
                    // Every component in the cell adds its unscaled width, or its minimum width if
                    // larger, plus 24 px; a null minimum width counts as no minimum.
                    rowWidth = rowWidth + Math.max(component.getPreferredSize().width, formComponent.getMinimumWidth() == null ? 0 : formComponent.getMinimumWidth()) + 24; //add padding width of 24 px;
                }

                // Null cells are ignored, so a column of only empty cells contributes 0 besides
                // the padding the caller adds.
                colWidth = Math.max(colWidth, rowWidth);
            }
        }

        return colWidth;
    }

    /**
     * Only the first form component of each cell is measured, so get(0) requires a non-empty
     * component list in every non-null cell.
     */
    private void computeColumnWidths() {
        columnWidths = new int[elementGrid[0].length];

        for (int colIdx = 0; colIdx < columnWidths.length; colIdx++) {
            int maxWidth = 0;

            for (JstAbstractMaskPageElementListDescription.PageElement[] element : elementGrid) {
                if (element[colIdx] != null) {
                    JstAbstractMaskPageElementListDescription.FormComponent formComponent = element[colIdx].getFormComponents().get(0);
                    Component component = (Component) createComponent(formComponent);

                    float scaleX = formComponent.getRelativeFontSize() == null ? 1.0f : Float.parseFloat(formComponent.getRelativeFontSize());

                    int componentWidth = (int)(component.getPreferredSize().width*scaleX);

                    componentWidth = componentWidth + 1;

                    // Width 100 at scale "1.2" gives 120 + 1 = 121, and with no larger minimum
                    // width the column width becomes 129.
                    maxWidth = Math.max(maxWidth, Math.max(componentWidth, formComponent.getMinimumWidth() == null ? 0 : formComponent.getMinimumWidth()) + 8);
                }
            }

            columnWidths[colIdx] = maxWidth;
        }
    }
}

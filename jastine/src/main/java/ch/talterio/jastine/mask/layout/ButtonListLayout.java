/*
 * Arranges the form components of a button list description in a grid of cells and returns one
 * ScaledFontComponent per form component, each with its area set. createComponents runs the steps
 * in order: toGrid builds the grid, configureComponents creates and configures a view for every
 * form component and stores it in componentViews, computeColumnOffsets derives each column's x
 * position and width from component widths, and applySizes walks the grid again, moving the
 * inherited cursor and placing each view. The grid, the two column arrays and the view map are
 * instance state shared by these steps, so each later step relies on the earlier ones having run.
 */
package ch.talterio.jastine.mask.layout;

import ch.talterio.jastine.form.item.ComboItem;
import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.form.item.ToggleItem;
import ch.talterio.jastine.mask.description.JstAbstractMaskPageElementListDescription;
import ch.talterio.jastine.mask.description.JstMaskPageButtonListDescription;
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

public class ButtonListLayout extends AbstractMaskRenderer<JstMaskPageButtonListDescription> {

    private JstMaskPageButtonListDescription description;

    /**
     * Rows of cells produced by toGrid; a null entry is an empty cell that is skipped everywhere
     * but still advances the column index.
     */
    private JstAbstractMaskPageElementListDescription.PageElement[][] elementGrid;

    /**
     * X position where each column starts; index 0 is fixed at 8 px and each following one adds
     * the full computed width of the column before it.
     */
    private int[] columnOffsets;
    /**
     * Per column, the widest preferred or minimum width of the first form component in any row;
     * applySizes uses it to move the cursor past a cell's first component.
     */
    private int[] columnWidths;

    private Map<JstAbstractMaskPageElementListDescription.FormComponent, ScaledFontComponent> componentViews = new HashMap<>();

    @Override
    public JstMaskPageButtonListDescription getDescription() {
        return description;
    }

    public ButtonListLayout(JstMaskPageButtonListDescription description, FormInstance context) {
        super(context);
        this.description = description;
    }

    /**
     * Returns null, not an empty list, when the context has flag 8 set or the description has no
     * elements, so callers must handle null; otherwise the list follows grid order, row by row and
     * within a cell in form component order.
     */
    @Override
    public List<ScaledFontComponent> createComponents() {
        if(context.hasFlag(8)){
            return null;
        }
        if(description.getElements() == null){
            return null;
        }
        if(description.getElements().size()==0){
            return null;
        }

        // configureComponents must run before the sizing steps, since applySizes reads the views
        // it puts into componentViews.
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
     * Places every view row by row: the cursor starts each cell at its column offset, the first
     * component is placed there, and the cursor then jumps to offset plus column width so further
     * components of the cell follow from that point. With offset 8 and column width 100 the cursor
     * moves to 108 after the first component.
     */
    private void applySizes() {
        int firstInRow;
        int col = 0;

        for (JstAbstractMaskPageElementListDescription.PageElement[] row : this.elementGrid) {
            // The column index restarts for every row so cells line up with the same offsets
            // across rows.
            col = 0;
            for (JstAbstractMaskPageElementListDescription.PageElement element : row) {
                setCursorX(columnOffsets[col]);
                if(element == null){
                    // Empty cells still consume a column so later cells keep their column offsets.
                    col = col + 1;
                    continue;
                }

                firstInRow = 1;
                for (JstAbstractMaskPageElementListDescription.FormComponent formComponent : element.getFormComponents()) {
                    ScaledFontComponent treeItem = componentViews.get(formComponent);
                    Component component = (Component) createComponent(formComponent);

                    // A missing relative font size means no scaling.
                    float scaleX = formComponent.getRelativeFontSize() == null ? 1.0f : Float.parseFloat(formComponent.getRelativeFontSize());

                    // A preferred width of 80 with relative font size "1.5" gives (int)120.0 =
                    // 120, then 121 after the 1 px added below; the height is scaled the same way.
                    // Float.parseFloat throws NumberFormatException for a non-numeric size.
                    int compontentWidth = (int)(component.getPreferredSize().width*scaleX);
                    int componentHeight = (int)(component.getPreferredSize().height*scaleX);

                    compontentWidth = compontentWidth + 1;

                    treeItem.setArea(placeComponent(new Dimension(compontentWidth, componentHeight)));

                    if (firstInRow == 1) {
                        firstInRow = 0;

                        setCursorX(columnOffsets[col]+columnWidths[col]);
                    }
                }
                col = col + 1;
            }
            newLine();
        }
    }

    /**
     * Creates one ScaledFontComponent per form component in every non-null cell, and copies the
     * description's tax table path and detail form class id onto the form component as properties
     * when they are non-blank. It then sets caret hiding, underlining, the data element and the
     * mandatory mark, and adjusts the preferred size of the component createComponent returns; the
     * later width passes see these sizes only if createComponent hands back the same instance each
     * time.
     */
    private void configureComponents() {
        for (JstAbstractMaskPageElementListDescription.PageElement[] row : this.elementGrid) {
            for (JstAbstractMaskPageElementListDescription.PageElement element : row) {
                if (element == null) {
                    continue;
                }
                for (JstAbstractMaskPageElementListDescription.FormComponent formComponent : element.getFormComponents()) {
                    // add buttonlist properties to pageelement form component
                    if(description.getTaxTablePath()!=null&&description.getTaxTablePath().trim().length()>0)
                    {
                        // The property value is the data node MaskUtils.findDataNode resolves for
                        // the path in the current context, not the path string itself.
                        formComponent.addProperty("taxTablePath", MaskUtils.findDataNode(context, description.getTaxTablePath()));
                    }
                    if(description.getDetailFormClassId()!=null&&description.getDetailFormClassId().trim().length()>0)
                    {
                        formComponent.addProperty("detailFormClassId", description.getDetailFormClassId());
                    }

                    ScaledFontComponent treeItem = new ScaledFontComponent();

                    treeItem.setComponent(createComponent(formComponent));

                    // The caret is hidden only when editable is explicitly false, and underlining
                    // needs autonomous to be explicitly true; null leaves both off.
                    treeItem.setCaretHidden(formComponent.isEditable() == null ? false : !formComponent.isEditable());
                    treeItem.setUnderlined(formComponent.isAutonomous() == null ? false : formComponent.isAutonomous());
                    DataElement dataElement = MaskUtils.findDataElement(context, formComponent.getTaxElementPath());
                    if(dataElement!=null && dataElement.isMandatoryFlag()==true){
                        // Only InputField and ComboItem owners are marked mandatory; any other
                        // owner keeps its state, though the data element is still attached below.
                        if(treeItem.getOwner() instanceof InputField){
                            ((InputField)treeItem.getOwner()).setMandatory(true);
                        } else if(treeItem.getOwner() instanceof ComboItem) {
                            ((ComboItem)treeItem.getOwner()).setMandatory(true);
                        }
                    }
                    treeItem.setDataElement(dataElement);

                    Component newComponent = (Component) createComponent(formComponent);
                    // Preferred width starts at the minimum width plus 16 px, so a minimum size of
                    // 40 x 20 gives 56 x 20 before the overrides below.
                    newComponent.setPreferredSize(new Dimension(newComponent.getMinimumSize().width+16, newComponent.getMinimumSize().height));

                    if (formComponent.getMinimumWidth() != null && formComponent.getMinimumWidth() > 0) {
                        newComponent.setPreferredSize(new Dimension(formComponent.getMinimumWidth(), newComponent.getPreferredSize().height));
                    }
                    if (formComponent.getMinimumHeight() != null && formComponent.getMinimumHeight() > 0) {
                        newComponent.setPreferredSize(new Dimension(newComponent.getMinimumSize().width, formComponent.getMinimumHeight()));
                    }

                    if (newComponent instanceof ToggleItem) {
                        // Toggles become square, 12 px times the view's font scale; at a scale of
                        // 1.5 that is 18 x 18.
                        int toggleSize = (int)(new Float(12.0f) * treeItem.getFontScale());
                        newComponent.setPreferredSize(new Dimension(toggleSize, toggleSize));
                    }

                    componentViews.put(formComponent, treeItem);
                }
            }
        }
    }

    /**
     * The column count is taken from elementGrid[0], so the grid needs at least one row. Columns
     * 100 and 60 px wide give offsets 8, 108 and 168.
     */
    private void computeColumnOffsets() {
        columnOffsets = new int[elementGrid[0].length];
        columnOffsets[0] = 8;

        columnWidths = new int[elementGrid[0].length];

        for (int colIdx = 1; colIdx < columnOffsets.length; colIdx++) {
            columnOffsets[colIdx] = columnOffsets[colIdx - 1] + computeColumnWidth(colIdx - 1, elementGrid);
        }

        computeColumnWidths();
    }


    /**
     * Returns the widest row of one column, where a row's width sums, over its cell's form
     * components, the scaled preferred width plus 1 px or the minimum width if larger. Two
     * components 50 and 30 px wide at scale 1 give 51 + 31 = 82. Every row must have more than
     * colIdx cells or row[colIdx] throws ArrayIndexOutOfBoundsException.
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


                    float scaleX = formComponent.getRelativeFontSize() == null ? 1.0f : Float.parseFloat(formComponent.getRelativeFontSize());

                    int componentWidth = (int) (component.getPreferredSize().width*scaleX);

                    componentWidth = componentWidth + 1;
                    // A null minimum width counts as zero.
                    rowWidth = rowWidth + Math.max(componentWidth, formComponent.getMinimumWidth() == null ? 0 : formComponent.getMinimumWidth());
                }

                // Null cells are ignored, so a column with only empty cells has width 0.
                colWidth = Math.max(colWidth, rowWidth);
            }
        }

        return colWidth;
    }

    /**
     * Unlike computeColumnWidth, only the first form component of each cell is measured and its
     * width is neither scaled nor padded; get(0) needs every non-null cell to hold at least one
     * form component.
     */
    private void computeColumnWidths() {
        columnWidths = new int[elementGrid[0].length];

        for (int colIdx = 0; colIdx < columnWidths.length; colIdx++) {
            int maxWidth = 0;

            for (JstAbstractMaskPageElementListDescription.PageElement[] element : elementGrid) {
                if (element[colIdx] != null) {
                    JstAbstractMaskPageElementListDescription.FormComponent formComponent = element[colIdx].getFormComponents().get(0);
                    Component component = (Component) createComponent(formComponent);
                    maxWidth = Math.max(maxWidth, Math.max(component.getPreferredSize().width, formComponent.getMinimumWidth() == null ? 0 : formComponent.getMinimumWidth()));
                }
            }
            columnWidths[colIdx] = maxWidth;
        }
    }

}

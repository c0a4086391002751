/*
 * Renders a table mask as a grid of widgets. getComponents builds page elements for a header row
 * of labels plus one row per record of the bound RecordTable, then converts them with the
 * inherited toGrid. It wraps every widget in a ScaledFontComponent, sizes each column from its
 * widest cell, and assigns each wrapper its bounds using the inherited cursor methods. The
 * wrappers are kept in a map keyed by their description, which links the sizing, layout and
 * collection passes. A linked scrollbar is appended unless the description disables it.
 */
package ch.talterio.jastine.mask.layout;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.LinkedScrollBar;
import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.form.item.ToggleItem;
import ch.talterio.jastine.mask.description.JstAbstractMaskPageElementListDescription;
import ch.talterio.jastine.mask.description.JstMaskTableDescription;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.model.Row;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MaskTableRenderer extends AbstractMaskRenderer<JstMaskTableDescription> {

    //
    // private attributes
    //
    private JstMaskTableDescription description;

    //
    // level independent attributes
    //
    private JstAbstractMaskPageElementListDescription.PageElement[][] elements;
    /**
     * Start x of each grid column, computed from the widest cell of the previous column.
     */
    private int[] columnPositions;

    // map containing all components (Key=maskPageElementListDescription; value=renderedComponent)
    private Map<JstAbstractMaskPageElementListDescription.FormComponent, ScaledFontComponent> components
            = new HashMap<JstAbstractMaskPageElementListDescription.FormComponent, ScaledFontComponent>();

    public MaskTableRenderer(JstMaskTableDescription description, FormInstance context) {
        super(context);
        this.description = description;
    }

    /**
     * Each call rebuilds the page elements from the current table rows and lays them out again.
     * The order matters: initComponents sets the preferred sizes that computeColumnPositions
     * measures, and layoutComponents reads the wrappers that initComponents stored.
     */
    @Override
    public List<ScaledFontComponent> getComponents() {
        //
        // initialize & layout components
        //
        List pageElements = buildElements();
        elements = toGrid(pageElements);
        initComponents();
        // An empty element list yields a 0x0 grid, where computeColumnPositions would fail on
        // elements[0], so sizing and layout are skipped.
        if (pageElements.size() > 0) {
            computeColumnPositions();
            layoutComponents();
        }

        //
        // collect components level independent
        //
        List<ScaledFontComponent> result = new ArrayList<ScaledFontComponent>();
        // elements
        for (JstAbstractMaskPageElementListDescription.PageElement[] row : elements) {
            for (JstAbstractMaskPageElementListDescription.PageElement element : row) {
                // some columns may be empty for some rows
                if (element != null) {
                    // Wrappers are collected in grid order, so the result lists the headers first
                    // and then each record's cells.
                    for (JstAbstractMaskPageElementListDescription.FormComponent component : element.getFormComponents()) {
                        result.add(components.get(component));
                    }
                }
            }
        }
        // scrollbar defaults to true
        if(description.getShowScroolbar() == null || description.getShowScroolbar() == true) {
            // Only an explicit false disables the scrollbar; a null setting shows it.
            ScaledFontComponent fontComponent = createScrollbar();
            if(fontComponent != null) {
                result.add(fontComponent);
            }
        }

        return result;
    }

    @Override
    public JstMaskTableDescription getDescription() {
        return description;
    }


    //
    // private methods
    //

    private ScaledFontComponent createScrollbar() {
        //
        // create LinkedScrollBar
        //
        RecordTable table = (RecordTable) ch.talterio.jastine.util.MaskUtils.findDataNode(getContext(), description.getTaxTablePath());
        // Without a table at the configured path, no scrollbar is added.
        if(table == null){
            return null;
        }
        ScaledFontComponent fontComponent = new ScaledFontComponent();
        // The scrollbar wrapper gets an empty 0x0 area rather than a grid position.
        fontComponent.setArea(new Rectangle(0, 0, 0, 0));

        LinkedScrollBar table1 = new LinkedScrollBar();
        // The page size equals the table's current row count, matching buildElements, which
        // renders every row.
        table1.setPageSize(table.getRowCount());
        table1.setTable(table);

        fontComponent.setComponent(table1);
        return fontComponent;
    }

    /**
     * Places each cell's components at its column start, shifted right by 24 pixels when the mask
     * is editable, and starts a new line after every grid row. Several components in one cell sit
     * side by side because placeComponent advances the cursor. Example: column start 132 in an
     * editable mask puts the first component at x = 156.
     */
    private void layoutComponents() {
        for (JstAbstractMaskPageElementListDescription.PageElement[] row : elements) {
            // The column index advances for every cell, so an empty cell leaves its column blank.
            int col = 0;
            for (JstAbstractMaskPageElementListDescription.PageElement element : row) {
                int editOffset = 0;
                if(description.getEditable()){
                    editOffset=24;
                }
                setCursorX(columnPositions[col] + editOffset);
                if (element != null) {
                    for (JstAbstractMaskPageElementListDescription.FormComponent component : element.getFormComponents()) {
                        ScaledFontComponent scaledFontComponent = components.get(component);
                        // createComponent returns the widget cached during initComponents, so its
                        // preferred size here is the one set there.
                        Component peer = (Component) createComponent(component);
                        Rectangle layout = placeComponent(new Dimension(peer.getPreferredSize().width, peer.getPreferredSize().height));
                        scaledFontComponent.setArea(layout);
                    }
                }
                ++col;
            }
            newLine();
        }
    }

    /**
     * Column 0 starts at marginX, and each later column starts after the previous column's width
     * plus gapY (4). Example: widths 120 and 80 give starts 8, 132 and 216. All grid rows have the
     * same length, so row 0 gives the column count.
     */
    private void computeColumnPositions() {
        columnPositions = new int[elements[0].length];
        columnPositions[0] = marginX;
        for (int i = 1; i < columnPositions.length; ++i) {
            columnPositions[i] = columnPositions[i - 1]
                    + computeColumnWidth(i - 1, elements) + gapY;
        }
    }

    /**
     * A cell's width is the sum, over its components, of the larger of preferred width and minimum
     * width, with a missing minimum counting as 0. The column width is the largest cell width,
     * skipping null cells. Example: one component with preferred width 120 and minimum 150 plus
     * one with preferred width 17 and no minimum give 167.
     */
    private int computeColumnWidth(int col, JstAbstractMaskPageElementListDescription.PageElement[][] elements) {
        int result = 0;
        for (JstAbstractMaskPageElementListDescription.PageElement[] row : elements) {
            JstAbstractMaskPageElementListDescription.PageElement element = row[col];
            if (element != null) {
                int s = 0;
                for (JstAbstractMaskPageElementListDescription.FormComponent component : element.getFormComponents()) {
                    s += Math.max(((Component) createComponent(component)).getPreferredSize().width,
                            component.getMinimumWidth() == null ? 0 : component.getMinimumWidth());
                }
                result = Math.max(result, s);
            }
        }
        return result;
    }

    /**
     * Creates one wrapper per form component of each non-null cell, sets its display flags, font
     * scale and bound data element, and fixes the peer widget's preferred size.
     */
    private void initComponents() {
        int row = -1;
        Object actionPath = null;
        for (JstAbstractMaskPageElementListDescription.PageElement[] r : elements) {
            ++row;
            int col = 0;
            int cellIndex = 0;
            for (JstAbstractMaskPageElementListDescription.PageElement element : r) {
                // some columns may be empty for some rows
                if (element != null) {

                    for (JstAbstractMaskPageElementListDescription.FormComponent component : element.getFormComponents()) {

                        ScaledFontComponent fontComponent = new ScaledFontComponent();
                        // Each widget is first created and cached here, before any sizing pass.
                        fontComponent.setOwner(createComponent(component));
                        // The caret is hidden unless the component is explicitly editable; a null
                        // flag counts as not editable.
                        fontComponent.setCaretHidden(component.isEditable() == null ? true : !component.isEditable());
                        // hide fontComponent based on global maskComponent editable property
                        fontComponent.setVisibleFlag(description.getEditable());
                        fontComponent.setUnderlined(component.isAutonomous() == null
                                ? false : component.isAutonomous());
                        String relativeFontSize = component.getRelativeFontSize();
                        if (relativeFontSize != null) {
                            // A non-numeric relative font size makes Float.parseFloat throw a
                            // NumberFormatException.
                            fontComponent.setFontScale(Float.parseFloat(relativeFontSize));
                        }
                        DataElement dataElement = ch.talterio.jastine.util.MaskUtils.findDataElement(getContext(), component.getTaxElementPath());
                        if(dataElement != null && actionPath == null) {
                            dataElement.getParent().getParent();
                        }
                        fontComponent.setDataElement(dataElement);

                        // Only a type string exactly equal to HANDMADE keeps its own preferred
                        // size; every other peer starts at 120x17. A positive minimum width
                        // replaces the width. A positive minimum height sets the height, with the
                        // width taken from the peer's minimum size.
                        if (!component.getType().equals("HANDMADE")) {
                            Component peer = (Component) createComponent(component);
                            peer.setPreferredSize(new Dimension(120,17));
                            if (component.getMinimumWidth() != null && component.getMinimumWidth() > 0) {
                                peer.setPreferredSize(new Dimension(component.getMinimumWidth(), peer.getPreferredSize().height));
                            }
                            if (component.getMinimumHeight() != null && component.getMinimumHeight() > 0) {
                                peer.setPreferredSize(new Dimension(peer.getMinimumSize().width, component.getMinimumHeight()));
                            }
                            // checkboxes are square and scale with the font
                            if (peer instanceof ToggleItem) {
                                // Checkboxes become squares of 12 times the font scale, truncated,
                                // so a scale of 1.5 gives 18x18.
                                int size = (int) (new Float(12) * fontComponent.getFontScale());
                                peer.setPreferredSize(new Dimension(size, size));
                            }
                        }
                        // Layout and collection look wrappers up by this same description object.
                        components.put(component, fontComponent);
                    }
                    ++col;
                }
            }
        }
    }

    /**
     * Produces the flat element list in grid order. It first adds one header label per configured
     * column and an optional empty status header. Then, for every table row, it adds one cell per
     * column, with the row's first cell flagged as new line, followed by an optional status cell.
     */
    private List<JstAbstractMaskPageElementListDescription.PageElement> buildElements() {
        List result = new ArrayList();

        boolean newLine = true;
        List<JstAbstractMaskPageElementListDescription.FormComponent> labels
                = new ArrayList<JstAbstractMaskPageElementListDescription.FormComponent>();
        List<JstMaskTableDescription.ColumnDescription> columnsToShow = description.getColumnsToShow();

        //
        // create table headers
        //
        for (JstMaskTableDescription.ColumnDescription columnDescription : columnsToShow) {
            JstAbstractMaskPageElementListDescription.PageElement pageElement = new JstAbstractMaskPageElementListDescription.PageElement();
            // Only the first header cell starts a line, so all headers form row 0.
            pageElement.setNewLine(newLine);
            newLine = false;
            JstAbstractMaskPageElementListDescription.FormComponent formComponent = new JstAbstractMaskPageElementListDescription.FormComponent();
            formComponent.setType("LABEL");
            if (columnDescription.getText() != null) {
                formComponent.setText(columnDescription.getText());
            } else {
                formComponent.setText(null);
            }
            formComponent.setMinimumWidth(columnDescription.getWidth());
            formComponent.setAlign(columnDescription.getAlign());
            formComponent.setRelativeFontSize("1");
            // Header labels are remembered so the first data row can right-align those of decimal
            // columns.
            labels.add(formComponent);

            pageElement.getFormComponents().add(formComponent);
            result.add(pageElement);
        }

        // add plain label as status header
        if (description.getShowRowStatus()) {
            // The status header is an empty label in all four languages and occupies the extra
            // column used by the status cells. If no detail form is found, data rows get no status
            // cell, and toGrid leaves that column null below the header.
            JstAbstractMaskPageElementListDescription.PageElement pageElement = new JstAbstractMaskPageElementListDescription.PageElement();
            pageElement.setNewLine(false);
            JstAbstractMaskPageElementListDescription.FormComponent formComponent = new JstAbstractMaskPageElementListDescription.FormComponent();
            formComponent.setType("LABEL");
            formComponent.getText().setDe("");
            formComponent.getText().setIt("");
            formComponent.getText().setFr("");
            formComponent.getText().setRm("");
            pageElement.getFormComponents().add(formComponent);
            result.add(pageElement);
        }


        // Reset so the first data cell opens row 1 after the headers.
        newLine = true;

        //
        // create content
        //

        // get all rows
        List<Row> rows = new ArrayList<Row>();
        Form form = null;
        // A blank or missing detail form class id leaves form null, which suppresses the status
        // cells.
        if (description.getDetailFormClassId() != null && description.getDetailFormClassId().trim().length() > 0) {
            form = TaxManager.getInstance().getTaxModelData().findFormByClassId(description.getDetailFormClassId());
        }
        // As in createScrollbar, a missing table is checked here; it then yields no rows.
        RecordTable table = (RecordTable) ch.talterio.jastine.util.MaskUtils.findDataNode(getContext(), description.getTaxTablePath());
        // Rows are gathered into a list first; each then produces one grid row.
        Iterator<Row> i = table == null ? new ArrayList<Row>().iterator() : table.rowIterator();
        while (i.hasNext()) {
            Row row = i.next();
            rows.add(row);
        }

        boolean firstRow = true;
        int labelIndex = 0;

        // create for each column and row a new pageElement
        for (Row row : rows) {
            for (JstMaskTableDescription.ColumnDescription columnDescription : columnsToShow) {
                JstAbstractMaskPageElementListDescription.PageElement pageElement = new JstAbstractMaskPageElementListDescription.PageElement();
                pageElement.setNewLine(newLine);
                newLine = false;
                JstAbstractMaskPageElementListDescription.FormComponent formComponent;

                //
                // get table element via taxModelName
                //
                ModelNode element = row.getChild(columnDescription.getTaxModelName());

                // A column without a template component gets a new description, TEXTFIELD by
                // default, bound to the row's child named by the column's model name; a missing
                // child leaves the path null. A column with a template gets a copy of that
                // template with this row's path and editable flag.
                if (columnDescription.getFormComponent() == null) {
                    formComponent = new JstAbstractMaskPageElementListDescription.FormComponent();
                    formComponent.setType(columnDescription.getType() == null ? "TEXTFIELD" : columnDescription.getType());

                    formComponent.setMinimumWidth(columnDescription.getWidth());
                    formComponent.setTaxElementPath(element != null ? element.getPath() : null);
                    formComponent.setText(columnDescription.getText());
                    formComponent.setEditable(columnDescription.isEditable());
                    // first row only: right-align the header label of decimal columns unless an alignment is set
                    if (firstRow) {
                        // labelIndex advances only for the template-less columns of the first row.
                        if (element instanceof DecimalField && labels.get(labelIndex).getAlign() == null) {
                            labels.get(labelIndex).setAlign("RIGHT");
                        }
                        ++labelIndex;
                    }
                } else {
                    formComponent = new JstAbstractMaskPageElementListDescription.FormComponent(columnDescription.getFormComponent());
                    formComponent.setTaxElementPath(element != null ? element.getPath() : null);
                    formComponent.setEditable(columnDescription.isEditable());
                }
                pageElement.getFormComponents().add(formComponent);
                result.add(pageElement);
            }
            // add status Indicator
            if (description.getShowRowStatus() && form != null) {
                JstAbstractMaskPageElementListDescription.PageElement pageElement = new JstAbstractMaskPageElementListDescription.PageElement();
                pageElement.setNewLine(false);
                JstAbstractMaskPageElementListDescription.FormComponentStatusLabel formComponent = new JstAbstractMaskPageElementListDescription.FormComponentStatusLabel();
                formComponent.setType("STATUS-LABEL");
                // The status id joins the detail form id and the row path with '|', so form id F
                // and row path p give 'F|p'; createComponent resolves this id through the global
                // tax model.
                formComponent.setFormInstanceId(String.format("%1$s|%2$s", form.getId(), row.getPath()));
                pageElement.getFormComponents().add(formComponent);
                result.add(pageElement);
            }
            // After the first row, header alignment is settled, and the next row starts on a new
            // line.
            firstRow = false;
            newLine = true;
        }

        return result;
    }
}

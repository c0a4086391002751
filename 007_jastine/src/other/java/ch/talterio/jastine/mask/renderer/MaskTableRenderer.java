/*
 * Renders a table description as positioned form components, one ComponentRow per cell component.
 * buildCells emits a header row of labels, then one row per data record, with a visible group
 * marking each row start. buildGrid arranges these groups, configureComponents wraps and sizes
 * each component, computeColumnOffsets derives column starts from those sizes, and layoutRows
 * assigns bounds. The order matters: the offsets read the preferred sizes set during
 * configuration, and layout reads the rows stored in cellTargets. A record count row is appended
 * unless striping is explicitly switched off.
 */
package ch.talterio.jastine.mask.renderer;

import ch.talterio.jastine.util.Helper;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.data.Binding;
import ch.talterio.jastine.data.Context;
import ch.talterio.jastine.data.DataRecord;
import ch.talterio.jastine.data.DataTable;
import ch.talterio.jastine.data.FieldValue;
import ch.talterio.jastine.data.NumericColumn;
import ch.talterio.jastine.data.ResultSetInfo;
import ch.talterio.jastine.page.model.AbstractElementList.Attributes;
import ch.talterio.jastine.page.model.AbstractElementList.ComponentGroup;
import ch.talterio.jastine.page.model.AbstractElementList.NamedAttributes;
import ch.talterio.jastine.page.model.PageDescription;
import ch.talterio.jastine.page.model.Table;
import ch.talterio.jastine.editor.field.CheckBoxField;
import ch.talterio.jastine.editor.field.ComponentRow;
import ch.talterio.jastine.editor.field.StatusCountField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JstMaskTableRenderer
 */
public class MaskTableRenderer extends AbstractMaskRenderer<Table> {
    private Table model;

    /**
     * Grid from buildGrid: row 0 holds the header labels and each further row holds one data
     * record; unused trailing slots are null.
     */
    private ComponentGroup cells[][];

    /**
     * Left x of each grid column, filled by computeColumnOffsets.
     */
    private int columnOffsets[];

    /**
     * Wrapper row for each cell attribute model, created in configureComponents and looked up
     * again for layout and for the result list.
     */
    private Map<Attributes, ComponentRow> cellTargets = new HashMap<Attributes, ComponentRow>();

    public MaskTableRenderer(final Table model, final Context session) {
        super(session);
        this.model = model;
    }

    public Table getModel() {
        return model;
    }

    public List<ComponentRow> buildRows() {
        List<ComponentGroup> rows = buildCells();

        cells = buildGrid(rows);

        configureComponents();

        // With no groups the grid is 0x0, and computeColumnOffsets would index its missing first
        // row.
        if (rows.size() > 0) {
            computeColumnOffsets();
            layoutRows();
        }

        List<ComponentRow> result = new ArrayList<ComponentRow>();

        // Collects the rows in grid order, left to right within each row, skipping empty slots.
        for (ComponentGroup[] cellRow : cells) {
            for (ComponentGroup cell : cellRow) {
                if (cell != null) {
                    for (Attributes model : cell.getComponents()) {
                        result.add(cellTargets.get(model));
                    }
                }
            }
        }

        // Abbrechen wenn nicht gestreift
        if (model.getStriped() != null && !model.getStriped()) {
            return result;
        }

        // Aktuelle Anzahl anzeigen
        ComponentRow countRow = createCountRow();
        if (countRow != null) {
            result.add(countRow);
        }

        return result;
    }

    private ComponentRow createCountRow() {
        // The caption names the data table; without a table there is nothing to count.
        DataTable table = (DataTable) Helper.findDataTable(session, model
                .getCaption());
        if (table == null) {
            return null;
        }

        ComponentRow componentRow = new ComponentRow();
        // Zero bounds: the count row takes no place in the cursor layout.
        componentRow.setBounds(new Rectangle(0, 0, 0, 0));

        StatusCountField countField = new StatusCountField();

        // The row count is read once here, and the table itself is attached to the field.
        countField.setRowCount(table.getRowCount());
        countField.setDataTable(table);

        componentRow.addComponent(countField);

        return componentRow;
    }

    /**
     * Erzeugt die für die Positionierung notwendigen Informationen auf Zellen-
     * und Spaltenebene.
     */
    private void layoutRows() {
        // Zeilen durchlaufen
        for (ComponentGroup cellRow[] : cells) {

            // Zelle in Spalten durchlaufen
            int col = 0;
            // Each cell starts at its column's offset, shifted right by INDENT_WIDTH when the
            // table is visible, so offset 8 becomes x 32. Several components in one cell are
            // placed one after another by allocateBounds.
            for (ComponentGroup cell : cellRow) {

                // Startposition für diese Zelle bestimmen
                setCursorX(columnOffsets[col]
                        + (model.getVisible() ? INDENT_WIDTH : NO_INDENT));

                if (cell != null) {
                    // Komponenten durchlaufen und jeweils unter Berucksichtigung der
                    // zuvor ermittelten Spaltenbreiten und Einrueckungen positionieren.
                    for (Attributes attrs : cell.getComponents()) {
                        // TODO Vielleich nicht so ganz das Wahre doch wirkt es
                        // funktioniert :-)
                        Component newComponent = (Component) createComponent(attrs);

                        // createComponent returns the instance cached and sized in
                        // configureComponents, and its wrapper row receives the bounds.
                        ComponentRow componentRow = cellTargets.get(attrs);

                        Dimension size = new Dimension(newComponent
                                .getPreferredSize().width, newComponent
                                .getPreferredSize().height);

                        componentRow.setBounds(allocateBounds(size));

                    }

                    // Only filled slots advance the column, since buildGrid leaves null slots only
                    // at the end of a row.
                    col++;
                }
            }
            // The next grid row starts below the tallest component of this one.
            newRow();
        }
    }

    /**
     * Aufbau der Info mit der Spaltenbereiche
     */
    private void computeColumnOffsets() {
        // All grid rows share one length, so row 0 gives the column count. Column 0 starts at
        // H_GAP, and each later column starts after the widest cell of the previous column plus
        // V_GAP; a widest cell of 120 puts column 1 at 8 + 120 + 4 = 132.
        columnOffsets = new int[cells[0].length];
        columnOffsets[0] = H_GAP;
        for (int i = 1; i < columnOffsets.length; i++) {
            columnOffsets[i] = columnOffsets[i - 1] + maxColumnWidth(i - 1, cells)
                    + V_GAP;
        }
    }

    /**
     * Maximale Breite einer Spalte
     */
    private int maxColumnWidth(final int column, final ComponentGroup[][] cells) {
        // A cell's width is the sum over its components of the larger of preferred and configured
        // width; the column width is the widest cell across all rows.
        int result = 0;
        for (ComponentGroup[] cellRow : cells) {
            ComponentGroup cell = cellRow[column];
            if (cell != null) {
                int sum = 0;
                for (Attributes attrs : cell.getComponents()) {

                    Component component = (Component) createComponent(attrs);
                    sum += Math.max(component.getPreferredSize().width, attrs.getWidth());
                }
                result = Math.max(result, sum);
            }
        }
        return result;
    }

    private void configureComponents() {
        int row = -1;
        Object firstFieldTooltip = null;
        for (ComponentGroup[] cellRow : cells) {
            row++;
            int col = 0, componentIndex = 0;
            for (ComponentGroup cell : cellRow) {
                if (cell != null) {

                    for (Attributes a : cell.getComponents()) {

                        // Each attribute model gets its own wrapper holding its cached component.
                        ComponentRow newRow = new ComponentRow();
                        newRow.addComponent(createComponent(a));

                        // The row is enabled when the enabled flag is null or true; a FALSE value
                        // disables it.
                        newRow.setEnabled(a.getEnabled() == null ? true : a
                                .getEnabled());

                        // Visibility comes from the table, not from the cell.
                        newRow.setVisible(model.getVisible());

                        // Required defaults to false when unset.
                        newRow
                                .setRequired(a.getRequired() == null ? false : a
                                        .getRequired());

                        // Feld Liniengewichtung
                        if (a.getVersion() != null) {
                            // The version string carries a float weight; header labels get '1',
                            // i.e. 1.0. A non-numeric value throws NumberFormatException.
                            newRow.setWeight(Float.parseFloat(a.getVersion()));
                        }

                        Binding binding = Helper.findBinding(session, a.getTarget());

                        if ((binding != null) && (firstFieldTooltip == null)) {
                            binding.getDefinition().getTooltip();
                        }

                        // The binding is found through the model's target and is null when nothing
                        // matches.
                        newRow.setBinding(binding);

                        // Sizing applies to every id except exactly 'HANDMADE', whose components
                        // keep their own size.
                        if (!a.getId().equals("HANDMADE")) {
                            // Standardgrösse fuer Komponenten definieren
                            Component component = (Component) createComponent(a);
                            // Default size is 120x17, replaced by a configured width or height
                            // when positive; the height override takes the component's minimum
                            // width as its width.
                            component.setPreferredSize(new Dimension(120, 17));

                            if ((a.getWidth() != null) && (a.getWidth() > 0)) {
                                component.setPreferredSize(new Dimension(a.getWidth(),
                                        component.getPreferredSize().height));
                            }

                            if ((a.getHeight() != null) && (a.getHeight() > 0)) {
                                component.setPreferredSize(new Dimension(component
                                        .getMinimumSize().width, a.getHeight()));
                            }

                            // Check boxes become squares 12 times the row's scale, e.g. 18x18 at
                            // scale 1.5, overriding the sizes above.
                            if (component instanceof CheckBoxField) {
                                int checkBoxSize = (int) (new Float(12).floatValue() *
                                        newRow.getScale());
                                component.setPreferredSize(new Dimension(
                                        checkBoxSize, checkBoxSize));
                            }
                        }
                        // Stored for layoutRows and buildRows, which find the row through the same
                        // model.
                        cellTargets.put(a, newRow);
                    }
                    componentIndex++;
                }
            }
        }
    }

    // -------------------------------------------------------------------
    // Spalten hinzufuegen sowie
    // Spaltenkopf erstellen
    // -------------------------------------------------------------------

    private List<ComponentGroup> buildCells() {
        List<ComponentGroup> result = new ArrayList<ComponentGroup>();

        // Spalten definition bearbeiten
        boolean firstColumn = true;
        List<Attributes> headerAttributes = new ArrayList<Attributes>();
        // Header row: one LABEL per column, with only the first group visible so that all headers
        // form a single grid row.
        for (Table.Column column : (List<Table.Column>) model.getColumns()) {

            ComponentGroup newCell = new ComponentGroup();
            newCell.setVisible(firstColumn);
            firstColumn = false;

            Attributes headerAttrs = new Attributes();
            headerAttrs.setId("LABEL");

            if (column.getDecoration() != null) {
                headerAttrs.setDecoration(column.getDecoration());
            } else {
                headerAttrs.setDecoration((PageDescription.Text) null);
            }

            // The header carries the column width in its tooltip and the column CSS class, which
            // controls its alignment.
            headerAttrs.setTooltip(column.getWidth());
            headerAttrs.setCssClass(column.getCssClass());

            headerAttrs.setVersion("1");

            // Zellenelemente hinzufügen
            headerAttributes.add(headerAttrs);
            newCell.getComponents().add(headerAttrs);

            // Abschlusszelle hinzufügen
            result.add(newCell);
        }

        // Abschlussspalte für die Zeile hinzufügen
        if (model.getSortable()) {
            // Sortable tables close the header row with an extra hidden blank label, in the slot a
            // record's status cell may take.
            ComponentGroup newCell = new ComponentGroup();
            newCell.setVisible(false);

            Attributes headerAttrs = new Attributes();
            headerAttrs.setId("LABEL");
            headerAttrs.getDecoration().setTitle("");
            headerAttrs.getDecoration().setSubtitle("");
            headerAttrs.getDecoration().setText("");
            headerAttrs.getDecoration().setCaption("");

            newCell.getComponents().add(headerAttrs);
            result.add(newCell);
        }

        // Daten-Spalten und -Zeilen
        boolean firstRowColumn = true;

        List<DataRecord> recordList = new ArrayList<DataRecord>();
        ResultSetInfo statusInfo = null;

        // Status is looked up only for a non-blank table name.
        if ((model.getName() != null) && (model.getName().trim().length() > 0)) {
            statusInfo = AppContext.getInstance().getStatusRegistry().findStatus(
                    model.getName());
        }

        // A caption with no matching data table leaves the record list empty, as in
        // createCountRow.
        DataTable dataTable = (DataTable) Helper.findDataTable(session, model
                .getCaption());
        if (dataTable != null) {
            // Records are copied into the list in the table's iteration order.
            for (Iterator iterator = dataTable.iterator(); iterator.hasNext();) {
                recordList.add((DataRecord) iterator.next());
            }
        }

        boolean first = true;
        int headerIndex = 0;
        // Each record becomes one grid row: its first group is visible, while the remaining groups
        // and any status cell are hidden and stay in that row.
        for (DataRecord record : recordList) {
            for (Table.Column column : (List<Table.Column>) model.getColumns()) {
                ComponentGroup newCell = new ComponentGroup();

                newCell.setVisible(firstRowColumn);
                firstRowColumn = false;

                // The column header names the record field; a missing field leaves the target
                // null.
                FieldValue field = record.getField(column.getHeader());

                Attributes attrs = null;

                // Without a cell template the column defines the component: its field type or
                // TEXTFIELD, its width as tooltip, its decoration, and the enabled flag taken from
                // the column's sortable setting.
                if (column.getCell() == null) {
                    attrs = new Attributes();
                    attrs.setId(column.getField() == null ? "TEXTFIELD" : column.getField());

                    attrs.setTooltip(column.getWidth());
                    attrs.setTarget(field != null ? field.getValue() : null);
                    attrs.setDecoration(column.getDecoration());
                    attrs.setEnabled(column.getSortable());

                    // Only for the first record, a numeric field right-aligns the matching header
                    // label unless the column already set a CSS class.
                    if (first) {
                        if (field instanceof NumericColumn) {
                            if (headerAttributes.get(headerIndex).getCssClass() == null) {
                                headerAttributes.get(headerIndex).setCssClass("RIGHT");
                            }
                        }

                        headerIndex++;
                    }

                } else {
                    // A column with a cell template builds the attributes from that template and
                    // only sets the target and the enabled flag.
                    attrs = new Attributes(column.getCell());
                    attrs.setTarget(field != null ? field.getValue() : null);
                    attrs.setEnabled(column.getSortable());
                }

                // Zellenelemente hinzufügen
                newCell.getComponents().add(attrs);

                // Abschlusszelle hinzufügen
                result.add(newCell);
            }

            // The status cell name joins the status name and the record key with '|', e.g.
            // 'ORDER|42'; it is created only for sortable tables with a found status.
            if (model.getSortable() && (statusInfo != null)) {
                ComponentGroup newCell = new ComponentGroup();
                newCell.setVisible(false);

                NamedAttributes attrs = new NamedAttributes();
                attrs.setId("STATUS-LABEL");

                attrs.setName(String.format("%1$s|%2$s", statusInfo.getName(),
                        record.getKey()));
                newCell.getComponents().add(attrs);

                result.add(newCell);
            }

            // Resets both flags so the next record opens a new grid row.
            first = false;
            firstRowColumn = true;
        }

        return result;
    }
}

/*
 * Holds key/text pairs that are filled in one of two ways. The static loaders fill them once from
 * a ValueSource through BaseValueList.fillInstance. Alternatively, fillRows fills them at runtime
 * from the rows of a tax model table named by tableRef.
 */
package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.valuelist.AssociatedValueSource;
import ch.talterio.jfw.valuelist.BaseValueList;
import ch.talterio.jfw.valuelist.VVi;
import ch.talterio.jfw.valuelist.ValueSource;

import java.util.Locale;

/**
 * ValueList wird aus einer Quelle oder aus einer Tabelle gefuellt
 */
public class ValueList
extends BaseValueList {
    private String code;
    private String tableRef = null;

    public ValueList() {
        super();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
    
    /**
     * Get the table reference. Structure of the table reference: "tableId # textKey"
     * @return table reference
     */
    public String getTableRef() {
        return tableRef;
    }

    /**
     * Set the table reference. Structure of the table reference: "tableId # textKey"
     * @param tableRef
     */
    public void setTableRef(String tableRef) {
        this.tableRef = tableRef;
    }

    /**
     * Sorting is off and no rows are loaded yet; fillRows reads the table later.
     */
    public static ValueList ofTable(String tableId) {
        ValueList result = new ValueList();
        result.setSort(SORT_NONE);
        result.setTableRef(tableId);
        return result;
    }
    
    /**
     * Uses this class's own class loader for the lookup.
     */
    public static ValueList load(String code, Locale locale, int sort) {
        return loadWithLoader(code, locale, ValueList.class.getClassLoader(), sort);
    }

    public static ValueList loadWith(ValueSource ds, String code, Locale locale, int sort) {
        return loadWithLoaderFrom(ds, code, locale, ValueList.class.getClassLoader(), sort);
    }
    
    /**
     * Sort mode 4 reads from AssociatedValueSource, and every other mode reads from the default
     * ValueSource.
     */
    public static ValueList loadWithLoader(String code, Locale locale, ClassLoader loader, int sort) {
        ValueSource ds;
        // Sort 4 uses its own source
        if (sort == 4) {
            ds = AssociatedValueSource.getInstance();
        } else {
            ds = ValueSource.getInstance();
        }
        return loadWithLoaderFrom(ds, code, locale, loader, sort);
    }

    public static ValueList loadWithLoaderFrom(ValueSource ds, String code, Locale locale, ClassLoader loader, int sort) {
        ValueList result = new ValueList();
        result.setSort(sort);
        return (ValueList) BaseValueList.fillInstance(result, ds, code, locale, loader);
    }

    /**
     * Load the list rows from another table at runtime. 
     *
     */
    public void fillRows() {
        // With no table reference, the list keeps its current rows.
        if (tableRef == null) {
            return;
        }
        // Get tableId and textKey
        int sep = tableRef.indexOf("#");
        if (sep > -1) {
            // The reference must put one character on each side of '#'. For "T1 # name", sep is 3,
            // tableId is "T1" (0 to 2) and textKey is "name" (from 5).
            String tableId = tableRef.substring(0, sep - 1);
            String textKey = tableRef.substring(sep + 2, tableRef.length());
            // Check if table exists
            ComponentBuilder table = (ComponentBuilder) TaxManager.getInstance().getTaxModel().getElementById(tableId);
            // The list is cleared only when the table is found, so an unknown tableId leaves the
            // old rows in place.
            if (table != null) {
                Row row;
                this.clear();
                for (int i = 0; i < table.getRowCount(); i++) {
                    row = table.getRowAt(i);
                    if (!row.isEmptyRow()) {
                    	// Empty rows are skipped. Each row id is parsed as the integer key, and
                    	// its text for textKey becomes the label.
                    	this.add(new VVi(Integer.parseInt(row.getId()), row.getText(textKey)));
                    }
                }
            }
        }
    }
}

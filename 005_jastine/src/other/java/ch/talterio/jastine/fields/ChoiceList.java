/*
 * Builds choice lists in one of two ways: filled by ValueList.fillInstance from a ListSource for a
 * given id and locale, or bound through a source string to a column of a registered DataGrid. The
 * static factories create and configure a ChoiceList, picking a sorted or plain ListSource when
 * none is passed. loadItems then refills a source-bound list from the grid's visible rows.
 */
package ch.talterio.jastine.fields;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.list.ListEntry;
import ch.talterio.jfw.list.ListSource;
import ch.talterio.jfw.list.SortedListSource;
import ch.talterio.jfw.list.ValueList;

import java.util.Locale;

public class ChoiceList extends ValueList {
	private String label;
	private String source = null;

	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @return Returns the source.
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @param source The source to set.
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * The list gets sort 0 and stays empty until loadItems reads the grid named in s.
	 */
	public static ChoiceList fromSource(String s) {
	    ChoiceList list = new ChoiceList();
	    list.setSort(0);
	    list.setSource(s);
	    return list;
	}
	
	// factory method:
	public static ChoiceList createList(String id, Locale locale, int sort) {
        return createListWithLoader(id, locale, ChoiceList.class.getClassLoader(), sort);
	}

	public static ChoiceList createListFrom(ListSource m, String id, Locale locale, int sort) {
        return createListFromWithLoader(m, id, locale, ChoiceList.class.getClassLoader(), sort);
	}

    public static ChoiceList createListWithLoader(String id, Locale locale, ClassLoader loader, int sort) {
        ListSource m = null;
        // Only sort value 4 selects SortedListSource; every other value uses the plain ListSource.
        if (sort == 4) {
                m = SortedListSource.getInstance();
        } else {
                	m = ListSource.getInstance();
        }

        return createListFromWithLoader(m, id, locale, loader, sort);
    }

	public static ChoiceList createListFromWithLoader(ListSource m, String id, Locale locale, ClassLoader loader, int sort) {
		ChoiceList list = new ChoiceList();
        list.setSort(sort);
        return (ChoiceList) ValueList.fillInstance(list, m, id, locale, loader);
	}
	
	public void loadItems() {
	    // Lists without a source, such as those from the id-based factories, are left unchanged.
	    if (this.source==null) {
	        return;
	    }
	    
        // extract datagrid and column from 'source'
	    int pos = source.indexOf("#");
	    if (pos>-1) {
	        // One character on each side of '#' is skipped, so "grid # col" yields the name "grid"
	        // and the column "col"; a '#' at index 0 makes substring throw.
	        String dgName = source.substring(0, pos-1);
	        String dgColumn = source.substring(pos+2, source.length());
	        DataGrid dg = (DataGrid)AppContext.getInstance().getObjectRegistry().lookup(dgName);
	        // An unregistered grid name leaves the current entries unchanged.
	        if (dg != null) {
	            // reload source from grid:
	            clear();
	            for (int i=0;i<dg.getRowCount();i++) {
	                DataRow dr = dg.getRowAt(i);
                    if (dr.isHidden()) continue;

	                // Each row key must parse as an int, or NumberFormatException ends the reload
	                // with the list only partly refilled.
	                add(new ListEntry(Integer.parseInt(dr.getKey()), dr.getValue(dgColumn)));
	            }
	        }
	    }
    }
    
}

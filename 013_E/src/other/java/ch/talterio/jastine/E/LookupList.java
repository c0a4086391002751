/*
 * A lookup list of ch.talterio.jfw.V.B entries, each built from an int key and a column value,
 * with a title and an optional source spec that names a table and a column. Lists come either from
 * the static load overloads or from of(sourceSpec). The load overloads set a sort mode and fill
 * the instance from a resource via H.fillInstance. Lists from of(sourceSpec) get their entries
 * later from loadRows, which reads the named table.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.L_2;
import ch.talterio.jfw.V.A;

import java.util.Locale;

public class LookupList extends ch.talterio.jfw.V.H
{
    private String title;
    private String sourceSpec = null;

    public LookupList() {
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    };
    
    /**
     * Spezifikation der originalen Quelle
     */
    public String getSourceSpec() {
    	return sourceSpec;
    }

    /**
     * Spezifikation der originalen Quelle setzen
     */
    public void setSourceSpec(String sourceSpec) {
    	this.sourceSpec = sourceSpec;
    }
    
    /**
     * @param sourceSpec The SourceSpec of the column where the list is taken from.
     */
    public static LookupList of(String sourceSpec)  {
    	LookupList me = new LookupList();
    	// Only sort mode 0 and the spec are set here; entries come from a later loadRows call.
    	me.setSort(0);
    	me.setSourceSpec(sourceSpec);
        return me;
    }

    public static LookupList load(String resource, Locale locale, int sort)  {
        return load(resource, locale, LookupList.class.getClassLoader(), sort);
    }

    public static LookupList load(A source, String resource, Locale locale, int sort)  {
        return load(source, resource, locale, LookupList.class.getClassLoader(), sort);
    }

    public static LookupList load(String resource, Locale locale, ClassLoader cl, int sort)  {
        A source;
        // Sort mode 4 takes its source from ch.talterio.jfw.V.I.A(); every other value uses A.A().
        if(sort == 4) {
        	source = ch.talterio.jfw.V.I.A();
        } else {
        	source = A.A();
        }
        return load( source, resource, locale, cl, sort);
    }

    public static LookupList load(A source, String resource, Locale locale, ClassLoader cl, int sort)  {
        LookupList me = new LookupList();
        me.setSort(sort);
        // The sort is set before fillInstance runs, and the cast assumes fillInstance returns a
        // LookupList such as the instance passed in.
        return (LookupList)ch.talterio.jfw.V.H.fillInstance(me, source, resource, locale, cl);
    }
    
    /**
     * Re-load the rows from the table given in the SourceSpec
     */
    public void loadRows() {
    	String tableName;
    	String columnName;
    	int pos;
    	
    	// Without a source spec, or without a '#' in it, the method returns and the current rows
    	// stay untouched.
    	if(sourceSpec == null) {
    		return;
    	}

    	pos = sourceSpec.indexOf("#");
    	if(pos > -1) {
    		// One character on each side of '#' is dropped. For "ORDERS # STATUS", pos is 7, the
    		// table name is substring(0, 6) = "ORDERS", and the column name starts at index 9,
    		// giving "STATUS".
    		tableName = sourceSpec.substring(0, pos-1);
    		columnName = sourceSpec.substring(pos+2,sourceSpec.length());
    		G table = (G)L_2.仢().伀().b(tableName);
    		
    		// An unknown table leaves the existing rows in place; the list is cleared and rebuilt
    		// only when the table is found.
    		if (table != null) {
    			this.clear();
    			for (int i=0; i<table.getRowCount(); i++) {
    				g tableRow = table.getRowAt(i);
    				// Rows where Ũ() is true are skipped. The key comes from Integer.parseInt on
    				// Ą(), which throws NumberFormatException if that text is not an integer.
    				if(!tableRow.Ũ()) {
    					add(new ch.talterio.jfw.V.B(Integer.parseInt(tableRow.Ą()),tableRow.I(columnName)));
    				}
    			}
    			
    		}    		
    	}
    }

}

/*
 * Holds a named list of entries that is either loaded through a web client or, when built by
 * ofQuery, rebuilt by refresh from the rows of a table found by name. Every load overload ends in
 * the five-argument one, which passes the open mode to setSort and lets the parent's fillInstance
 * populate the list.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.L_2;
import ch.talterio.jfw.W.A;

import java.util.Locale;

public class LookupList extends ch.talterio.jfw.W.H {
	private String  name;
	/**
	 * Null makes refresh return at once; only ofQuery or setQuery give it a value.
	 */
	private String  query = null;

	public	void setName(String name) {
		this.name = name;
	}

	public	String getName() {
		return name;
	}
	
	public	String getQuery() {
		return this.query;
	}
	
	public	void	setQuery(String query) {
		this.query = query;
	}
	
	/**
	 * The sort value is fixed at 0, and the list stays empty until refresh runs.
	 */
	public	static	LookupList ofQuery(String query) {
		LookupList	l = new LookupList();
		l.setSort(0);
		l.setQuery(query);
		
		return l;
	}
	
	public static LookupList load(String lookupListName, Locale locale, int fixedOpenMode) {
		return load(lookupListName, locale, LookupList.class.getClassLoader(), fixedOpenMode);
	}
	
	public static LookupList load(A webClient, String lookupListName, Locale locale, int fixedOpenMode) {
		return load(webClient, lookupListName, locale, LookupList.class.getClassLoader(), fixedOpenMode);
	}
	
	public static LookupList load(String lookupListName, Locale locale, ClassLoader classLoader, int fixedOpenMode) {
        A webClient;
        
        // Open mode 4 takes its client from I.A(); every other mode uses A.A().
        if (fixedOpenMode == 4) {
        	webClient = ch.talterio.jfw.W.I.A();
        }
        else {
        	webClient = A.A();
        }
        
        return load(webClient, lookupListName, locale, classLoader, fixedOpenMode);
	}
	
	public static LookupList load(A webClient, String lookupListName, Locale locale, ClassLoader classLoader, int fixedOpenMode) {
		LookupList l = new LookupList();
		l.setSort(fixedOpenMode);
		// The object that fillInstance returns is what the caller gets, cast to LookupList.
		l = (LookupList) ch.talterio.jfw.W.H.fillInstance(l, webClient, lookupListName, locale, classLoader);
		
		return l;
	}

	public	void	refresh() {
		if (query == null) {
			// nothing to do
			return;
		}
		
		// One character on each side of '#' is dropped, so for "Orders # title" plugName is
		// "Orders" and property is "title".
		int	separatorIdx = query.indexOf("#");

		// check for query mode
		if (separatorIdx > -1) {
			// first part of the query: table of plug
			String	plugName = query.substring(0, separatorIdx-1);
			// second part of the query: value of code mapping
			String	property = query.substring(separatorIdx+2, query.length());
			
			// assuming to be queried on a plug
			G	queryTable = (G) L_2.叡().叿().Z(plugName);
			// An unknown table leaves the current entries as they are; the list is cleared and
			// rebuilt only when the table is found.
			if (queryTable != null) {
				// first remove every element from the list
				clear();
				
				// go across table
				for (int i = 0; i < queryTable.getRowCount(); i++) {
					g	row = queryTable.getRowAt(i);

					// filter out deletions
					if (! row.ū()) {
						// Each kept row's ć() must parse as an int, or a NumberFormatException
						// ends the refresh; that int is paired with the row's value for the
						// property.
						add(new ch.talterio.jfw.W.B(Integer.parseInt(row.ć()), row.I(property)));
					}
				}
			}
		}		
	}

}

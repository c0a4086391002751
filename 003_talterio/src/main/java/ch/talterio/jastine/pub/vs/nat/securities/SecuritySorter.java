/*
 * Reorders the rows of two securities tables under StaticElements and then saves the open record.
 * sortTable splits the non-deleted rows into four groups: rows whose WV0_CVermoegenCode is PP,
 * PCE, PCF, E or F; dialog rows of other categories; dialog rows of category 4 or 6; and
 * everything else. It writes them back in that group order. Within the first group, rows are
 * ordered by code in the listed sequence, and every group keeps the rows' original relative order.
 */
package ch.talterio.jastine.pub.vs.nat.securities;

import ch.talterio.jastine.elements.TableElement;
import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.pub.startpanel.Start;

import java.util.LinkedList;

public class SecuritySorter {

	ElementContainer root = null;

	
	public SecuritySorter(ElementContainer root) {
		
		this.root = root;
		
	}
	
	
	public void sortTables() {
			
		// A table missing from the container reaches sortTable as null and is skipped, and the
		// save below still runs.
		sortTable((TableElement)this.root.getElement("StaticElements").getElement("WV0_TblWertschriften"));
		sortTable((TableElement)this.root.getElement("StaticElements").getElement("WC0_TblWertschriften"));
		
		// Saving happens once, after both tables are sorted, for the record currently open in
		// Start.
		Start.getInstance().trySaveRecord(Start.getInstance().getRecord());
		
	}
		
		
	private void sortTable(TableElement table) {
		
		if(table==null){return;}
			
		LinkedList<TableRow> vermRows = new LinkedList<TableRow>();
		LinkedList<TableRow> dialogRows = new LinkedList<TableRow>();
		LinkedList<TableRow> dialogSpecials = new LinkedList<TableRow>();
		LinkedList<TableRow> leftRows = new LinkedList<TableRow>();
		
		
		// iterates all table rows
		for(int r=0; r<table.getRowCount(); r++) {
			
			TableRow row = table.getRowAt(r);
			boolean taken = false; // already assigned to a group?
			
			// Deleted rows join no group, so they are never moved and receive none of the new
			// indices.
			if(!row.isDeleted()) {
			
				String vca = row.getCell("WV0_CVermoegenCode").getStringValue();
				// A null code skips this test, but the row can still be placed by the dialog
				// checks below.
				if(vca!=null) {
					
					if(vca.equalsIgnoreCase("PP") ||
						vca.equalsIgnoreCase("PCE") ||
						vca.equalsIgnoreCase("PCF") ||
						vca.equalsIgnoreCase("E") ||
						vca.equalsIgnoreCase("F") ) {
						taken = true;
						vermRows.add(row); // take with vermoegen code
					}
					
				}

				int kategorie = (int) row.getCell("WV0_NKategorie").getNumberValue();
				boolean fromDialog = row.getCell("WV0_BAusDialog").getBooleanValue();
				
				// The two dialog checks split on category, so a dialog row goes to dialogRows
				// unless its category is 4 or 6, in which case it goes to dialogSpecials; rows not
				// from the dialog fall to leftRows.
				if(!taken && fromDialog) {
					if(kategorie!=4 && kategorie!=6) {
						taken = true;
						dialogRows.add(row); // take with dialog
					}
				}

				if(!taken && fromDialog) {
					if(kategorie==4 || kategorie==6) {
						taken = true;
						dialogSpecials.add(row); // take with dialog as special
					}
				}

				// finally take the rest
				
				if(!taken) {
					leftRows.add(row);
				}
				
			} // not deleted
			
			
		} // for all rows
			
		// order vermRows by code: PP, PCE, PCF, E, F
		
		LinkedList<TableRow> orderedVerm = vermRows;
		LinkedList<TableRow> firstRows = new LinkedList<TableRow>();
		LinkedList<TableRow> secondRows = new LinkedList<TableRow>();
		LinkedList<TableRow> thirdRows = new LinkedList<TableRow>();
		LinkedList<TableRow> fourthRows = new LinkedList<TableRow>();
		LinkedList<TableRow> fifthRows = new LinkedList<TableRow>();
		
		
		
		// Example: codes F, PP, E, PP in table order come out as PP, PP, E, F, with the two PP
		// rows in their original order.
		for(TableRow row:orderedVerm) {
			
			String vca = row.getCell("WV0_CVermoegenCode").getStringValue();
			if(vca==null) {continue;}
			
			if(vca.equalsIgnoreCase("PP")) {
				firstRows.add(row);
			} else if(vca.equalsIgnoreCase("PCE")) {
				secondRows.add(row);
			} else if(vca.equalsIgnoreCase("PCF")) {
				thirdRows.add(row);
			} else if(vca.equalsIgnoreCase("E")) {
				fourthRows.add(row);
			} else if(vca.equalsIgnoreCase("F")) {
				fifthRows.add(row);
			}
		}
		
		firstRows.addAll(secondRows);
		firstRows.addAll(thirdRows);
		firstRows.addAll(fourthRows);
		firstRows.addAll(fifthRows);
		
		// order dialogRows and left
		firstRows.addAll(dialogRows);
		firstRows.addAll(dialogSpecials);
		firstRows.addAll(leftRows);
		
		
		// correct the index
		int i = 0;
		// Rows are moved in their final order, with i counting up from 0, so the combined list
		// decides the new sequence.
		for(TableRow row:firstRows) {
			
			table.moveRow(row.getId(), row.getId(), i);
			i++;

		}
		
	} // sortTable
		
		
		
	
} // end of class

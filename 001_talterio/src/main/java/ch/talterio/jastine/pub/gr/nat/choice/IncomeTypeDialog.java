/*
 * Modal dialog that lists income entries from one of four row tables, lets the user pick one,
 * stores the main-or-side income flag for that entry in the document and then hands the entry's
 * navigation request to the workflow. The constructor picks a table through rowsFor and renders it
 * in buildList, where statusMark prefixes "* " to entries that already hold data. onOk reads the
 * chosen row, writes the flag through recordChoice and dispatches the request later on the event
 * queue. Each row holds, in order, a text key, a request, a status field, an expected status value
 * and the fields tested for data.
 */
package ch.talterio.jastine.pub.gr.nat.choice;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.Context;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jastine.navigation.NavigationRequest;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BaseFrame;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.ItemList;
import ch.talterio.jfw.model.ItemListModel;
import ch.talterio.jfw.model.NodeItem;
import ch.talterio.jfw.util.PathUtil;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

public class IncomeTypeDialog extends BaseDialog {

	/**
	 * These numbers select the row table in rowsFor; any other number, such as 7, falls to the
	 * default and yields secondaryExtraRows.
	 */
	public static final int TABLE_PRIMARY = 0;
	public static final int TABLE_SECONDARY = 1;
	public static final int TABLE_PRIMARY_EXTRA = 2;
	public static final int TABLE_SECONDARY_EXTRA =3;
	
	// Object instance
	private StaticElementAccessor store=new StaticElementAccessor(AppContext.getInstance().getDocument());
	
	// Context data
	public Object [][] primaryRows = {
		// Columns: text key, request, status field, expected status value and the field(s) checked for existing data
		{"_SelbMitBuchhaltung",new NavigationRequest(1,"CA",1), "CA1_BHaupterwerb", "1", "CA1_TNEinkommen" }, 
		{"_SelbOhneBuchhaltung",new NavigationRequest(1,"CC",1), "CC1_BHaupterwerb", "1", "CC2_TNEinkommen" }, 
		{"_LandForstwirtschaftKleinbetriebe",new NavigationRequest(1,"FC",1), "FC1_BHaupterwerb", "1", "FC2_TNEinkommenLW" }, 
		{"_Weinbau",new NavigationRequest(1,"FE",1), "FE1_BHaupterwerb", "1", "FE2_TNEinkommen" }, 
		{"_AbschreibungenRueckstellungen",new NavigationRequest(1,"CE",1), "", "1", "CE1_TblAbschreibungen/CE1_ColTNBilanzEnde;CE2_TNPassivenJahr;CE2_NUnterbewertVorjahr;CE2_NUnterbewertJahr" }};
	/**
	 * Same five entries as primaryRows, but with the CB, CD, FD, FF and CF codes in the requests
	 * and fields.
	 */
	public Object [][] secondaryRows = {
		{"_SelbMitBuchhaltung",new NavigationRequest(1,"CB",1), "CB1_BHaupterwerb", "1", "CB1_TNEinkommen" }, 
		{"_SelbOhneBuchhaltung",new NavigationRequest(1,"CD",1), "CD1_BHaupterwerb", "1", "CD2_TNEinkommen" }, 
		{"_LandForstwirtschaftKleinbetriebe",new NavigationRequest(1,"FD",1), "FD1_BHaupterwerb", "1", "FD2_TNEinkommenLW" }, 
		{"_Weinbau",new NavigationRequest(1,"FF",1), "FF1_BHaupterwerb", "1", "FF2_TNEinkommen" }, 
		{"_AbschreibungenRueckstellungen",new NavigationRequest(1,"CF",1), "", "1", "CF1_TblAbschreibungen/CF1_ColTNBilanzEnde;CF2_TNPassivenJahr;CF2_NUnterbewertVorjahr;CF2_NUnterbewertJahr" }};
	
	/**
	 * Same entries as primaryRows with expected value "0", so choosing one stores 0 in the status
	 * field and 1 in its Nebenerwerb field. The sixth row is a type 0 request for the table dialog
	 * on the PD table, and onOk gives it the dialog's context.
	 */
	public Object [][] primaryExtraRows = {
		{"_SelbMitBuchhaltung",new NavigationRequest(1,"CA",1), "CA1_BHaupterwerb", "0", "CA1_TNEinkommen" }, 
		{"_SelbOhneBuchhaltung",new NavigationRequest(1,"CC",1), "CC1_BHaupterwerb", "0", "CC2_TNEinkommen" }, 
		{"_LandForstwirtschaftKleinbetriebe",new NavigationRequest(1,"FC",1), "FC1_BHaupterwerb", "0", "FC2_TNEinkommenLW" }, 
		{"_Weinbau",new NavigationRequest(1,"FE",1), "FE1_BHaupterwerb", "0", "FE2_TNEinkommen" }, 
		{"_AbschreibungenRueckstellungen",new NavigationRequest(1,"CE",1), "", "0", "CE1_TblAbschreibungen/CE1_ColTNBilanzEnde;CE2_TNPassivenJahr;CE2_NUnterbewertVorjahr;CE2_NUnterbewertJahr" },
		{"_NebenZusatzlicheEinkuenfte",new NavigationRequest(0,Workflow.getInstance().classNameForCode(Workflow.TABLE_DIALOG_CODE),
				(Table)AppContext.getInstance().getDocument().getElement("StaticElements").getElement("PD_TblSelbstNEMann"), null, "_NebenZusatzlicheEinkuenfte"), "", "0", "PD_TNBetrag" }};
	/**
	 * Mirrors primaryExtraRows with the second set of codes, and its sixth row uses the PE table.
	 */
	public Object [][] secondaryExtraRows = {
		{"_SelbMitBuchhaltung",new NavigationRequest(1,"CB",1), "CB1_BHaupterwerb", "0", "CB1_TNEinkommen" }, 
		{"_SelbOhneBuchhaltung",new NavigationRequest(1,"CD",1), "CD1_BHaupterwerb", "0", "CD2_TNEinkommen" }, 
		{"_LandForstwirtschaftKleinbetriebe",new NavigationRequest(1,"FD",1), "FD1_BHaupterwerb", "0", "FD2_TNEinkommenLW" }, 
		{"_Weinbau",new NavigationRequest(1,"FF",1), "FF1_BHaupterwerb", "0", "FF2_TNEinkommen" }, 
		{"_AbschreibungenRueckstellungen",new NavigationRequest(1,"CF",1), "", "0", "CF1_TblAbschreibungen/CF1_ColTNBilanzEnde;CF2_TNPassivenJahr;CF2_NUnterbewertVorjahr;CF2_NUnterbewertJahr" },
		{"_NebenZusatzlicheEinkuenfte",new NavigationRequest(0,Workflow.getInstance().classNameForCode(Workflow.TABLE_DIALOG_CODE),
				(Table)AppContext.getInstance().getDocument().getElement("StaticElements").getElement("PE_TblSelbstNEFrau"), null, "_NebenZusatzlicheEinkuenfte"), "", "0", "PE_TNBetrag" }};
	
	/**
	 * Set once in the constructor. onOk indexes it by the selected item's index, which matches the
	 * row position because buildList gives each NodeItem its loop index.
	 */
	private Object [][] currentRows = null;
	
	// Reference to the selected context
	private Context context=null;
	
	// Swing components
	ItemListModel listModel = null;
	ItemList choiceList = null;
	private BasePanel listPanel = new BasePanel();
	
	// Constructor
	public IncomeTypeDialog(BaseFrame parent, Context context, final String title, int table) {
		super(parent,title,true);
		
		this.setResizable(false);
		this.setButtonMode(OK | CANCEL);

		// The rows must be chosen before buildList, which reads them to build the items.
		currentRows = (Object [][])rowsFor(table);
		
		this.context=context;
		buildList(this.currentRows);
		
		setLocationRelativeTo(parent);
		this.pack();
	}

	private void buildList(Object [][] currentRows) {
		String T;
		listModel = new ItemListModel();
		for (int i=0; i<currentRows.length; i++) {
			T=(String)currentRows[i][0];
			T=Translator.getInstance().translate(T);
			// The status mark is computed from the status field, the expected value and the tested
			// fields. For rows with an empty status field, only the presence of data is checked.
			T=statusMark((String)currentRows[i][2],(String)currentRows[i][3],(String)currentRows[i][4])+T;
			NodeItem item = new NodeItem(listModel, i, T);
			listModel.add(item);
		}
		
		choiceList = new ItemList(listModel);
		// Preselecting the first row gives onOk a selected item even if the user presses OK
		// without clicking.
		choiceList.setSelectedIndex(0);
		choiceList.setVisibleRowCount(currentRows.length+1);
		choiceList.setFixedCellWidth(500);
		choiceList.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			// A double press clicks the OK button, so it takes the same path as onOk.
			public void mousePressed(MouseEvent e) {
				if (e.getClickCount() == 2) {
					getOkButton().doClick();
				}
			}
		});
		
		this.listPanel.setLayout(new BorderLayout());

		this.listPanel.add(choiceList, BorderLayout.CENTER);
		this.getContentPane().add(this.listPanel, BorderLayout.CENTER);		
	}
	
	public boolean onOk() {
		this.close();
		
		// Status
		recordChoice((String)currentRows[((NodeItem)choiceList.getSelectedValue()).getIndex()][2],(String)currentRows[((NodeItem)choiceList.getSelectedValue()).getIndex()][3]);
		
		// Context
		final NavigationRequest record = (NavigationRequest)currentRows[((NodeItem)choiceList.getSelectedValue()).getIndex()][1];
		// Only type 0 requests, the extra income rows here, get the dialog's context before they
		// are dispatched.
		if (record.getType()==0) {
			record.setContext(context);
		}
		
		// The request is handled on a later turn of the event queue, after the dialog has closed
		// and the current event has finished.
		SwingUtilities.invokeLater(new Runnable() {
		
			public void run() {
				Workflow.getInstance().handleRequest(record);
				
			}
		});
		
		return true;
	}
	
	public boolean onCancel() {
		
		return true;
	}

	/**
	 * Returns "* " if the entry already holds data (matching the expected status, if a status
	 * field is given), otherwise two blanks.
	 */
	public String statusMark(String condition, String expectedvalue, String testExistingStatus) {
		// No tested field means no mark: two blanks keep the texts aligned.
		if (!PathUtil.isNotEmpty(testExistingStatus)) return "  ";
		
		
		// With a single tested field, the entry is marked when that field is nonzero and, if a
		// status field is given, it equals the expected value. For example, CA1_TNEinkommen 5000
		// with CA1_BHaupterwerb 1 gives "* " for expected "1" but "  " for expected "0".
		if (testExistingStatus.indexOf(";")==-1) {
			if (store.getIntField(testExistingStatus)!=0) {
				if (PathUtil.isNotEmpty(condition)) {
					if (store.getIntField(condition)==Integer.parseInt(expectedvalue)) {
						return "* ";
					} else {
						return "  ";
					}
				} 
				return "* ";
			} 
			return "  ";
		} else {
			// Multiple Condition as in Abschreibungen...
			String[] multipleTestValues = testExistingStatus.split(";");
			// The status fields are split so that index i pairs with tested field i.
			String[] multipleTestFields = condition.split(";");
			// Without a status field, any nonzero tested field marks the entry. An entry holding
			// "/" names a table and a column in StaticElements, and that column's total is tested
			// instead of a plain field, as for CE1_TblAbschreibungen/CE1_ColTNBilanzEnde.
			if (condition.equals("")) {
				for (int i=0; i<multipleTestValues.length;i++) {
					if (multipleTestValues[i].indexOf("/")!=-1) {
						String[] TableColumn = multipleTestValues[0].split("/");
						Table T = (Table)AppContext.getInstance().getDocument().getElement("StaticElements").getChild(TableColumn[0]);
						if (T.getColumnTotal(TableColumn[1])!=0) {
							return "* ";
						}
					} else {
						if (store.getIntField(multipleTestValues[i])!=0) {
							return "* ";
						}
					}
				}
				return "  ";
			} else {
				// With status fields, a tested field counts only if its paired status field
				// matches the expected value, or if that pair is empty.
				for (int i=0; i<multipleTestValues.length;i++) {
					if (store.getIntField(multipleTestValues[i])!=0) {
						if (PathUtil.isNotEmpty(multipleTestFields[i])) {
							if (store.getIntField(multipleTestFields[i])==Integer.parseInt(expectedvalue)) {
								return "* ";
							}
						} else {
							return "* ";
						}
					}
				}
				return "  ";
			}
		}
	}

	/**
	 * Stores the chosen value in the given field(s) and the opposite value in the
	 * matching Nebenerwerb field(s).
	 */ 
	public void recordChoice(String field,String value) {
		String fieldHaupterwerb = null;
		String fieldNebenerwerb = null;
		// Rows with an empty status field, such as Abschreibungen and the extra income rows, write
		// nothing.
		if (!PathUtil.isNotEmpty(field)) return;	// If no string is defined 
		
		// Multiple fields separated by ';'
		if (field.indexOf(";")!=-1) {
			String[] multipleTestFields = field.split(";");
			for (int i=0; i<multipleTestFields.length;i++) {
				// The side field name is the first five characters plus "Nebenerwerb"; for
				// example, "CA1_BHaupterwerb" gives "CA1_BNebenerwerb".
				String sideIncomeField = PathUtil.left(multipleTestFields[i],5)+"Nebenerwerb";
				String mainIncomeField = multipleTestFields[i];
					// "1" sets the main flag to 1 and the side flag to 0. Any other value sets
					// them the other way round.
					if (value.equals("1")) {
						store.setField(mainIncomeField, new Double(1));
						store.setField(sideIncomeField, new Double(0));
					} else {
						store.setField(mainIncomeField, new Double(0));
						store.setField(sideIncomeField, new Double(1));
					}
			}
		} else {
			// A single field is handled the same way: the field gets the value and its
			// five-character Nebenerwerb twin gets the opposite.
			String sideIncomeField = PathUtil.left(field,5)+"Nebenerwerb";
			String mainIncomeField = field;
			if (value.equals("1")) {
				store.setField(mainIncomeField, new Double(1));
				store.setField(sideIncomeField, new Double(0));
			} else {
				store.setField(mainIncomeField, new Double(0));
				store.setField(sideIncomeField, new Double(1));
			}
		}
	}

	/**
	 * Returns Object, so the constructor casts the result back to a row table.
	 */
	private Object rowsFor(int table) {
		switch (table) {
		case TABLE_PRIMARY : return primaryRows;
		case TABLE_SECONDARY : return secondaryRows;
		case TABLE_PRIMARY_EXTRA : return primaryExtraRows;
		default : return secondaryExtraRows;
		}
	}
}

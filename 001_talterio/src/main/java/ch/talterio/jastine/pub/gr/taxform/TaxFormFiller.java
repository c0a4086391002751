/*
 * Copies one taxpayer's declaration from an XML data node into the "StaticElements" model node of
 * the given context, then rejects it if the copied tax type is not one of the accepted values.
 * fillAndValidate drives the run: applyDataElements copies the scalar fields listed by
 * buildElementList and derives year, canton code and municipality data; fillTables copies the
 * repeated sections in a fixed order; setDisplayFields stamps the import marker and a display
 * name. Flags on the declaration item decide which sections are copied, and several later table
 * fills read back, through the accessor, the MDT_NArt value written in the first step. Most table
 * fills walk the source rows with an iterator and a parallel target index, so source row n lands
 * in model row n.
 */
package ch.talterio.jastine.pub.gr.taxform;

import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jastine.model.ModelField;
import ch.talterio.jastine.model.Context;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.mapping.NodeMapper;
import ch.talterio.jastine.pub.gr.nat.perueb.MandantItem;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jastine.pub.gr.dom.FieldKey;
import ch.talterio.jastine.pub.gr.dom.TaxDocument;
import ch.talterio.jastine.pub.gr.dom.XmlHelper;
import ch.talterio.geo.MunicipalityRegistry;
import ch.talterio.geo.model.MunicipalityEntry;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.model.AttachmentType;
import ch.talterio.jfw.model.ItemListModel;
import ch.talterio.jfw.model.ListItem;
import ch.talterio.jfw.util.PathUtil;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Node;

public class TaxFormFiller extends DataElementSetter {
	/**
	 * The declaration item supplies the tax document, with its data node and table iterators, and
	 * the section flags (property, debts, rental, insurance, securities, vehicle) that switch
	 * table fills on or off.
	 */
	private MandantItem declaration;
	/**
	 * Tax document taken from the declaration once, at construction.
	 */
	private TaxDocument xmlSource;
	/**
	 * Validity flags combined by isValid; both start as true.
	 */
	private boolean checkA = true;
	private boolean checkB = true;
	/**
	 * Accessor built over the same context; it reads MDT_NArt and the name fields back as typed
	 * values and writes the display fields.
	 */
	private StaticElementAccessor wrapper;
	private Context context;
	/**
	 * Target node for all copied values; it is looked up once from the context, so every method
	 * writes into the same tree.
	 */
	private ModelNode staticElements;

	/**
	 * The context must hold a "StaticElements" node; both the accessor and the target node are
	 * built from it here.
	 */
	public TaxFormFiller(MandantItem mandant, Context context) {
		declaration = mandant;
		xmlSource = declaration.getMandant();
		wrapper = new StaticElementAccessor(context);
		this.context = context;
		staticElements = context.getElement("StaticElements");
	}

	/**
	 * Returns false when the document has no data node, in which case nothing is copied, or when
	 * the copied tax type is not 1, 3, 4 or 5. The tax type check runs only after all data has
	 * been copied, so a rejected declaration still leaves its values in the model.
	 */
	public boolean fillAndValidate() {
		boolean valid = true;
		Node dataNode = declaration.getMandant().getDataNode();
		if ( dataNode != null ) {
				applyDataElements();
				fillTables(dataNode);
				setDisplayFields();
		} else {
			valid = false;
		}

		// Prüft ob die Steuerart gesetzt ist
		// Sollte dies nicht der Fall sein wird die Übernahme der Daten abgebrochen.
		if (valid) {
			// MDT_NArt was just written by applyDataElements, so this reads the imported tax type.
			int _NArt = (int)staticElements.getNumber("MDT_NArt");
			switch (_NArt) {
				case 1:
				case 3:
				case 4:
				case 5:
					//Alles ok
					break;
				default:
					// The message names the taxpayer by MDT_CName and MDT_CVorname joined with one
					// space, passed as the only argument of the message key.
					String name = staticElements.getElement("MDT_CName").getText() + " " + staticElements.getElement("MDT_CVorname").getText();
					MessageUtil.showMessageKey(ResourceManager.getInstance().getString("_PeruebSteuerArtErrorTitle"),
					"_PeruebSteuerArtError",
					new String[]{name});
					valid = false;
					break;
			}
		}

		return valid;
	}

	/**
	 * Copies each listed scalar field whose DataElement exists in the source, so fields missing
	 * from the source keep their current model value. It then sets the year from
	 * ProductConstants.CURRENT_YEAR and the numeric canton from the source canton text, and
	 * normalises the municipality key. That last step reads MDT_NGemeindeKey, MDT_NGemeindeNr and
	 * MDT_CRegNr, so it has to run after the list copy.
	 */
	private void applyDataElements() {
		Node dataNode = declaration.getMandant().getDataNode();
		Vector elements = buildElementList();
		for ( int i = 0; i < elements.size(); i++ ) {
			String value = XmlHelper.getValue(dataNode, "DataElement",
					((FieldKey)elements.get(i)).getXmlName());
			// A null value means the source has no such DataElement, and a target element missing
			// from the model is skipped too, so either gap is passed over without notice.
			if (value != null) {
				ModelField element = (ModelField)staticElements.getElement(((FieldKey)elements.
						get(i)).getElementName());
				if (element != null) {
					element.setValue(value);
				}
			}
		}
		// Null as source node with a ready value as the second argument: the year comes from the
		// product constant, not from the source.
		setDataElement(null, Integer.toString(ProductConstants.CURRENT_YEAR), staticElements, "MDT_NJahr");
		// lookupCode turns the KA1_CKanton text into its code from the "Kanton" code table; an
		// unknown or absent text gives "0".
		setDataElement(null,
					   lookupCode(XmlHelper.getValue(dataNode, "DataElement",
						"KA1_CKanton"), "Kanton"), staticElements, "MDT_NKanton");
		applyMunicipalityKey(staticElements);
	}

	/**
	 * Rewrites a small set of municipality keys to a target key, then brings the municipality
	 * number and the register number in line with it. Keys 1298, 1147, 1186 and 1200 map to 1298,
	 * and 1170 maps to 51136; for any other key, key stays 0 and nothing is changed. The method is
	 * static and touches only the given node and the registry. Example: key 1186 becomes 1298, and
	 * the number the registry holds for 1298 is written to MDT_NGemeindeNr.
	 */
	public static void applyMunicipalityKey(ModelNode staticElements) {
		int key = 0;
		ModelField gemeindeKeyCell = (ModelField) staticElements.getElement("MDT_NGemeindeKey");
		double gemeindeKey = gemeindeKeyCell.getNumber();
		// The checks are independent ifs on a double, so only exact whole values match.
		if (gemeindeKey == 1170) {
		  key = 51136;
		}
		if (gemeindeKey == 1298) {
		  key = 1298;
		}
		if (gemeindeKey == 1147) {
		  key = 1298;
		}
		if (gemeindeKey == 1186) {
		  key = 1298;
		}
		if (gemeindeKey == 1200) {
		  key = 1298;
		}
		if (key != 0) {
		  // The key cell is written only when it differs, so a key already at its target value is
		  // left untouched.
		  if (gemeindeKeyCell.getNumber() != key) {
			  gemeindeKeyCell.setValue(key);
		  }
		  // Zero from the lookup means the registry has no entry for the key; by this point the
		  // key cell has already been rewritten.
		  int nr = findMunicipalityNumber(key);
		  if (nr != 0) {
			  ModelField gemeindeNrCell = (ModelField) staticElements.getElement("MDT_NGemeindeNr");
			  // The register number is rebuilt only when the municipality number actually changes,
			  // so a model that already holds the right number keeps its register number as it is.
			  if (gemeindeNrCell.getNumber() != nr) {
				  gemeindeNrCell.setValue(new Double(nr));
				  // Gemeindenummer in der Registernummer ersetzen, die letzten vier Zeichen bleiben
				  ModelField registerNrCell = (ModelField) staticElements.getElement("MDT_CRegNr");
				  String oldRegisterNr = registerNrCell.getText();
				  // The kept tail is taken from position length minus four of the old text, with
				  // both positions computed by PathUtil.
				  String newRegisterNr = PathUtil.substring(oldRegisterNr, PathUtil.length(
						  oldRegisterNr) -
					  4);
				  // The new register number is the municipality number, a hyphen and that tail; nr
				  // is an int, so no decimal part appears.
				  registerNrCell.setValue(nr + "-" + newRegisterNr);
			  }
		  }
		  else {
			  // A key without a registry entry is reported only with the "develop" parameter or in
			  // debug mode; otherwise it passes without notice.
			  if (JfwApplication.thisApp.hasParameter("develop") || JfwApplication.thisApp.isDebug()) {
				  MessageUtil.showMessage("Gemeindekey nicht gefunden",
								"Gemeindekey: " +key);
			  }
		  }

		}
	}

	/**
	 * Linear scan of the municipality registry. The first entry whose key equals the given key
	 * wins, and 0 is returned when none does, which the caller treats as not found. The value of
	 * each list item must be a MunicipalityEntry.
	 */
	private static int findMunicipalityNumber(int key) {
		ItemListModel models = MunicipalityRegistry.getEntries();
		for (int i = 0; i < models.getSize(); i++) {
			MunicipalityEntry m = (MunicipalityEntry) ( (ListItem) models.
													   getElementAt(i)).getValue();
			if (m.getKey() == key) {
				return m.getNumber();
			}
		}
		return 0;
	}

	/**
	 * fillHolidayHomes, fillPropertyIncome, fillProperties and fillMaintenanceCosts all address
	 * LA1_TblLiegenschaftenP rows by source position, so property row n gets its nested tables
	 * from source property n in each of them. The data node is passed on only to the node mapping
	 * step; the other fills fetch it through the declaration.
	 */
	private void fillTables(Node dataNode) {
			fillChildren();
			fillDependents();
			fillHeirs();
			fillSublets();
			fillDebts();
			fillHolidayHomes();
			fillInsurance();
			applyNodeMapping(dataNode);
			fillLicenseFees();
			fillProperties();
			fillPropertyIncome();
			fillVehicles();
			fillMaintenanceCosts();
	}

	/**
	 * Copies each child row column by column, using the same names in source and model. getItem is
	 * called with the running index and true for every source row, so target rows follow source
	 * order; a null item skips that row's values while the index still advances.
	 */
	private void fillChildren() {
		int index = 0;
		Table table = (Table) staticElements.
				getElement("PI_TblKinder");
		Iterator iter = declaration.getMandant().
				getTableIterator("PI_TblKinder");
		for (; iter.hasNext(); ) {
			Node elem = (Node) iter.next();
			Item item = table.getItem(index++, true);
			if (item != null) {
				setDataElement(elem, "PI_ColCName", item, "PI_ColCName");
				setDataElement(elem, "PI_ColDGeburt", item, "PI_ColDGeburt");
				setDataElement(elem, "PI_ColHaushaltJa", item, "PI_ColHaushaltJa");
				setDataElement(elem, "PI_ColCSchule", item, "PI_ColCSchule");
				setDataElement(elem, "PI_ColDAusbildungsEnde", item, "PI_ColDAusbildungsEnde");
				setDataElement(elem, "PI_ColAuswAufenthaltJa", item, "PI_ColAuswAufenthaltJa");
				setDataElement(elem, "PI_ColBUnterhBeitr", item, "PI_ColBUnterhBeitr");
				setDataElement(elem, "PI_ColBKindMitKonkubPartner", item, "PI_ColBKindMitKonkubPartner");
				setDataElement(elem, "PI_ColBGemeinsSorgerecht", item, "PI_ColBGemeinsSorgerecht");
				setDataElement(elem, "PI_ColBAlternierObhut", item, "PI_ColBAlternierObhut");
			}
		}
	}

	/**
	 * Same row-by-row copy as fillChildren, for PH_TblUnterstPersonen with five columns, run for
	 * every declaration.
	 */
	private void fillDependents() {
		int index = 0;
		Table table = (Table)staticElements.getElement("PH_TblUnterstPersonen");
		Iterator iter = declaration.getMandant().getTableIterator("PH_TblUnterstPersonen");
		for (;iter.hasNext();) {
			Node elem = (Node)iter.next();
			Item item = table.getItem(index++, true);
			if (item != null) {
				setDataElement(elem, "PH_ColCName", item, "PH_ColCName");
				setDataElement(elem, "PH_ColNGebJahr", item, "PH_ColNGebJahr");
				setDataElement(elem, "PH_ColCWohnort", item, "PH_ColCWohnort");
				setDataElement(elem, "PH_ColBHaushaltJa", item, "PH_ColBHaushaltJa");
				setDataElement(elem, "PH_ColBHaushaltNein", item, "PH_ColBHaushaltNein");
			}
		}
	}

	/**
	 * Same pattern for KA1_TblErben with three columns; no declaration flag gates it.
	 */
	private void fillHeirs() {
		int index = 0;
		Table table = (Table)staticElements.getElement("KA1_TblErben");
		Iterator iter = declaration.getMandant().getTableIterator("KA1_TblErben");
		for (;iter.hasNext();) {
			Node elem = (Node)iter.next();
			Item item = table.getItem(index++, true);
			if (item != null) {
				setDataElement(elem, "KA1_ColCErben", item, "KA1_ColCErben");
				setDataElement(elem, "KA1_ColNAnteileProzE", item, "KA1_ColNAnteileProzE");
				setDataElement(elem, "KA1_ColNAnteileProzV", item, "KA1_ColNAnteileProzV");
			}
		}
	}

	/**
	 * Same pattern for LD1_TblUntervermietung with six columns, also run without a flag.
	 */
	private void fillSublets() {
		int index = 0;
		Table table = (Table)staticElements.getElement("LD1_TblUntervermietung");
		Iterator iter = declaration.getMandant().getTableIterator("LD1_TblUntervermietung");
		for (;iter.hasNext();) {
			Node elem = (Node)iter.next();
			Item item = table.getItem(index++, true);
			if (item != null) {
				setDataElement(elem, "LD1_ColCBezeichnung", item, "LD1_ColCBezeichnung");
				setDataElement(elem, "LD1_ColCStrasse", item, "LD1_ColCStrasse");
				setDataElement(elem, "LD1_ColCPlz", item, "LD1_ColCPlz");
				setDataElement(elem, "LD1_ColCOrt", item, "LD1_ColCOrt");
				setDataElement(elem, "LD1_ColNAnzahlZimmer", item, "LD1_ColNAnzahlZimmer");
				setDataElement(elem, "LD1_ColNJahresmiete", item, "LD1_ColNJahresmiete");
			}
		}
	}

	/**
	 * Runs when the property flag is set, for any tax type, and copies only the nested
	 * PJ_TblLSErtraege rows of each property; the property rows are addressed by position but not
	 * filled here. fillProperties copies the same nested table with a different set of columns
	 * when the tax type is not 5.
	 */
	private void fillPropertyIncome() {
		if (declaration.getProperty()) {
			Table liegTable = (Table)staticElements.getElement("LA1_TblLiegenschaftenP");
			int liegIndex = 0;
			Iterator liegIter = declaration.getMandant().getTableIterator("LA1_TblLiegenschaftenP");
			for (;liegIter.hasNext();) {
				Node liegElem = (Node)liegIter.next();
				Item liegItem = liegTable.getItem(liegIndex++, true);
				int liegIncIndex = 0;
				Table liegIncTable = (Table)liegItem.getElement("PJ_TblLSErtraege");
				// The iterator is taken relative to the current source property node, so nested
				// rows come only from that property.
				Iterator liegIncIter = declaration.getMandant().getTableIterator(liegElem, "PJ_TblLSErtraege");
				for (;liegIncIter.hasNext();) {
					Node liegIncElem = (Node)liegIncIter.next();
					Item liegIncItem = liegIncTable.getItem(liegIncIndex++, true);
					if (liegIncItem != null) {
						setDataElement(liegIncElem, "PJ_ColCABezeichnung", liegIncItem, "PJ_ColCABezeichnung");
						setDataElement(liegIncElem, "PJ_ColCZimmerNummer", liegIncItem, "PJ_ColCZimmerNummer");
						setDataElement(liegIncElem, "PJ_ColCZimmerOrt", liegIncItem, "PJ_ColCZimmerOrt");
						setDataElement(liegIncElem, "PJ_ColCZimmerPlz", liegIncItem, "PJ_ColCZimmerPlz");
						setDataElement(liegIncElem, "PJ_ColCZimmerStrasse", liegIncItem, "PJ_ColCZimmerStrasse");
						setDataElement(liegIncElem, "PJ_ColBZimmerEigentumJa", liegIncItem, "PJ_ColBZimmerEigentumJa");
						setDataElement(liegIncElem, "PJ_ColBZimmerEigentumNein", liegIncItem, "PJ_ColBZimmerEigentumNein");
					}
				}
			}
		}
	}

	/**
	 * Runs only with the debts flag and copies just the name column of the two debt tables. A
	 * source row without a name is skipped and takes no target row, so named rows are packed
	 * without gaps. A named row that carries SA1_ColCESteuerAuszugId still takes its target row
	 * but gets no name.
	 */
	private void fillDebts() {
		if (declaration.getDebts()) {
			int index = 0;
			Table table = (Table)staticElements.getElement("SA1_TblSchuldenA");
			Iterator iter = declaration.getMandant().getTableIterator("SA1_TblSchuldenA");
			for (;iter.hasNext();) {
				Node elem = (Node)iter.next();
				String name = XmlHelper.getValue(elem, "DataElement", "SA1_ColCAName");
				if (name != null) {
					// The index advances here, inside the name check, unlike the other tables,
					// where every source row advances it.
					Item item = table.getItem(index++, true);
					// Nur Schulden ohne Steuerauszug übernehmen
					if (item != null
							&& XmlHelper.getValue(elem, "DataElement", "SA1_ColCESteuerAuszugId") == null) {
						setDataElement(null, name, item, "SA1_ColCAName");
					}
				}
			}
			// The B table follows the same rules with its own counter and SA1_ColCBName; the
			// statement id is looked up under the same SA1_ColCESteuerAuszugId name as in the A
			// table.
			int indexB = 0;
			Table tableB = (Table)staticElements.getElement("SA1_TblSchuldenB");
			Iterator iterB = declaration.getMandant().getTableIterator("SA1_TblSchuldenB");
			for (;iterB.hasNext();) {
				Node elem = (Node)iterB.next();
				String name = XmlHelper.getValue(elem, "DataElement", "SA1_ColCBName");
				if (name != null) {
					Item item = tableB.getItem(indexB++, true);
					if (item != null
							&& XmlHelper.getValue(elem, "DataElement", "SA1_ColCESteuerAuszugId") == null) {
						setDataElement(null, name, item, "SA1_ColCBName");
					}
				}
			}
		}
	}

	/**
	 * Holiday homes are copied here only for tax type 5 with the rental flag; for other tax types
	 * fillProperties copies them along with the property rows. Property row position n receives
	 * the LB1_TblFerienwohnung rows nested under source property n.
	 */
	private void fillHolidayHomes() {
		if (declaration.getRental() && wrapper.getIntField("MDT_NArt")==5) {
			int index = 0;
			Table table = (Table)staticElements.getElement("LA1_TblLiegenschaftenP");
			Iterator iter = declaration.getMandant().getTableIterator("LA1_TblLiegenschaftenP");
			for (;iter.hasNext();) {
				Node elem = (Node)iter.next();
				Item item = table.getItem(index++, true);
				Table ferienTable = (Table)item.getElement("LB1_TblFerienwohnung");
				int ferienIndex = 0;
				Iterator ferienIter = declaration.getMandant().getTableIterator(elem, "LB1_TblFerienwohnung");
				for (;ferienIter.hasNext();) {
					Node ferienElem = (Node)ferienIter.next();
					Item ferienItem = ferienTable.getItem(ferienIndex++, true);
					if (ferienItem != null) {
						setDataElement(ferienElem, "LB1_ColCBezeichnung", ferienItem, "LB1_ColCBezeichnung");
						setDataElement(ferienElem, "LB1_ColCStrasseManuell", ferienItem, "LB1_ColCStrasseManuell");
						setDataElement(ferienElem, "LB1_ColCGemeindeManuell", ferienItem, "LB1_ColCGemeindeManuell");
						setDataElement(ferienElem, "LB1_ColCParzelle", ferienItem, "LB1_ColCParzelle");
						setDataElement(ferienElem, "LB1_ColNAnzahlZimmer", ferienItem, "LB1_ColNAnzahlZimmer");
						setDataElement(ferienElem, "LB1_ColNEigenmietwert", ferienItem, "LB1_ColNEigenmietwert");
					}
				}
			}
		}
	}

	/**
	 * For every tax type except 5, this copies the nested PU_TblUnterhaltskosten rows of each
	 * property without checking the property flag. The takeover flag is copied first; only rows
	 * where it then reads 1 also get their description, so the other rows hold just the flag.
	 */
	private void fillMaintenanceCosts() {
	  	int art = wrapper.getIntField("MDT_NArt");
		if (art!=5) {
		int index = 0;
			Table table = (Table)staticElements.getElement("LA1_TblLiegenschaftenP");
			Iterator iter = declaration.getMandant().getTableIterator("LA1_TblLiegenschaftenP");
			for (;iter.hasNext();) {
				Node elem = (Node)iter.next();
				Item item = table.getItem(index++, true);
				Table ferienTable = (Table)item.getElement("PU_TblUnterhaltskosten");
				int ferienIndex = 0;
				Iterator ferienIter = declaration.getMandant().getTableIterator(elem, "PU_TblUnterhaltskosten");
				for (;ferienIter.hasNext();) {
					Node ferienElem = (Node)ferienIter.next();
					Item ferienItem = ferienTable.getItem(ferienIndex++, true);
					if (ferienItem != null) {
					  setDataElement(ferienElem, "PU_ColBUebernahme", ferienItem, "PU_ColBUebernahme");
					  // Reads the model row after the copy above, so a copied source value of 1
					  // lets the description through.
					  if(ferienItem.getNumber("PU_ColBUebernahme")==1){
						  setDataElement(ferienElem, "PU_ColCABezeichnung", ferienItem, "PU_ColCABezeichnung");
						  setDataElement(ferienElem, "PU_ColBUebernahme", ferienItem, "PU_ColBUebernahme");
						}

					}
				}
			}
		}

	}

	/**
	 * Runs with the insurance flag and fills two tables one after the other, reusing the same
	 * local variables.
	 */
	private void fillInsurance() {
		if (declaration.getInsurance()) {
			int index = 0;
			Table table = (Table)staticElements.getElement("RB1_TblVersicherungA");
			Iterator iter = declaration.getMandant().getTableIterator("RB1_TblVersicherungA");
			for (;iter.hasNext();) {
				Node elem = (Node)iter.next();
				Item item = table.getItem(index++, true);
				if (item != null) {
					setDataElement(elem, "RB1_ColCAVersicherter", item, "RB1_ColCAVersicherter");
					setDataElement(elem, "RB1_ColCAVersicherung", item, "RB1_ColCAVersicherung");
					setDataElement(elem, "RB1_ColCAVersicherungsart", item, "RB1_ColCAVersicherungsart");
				}
			}
			// Resetting index to 0 makes the B table start at its first row; without the reset, B
			// rows would continue from the count left by the A table.
			index = 0;
			table = (Table)staticElements.getElement("RB1_TblVersicherungB");
			iter = declaration.getMandant().getTableIterator("RB1_TblVersicherungB");
			for (;iter.hasNext();) {
				Node elem = (Node)iter.next();
				Item item = table.getItem(index++, true);
				if (item != null) {
					setDataElement(elem, "RB1_ColCBGesellschaft", item, "RB1_ColCBGesellschaft");
					setDataElement(elem, "RB1_ColNBAbschlussjahr", item, "RB1_ColNBAbschlussjahr");
					setDataElement(elem, "RB1_ColNBAblaufjahr", item, "RB1_ColNBAblaufjahr");
					setDataElement(elem, "RB1_ColNBVersSumme", item, "RB1_ColNBVersSumme");
				}
			}
		}
	}

	/**
	 * With the securities flag set, a NodeMapper with an XmlDataElementSetter handler maps the
	 * whole data node into the model tree. In fillTables it runs after the insurance tables and
	 * before the license fees.
	 */
	private void applyNodeMapping(Node dataNode) {
		if (declaration.getSecurities() && dataNode != null) {
			NodeMapper mapper = new NodeMapper();
			mapper.setHandler(new XmlDataElementSetter());
			mapper.map(dataNode, staticElements);
		}
	}

	/**
	 * True only when both check flags are true; both start as true.
	 */
	public boolean isValid() {
		return checkA && checkB;
	}

	/**
	 * Copies the property tables when the property flag is set and the tax type is not 5. For each
	 * LA1_TblLiegenschaftenP row it copies the columns, derives the numeric canton, copies the
	 * nested income rows and then computes the flat-rate amounts with computeOwnerDeductions; the
	 * nested holiday homes follow when the rental flag is set. LA1_TblLiegenschaftenG is filled
	 * afterwards with its own counter.
	 */
	private void fillProperties() {
	  if (declaration.getProperty() && wrapper.getIntField("MDT_NArt")!=5) {
			int index = 0;
			Node dataNode = declaration.getMandant().getDataNode();
			TaxDocument mandant = declaration.getMandant();
			// These two values come from the top-level data node, not from a table row.
			setDataElement(null, XmlHelper.getValue(dataNode,
											 "DataElement",
		"LA1_CLiegNr"), staticElements, "LA1_CLiegNr");
			// Total Mietwert
        setDataElement(null, XmlHelper.getValue(dataNode,
											 "DataElement",
		"LA1_NMietwert"), staticElements, "LA1_NMietwert");

			Table liegTable = (Table) staticElements.
				getElement("LA1_TblLiegenschaftenP");
			Iterator liegIter = mandant.getTableIterator("LA1_TblLiegenschaftenP");
			for (; liegIter.hasNext(); ) {
				Node liegElem = (Node) liegIter.next();
				Item liegItem = liegTable.getItem(index++, true);
				if (liegItem != null) {
					setDataElement(liegElem, "LA1_ColNANr", liegItem, "LA1_ColNANr");
					setDataElement(liegElem, "LA1_ColCAKt", liegItem, "LA1_ColCAKt");
					// The canton is kept twice: LA1_ColCAKt as the copied text and LA1_ColNAKt as
					// its code from the "Kanton" table, or "0" when the text is unknown or
					// missing.
					setDataElement(null, lookupCode(XmlHelper.getValue(liegElem, "DataElement", "LA1_ColCAKt"), "Kanton"), liegItem, "LA1_ColNAKt");
					setDataElement(liegElem, "LA1_ColCAGemeinde", liegItem, "LA1_ColCAGemeinde");
					setDataElement(liegElem,
									"LA1_ColCAStrasse", liegItem, "LA1_ColCAStrasse");
					setDataElement(liegElem, "LA1_ColCAArt", liegItem, "LA1_ColCAArt");
					setDataElement(liegElem, "LA1_ColNAArt", liegItem, "LA1_ColNAArt");
					setDataElement(liegElem,
									"LA1_ColBAufschub", liegItem, "LA1_ColBAufschub");
					setDataElement(liegElem,
									"LA1_ColBASelb", liegItem, "LA1_ColBASelb");
				  setDataElement(liegElem,
									"LA1_ColCAParzelle", liegItem, "LA1_ColCAParzelle");
					setDataElement(liegElem, "LA1_ColNABaujahr", liegItem, "LA1_ColNABaujahr");
					setDataElement(liegElem, "LA1_ColNASchjahr", liegItem, "LA1_ColNASchjahr");
					setDataElement(liegElem, "LA1_ColNASteuerwert", liegItem, "LA1_ColNASteuerwert");
					 setDataElement(liegElem, "LA1_ColNAVermietung", liegItem, "LA1_ColNAVermietung");
					setDataElement(liegElem, "LA1_ColNAEigennutzung", liegItem, "LA1_ColNAEigennutzung");
			setDataElement(liegElem, "LA1_ColNAVermietungBund", liegItem, "LA1_ColNAVermietungBund");
			setDataElement(liegElem, "LA1_ColTNAEigennutzFerienLB", liegItem, "LA1_ColTNAEigennutzFerienLB");
			setDataElement(liegElem, "LA1_ColNAEigennutzungBundReduziert", liegItem, "LA1_ColNAEigennutzungBundReduziert");
					  setDataElement(liegElem, "LA1_ColBAPauschalKt", liegItem, "LA1_ColBAPauschalKt");
					setDataElement(liegElem, "LA1_ColNAPauschalKT", liegItem, "LA1_ColNAPauschalKT");
					setDataElement(liegElem, "LA1_ColNABaurechtzins", liegItem, "LA1_ColNABaurechtzins");
					setDataElement(liegElem, "LA1_ColNABaurechtzinsBund", liegItem, "LA1_ColNABaurechtzinsBund");
					 setDataElement(liegElem, "LA1_ColBAPauschalBund", liegItem, "LA1_ColBAPauschalBund");
					setDataElement(liegElem, "LA1_ColNAPauschalBund", liegItem, "LA1_ColNAPauschalBund");
					setDataElement(liegElem, "LA1_ColNAProzDialogKT", liegItem, "LA1_ColNAProzDialogKT");
					setDataElement(liegElem, "LA1_ColNAProzKT", liegItem, "LA1_ColNAProzKT");
					setDataElement(liegElem, "LA1_ColNAProzDialogBund", liegItem, "LA1_ColNAProzDialogBund");
					setDataElement(liegElem, "LA1_ColNAProzBund", liegItem, "LA1_ColNAProzBund");
					setDataElement(liegElem, "LA1_ColNAPauschalBund", liegItem, "LA1_ColNAPauschalBund");
					setDataElement(liegElem, "LA1_ColNAPauschalKT", liegItem, "LA1_ColNAPauschalKT");
				  Table liegIncTable = (Table) liegItem.
					  getElement("PJ_TblLSErtraege");
				  int liegIncIndex = 0;
				  Iterator liegIncIter = mandant.getTableIterator(liegElem,
					  "PJ_TblLSErtraege");
				  for (; liegIncIter.hasNext(); ) {
					Node liegIncElem = (Node) liegIncIter.next();
					Item liegIncItem = liegIncTable.getItem(liegIncIndex++,
						true);
					if (liegIncItem != null) {
					  setDataElement(liegIncElem, "PJ_ColCABezeichnung", liegIncItem, "PJ_ColCABezeichnung");
					  setDataElement(liegIncElem, "PJ_ColNAEigennutzung", liegIncItem, "PJ_ColNAEigennutzung");
			setDataElement(liegIncElem, "PJ_ColNAVermietung", liegIncItem, "PJ_ColNAVermietung");
			setDataElement(liegIncElem, "PJ_ColNAUebrige", liegIncItem, "PJ_ColNAUebrige");
			setDataElement(liegIncElem, "PJ_ColNAUebrigeBund", liegIncItem, "PJ_ColNAUebrigeBund");
					}
				  }

				  // Called after every input of the row has been copied: the two flat-rate flags,
				  // the two percentages, the construction year, the canton text and the three
				  // amounts. The results go into LA1_ColNAPauschalDialogKT and
				  // LA1_ColNAPauschalDialogBund, which the copy above does not fill. Argument
				  // order: LA1_ColNAVermietung goes in as mietertrag, LA1_ColNAEigennutzung as
				  // vermieterkosten and LA1_ColTNAEigennutzFerienLB as eigennutzung.
				  computeOwnerDeductions(liegItem.getElement(
					  "LA1_ColCAKt"),
										 liegItem.getElement(
					  "LA1_ColNABaujahr"),
										 liegItem.getElement(
					  "LA1_ColBAPauschalKt"),
										 liegItem.getElement(
					  "LA1_ColBAPauschalBund"),
										 liegItem.getElement(
					  "LA1_ColNAProzDialogKT"),
										 liegItem.getElement(
					  "LA1_ColNAProzDialogBund"),
										 liegItem.getElement(
					  "LA1_ColNAPauschalDialogKT"),
										 liegItem.getElement(
					  "LA1_ColNAPauschalDialogBund"),
										 liegItem.
										 getElement(
					  "LA1_ColNAVermietung"),
										 liegItem.
										 getElement(
					  "LA1_ColNAEigennutzung"),
										 liegItem.getElement(
					  "LA1_ColTNAEigennutzFerienLB"));
				}

				// The rental flag adds the nested holiday home rows of this property; unlike
				// fillHolidayHomes, this copy also takes LB1_ColCBezeichnungManuell.
				if (declaration.getRental()) {
				  Table ferienTable = (Table) liegItem.
					  getElement("LB1_TblFerienwohnung");
				  int ferienIndex = 0;
				  Iterator ferienIter = mandant.getTableIterator(liegElem,
					  "LB1_TblFerienwohnung");
				  for (; ferienIter.hasNext(); ) {
					Node ferienElem = (Node) ferienIter.next();
					Item ferienItem = ferienTable.getItem(ferienIndex++,
						true);
					if (ferienItem != null) {
					  setDataElement(ferienElem, "LB1_ColCBezeichnung", ferienItem, "LB1_ColCBezeichnung");
					  setDataElement(ferienElem, "LB1_ColCBezeichnungManuell", ferienItem, "LB1_ColCBezeichnungManuell");
					  setDataElement(ferienElem, "LB1_ColCStrasseManuell", ferienItem, "LB1_ColCStrasseManuell");
					  setDataElement(ferienElem, "LB1_ColCGemeindeManuell", ferienItem, "LB1_ColCGemeindeManuell");
					  setDataElement(ferienElem, "LB1_ColCParzelle", ferienItem, "LB1_ColCParzelle");
					  setDataElement(ferienElem, "LB1_ColNAnzahlZimmer", ferienItem, "LB1_ColNAnzahlZimmer");
					  setDataElement(ferienElem, "LB1_ColNEigenmietwert", ferienItem, "LB1_ColNEigenmietwert");
					}
				  }
				}
			} // Table Liegenschaften Ende

			// Second property table, with its own index starting at 0. Only the numeric canton
			// LA1_ColNBKt is stored, derived from the source text LA1_ColCBKt, which is not itself
			// copied.
			Table liegTableG = (Table) staticElements.getElement("LA1_TblLiegenschaftenG");
			int liegIndexG = 0;
			Iterator liegIterG = mandant.getTableIterator("LA1_TblLiegenschaftenG");
			for (; liegIterG.hasNext(); ) {
			  Node liegElemG = (Node) liegIterG.next();
			  Item liegItemG = liegTableG.getItem(liegIndexG++, true);
				if (liegItemG != null) {
				  setDataElement(liegElemG, "LA1_ColNBNr", liegItemG, "LA1_ColNBNr");
				  setDataElement(null, lookupCode(XmlHelper.getValue(liegElemG, "DataElement", "LA1_ColCBKt"), "Kanton"), liegItemG, "LA1_ColNBKt");
				  setDataElement(liegElemG, "LA1_ColCBGemeinde", liegItemG, "LA1_ColCBGemeinde");
				  setDataElement(liegElemG, "LA1_ColCBStrasse", liegItemG, "LA1_ColCBStrasse");
				  setDataElement(liegElemG, "LA1_ColNBArt", liegItemG, "LA1_ColNBArt");
				  setDataElement(liegElemG, "LA1_ColCBParzelle", liegItemG, "LA1_ColCBParzelle");
				  setDataElement(liegElemG, "LA1_ColNBBaujahr", liegItemG, "LA1_ColNBBaujahr");
				  setDataElement(liegElemG, "LA1_ColNBSchjahr", liegItemG, "LA1_ColNBSchjahr");
				  setDataElement(liegElemG, "LA1_ColNBSteuerwert", liegItemG, "LA1_ColNBSteuerwert");
				}
			  }
		}
	  }

	/**
	 * The vehicle table is copied only with the vehicle flag set, three columns per row.
	 */
	private void fillVehicles() {
	  		if( declaration.getVehicle()){
		int index = 0;
		Table table = (Table) staticElements.getElement("HA4_TblFahrzeuge");
		Iterator iter = declaration.getMandant().getTableIterator("HA4_TblFahrzeuge");
		for (; iter.hasNext(); ) {
		  Node elem = (Node) iter.next();
		  Item item = table.getItem(index++, true);
		  if (item != null) {
			setDataElement(elem, "HA4_ColCMarke", item, "HA4_ColCMarke");
			setDataElement(elem, "HA4_ColNAnschJahr", item, "HA4_ColNAnschJahr");
			setDataElement(elem, "HA4_ColNPreis", item, "HA4_ColNPreis");
		  }
		}
	  }
	}

	/**
	 * Runs with the securities flag, after the node mapping; each source row is handed to
	 * setDataElementValue for two columns by name.
	 */
	private void fillLicenseFees() {
	  if (declaration.getSecurities()) {
		int index = 0;
		Table table = (Table)staticElements.getElement("WE1_TblLizenzgebuehren");
		Iterator iter = declaration.getMandant().getTableIterator("WE1_TblLizenzgebuehren");
		for (;iter.hasNext();) {
				Node elem = (Node)iter.next();
				Item item = table.getItem(index++, true);
				setDataElementValue(elem, item, "WE1_ColCBezeichnung");
				setDataElementValue(elem, item, "WE1_ColNStaat");
		}
	  }
	}

  /**
   * Computes two flat-rate amounts for one property row and writes them into the model, each only
   * when its flag cell reads 1. For a construction year from 1 to 2011, the percentage used is
   * forced to 20 and written back; a year of 0 or later than 2011 keeps the imported percentage.
   * Both results are a percentage of a sum of the three amount cells.
   */
  private void computeOwnerDeductions(ModelNode kantoncode,
										 ModelNode year,
										 ModelNode pausch20Pro,
										 ModelNode pausch1000Franken,
										 ModelNode prozkantondialog,
										 ModelNode prozbunddialog,
										 ModelNode pausch20prokantondialog,
										 ModelNode pausch1000frankenbunddialog,
										 ModelNode mietertrag, 
										 ModelNode vermieterkosten,
										 ModelNode eigennutzung) {
	// Worked example for the first amount: year 2005 and amounts 10000, 2000 and 500. The
	// percentage becomes 20, the sum is 12500, and 12500 * 20 / 100 = 2500 is stored.
	if(pausch20Pro.getNumber()==1){
	  if(year.getNumber() > 0 && year.getNumber()<=2011){
		prozkantondialog.setValue(new Double(20));
	  }
		// All three amounts count in full here, unlike in the second amount below.
		double mietertr = mietertrag.getNumber() + vermieterkosten.getNumber() + eigennutzung.getNumber();
		double pauschal = mietertr * prozkantondialog.getNumber() / 100.00;
		pausch20prokantondialog.setValue(new Double(pauschal));
	}
	// Second amount: the first amount cell counts in full; the other two are summed and cut to 80
	// percent when the canton text is exactly "GR".
	if (pausch1000Franken.getNumber() == 1) {
		if(year.getNumber() > 0 && year.getNumber()<=2011){
			prozbunddialog.setValue(new Double(20));
		}
		double mietertr = mietertrag.getNumber();
		double eigenn = vermieterkosten.getNumber() + eigennutzung.getNumber();
		// equals is case sensitive and the text is not trimmed, so "gr" or " GR" gets no
		// reduction.
		if ("GR".equals(kantoncode.getText())){ // Nur für Graubünden
		  eigenn = eigenn * 0.8;
		}
		// With the same numbers, year 2005 and canton GR: 2500 * 0.8 = 2000, plus 10000 gives
		// 12000, and 20 percent of that is 2400. Any other canton gives 12500 and 2500.
		double ertr = (mietertr + eigenn);
		double baurechtzins = ertr * prozbunddialog.getNumber() / 100.00;
		pausch1000frankenbunddialog.setValue(new Double(baurechtzins));
	}
	}


	/**
	 * Runs last, after the name fields have been copied: marks the model as imported with 1 and
	 * stores the label from buildTaxpayerLabel.
	 */
	private void setDisplayFields() {
		wrapper.setField("MDT_BUebernommen", new Double(1));
		wrapper.setField("MDT_CTaxDisplayName", buildTaxpayerLabel());
	}

	/**
	 * Builds a fresh list of field keys on each call; MDT_NArt comes first, and its source value
	 * decides whether the bank fields are included.
	 */
	private Vector buildElementList() {
		Vector elementList = new Vector();

		elementList.add(new FieldKey("MDT_NArt"));

		Node dataNode = declaration.getMandant().getDataNode();
		String value = XmlHelper.getValue(dataNode, "DataElement",
										  new FieldKey("MDT_NArt").getXmlName());
		// The source must hold MDT_NArt as an integer string. Integer.valueOf throws
		// NumberFormatException for a missing or non-numeric value, before any scalar field is
		// copied.
		int _NArt = Integer.valueOf(value).intValue();

		elementList.add(new FieldKey("MDT_CName"));
		elementList.add(new FieldKey("MDT_CVorname"));
		elementList.add(new FieldKey("MDT_CNameFrau"));
		elementList.add(new FieldKey("MDT_CVornameFrau"));
		elementList.add(new FieldKey("MDT_CZusatz"));
		elementList.add(new FieldKey("MDT_CStrasse"));
		elementList.add(new FieldKey("MDT_COrt"));
		elementList.add(new FieldKey("MDT_CPlz"));
		elementList.add(new FieldKey("MDT_DGeburtsdatum"));
		elementList.add(new FieldKey("MDT_DGeburtsdatumFrau"));
		elementList.add(new FieldKey("MDT_CNewAHVNrMann"));
		elementList.add(new FieldKey("MDT_CAHVNrFrau"));
		elementList.add(new FieldKey("MDT_BSex"));
		elementList.add(new FieldKey("MDT_CRegNr"));
		elementList.add(new FieldKey("MDT_CBeruf"));
		elementList.add(new FieldKey("MDT_CBerufFrau"));
		elementList.add(new FieldKey("MDT_CArbeitgeber"));
		elementList.add(new FieldKey("MDT_CArbeitgeberFrau"));
		elementList.add(new FieldKey("MDT_NBeschGrad"));
		elementList.add(new FieldKey("MDT_NBeschGradFrau"));
		elementList.add(new FieldKey("MDT_BSelbstJa"));
		elementList.add(new FieldKey("MDT_BSelbstJaFrau"));
		elementList.add(new FieldKey("MDT_BSelbstNein"));
		elementList.add(new FieldKey("MDT_BSelbstNeinFrau"));
		elementList.add(new FieldKey("MDT_CInhaber"));
		elementList.add(new FieldKey("MDT_CInhaberFrau"));
		elementList.add(new FieldKey("MDT_CEmail"));
		elementList.add(new FieldKey("MDT_CEmailFrau"));
		elementList.add(new FieldKey("MDT_CTelP"));
		elementList.add(new FieldKey("MDT_CTelPFrau"));
		elementList.add(new FieldKey("MDT_CTelG"));
		elementList.add(new FieldKey("MDT_CTelGFrau"));
		elementList.add(new FieldKey("MDT_BKonkubinat"));
		elementList.add(new FieldKey("MDT_NKonfession"));
		elementList.add(new FieldKey("MDT_NKonfessionFrau"));
		elementList.add(new FieldKey("MDT_NZivilstandEx"));
		elementList.add(new FieldKey("MDT_NGemeindeKey"));
		elementList.add(new FieldKey("MDT_NLand"));
		elementList.add(new FieldKey("MDT_CGemeindeFraktion"));
		elementList.add(new FieldKey("MDT_CGemeinde"));
		elementList.add(new FieldKey("MDT_NGemeindeNr"));
		elementList.add(new FieldKey("MDT_BPasswort"));
		elementList.add(new FieldKey("MDT_CVertreterAdr1"));
		elementList.add(new FieldKey("MDT_CVertreterAdr2"));
		elementList.add(new FieldKey("MDT_CVertreterAdr3"));
		elementList.add(new FieldKey("MDT_CVertreterAdr4"));
		elementList.add(new FieldKey("MDT_CVertreterTel"));
		elementList.add(new FieldKey("MDT_CVertreterFax"));
		elementList.add(new FieldKey("MDT_CVertreterEMail"));
		elementList.add(new FieldKey("MDT_CRueckfrageAdr1"));
		elementList.add(new FieldKey("MDT_CRueckfrageAdr2"));
		elementList.add(new FieldKey("MDT_CRueckfrageAdr3"));
		elementList.add(new FieldKey("MDT_CRueckfrageAdr4"));
		elementList.add(new FieldKey("MDT_CRueckfrageTel"));
		elementList.add(new FieldKey("MDT_CRueckfrageFax"));
		elementList.add(new FieldKey("MDT_CRueckfrageEMail"));
		elementList.add(new FieldKey("MDT_BRueckStpfl"));
		elementList.add(new FieldKey("MDT_BRueckVertreter"));
		elementList.add(new FieldKey("MDT_BRueckSeparat"));
		elementList.add(new FieldKey("MDT_BRueckStpfl"));
		elementList.add(new FieldKey("MDT_DUEGeburtsdatum"));
		elementList.add(new FieldKey("MDT_CPrivateNotize"));

		// Bank fields are taken over only for tax types 1 and 3.
		if (_NArt == 1 || _NArt == 3) {
			elementList.add(new FieldKey("MDT_BPostkonto"));
			elementList.add(new FieldKey("MDT_BBankkonto"));
			elementList.add(new FieldKey("MDT_CNameBank"));
			elementList.add(new FieldKey("MDT_COrtBank"));
			elementList.add(new FieldKey("MDT_CKontoinhaber"));
			String ibanValue = XmlHelper.getValue(dataNode, "DataElement",
										   "MDT_CIBAN");
			// The IBAN is listed only when PathUtil.hasText accepts the source value, so a blank
			// source IBAN does not overwrite the model value.
			if (ibanValue != null && PathUtil.hasText(ibanValue)) {
				elementList.add(new FieldKey("MDT_CIBAN"));
			}
		}

		elementList.add(new FieldKey("HB1_CZustellung1"));
		elementList.add(new FieldKey("HB1_CZustellung2"));
		elementList.add(new FieldKey("HB1_CZustellung3"));

		elementList.add(new FieldKey("MDT_CEGSitz1"));
		elementList.add(new FieldKey("MDT_CEGSitz2"));
		elementList.add(new FieldKey("MDT_CEGSitz3"));
		elementList.add(new FieldKey("MDT_CEGArt"));
		elementList.add(new FieldKey("MDT_CEGGruendung"));
		elementList.add(new FieldKey("MDT_CUEGebJahr"));
		elementList.add(new FieldKey("MDT_DTodestag"));
		elementList.add(new FieldKey("MDT_CLetzterWohnsitz"));

		elementList.add(new FieldKey("DH1M_CEGName"));
		elementList.add(new FieldKey("DH1M_CKGName"));
		elementList.add(new FieldKey("DH1M_CUEName"));
		elementList.add(new FieldKey("DH1F_CEGName"));
		elementList.add(new FieldKey("DH1F_CKGName"));
		elementList.add(new FieldKey("DH1F_CUEName"));

		elementList.add(new FieldKey("DH2M_CEGName_GR"));
		elementList.add(new FieldKey("DH2M_CKGName_GR"));
		elementList.add(new FieldKey("DH2M_CUEName_GR"));
		elementList.add(new FieldKey("DH2M_CEGName"));
		elementList.add(new FieldKey("DH2M_CKGName"));
		elementList.add(new FieldKey("DH2M_CUEName"));

		elementList.add(new FieldKey("DH2F_CEGName_GR"));
		elementList.add(new FieldKey("DH2F_CKGName_GR"));
		elementList.add(new FieldKey("DH2F_CUEName_GR"));
		elementList.add(new FieldKey("DH2F_CEGName"));
		elementList.add(new FieldKey("DH2F_CKGName"));
		elementList.add(new FieldKey("DH2F_CUEName"));

		return elementList;
	}

	/**
	 * Returns the code of the first entry in the category's code table whose abbreviation or
	 * description equals text, ignoring case; null entries and null names are passed over. A null
	 * text matches nothing, because equalsIgnoreCase returns false for null. No match gives "0",
	 * so callers always get a string.
	 */
	private String lookupCode(String text, String category) {
		AttachmentTypes types = AppContext.getInstance().getCodeTables().getAttachmentTypes(category);
		for (int i = 0; i < types.size(); i++) {
			AttachmentType type = (AttachmentType) types.get(i);
			if (type != null) {
				if ( (type.getAbbreviation() != null && type.getAbbreviation().equalsIgnoreCase(text))
					|| (type.getDescription() != null && type.getDescription().equalsIgnoreCase(text))) {
					return type.getCode();
				}
			}
		}
		return "0";
	}

	/**
	 * Builds MDT_CName and MDT_CVorname separated by a space, and when MDT_NZivilstand is 2 adds "
	 * und " with MDT_CNameFrau and MDT_CVornameFrau. A null first name becomes an empty string, so
	 * the separator stays: MDT_CName " A " with a null first name gives "A ". The other name
	 * fields are trimmed without a null check.
	 */
	private String buildTaxpayerLabel() {
		StringBuffer retVal = null;
		retVal = new StringBuffer(wrapper.getStringField("MDT_CName").trim());
		retVal.append(" ").append(wrapper.getStringField("MDT_CVorname") != null ?
								  wrapper.getStringField("MDT_CVorname").trim() : "");
		if (wrapper.getIntField("MDT_NZivilstand") == 2) {
			retVal.append(" und ").append(wrapper.getStringField("MDT_CNameFrau").trim());
			retVal.append(" ").append(wrapper.getStringField("MDT_CVornameFrau") !=
									  null ? wrapper.getStringField("MDT_CVornameFrau").trim() : "");
		}
		return retVal.toString();
	}
}

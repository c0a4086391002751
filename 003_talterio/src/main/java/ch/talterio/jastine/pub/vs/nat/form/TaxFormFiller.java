/*
 * Copies values from an XML DOM tree, taken from the FormContext's form, into the form-element
 * tree that the ElementRegistry holds under "StaticElements". The constructor captures the DOM
 * root, the target tree, a ValueSetter and the registry's tax year. fill() checks the root and
 * hands over to fillForm, which runs one fixed sequence: scalar fields from buildFieldList, fixed
 * source-to-target pairs, role-dependent fields, then table-by-table row copies with per-table
 * filters. A TransferProcessor pass, the MDT_BUebernommen flag and a recursive clearInvalidValues
 * sweep close the run. lookupValue keeps a lazily created map in valueMap, while containsAmount
 * reads the global Catalog entries on every call.
 */
package ch.talterio.jastine.pub.vs.nat.form;

import ch.talterio.base.lookup.values.LookupValue;
import ch.talterio.jastine.elements.ElementRegistry;
import ch.talterio.jastine.elements.FormElement;
import ch.talterio.jastine.elements.NumberElement;
import ch.talterio.jastine.elements.TableElement;
import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.pub.vs.nat.dialogs.context.FormContext;
import ch.talterio.jastine.pub.vs.nat.form.xml.ElementLookup;
import ch.talterio.jastine.pub.vs.nat.form.xml.FieldMapping;
import ch.talterio.jastine.pub.vs.nat.form.xml.FormDocument;
import ch.talterio.jastine.pub.vs.nat.values.ValueSetter;
import ch.talterio.jastine.transfer.TransferProcessor;
import ch.talterio.jfw.Trace;
import ch.talterio.jfw.lists.Entry;
import ch.talterio.jfw.lists.EntryList;
import ch.talterio.jfw.tools.StringTools;
import ch.talterio.jfw.tools.ValueHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Scalar writes go through fillField, fillText and fillNumber, which this class calls but inherits
 * from FormFillerBase. Everything here decides which source names, table rows and target elements
 * are handed to them, and in what order.
 */
public class TaxFormFiller extends FormFillerBase {

    static final Logger log = Logger.getLogger("jastine.pub.vs.nat.perueb.VSPerueb");
    /**
     * Supplies both the form document and the role flags isPrimary and isSecondary; the flags
     * decide whether the BA1 block and the rental columns of the LA1 and LC1 tables are copied.
     */
    private FormContext context;
    /**
     * Read in the constructor only to obtain root; every later step works from root alone.
     */
    private FormDocument source;
    /**
     * DOM node where every lookup starts; when it is null, fill() returns false without touching
     * the target.
     */
    private Node root;
    /**
     * Target tree for every write in fillForm, including the table elements fetched from it by
     * name.
     */
    private FormElement staticElements;
    /**
     * Tax year from the registry; compared with HA4_ColNAblauf values in the HA4_TblLebVers copy
     * and tested against 2019 for the EN1 special case.
     */
    private int taxYear;
    /**
     * Writes MDT_BUebernommen at the end of fillForm; built over the same ElementRegistry that
     * supplies the target tree.
     */
    private ValueSetter helper = null;
    /**
     * Lookup map for lookupValue, keyed by the integer part of a number written as a string; stays
     * null until the first lookup creates it.
     */
    private Map<String, String> valueMap = null;


    /**
     * The registry must contain a "StaticElements" element and the context a form. Both are read
     * here, so the root, the target tree and the tax year are fixed for the lifetime of this
     * object.
     */
    public TaxFormFiller(FormContext context, ElementRegistry elements) {
        this.context = context;
        source = context.getForm();
        staticElements = elements.getElement("StaticElements");
        root = source.getRoot();
        helper = new ValueSetter(elements);
        taxYear = elements.getTaxYear();
    }

    /**
     * Returns false only when there is no DOM root. Otherwise it returns true whatever fillForm
     * reports, because that result is not checked here.
     */
    public boolean fill() {
        boolean retValue = true;
        if (root != null) {
            fillForm();
        } else {
            retValue = false;
        }
        return retValue;
    }

    /**
     * Carries out the whole copy in a set order. Where two steps write the same target, the later
     * one wins, so the position of each block matters. clearInvalidValues must stay last so that
     * it inspects every value written before it, including those from the transfer pass.
     */
    private boolean fillForm() {
        boolean retValue = true;
        Node node = root;

        if (node != null) {
            // The mapping list is rebuilt on each call, and its order is the write order of the
            // loop below.
            Vector<FieldMapping> fields = buildFieldList();
            Node temp = null;
            Node child = null;
            // All scalar and table writes in this method go into this single tree; table targets
            // are looked up in it by name.
            FormElement target = staticElements;

            // Every mapped target is written through fillField, whatever its element type.
            // Sources missing from the input are skipped, so the
            // existing target value is kept.
            for (int i = 0; i < fields.size(); i++) {
                // Presence is tested with ElementLookup.getDataValue on DataElement nodes. Only a
                // null result skips the mapping, so a source that exists with an empty value still
                // passes.
                String value = ElementLookup.getDataValue(node,
                        "DataElement",
                        fields.get(i).getSource()
                );
                if (value != null) {
                    // The value fetched above is not passed on. It only decides whether fillField
                    // is called with the mapping's source and target names.
                    fillField(node, fields.get(i).getSource(), target, fields.get(i).getTarget());
                }
            }

            // These pairs copy a source into a target whose name carries a VJ or VorJahr suffix.
            // Unlike the mapped list above, they are handed to fillField without a presence test
            // in this method.
            fillField(node, "VV1_NViehabe", target, "VV1_NViehabeVJ");
            fillField(node, "VV1_NBetrInv", target, "VV1_NBetrInvVJ");
            fillField(node, "VV1_NKoll", target, "VV1_NKollVJ");
            fillField(node, "VV1_NWV", target, "VV1_NWVVJ");
            fillField(node, "VV1_NAndVerm", target, "VV1_NAndVermVJ");
            fillField(node, "VV1_NLebVers", target, "VV1_NLebVersVJ");
            fillField(node, "VV1_NVermAndKT", target, "VV1_NVermAndKTVJ");
            fillField(node, "VV1_NVermAusl", target, "VV1_NVermAuslVJ");
            fillField(node, "VV1_NWeitAktiven1", target, "VV1_NWeitAktiven1VJ");
            fillField(node, "VV1_NWeitAktiven2", target, "VV1_NWeitAktiven2VJ");
            fillField(node, "VV1_NGeschSchulden", target, "VV1_NGeschSchuldenVJ");
            fillField(node, "VV1_NLandwSchulden", target, "VV1_NLandwSchuldenVJ");
            fillField(node, "VV1_NPrivSchulden", target, "VV1_NPrivSchuldenVJ");
            fillField(node, "VV1_NWeitPassiven1", target, "VV1_NWeitPassiven1VJ");
            fillField(node, "VV1_NWeitPassiven2", target, "VV1_NWeitPassiven2VJ");
            fillField(node, "VV1_TReinVermDiff", target, "VV1_TReinVermDiffVorJahr");
            // Contact fields for the three representative blocks go through fillText rather than
            // fillField, each with one name serving as both source and target.
            fillText(node, "HA1_CVertreter", target);
            fillText(node, "HA1_CTelVertreter", target);
            fillText(node, "HA1_CMailVertreter", target);
            fillText(node, "HB1_CVertreter", target);
            fillText(node, "HB1_CTelVertreter", target);
            fillText(node, "HB1_CMailVertreter", target);
            fillText(node, "HB1_CVertreterStrasse", target);
            fillText(node, "HB1_CVertreterPlzOrt", target);
            fillText(node, "HC1_CVertreter", target);
            fillText(node, "HC1_CTelVertreter", target);
            fillText(node, "HC1_CMailVertreter", target);
            fillText(node, "HC1_CVertreterStrasse", target);
            fillText(node, "HC1_CVertreterPlzOrt", target);
            Node temp2 = null;
            Node child2 = null;
            Node temp3 = null;
            Node child3 = null;
            Node temp4 = null;
            Node child4 = null;
            NodeList list = null;
            Node item = null;
            // The BA1 fields and the six BA1 tables are copied only for the primary role;
            // otherwise this whole block is skipped.
            if (context.isPrimary()) {
                fillField(node, "BA1_BFahrrad", target);
                fillField(node, "BA1_BFahrradEhep", target);
                fillField(node, "BA1_BMotorrad", target);
                fillField(node, "BA1_BMotorradEhep", target);
                fillField(node, "BA1_NToeffKm", target);
                fillField(node, "BA1_NToeffKmEhep", target);
                // The two day-count fields go through fillNumber while their neighbours use
                // fillField. The same split appears for the auto day columns in the tables below.
                fillNumber(node, "BA1_NToeffTage", target);
                fillNumber(node, "BA1_NToeffTageEhep", target);
                fillField(node, "BA1_BAuto", target);
                fillField(node, "BA1_BAutoEhep", target);
                fillField(node, "BA1_N5cTage2teHauptmahlzeit", target);
                fillField(node, "BA1_N6cTage2teHauptmahlzeitEhep", target);
                fillField(node, "BA1_N5cTageAuswVerpfl", target);
                fillField(node, "BA1_N6cTageAuswVerpflEhep", target);
                fillField(node, "BA1_N5cTageSchicht", target);
                fillField(node, "BA1_N6cTageSchichtEhep", target);
    
                // Every table copy below follows this pattern: find the source Table node by its
                // ID, fetch the target table by the same name, and copy each Row child into the
                // next target row. A source Row lands at target index n, counted from zero by its
                // position among the Row children.
                temp = ElementLookup.findElement(node, "Table", "BA1_TblManArbeitgeber");
                child = null;
                item = null;
                TableElement manArbeitgeberTbl = (TableElement) target.getElement("BA1_TblManArbeitgeber");
                int manArbeitgeberRow = 0;
                TableRow manArbeitgeberRowElement = null;
                // If either the source table or the target table is missing, the copy is skipped
                // and the target table is left as it was.
                if (temp != null && manArbeitgeberTbl != null) {
                    list = temp.getChildNodes();
                    if (list != null) {
                        for (int i = 0; i < list.getLength(); i++) {
                            item = list.item(i);
                            // Only child nodes named Row count. Text nodes, such as whitespace
                            // between rows, are passed over without consuming a row index.
                            if (item != null && "Row".equals(item.getNodeName())) {
                                // The index advances for every Row node, even when getRow returns
                                // null, so three source rows always address target indices 0, 1
                                // and 2.
                                manArbeitgeberRowElement = manArbeitgeberTbl.getRow(manArbeitgeberRow++, true);
                                if (manArbeitgeberRowElement != null) {
                                    fillField(item, "BA1_CManArbeitsort", manArbeitgeberRowElement);
                                    fillField(item, "BA1_CManArbeitgeber", manArbeitgeberRowElement);
                                    fillField(item, "BA1_NManBeschaeftigungsgrad", manArbeitgeberRowElement);
                                }
                            }
                        }
                    }
                }
    
                // Same row-by-row copy as the previous table, using the Frau column names.
                temp = ElementLookup.findElement(node, "Table", "BA1_TblFrauArbeitgeber");
                child = null;
                item = null;
                TableElement frauArbeitgeberTbl = (TableElement) target.getElement("BA1_TblFrauArbeitgeber");
                int frauArbeitgeberRow = 0;
                TableRow frauArbeitgeberRowElement = null;
                if (temp != null && frauArbeitgeberTbl != null) {
                    list = temp.getChildNodes();
                    if (list != null) {
                        for (int i = 0; i < list.getLength(); i++) {
                            item = list.item(i);
                            if (item != null && "Row".equals(item.getNodeName())) {
                                // Each table keeps its own counter starting at zero, so row
                                // positions never carry over from one table to the next.
                                frauArbeitgeberRowElement = frauArbeitgeberTbl.getRow(frauArbeitgeberRow++, true);
                                if (frauArbeitgeberRowElement != null) {
                                    fillField(item, "BA1_CFrauArbeitsort", frauArbeitgeberRowElement);
                                    fillField(item, "BA1_CFrauArbeitgeber", frauArbeitgeberRowElement);
                                    fillField(item, "BA1_NFrauBeschaeftigungsgrad", frauArbeitgeberRowElement);
                                }
                            }
                        }
                    }
                }
    
                // The auto tables copy two columns per row, with the day column again going
                // through fillNumber.
                temp = ElementLookup.findElement(node, "Table", "BA1_TblManAuto");
                child = null;
                item = null;
                TableElement manAutoTbl = (TableElement) target.getElement("BA1_TblManAuto");
                int manAutoRow = 0;
                TableRow manAutoRowElement = null;
                if (temp != null && manAutoTbl != null) {
                    list = temp.getChildNodes();
                    if (list != null) {
                        for (int i = 0; i < list.getLength(); i++) {
                            item = list.item(i);
                            if (item != null && "Row".equals(item.getNodeName())) {
                                manAutoRowElement = manAutoTbl.getRow(manAutoRow++, true);
                                if (manAutoRowElement != null) {
                                    fillField(item, "BA1_NManAutoKm", manAutoRowElement);
                                    fillNumber(item, "BA1_NManAutoTage", manAutoRowElement);
                                }
                            }
                        }
                    }
                }
    
                temp = ElementLookup.findElement(node, "Table", "BA1_TblFrauAuto");
                child = null;
                item = null;
                TableElement frauAutoTbl = (TableElement) target.getElement("BA1_TblFrauAuto");
                int frauAutoRow = 0;
                TableRow frauAutoRowElement = null;
                if (temp != null && frauAutoTbl != null) {
                    list = temp.getChildNodes();
                    if (list != null) {
                        for (int i = 0; i < list.getLength(); i++) {
                            item = list.item(i);
                            if (item != null && "Row".equals(item.getNodeName())) {
                                frauAutoRowElement = frauAutoTbl.getRow(frauAutoRow++, true);
                                if (frauAutoRowElement != null) {
                                    fillField(item, "BA1_NFrauAutoKm", frauAutoRowElement);
                                    fillNumber(item, "BA1_NFrauAutoTage", frauAutoRowElement);
                                }
                            }
                        }
                    }
                }
    
                // Single-column remark tables, one for each name suffix, copied with the same row
                // pattern.
                temp = ElementLookup.findElement(node, "Table", "BA1_TblBemerkMann");
                child = null;
                item = null;
                TableElement bemerkMannTbl = (TableElement) target.getElement("BA1_TblBemerkMann");
                int bemerkMannRow = 0;
                TableRow bemerkManElement = null;
                if (temp != null && bemerkMannTbl != null) {
                    list = temp.getChildNodes();
                    if (list != null) {
                        for (int i = 0; i < list.getLength(); i++) {
                            item = list.item(i);
                            if (item != null && "Row".equals(item.getNodeName())) {
                                bemerkManElement = bemerkMannTbl.getRow(bemerkMannRow++, true);
                                if (bemerkManElement != null) {
                                    fillField(item, "BA1_ColCBemerkMann", bemerkManElement);
                                }
                            }
                        }
                    }
                }
    
                temp = ElementLookup.findElement(node, "Table", "BA1_TblBemerkFrau");
                child = null;
                item = null;
                TableElement bemerkFrauTbl = (TableElement) target.getElement("BA1_TblBemerkFrau");
                int bemerkFrauRow = 0;
                TableRow bemerkFrauElement = null;
                if (temp != null && bemerkFrauTbl != null) {
                    list = temp.getChildNodes();
                    if (list != null) {
                        for (int i = 0; i < list.getLength(); i++) {
                            item = list.item(i);
                            if (item != null && "Row".equals(item.getNodeName())) {
                                bemerkFrauElement = bemerkFrauTbl.getRow(bemerkFrauRow++, true);
                                if (bemerkFrauElement != null) {
                                    fillField(item, "BA1_ColCBemerkFrau", bemerkFrauElement);
                                }
                            }
                        }
                    }
                }
            }
            // From here on, tables are copied for both roles. The HA1_TblKinder copy writes 27
            // columns per row, each under the same column name in source and target.
            Node temp6 = ElementLookup.findElement(node, "Table", "HA1_TblKinder");
            TableElement tblKinder = (TableElement) target.getElement("HA1_TblKinder");
            Node item6 = null;
            int kinderRow = 0;
            TableRow kinderDetails = null;
            // As with the BA1 tables, the copy needs both the source Table node and a target table
            // of that name.
            if (temp6 != null && tblKinder != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            kinderDetails = tblKinder.getRow(kinderRow++, true);
                            if (kinderDetails != null) {
                                fillField(item6, "HA1_ColBGemeinsHaushJa", kinderDetails);
                                fillField(item6, "HA1_ColBGemeinsHaushNein", kinderDetails);
                                fillField(item6, "HA1_ColCKindName", kinderDetails);
                                fillField(item6, "HA1_ColCKindVorname", kinderDetails);
                                fillField(item6, "HA1_ColDKindGeburtsdatum", kinderDetails);
                                fillField(item6, "HA1_ColCKindLehrmeister", kinderDetails);
                                fillField(item6, "HA1_ColDKindAbschluss", kinderDetails);
                                fillField(item6, "HA1_ColBUnterhBeitr", kinderDetails);
                                fillField(item6, "HA1_ColBOffizSorgerechtJa", kinderDetails);
                                fillField(item6, "HA1_ColBAlternObhutJa", kinderDetails);
                                fillField(item6, "HA1_ColBGemeinsKindKonkJa", kinderDetails);
                                fillField(item6, "HA1_ColBElternUnverhJa", kinderDetails);
                                fillField(item6, "HA1_ColBElternUnverhNein", kinderDetails);
                                fillField(item6, "HA1_ColBUnterhBeitrBezJa", kinderDetails);
                                fillField(item6, "HA1_ColBUnterhBeitrBezNein", kinderDetails);
                                fillField(item6, "HA1_ColBUnterhBeitrErhJa", kinderDetails);
                                fillField(item6, "HA1_ColBUnterhBeitrErhNein", kinderDetails);
                                fillField(item6, "HA1_ColBOffizSorgerechtNein", kinderDetails);
                                fillField(item6, "HA1_ColBGemeinsSorgerechtJa", kinderDetails);
                                fillField(item6, "HA1_ColBGemeinsSorgerechtNein", kinderDetails);
                                fillField(item6, "HA1_ColBAlternObhutNein", kinderDetails);
                                fillField(item6, "HA1_ColBGemeinsKindKonkNein", kinderDetails);
                                fillField(item6, "HA1_ColBHoeheresEinkJa", kinderDetails);
                                fillField(item6, "HA1_ColBHoeheresEinkNein", kinderDetails);
                                fillField(item6, "HA1_ColCElternName", kinderDetails);
                                fillField(item6, "HA1_ColCElternVorname", kinderDetails);
                                fillField(item6, "HA1_ColCElternAdresse", kinderDetails);
                            }
                        }
                    }
                }
            }
    
            // HA1_TblUntPers - Unterstützte Personen
            temp6 = ElementLookup.findElement(node, "Table", "HA1_TblUntPers");
            item6 = null;
            TableElement tblUntPers = (TableElement) target.getElement("HA1_TblUntPers");
            int untPersRow = 0;
            TableRow untPersRowElement = null;
            if (temp6 != null && tblUntPers != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // HA1_TblUntPers rows copy seven columns, and the index restarts from
                            // zero for this table.
                            untPersRowElement = tblUntPers.getRow(untPersRow++, true);
                            if (untPersRowElement != null) {
                                fillField(item6, "HA1_ColBUntPersWohnBeiAllein", untPersRowElement);
                                fillField(item6, "HA1_ColBUntPersWohnBeiAllein_Nein", untPersRowElement);
                                fillField(item6, "HA1_ColCUntPersName", untPersRowElement);
                                fillField(item6, "HA1_ColCUntPersVorname", untPersRowElement);
                                fillField(item6, "HA1_ColDUntPersGeburtsdatum", untPersRowElement);
                                fillField(item6, "HA1_ColCUntPersVerwandt", untPersRowElement);
                                fillField(item6, "HA1_ColCUntPersAdresse", untPersRowElement);
                            }
                        }
                    }
                }
            }
            // HA1_TblFirma - Angaben über Firma
            temp6 = ElementLookup.findElement(node, "Table", "HA1_TblFirma");
            item6 = null;
            TableElement tblFirma = (TableElement) target.getElement("HA1_TblFirma");
            int firmaRow = 0;
            TableRow firmaRowElement = null;
            if (temp6 != null && tblFirma != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // HA1_TblFirma and HA1_TblFirmaEhp are copied in separate passes with
                            // separate counters, two columns each.
                            firmaRowElement = tblFirma.getRow(firmaRow++, true);
                            if (firmaRowElement != null) {
                                fillField(item6, "HA1_ColCFirmaName", firmaRowElement);
                                fillField(item6, "HA1_ColCFirmaNr", firmaRowElement);
                            }
                        }
                    }
                }
            }
    
            // HA1_TblFirmaEhp - Angaben über Firma
            temp6 = ElementLookup.findElement(node, "Table", "HA1_TblFirmaEhp");
            item6 = null;
            TableElement tblFirmaEhp = (TableElement) target.getElement("HA1_TblFirmaEhp");
            int firmaRowEhp = 0;
            TableRow firmaRowElementEhp = null;
            if (temp6 != null && tblFirmaEhp != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            firmaRowElementEhp = tblFirmaEhp.getRow(firmaRowEhp++, true);
                            if (firmaRowElementEhp != null) {
                                fillField(item6, "HA1_ColCFirmaNameEhp", firmaRowElementEhp);
                                fillField(item6, "HA1_ColCFirmaNrEhp", firmaRowElementEhp);
                            }
                        }
                    }
                }
            }
    
            // RE1_TblAHVRenten - AHV- und IV-Renten
            temp6 = ElementLookup.findElement(node, "Table", "RE1_TblAHVRenten");
            item6 = null;
            TableElement tblAHVRenten = (TableElement) target.getElement("RE1_TblAHVRenten");
            int ahvRow = 0;
            TableRow ahvRowElement = null;
            if (temp6 != null && tblAHVRenten != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // RE1_TblAHVRenten copies two columns per row, with no filter.
                            ahvRowElement = tblAHVRenten.getRow(ahvRow++, true);
                            if (ahvRowElement != null) {
                                fillField(item6, "RE1_ColNRentenArt", ahvRowElement);
                                fillField(item6, "RE1_ColNIVGrad", ahvRowElement);
                            }
                        }
                    }
                }
            }
    
            // HA2_TblRenten
            temp6 = ElementLookup.findElement(node, "Table", "HA2_TblRenten");
            item6 = null;
            TableElement tblRenten = (TableElement) target.getElement("HA2_TblRenten");
            int rentenRow = 0;
            TableRow rentenRowElement = null;
            if (temp6 != null && tblRenten != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // HA2_TblRenten copies three columns per row, with no filter.
                            rentenRowElement = tblRenten.getRow(rentenRow++, true);
                            if (rentenRowElement != null) {
                                fillField(item6, "HA2_ColCRentenInstitution", rentenRowElement);
                                fillField(item6, "HA2_ColNRentenArt", rentenRowElement);
                                fillField(item6, "HA2_ColNRentenBeginn", rentenRowElement);
                            }
                        }
                    }
                }
            }
    
            // EN1_TblSelbstaendigEinkommen - Bezeichnung des selbständigen Nebenerwerbs
            temp6 = ElementLookup.findElement(node, "Table", "EN1_TblSelbstaendigEinkommen");
            item6 = null;
            TableElement tblNebenSelbst = (TableElement) target.getElement("EN1_TblSelbstaendigEinkommen");
            int neSelbstRow = 0;
            TableRow neSelbstRowElement = null;
            if (temp6 != null && tblNebenSelbst != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // The EN1 tables are copied here for every tax year; for 2019 the
                            // block below replaces their content.
                            neSelbstRowElement = tblNebenSelbst.getRow(neSelbstRow++, true);
                            if (neSelbstRowElement != null) {
                                fillField(item6, "EN1_ColCSelbstEinkBezeichnung", neSelbstRowElement);
                            }
                        }
                    }
                }
            }
    
            // EN1_TblUnselbstaendigEinkommen - Bezeichnung des unselbständigen Nebenerwerbs
            temp6 = ElementLookup.findElement(node, "Table", "EN1_TblUnselbstaendigEinkommen");
            item6 = null;
            TableElement tblNebenUnselbst = (TableElement) target.getElement("EN1_TblUnselbstaendigEinkommen");
            int neUnselbstRow = 0;
            TableRow neUnselbstRowElement = null;
            if (temp6 != null && tblNebenUnselbst != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            neUnselbstRowElement = tblNebenUnselbst.getRow(neUnselbstRow++, true);
                            if (neUnselbstRowElement != null) {
                                fillField(item6, "EN1_ColCUnselbstEinkBezeichnung", neUnselbstRowElement);
                            }
                        }
                    }
                }
            }
    
            // TODO Diese if muss ab 2020 entfernt werden
            if (taxYear == 2019) {
	            // HA2_CSelbstEinkommen - Beschreibung selbständiges Nebeneinkommen
	            TableElement tableSelb = (TableElement) target.getElement("EN1_TblSelbstaendigEinkommen");
	            // For tax year 2019 only, the EN1 tables filled just above are emptied again and
	            // rebuilt from one HA2 text field each. For that year, the row copies of the two
	            // EN1 tables above therefore have no lasting effect.
	            tableSelb.clearRows();
	            // Row 0 of the cleared table receives the HA2 source value under the EN1 column
	            // name, so the table ends up with at most one filled row.
	            fillField(node, "HA2_CSelbstEinkommen", tableSelb.getRowAt(0), "EN1_ColCSelbstEinkBezeichnung");
	
	            // HA2_CUnselbstEinkommen - Beschreibung unselbständiges Nebeneinkommen
	            tblNebenUnselbst = (TableElement) target.getElement("EN1_TblUnselbstaendigEinkommen");
	            tblNebenUnselbst.clearRows();
	            fillField(node, "HA2_CUnselbstEinkommen", tblNebenUnselbst.getRowAt(0), "EN1_ColCUnselbstEinkBezeichnung");
            }
            else {
            	// In every other year the EN1 rows copied above stay as they are, and a trace note
            	// is written on each run.
            	Trace.note("Perueb", " 'Nebeneinkommen' Diese if muss ab 2020 entfernt werden ");
            }

            // RE1_TblErwerbsAusfall - Erwerbsausfall
            temp6 = ElementLookup.findElement(node, "Table", "RE1_TblErwerbsAusfall");
            item6 = null;
            TableElement tblErwerbsAusfall = (TableElement) target.getElement("RE1_TblErwerbsAusfall");
            int erwerbsRow = 0;
            TableRow erwerbsRowElement = null;
            if (temp6 != null && tblErwerbsAusfall != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            erwerbsRowElement = tblErwerbsAusfall.getRow(erwerbsRow++, true);
                            if (erwerbsRowElement != null) {
                                fillField(item6, "RE1_ColNErwerbsausfallArt", erwerbsRowElement);
                            }
                        }
                    }
                }
            }

            // RE1_TblAndereLeistungen
            temp6 = ElementLookup.findElement(node, "Table", "RE1_TblAndereLeistungen");
            item6 = null;
            TableElement tblAndereLeistungen = (TableElement) target.getElement("RE1_TblAndereLeistungen");
            int andereRow = 0;
            TableRow andereRowElement = null;
            if (temp6 != null && tblAndereLeistungen != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            andereRowElement = tblAndereLeistungen.getRow(andereRow++, true);
                            if (andereRowElement != null) {
                                fillField(item6, "RE1_ColCAndereLeistungen", andereRowElement);
                            }
                        }
                    }
                }
            }
    
            // HA3_TblSchuldLandw
            temp6 = null;
            item6 = null;
            temp6 = ElementLookup.findElement(node, "Table", "HA3_TblSchuldLandw");
            TableElement tblSchuldLandw = (TableElement) target.getElement("HA3_TblSchuldLandw");
            int schuldLandwRow = 0;
            TableRow schuldLandwRowElement = null;
            if (temp6 != null && tblSchuldLandw != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            schuldLandwRowElement = tblSchuldLandw.getRow(schuldLandwRow++, true);
                            if (schuldLandwRowElement != null) {
                                // A row that carries an HA3_ColCESteuerAuszugId value still uses
                                // up its target row slot, because the index was already advanced,
                                // but none of its columns are copied. Rows without one copy the
                                // name, account and type columns.
                                String Id = ElementLookup.getDataValue(item6, "DataElement", "HA3_ColCESteuerAuszugId");
                                if (Id == null) {
                                    fillField(item6, "HA3_ColCLandwName", schuldLandwRowElement);
                                    fillField(item6, "HA3_ColCLandwKonto", schuldLandwRowElement);
                                    fillField(item6, "HA3_ColNLandwArt", schuldLandwRowElement);
                                }
                            }
                        }
                    }
                }
            }
    
            // HA3_TblSchuldPrivat
            temp6 = null;
            item6 = null;
            temp6 = ElementLookup.findElement(node, "Table", "HA3_TblSchuldPrivat");
            TableElement tblSchuldPrivat = (TableElement) target.getElement("HA3_TblSchuldPrivat");
            int schuldPrivatRow = 0;
            TableRow schuldPrivatRowElement = null;
            if (temp6 != null && tblSchuldPrivat != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // HA3_TblSchuldPrivat applies the same HA3_ColCESteuerAuszugId test as
                            // the Landw table, with the same effect on row indices.
                            schuldPrivatRowElement = tblSchuldPrivat.getRow(schuldPrivatRow++, true);
                            if (schuldPrivatRowElement != null) {
                                String Id = ElementLookup.getDataValue(item6, "DataElement", "HA3_ColCESteuerAuszugId");
                                if (Id == null) {
                                    fillField(item6, "HA3_ColCPrivatName", schuldPrivatRowElement);
                                    fillField(item6, "HA3_ColCPrivatKonto", schuldPrivatRowElement);
                                    fillField(item6, "HA3_ColNPrivatArt", schuldPrivatRowElement);
                                }
                            }
                        }
                    }
                }
            }
    
            // HA4_TblGeschSchulden
            temp6 = null;
            item6 = null;
            temp6 = ElementLookup.findElement(node, "Table", "HA4_TblGeschSchulden");
            TableElement tblGeschSchulden = (TableElement) target.getElement("HA4_TblGeschSchulden");
            int geschSchuldenRow = 0;
            TableRow geschSchuldenRowElement = null;
            if (temp6 != null && tblGeschSchulden != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            geschSchuldenRowElement = tblGeschSchulden.getRow(geschSchuldenRow++, true);
                            if (geschSchuldenRowElement != null) {
                                // Same rule for HA4_TblGeschSchulden, keyed on
                                // HA4_ColCESteuerAuszugId instead.
                                String Id = ElementLookup.getDataValue(item6, "DataElement", "HA4_ColCESteuerAuszugId");
                                if (Id == null) {
                                    fillField(item6, "HA4_ColCName", geschSchuldenRowElement);
                                    fillField(item6, "HA4_ColCKonto", geschSchuldenRowElement);
                                    fillField(item6, "HA4_ColNArt", geschSchuldenRowElement);
                                }
                            }
                        }
                    }
                }
            }
    
            // HA3_TblUnterhBeitr - Unterhaltsbeiträge
            temp6 = ElementLookup.findElement(node, "Table", "HA3_TblUnterhBeitr");
            item6 = null;
            TableElement tblUnterhBeitr = (TableElement) target.getElement("HA3_TblUnterhBeitr");
            int unterhRow = 0;
            TableRow unterhRowElement = null;
            if (temp6 != null && tblUnterhBeitr != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // HA3_TblUnterhBeitr is copied without any filter, three columns per
                            // row.
                            unterhRowElement = tblUnterhBeitr.getRow(unterhRow++, true);
                            if (unterhRowElement != null) {
                                fillField(item6, "HA3_ColCUnterhBeitrName", unterhRowElement);
                                fillField(item6, "HA3_ColBKind", unterhRowElement);
                                fillField(item6, "HA3_ColDGeburtsdatum", unterhRowElement);
                            }
                        }
                    }
                }
            }
    
            // HA4_TblLebVers - Lebensversicherungen
            temp6 = ElementLookup.findElement(node, "Table", "HA4_TblLebVers");
            item6 = null;
            TableElement tblLebVers = (TableElement) target.getElement("HA4_TblLebVers");
            int lebVersRow = 0;
            TableRow lebVersRowElement = null;
            if (temp6 != null && tblLebVers != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // The index is not advanced in this call. A rejected policy therefore
                            // leaves the same index for the next Row, and the kept policies end up
                            // in consecutive target rows.
                            lebVersRowElement = tblLebVers.getRow(lebVersRow, true);
                            if (lebVersRowElement != null) {
                                // The expiry year is read with getElementValue, which takes the
                                // Value attribute of a matching direct child, unlike the
                                // ElementLookup calls elsewhere. A row without an HA4_ColNAblauf
                                // child is skipped.
                                String v = getElementValue(item6, "DataElement", "HA4_ColNAblauf");
                                if (v != null) {
                                    double a = Double.valueOf(v);
                                    // Example with taxYear 2019: expiry 2021 gives b = 2 and is
                                    // kept; 2019 gives 0 and is kept; 2018 gives -1 and is
                                    // dropped, leaving its index for the next row.
                                    double b = a - taxYear;
                                    // only policies not yet expired in the tax year
                                    if (b >= 0) {
                                        fillField(item6, "HA4_ColCVersGes", lebVersRowElement);
                                        fillField(item6, "HA4_ColNAbschluss", lebVersRowElement);
                                        fillField(item6, "HA4_ColNAblauf", lebVersRowElement);
                                        fillField(item6, "HA4_ColNVersSumme", lebVersRowElement);
                                        // Incremented only for kept policies; this is what closes
                                        // the gaps that dropped policies would otherwise leave.
                                        lebVersRow++;
                                    }
                                }
                            }        
                        }
                    }
                }
            }
    
            // LA1_TblLiegenschaften
            temp6 = null;
            item6 = null;
            temp6 = ElementLookup.findElement(node, "Table", "LA1_TblLiegenschaften");
            TableElement tblLiegenschaften = (TableElement) target.getElement("LA1_TblLiegenschaften");
            int liegenschaftenRow = 0;
            TableRow liegenschaftenRowElement = null;
            if (temp6 != null && tblLiegenschaften != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // A row whose LA1_ColDVerkauf has a value, as judged by
                            // StringTools.hasValue, is dropped entirely without consuming a target
                            // index. For example, source rows A, B (with a value) and C land in
                            // target rows 0 and 1.
                            String data = ElementLookup.getDataValue(item6, "DataElement", "LA1_ColDVerkauf");
                            if (!StringTools.hasValue(data)) {
                                liegenschaftenRowElement = tblLiegenschaften.getRow(liegenschaftenRow++, true);
                                if (liegenschaftenRowElement != null) {
                                    fillField(item6, "LA1_ColNKanton", liegenschaftenRowElement);
                                    fillField(item6, "LA1_ColCLand", liegenschaftenRowElement);
    
                                    // Gemeindenummer
                                    String gemNrStr = ElementLookup.getDataValue(item6, "DataElement", "LA1_ColCGemeinde");
                                    // The Gemeinde column is chosen in order: a numeric
                                    // LA1_ColNGemeinde wins over the text LA1_ColCGemeinde, which
                                    // is copied only when the numeric one is absent.
                                    String lookupST = ElementLookup.getDataValue(item6, "DataElement", "LA1_ColNGemeinde");
                                    if (gemNrStr != null || lookupST != null) {
                                        if (lookupST != null) {
                                            // A code that matches a Catalog entry is written
                                            // unchanged. fillField receives a null node and the
                                            // code in the source-name position, the same call form
                                            // used below to set the fixed canton.
                                            if (containsAmount(lookupST)) {
                                                fillField(null, String.valueOf(lookupST), liegenschaftenRowElement,
                                                        "LA1_ColNGemeinde");
                                            } else {
                                                // Otherwise the code is translated through
                                                // lookupValue. A result of 0, which lookupValue also
                                                // returns for an unknown key, writes nothing and
                                                // leaves the target column unchanged.
                                                double st = lookupValue(Double.valueOf(lookupST));
                                                if (st != 0) {
                                                    // The LA1 table receives the looked-up number as
                                                    // String.valueOf(double), so 1234.0 is written as
                                                    // "1234.0", whereas the LC1 table below writes the
                                                    // integer form.
                                                    fillField(null, String.valueOf(st), liegenschaftenRowElement,
                                                            "LA1_ColNGemeinde");
                                                }
                                            }
                                        } else {
                                            fillField(item6, "LA1_ColCGemeinde", liegenschaftenRowElement);
                                        }
                                    }
                                    // Gemeindenummer
    
                                    fillField(item6, "LA1_ColCAdresse1", liegenschaftenRowElement);
                                    fillField(item6, "LA1_ColCAdresse2", liegenschaftenRowElement);
                                    fillField(item6, "LA1_ColNLiegArt", liegenschaftenRowElement);
                                    fillField(item6, "LA1_ColDKauf", liegenschaftenRowElement);
                                    fillField(item6, "LA1_ColNBaujahr", liegenschaftenRowElement);
                                    fillField(item6, "LA1_ColNAnzZimmer", liegenschaftenRowElement);
                                    fillField(item6, "LA1_ColNFlaeche", liegenschaftenRowElement);
                                    fillField(item6, "LA1_ColNSteuerwertCH", liegenschaftenRowElement);
                                    fillField(item6, "LA1_ColNSteuerwertAusland", liegenschaftenRowElement);
    
                                    // LA1_ColNBruttomietwertPrivat is copied only for the
                                    // secondary role.
                                    if (context.isSecondary()) {
                                        fillField(item6, "LA1_ColNBruttomietwertPrivat", liegenschaftenRowElement);
                                    }
                                }
                            }
                        }
                    }
                }
            }
    
            // LC1_TblLiegenschaftenAL
            temp6 = null;
            item6 = null;
            temp6 = ElementLookup.findElement(node, "Table", "LC1_TblLiegenschaftenAL");
            TableElement tblLiegenschaftenFree = (TableElement) target.getElement("LC1_TblLiegenschaftenAL");
            int liegenschaftenFreeRow = 0;
            TableRow liegenschaftenFreeElement = null;
            if (temp6 != null && tblLiegenschaftenFree != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // Uses the same LC1_ColDVerkauf filter and the same index rule as
                            // LA1_TblLiegenschaften.
                            String data = ElementLookup.getDataValue(item6, "DataElement", "LC1_ColDVerkauf");
                            if (!StringTools.hasValue(data)) {
                                liegenschaftenFreeElement = tblLiegenschaftenFree.getRow(liegenschaftenFreeRow++, true);
                                if (liegenschaftenFreeElement != null) {
                                    // Gemeindenummer
                                    String lookupST = ElementLookup.getDataValue(item6, "DataElement", "LC1_ColNGemeinde");
                                    // Only the numeric Gemeinde column is handled here, with no
                                    // text fallback, so a row without LC1_ColNGemeinde gets no
                                    // Gemeinde value.
                                    if (lookupST != null) {
                                        if (containsAmount(lookupST)) {
                                            fillField(null, lookupST, liegenschaftenFreeElement,
                                                    "LC1_ColNGemeinde");
                                        } else {
                                            double st = lookupValue(Double.valueOf(lookupST));
                                            if (st != 0) {
                                                // The cast to int before formatting turns 1234.0
                                                // into "1234".
                                                fillField(null, String.valueOf((int) st), liegenschaftenFreeElement,
                                                        "LC1_ColNGemeinde");
                                            }
                                        }
                                    }
                                    // Gemeindenummer
    
                                    fillField(item6, "LC1_ColCAdresse1", liegenschaftenFreeElement);
                                    fillField(item6, "LC1_ColCAdresse2", liegenschaftenFreeElement);
                                    fillField(item6, "LC1_ColNLiegArt", liegenschaftenFreeElement);
                                    fillField(item6, "LC1_ColDKauf", liegenschaftenFreeElement);
                                    fillField(item6, "LC1_ColNBaujahr", liegenschaftenFreeElement);
                                    fillField(item6, "LC1_ColNAnzZimmer", liegenschaftenFreeElement);
                                    fillField(item6, "LC1_ColNFlaeche", liegenschaftenFreeElement);
    
                                    // The three rent columns are copied only for the secondary
                                    // role.
                                    if (context.isSecondary()) {
                                        fillField(item6, "LC1_ColNBruttomietwertPrivat", liegenschaftenFreeElement);
                                        fillField(item6, "LC1_ColNMietenGeschaeft", liegenschaftenFreeElement);
                                        fillField(item6, "LC1_ColNMietenPachtzinsen", liegenschaftenFreeElement);
                                    }
                                }
                            }
                        }
                    }
                }
            }
    
            // Wohnsitzkanton fest auf VS setzen
            fillField(null, "VS", target, "WA1_CWohnsitzKt1");
    
            // The TransferProcessor pass over the same source and target runs after the fixed
            // canton and the tables above, and before WA1_TblKollektiv,
            // UE1_TblUnverteilteErbschaften and the flag below. Where it writes the same targets,
            // moving it changes which value survives. A ValueCollector is registered as its
            // listener before process is called.
            if (node != null) {
                TransferProcessor fillBook = new TransferProcessor();
    
                ValueCollector valueCollector = new ValueCollector();
                fillBook.addListener(valueCollector);
    
                fillBook.process(node, target);
            }
    
            // WA1_TblKollektiv
            temp6 = ElementLookup.findElement(node, "Table", "WA1_TblKollektiv");
            item6 = null;
            TableElement tblKollektiv = (TableElement) target.getElement("WA1_TblKollektiv");
            int kollektivRow = 0;
            TableRow kollektivRowElement = null;
            if (temp6 != null && tblKollektiv != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // WA1_TblKollektiv rows copy a single text column.
                            kollektivRowElement = tblKollektiv.getRow(kollektivRow++, true);
                            if (kollektivRowElement != null) {
                                fillField(item6, "WA1_ColCKollektiv", kollektivRowElement);
                            }
                        }
                    }
                }
            }
    
            // UE1_TblUnverteilteErbschaften
            temp6 = ElementLookup.findElement(node, "Table", "UE1_TblUnverteilteErbschaften");
            item6 = null;
            TableElement tblErbsch = (TableElement) target.getElement("UE1_TblUnverteilteErbschaften");
            int eRow = 0;
            TableRow erbRowElement = null;
            if (temp6 != null && tblErbsch != null) {
                NodeList list6 = temp6.getChildNodes();
                if (list6 != null) {
                    for (int i = 0; i < list6.getLength(); i++) {
                        item6 = list6.item(i);
                        if (item6 != null && "Row".equals(item6.getNodeName())) {
                            // UE1 rows copy ten columns, including both the numeric and the text
                            // canton columns.
                            erbRowElement = tblErbsch.getRow(eRow++, true);
                            if (erbRowElement != null) {
                                fillField(item6, "UE1_ColCName1", erbRowElement);
                                fillField(item6, "UE1_ColCName2", erbRowElement);
                                fillField(item6, "UE1_ColDGebDat", erbRowElement);
                                fillField(item6, "UE1_ColCAdresse1", erbRowElement);
                                fillField(item6, "UE1_ColCAdresse2", erbRowElement);
                                fillField(item6, "UE1_ColCPlz", erbRowElement);
                                fillField(item6, "UE1_ColNKanton", erbRowElement);
                                fillField(item6, "UE1_ColCKanton", erbRowElement);
                                fillField(item6, "UE1_ColNAnteilAusland", erbRowElement);
                                fillField(item6, "UE1_ColNAnteilCH", erbRowElement);
                            }
                        }
                    }
                }
            }
    
            // Set only after all copying, through the ValueSetter rather than directly on the
            // target tree.
            helper.setValue("MDT_BUebernommen", new Double(1));
    
            // Runs last so that values from every earlier step, the transfer pass included, are
            // checked.
            clearInvalidValues(target);
        } else {
            retValue = false;
        }
        return retValue;
    }

    /**
     * Builds the scalar mappings for the first loop of fillForm. A one-argument FieldMapping gives
     * only a source name; a two-argument one names source then target, which lets one source feed
     * a differently named target.
     */
    private Vector<FieldMapping> buildFieldList() {
        // The capacity of 300 is only a sizing hint: the list holds fewer entries and would grow
        // if more were added.
        Vector<FieldMapping> map = new Vector<FieldMapping>(300);
        map.add(new FieldMapping("MDT_CSteuerpflNr"));
        map.add(new FieldMapping("MDT_CName"));
        map.add(new FieldMapping("MDT_CVorname"));
        map.add(new FieldMapping("MDT_CStrasse"));
        map.add(new FieldMapping("MDT_CZusatz"));
        map.add(new FieldMapping("MDT_CPlz"));
        map.add(new FieldMapping("MDT_COrt"));
        map.add(new FieldMapping("MDT_CLand"));
        map.add(new FieldMapping("MDT_DGeburtsdatum"));
        map.add(new FieldMapping("MDT_CAhvNrNeu"));
        map.add(new FieldMapping("MDT_NZivilstand"));
        map.add(new FieldMapping("MDT_BKonkubinat"));
        map.add(new FieldMapping("MDT_CTelefonNummer"));
        map.add(new FieldMapping("MDT_CMail"));
    
        map.add(new FieldMapping("MDT_NGemeindeNr"));
        map.add(new FieldMapping("MDT_BMitSaeule2"));
    
        map.add(new FieldMapping("MDT_CNameEhep"));
        map.add(new FieldMapping("MDT_CMaedchenName"));
        map.add(new FieldMapping("MDT_CVornameEhep"));
        map.add(new FieldMapping("MDT_DGeburtsdatumEhep"));
        map.add(new FieldMapping("MDT_CAhvNrEhepNeu"));
        map.add(new FieldMapping("MDT_BMitSaeule2Ehep"));
        map.add(new FieldMapping("MDT_BMitarbeitImBetrieb"));
        // Here the source MDT_CSachbearbeiter is written into a target under another name,
        // MDT_CSachbearbeiterLastYear.
        map.add(new FieldMapping("MDT_CSachbearbeiter", "MDT_CSachbearbeiterLastYear"));
        map.add(new FieldMapping("MDT_NWohnsitzKanton"));
        map.add(new FieldMapping("MDT_CSteuerNummerWohnsitz"));
        map.add(new FieldMapping("MDT_NArt"));
        map.add(new FieldMapping("MDT_DZivilstandAb"));
    
        map.add(new FieldMapping("HB2_CLigInGem1"));
        map.add(new FieldMapping("HB2_CLigInGem2"));
        map.add(new FieldMapping("HB2_NSteWertGebeude1A", "HB2_NSteWertGebeude2A"));
        map.add(new FieldMapping("HB2_NSteWertGebeude1B", "HB2_NSteWertGebeude2B"));
        map.add(new FieldMapping("HB2_NSteWertGueter1A", "HB2_NSteWertGueter2A"));
        map.add(new FieldMapping("HB2_NSteWertGueter1B", "HB2_NSteWertGueter2B"));
    
        map.add(new FieldMapping("HB2_CLigenschaftListe"));
    
        map.add(new FieldMapping("HC1_CIban"));
    
        map.add(new FieldMapping("HC3_CListe"));
        map.add(new FieldMapping("HC3_CListe2"));
        // Each of these HC3 values is listed twice, once with a VorJahr target and once as a
        // one-argument mapping, so one source is processed twice, in that order.
        map.add(new FieldMapping("HC3_NGebaeudeVeraGem", "HC3_NGebaeudeVeraGemVorJahr"));
        map.add(new FieldMapping("HC3_NGebaeudeVeraGem"));
        map.add(new FieldMapping("HC3_NGrundgueterVeraGem", "HC3_NGrundgueterVeraGemVorJahr"));
        map.add(new FieldMapping("HC3_NGrundgueterVeraGem"));
        map.add(new FieldMapping("HC3_NGebaeudeAndereGem", "HC3_NGebaeudeAndereGemVorJahr"));
        map.add(new FieldMapping("HC3_NGebaeudeAndereGem"));
        map.add(new FieldMapping("HC3_NGrundgueterAndereGem", "HC3_NGrundgueterAndereGemVorJahr"));
        map.add(new FieldMapping("HC3_NGrundgueterAndereGem"));
    
        map.add(new FieldMapping("HC3_NBetriebsinventar"));
        map.add(new FieldMapping("HC3_NBetriebsinventarVorJahr"));
        map.add(new FieldMapping("HC3_NAnderesVermVorJahr"));
        map.add(new FieldMapping("HC3_NDiffLieg"));
        map.add(new FieldMapping("HC3_NDiffLiegVorJahr"));
        map.add(new FieldMapping("HC3_NTotDiffLieg"));
        map.add(new FieldMapping("HC3_NSammlungVorJahr"));
        map.add(new FieldMapping("HC3_NPrivatfahrzeugVorJahr"));
    
        map.add(new FieldMapping("HC3_NSteuerwertCH"));
        map.add(new FieldMapping("HC3_NVerkehrswertAus"));
        map.add(new FieldMapping("HC3_CAnderesVermoegenBez"));
        map.add(new FieldMapping("HC3_CAndereSchuldenBez"));
        map.add(new FieldMapping("HC3_NTotAndereSchuld"));
        map.add(new FieldMapping("HC3_NTotSonderabzug"));
        map.add(new FieldMapping("HC3_NAntKolKom"));
        map.add(new FieldMapping("HC3_NAntKolKomVorJahr"));
    
        map.add(new FieldMapping("HA1_CHauptberuf"));
        map.add(new FieldMapping("HA1_CHauptberufEhep"));
        map.add(new FieldMapping("HA1_CHauptberufKategorie"));
        map.add(new FieldMapping("HA1_CHauptberufEhepKategorie"));
        map.add(new FieldMapping("HA1_CNebenberuf1"));
        map.add(new FieldMapping("HA1_CNebenberuf1Ehep"));
        map.add(new FieldMapping("HA1_CNebenberuf1Kategorie"));
        map.add(new FieldMapping("HA1_CNebenberuf1EhepKategorie"));
    
        // Erwerbsstatus
        map.add(new FieldMapping("HA1_BStatusAngestellter"));
        map.add(new FieldMapping("HA1_BStatusAngestellterEhep"));
        map.add(new FieldMapping("HA1_BStatusKeinErwerb"));
        map.add(new FieldMapping("HA1_BStatusKeinErwerbEhep"));
        map.add(new FieldMapping("HA1_BStatusLandwirt"));
        map.add(new FieldMapping("HA1_BStatusLandwirtEhep"));
        map.add(new FieldMapping("HA1_BStatusLehrling"));
        map.add(new FieldMapping("HA1_BStatusLehrlingEhep"));
        map.add(new FieldMapping("HA1_BStatusLohnbezueger"));
        map.add(new FieldMapping("HA1_BStatusLohnbezuegerEhep"));
        map.add(new FieldMapping("HA1_BStatusRentner"));
        map.add(new FieldMapping("HA1_BStatusRentnerEhep"));
        map.add(new FieldMapping("HA1_BStatusSelbstaendig"));
        map.add(new FieldMapping("HA1_BStatusSelbstaendigEhep"));
        map.add(new FieldMapping("HA1_BStatusStudent"));
        map.add(new FieldMapping("HA1_BStatusStudentEhep"));
        map.add(new FieldMapping("HA1_BStatusVersicherungsAgent"));
        map.add(new FieldMapping("HA1_BStatusVersicherungsAgentEhep"));
    
        //Unterstuetzte Personen
        map.add(new FieldMapping("HA1_BUntPersWohnBeiAllein1"));
        map.add(new FieldMapping("HA1_BUntPersWohnBeiAllein2"));
    
        map.add(new FieldMapping("HA1_CKonkubinatName"));
        map.add(new FieldMapping("HA1_CKonkubinatVorname"));
        map.add(new FieldMapping("HA1_CStPflNrKonkubine"));
        map.add(new FieldMapping("HA1_DKonkubinatDatum"));
        map.add(new FieldMapping("HA1_CStPflAHVNrKonkubine"));
    
        map.add(new FieldMapping("HA2_NAnzahlBetten"));
    
        map.add(new FieldMapping("HA3_CSaeule3a"));
        map.add(new FieldMapping("HA3_CSaeule3aEhep"));
    
        //Liegenschaften Gewn. Betrieb / Gud. Betrieb / Priv. Gebaeude / Priv. Gudstuecke
        map.add(new FieldMapping("HA4_NBetrGebGem", "HA4_NBetrGebGemVJ"));
        // The HA4 values follow the same pattern as HC3: each is mapped once into its VJ target
        // and again further down as a one-argument mapping.
        map.add(new FieldMapping("HA4_NBetrGuetGem", "HA4_NBetrGuetGemVJ"));
        map.add(new FieldMapping("HA4_NBetrGebKt", "HA4_NBetrGebKtVJ"));
        map.add(new FieldMapping("HA4_NBetrGuetKt", "HA4_NBetrGuetKtVJ"));
        map.add(new FieldMapping("HA4_NPrivGebGem", "HA4_NPrivGebGemVJ"));
        map.add(new FieldMapping("HA4_NPrivGuetGem", "HA4_NPrivGuetGemVJ"));
        map.add(new FieldMapping("HA4_NPrivGebKt", "HA4_NPrivGebKtVJ"));
        map.add(new FieldMapping("HA4_NPrivGuetKt", "HA4_NPrivGuetKtVJ"));
        map.add(new FieldMapping("HA4_NBetrGebGem"));
        map.add(new FieldMapping("HA4_NBetrGuetGem"));
        map.add(new FieldMapping("HA4_NBetrGebKt"));
        map.add(new FieldMapping("HA4_NBetrGuetKt"));
        map.add(new FieldMapping("HA4_NPrivGebGem"));
        map.add(new FieldMapping("HA4_NPrivGuetGem"));
        map.add(new FieldMapping("HA4_NPrivGebKt"));
        map.add(new FieldMapping("HA4_NPrivGuetKt"));
    
        map.add(new FieldMapping("HA4_CKoll1"));
    
        //Kontodaten
        map.add(new FieldMapping("HA1_CBankIBAN"));
        map.add(new FieldMapping("HA1_CKontoinhaber"));
    
        //KA2 Rebbauflaechen
        map.add(new FieldMapping("KA2_NRebBauEigeneAnz"));
        map.add(new FieldMapping("KA2_NRebbauGemietetAnz"));
    
    
        // WA1_CWohnsitz2 is read into the target WA1_CWohnsitz1.
        map.add(new FieldMapping("WA1_CWohnsitz2", "WA1_CWohnsitz1"));
    
        map.add(new FieldMapping("VV1_CWeitAktiven1"));
        map.add(new FieldMapping("VV1_CWeitAktiven2"));
        map.add(new FieldMapping("VV1_CWeitPassiven1"));
        map.add(new FieldMapping("VV1_CWeitPassiven2"));
        map.add(new FieldMapping("VV1_CAbzuege1"));
        map.add(new FieldMapping("VV1_CAbzuege2"));
        map.add(new FieldMapping("VV1_CAufrechn1"));
        map.add(new FieldMapping("VV1_CAufrechn2"));
        map.add(new FieldMapping("VV1_CAufwend1"));
        map.add(new FieldMapping("VV1_CAufwend2"));
        map.add(new FieldMapping("VV1_CAufwend3"));
        map.add(new FieldMapping("VV1_CWeitAufrechn1"));
        map.add(new FieldMapping("VV1_CWeitAufrechn2"));
    
    
        //Rekapitualtionstabellen
        //Rekapitulation Einkommen
        //Rekapitulation Einkommen Spalte Einkommen
        map.add(new FieldMapping("RK1_NEK_SE", "RK1_NEK_SE_VJ"));
        // Every RK1 and RK2 entry from here on maps a source into a target with the same name plus
        // a _VJ suffix.
        map.add(new FieldMapping("RK1_NEK_Koll", "RK1_NEK_Koll_VJ"));
        map.add(new FieldMapping("RK1_NEK_LA", "RK1_NEK_LA_VJ"));
        map.add(new FieldMapping("RK1_NEK_UE", "RK1_NEK_UE_VJ"));
        map.add(new FieldMapping("RK1_NEK_SN", "RK1_NEK_SN_VJ"));
        map.add(new FieldMapping("RK1_NEK_UN", "RK1_NEK_UN_VJ"));
        map.add(new FieldMapping("RK1_NEK_MV", "RK1_NEK_MV_VJ"));
        map.add(new FieldMapping("RK1_Total_Einkommen", "RK1_Total_Einkommen_VJ"));
    
        //Rekapitulation Einkommen Spalte Renten / AE
        map.add(new FieldMapping("RK1_NRP_AHV", "RK1_NRP_AHV_VJ"));
        map.add(new FieldMapping("RK1_NRP_Ren", "RK1_NRP_Ren_VJ"));
        map.add(new FieldMapping("RK1_NRP_ErwAus", "RK1_NRP_ErwAus_VJ"));
        map.add(new FieldMapping("RK1_NRP_Andere", "RK1_NRP_Andere_VJ"));
    
        //Rekapitulation Einkommen Spalte Andere Einkuenfte
        map.add(new FieldMapping("RK1_NAE_Lieg", "RK1_NAE_Lieg_VJ"));
        map.add(new FieldMapping("RK1_NAE_ErtBew", "RK1_NAE_ErtBew_VJ"));
        map.add(new FieldMapping("RK1_NAE_UnvErb", "RK1_NAE_UnvErb_VJ"));
        map.add(new FieldMapping("RK1_NAE_UntBei", "RK1_NAE_UntBei_VJ"));
        map.add(new FieldMapping("RK1_NAE_SonstEin", "RK1_NAE_SonstEin_VJ"));
    
        //Rekapitulation Einkommen Spalte Schuldzinsen
        map.add(new FieldMapping("RK1_NABZ_Szins", "RK1_NABZ_Szins_VJ"));
    
        //Rekapitulation Einkommen Spalte Berufsauslagen
        map.add(new FieldMapping("RK1_NABZ_Aufw", "RK1_NABZ_Aufw_VJ"));
        map.add(new FieldMapping("RK1_NABZ_Beruf", "RK1_NABZ_Beruf_VJ"));
        map.add(new FieldMapping("RK1_NABZ_Sonst", "RK1_NABZ_Sonst_VJ"));
    
        //Rekapitulation Einkommen Spalte Beitraege
        map.add(new FieldMapping("RK1_NABZ_BeitEin", "RK1_NABZ_BeitEin_VJ"));
        map.add(new FieldMapping("RK1_NABZ_BeitSelbst", "RK1_NABZ_BeitSelbst_VJ"));
    
        //Rekapitulation Einkommen Total
        map.add(new FieldMapping("RK1_Total_Abzuege", "RK1_Total_Abzuege_VJ"));
        map.add(new FieldMapping("RK1_Total_Reineinkommen", "RK1_Total_Reineinkommen_VJ"));
    
        //Rekapitulation Sozialen Abzuege Spalte Einkommen
        map.add(new FieldMapping("RK1_NPABZ_Kinder", "RK1_NPABZ_Kinder_VJ"));
        map.add(new FieldMapping("RK1_NPABZ_ZweiVer", "RK1_NPABZ_ZweiVer_VJ"));
        map.add(new FieldMapping("RK1_NPABZ_AufRenten", "RK1_NPABZ_AufRenten_VJ"));
        map.add(new FieldMapping("RK1_NPABZ_BezUnterh", "RK1_NPABZ_BezUnterh_VJ"));
        map.add(new FieldMapping("RK1_NPABZ_Liqui", "RK1_NPABZ_Liqui_VJ"));
    
        //Rekapitulation Sozialen Abzuege Spalte häuslichen Arbeiten [Rubrik 12-31]
        map.add(new FieldMapping("RK1_NPABZ_Rubrik1230", "RK1_NPABZ_Rubrik1230_VJ"));
    
        //Rekapitulation Sozialen Abzuege Spalte Krankenkasse-Praemie
        map.add(new FieldMapping("RK1_NPABZ_Praem", "RK1_NPABZ_Praem_VJ"));
        map.add(new FieldMapping("RK1_NPABZ_Krank", "RK1_NPABZ_Krank_VJ"));
    
        //Rekapitulation Sozialen Abzuege Spalte AHV Beitraege
        map.add(new FieldMapping("RK1_NPABZ_AbzAHV", "RK1_NPABZ_AbzAHV_VJ"));
        map.add(new FieldMapping("RK1_NPABZ_FreiZu", "RK1_NPABZ_FreiZu_VJ"));
    
    
        //Rekapitulation Sozialen Abzuege, weitere Spalten
        map.add(new FieldMapping("RK1_NPABZ_EinKLehr", "RK1_NPABZ_EinKLehr_VJ"));
        map.add(new FieldMapping("RK1_NPABZ_EinAusKant", "RK1_NPABZ_EinAusKant_VJ"));
        map.add(new FieldMapping("RK1_NPABZ_AusWeiterbildung", "RK1_NPABZ_AusWeiterbildung_VJ"));
        map.add(new FieldMapping("RK1_Total_SBEinkommen", "RK1_Total_SBEinkommen_VJ"));
    
        //Rekapitulation STEUERBARES VERMÖGEN  Aktiven
        map.add(new FieldMapping("RK2_VERA_Betrieb", "RK2_VERA_Betrieb_VJ"));
        map.add(new FieldMapping("RK2_VERA_Privates", "RK2_VERA_Privates_VJ"));
        map.add(new FieldMapping("RK2_VERA_Viehabe", "RK2_VERA_Viehabe_VJ"));
        map.add(new FieldMapping("RK2_VERA_BetriebInv", "RK2_VERA_BetriebInv_VJ"));
        map.add(new FieldMapping("RK2_VERA_KollKom", "RK2_VERA_KollKom_VJ"));
        map.add(new FieldMapping("RK2_VERA_Wert", "RK2_VERA_Wert_VJ"));
        map.add(new FieldMapping("RK2_VERA_Andere", "RK2_VERA_Andere_VJ"));
        map.add(new FieldMapping("RK2_VERA_Lebens", "RK2_VERA_Lebens_VJ"));
        map.add(new FieldMapping("RK2_Total_Aktiven", "RK2_Total_Aktiven_VJ"));
    
        //Rekapitulation STEUERBARES VERMÖGEN  Passiven
        map.add(new FieldMapping("RK2_VERP_SchuldenG", "RK2_VERP_SchuldenG_VJ"));
        map.add(new FieldMapping("RK2_VERP_SchuldenL", "RK2_VERP_SchuldenL_VJ"));
        map.add(new FieldMapping("RK2_VERP_SchuldenP", "RK2_VERP_SchuldenP_VJ"));
        map.add(new FieldMapping("RK2_VERP_SonderAbz", "RK2_VERP_SonderAbz_VJ"));
        map.add(new FieldMapping("RK2_Total_Passiven", "RK2_Total_Passiven_VJ"));
    
        //Rekapitulation steuerbares Reinvermögen
        map.add(new FieldMapping("RK2_Total_STB_ReinVer", "RK2_Total_STB_ReinVer_VJ"));
    
        //Rekapitulation STEUERSATZBESTIMMENDES VERMÖGEN
        map.add(new FieldMapping("RK2_VERM_Kanton", "RK2_VERM_Kanton_VJ"));
        map.add(new FieldMapping("RK2_VERM_Ausland", "RK2_VERM_Ausland_VJ"));
    
        map.add(new FieldMapping("RK2_Total_SatzB_ReinVer", "RK2_Total_SatzB_ReinVer_VJ"));
        map.add(new FieldMapping("RK2_VERA_Lebens", "RK2_VERA_Lebens_VJ"));
    
        return map;
    }

    /**
     * Returns the Value attribute of the first direct child that matches elementId and paramId, or
     * null when none matches. Under DOM rules, getAttribute returns an empty string rather than
     * null when the attribute is absent.
     */
    private String getElementValue(Node node, String elementId, String paramId) {
        Node child = findChildElement(node, elementId, paramId);
        if (child instanceof Element) {
            return ((Element) child).getAttribute("Value");
        }
        return null;
    }

    /**
     * Searches only the direct children of node, in document order, for an Element whose name
     * equals elementId and, when paramId is given, whose ID attribute equals paramId; the first
     * match wins. With paramId null, the first element of that name is returned whatever its ID. A
     * null node or elementId, or no match, returns null.
     */
    private Node findChildElement(Node node, String elementId, String paramId) {
        if (node != null && elementId != null) {
            NodeList list = node.getChildNodes();
            Node item = null;
            for (int i = 0; i < list.getLength(); i++) {
                item = list.item(i);
                if (item instanceof Element && elementId.equals(item.getNodeName())) {
                    if (paramId == null) {
                        return item;
                    } else {
                        if (paramId.equals(((Element) item).getAttribute("ID"))) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the target tree depth first. Tables are traversed through their row iterator and other
     * elements through getChildren(). NumberElements are checked but not descended into.
     */
    private void clearInvalidValues(FormElement parent) {
        FormElement current = null;
        Iterator<FormElement> children = null;
        if (parent instanceof TableElement) {
            children = ((TableElement) parent).iterator();
        } else {
            children = parent.getChildren().values().iterator();
        }
        while (children.hasNext()) {
            current = children.next();
            if (current instanceof NumberElement) {
                // Only elements already marked valid and holding a value are checked; empty or
                // invalid ones are left alone.
                if (((NumberElement) current).isValid() && current.getObjectValue() != null) {
                    try {
                        Object value = current.getObjectValue();
                        ValueHolder h = new ValueHolder(value);
                        // validate receives the value wrapped in a ValueHolder. A false result
                        // clears the element. A true result clears it only if the holder no longer
                        // holds the same object, compared by reference, so an equal but newly
                        // created value still counts as changed.
                        if (((NumberElement) current).validate(h)) {
                            // the validator replaced the value: discard it
                            if (h.getValue() != value) {
                                current.setObjectValue(null);
                                ((NumberElement) current).resetValue();
                            }
                        } else {
                            // Clearing both sets the object value to null and resets the
                            // NumberElement.
                            current.setObjectValue(null);
                            ((NumberElement) current).resetValue();
                        }
                    } catch (Exception e) {
                        // Any exception from the check is printed to standard output, the element
                        // keeps its value, and the walk continues with the next child.
                        System.out.println("-Test: Exception: " + e.getMessage());
                    }
                }
                // A NumberElement is a leaf for this walk, so recursion stops here.
                continue;
            } else if (current instanceof TableElement) {
                // Tables with these four names are skipped together with all their rows, so their
                // number values are never checked.
                if ("WV0_TblWertschriften".equals(current.getName()) ||
                        "WC0_TblWertschriften".equals(current.getName()) ||
                        "WV0_TblWertschriftenPrt".equals(current.getName()) ||
                        "WC0_TblWertschriftenPrt".equals(current.getName())) {
                    continue;
                }
            }
            // Everything else, including other tables and the rows their iterators return, is
            // walked recursively.
            clearInvalidValues(current);
        }
    }

    /**
     * Translates a number through valueMap by its integer part, so 1234.9 becomes the key "1234".
     * A missing key returns 0, which both callers treat as no result.
     */
    private double lookupValue(double gemid) {
        double st = 0;
        // The map is created on the first call, and this method only reads from it.
        if (valueMap == null) {
            valueMap = new HashMap<String, String>();
        }
        if (valueMap.containsKey(String.valueOf((int) gemid))) {
            // The stored string is parsed back into a double before it is returned.
            st = Double.valueOf(valueMap.get(String.valueOf((int) gemid)));
        }
        return st;
    }

    /**
     * Reports whether the numeric value of a string equals the non-zero code of any LookupValue in
     * the global Catalog entries. For example, "12" matches an entry whose code is 12, while "0"
     * never matches because zero codes are excluded. A null value or a null catalog returns false.
     */
    private boolean containsAmount(String value) {

        boolean result = false;
        // The catalog is fetched afresh on each call, so every table row that reaches this method
        // scans the whole list again.
        EntryList controls = ch.talterio.base.Catalog.getEntries();

        if (controls != null && value != null) {
            for (int i = 0; i < controls.size(); i++) {
                Entry topic = (Entry) controls.get(i);
                if (topic != null) {
                    LookupValue amount = (LookupValue) topic.getValue();
                    // Double.valueOf(value) is evaluated for each entry. A non-numeric string
                    // makes it throw NumberFormatException, which propagates out of this method
                    // and out of fillForm.
                    if (amount != null && amount.getCode() != 0 && amount.getCode() == Double.valueOf(value)) {
                        return true;
                    }

                }
            }
        }
        // Reached only when no entry matched, or when the value or catalog was null.
        return result;

    }
}

/*
 * Rolls a previous year's tax return forward: it copies the data held as an XML DOM in a
 * MandantRow's FormData into the "StaticElements" part of a new form container and moves the
 * business year on by one year. fill is the entry point and returns early, leaving the form
 * untouched, when there is no root node. Otherwise it copies the scalar fields named by
 * buildElementList and shifts the dates and the year, then fills each table row by row from the
 * matching data rows, and last sets display defaults. The table fillers share the staticElements,
 * data and form fields set in the constructor. Each one decides whether to run from the single
 * data type (11 to 15) or from a flag on the row, and counts its target rows from zero on its own.
 */
package ch.talterio.jastine.pub.gr.importer;

import ch.talterio.jastine.elements.AttachmentRef;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.elements.ElementList;
import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jastine.report.ReportWriter;
import ch.talterio.jastine.pub.gr.importer.data.FieldDescriptor;
import ch.talterio.jastine.pub.gr.importer.data.FormData;
import ch.talterio.jastine.pub.gr.importer.data.XmlUtil;
import ch.talterio.jastine.pub.gr.jur.model.StaticElementAccessor;
import ch.talterio.jastine.pub.gr.jur.perueb.MandantRow;
import java.util.Calendar;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * Utility Klasse zum Befüllen des Steuerformulars. Die XML Daten
 * werden dazu aus der <code>FormData</code> Repräsentation ausgelesen und in
 * den passenden Feldern des Containers abgelegt. <code>StaticElementAccessor
 * </code> dient als Wrapper zum einfachen Lesen und Schreiben von Werten
 * direkt im Formular.
 *
 */
public class TaxFormFiller extends AbstractXmlImporter {
    /**
     * Source row; fill and buildElementList ask it for its FormData again instead of using the
     * data field.
     */
    private MandantRow form;
    private FormData data;
    /**
     * Typed accessor over the whole container, used for the MDT_ scalar reads and writes in
     * fillStaticElements and setDisplayDefaults; the table fillers go through staticElements
     * instead.
     */
    private StaticElementAccessor valueStore;
    private ElementContainer container;
    /**
     * Every field and table lookup by name in this class goes through this element, which is
     * fetched once in the constructor.
     */
    private ContainerElement staticElements;
    /**
     * Root of the FormData taken at construction; fillStaticElements reads its DataElement values
     * from here.
     */
    private Node rootNode;

    /**
     * Both flags start true and no method in this class assigns them, so isValid returns true as
     * the class stands.
     */
    private boolean complete = true;
    private boolean ready = true;

    private int count;

    /**
     * Constructor für die FormFiller Klasse.
     * @param form Die Mandantenzeile mit den Formulardaten
     * @param container Das zu befuellende TaxForm
     */
    public TaxFormFiller(final MandantRow form, ElementContainer container) {
        this.form = form;
        // The FormData is read from the row once here; the table fillers use this reference for
        // getType, getRows and getChildRows.
        this.data = form.getFormData();
        this.valueStore = new StaticElementAccessor(container);
        this.container = container;
        this.staticElements = container.getElement("StaticElements");
        rootNode = data.getRootNode();
        count = container.getChildren().size();
    }

    /**
     * Befüllt das Formular aus der internen Repräsentation des <code>
     * FormData</code> Objekts.
     * @return <code>true</code>, falls Formulardaten vorhanden sind, <code>
     * false</code> wenn keine Daten zum Befüllen vorliegen.
     */
    public boolean fill() {
        boolean result = true;
        Node node = form.getFormData().getRootNode();
        // A null root means there is no previous data, so nothing is written and false is
        // returned.
        if ((node != null)) {
            // Static fields go first and setDisplayDefaults goes last, because the display name is
            // read from MDT_CFirmaGenaueBezeichnung1, which fillStaticElements has just copied.
            fillStaticElements();
            fillTables(node);
            setDisplayDefaults();
        } else {
            result = false;
        }
        return result;
    }

    private void clearElement(String elemetName) {
        FieldElement field = (FieldElement)staticElements.getElement(elemetName);
        field.clear();
    }
    /**
     * Befuellt die Statischen Feldelemente gemass Definition in
     * <code>buildElementList</code>
     *
     */
    private void fillStaticElements() {
        ArrayList listElements = buildElementList();
        for (Iterator iter = listElements.iterator(); iter.hasNext();) {
            FieldDescriptor element = (FieldDescriptor) iter.next();
            // The value is looked up under DataElement nodes by the descriptor's source name; null
            // means the data has no such entry, and the form field then keeps whatever value it
            // had.
            String value = XmlUtil.getValue(rootNode, "DataElement",
                                        element.getSourceName());
            if ( value != null ) {
                FieldElement field =
                    (FieldElement)staticElements.getElement(element.getTargetName());
                // A target name the container does not know is skipped silently rather than
                // failing the import.
                if (field != null) {
                    field.setValue(value);
                }
            }
        }
        // move the business year and the year forward by one
        Calendar startDate =
            (Calendar) valueStore.getValueObject("MDT_DGeschaeftsjahrBeginn");
        // This runs after the copy loop, so the shift applies to the imported start date. Field 1
        // of Calendar.add is Calendar.YEAR, so one year is added.
        startDate.add(1, 1);
        valueStore.setValue("MDT_DGeschaeftsjahrBeginn",
                            startDate.getTime());
        Calendar endDate =
            (Calendar) valueStore.getValueObject("MDT_DGeschaeftsjahrEnde");
        // The old end date is saved into the Perueb field before it is moved on. Moving the add
        // above this call would store the new end instead of the previous one.
        valueStore.setValue("MDT_DGeschaeftsjahrEndePerueb",
                            endDate.getTime());
        endDate.add(1, 1);
        valueStore.setValue("MDT_DGeschaeftsjahrEnde",
                            endDate.getTime());
        // The year is read after the copy, so an imported year N is stored back as N + 1.
        int start = valueStore.getInt("MDT_NJahr");
        valueStore.setValue("MDT_NJahr", new Integer(start + 1));
    }

    /**
     * Each filler writes to its own tables. The type-gated fillers (11, 12, 13, 14, 15) each
     * compare the one data.getType() value to a different number, so at most one of them runs per
     * call.
     */
    private void fillTables(final Node formDataNode) {
        fillLossesType11();
        fillBusinessesType12();
        fillLossesType13();
        fillBusinessesType14();
        fillShareholders();
        fillCertificates();
        // The debug export is handed staticElements at the point where the losses, business,
        // shareholder and certificate tables are written and the debt, property and later tables
        // are not.
        exportDebug(formDataNode);
        fillDebts();
        fillProperties();
        fillParticipations();
        fillDepreciationAndProvisions();
        fillTaxApportionment();
        fillLicenceFees();
    }

    private void exportDebug(Node formDataNode) {
        // Runs only for extended forms and a non-null node, and processes it with a NodeProcessor.
        if (form.isExtended() && formDataNode != null) {
            ReportWriter writer = new ReportWriter();
            writer.setProcessor(new NodeProcessor());
            writer.write(formDataNode, staticElements);
        }
    }

    /**
     * Liefert <code>true</code>, falls das Ausfuellen des Formulars
     * fehlerlos verlief. Falls dieser Test mit <code>false</code>
     * antwortet, sollten die Daten nicht als Dokument angehaengt werden.
     */
    public boolean isValid() {
        // Callers check this after fill to decide whether the result may be attached as a
        // document.
        return complete && ready;
    }


    private void fillBusinessesType12() {
        // Only for data type 12. Data row i goes to table row i, so three business nodes fill rows
        // 0, 1 and 2.
        if (data.getType() == 12) {
            int index =0;
            ElementList businessList =
                (ElementList)staticElements.getElement("HB1_TblGeschaeftsbetriebe");
            Iterator iter =
                data.getRows("HB1_TblGeschaeftsbetriebe");
            while ( iter.hasNext() ) {
                Node businessNode = (Node) iter.next();
                AttachmentRef ref = businessList.getRow(index++, true);
                writeFieldOrDefault(businessNode, ref,"HB1_ColCStandortPLZ");
                writeFieldOrDefault(businessNode, ref,"HB1_ColCStandort");
                writeFieldOrDefault(businessNode, ref, "HB1_ColBGeschaeftsbetrieb");
                writeFieldOrDefault(businessNode, ref,"HB1_ColBLiegenschaft");
            }
        }
    }

    private void fillLicenceFees() {
        // Licence fees are copied only when the row is marked extended.
        if (form.isExtended()) {
            int index = 0;
            ElementList feesList = (ElementList) staticElements.getElement("WE1_TblLizenzgebuehren");
            Iterator iter = data.getRows("WE1_TblLizenzgebuehren");
            while (iter.hasNext()) {
                Node currentNode = (Node) iter.next();
                AttachmentRef ref = feesList.getRow(index++, true);
                writeFieldOrDefault(currentNode, ref,
                                                "WE1_ColCBezeichnung");
                writeFieldOrDefault(currentNode, ref,
                                                "WE1_ColNStaat");
            }
        }
    }
    /**
     * Runs for every form. Rows flagged as filled automatically are left out, and index advances
     * only for rows actually written.
     */
    private void fillTaxApportionment() {
        int index = 0;
        ElementList apportionmentList =
            (ElementList) staticElements.getElement("KB1_TblSteuerausscheidung");
        Iterator iter = data.getRows("KB1_TblSteuerausscheidung");
        while ( iter.hasNext() ) {
            Node apportionmentNode = (Node) iter.next();
            if (XmlUtil.getBoolean(apportionmentNode, "DataElement",
                                                 "KB1_BFilledAutomatic")) {
                // Skipping before getRow keeps the written rows contiguous: for nodes auto,
                // manual, manual, the two manual ones land in rows 0 and 1.
                continue;
            }
            AttachmentRef ref = apportionmentList.getRow(index++, true);
            writeFieldOrDefault(apportionmentNode, ref,"KB1_ColNKanton");
            writeFieldOrDefault(apportionmentNode, ref,"KB1_ColCPlz");
            writeFieldOrDefault(apportionmentNode,ref,"KB1_ColCOrt2");
        }
    }

    private void fillDepreciationAndProvisions() {
        // Both the depreciation and the provision tables depend on this one flag.
        if (form.hasDepreciations()) {
            int index = 0;
            ElementList depreciations =
                (ElementList) staticElements.getElement("KA1_TblAbschreibungen");
            Iterator iter = data.getRows("KA1_TblAbschreibungen");
            while (iter.hasNext()) {
                Node node = (Node) iter.next();
                AttachmentRef ref = depreciations.getRow(index++, true);
                writeFieldOrDefault(node, ref,"KA1_ColCSpalteA");
                // Unlike the single-name calls, writeField is given a data name and a different
                // form column name: the node's BilanzwertEnde name is paired with the row's
                // BilanzwertBeginn column.
                writeField(node, "KA1_ColNBilanzwertEnde", ref, "KA1_ColNBilanzwertBeginn");
            }
            // The counter is reset because the provisions table numbers its rows from zero
            // independently of the depreciations table.
            index = 0;
            ElementList provisions =
                (ElementList) staticElements.getElement("KA2_TblRueckstellungen");
            iter = data.getRows("KA2_TblRueckstellungen");
            while (iter.hasNext()) {
                Node node = (Node) iter.next();
                AttachmentRef ref = provisions.getRow(index++, true);
                writeField(node, "KA2_ColNBilanzwertEnde",
                           ref,
                           "KA2_ColNBilanzwertBeginn");
                writeFieldOrDefault(node, ref,"KA2_ColCBez1");
                writeFieldOrDefault(node, ref,"KA2_ColCBez2");
            }
        }
    }

    /**
     * Runs for every form, with one table row per participation node in data order.
     */
    private void fillParticipations() {
        int index = 0;
        ElementList participations =
            (ElementList) staticElements.getElement("GF1_TblBeteiligungen");
        Iterator iter = data.getRows("GF1_TblBeteiligungen");
        while (iter.hasNext()) {
            Node node = (Node) iter.next();
            AttachmentRef ref = participations.getRow(index++, true);
            writeFieldOrDefault(node, ref,"GF1_ColNSpalteAAnz");
            writeFieldOrDefault(node, ref,"GF1_ColNSpalteAArt");
            writeFieldOrDefault(node, ref,"GF1_ColCSpalteB");
            writeFieldOrDefault(node, ref,"GF1_ColNSpalteC");
            writeFieldOrDefault(node, ref,"GF1_ColNSpalteD");
            writeFieldOrDefault(node, ref,"GF1_ColNSpalteG");
            writeFieldOrDefault(node, ref,"GF1_ColDSpalteI");
            // Here too the data name (GF1_ColNSpalteO) and the form column name (GF1_ColNSpalteL)
            // differ.
            writeField(node, "GF1_ColNSpalteO", ref, "GF1_ColNSpalteL");
        }
    }

    private void fillProperties() {
        // Property rows are copied only when the row reports properties; each node fills ten
        // columns of one table row.
        if ( form.hasProperties() ) {
            int index = 0;
            ElementList properties =
                (ElementList) staticElements.getElement("LA1_TblLiegenschaften");
            Iterator iter = data.getRows("LA1_TblLiegenschaften");
            while (iter.hasNext()) {
                Node node = (Node) iter.next();
                AttachmentRef ref = properties.getRow(index++, true);
                writeFieldOrDefault(node, ref,"LA1_ColNKanton");
                writeFieldOrDefault(node, ref,"LA1_ColCPlz");
                writeFieldOrDefault(node, ref,"LA1_ColCOrt");
                writeFieldOrDefault(node, ref,"LA1_ColCStrasseNr");
                writeFieldOrDefault(node, ref,"LA1_ColCParzelleNr");
                writeFieldOrDefault(node, ref,"LA1_ColNJahr");
                writeFieldOrDefault(node, ref,"LA1_ColNArt");
                writeFieldOrDefault(node, ref,"LA1_ColNFlaeche");
                writeFieldOrDefault(node, ref,"LA1_ColNTyp");
                writeFieldOrDefault(node, ref,"LA1_ColNVermSteuerwert");
            }
        }
    }

    private void fillDebts() {
        // Both debt tables (A and B) depend on this one flag.
        if (form.hasDebts()) {
            int index = 0;
            ElementList liabilitiesA =
                (ElementList) staticElements.getElement("SA1_TblSchuldenA");
            Iterator iter = data.getRows("SA1_TblSchuldenA");
            while (iter.hasNext()) {
                Node node = (Node) iter.next();
                AttachmentRef ref = liabilitiesA.getRow(index++, true);
                writeFieldOrDefault(node, ref, "SA1_ColCAName1");
                writeFieldOrDefault(node, ref, "SA1_ColCAName2");
                writeFieldOrDefault(node, ref, "SA1_ColNACode");
                writeFieldOrDefault(node, ref, "SA1_ColCASicherheit1");
                writeFieldOrDefault(node, ref, "SA1_ColCASicherheit2");
            }
            // Table B numbers its rows from zero on its own, so the shared counter starts over.
            index = 0;
            ElementList liabilitiesB =
                (ElementList) staticElements.getElement("SA1_TblSchuldenB");
            iter = data.getRows("SA1_TblSchuldenB");
            while (iter.hasNext()) {
                Node node = (Node) iter.next();
                AttachmentRef ref = liabilitiesB.getRow(index++, true);
                writeFieldOrDefault(node, ref, "SA1_ColCBName1");
                writeFieldOrDefault(node, ref, "SA1_ColCBName2");
                writeFieldOrDefault(node, ref, "SA1_ColNBCode");
                writeFieldOrDefault(node, ref, "SA1_ColCBSicherheit1");
                writeFieldOrDefault(node, ref, "SA1_ColCBSicherheit2");
            }
        }
    }

    private void fillBusinessesType14() {
        if (data.getType() == 14) {
            int index =0;
            ElementList businessList =
                (ElementList)staticElements.getElement("HD1_TblGeschaeftsbetriebe");
            Iterator iter =
                data.getRows("HD1_TblGeschaeftsbetriebe");
            while ( iter.hasNext() ) {
                Node businessNode = (Node) iter.next();
                AttachmentRef ref = businessList.getRow(index++, true);
                writeFieldOrDefault(businessNode, ref,"HD1_ColCStandortPLZ");
                writeFieldOrDefault(businessNode, ref,"HD1_ColCStandort");
                writeFieldOrDefault(businessNode, ref,"HD1_ColBGeschaeftsbetrieb");
                writeFieldOrDefault(businessNode, ref,"HD1_ColBLiegenschaft");
            }
        }
    }

    private void fillShareholders() {
        // Only for data type 15.
        if (data.getType()== 15) {
            int index =0;
            ElementList shareholderList =
                (ElementList)staticElements.getElement("HE1_TblGesellschafter");
            Iterator iter =
                data.getRows("HE1_TblGesellschafter");
            while ( iter.hasNext() ) {
                Node businessNode = (Node) iter.next();
                AttachmentRef ref = shareholderList.getRow(index++, true);
                writeFieldOrDefault(businessNode, ref,"HE1_ColNNr");
                writeFieldOrDefault(businessNode, ref,"HE1_ColCNameAdresse");
                writeFieldOrDefault(businessNode, ref,"HE1_ColNEinkProzent");
                writeFieldOrDefault(businessNode, ref,"HE1_ColNVermProzent");
            }

        }
    }

    /**
     * Runs for every form. Each certificate node gets one table row for its three person columns.
     */
    private void fillCertificates() {
        int index = 0;
        ElementList elementList =
            (ElementList)staticElements.getElement("GE_TblBescheinigung");
        Iterator iter = data.getRows("GE_TblBescheinigung");
        while ( iter.hasNext() ) {
            Node bescheinigung = (Node) iter.next();
            AttachmentRef ref = elementList.getRow(index++, true);
            writeFieldOrDefault(bescheinigung, ref,"GE_ColCAhv");
            writeFieldOrDefault(bescheinigung, ref,"GE_ColCName");
            writeFieldOrDefault(bescheinigung, ref,"GE_ColCVorname");

            // Every detail node of this certificate writes into the same row ref as its parent; no
            // separate row is created per detail.
            Iterator iter2 = data.getChildRows(bescheinigung,"GE1_TblBescheinigungDetail");
            while ( iter2.hasNext() ) {
                Node bescheinigungDet = (Node)iter2.next();
                writeField(bescheinigungDet,
                                "GE1_ColCFunktion", ref,"GE1_ColCFunktion");
                writeField(bescheinigungDet,
                                "GE1_ColCWohnsitz1", ref,"GE1_ColCWohnsitz1");
                writeField(bescheinigungDet,
                                "GE1_ColCWohnsitz2", ref,"GE1_ColCWohnsitz2");
                writeField(bescheinigungDet,
                                "GE1_ColCWohnsitz3", ref,"GE1_ColCWohnsitz3");
                writeField(bescheinigungDet,
                                "GE1_ColCWohnsitz4", ref,"GE1_ColCWohnsitz4");
                writeField(bescheinigungDet,
                                "GE1_ColCWohnsitz5", ref,"GE1_ColCWohnsitz5");
                writeField(bescheinigungDet,
                                "GE1_ColCName2", ref,"GE1_ColCName2");
                writeField(bescheinigungDet,
                               "GE1_ColCVorname2", ref,"GE1_ColCVorname2");
                writeField(bescheinigungDet,
                                "GE1_ColBBeteiligungJa", ref,"GE1_ColBBeteiligungJa");
                writeField(bescheinigungDet,
                                "GE1_ColBBeteiligungNein", ref,"GE1_ColBBeteiligungNein");
                writeField(bescheinigungDet,
                                "GE1_ColNBeteiligung", ref,"GE1_ColNBeteiligung");
                writeField(bescheinigungDet,
                                "GE1_ColNFilledOut", ref,"GE1_ColNFilledOut");
            }
        }
    }

    /**
     * Only for data type 11.
     */
    private void fillLossesType11() {
        /* check if the record contains a Type 11 entry */
        if ( data.getType() == 11 ) {
            int index=0;
            ElementList lossList = (ElementList) staticElements.getElement("HA4_TblVerluste");
            Iterator iter = data.getRows("HA4_TblVerluste");
            // skip the first entry
            if ( iter.hasNext() ) iter.next();
            while ( iter.hasNext() ) {
                Node lossRecord = (Node)iter.next();
                AttachmentRef ref = lossList.getRow(index++, true);
                writeFieldOrDefault(lossRecord, ref, "HA4_ColNKanton");
                writeFieldOrDefault(lossRecord, ref, "HA4_ColNBund");
            }
            // Afterwards index equals the number of rows written, and the rows beyond it are
            // trimmed.
            dropRowsFrom(lossList, index);
        }
    }

    private void fillLossesType13() {
          /* check if the record contains a Type 13 entry */
        if ( data.getType() == 13 ) {
            int index=0;
            ElementList lossList =
                    (ElementList) staticElements.getElement("HC4_TblVerluste");
            // This mirrors fillLossesType11 for type 13, with the HC4 table and columns.
            Iterator iter = data.getRows("HC4_TblVerluste");
            // skip the first entry
            if ( iter.hasNext() ) iter.next();
            while ( iter.hasNext() ) {
                Node lossRecord = (Node)iter.next();
                AttachmentRef ref = lossList.getRow(index++, true);
                writeFieldOrDefault(lossRecord, ref,"HC4_ColNKanton");
                writeFieldOrDefault(lossRecord, ref,"HC4_ColNBund");
            }
            dropRowsFrom(lossList, index);
        }
    }

    /**
     * The table still holds last year's rows (the document was read from last year's data): the
     * rows after those written go.
     */
    private static void dropRowsFrom(ElementList list, int count) {
        // The table keeps max(count, minimum) rows and loses rows from the end. With 5 rows,
        // minimum 2 and count 3, rows 4 and 3 are removed. With count 0 it shrinks only to 2 rows.
        while (list.getRowCount() > Math.max(count, list.getMinimumRowCount())) {
            list.removeRow(list.getRowCount() - 1);
        }
    }

    private void setDisplayDefaults() {
        // The taken-over flag is stored as the number 1, as a Double.
        valueStore.setValue("MDT_BUebernommen", new Double(1));
        valueStore.setValue("MDT_CTaxDisplayName", buildTaxDisplayName());
    }

    /**
     * The list order is the copy order in fillStaticElements. A name listed twice is looked up and
     * written twice, which leaves the same value.
     */
    private ArrayList buildElementList() {
        ArrayList result = new ArrayList();
        int type = form.getFormData().getType();

        result.add(new FieldDescriptor("MDT_NArt"));
        result.add(new FieldDescriptor("MDT_NJahr"));
        result.add(new FieldDescriptor("MDT_DGeschaeftsjahrBeginn"));
        result.add(new FieldDescriptor("MDT_DGeschaeftsjahrEnde"));
        result.add(new FieldDescriptor("MDT_CFirmaGenaueBezeichnung1"));
        result.add(new FieldDescriptor("MDT_CFirmaGenaueBezeichnung2"));
        result.add(new FieldDescriptor("MDT_BZweigniederlassungGR"));
        result.add(new FieldDescriptor("MDT_BZweigniederlassungAndKT"));
        result.add(new FieldDescriptor("MDT_BZweigniederlassungAusland"));
        result.add(new FieldDescriptor("MDT_DGruendung"));
        result.add(new FieldDescriptor("MDT_CRegNr"));
        result.add(new FieldDescriptor("MDT_BImmobilienGesellschaft"));
        result.add(new FieldDescriptor("MDT_CFirmaNr"));
        result.add(new FieldDescriptor("MDT_CNamePostAdr"));
        result.add(new FieldDescriptor("MDT_CNamePostAdr2"));
        result.add(new FieldDescriptor("MDT_CStrassePostAdr"));
        result.add(new FieldDescriptor("MDT_CZusatzPostAdr"));
        result.add(new FieldDescriptor("MDT_CLandPostAdr"));
        result.add(new FieldDescriptor("MDT_CPlzPostAdr"));
        result.add(new FieldDescriptor("MDT_COrtPostAdr"));
        result.add(new FieldDescriptor("MDT_CStrasseHauptsitz"));
        result.add(new FieldDescriptor("MDT_CZusatzHauptsitz"));
        result.add(new FieldDescriptor("MDT_CLandHauptsitz"));
        result.add(new FieldDescriptor("MDT_CPlzHauptsitz"));
        result.add(new FieldDescriptor("MDT_COrtHauptsitz"));
        result.add(new FieldDescriptor("MDT_CKantonHauptsitz"));
        result.add(new FieldDescriptor("MDT_COrganAdresse1"));
        result.add(new FieldDescriptor("MDT_COrganAdresse2"));
        result.add(new FieldDescriptor("MDT_COrganAdresse3"));
        result.add(new FieldDescriptor("MDT_COrganAdresse4"));
        result.add(new FieldDescriptor("MDT_COrganName1"));
        result.add(new FieldDescriptor("MDT_COrganName2"));
        result.add(new FieldDescriptor("MDT_COrganName3"));
        result.add(new FieldDescriptor("MDT_COrganName4"));
        result.add(new FieldDescriptor("MDT_COrganTelefon1"));
        result.add(new FieldDescriptor("MDT_COrganTelefon2"));
        result.add(new FieldDescriptor("MDT_COrganTelefon3"));
        result.add(new FieldDescriptor("MDT_COrganTelefon4"));
        result.add(new FieldDescriptor("MDT_COrganEmail1"));
        result.add(new FieldDescriptor("MDT_COrganEmail2"));
        result.add(new FieldDescriptor("MDT_COrganEmail3"));
        result.add(new FieldDescriptor("MDT_COrganEmail4"));
        result.add(new FieldDescriptor("MDT_BKoerperschaft"));
        result.add(new FieldDescriptor("MDT_BZweigniederlassungGR"));
        result.add(new FieldDescriptor("MDT_BZweigniederlassungAndKT"));
        result.add(new FieldDescriptor("MDT_BZweigniederlassungAusland"));
        result.add(new FieldDescriptor("MDT_BPasswort"));
        result.add(new FieldDescriptor("MDT_BRueckVertreter"));
        result.add(new FieldDescriptor("MDT_BRueckSeparat"));
        result.add(new FieldDescriptor("MDT_CVertreterAdr1"));
        result.add(new FieldDescriptor("MDT_CVertreterAdr2"));
        result.add(new FieldDescriptor("MDT_CVertreterAdr3"));
        result.add(new FieldDescriptor("MDT_CVertreterAdrOrt"));
        result.add(new FieldDescriptor("MDT_CVertreterAdrPLZ"));
        result.add(new FieldDescriptor("MDT_CVertreterTel"));
        result.add(new FieldDescriptor("MDT_CVertreterFax"));
        result.add(new FieldDescriptor("MDT_CVertreterEMail"));
        result.add(new FieldDescriptor("MDT_BKontoaenderungJ"));
        result.add(new FieldDescriptor("MDT_BKontoaenderungN"));
        result.add(new FieldDescriptor("MDT_BPostkonto"));
        result.add(new FieldDescriptor("MDT_BBankkonto"));
        result.add(new FieldDescriptor("MDT_CIBAN"));
        result.add(new FieldDescriptor("MDT_CNameBank"));
        result.add(new FieldDescriptor("MDT_COrtBank"));
        result.add(new FieldDescriptor("MDT_CKontoinhaber"));

        // Only type 11 adds a descriptor built from two different names, the Gewinnvortrag and
        // Vortrag fields of HA3.
        if ( type == 11)
            result.add(new FieldDescriptor("HA3_NVortrag",
                    "HA3_NGewinnvortrag"));

        result.add(new FieldDescriptor("MDT_CPrivateNotize"));

        return result;
    }

    private String buildTaxDisplayName() {
        StringBuffer buf = new StringBuffer();
        // The display name is only the first line of the firm name, as stored in the form after
        // the copy.
        buf.append(valueStore.getString("MDT_CFirmaGenaueBezeichnung1"));
        return buf.toString();
    }
}

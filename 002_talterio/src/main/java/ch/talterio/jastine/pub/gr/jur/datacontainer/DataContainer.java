/*
 * Builds a zip archive from the currently open return and computes a SHA-1 digest of it. create()
 * runs the steps in a fixed order: it makes a temporary work directory and writes an SDS XML file
 * there, builds an index DOM in memory, writes a PDF for each form flagged for printing and copies
 * the matching attachments, then writes index.xml from the DOM and zips the whole directory. Every
 * file placed in the directory is also recorded in the index through addEntry, which needs the DOM
 * from createIndexDocument, so that step must come before any entry. The DOM, the per-code
 * grouping elements and the per-type attachment counters are instance state shared by these steps.
 * getDigest and getResultFile answer only after create() has completed.
 */
package ch.talterio.jastine.pub.gr.jur.datacontainer;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.elements.ElementList;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.attachment.model.Attachment;
import ch.talterio.jastine.output.PrintDate;
import ch.talterio.jastine.output.SdsExport;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.pub.gr.jur.FormularPrinter;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.io.ExtendedFile;
import ch.talterio.jfw.util.WindowUtil;
import ch.talterio.jfw.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataContainer {

    private static final Logger    LOG                            = Logger.getLogger("jastine.pub.gr.jur.DataContainer");

    /**
     * Loaded as a class-relative resource in createIndexDocument, and also written as the schema
     * location attribute of the index root.
     */
    private static final String    SCHEMA_FILE_NAME               = "eSofTaxJP_Files_2021.xsd";
    /**
     * Text of the index's Version element.
     */
    private static final String    SCHEMA_VERSION                 = "1.0.0";

    //Formularcodes
    private static final String    CODE_BCA                       = "BCA";
    private static final String    CODE_BCC                       = "BCC";
    private static final String    CODE_BCE                       = "BCE";
    private static final String    CODE_QA                        = "QA";
    private static final String    CODE_SB                        = "SB";
    private static final String    CODE_VV                        = "VV";
    private static final String    CODE_WD                        = "WD";
    private static final String    CODE_FR                        = "FR";
    private static final String    CODE_HELP_W                    = "HELP_W";
    /**
     * Passed to applyPrintFlag in printForms, so flags 1 and 2 are cleared on forms with these
     * codes before the flag-1 test.
     */
    private static final String[]  ALL_CODES                      = {CODE_BCA, CODE_BCC, CODE_BCE, CODE_QA, CODE_SB, CODE_WD, CODE_VV, CODE_FR, CODE_HELP_W};

    //Index.xml-Elements
    private static final String    ROOT_ELEMENT                   = "eSofTaxJP";
    private static final String    VERSION_ELEMENT                = "Version";
    private static final String    TRANSMISSION_INFO_ELEMENT      = "TransmissionInfo";
    private static final String    CREATION_DATE_ELEMENT          = "ErstellDatum";
    private static final String    SOURCE_ELEMENT                 = "Quelle";
    private static final String    DOCUMENTS_ELEMENT              = "Dokumente";
    private static final String    FILE_NAME_ELEMENT              = "Dateiname";
    private static final String    DOCUMENT_INSTANCE_SEQ_ELEMENT  = "DokumentInstanzSequenz";
    private static final String    DETAIL_INSTANCE_SEQ_ELEMENT    = "DetailDokumentInstanzSequenz";
    private static final String    ATTACHMENT_ELEMENT             = "Beilage";
    /**
     * Appended after an underscore to a code to name the element that groups that code's numbered
     * entries; for example, BCA gives BCA_INSTANZEN.
     */
    private static final String    INSTANCES_SUFFIX               = "INSTANZEN";
    private static final String    SCHEMA_LOCATION_ATTR           = "xsi:noNamespaceSchemaLocation";
    private static final String    XMLNS_XSI_ATTR                 = "xmlns:xsi";
    private static final String    XSI_NAMESPACE                  = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String    INDEX_FILE_NAME                = "index.xml";

    //Sds
    private static final String    SDS_CODE                       = "SDS";

    /**
     * Index DOM built by createIndexDocument. addEntry appends to it, so it must exist before any
     * entry is added.
     */
    private Document               document                       = null;
    /**
     * Unnumbered entries go directly under this element, and each code's INSTANZEN group is
     * appended to it on first use.
     */
    private Element                documentsElement               = null;
    /**
     * Maps a code to its INSTANZEN grouping element, so all numbered entries of one code share one
     * group.
     */
    private Hashtable<String, Element> instanceElements           = null;
    /**
     * Everything in this directory ends up in the zip, including the SDS file, the PDFs, the
     * attachments and index.xml.
     */
    private File                   workDir                        = null;
    private ExtendedFile           resultFile                     = null;
    private File                   sdsFile                        = null;
    /**
     * SHA-1 hash of the zip bytes, set by zipAndComputeDigest.
     */
    private byte[]                 digest                         = null;
    /**
     * Set only after every step of create() succeeded; both getters check it.
     */
    private boolean                finished                       = false;
    /**
     * Next sequence number per attachment type code. A code with no entry yet starts at 1.
     */
    private Hashtable<String, Integer> attachmentCounters            = null;



    /**
     * Unchecked, so getDigest and getResultFile can throw it without declaring it.
     */
    public static class DataContainerException extends RuntimeException {

        public DataContainerException() { super(); }

        public DataContainerException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public DataContainerException(String message) {
            super(message);
        }

        public DataContainerException(Throwable throwable) {
            super(throwable);
        }
    }



    public DataContainer() {
        instanceElements = new Hashtable<String, Element>();
        attachmentCounters = new Hashtable<String, Integer>();
    }



    /**
     * Order matters: writeSdsFile writes into workDir, addEntry needs the DOM, and index.xml must
     * be written after all entries and before zipping so that it is part of the archive.
     * finishPrint runs in the finally block on both success and failure, and finished stays false
     * if any step throws.
     */
    public void create()  throws Exception {
        try {
            // temporäres Arbeitsverzeichnis
            workDir = createTempDirectory();
            // sds-File
            writeSdsFile();
            //Index-XML vorbereiten
            createIndexDocument();
            // The SDS entry has no instance number, so it sits directly under Dokumente ahead of
            // the form and attachment entries.
            addEntry(SDS_CODE, sdsFile.getName());
            //alle Formulare drucken
            printForms(null);
            //Beilagen einfügen
            attachBeilagen();
            //Index-XML schreiben
            writeIndexFile();
            //gesamtes Verzeichnis zippen
            zipAndComputeDigest();
        } catch (Exception e) {
            throw e;
        }
        finally {
            AppContext.getInstance().finishPrint();
        }
        finished = true;
    }



    /**
     * Before a successful create() this throws DataContainerException instead of returning null.
     */
    public byte[] getDigest() {
        if (!finished)
            throw new DataContainerException("Must call create() first!");

        return digest;
    }



    public ExtendedFile getResultFile() {
        if (!finished)
            throw new DataContainerException("Must call create() first!");

        return resultFile;
    }



    //sds-File erzeugen
    private File writeSdsFile() throws Exception{
        FileOutputStream sdsOutputStream = null;

        try
        {
            // Saves the current document first, then prepares printing and reads the unformatted
            // registration number from StaticElements to build the file name.
            Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument());

            //sds-File erstellen
            AppContext.getInstance().prepareForPrint();
            String regNr = ((ContainerElement)AppContext.getInstance().getRootElement()).getChild("StaticElements").getChild("MDT_CRegNrUnformatiert").getStringValue();
            // The name is taxYear_500_regNr.xml; for example, tax year Y and number R give
            // Y_500_R.xml.
            String sdsFileName = String.valueOf(AppContext.getInstance().getRootElement().getTaxYear()) + "_500_" + regNr +".xml";
            sdsFile = new File(workDir.getAbsolutePath() + File.separator + sdsFileName);
            sdsFile.deleteOnExit();

            sdsOutputStream = new FileOutputStream(sdsFile);
            // the barcode builder makes the SDS of the current return (as for printing)
            Start.getInstance().configureBarcodeOutput();
            // The bytes come from SdsExport after the barcode output has been configured, and the
            // whole array is written in one call.
            sdsOutputStream.write(SdsExport.getInstance().toByteArray());
        }
        catch (Exception e)
        {
            LOG.error("Fehler beim SDS-File erstellen." ,e);
            // Ends the print state prepared above before the exception propagates to create.
            AppContext.getInstance().finishPrint();
            throw e;
        }
        finally
        {
            try
            {
                // Close errors are swallowed so they do not hide an exception from the try block.
                if (sdsOutputStream != null)
                    sdsOutputStream.close();
            }
            catch (IOException ignored) {
            }
        }
        return sdsFile;
    }


    /**
     * Sets or clears the given flag on formE only when its form code equals one of allCodes; any
     * other form is left untouched.
     */
    private void applyPrintFlag(FormInstance formE, int flag, boolean add, String[] allCodes) {
        for(int j=0;j<allCodes.length;j++) {
            if (formE.getForm().getCode().equals(allCodes[j])) {
                if (add)
                    formE.setFlag(flag);
                else
                    formE.clearFlag(flag);
            }
        }
    }

    /**
     * True when formE's form code equals any entry of allCodes; an empty array gives false.
     */
    private boolean matchesAnyCode(FormInstance formE, String[] allCodes) {
        for(int j=0;j<allCodes.length;j++) {
            if (formE.getForm().getCode().equals(allCodes[j])) {
                return true;
            }
        }
        return false;
    }

    //Alle Formulare drucken
    private void printForms(String[] codes) throws Exception {
        try {
            // Walks the forms in the order of the Druckanzeige sequence, so PDFs and their index
            // entries follow that order.
            for (Iterator iter = AppContext.getInstance().getFormSequence().getIterator("Druckanzeige"); iter.hasNext();) {
                FormInstance formE = (FormInstance) iter.next();
                applyPrintFlag(formE, 2, false, ALL_CODES);
                applyPrintFlag(formE, 1, false, ALL_CODES);

                // With a code list, only flagged forms whose code is listed are printed. create
                // passes null, so every form still carrying flag 1 is printed.
                if (codes != null) {
                    if (WindowUtil.hasFlag(formE.getFlags(), 1) && matchesAnyCode(formE, codes)) {
                        // Flag 2 is set only around the printPdf call and cleared right after it.
                        formE.setFlag(2);
                        printPdf(formE);
                        formE.clearFlag(2);
                    }
                    continue;
                }

                if(WindowUtil.hasFlag(formE.getFlags(), 1)) {
                    formE.setFlag(2);
                    printPdf(formE);
                    formE.clearFlag(2);
                }
            }
        }
        catch (Exception e)
        {
            LOG.error("Error while creating Steuererklärung Forms for Data-Container",e);
            throw e;
        }
    }



    private void printPdf(FormInstance formE) throws Exception {
        PdfDocument pdfDoc = null;
        try
        {
            // formE supplies the file name and instance number for the PDF obtained here.
            pdfDoc = AppContext.getInstance().createPdfDocument();
            pdfDoc.setPrinting(true);

            // A PDF with no pages produces neither a file nor an index entry.
            if (pdfDoc.getNumberOfPages() > 0) {
                String docName = formE.getForm().getCode();
                int docCount = -1; //keine Instanz
                int detailCount = -1;

                // Forms on StaticElements keep docCount -1 and a bare code as name. Other forms
                // are numbered from their element index plus one; for example, code BCA at index 0
                // gives bca_1.pdf with instance sequence 1.
                if (! "StaticElements".equals(formE.getElement().getName())) {
                    docCount = formE.getElement().getIndex() + 1;
                    docName = docName + "_" + String.valueOf(docCount);
                }

                docName = docName.toLowerCase();
                File docFile = new File(workDir.getAbsolutePath() + File.separator + docName + ".pdf");
                docFile.deleteOnExit();

                FormularPrinter
                    .prepareDocument(pdfDoc, true, false);
                try {
                    docFile = FormularPrinter.exportPdf(
                        docFile.getAbsolutePath(), pdfDoc, false);
                } catch (Exception ise) {

                    // Logs the target path before rethrowing, so the failing file can be
                    // identified.
                    LOG.info(docFile.getAbsolutePath());
                    throw ise;
                }
                // detailCount stays -1, so no detail sequence is written. docCount -1 places the
                // entry directly under Dokumente; otherwise it goes into the code's INSTANZEN
                // group.
                addEntry(formE.getForm().getCode(), docFile
                    .getName(), docCount, detailCount);
            }
        }
        catch (Exception e)
        {
            LOG.error("Error while printing PDFs for Data-Container",e);
            throw e;
        }
        finally
        {
            // Released in every case, including when no file was written.
            if (pdfDoc != null) pdfDoc.destruct(); //pdfDoc freigeben
        }
    }

    //Beilagen ins Data-Container einfügen
    private void attachBeilagen() throws Exception {
        // Walks the attachment-type table, maps each row's numeric key through the BeilageTypen
        // code list to a type code, then walks the non-empty rows of the nested per-type table.
        AttachmentTypes bTypes = AppContext.getInstance().getCodeTables().getCodeList("BeilageTypen");
        ElementList bTs = (ElementList) AppContext.getInstance().getRootElement().getElement("StaticElements|ZZZ_TblBeilageTypen");
        for (Iterator it = bTs.getIterator(); it.hasNext(); ) {
            TableRow bTRef = (TableRow) it.next();
            ElementList link = (ElementList) bTRef.getChild("ZZZ_TblBeilageProTyp");

            String bTCode = bTypes.getFromKey((int) bTRef.getCell("ZZZ_ColNKey").getNumber()).getCode();
            for (Iterator i = link.getIterator(); i.hasNext(); ) {
                TableRow bR = (TableRow) i.next();
                // Empty rows are skipped without advancing the counter.
                if (!bR.isEmpty()) {
                    String cShortName = bR.getCell("ZZZ_ColCKurzbezeichnung").getString();
                    String fileName = bR.getCell("ZZZ_ColCDateiname").getString();

                    //Beilagenzähler
                    Integer counter = attachmentCounters.get(bTCode);
                    if (counter == null) {
                        counter = new Integer(1);
                    }

                    //Beilage attachen
                    for (Attachment attachment : (Collection<Attachment>) (Collection) Start.getInstance().getCurrentDocument().getAttachments()) {
                        // Matched by file name ignoring case. The break below stops at the first
                        // match, and a row without any matching attachment adds nothing and keeps
                        // the counter.
                        if (attachment.getFileName().equalsIgnoreCase(fileName)) {

                            InputStream bs = attachment.getInputStream();

                            // The target name is the lower-cased type code plus counter; for
                            // example, type code T with counter 2 gives t_2.pdf.
                            ExtendedFile bFile = new ExtendedFile(workDir,
                                (bTCode + "_" + String.valueOf(counter) + ".pdf").toLowerCase());
                            bFile.deleteOnExit();

                            FileOutputStream outs = null;
                            try {
                                outs = new FileOutputStream(bFile);
                                byte     buff[]        = new byte[1024];
                                int      len           = 0;
                                // Copies in 1024-byte chunks until read returns -1.
                                while ((len = bs.read(buff)) != -1) {
                                    outs.write(buff, 0, len);
                                }
                            } catch (IOException ioex) {
                                LOG.error("Attachment " + attachment.getFileName() +" could not be added to Datacontainer. Copy to Temp-Folder failed.");
                                throw ioex;
                            }
                            finally {
                                try {
                                    bs.close();
                                } catch (Exception ignored) {
                                }
                                try {
                                    outs.close();
                                } catch (Exception ignored) {
                                }
                            }
                            // The counter becomes the instance sequence and the entry is marked as
                            // an attachment, so it lands in the type's INSTANZEN group with
                            // Beilage set to 1.
                            addEntry(bTCode, bFile.getName(),counter, true);

                            //Beilagenzählen Hochzählen, neuen Wert in Hashtable ablegen
                            counter++;
                            // Stored back so the next matched row of the same type code gets the
                            // following number, also when that row comes from another outer row
                            // mapping to the same code.
                            attachmentCounters.put(bTCode, counter);
                            break;
                        }
                    }
                }
            }
        }
    }



    //Index-Dokument erstellen
    private void createIndexDocument() throws Exception {
        try {
            //Schema File zur Validation
            InputStream schemaFile = getClass().getResourceAsStream(SCHEMA_FILE_NAME);
            // The schema is read from a resource next to this class and attached to the builder
            // factory.
            StreamSource schemaSource = new StreamSource(schemaFile);
            // XML Schema Validierung
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema = schemaFactory.newSchema(schemaSource);

            // Create XML Document
            DocumentBuilderFactory documentBuilderF = DocumentBuilderFactory.newInstance();
            documentBuilderF.setSchema(schema);
            documentBuilderF.setNamespaceAware(true);
            DocumentBuilder documentBuilder = documentBuilderF.newDocumentBuilder();

            document = documentBuilder.newDocument();
            document.setXmlStandalone(true);

            //Elemente einfügen
            //Root
            Element rootElement = document.createElement(ROOT_ELEMENT);
            document.appendChild(rootElement);
            // Both attributes are set by their prefixed names as plain attributes, so the
            // serialized root carries them literally.
            rootElement.setAttribute(XMLNS_XSI_ATTR, XSI_NAMESPACE);
            rootElement.setAttribute(SCHEMA_LOCATION_ATTR, SCHEMA_FILE_NAME);
            //Version
            Element versionElement = document.createElement(VERSION_ELEMENT);
            versionElement.setTextContent(SCHEMA_VERSION);
            rootElement.appendChild(versionElement);
            //TransmissionInfo
            Element trasmissionInfoElement = document.createElement(TRANSMISSION_INFO_ELEMENT);
            rootElement.appendChild(trasmissionInfoElement);
            //TransmissionInfo/Datum
            Element datumElement = document.createElement(CREATION_DATE_ELEMENT);
            datumElement.setTextContent(PrintDate.getDruckdatumzeit());
            trasmissionInfoElement.appendChild(datumElement);
            //TransmissionInfo/Lieferant
            Element lieferantElement = document.createElement(SOURCE_ELEMENT);
            // The source text comes from the Lieferant system property.
            lieferantElement.setTextContent(System.getProperty("Lieferant"));
            trasmissionInfoElement.appendChild(lieferantElement);
            //Dokumente
            documentsElement = document.createElement(DOCUMENTS_ELEMENT);
            rootElement.appendChild(documentsElement);
        }
        catch (Exception e)
        {
            LOG.error("Error while creating index-Document", e);
            throw e;
        }
    }



    /**
     * Entry with no instance number, placed directly under Dokumente.
     */
    private void addEntry(String code, String fileName) {
        addEntry(code, fileName, -1, -1, false);
    }

    /**
     * Entry that is never marked as an attachment; seq -1 still means unnumbered.
     */
    private void addEntry(String code, String fileName, int seq, int detSeq) {
        addEntry(code, fileName, seq, detSeq, false);
    }

    /**
     * Numbered entry without a detail sequence, as used for attachments.
     */
    private void addEntry(String code, String fileName, int docInstNr, boolean isAttachment) {
        addEntry(code, fileName, docInstNr, -1, isAttachment);
    }

    /**
     * Each entry is an element named after the code that holds a Dateiname child with the file
     * name. A docInstNr of -1 or less means the entry is unnumbered.
     */
    private void addEntry(String code, String fileName, int docInstNr, int detSeq, boolean isAttachment) {
        //XML für Element
        Element dateiNameElement = document.createElement(FILE_NAME_ELEMENT);
        dateiNameElement.setTextContent(fileName);

        //Linktype
        Element linkElement = document.createElement(code);
        linkElement.appendChild(dateiNameElement);

        //Instanznummer, Detailinstanznummer und Beilage
        if (docInstNr > -1) {
            //CodeINSTANZEN Block
            Element countElement = instanceElements.get(code);
            // A code's INSTANZEN group is created on its first numbered entry and appended to
            // Dokumente at that point; later entries of the code join the same group.
            if (countElement == null) {
                countElement = document.createElement(code + "_" + INSTANCES_SUFFIX);
                documentsElement.appendChild(countElement);
                instanceElements.put(code, countElement);
            }
            // The detail sequence and the Beilage flag are written only inside this branch, so
            // they have no effect on unnumbered entries.
            Element countNumberElement = document.createElement(DOCUMENT_INSTANCE_SEQ_ELEMENT);
            countNumberElement.setTextContent(String.valueOf(docInstNr));
            linkElement.appendChild(countNumberElement);

            //Detailinstanziendokument
            if (detSeq > -1) {
                Element detCountNumberElement = document.createElement(DETAIL_INSTANCE_SEQ_ELEMENT);
                detCountNumberElement.setTextContent(String.valueOf(detSeq));
                linkElement.appendChild(detCountNumberElement);
            }

            //Beilagenflag
            if (isAttachment) {
                Element beilgeElement = document.createElement(ATTACHMENT_ELEMENT);
                beilgeElement.setTextContent("1");
                linkElement.appendChild(beilgeElement);
            }

            // Appended after its children are added, so its content order is Dateiname, sequence,
            // detail sequence, then Beilage.
            countElement.appendChild(linkElement);
        }
        else
            documentsElement.appendChild(linkElement);
    }



    private void writeIndexFile() throws Exception {
        //Zu beschreibende Datei
        FileOutputStream indexFileStream = null;
        // Written into workDir so that the zip made next includes it.
        File indexFile = new File(workDir.getAbsolutePath() + File.separator + INDEX_FILE_NAME);
        indexFile.deleteOnExit();

        try {
            indexFileStream = new FileOutputStream(indexFile);
            //Resultat in File schreiben
            StreamResult result = new StreamResult(indexFileStream);
            // An identity transform serializes the DOM with indentation.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), result);
        }
        catch (Exception e)
        {
            LOG.error("Error while writing index.xml",e);
            throw e;
        }
        finally {
            try {
                if (indexFileStream != null)
                    indexFileStream.close();
            } catch (IOException ignored) {
            }
        }
    }



    private void zipAndComputeDigest() throws Exception {
        ZipUtil ziper = new ZipUtil();
        // The zip is created as its own temp file outside workDir, so it is not packed into
        // itself.
        File resultZipFile = java.io.File.createTempFile("eSofTaxNP",
                Long.toString(System.nanoTime()) + ".zip");
        //Ziel-File beim Beenden löschen
        resultZipFile.deleteOnExit();

        ziper.zip(workDir.getAbsolutePath(), resultZipFile.getAbsolutePath());

        //digest berechnen
        FileInputStream ins = null;
        try {
            // SHA-1 over the full zip bytes, read in 1024-byte chunks.
            MessageDigest md5 = MessageDigest.getInstance("SHA-1");
            ins = new FileInputStream(resultZipFile);
            byte buff[] = new byte[1024];
            int i = 0;
            while ((i = ins.read(buff)) != -1) {
                md5.update(buff, 0, i);
            }
            digest = md5.digest();
        }
        catch(Exception e){
            throw e;
        }
        finally {
            try {
                if (ins != null)
                    ins.close();
            } catch (IOException ignored) {
            }
        }
        // resultFile is set only after the digest has been computed.
        resultFile = new ExtendedFile(resultZipFile);
    }



    /**
     * Creates a temporary Directory
     */
    private File createTempDirectory()
            throws IOException {
            final File temp;

    // createTempFile reserves a unique name. The file is then deleted and a directory made at the
    // same path, and either failure raises IOException. deleteOnExit deletes in reverse order of
    // registration, so the files registered later inside the directory go first, and the directory
    // is removed only if it is empty by then.
    temp = java.io.File.createTempFile("eSofTaxNP", Long.toString(System.nanoTime()));

      if(!(temp.delete()))
    {
            throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
      }

      if(!(temp.mkdir()))
      {
          throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
      }

      //Directory beim Beenden von Java löschen
        temp.deleteOnExit();
      return (temp);
     }

}

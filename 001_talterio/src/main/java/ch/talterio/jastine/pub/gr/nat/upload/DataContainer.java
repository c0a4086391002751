/*
 * Packs a tax return into a zip archive for upload, with an XML index that lists every file in it.
 * create() runs the steps in a fixed order, and all of them share one temp directory and one DOM
 * index document. The steps write an SDS XML file, start the index, print the forms to PDF in
 * print order followed by grouped passes, copy the attachments, write index.xml, zip the directory
 * and hash the zip with SHA-1. Each written file is registered through addEntry. getDigest() and
 * getZipArchive() throw until create() has finished without error.
 */
package ch.talterio.jastine.pub.gr.nat.upload;

import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.util.DateUtil;
import ch.talterio.jastine.util.SdsGenerator;
import ch.talterio.jastine.pub.gr.nat.FormPrinter;
import ch.talterio.jastine.pub.gr.nat.Start;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Iterator;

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

import ch.talterio.jfw.util.PathUtil;
import ch.talterio.jfw.util.ZipCreator;
import ch.talterio.jfw.io.ZipArchive;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataContainer
{
  private static final Logger LOG = Logger.getLogger("jastine.pub.gr.nat.upload.DataContainer");
  private static final String SCHEMA_FILE_NAME = "eSofTaxNP_Files_2021.xsd";
  private static final String SCHEMA_VERSION = "1.0.0";
  private static final String BC_FORM = "BC";
  private static final String QA_FORM = "QA";
  private static final String DB_FORM = "DB";
  private static final String SB_FORM = "SB";
  private static final String WD_FORM = "WD";
  private static final String VV_FORM = "VV";
  private static final String HELP_W_FORM = "HELP_W";
  /**
   * printForms clears bits 1 and 2 on forms with these codes before it tests bit 1, so these forms
   * are skipped in every pass and never printed.
   */
  private static final String[] PRIORITY_FORMS = { BC_FORM, QA_FORM, DB_FORM, SB_FORM, WD_FORM, VV_FORM, HELP_W_FORM };
  private static final String LA_FORM = "LA";
  private static final String LS_FORM = "LS";
  private static final String LT_FORM = "LT";
  private static final String LU_FORM = "LU";
  private static final String LV_FORM = "LV";
  private static final String LW_FORM = "LW";
  private static final String LX_FORM = "LX";
  private static final String LY_FORM = "LY";
  private static final String LZ_FORM = "LZ";
  private static final String LZA_FORM = "LZA";
  private static final String LZB_FORM = "LZB";
  private static final String LZC_FORM = "LZC";
  private static final String LZD_FORM = "LZD";
  /**
   * Skipped in the main print pass and printed in their own pass afterwards; printForm gives them
   * instance index 0, so their entries are grouped but carry no suffix in the file name.
   */
  private static final String[] LA_TO_LZD_FORMS = { LA_FORM, LS_FORM, LT_FORM, LU_FORM, LV_FORM, LW_FORM, LX_FORM, LY_FORM, LZ_FORM, LZA_FORM, LZB_FORM, LZC_FORM, LZD_FORM };
  private static final String LB_FORM = "LB";
  /**
   * Printed in a separate pass; non-static instances get an instance and a detail number in both
   * the file name and the index.
   */
  private static final String[] LB_FORMS = { LB_FORM };
  private static final String LDL_FORM = "LDL";
  /**
   * Handled like LB_FORMS: its own pass, with instance and detail numbering for non-static
   * instances.
   */
  private static final String[] LDL_FORMS = { LDL_FORM };
  private static final String CAL_FORM = "CAL";
  private static final String CBL_FORM = "CBL";
  private static final String CCL_FORM = "CCL";
  private static final String CDL_FORM = "CDL";
  private static final String FCL_FORM = "FCL";
  private static final String FDL_FORM = "FDL";
  private static final String FEL_FORM = "FEL";
  private static final String FFL_FORM = "FFL";
  /**
   * Printed in the last pass and numbered like LA_TO_LZD_FORMS, with instance index 0.
   */
  private static final String[] C_FORMS = { CAL_FORM, CBL_FORM, CCL_FORM, CDL_FORM, FCL_FORM, FDL_FORM, FEL_FORM,
      FFL_FORM };

  /**
   * Element and attribute names of index.xml; entries themselves are elements named after a form
   * code or attachment type.
   */
  private static final String ROOT_ELEMENT_NAME = "eSofTaxNP";
  private static final String VERSION_ELEMENT_NAME = "Version";
  private static final String TRANSMISSION_INFO_ELEMENT_NAME = "TransmissionInfo";
  private static final String CREATION_DATE_ELEMENT_NAME = "ErstellDatum";
  private static final String SOURCE_ELEMENT_NAME = "Quelle";
  private static final String DOCUMENTS_ELEMENT_NAME = "Dokumente";
  private static final String FILE_NAME_ELEMENT_NAME = "Dateiname";
  private static final String INSTANCE_SEQUENCE_ELEMENT_NAME = "DokumentInstanzSequenz";
  private static final String DETAIL_INSTANCE_SEQUENCE_ELEMENT_NAME = "DetailDokumentInstanzSequenz";
  private static final String ATTACHMENT_ELEMENT_NAME = "Beilage";
  /**
   * Appended to a code after an underscore to name the element that groups its numbered entries,
   * for example "LB_INSTANZEN".
   */
  private static final String INSTANZEN_SUFFIX = "INSTANZEN";
  private static final String SCHEMA_LOCATION_ATTRIBUTE = "xsi:noNamespaceSchemaLocation";
  private static final String XMLNS_XSI_ATTRIBUTE = "xmlns:xsi";
  private static final String XSI_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema-instance";
  private static final String INDEX_FILE_NAME = "index.xml";
  private static final String SDS_FORM_CODE = "SDS";

  /**
   * Built by createIndexDocument, filled by addEntry and written by writeIndexXml; addEntry must
   * not run before createIndexDocument.
   */
  private Document document = null;
  private Element documentsElement = null;
  /**
   * Maps a code to its "_INSTANZEN" group element, so each code gets one group however many
   * numbered entries it has.
   */
  private Hashtable<String, Element> instanceElements;
  /**
   * Receives every generated file; the whole directory becomes the zip content.
   */
  private File tempDirectory = null;
  private ZipArchive zipArchive = null;
  private File sdsFile;
  private byte[] digest = null;
  /**
   * Set only after create() completes; the public getters check it.
   */
  private boolean created = false;
  /**
   * Next running number per attachment type name, starting at 1 and kept across all rows of the
   * same type.
   */
  private Hashtable<String, Integer> attachmentCounters;

  public DataContainer()
  {
    instanceElements = new Hashtable<String, Element>();
    attachmentCounters = new Hashtable<String, Integer>();
  }

  /**
   * The catch only rethrows; the finally releases the AppContext on success and on failure alike.
   */
  public void create() throws Exception
  {
    try
    {
      // The directory must exist first because every later step writes into it.
      tempDirectory = createTempDirectory();
      writeSdsFile();
      createIndexDocument();
      // The SDS file is registered only now because the index document is created after the SDS
      // file is written.
      addEntry(SDS_FORM_CODE, sdsFile.getName());
      // Null selects the full run: main pass, then the four grouped passes.
      printForms(null);
      attachBeilagen();
      // Written after all entries are added and into the temp directory, so the zip contains a
      // complete index.
      writeIndexXml();
      createArchive();
    }
    catch (final Exception exception)
    {
      throw exception;
    }
    finally
    {
      AppContext.getInstance().release();
    }

    // Not reached if any step throws, so a failed run leaves the getters throwing.
    created = true;
  }

  /**
   * Returns the SHA-1 digest of the zip archive, which is only set once create() has finished
   * without error.
   */
  public byte[] getDigest()
  {
    if (!created)
    {
      throw new DataContainerException("Must call create() first!");
    }
    return digest;
  }

  /**
   * Returns the archive built by create(); before that it throws instead of returning null.
   */
  public ZipArchive getZipArchive()
  {
    if (!created)
    {
      throw new DataContainerException("Must call create() first!");
    }
    return zipArchive;
  }

  private File writeSdsFile() throws Exception
  {
    FileOutputStream outputStream = null;
    try
    {
      // The numbers are cast to int, so a value of 3.0 becomes "3". Both properties are cleared in
      // the finally, so they exist only while the SDS content is generated.
      System.setProperty("Anzahl_QR_Beilagen", String.valueOf((int) AppContext.getInstance().getCurrentData().getElement("StaticElements").getNumber("MDT_NAnzahlQRBeilagen")));
      System.setProperty("AnzahlSeiten_QR_Beilagen", String.valueOf((int) AppContext.getInstance().getCurrentData().getElement("StaticElements").getNumber("MDT_NAnzahlSeitenQRBeilagen")));
      Start.getInstance().initXmlTransformer();
      // Recalculation happens before the registration number is read, so the file name and the
      // generated content use recalculated data.
      AppContext.getInstance().recalculate();

      final String regNr = AppContext.getInstance().getDocument().getElement("StaticElements").getElement("MDT_CRegNrUnformatiert").getText();
      // A document id of 42 and a regNr of "123" give the file name "42_123.xml".
      final String fileName = String.valueOf(AppContext.getInstance().getDocument().getId()) + "_" + regNr + ".xml";
      sdsFile = new File(tempDirectory.getAbsolutePath() + File.separator + fileName);
      sdsFile.deleteOnExit();
      outputStream = new FileOutputStream(sdsFile);
      outputStream.write(SdsGenerator.getInstance().generate());
      return sdsFile;
    }
    catch (final Exception exception)
    {
      LOG.error("Fehler beim SDS-File erstellen.", exception);
      // Released here and again by the finally in create(), which is the caller.
      AppContext.getInstance().release();
      throw exception;
    }
    finally
    {
      System.clearProperty("Anzahl_QR_Beilagen");
      System.clearProperty("AnzahlSeiten_QR_Beilagen");
      try
      {
        outputStream.close();
      }
      catch (final IOException ignored)
      {}
    }
  }

  /**
   * Sets or clears the bit only when the form's code is in codes; other forms are left unchanged.
   * A duplicate code in codes just repeats the same operation.
   */
  private void setFormFlags(final FormInstance form, final int bit, final boolean set, final String codes[])
  {
    for (int j = 0; j < codes.length; j++)
    {
      if (form.getDefinition().getCode().equals(codes[j]))
      {
        if (set)
        {
          form.setFlag(bit);
        }
        else
        {
          form.clearFlag(bit);
        }
      }
    }

  }

  /**
   * Exact, case-sensitive match of the definition code against each entry.
   */
  private boolean isOneOfForms(final FormInstance form, final String codes[])
  {
    for (int i = 0; i < codes.length; i++)
    {
      if (form.getDefinition().getCode().equals(codes[i]))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Prints the forms in print order; with codes given only those forms,
   * otherwise all others followed by the grouped forms.
   */
  private void printForms(final String codes[]) throws Exception
  {
    try
    {
      Element element = null;
      Item item = null;
      boolean wbPairMarked = false;
      boolean wbPairPrinted = false;
      // Walks the form model in print order; each recursive pass starts a fresh iteration over all
      // forms.
      final Iterator iterator = AppContext.getInstance().getFormModel().elementIterator("Druckreihenfolge");
      while (iterator.hasNext())
      {
        final FormInstance form = (FormInstance) iterator.next();
        // Changes the model's flags for the priority forms for good, not just during this call.
        setFormFlags(form, 2, false, PRIORITY_FORMS);
        setFormFlags(form, 1, false, PRIORITY_FORMS);
        // Targeted pass: only forms with bit 1 set and a code in codes are printed. Bit 2 is set
        // only while printForm runs for that form.
        if (codes != null)
        {
          if (PathUtil.hasBit(form.getFlags(), 1))
          {
            if (isOneOfForms(form, codes))
            {
              form.setFlag(2);
              printForm(form);
              form.clearFlag(2);
            }
          }
        }
        else if (PathUtil.hasBit(form.getFlags(), 1) && !isOneOfForms(form, LA_TO_LZD_FORMS)
            && !isOneOfForms(form, C_FORMS) && !isOneOfForms(form, LB_FORMS) && !isOneOfForms(form, LDL_FORMS))
        {
          form.setFlag(2);
          // WB and EA_Print are marked together and printed only once
          if (!wbPairMarked && form.getDefinition().getCode().equals("WB"))
          {
            final FormInstance pairedForm = AppContext.getInstance().getFormModel().findInstance("EA_Print|StaticElements");
            if (pairedForm != null && PathUtil.hasBit(pairedForm.getFlags(), 1))
            {
              wbPairMarked = true;
              pairedForm.setFlag(2);
            }
          }
          if (!wbPairMarked && form.getDefinition().getCode().equals("EA_Print"))
          {
            final FormInstance pairedForm = AppContext.getInstance().getFormModel().findInstance("WB|StaticElements");
            if (pairedForm != null && PathUtil.hasBit(pairedForm.getFlags(), 1))
            {
              wbPairMarked = true;
              pairedForm.setFlag(2);
            }
          }
          // && binds tighter than ||: print unless the pair is already printed and this form is WB
          // or EA_Print. If WB printed with its partner marked, a later EA_Print is skipped. If
          // the partner lacks bit 1, nothing is marked and both print separately.
          if (!wbPairPrinted || !form.getDefinition().getCode().equals("EA_Print") && !form.getDefinition().getCode().equals("WB"))
          {
            printForm(form);
          }
          form.clearFlag(2);
          // Once one member of a marked pair is printed, bit 2 is cleared again on both static
          // instances so it does not stay set.
          if (wbPairMarked && (form.getDefinition().getCode().equals("EA_Print") || form.getDefinition().getCode().equals("WB")))
          {
            wbPairPrinted = true;
            final FormInstance staticWb = AppContext.getInstance().getFormModel().findInstance("WB|StaticElements");
            if (staticWb != null)
            {
              staticWb.clearFlag(2);
            }
            final FormInstance staticEaPrint = AppContext.getInstance().getFormModel().findInstance("EA_Print|StaticElements");
            if (staticEaPrint != null)
            {
              staticEaPrint.clearFlag(2);
            }
          }
        }
      }
      // Runs only in the top-level call. The recursive calls pass codes, so they do not recurse
      // further, and the groups follow in the order LA–LZD, LB, LDL, C.
      if (codes == null)
      {
        printForms(LA_TO_LZD_FORMS);
        printForms(LB_FORMS);
        printForms(LDL_FORMS);
        printForms(C_FORMS);
      }
    }
    catch (final Exception exception)
    {
      // Each recursive pass has its own catch, so a failure in a grouped pass is logged by the
      // inner call and again by this one.
      LOG.error("Error while creating Steuererkl\u00e4rung Forms for Data-Container", exception);
      throw exception;
    }
  }

  private void printForm(final FormInstance form) throws Exception
  {
    // The document comes from AppContext while the caller has bit 2 set on this form. It is
    // destroyed in the finally whether printing succeeds or not.
    PdfDocument pdfDocument = null;
    try
    {
      pdfDocument = AppContext.getInstance().createPdfDocument();
      pdfDocument.setPrinting(true);
      // An empty document yields no file and no index entry.
      if (pdfDocument.getNumberOfPages() > 0)
      {
        File file = null;
        String baseName = form.getDefinition().getCode();
        int instanceIndex = -1;
        int detailIndex = -1;
          // For LB or LDL, an instance whose element has grandparent index 1 and own index 0 gets
          // the name "LB_2_1" with instance 2 and detail 1. Other non-static forms get only
          // element index + 1, so index 2 gives "CODE_3". A static instance of those other forms
          // keeps -1 and is listed directly under Dokumente.
          if (isOneOfForms(form, LA_TO_LZD_FORMS) || isOneOfForms(form, C_FORMS))
          {
            instanceIndex = 0;
          }
          else if (isOneOfForms(form, LB_FORMS))
          {
            final ModelNode typeDefinition = form.getElement();
            instanceIndex = 0;
            if (!"StaticElements".equals(typeDefinition.getName()))
            {
              instanceIndex = form.getElement().getParent().getParent().getIndex() + 1;
              detailIndex = form.getElement().getIndex() + 1;
              baseName = (new StringBuilder(String.valueOf(baseName))).append("_").append(String.valueOf(instanceIndex)).append("_").append(String.valueOf(detailIndex)).toString();
            }
          }
          else if (isOneOfForms(form, LDL_FORMS))
          {
            final ModelNode typeDefinition = form.getElement();
            instanceIndex = 0;
            if (!"StaticElements".equals(typeDefinition.getName()))
            {
              instanceIndex = form.getElement().getParent().getParent().getIndex() + 1;
              detailIndex = form.getElement().getIndex() + 1;
              baseName = (new StringBuilder(String.valueOf(baseName))).append("_").append(String.valueOf(instanceIndex)).append("_").append(String.valueOf(detailIndex)).toString();
            }
          }
          else if (!"StaticElements".equals(form.getElement().getName()))
          {
            instanceIndex = form.getElement().getIndex() + 1;
            baseName = (new StringBuilder(String.valueOf(baseName))).append("_").append(String.valueOf(instanceIndex)).toString();
          }
        // Only an unsuffixed name, that is a StaticElements instance, is exactly "EA_Print"; its
        // PDF is saved as "wb.pdf".
        if (baseName.equals("EA_Print"))
        {
          baseName = "WB";
        }
        // File names are lower case, so "LB_2_1" is written as "lb_2_1.pdf".
        baseName = baseName.toLowerCase();
        file = new File(tempDirectory.getAbsolutePath() + File.separator + baseName + ".pdf");
        file.deleteOnExit();
        FormPrinter.applyPrintSettings(pdfDocument, true, false);
        try
        {
          // The name of the returned file, not the requested one, goes into the index.
          file = FormPrinter.writePdf(file.getAbsolutePath(), pdfDocument, false);
        }
        catch (Exception exception)
        {
          // Logs the target path before rethrowing; the outer catch then logs the error itself.
          LOG.info(file.getAbsolutePath());
          throw exception;
        }
        // The entry element is named after the definition's PDF base name, which may differ from
        // the form code used for the file name.
        addEntry(form.getDefinition().getPdfBaseName(), file.getName(), instanceIndex, detailIndex);
      }
    }
    catch (final Exception exception)
    {
      LOG.error("Error while printing PDFs for Data-Container", exception);
      throw exception;
    }
    finally
    {
      if (pdfDocument != null)
      {
        pdfDocument.destruct();
      }
    }
  }

  /**
   * Copies the attachments of every attachment type into the temp directory
   * and registers them in the index.
   */
  private void attachBeilagen() throws Exception
  {
    // Attachment type names come from the code table, looked up by the numeric key in each row of
    // the type table.
    final AttachmentTypes attachmentTypes = AppContext.getInstance().getCodeTables().getAttachmentTypes("BeilageTypen");
    final Table typeTable = (Table) AppContext.getInstance().getDocument().getElement("StaticElements|ZZZ_TblBeilageTypen");
    Item typeRow;
    for (Iterator iterator = typeTable.getRows(); iterator.hasNext(); )
    {
      typeRow = (Item) iterator.next();
      final Table attachmentTable = (Table) typeRow.getElement("ZZZ_TblBeilageProTyp");
      final String typeName = attachmentTypes.getFromKey((int) typeRow.getNumericValue("ZZZ_ColNKey")).getName();
      for (Iterator rowIterator = attachmentTable.getRows(); rowIterator.hasNext(); )
      {
        final Item attachmentRow = (Item) rowIterator.next();
        // Deleted rows are skipped and do not use up a number.
        if (!attachmentRow.isDeleted())
        {
          final String shortName = attachmentRow.getStringValue("ZZZ_ColCKurzbezeichnung");
          final String attachmentFileName = attachmentRow.getStringValue("ZZZ_ColCDateiname");
          Integer counter = attachmentCounters.get(typeName);
          if (counter == null)
          {
            counter = new Integer(1);
          }
          // A row is matched against the current form's attachments by file name, ignoring case.
          final java.util.Collection attachments = Start.getInstance().getCurrentForm().getAttachments();
          for (Iterator attachmentIterator = attachments.iterator(); attachmentIterator.hasNext();)
          {
            final Attachment attachment = (Attachment) attachmentIterator.next();
            if (!attachment.getFileName().equalsIgnoreCase(attachmentFileName))
            {
              continue;
            }
            InputStream input = attachment.getStream();
            // The first two matched rows of type "X" become "x_1.pdf" and "x_2.pdf" after
            // lowercasing, indexed with sequence numbers 1 and 2.
            final String targetName = (new StringBuilder(String.valueOf(typeName))).append("_").append(String.valueOf(counter)).append(".pdf").toString();
            final ZipArchive targetFile = new ZipArchive(tempDirectory, targetName.toLowerCase());
            targetFile.deleteOnExit();
            FileOutputStream output = null;
            try
            {
              output = new FileOutputStream(targetFile);
              final byte buffer[] = new byte[1024];
              int read = 0;
              while ((read = input.read(buffer)) != -1)
              {
                output.write(buffer, 0, read);
              }
            }
            catch (IOException e)
            {
              LOG.error("Attachment " + attachment.getFileName() + " could not be added to Datacontainer. Copy to Temp-Folder failed.");
              throw e;
            }
            finally
            {
              try
              {
                input.close();
              }
              catch (final Exception e)
              {}
              try
              {
                output.close();
              }
              catch (final Exception e2)
              {}
            }
            // The type name becomes an XML element name through addEntry, so DOM createElement
            // throws if it is not a valid name. The entry is flagged with Beilage "1".
            addEntry(typeName, targetFile.getName(), counter.intValue(), true);
            // Advanced only after a successful copy. A row without a matching attachment leaves
            // the number unchanged.
            counter = new Integer(counter.intValue() + 1);
            attachmentCounters.put(typeName, counter);
            // Only the first matching attachment is copied for each row.
            break;
          }
        }
      }
    }

  }

  private void createIndexDocument() throws Exception
  {
    try
    {
      // The schema is loaded from the classpath next to this class and passed to the document
      // builder factory.
      final InputStream schemaStream = getClass().getResourceAsStream("eSofTaxNP_Files_2021.xsd");
      final StreamSource schemaSource = new StreamSource(schemaStream);
      final SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
      final Schema schema = schemaFactory.newSchema(schemaSource);
      final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      builderFactory.setSchema(schema);
      builderFactory.setNamespaceAware(true);
      final DocumentBuilder builder = builderFactory.newDocumentBuilder();
      document = builder.newDocument();
      document.setXmlStandalone(true);
      final Element root = document.createElement(ROOT_ELEMENT_NAME);
      document.appendChild(root);
      // The root gets the xsi namespace declaration and the schema file name as its
      // noNamespaceSchemaLocation.
      root.setAttribute(XMLNS_XSI_ATTRIBUTE, XSI_NAMESPACE_URI);
      root.setAttribute(SCHEMA_LOCATION_ATTRIBUTE, SCHEMA_FILE_NAME);
      final Element version = document.createElement(VERSION_ELEMENT_NAME);
      version.setTextContent("1.0.0");
      root.appendChild(version);
      final Element transmissionInfo = document.createElement(TRANSMISSION_INFO_ELEMENT_NAME);
      root.appendChild(transmissionInfo);
      final Element creationDate = document.createElement(CREATION_DATE_ELEMENT_NAME);
      creationDate.setTextContent(DateUtil.getDruckdatumzeit());
      transmissionInfo.appendChild(creationDate);
      final Element source = document.createElement(SOURCE_ELEMENT_NAME);
      // The source text comes from the "Lieferant" system property.
      source.setTextContent(System.getProperty("Lieferant"));
      transmissionInfo.appendChild(source);
      // Kept in a field so addEntry can append ungrouped entries and "_INSTANZEN" groups to it.
      documentsElement = document.createElement(DOCUMENTS_ELEMENT_NAME);
      root.appendChild(documentsElement);
    }
    catch (final Exception exception)
    {
      LOG.error("Error while creating index-Document", exception);
      throw exception;
    }
  }

  /**
   * -1 means no instance number, so the SDS file is listed directly under Dokumente.
   */
  private void addEntry(final String formCode, final String fileName)
  {
    addEntry(formCode, fileName, -1, -1, false);
  }

  private void addEntry(final String formCode, final String fileName, final int instance, final int detailInstance)
  {
    addEntry(formCode, fileName, instance, detailInstance, false);
  }

  private void addEntry(final String formCode, final String fileName, final int instance, final boolean attachment)
  {
    addEntry(formCode, fileName, instance, -1, attachment);
  }

  /**
   * Adds an index entry; entries with an instance number are grouped
   * below a "&lt;code&gt;_INSTANZEN" element.
   */
  private void addEntry(final String formCode, final String fileName, final int instance, final int detailInstance, final boolean attachment)
  {
    // addEntry("LB", "lb_2_1.pdf", 2, 1, false) adds an LB element with Dateiname,
    // DokumentInstanzSequenz 2 and DetailDokumentInstanzSequenz 1 inside LB_INSTANZEN. The detail
    // and attachment arguments are used only when instance is above -1.
    final Element fileNameElement = document.createElement(FILE_NAME_ELEMENT_NAME);
    fileNameElement.setTextContent(fileName);
    final Element entry = document.createElement(formCode);
    entry.appendChild(fileNameElement);
    // Instance 0 counts, so the LA–LZD and C forms are grouped even though their file names carry
    // no number.
    if (instance > -1)
    {
      Element instancesElement = instanceElements.get(formCode);
      if (instancesElement == null)
      {
        // A group is appended to Dokumente at first use, so it appears where that code's first
        // numbered entry was added.
        instancesElement = document.createElement((new StringBuilder(String.valueOf(formCode))).append("_").append(INSTANZEN_SUFFIX).toString());
        documentsElement.appendChild(instancesElement);
        instanceElements.put(formCode, instancesElement);
      }
      final Element sequenceElement = document.createElement(INSTANCE_SEQUENCE_ELEMENT_NAME);
      sequenceElement.setTextContent(String.valueOf(instance));
      entry.appendChild(sequenceElement);
      if (detailInstance > -1)
      {
        final Element detailSequenceElement = document.createElement(DETAIL_INSTANCE_SEQUENCE_ELEMENT_NAME);
        detailSequenceElement.setTextContent(String.valueOf(detailInstance));
        entry.appendChild(detailSequenceElement);
      }
      if (attachment)
      {
        final Element attachmentElement = document.createElement(ATTACHMENT_ELEMENT_NAME);
        attachmentElement.setTextContent("1");
        entry.appendChild(attachmentElement);
      }
      instancesElement.appendChild(entry);
    }
    else
    {
      documentsElement.appendChild(entry);
    }
  }

  private void writeIndexXml() throws Exception
  {
    FileOutputStream outputStream = null;
    final File file = new File(tempDirectory.getAbsolutePath() + File.separator + INDEX_FILE_NAME);
    file.deleteOnExit();
    try
    {
      outputStream = new FileOutputStream(file);
      final StreamResult streamResult = new StreamResult(outputStream);
      final TransformerFactory transformerFactory = TransformerFactory.newInstance();
      final Transformer transformer = transformerFactory.newTransformer();
      // Adds indentation to index.xml; the content is not changed.
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(document), streamResult);
    }
    catch (final Exception exception)
    {
      LOG.error("Error while writing index.xml", exception);
      throw exception;
    }
    finally
    {
      try
      {
        outputStream.close();
      }
      catch (final IOException ignored)
      {}
    }
  }

  /**
   * Zips the temp directory and computes the SHA-1 digest of the archive.
   */
  private void createArchive() throws Exception
  {
    final ZipCreator zipCreator = new ZipCreator();
    // The zip is created as a separate temp file, not inside the temp directory, so compressing
    // the directory does not include the archive itself.
    final File file = File.createTempFile("eSofTaxNP", Long.toString(System.nanoTime()) + ".zip");
    file.deleteOnExit();
    zipCreator.compress(tempDirectory.getAbsolutePath(), file.getAbsolutePath());
    FileInputStream inputStream = null;
    try
    {
      final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
      inputStream = new FileInputStream(file);
      // The archive is hashed in 1024-byte chunks, so large files are not read into memory at
      // once.
      final byte buffer[] = new byte[1024];
      int read = 0;
      while ((read = inputStream.read(buffer)) != -1)
      {
        messageDigest.update(buffer, 0, read);
      }
      digest = messageDigest.digest();
    }
    catch (final Exception exception)
    {
      throw exception;
    }
    finally
    {
      try
      {
        inputStream.close();
      }
      catch (final IOException ignored)
      {}
    }
    // Wrapped only after the digest has been computed, and only if that succeeded.
    zipArchive = new ZipArchive(file);
  }

  private File createTempDirectory() throws IOException
  {
    // Reserves a unique name with createTempFile, deletes the file and creates a directory at the
    // same path; if either step fails, an IOException is thrown.
    final File file = File.createTempFile("eSofTaxNP", Long.toString(System.nanoTime()));
    if (!file.delete())
    {
      throw new IOException((new StringBuilder("Could not delete temp file: ")).append(file.getAbsolutePath()).toString());
    }
    if (!file.mkdir())
    {
      throw new IOException((new StringBuilder("Could not create temp directory: ")).append(file.getAbsolutePath()).toString());
    }
    // File.deleteOnExit deletes in reverse order of registration, so this directory, registered
    // before its files, is attempted last.
    file.deleteOnExit();
    return file;
  }

  /**
   * Unchecked exception thrown by the getters when create() has not completed.
   */
  public static class DataContainerException 
    extends RuntimeException
  {
    public DataContainerException()
    {
      super();
    }
    
    public DataContainerException(final String message, final Throwable cause)
    {
      super(message, cause);
    }
    
    public DataContainerException(final String message)
    {
      super(message);
    }
    
    public DataContainerException(final Throwable cause)
    {
      super(cause);
    }
  }
}

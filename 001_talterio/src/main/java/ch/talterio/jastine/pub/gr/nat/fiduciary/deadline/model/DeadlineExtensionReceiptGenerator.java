/*
 * Builds an Excel workbook from a Fristverlaengerungen container and saves it to the directory
 * named by the `_SaveDir` setting. generateReceipt fills a single sheet in this order: a bold
 * header row, one row per Fristverlaengerung entry, a transmission timestamp, then a contact block
 * taken from the container's rueckfrage fields. buildFileName supplies each candidate file name.
 * The workbook is closed after the write attempt, and the method returns the written file or null
 * when writing fails.
 */
package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.io.JfwFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DeadlineExtensionReceiptGenerator {
  /**
   * Log configuration has to refer to this literal logger name, not to the class name.
   */
  static final Logger logger = Logger.getLogger("DeadlineExtensionRecieptGenerator");

  /**
   * Held by reference, so entries the caller adds before generateReceipt runs appear in the
   * output.
   */
  private Fristverlaengerungen deadlineExtensions;

  public DeadlineExtensionReceiptGenerator(Fristverlaengerungen fristverlaengerungen) {
    this.deadlineExtensions = fristverlaengerungen;
  }

  /**
   * Entries are written in list order, and an empty list still yields the header, timestamp and
   * contact blocks. A null deadline or birth date throws NullPointerException inside the loop,
   * before the file is written.
   */
  public File generateReceipt() {
    // The file the workbook gets written to
    JfwFile file = null;

    // Create new Workbook & Sheet
    XSSFWorkbook wb = new XSSFWorkbook();
    Sheet sheet = wb.createSheet(Translator.getInstance().translate("_fristerstreckung.title")); // $NON-NLS-1$

    // Define Styles
    CellStyle styleBold = wb.createCellStyle();
    Font fontBold = wb.createFont();
    fontBold.setBold(true);
    styleBold.setFont(fontBold);

    CellStyle styleDate = wb.createCellStyle();
    CreationHelper createHelper = wb.getCreationHelper();
    // This is an Excel number format, so the cell keeps a real date value that sorts as a date and
    // only displays as day.month.year.
    styleDate.setDataFormat( createHelper.createDataFormat().getFormat("dd.MM.yyyy"));  // $NON-NLS-1$

    CellStyle styleWrap = wb.createCellStyle();
    styleWrap.setWrapText(true);

    // Index of the next free row; every createRow(currentRow++) consumes it.
    int currentRow = 0;

    // Headers
    Row row = sheet.createRow(currentRow++);

    Cell cellTitle = row.createCell(0);
    cellTitle.setCellValue(Translator.getInstance().translate("_fristerstreckung.th.period")); // $NON-NLS-1$
    cellTitle.setCellStyle(styleBold);

    cellTitle = row.createCell(1);
    // The order of header columns 0 to 7 must match the order in which the loop below creates
    // cells, because both only count upward from 0.
    cellTitle.setCellValue(Translator.getInstance().translate("_fristerstreckung.th.deadlineA") + " " + Translator.getInstance().translate("_fristerstreckung.th.deadlineB")); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
    cellTitle.setCellStyle(styleBold);

    cellTitle = row.createCell(2);
    cellTitle.setCellValue(Translator.getInstance().translate("_fristerstreckung.th.name")); // $NON-NLS-1$
    cellTitle.setCellStyle(styleBold);

    cellTitle = row.createCell(3);
    cellTitle.setCellValue(Translator.getInstance().translate("_fristerstreckung.th.regnr")); // $NON-NLS-1$
    cellTitle.setCellStyle(styleBold);

    cellTitle = row.createCell(4);
    cellTitle.setCellValue(Translator.getInstance().translate("_fristerstreckung.th.brithdate")); // $NON-NLS-1$
    cellTitle.setCellStyle(styleBold);

    cellTitle = row.createCell(5);
    cellTitle.setCellValue(Translator.getInstance().translate("_fristerstreckung.th.address")); // $NON-NLS-1$
    cellTitle.setCellStyle(styleBold);

    cellTitle = row.createCell(6);
    cellTitle.setCellValue(Translator.getInstance().translate("_fristerstreckung.th.email")); // $NON-NLS-1$
    cellTitle.setCellStyle(styleBold);

    cellTitle = row.createCell(7);
    cellTitle.setCellValue(Translator.getInstance().translate("_fristerstreckung.th.notesA") + " " + Translator.getInstance().translate("_fristerstreckung.th.notesB")); // $NON-NLS-1$ //$NON-NLS-2$
    cellTitle.setCellStyle(styleBold);

    // getFristverlaengerung creates an empty list when none is set, so this loop never sees null.
    for (Fristverlaengerung fristverlaengerung : this.deadlineExtensions.getFristverlaengerung()) {
      row = sheet.createRow(currentRow++);
      int cellNumber = 0;

      row.createCell(cellNumber++).setCellValue(fristverlaengerung.getTaxEventPeriod());

      Cell curCell = row.createCell(cellNumber++);
      // The XML calendar is converted so the cell stores a date value that styleDate can format.
      curCell.setCellValue(fristverlaengerung.getTaxExtDeadline().toGregorianCalendar());
      curCell.setCellStyle(styleDate);

      // Shown as "official name, first name"; a null part is concatenated as the text "null".
      row.createCell(cellNumber++).setCellValue(fristverlaengerung.getTaxPersOfficialName() + ", " + fristverlaengerung.getTaxPersFirstName()); // $NON-NLS-1$
      row.createCell(cellNumber++).setCellValue(fristverlaengerung.getTaxPersRegisterId());

      curCell = row.createCell(cellNumber++);
      curCell.setCellValue(fristverlaengerung.getTaxPersDateOfBirth().toGregorianCalendar());
      curCell.setCellStyle(styleDate);

      // Postal code and town share one column, separated by a space.
      row.createCell(cellNumber++).setCellValue(fristverlaengerung.getTaxPersZipCode() + " " + fristverlaengerung.getTaxPersTown());  // $NON-NLS-1$
      curCell = row.createCell(cellNumber++);
      curCell.setCellValue(fristverlaengerung.getTaxPersEmail());

      curCell = row.createCell(cellNumber++);
      curCell.setCellValue(fristverlaengerung.getTaxNote());
      // Long notes wrap inside the cell.
      curCell.setCellStyle(styleWrap);
    }

    // Transmission
    currentRow++;
    // Together with the increment above, this leaves two empty rows. Example: with 3 entries in
    // rows 1 to 3, currentRow is 4 after the loop and the transmission row lands on row 6.
    currentRow++;

    CellStyle styleDateTime = wb.createCellStyle();
    createHelper = wb.getCreationHelper();
    styleDateTime.setDataFormat( createHelper.createDataFormat().getFormat("dd.MM.yyyy HH:mm"));  // $NON-NLS-1$

    // The merge uses currentRow before it is incremented, so it covers the row created next. Its
    // label spans columns 0 and 1, and the value goes in column 2.
    sheet.addMergedRegion(new CellRangeAddress(currentRow,currentRow,0,1));

    row = sheet.createRow(currentRow++);

    Cell cell = row.createCell(0);
    cell.setCellStyle(styleBold);
    cell.setCellValue(Translator.getInstance().translate("_fristerstreckung.transmissionTime")); // $NON-NLS-1$

    cell = row.createCell(2);
    // The time this receipt was generated, displayed to the minute via styleDateTime.
    cell.setCellValue(new Date());
    cell.setCellStyle(styleDateTime);

    // Answer to
    currentRow++;

    // The increment above leaves one empty row before the reply-to block.
    sheet.addMergedRegion(new CellRangeAddress(currentRow,currentRow,0,1));
    row = sheet.createRow(currentRow++);

    cell = row.createCell(0);
    cell.setCellStyle(styleBold);
    cell.setCellValue(Translator.getInstance().translate("_fristerstreckung.willReplyTo")); // $NON-NLS-1$

    // Every contact row follows the same pattern: a merged label in columns 0 and 1, and the
    // container value in column 2.
    sheet.addMergedRegion(new CellRangeAddress(currentRow,currentRow,0,1));
    row = sheet.createRow(currentRow++);
    row.createCell(0).setCellValue(Translator.getInstance().translate("_fristerstreckung.contact.firstname")); // $NON-NLS-1$

    row.createCell(2).setCellValue(this.deadlineExtensions.getRueckfrageVorname());

    sheet.addMergedRegion(new CellRangeAddress(currentRow,currentRow,0,1));
    row = sheet.createRow(currentRow++);
    row.createCell(0).setCellValue(Translator.getInstance().translate("_fristerstreckung.contact.name")); // $NON-NLS-1$

    row.createCell(2).setCellValue(this.deadlineExtensions.getRueckfrageName());

    sheet.addMergedRegion(new CellRangeAddress(currentRow,currentRow,0,1));
    row = sheet.createRow(currentRow++);
    row.createCell(0).setCellValue(Translator.getInstance().translate("_fristerstreckung.contact.address")); // $NON-NLS-1$

    // The address label is filled from the Zusatz field.
    row.createCell(2).setCellValue(this.deadlineExtensions.getRueckfrageZusatz());

    sheet.addMergedRegion(new CellRangeAddress(currentRow,currentRow,0,1));
    row = sheet.createRow(currentRow++);
    row.createCell(0).setCellValue(Translator.getInstance().translate("_fristerstreckung.contact.zip")); // $NON-NLS-1$

    row.createCell(2).setCellValue(this.deadlineExtensions.getRueckfragePlz());

    sheet.addMergedRegion(new CellRangeAddress(currentRow,currentRow,0,1));
    row = sheet.createRow(currentRow++);
    row.createCell(0).setCellValue(Translator.getInstance().translate("_fristerstreckung.contact.city")); // $NON-NLS-1$

    row.createCell(2).setCellValue(this.deadlineExtensions.getRueckfrageOrt());

    sheet.addMergedRegion(new CellRangeAddress(currentRow,currentRow,0,1));
    row = sheet.createRow(currentRow++);
    row.createCell(0).setCellValue(Translator.getInstance().translate("_fristerstreckung.contact.phone")); // $NON-NLS-1$

    row.createCell(2).setCellValue(this.deadlineExtensions.getRueckfrageTelefon());

    sheet.addMergedRegion(new CellRangeAddress(currentRow,currentRow,0,1));
    row = sheet.createRow(currentRow++);
    row.createCell(0).setCellValue(Translator.getInstance().translate("_fristerstreckung.contact.mail")); // $NON-NLS-1$

    row.createCell(2).setCellValue(this.deadlineExtensions.getRueckfrageEmail());

    // Adjust columns
    sheet.autoSizeColumn(0);
    // Autosizing runs after all rows exist because it measures the cells already present in each
    // column.
    sheet.autoSizeColumn(1);
    sheet.autoSizeColumn(2);
    sheet.autoSizeColumn(3);
    sheet.autoSizeColumn(4);
    sheet.autoSizeColumn(5);
    sheet.autoSizeColumn(6);
    sheet.autoSizeColumn(7);

    // The first candidate has no numeric suffix.
    String fileaName = this.buildFileName(null);

    File saveDir = new File(Settings.getInstance().getValue("_SaveDir")); // $NON-NLS-1$
    Integer versionCount  = null;
    boolean fileNameFound = false;

    // Append an increasing number until the file name is not taken yet
    while (!fileNameFound) {
      // buildFileName reads the clock again on every retry, so each candidate carries the current
      // second. If a name is taken, the next attempt appends "_1", then "_2", and so on.
      file = new JfwFile(saveDir, fileaName);

      if (file.exists()) {
        if (versionCount == null) {
          versionCount = new Integer(1);
        } else {
          versionCount = new Integer(versionCount.intValue() + 1);
        }
        fileaName = this.buildFileName(versionCount);
      } else {
        fileNameFound = true;
      }
    }

    try {
      // The file is returned right after the workbook is written and the stream is closed.
      FileOutputStream outputStream = new FileOutputStream(file);
      wb.write(outputStream);
      outputStream.close();
      return file;
    }
    catch (FileNotFoundException exc) {
      // Failures are only logged, with the absolute path, and execution then falls through to
      // return null.
      logger.error("Could not write Excel file(" + file.getAbsolutePath() + "): ", exc); // $NON-NLS-1$ $NON-NLS-2$
    } catch (IOException exc) {
      logger.error("Could not write Excel file(" + file.getAbsolutePath() + "): ", exc); // $NON-NLS-1$ $NON-NLS-2$
    } finally {
      try {
        // This runs whether or not the write succeeded, and an error while closing is ignored.
        wb.close();
      } catch (IOException exc) {
        // noop
      }
    }
    return null;
  }

  /**
   * Joins the application name, the translated title and the current time as yyyy_MM_dd_HHmmss,
   * separated by spaces. An optional "_n" suffix and ".xlsx" follow, so versionCount 2 gives a
   * name ending in "_2.xlsx".
   */
  private String buildFileName(Integer versionCount) {
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy_MM_dd_HHmmss"); // $NON-NLS-1$

    String filename = JfwApplication.thisApp.getApplicationName();
    filename += " " + Translator.getInstance().translate("_fristerstreckung.title"); // $NON-NLS-1$ // $NON-NLS-2$
    filename += " " + dateformat.format(new Date());

    // A null, zero or negative count adds no suffix and produces the same name as the first
    // candidate.
    if (versionCount != null && versionCount.intValue() > 0) {
      filename += "_" + versionCount; // $NON-NLS-1$
    }

    filename += ".xlsx"; // $NON-NLS-1$
    return filename;
  }
}

/*
 * Lays out and prints a variable number of tax form instances as a java.awt.print.Pageable, and
 * also renders single pages through the PDF library and builds a page outline. The constructor and
 * the filter and iterator setters call buildPages, which turns the collected form instances into a
 * PageList of PageEntry objects and inserts blank entries for pair-page printing. For each page,
 * the shared Printable from getPrintable, or createPdfPage, creates a printable page for the
 * instance. It positions that page using the margins, print offsets and scale, draws the form
 * body, tables and header and footer lines, then destructs the page. Margins, scale and the cached
 * font are static, so every instance shares them. Page numbering uses the per-instance
 * pageCounters and print context fields, which print sets before any item is built.
 */
package ch.talterio.jastine.print;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.gui.DocumentPane;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.LinePart;
import ch.talterio.jastine.model.LineSpec;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.model.StatusCheck;
import ch.talterio.jastine.model.SumField;
import ch.talterio.jastine.model.TaxModel;
import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.data.date.JfwDate;
import ch.talterio.jfw.util.StringUtils;

import com.glance.pdf.A.I;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * TaxPageable.java
 * 
 * Beschreibung: Druckt eine variable Anzahl Steuerformulare.
 *  
 */

public class TaxPageable implements Pageable, com.glance.pdf.A.D, Destructible
{

   /**
    * Used for the IOException logged in createPdfPage and for the message in finalize.
    */
   static final Logger LOG = Logger.getLogger("jastine.print.JstTaxPageable");

   /**
    * Values of overlayMode: OVERLAY_NONE draws only the main and side views, OVERLAY_FIRST draws
    * the extra view after them and OVERLAY_SECOND before them, both in print and in createPdfPage.
    */
   public static final int OVERLAY_NONE = 0;

   public static final int OVERLAY_FIRST = 1;

   public static final int OVERLAY_SECOND = 2;

   private static final boolean FLAG_DISABLED = false;

   /**
    * Factor that the margin setters and getOffsetX/getOffsetY apply to tax-model values to get
    * PageFormat coordinates; the landscape offsets and default margins below are 40, 20, 10.5, 10
    * and 15 times this value.
    */
   private static final double UNIT_SCALE = 2.8316498316498318d;

   /**
    * Reciprocal of UNIT_SCALE: the product of the two is 1 to within rounding.
    */
   private static final double INVERSE_UNIT_SCALE = 0.35315101070154575d;
   
   /**
    * Equals 40 times UNIT_SCALE; on any non-portrait page it is added to x, and LANDSCAPE_OFFSET_Y
    * (20 times) is subtracted from y, before the extra view is drawn.
    */
   public static final double LANDSCAPE_OFFSET_X = 113.26599326599327d;
   
   public static final double LANDSCAPE_OFFSET_Y = 56.63299663299664d;

   private static final double DEFAULT_SCALE = 0.9d;

   /**
    * Static, so all instances share one scale; print and createPdfPage apply it after translating
    * to the page origin and the print offset.
    */
   private static double scale = DEFAULT_SCALE;

   /**
    * Only stored by setAnchor and returned by getAnchor.
    */
   private static Point anchor = null;

   /**
    * Built by buildPages with one entry per printed page, plus blank entries for pair pages; the
    * indexes passed to print, getPageFormat and createPdfPage address this list.
    */
   private PageList pages;

   /**
    * One-entry cache for loadFont, whose name is compared without regard to case.
    */
   private static String cachedFontName = null;

   private static java.awt.Font cachedFont = null;

   private JfwDate date;

   /**
    * PropertyChangeListeners that receive the "PrintFormName" event as each page prints; destruct
    * clears them.
    */
   private ArrayList listeners;

   /**
    * Created on the first getPrintable call and then returned for every page index.
    */
   private Printable printable = null;

   /**
    * When true, print leaves out the main, side and extra views but still draws items, tables and
    * header and footer lines.
    */
   private boolean skipBody = false;

   private int overlayMode = OVERLAY_NONE;

   /**
    * Selects the preview header and footer line specs and is passed on to beginPrint, endPrint and
    * buildComponent.
    */
   private boolean previewMode = false;


   /**
    * When true, buildPages pads with a blank entry so that a form which must begin a sheet starts
    * on an odd 1-based page.
    */
   private boolean pairPages = false;

   /**
    * Print context: print sets it through setPrintContext at the start of each page, and
    * printItem, beginPrint and endPrint read it for that page.
    */
   private FormInstance currentInstance = null;

   private int elementIndex = 0;

   private int pageIndex = 0;

   /**
    * Page number from pageNumberFor for the page being printed; a repeated print of an entry
    * already printed reuses it.
    */
   private int formNumber = 0;

   /**
    * Defaults equal 10.5, 10.5, 10 and 15 times UNIT_SCALE and are replaced by the setters with
    * tax-model values times UNIT_SCALE.
    */
   private static double leftMargin = 29.732323232323232d;

   private static double rightMargin = 29.732323232323232d;

   private static double topMargin = 28.31649831649832d;

   private static double bottomMargin = 42.474747474747474d;

   /**
    * Set by ensureMarginsLoaded after it first copies the tax model's margins and scale into the
    * static fields; nothing resets it.
    */
   private static boolean marginsLoaded = false;

   /**
    * Filled by createBookmarks and returned by getDocument.
    */
   private I document;

   /**
    * formFilter and formIterator exclude each other: each setter clears the other and rebuilds the
    * pages, and collectForms passes the filter to getForms.
    */
   private String formFilter = null;

   private Iterator formIterator = null;

   /**
    * Output of collectFormsRecursive; its contains check keeps an instance from being listed
    * twice.
    */
   private ArrayList collectedForms;

   /**
    * Points to this object so the anonymous Printable can pass the outer instance to page and
    * content printers, where "this" would mean the Printable.
    */
   private TaxPageable owner;

   /**
    * Holds a running page number per numbering key for pageNumberFor; print replaces it with an
    * empty table when page 0 is printed for the first time.
    */
   private java.util.Hashtable pageCounters = null;

   /**
    * Writes the tax model's margins and scale into the static fields shared by all instances,
    * stores the date, then builds the page list at once.
    */
   public TaxPageable(JfwDate date)
   {

      owner = this;
      pageCounters = new java.util.Hashtable();
      TaxModel taxModel = TaxManager.getInstance().getTaxModel();
      this.setTopMargin(taxModel.getTopMargin());
      this.setBottomMargin(taxModel.getBottomMargin());
      this.setLeftMargin(taxModel.getLeftMargin());
      this.setRightMargin(taxModel.getRightMargin());
      // The scale percent becomes a factor, e.g. 90 gives 0.9.
      this.setScale(taxModel.getScalePercent() / 100.0d);

      this.setDate(date);

      listeners = new ArrayList();
      // Runs with formFilter and formIterator still null, so every instance that collectForms
      // accepts is paged.
      buildPages();

   }

   public boolean isPairPages()
   {
      return pairPages;
   }

   public void setPairPages(boolean pairPages)
   {
      this.pairPages = pairPages;
   }

   /**
    * Stores the values that printItem, beginPrint and endPrint read while one page is drawn, so it
    * must run before any item of that page is built.
    */
   private void setPrintContext(FormInstance instance, int elementIndex, int pageIndex, int formNumber)
   {
      this.currentInstance = instance;
      this.elementIndex = elementIndex;
      this.pageIndex = pageIndex;
      this.formNumber = formNumber;
   }

   /**
    * Returns the next page number for the form's numbering key and stores it as that key's
    * counter; forms without a key share the counter "000". A fixed page number above zero replaces
    * the count instead of adding to it, so later forms go on from there: counter 0 gives 1, a form
    * fixed at 5 gives 5, and the next unfixed form gives 6.
    */
   private int pageNumberFor(Form form)
   {
      String key = form.getNumberingKey();
      int forcedNumber = form.getFixedPageNumber();
      if (key == null)
      {
         key = "000";
      }
      Integer current = (Integer) pageCounters.get(key);
      if (current == null)
      {
         current = new Integer(0);
      }
      int page = current.intValue();
      if (forcedNumber > 0)
      {
         page = forcedNumber;
      }
      else
      {
         page++;
      }
      pageCounters.put(key, new Integer(page));

      return page;
   }

   public void setPreviewMode(boolean previewMode)
   {
      this.previewMode = previewMode;
   }

   public boolean isPreviewMode()
   {
      return previewMode;
   }

   public void setSkipBody(boolean skipBody)
   {
      this.skipBody = skipBody;
   }

   public boolean isSkipBody()
   {
      return skipBody;
   }

   public int getOverlayMode()
   {
      return overlayMode;
   }

   public void setOverlayMode(int mode)
   {
      overlayMode = mode;
   }

   /**
    * Rebuilds pages from scratch, from formIterator when one is set and from collectForms
    * otherwise. Each instance adds one entry per page its status check accepts, and pages of forms
    * without a status check are left out. The entry index counts only real pages over all forms,
    * the page index is the page within the form, and the local pageIndex counts every entry,
    * blanks included, to decide padding.
    */
   private void buildPages()
   {

      pages = new PageList();

      Iterator forms;
      if (formIterator == null)
      {
         forms = collectForms();
      }
      else
      {
         forms = formIterator;
      }

      FormInstance formInstance = null;

      StatusCheck sc = null;

      String formName = null;

      int allPageIndex = 0;
      int pageIndex = 0;

      while (forms.hasNext())
      {
         // prevForm is the form of the instance read just before, even if none of its pages were
         // kept.
         Form prevForm = null;
         if (formInstance != null)
         {
            prevForm = formInstance.getForm();
         }
         formInstance = (FormInstance) forms.next();

         boolean isFirstPage = true;
         // a form its printer draws has the pages that printer needs (the barcode's segments)
         int pageCount = formInstance.getPagePrinter() != null ? formInstance.getPagePrinter().countSheets() : formInstance.getPageCount();
         for (int nextIndex = 0; nextIndex < pageCount; nextIndex++)
         {
            // Statuscheck in class StatusCheck holen
            // der gibt in Methode isPagePrintable() dann an, ob Seite gedruckt werden muss

            sc = formInstance.getStatusChecks().getStatusCheck(formInstance.getForm().getKey());
            if (sc == null)
            {
               continue;
            }
            // The status check receives the 1-based page number.
            if (!sc.isPagePrintable(formInstance, nextIndex + 1))
               continue;

            // insert an empty page so that the form starts on a new sheet
            if (this.isPairPages() && isFirstPage && (formInstance.getForm().startsOnNewSheet() || prevForm != null && prevForm.endsSheet()) && (pageIndex + 1) % 2 == 0)
            {
               // Example: after entries 0, 1 and 2 the local index is 3 and (3+1)%2 is 0, so the
               // blank takes position 3 and the form starts at position 4, the fifth page. A blank
               // has no instance and carries the index of the real page before it; an odd local
               // index means at least one entry precedes it.
               PageEntry dummy = new PageEntry();
               dummy.setIndex(allPageIndex - 1);
               pages.add(dummy);
               pageIndex++;
            }
            // Only the first kept page of a form can be preceded by a blank.
            isFirstPage = false;

            PageEntry pe = new PageEntry();
            pe.setInstance(formInstance);
            pe.setIndex(allPageIndex);
            pe.setPageIndex(nextIndex);
            pages.add(pe);
            pageIndex++;

            // Advances for real pages only, so blank entries do not shift the element number shown
            // in headers and footers.
            allPageIndex++;
         }
      }
   }

   /**
    * Collects, depth first, every instance of the top-level forms that match formFilter, each
    * followed by its subform instances, and returns an iterator over that list.
    */
   private Iterator collectForms()
   {

      collectedForms = new ArrayList();

      // collect the instances of all top level forms and their subforms
      Iterator forms = TaxManager.getInstance().getTaxModelData().getForms(null, this.formFilter);
      while (forms.hasNext())
      {
         Form form = (Form) forms.next();
         collectFormsRecursive(form, null);
      }
      return collectedForms.iterator();
   }

   /**
    * For each instance of the form whose parent is parentInstance (any instance when
    * parentInstance is null), adds it if its print flags contain flag 2 and it is not yet listed.
    * It then recurses into the subforms with that instance as parent, even when the instance
    * itself was not added.
    */
   private void collectFormsRecursive(Form form, FormInstance parentInstance)
   {

      Iterator instances = TaxManager.getInstance().getTaxModelData().getFormInstances(form);
      while (instances.hasNext())
      {
         FormInstance instance = (FormInstance) instances.next();
         if (parentInstance == null || instance.getParent() == parentInstance)
         {

            if (StringUtils.hasFlag(instance.getPrintFlags(), 2))
               if (!collectedForms.contains(instance))
               {
                  collectedForms.add(instance);
               }
            Iterator subforms = TaxManager.getInstance().getTaxModelData().getForms(form, this.formFilter);

            while (subforms.hasNext())
            {
               Form subform = (Form) subforms.next();
               collectFormsRecursive(subform, instance);
            }
         }
      }
   }

   /**
    * Erzeuge ein PDF-Dokument mit der angegebenen Seite.
    * 
    * @return Ein Pdfdocument mit einer Seite.
    */
   public com.glance.pdf.A.A createPdfPage(int i) throws IndexOutOfBoundsException
   {
      com.glance.pdf.A.A pdfDoc = new com.glance.pdf.A.A();

      // Entries without an instance are the blank pair-page pages; for them the freshly created
      // empty result is returned.
      PageEntry pe = pages.getEntry(i);
      FormInstance formInstance = pe.getInstance();

      if (formInstance == null)
         return pdfDoc;

      // Maps the page onto the form's page cycle, e.g. page 3 of a form with cycle 2 becomes 1.
      final int pageNumber = cyclePageNumber(pe.getPageIndex() + 1, formInstance.getForm().getPageCycle());

      ChangeNotifier formWindow = TaxManager.getInstance().createPrintablePage(formInstance, pageNumber);

      TaxModel taxModel = formInstance.getForm().getTaxDocument().getTaxModel();

      // setPrinting(true) comes before updateValues and layoutPage, and setPrinting(false) and
      // destruct come after the views are placed, in the same order print uses.
      formWindow.setPrinting(true);

      formWindow.updateValues();
      formWindow.layoutPage();

      // Asks for the format with skipBody true, which creates and destructs another printable page
      // for the same entry.
      final PageFormat format = this.getPageFormatFor(i, true);

      try
      {
         // aoffx and aoffy place the extra view; on non-portrait pages they get the same
         // LANDSCAPE_OFFSET shift that print applies before drawing it.
         double aoffx = format.getImageableX();
         double aoffy = format.getImageableY();

         if (format.getOrientation() != PageFormat.PORTRAIT)
         {
            aoffx += LANDSCAPE_OFFSET_X;
            aoffy -= LANDSCAPE_OFFSET_Y;
         }

         pdfDoc = new com.glance.pdf.A.A();

         // The extra view comes before the main view for OVERLAY_SECOND and after the side view
         // for OVERLAY_FIRST, matching the drawing order in print.
         if (this.overlayMode == OVERLAY_SECOND)
         {
            pdfDoc.A(((DocumentPane) formWindow).getExtraView().getPdfDocument(), 1, aoffx, aoffy, this.getScale(), this.getScale());
         }

         double x_offset = 0;
         double y_offset = 0;

         // Rotated landscape pages start at landscapeOffsetX across and at the left margin down,
         // and other pages at the imageable origin; in both cases the print offset times
         // UNIT_SCALE is then added, as in print's translations.
         if (format.getOrientation() == PageFormat.LANDSCAPE && taxModel.isRotateLandscape())
         {
            x_offset = this.landscapeOffsetX(format);
            y_offset = this.getLeftMargin();
         }
         else
         {
            x_offset = format.getImageableX();
            y_offset = format.getImageableY();
         }

         x_offset += this.getOffsetX(formWindow);
         y_offset += this.getOffsetY(formWindow);

         pdfDoc.A(((DocumentPane) formWindow).getMainView().getPdfDocument(), 1, x_offset, y_offset, this.getScale(), this.getScale());

         if (((DocumentPane) formWindow).getSideView() != null)
         {
            pdfDoc.A(((DocumentPane) formWindow).getSideView().getPdfDocument(), 1, x_offset, y_offset, this.getScale(), this.getScale());
         }

         if (this.overlayMode == OVERLAY_FIRST)
         {
            pdfDoc.A(((DocumentPane) formWindow).getExtraView().getPdfDocument(), 1, aoffx, aoffy, this.getScale(), this.getScale());
         }
      }
      catch (IOException ioex)
      {
         // The exception is logged, the result built so far is returned, and the page is still
         // released below.
         LOG.error("IO-Exception occurred.", ioex);
      }

      formWindow.setPrinting(false);
      formWindow.destruct();
      formWindow = null;
      return pdfDoc;
   }

   public Printable getPrintableAt(int index) throws IndexOutOfBoundsException
   {
      // Returns the single shared Printable whatever the index; that Printable picks its page from
      // the index print receives.
      return this.getPrintable(index);
   }

   public int getNumberOfPages()
   {
      return pages.getPageCount();
   }

   public PageFormat getPageFormat(int i)
   {
      // Uses the skipBody field, whereas createPdfPage always asks with true.
      return getPageFormatFor(i, this.isSkipBody());
   }

   /**
    * Creates a printable page for the entry only to read its page format, converted by
    * createPrintFormat, then destructs it. A blank entry uses the page before it, so the blank
    * gets the same paper and orientation.
    */
   public PageFormat getPageFormatFor(int index, boolean skipBody)
         throws IndexOutOfBoundsException
   {

      PageEntry pe = pages.getEntry(index);
      if (pe.getInstance() == null)
      {
         pe = pages.getEntry(index - 1);
      }
      FormInstance pageInstance = pe.getInstance();

      ChangeNotifier formWindow = TaxManager.getInstance()
            .createPrintablePage(pageInstance, pe.getPageIndex() + 1);
      formWindow.setPrinting(true);
      formWindow.layoutPage();
      PageFormat pf = createPrintFormat((DocumentPane) formWindow, skipBody);
      formWindow.setPrinting(false);
      formWindow.destruct();
      formWindow = null;
      return pf;
   }

   /**
    * Returns a new PageFormat whose paper is portrait-shaped, with the static margins as imageable
    * area. Paper wider than high is swapped and marked LANDSCAPE: 842 by 595 becomes 595 by 842,
    * with imageable width 595 minus the left and right margins. Otherwise the pane's own
    * orientation is kept.
    */
   public static PageFormat createPrintFormat(DocumentPane formWindow, boolean skipBody)
   {

      PageFormat pageFormat;

      pageFormat = formWindow.getPageFormat(0);

      Paper paper = pageFormat.getPaper();

      PageFormat newPf = new PageFormat();
      Paper newPaper = new Paper();

      if (paper.getWidth() > paper.getHeight()) // Landscape
      {
         newPaper.setSize(paper.getHeight(), paper.getWidth());
         newPaper.setImageableArea(getLeftMargin(), getTopMargin(),
               paper.getHeight() - getLeftMargin() - getRightMargin(), paper.getWidth()
                     - getTopMargin() - getBottomMargin());
      }
      else
      // Portrait
      {
         newPaper.setSize(paper.getWidth(), paper.getHeight());
         newPaper.setImageableArea(getLeftMargin(), getTopMargin(),
               paper.getWidth() - getLeftMargin() - getRightMargin(), paper.getHeight()
                     - getTopMargin() - getBottomMargin());
      }
      newPf.setPaper(newPaper);
      if (paper.getWidth() > paper.getHeight())
         newPf.setOrientation(PageFormat.LANDSCAPE);
      else
         // Sonst nehmen wir die Paper orientation von oben
         newPf.setOrientation(pageFormat.getOrientation());

      return newPf;
   }

   /**
    * Acts only on non-portrait formats, when the VM version starts with "1.5" and JfwApplication
    * reports it is needed. It switches to REVERSE_LANDSCAPE and moves the imageable origin to x =
    * paper width minus imageable width minus left margin and y = bottom margin, keeping the
    * imageable size.
    */
   private static void applyLandscapeFix(PageFormat pageFormat)
   {
      if (pageFormat.getOrientation() != PageFormat.PORTRAIT)
      {
         if (System.getProperty("java.vm.version").startsWith("1.5"))
         {
            if (JfwApplication.needsLandscapeFix())
            {
               pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
               Paper paper = pageFormat.getPaper();
               Paper newPaper = new Paper();

               double offsetx = paper.getWidth() - paper.getImageableWidth() - getLeftMargin();
               double offsety = getBottomMargin();

               newPaper.setSize(paper.getWidth(), paper.getHeight());
               newPaper.setImageableArea(offsetx, offsety, paper.getImageableWidth(), paper
                     .getImageableHeight());
               pageFormat.setPaper(newPaper);
            }
         }
      }
   }

   /**
    * Counts pn steps and wraps to 1 after maxPn, so pn 5 with maxPn 2 runs 1, 2, 1, 2, 1 and
    * returns 1. With maxPn 1 or less, every pn of 1 or more returns 1, and pn 0 returns 0.
    */
   private int cyclePageNumber(int pn, int maxPn)
   {
      int result = 0;
      for (int i = 1; i <= pn; i++)
      {
         result++;
         if (result > maxPn)
            result = 1;
      }

      return result;
   }

   /**
    * The argument is not used: one Printable is created on first use, and it reads pages and the
    * print context of this object for whatever index print receives.
    */
   public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException
   {
      if (this.printable == null)
      {
         this.printable = new Printable()
         {
            public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
                  throws PrinterException
            {
               // NO_SUCH_PAGE past the end of the list tells the print loop to stop.
               if (pageIndex >= getNumberOfPages())
               {
                  return NO_SUCH_PAGE;
               }
               PageEntry pe = pages.getEntry(pageIndex);
               FormInstance pageInstance = pe.getInstance();

               // Blank pair-page entries are marked printed and reported as existing without
               // drawing anything, so that sheet side stays empty.
               if (pageInstance == null)
               {
                  pe.setPrinted(true);
                  return PAGE_EXISTS;
               }

               TaxModel taxModel = pageInstance.getForm().getTaxDocument().getTaxModel();

               int rpage = pe.getPageIndex();

               // print can be called more than once for one page; an entry already printed reuses
               // formNumber instead of advancing pageCounters again.
               int pnthis = 0;
               if (pe.isPrinted())
               {
                  pnthis = formNumber;
               }
               else
               {
                  // page counters start again with the first page
                  if (pageIndex == 0)
                  {
                     pageCounters = new java.util.Hashtable();
                  }
                  // Because page 0 printed afresh restarts every key, printing the same pageable
                  // again yields the same numbers.
                  pnthis = pageNumberFor(pageInstance.getForm());
               }

               // Must come before beginPrint and printItem below, which read these fields.
               setPrintContext(pageInstance, pe.getIndex(), rpage, pnthis);

               // Listeners receive the instance name with the 1-based page, e.g. "Name (2)"; off
               // the event thread, firePropertyChange queues the delivery.
               firePropertyChange(new java.beans.PropertyChangeEvent(this, "PrintFormName", "",
                     pageInstance.getName() + " (" + (rpage + 1) + ")"));
               Graphics2D g2 = (Graphics2D) graphics;
               // The printable page is created for the cycled page number, while headers, footers
               // and printers get the uncycled rpage + 1.
               int pn = cyclePageNumber(rpage + 1, pageInstance.getForm().getPageCycle());
               ChangeNotifier formWindow = TaxManager.getInstance().createPrintablePage(
                     pageInstance, pn);

               // Optional setting that outlines the imageable area before any translation.
               if (Settings.getInstance().getBoolean(PubDefaultProperties.PRINT_MARGIN_RECTANGLE))
               {
                  g2.drawRect((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(),
                        (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
               }

               // The order matters: translate to the page origin, add the form's print offset,
               // then scale, so everything drawn afterwards is in unscaled form coordinates.
               if (pageFormat.getOrientation() == PageFormat.LANDSCAPE && taxModel.isRotateLandscape())
               {
                  g2.translate(landscapeOffsetX(pageFormat), getLeftMargin());
               }
               else
               {
                  g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
               }

               g2.translate(getOffsetX(formWindow), getOffsetY(formWindow));
               g2.scale(getScale(), getScale());
               // beginPrint, updateValues, layoutPage and preparePrint run in this order before
               // drawing; endPrint, setPrinting(false) and destruct close the page at the end.
               formWindow.setPrinting(true);
               formWindow.beginPrint(isPreviewMode(), currentInstance, elementIndex, TaxPageable.this.pageIndex, formNumber);
               formWindow.updateValues();
               formWindow.layoutPage();
               formWindow.preparePrint();

               if (!skipBody)
               {
                  if (JfwApplication.isPrintDriverEnabled())
                  {
                     if (JfwApplication.isPrintClipEnabled())
                     {
                     }
                  }
                  // The extra view is shifted by the landscape offsets on non-portrait pages and
                  // shifted back right away, so the main and side views keep the original
                  // transform.
                  if (overlayMode == OVERLAY_SECOND)
                  {
                     if (pageFormat.getOrientation() != PageFormat.PORTRAIT)
                     {
                        g2.translate(LANDSCAPE_OFFSET_X, -LANDSCAPE_OFFSET_Y);
                     }

                     ((DocumentPane) formWindow).getExtraPrintable(0).print(
                           g2, pageFormat, 0);

                     if (pageFormat.getOrientation() != PageFormat.PORTRAIT)
                     {
                        g2.translate(-LANDSCAPE_OFFSET_X, LANDSCAPE_OFFSET_Y);
                     }
                  }
                  ((DocumentPane) formWindow).getMainPrintable(0).print(g2,
                        pageFormat, 0);
                  ((DocumentPane) formWindow).getSidePrintable(0).print(g2,
                        pageFormat, 0);

                  if (overlayMode == OVERLAY_FIRST)
                  {
                     if (pageFormat.getOrientation() != PageFormat.PORTRAIT)
                     {
                        g2.translate(LANDSCAPE_OFFSET_X, -LANDSCAPE_OFFSET_Y);
                     }

                     ((DocumentPane) formWindow).getExtraPrintable(0).print(
                           g2, pageFormat, 0);

                     if (pageFormat.getOrientation() != PageFormat.PORTRAIT)
                     {
                        g2.translate(-LANDSCAPE_OFFSET_X, LANDSCAPE_OFFSET_Y);
                     }
                  }
               }

               // Set here so the items drawn below start from the print font, black and a 1.0
               // stroke.
               Font df = getPrintFont();
               g2.setFont(df);
               g2.setColor(Color.black);
               g2.setStroke(new BasicStroke(1.0f));

               // The page body takes one of three paths: the form's page printer, its content
               // printer, or the form's own items with or without a column format.
               if (pageInstance.getPagePrinter() != null)
               {
                  pageInstance.getPagePrinter().print(owner, g2, pageFormat,
                        formWindow, rpage + 1, pe.getIndex());
               }
               else
               {
                  if (pageInstance.getContentPrinter() != null)
                  {
                     pageInstance.getContentPrinter().printPage(owner, g2, rpage + 1,
                           pe.getIndex(), formNumber);
                  }
                  else
                  {
                     ColumnFormat cf = formWindow.getColumnFormat();
                     // print document components
                     if (cf == null)
                     {
                        // Column formats whose builder for this instance has more rows than fixed
                        // rows and that have an expander band decide whether tables go through
                        // printSection.
                        Iterator columnFormats = TaxManager.getInstance().getTaxModelData().getColumnFormats();
                        ArrayList docExpanders = new ArrayList();
                        while (columnFormats.hasNext())
                        {
                           ColumnFormat c = (ColumnFormat) columnFormats.next();
                           ComponentBuilder b = c.getBuilderFor(pageInstance);
                           if (b != null && b.getRowCount() > b.getFixedRowCount())
                           {
                              if (c.getExpanderBand() != null)
                              {
                                 docExpanders.add(c);
                              }
                           }
                        }

                        // Items outside table models are printed first, then each table builder's
                        // items.
                        Iterator formItems = formWindow.iterateOtherComponents();
                        while (formItems.hasNext())
                        {
                           FormItem formItem = (FormItem) formItems.next();
                           printItem(formItem, g2, pageFormat, 0);
                        }

                        // print table components
                        Iterator tableBuilders = formWindow.iterateAllModels();
                        while (tableBuilders.hasNext())
                        {
                           ComponentBuilder b = (ComponentBuilder) tableBuilders.next();
                           // Without an expanding table, every builder's items print as laid out;
                           // otherwise printSection may insert the expander band.
                           if (docExpanders.isEmpty())
                           {
                              Iterator bFormItems = formWindow.getItems(b);
                              while (bFormItems.hasNext())
                              {
                                 FormItem formItem = (FormItem) bFormItems.next();
                                 printItem(formItem, g2, pageFormat, 0);
                              }
                           }
                           else
                           {
                              printSection(formWindow, b, docExpanders, g2, pageFormat);
                           }
                        }
                     }
                     else
                     {
                        // With a column format, items not bound to its builder print as laid out,
                        // and the builder's rows are then printed from the row where earlier pages
                        // stopped.
                        ComponentBuilder cb = cf.getComponentBuilder(pageInstance);
                        Iterator items = formWindow.iterateComponents();
                        while (items.hasNext())
                        {
                           FormItem item = (FormItem) items.next();
                           ComponentBuilder cb2 = null;
                           DataElement pageSettings = item.getPageSettings();
                           // An item bound to a CellValue belongs to the builder two parents up;
                           // items of cb are skipped here because the row loop prints them.
                           if (pageSettings instanceof CellValue)
                           {
                              cb2 = (ComponentBuilder) pageSettings.getParent().getParent();
                           }
                           if (cb2 != cb)
                           {
                              printItem(item, g2, pageFormat, 0);
                           }
                        }
                        // The column format computes the first row for this 0-based page.
                        int startRow = cf.getStartRow(cb, rpage);

                        int row = startRow;

                        int dy = cf.getColumnStep();
                        int maxCol = cf.getRowsPerColumn();

                        int startY;
                        int maxRow;

                        // The first page uses its own start Y and row limit; later pages use the
                        // normal ones.
                        if (rpage == 0)
                        {
                           startY = cf.getFirstPageStartY();
                           maxRow = cf.getFirstPageMaxRows();
                        }
                        else
                        {
                           startY = cf.getStartY();
                           maxRow = cf.getMaxRows();
                           // With a carry-out band, later pages give up one row to the carry-in
                           // band and paint the carry-in sums over the rows before this page. If
                           // startRow is 20 the range runs from the first page's start row to 19,
                           // because row still equals startRow here.
                           if (cf.getCarryOutBand() != null)
                           {
                              maxRow--;
                              cf.getCarryInBand().setSpacing(128);
                              cf.getCarryInBand().paintPage((Graphics2D) graphics,
                                    pageFormat, 0.0f);

                              Iterator nachjustierungSummen = cf.getCarryInSums();
                              while (nachjustierungSummen.hasNext())
                              {
                                 SumField nachjustierungSummenItems = (SumField) nachjustierungSummen
                                       .next();
                                 nachjustierungSummenItems.setRowRange(cf.getStartRow(cb, 0), row - 1);
                                 nachjustierungSummenItems.getItem(cb).paintPage(g2, pageFormat, 0.0f);
                              }

                           }
                        }

                        int colCount = 0;
                        // Prints rows until the builder runs out or maxRow rows have been printed
                        // on this page.
                        while (row < cb.getRowCount() && (row - startRow) < maxRow)
                        {
                           Iterator bFormItems = formWindow.getItems(cb);
                           int dx = startY;
                           // dx starts at startY for each row; once colCount passes
                           // getRowsPerColumn, dx gains getColumnStep and colCount restarts.
                           if (colCount > maxCol)
                           {
                              dx += dy;
                              colCount = 0;
                           }
                           while (bFormItems.hasNext())
                           {
                              FormItem formItem = (FormItem) bFormItems.next();
                              // The first row keeps its layout position on the first page, and on
                              // later pages without a carry-out band; every other row moves each
                              // item down by dx from its current area.
                              if (row - startRow > 0 || (row - startRow == 0 && rpage > 0 && cf.getCarryOutBand() != null))
                              {
                                 java.awt.Rectangle area = formItem.getArea();
                                 formItem.setArea(new java.awt.Rectangle(area.x, area.y + dx, area.width,
                                       area.height));
                              }
                              // Each item is rebound to the cell of the current row with the
                              // column name of its old binding; the name is read before destruct.
                              String bindName = formItem.getPageSettings().getName();
                              ((Destructible) formItem).destruct();
                              formItem.setPageSettings((DataElement) cb.getCellByColumn(row, bindName));
                              printItem(formItem, g2, pageFormat, 0);
                           }
                           row++;
                           colCount++;
                        }

                        // When all rows are done the end band is painted; when rows remain, the
                        // carry-out band is painted for the next page.
                        if (row == cb.getRowCount())
                        {
                           if (cf.getEndBand() != null)
                           {
                              cf.getEndBand().setSpacing(128);
                              cf.getEndBand().paintPage((Graphics2D) graphics,
                                    pageFormat, 0.0f);
                           }
                        }
                        else
                        {
                           if (cf.getCarryOutBand() != null)
                           {
                              cf.getCarryOutBand().setSpacing(128);
                              cf.getCarryOutBand().paintPage((Graphics2D) graphics,
                                    pageFormat, 0.0f);
                           }
                        }

                        // Control sums cover every row printed so far, from the first page's start
                        // row to the last row on this page.
                        Iterator kontrollsummen = cf.getControlSums();
                        while (kontrollsummen.hasNext())
                        {
                           SumField kontrollsummenItem = (SumField) kontrollsummen.next();
                           kontrollsummenItem.setRowRange(cf.getStartRow(cb, 0), row - 1);
                           kontrollsummenItem.getItem(cb).paintPage((Graphics2D) graphics, pageFormat, 0.0f);
                        }

                     }

                  }
               }

               // Headers and footers get the entry's real-page index and the uncycled page within
               // the form, and are left out when the pane hides them.
               if (!formWindow.isHeaderHidden())
                  printLines(g2, formWindow, pageFormat, pe.getIndex(), rpage + 1,
                        pageInstance.getPageCount(), true, taxModel.isRotateLandscape());

               if (!formWindow.isFooterHidden())
                  printLines(g2, formWindow, pageFormat, pe.getIndex(), rpage + 1,
                        pageInstance.getPageCount(), false, taxModel.isRotateLandscape());

               formWindow.endPrint(isPreviewMode(), currentInstance, elementIndex, TaxPageable.this.pageIndex,
                     formNumber);
               formWindow.setPrinting(false);
               formWindow.destruct();
               formWindow = null;

               // Marks the entry so that a repeated print call does not advance the page numbers
               // again.
               pe.setPrinted(true);
               return PAGE_EXISTS;
            }
         };
      }

      return this.printable;
   }

   /**
    * Prints one table builder's items and adds the expander band of the expanding column format
    * whose builder for this form instance is b; without such a format all items print as laid out.
    */
   public void printSection(
         ChangeNotifier formWindow,
         ComponentBuilder b,
         ArrayList docExpanders,
         Graphics2D g2,
         PageFormat pageFormat)
   {
      ColumnFormat expander = null;
      Iterator expIt = docExpanders.iterator();
      // Keeps the first format in docExpanders whose builder is the same object as b.
      while (expander == null && expIt.hasNext())
      {
         expander = (ColumnFormat) expIt.next();
         if (!(expander.getBuilderFor(formWindow.getFormInstance()) == b))
         {
            expander = null;
         }
      }

      int dy = 0;
      Iterator bFormItems = formWindow.getItems(b);
      if (expander == null)
      {
         while (bFormItems.hasNext())
         {
            FormItem formItem = (FormItem) bFormItems.next();
            printItem(formItem, g2, pageFormat, 0);
         }
      }
      else
      {
         boolean bandPrinted = false;
         while (bFormItems.hasNext())
         {
            FormItem formItem = (FormItem) bFormItems.next();
            // print remarks only when last component of table is reached.
            if (((Row) formItem.getPageSettings().getParent()) == b.getRowAt(b.getFixedRowCount() - 1)
                  && !bandPrinted)
            {
               // The band and its sums are painted once, when the first item of the last fixed row
               // (index getFixedRowCount() - 1) comes up, before that item is printed; the sums
               // cover the expander's start row through the builder's last row.
               expander.getExpanderBand().setSpacing(128);
               expander.getExpanderBand().paintPage(g2, pageFormat, 0.0f);

               Iterator txsummen = expander.getExpanderSums();
               while (txsummen.hasNext())
               {
                  SumField txsummenItems = (SumField) txsummen.next();
                  txsummenItems.setRowRange(expander.getStartRow(b, 0), b.getRowCount() - 1);
                  txsummenItems.getItem(b).paintPage(g2, pageFormat, 0.0f);
               }

               bandPrinted = true;
               // If the format stops after the expander, the item that triggered the band and all
               // items after it are not printed.
               if (expander.stopsAfterExpander())
               {
                  return;
               }
            }
            printItem(formItem, g2, pageFormat, 0);
         }
      }
   }

   /**
    * Returns the height of the preview footer lines: line count times font line height times 1.3,
    * e.g. 3 lines of height 12 give 46.8; with no lines it returns 0. printLines subtracts this
    * value, divided by 1.3, from the bottom.
    */
   public static float measureTopLines(Graphics2D g2)
   {
      ArrayList lineSpec = TaxManager.getInstance().getTaxModelData().getPreviewFooterLines();
      float lineHeight = g2.getFontMetrics().getHeight();
      float topOffset = 0;

      if (lineSpec != null)
      {
         topOffset = lineSpec.size() * lineHeight * 1.3f;
      }

      return topOffset;
   }

   /**
    * Same measure for the preview header lines.
    */
   public static float measureBottomLines(Graphics2D g2)
   {
      ArrayList lineSpec = TaxManager.getInstance().getTaxModelData().getPreviewHeaderLines();
      float lineHeight = g2.getFontMetrics().getHeight();
      float topOffset = 0;

      if (lineSpec != null)
      {
         topOffset = lineSpec.size() * lineHeight * 1.3f;
      }

      return topOffset;
   }

   /**
    * Draws the header lines (top true) or footer lines for one page in the form's scaled
    * coordinates. The print offset is undone by dividing it by the scale, because g2 is already
    * scaled, and rotated landscape pages are turned 90 degrees about the origin. Every exit
    * restores the saved transform. Each line is drawn in three parts, left, centre and right, by
    * LinePart alignment 0, 1 and 2, and the next line starts one font line height lower.
    */
   public void printLines(
         Graphics2D g2,
         ChangeNotifier fw,
         PageFormat pageFormat,
         int pageIndex,
         int pn,
         int pageCount,
         boolean top,
         boolean printVertical)
   {
      float topOffset;
      float lineHeight;

      g2.setFont(this.getLabelFont());

      java.awt.geom.AffineTransform savedTransform = g2.getTransform();

      g2.translate(-this.getOffsetX(fw) / this.getScale(), -this.getOffsetY(fw)
            / this.getScale());

      if (pageFormat.getOrientation() == PageFormat.LANDSCAPE && printVertical)
      {
         g2.rotate(Math.toRadians(90.0d), 0, 0);
      }

      LineSpec lineSpec;

      if (top)
      {
         if (this.isPreviewMode())
         {
            lineSpec = TaxManager.getInstance().getTaxModelData().getPreviewHeaderLines();
         }
         else
         {
            lineSpec = TaxManager.getInstance().getTaxModelData().getHeaderLines();
         }
      }
      else
      {
         if (this.isPreviewMode())
         {
            lineSpec = TaxManager.getInstance().getTaxModelData().getPreviewFooterLines();
         }
         else
         {
            lineSpec = TaxManager.getInstance().getTaxModelData().getFooterLines();
         }
      }

      if (lineSpec == null)
      {
         g2.setTransform(savedTransform);
         return;
      }

      lineHeight = g2.getFontMetrics().getHeight();

      // Top lines start at the imageable top divided by the scale and by 1.3, plus one line height
      // and the spec's top spacing. Bottom lines end above the imageable bottom by the measured
      // footer height divided by 1.3.
      if (top)
      {
         topOffset = (float) pageFormat.getImageableY() / (float) this.getScale() / 1.3f + lineHeight + lineSpec.getTopSpacing();
      }
      else
      {
         topOffset = (float) pageFormat.getImageableHeight() / (float) this.getScale() - measureTopLines(g2) / 1.3f;
      }

      if (pageFormat.getOrientation() == PageFormat.LANDSCAPE && printVertical)
      {
         // For vertical landscape printing, the block starts at landscapeOffsetX minus the
         // imageable x, divided by the scale, less the height of all lines, truncated to an int.
         topOffset = (int) ((this.landscapeOffsetX(pageFormat) - pageFormat.getImageableX()) / this.getScale() - lineSpec.size() * lineHeight);
      }

      g2.setStroke(new BasicStroke(0.5f));

      for (Iterator s = lineSpec.iterator(); s.hasNext();)
      {
         ArrayList line = (ArrayList) s.next();
         // Reset per line but not per part, so once placeholder 2 is seen, that part and every
         // later part of the line draw an underline.
         int adjust = 0;
         for (int part = 0; part < 3; part++)
         {
            int width = 0;
            String txt = "";

            for (Iterator i = line.iterator(); i.hasNext();)
            {
               LinePart x = (LinePart) i.next();
               if (x.getAlignment() == part)
               {
                  // Positive widths add up into the slot width that drawText fits the text into.
                  if (x.getWidth() > 0)
                  {
                     width += x.getWidth();
                  }
                  if (x.getContent() instanceof ModelNode)
                  {
                     if (((ModelNode)x.getContent()).getStringValue() != null)
                     {
                        txt += ((ModelNode)x.getContent()).getStringValue();
                     }
                  }
                  else if (x.getContent() instanceof String)
                  {
                     txt += (String) x.getContent();
                  }
                  else if (x.getContent() instanceof Integer)
                  {
                     // placeholders: 1 date, 2 line, 3 element, 4 total pages,
                     // 5 application, 6 page of form, 7 pages of form
                     switch (((Integer) x.getContent()).intValue())
                     {
                     case 1:
                        // Placeholder 1 shows the tax model version instead of the date when
                        // isFlagDef() is true and the version is not "-".
                        if (TaxManager.getInstance().isFlagDef() && !TaxManager.getInstance().getTaxModelVersion().equals("-"))
                           txt += TaxManager.getInstance().getTaxModelVersion();
                        else
                        {
                           txt += this.formatDate(x.getPattern());
                        }
                        break;
                     case 2:
                        adjust = 2;
                        break;
                     case 3:
                        // pageIndex here is the entry's 0-based real-page index, shown 1-based.
                        txt += (pageIndex + 1);
                        break;
                     case 4:
                        txt += this.pages.getTotalPages();
                        break;
                     case 5:
                        txt += JfwApplication.thisApp.getApplicationName();
                        break;
                     case 6:
                        txt += pn;
                        break;
                     case 7:
                        txt += pageCount;
                        break;
                     }
                  }
               }
            }
            this.drawText(g2, pageFormat, txt, adjust, part, topOffset, width,
                  printVertical);
         }
         topOffset += lineHeight;
      }
      g2.setTransform(savedTransform);
   }

   /**
    * Draws one part of a line. Text wider than the slot width divided by 1.3 is squeezed
    * horizontally: with a slot of 130 and text 200 wide, results is 100, g2 is scaled by 0.5, xPos
    * is divided by 0.5 so the text lands on the unscaled position, and a final scale by 2 restores
    * g2. Text that fits sets slotwidth to -1, which turns the squeeze off and right-aligns by the
    * text's own width.
    */
   private void drawText(
         Graphics2D g2,
         PageFormat pf,
         String txt,
         int adjust,
         int part,
         float topOffset,
         int slotwidth,
         boolean printVertical)
   {
      if (txt == null)
         txt = "";

      // Left and right indents come from the footer spec of the current mode; without one they are
      // 0.
      LineSpec lineSpec = null;

      if (this.isPreviewMode())
      {
         lineSpec = TaxManager.getInstance().getTaxModelData().getPreviewFooterLines();
      }
      else
      {
         lineSpec = TaxManager.getInstance().getTaxModelData().getFooterLines();
      }

      float leftOffset = 0 + (lineSpec == null ? 0 : lineSpec.getLeftIndent());

      float w = 0;

      if (pf.getOrientation() == PageFormat.LANDSCAPE && printVertical)
      {
         // w is the right edge in form coordinates: the imageable height on rotated landscape
         // pages and the width otherwise, minus the right indent.
         w = (float) (pf.getImageableHeight() / this.getScale() - (lineSpec == null ? 0 : lineSpec.getRightIndent()));
      }
      else
      {
         w = (float) (pf.getImageableWidth() / this.getScale() - (lineSpec == null ? 0 : lineSpec.getRightIndent()));
      }

      float xPos = leftOffset;

      FontMetrics fm = g2.getFontMetrics();

      double scaleFactor_x = 0;
      double fittingfactor = 0;
      double txtwidth = 0;
      double results = 0;

      if (slotwidth > 0)
      {
         txtwidth = fm.getStringBounds(txt, g2).getWidth();
         results = slotwidth / 1.3;

         if (txtwidth > results)
         {
            scaleFactor_x = results / txtwidth;
            fittingfactor = txtwidth / results;

            g2.scale(scaleFactor_x, 1);
         }
         else
         {
            slotwidth = -1;
         }
      }

      switch (part)
      {
      case 0:
         xPos = leftOffset;
         break;
      case 1:
         // Centring uses the full page width and ignores the left indent.
         if (pf.getOrientation() == PageFormat.LANDSCAPE && printVertical)
         {
            xPos = (float) (pf.getImageableHeight() / this.getScale() - fm.stringWidth(txt)) / 2.0f;
         }
         else
         {
            xPos = (float) (pf.getImageableWidth() / this.getScale() - fm.stringWidth(txt)) / 2.0f;
         }
         break;
      case 2:
         // A squeezed text is right-aligned by the fitted width, because that is its drawn width.
         if (slotwidth > 0)
         {
            xPos = w - (float) results;
         }
         else
         {
            xPos = w - (float) fm.getStringBounds(txt, g2).getWidth();
         }
         break;
      }
      // Löcher weg!
      if (txt.length() == 0)
      {
         // Done after positioning, so an empty part still reaches drawString with one space.
         txt = " ";
      }

      // The baseline is the line top plus the font ascent.
      float yPos = topOffset + fm.getAscent();

      if (adjust == 2)
      {
         // underline instead of text
         g2.drawLine((int) leftOffset, (int) yPos, (int) w, (int) yPos);
      }
      else
      {
         if (slotwidth > 0)
         {
            xPos /= (float) scaleFactor_x;
         }

         g2.drawString(txt, xPos, yPos);
      }

      if (slotwidth > 0)
      {
         g2.scale(fittingfactor, 1);
      }
   }

   /**
    * For items with page settings, binds the data for the current print context before painting
    * and calls afterBuild after it; items without page settings are painted directly. Every call
    * in this class passes a vertOffset of 0.
    */
   public void printItem(FormItem item, Graphics2D g2, PageFormat pf,
         float vertOffset)
   {
      DataElement pageSetting = item.getPageSettings();
      if (pageSetting != null)
      {
         pageSetting.buildComponent(isPreviewMode(), currentInstance, item, elementIndex, pageIndex, formNumber, null);
         (item).paintPage(g2, pf, vertOffset);
         pageSetting.afterBuild();
      }
      else
      {
         (item).paintPage(g2, pf, vertOffset);
      }
   }

   /**
    * Horizontal start on rotated landscape pages: the bottom margin plus whatever is left of the
    * imageable height after the scaled paper height. With a paper height of 842, the default
    * margins (imageable 771.2) and scale 0.9, that is 42.47 + (771.2 - 757.8), about 55.9.
    */
   private double landscapeOffsetX(PageFormat pageFormat)
   {
      double bm = getBottomMargin();
      double fh = pageFormat.getPaper().getHeight() * this.getScale();
      return bm + (pageFormat.getPaper().getImageableHeight() - fh);
   }

   private double getOffsetX(ChangeNotifier fw)
   {
      // Print offsets from the pane are multiplied by UNIT_SCALE, the same as the margins.
      return fw.getPrintOffsetX() * UNIT_SCALE;
   }

   private double getOffsetY(ChangeNotifier fw)
   {
      return fw.getPrintOffsetY() * UNIT_SCALE;
   }

   public void setDate(JfwDate date)
   {
      this.date = JfwDate.copyOf(date);
   }

   public JfwDate getDate()
   {
      this.setDate(this.date);
      return this.date;
   }

   /**
    * Formats getDate() in the localization's locale with the given pattern; a null pattern gives
    * the locale's long date with a short time.
    */
   public String formatDate(String pattern)
   {

      String formattedDate;

      if (pattern != null)
      {
         SimpleDateFormat sdf = new SimpleDateFormat(pattern, Localization.getInstance().getLocale());
         formattedDate = sdf.format(this.getDate().getTime());
      }
      else
      {
         DateFormat df = DateFormat.getDateTimeInstance(
               DateFormat.LONG,
               DateFormat.SHORT, Localization.getInstance().getLocale());
         formattedDate = df.format(this.getDate().getTime());
      }
      return formattedDate;
   }

   /**
    * Pages the given instances instead of collectForms and rebuilds at once; that rebuild consumes
    * the iterator.
    */
   public void setFormIterator(Iterator formIterator)
   {
      this.formFilter = null;
      this.formIterator = formIterator;
      this.buildPages();
   }

   /**
    * Limits the forms that collectForms asks for and rebuilds at once; clearing formIterator makes
    * buildPages collect again.
    */
   public void setFormFilter(String filter)
   {
      this.formFilter = filter;
      this.formIterator = null;
      this.buildPages();
   }

   /**
    * Builds a two-level outline in a new document object, with entries pointing at the 1-based
    * list position i + 1. A parent entry starts whenever a page's instance differs from the
    * previous real page's; each page adds a child labelled with the localized "_Seite" text and
    * the page within the form. Blank entries are skipped and do not split an instance's run, and
    * with isFlagDef() the parent label also carries the form key.
    */
   public void createBookmarks()
   {

      this.document = new I();

      com.glance.pdf.A.C root = null;

      com.glance.pdf.A.C parent = null;

      FormInstance lastInstance = null;

      String pageString = Localization.getInstance().getString("_Seite");

      for (int i = 0; i < this.getNumberOfPages(); i++)
      {

         PageEntry pe = pages.getEntry(i);
         FormInstance instance = pe.getInstance();
         if (instance == null)
         {
            continue;
         }

         int page = pe.getPageIndex() + 1;

         if (lastInstance != instance)
         {
            if (TaxManager.getInstance().isFlagDef())
               parent = new com.glance.pdf.A.C(this.document, instance.getName() + "_" + instance.getForm().getKey(), i + 1);
            else
               parent = new com.glance.pdf.A.C(this.document, instance.getName(), i + 1);

            root = new com.glance.pdf.A.C(parent, pageString + " " + page, i + 1);
         }
         else
         {
            root = new com.glance.pdf.A.C(parent, pageString + " " + page, i + 1);
         }

         lastInstance = instance;
      }
   }

   public I getDocument()
   {
      return this.document;
   }

   public static java.awt.Font getDefaultFont()
   {
      // Each font getter reads the tax model on every call; getPrintFont returns this default
      // font.
      return TaxManager.getInstance().getTaxModel().getFont();
   }

   public static java.awt.Font getPrintFont()
   {
      return getDefaultFont();
   }

   private java.awt.Font getLabelFont()
   {
      return TaxManager.getInstance().getTaxModel().getLabelFont();
   }

   public static java.awt.Font getTitleFont()
   {
      return TaxManager.getInstance().getTaxModel().getTitleFont();
   }

   public static int getDefaultFontSize()
   {
      return TaxManager.getInstance().getTaxModel().getDefaultFontSize();
   }

   /**
    * Loads a font file as a resource of the class named by the tax model's font source, resolved
    * with TaxManager's class loader. Only the last name that loaded is cached; a failed class
    * lookup or font load returns getPrintFont() and leaves the cache as it was.
    */
   public static java.awt.Font loadFont(String fontName)
   {
      if (fontName.equalsIgnoreCase(cachedFontName))
         return cachedFont;

      java.awt.Font f = null;

      // the font file is loaded as a resource next to this class
      Class docCl;

      try
      {
         docCl = Class.forName(TaxManager.getInstance().getTaxModel().getFontSource().getClassName(), true, TaxManager
               .getInstance().getClass().getClassLoader());
      }
      catch (Exception e)
      {
         return getPrintFont();
      }

      try
      {
         InputStream is = docCl.getResourceAsStream(fontName);

         f = java.awt.Font.createFont(java.awt.Font.PLAIN, is);

      }
      catch (Exception e)
      {
         // fall back to the print font
         return getPrintFont();
      }

      cachedFontName = fontName;
      cachedFont = f;

      return cachedFont;

   }

   /**
    * Static, so the scale changes for every instance; while marginsLoaded is false, the first
    * getScale call still reloads the value from the tax model.
    */
   public static void setScale(double scale)
   {
      TaxPageable.scale = scale;
   }

   public static void setAnchor(Point p)
   {
      TaxPageable.anchor = p;
   }

   public static double getScale()
   {
      ensureMarginsLoaded();
      return scale;
   }

   public static Point getAnchor()
   {
      return anchor;
   }

   /**
    * The margin setters take tax-model units and store them times UNIT_SCALE, e.g. 10 becomes
    * about 28.32; the getters return the stored value.
    */
   public static void setLeftMargin(double leftMargin)
   {
      TaxPageable.leftMargin = leftMargin * UNIT_SCALE;
   }

   public static double getLeftMargin()
   {
      ensureMarginsLoaded();
      return leftMargin;
   }

   public static void setRightMargin(double rightMargin)
   {
      TaxPageable.rightMargin = rightMargin * UNIT_SCALE;
   }

   public static double getRightMargin()
   {
      ensureMarginsLoaded();
      return rightMargin;
   }

   public static void setTopMargin(double topMargin)
   {
      TaxPageable.topMargin = topMargin * UNIT_SCALE;
   }

   public static double getTopMargin()
   {
      ensureMarginsLoaded();
      return topMargin;
   }

   public static void setBottomMargin(double bottomMargin)
   {
      TaxPageable.bottomMargin = bottomMargin * UNIT_SCALE;
   }

   public static double getBottomMargin()
   {
      ensureMarginsLoaded();
      return bottomMargin;
   }

   /**
    * On the first call of any margin or scale getter, copies the tax model's margins and scale
    * into the static fields, replacing anything set earlier through the setters; later calls do
    * nothing.
    */
   private static void ensureMarginsLoaded()
   {
      if (!marginsLoaded)
      {
         TaxModel taxModel = TaxManager.getInstance().getTaxModel();
         TaxPageable.setTopMargin(taxModel.getTopMargin());
         TaxPageable.setBottomMargin(taxModel.getBottomMargin());
         TaxPageable.setLeftMargin(taxModel.getLeftMargin());
         TaxPageable.setRightMargin(taxModel.getRightMargin());
         TaxPageable.setScale(taxModel.getScalePercent() / 100.0d);
         marginsLoaded = true;
      }
   }

   public void addPropertyChangeListener(java.beans.PropertyChangeListener listener)
   {
      listeners.add(listener);
   }

   public void removePropertyChangeListener(java.beans.PropertyChangeListener listener)
   {
      listeners.remove(listener);
   }

   /**
    * Delivers the event to every listener on the Swing event thread: directly when already on it,
    * otherwise queued with invokeLater so a print running on another thread does not wait for the
    * listeners.
    */
   private void firePropertyChange(final java.beans.PropertyChangeEvent event)
   {
      Runnable fireRunner = new Runnable()
      {
         public void run()
         {
            Iterator listenerIt = listeners.iterator();
            java.beans.PropertyChangeListener listener;
            while (listenerIt.hasNext())
            {
               listener = (java.beans.PropertyChangeListener) listenerIt.next();
               listener.propertyChange(event);
            }
         }
      };
      if (SwingUtilities.isEventDispatchThread())
      {
         fireRunner.run();
      }
      else
      {
         SwingUtilities.invokeLater(fireRunner);
      }
   }

   public void destruct()
   {
      // Drops the form iterator and the listeners; pages and the static state stay as they are.
      formIterator = null;
      listeners.clear();
   }

   public void finalize()
   {
      // Only writes a debug message.
      LOG.debug("TaxPageable will be destroyed.");
   }
}

/*
 * Builds a cover-page PDF from the current form model and keeps the written file for getFile.
 * generatePdf prepares the application context for printing and sets flag 2 on each form instance
 * whose form code equals TYPE_CODE, clearing it on the others. It then configures a PdfDocument to
 * print forms and attachments from the first page, and writes it to getCoverPagePath only when it
 * has pages. Once preparation succeeds, the document is destructed and finishPrint is called in a
 * finally block, whatever happens while writing.
 */
package ch.talterio.jastine.pub.gr.nat.upload;

import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.pub.gr.nat.FormPrinter;
import ch.talterio.jastine.pub.gr.nat.Start;

import java.io.File;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class CoverPage
{
   static final Logger LOGGER = Logger.getLogger("Deckblatt");
   public static final String TYPE_CODE = "DB";
   private File file;
   
   public boolean generatePdf ()
   {
      try
      {
         AppContext.getInstance().prepareForPrint();
      }
      catch (Exception e)
      {
         LOGGER.error("Fehler in prepareForPrint.", e);
         // A failed preparation returns before any document exists, so neither destruct nor
         // finishPrint runs on this path.
         return false;
      }
      
      PdfDocument document = AppContext.getInstance().createPdfDocument();
      
      try
      {
         // Finde das DB Acroform.
         Iterator e = AppContext.getInstance().getFormModel().elementIterator();
         while (e.hasNext())
         {
            FormInstance fe = (FormInstance)e.next();
            if (fe.getForm().getCode().equals(TYPE_CODE))
            {
               fe.setFlag(2);
            }
            else
            {
               fe.clearFlag(2);
            }
         }
         
         // Erstelle das PDF
         // Drucke das Acroform und das Anlagenacroform.
         file = null;
         document.setFirstPage(0);
         document.setSelection(null);
         document.setPrintForms(true);
         document.setPrintAttachments(true);
         if (document.getNumberOfPages() > 0)
         {
            file = FormPrinter.writePdf(getCoverPagePath(), document, false);
         }
      }
      catch (Exception e)
      {
         LOGGER.error("Error while creating Steuererkl\u00e4rung as Pdf.", e);
         file = null;
      }
      finally
      {
         document.destruct();
         AppContext.getInstance().finishPrint();
      }
      
      // file stays null when writing threw or the document had no pages, so both cases report
      // false.
      if (file != null)
         return true;
      
      return false;
   }

   public File getFile()
   {
      return file;
   }
   
   /**
    * returns the path of the cover page pdf, null if no form file is set
    */
   public static String getCoverPagePath()
   {
      if (Start.getInstance().getCurrentForm().getFile() == null)
         return null;
      
      String mainFormName = Start.getInstance().getCurrentForm().getFile().getAbsolutePath();
      int point = mainFormName.lastIndexOf(".");

      // Replaces everything from the last dot on, e.g. /data/tax.xml becomes
      // /data/tax_2021_DB.pdf; a path without a dot makes substring(0, -1) throw.
      return mainFormName.substring(0, point) + "_" + 2021 + "_" + TYPE_CODE + ".pdf";
   }
   
}

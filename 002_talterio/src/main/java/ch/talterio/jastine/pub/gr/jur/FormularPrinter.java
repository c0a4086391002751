/*
 * Prints the current document or saves it as a PDF, optionally together with a second forms
 * document. printOrSave prepares one document from AppContext and, when forms are wanted, a second
 * one after changing section flags. It then either runs a PrinterJob after a print dialog or asks
 * for a PDF target and exports through exportPdf. A ProgressModel that sums the page counts drives
 * a PrintStatusDialog on the event thread while the work runs on the caller's thread. A final
 * PrintSuccessDialog sets formAccepted, which isFormAccepted reports.
 */
package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.print.TaxPageable;
import ch.talterio.jastine.pub.ExternalViewer;
import ch.talterio.jastine.pub.gr.jur.blankforms.PrintStatusDialog;
import ch.talterio.jastine.pub.gr.jur.blankforms.PrintSuccessDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.ui.JfwFileChooser;
import ch.talterio.jfw.ui.JfwFileFilter;

import com.glance.pdf.A.B;
import com.glance.pdf.A.F;
import com.glance.pdf.A.G;

import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.Sides;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class FormularPrinter {
	static final Logger LOG = Logger.getLogger("jastine.pub.gr.jur.FormularPrinter");

  /** document title used for printing */
  public static final String TITLE = "Druckanzeige";

  /**
   * Written inside the Runnable run through Utils.invokeAndWait and read afterwards on the calling
   * thread; reset to false before each run.
   */
  private boolean printAccepted = false;
  /**
   * Set only by showFormDialog from the success dialog, so it stays false until a run gets that
   * far.
   */
  private boolean formAccepted = false;

  /**
   * Druckt den Beleg oder speichert ihn als PDF, optional zusammen mit den Formularen.
   */
  public void printOrSave(final boolean save, boolean includeNotes, final boolean withForms, boolean closeOfficialFormRequired){

    PdfDocument beleg = ch.talterio.jastine.AppContext.getInstance().getPdfDocument();
    prepareDocument(beleg, save, includeNotes);
    // the printout holds the forms ticked in the print dialog, not those the forms copy marks below
    beleg.keepForms();

    final PdfDocument formular;
    if (withForms) {
      applySectionStates();

      // The forms document is fetched only after applySectionStates has changed the section flags.
      formular = ch.talterio.jastine.AppContext.getInstance().getPdfDocument();
      prepareDocument(formular, true, includeNotes);
    }
    else {
    	formular = null;
    }

    final PrintRequestAttributeSet attributes;
    final PrinterJob printerJob;
    printAccepted = false;

    if (!save) {
      printerJob = PrinterJob.getPrinterJob();
      printerJob.setPageable(beleg);

        attributes = new HashPrintRequestAttributeSet();
        attributes.add(new JobName(Resources.getInstance().getString("_ProgramName"),
                                   Resources.getInstance().getLocale()));
        attributes.add(new Copies(1));
        // Pages 1 to Integer.MAX_VALUE select every page whatever the document's length.
        attributes.add(new PageRanges(1, Integer.MAX_VALUE));
        // A4 und einseitig
        attributes.add(MediaSizeName.ISO_A4);
        attributes.add(Sides.ONE_SIDED);
      
      // The answer goes into a field because a local variable can't be assigned from inside the
      // anonymous Runnable. The attribute set is handed to print later either way.
      ch.talterio.jfw.util.Utils.invokeAndWait(new Runnable() {
              @Override
              public void run() {
                if (JfwApplication.useSystemPrintDialog()) {
                  printAccepted = printerJob.printDialog();
                }
                else {
                  printAccepted = printerJob.printDialog(attributes);
                } // endif
              }
          });
    }
    else {
      // Saving needs no printer job; acceptance is assumed so the export branch runs.
      printerJob = null;
      attributes = null;
      printAccepted = true;
    } // endif 'do not save'

    if (printAccepted) {
      ProgressModel progress = new ProgressModel() {
        {
          // Total for the status dialog: a single-sided receipt counts its pages, any other counts
          // them twice, then forms pages are added. E.g. 3 double-sided pages plus 4 form pages
          // give 10.
          int seitenzahl = 0;
          if (beleg.isSingleSided()) {
            seitenzahl = beleg.getNumberOfPages();
          }
          else {
            seitenzahl = beleg.getNumberOfPages() * 2;
          } // endif

          // Registering the model with each document routes their progress events into
          // propertyChange below.
          beleg.addProgressListener(this);

          if (withForms) {
            seitenzahl += formular.getNumberOfPages();
            formular.addProgressListener(this);
          }
          setValue(seitenzahl);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          // Each document event is fired again to the model's own listeners, with the model as the
          // source.
          getListeners().fire(this,
              evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
      };
      final PrintStatusDialog printStatus = new PrintStatusDialog(Start.getInstance().getMainFrame(),printerJob, progress);

      // Statusdialog im Event Dispatch Thread anzeigen
      SwingUtilities.invokeLater(new Runnable() {
           @Override
           public void run() {
             printStatus.pack();
             printStatus.showDialog();
           } // run
        });

      boolean success = false;    // Status
      // Without forms there is nothing extra to save, so saved starts true.
      boolean saved = !withForms;
      File out = null;            // Sicherungsdatei
      String savedPath = null;

      if (!save) {
        try {
          // With no print service selected nothing is printed and success stays false.
          if (printerJob.getPrintService() != null) {
            printerJob.print(attributes);
            success = true;   // erfolgreich gedruckt
          } // endif
        } // try
        catch (PrinterAbortException pae) {
          JfwApplication af = JfwApplication.thisApp;
          MessageDialogs.showWarning(af.getFrame(),
                                    "_ProgramName",
                                    "_druckAbbruch");
        } // catch
        catch (PrinterException pe) {
          JfwApplication af = JfwApplication.thisApp;
          MessageDialogs.showError(af.getFrame(),
                                    "_ProgramName",
                                    "_druckProblem");
        } // catch (PrinterException) 
      } else {
    	  // Speichern als PDF
    	  savedPath = defaultPdfPath();
          if(savedPath != null) {
				// show filechooser
				File f = chooseOutputFile( savedPath );
				// A null choice ends the run: the status dialog is closed and nothing is saved.
				if ( f == null ) {
					// assume user aborted saving, abort printing too
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							printStatus.close();
						}
					});
					return;
				}
				savedPath = f.getAbsolutePath();
          }
          // The receipt is exported encrypted; a null result leaves success false.
          out = exportPdf( savedPath, beleg, true );
          if (out!= null) {
        	  	success = true;
        	  	if ( withForms ){
        	  		saved = true;
        	  	}
          }
      }
      // After a successful print the forms document is exported to the default path without a
      // chooser; saved reports whether that worked and goes to the success dialog.
      if(success && withForms && !save ){
  	  	PdfDocument form = formular;
  	  	
  	    savedPath = defaultPdfPath();
        out = exportPdf(savedPath, form, true);
        if (out != null) saved = true;
      } // if

      SwingUtilities.invokeLater(new Runnable() {
             @Override
             public void run() {
               printStatus.close();
             } // run
          });

      beleg.destruct();

      // In save mode the exported file is opened in the external viewer only after showFormDialog
      // returns.
      if (success) {
        showFormDialog(closeOfficialFormRequired, saved, savedPath);
        if (save ) {
        	new ExternalViewer().open( out, true );
        }
      }
      else {
        if(!success && withForms){
          MessageDialogs.showWarning(JfwApplication.thisApp.getFrame(),
                                    "_ProgramName",
                                    "_druckErrorUnknown");
        }
      } // endif 'success'
    } // endif 'printAccepted'
  } // printOrSave
  
	/**
	 * Cuts the current document's path at its last dot and appends "_2021.pdf"; e.g.
	 * /data/decl.xml becomes /data/decl_2021.pdf.
	 */
	public static String defaultPdfPath()
	{
      String currentPath = Start.getInstance().getCurrentDocument().getFile().getAbsolutePath();   
      return (currentPath.substring(0, currentPath.lastIndexOf("."))
          + "_" + 2021
          + ".pdf");
	}
	
	private static File chooseOutputFile( String filepath )
	{
		File selectedFile = null;

		JfwFileChooser fc = new JfwFileChooser();
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setCurrentDirectory(Start.getInstance().getCurrentDocument().getFile().getParentFile());
		fc.setFileFilter(new JfwFileFilter("pdf", "PDF"));
		fc.setMultiSelectionEnabled(false);

      // Standard-Dateipfad mit gültigem Dateinamen als Voreinstellung setzen
      selectedFile = ch.talterio.jfw.util.FileNames.toValidFile(new File(filepath));
      // The chooser preselects the default path as turned into a valid file name by
      // FileNames.toValidFile.
      fc.setSelectedFile(selectedFile);
      fc.setChooserMode(FileChooser.CONFIRM_OVERWRITE);
		int retVal = fc.showDialog(JfwApplication.thisApp.getFrame(),null);
		if ( retVal == JFileChooser.APPROVE_OPTION ) {
          filepath = fc.getSelectedFile().getAbsolutePath();
            
          // The extension test is case-sensitive, so a name ending in ".PDF" still gets ".pdf"
          // added.
          if (!filepath.endsWith(".pdf")) {
            filepath += ".pdf";
          }
          return new File( filepath );
        } else if ( retVal == JFileChooser.CANCEL_OPTION ) {
			// The user chose to cancel
			selectedFile = null;
            
        } else if ( retVal == JFileChooser.ERROR_OPTION ) {
			// For ERROR_OPTION or any other value, selectedFile still holds the preselected
			// default file, so that file is returned and printOrSave exports to it.
			LOG.warn("Filechooser returned ERROR_OPTION");
		}   else {
			LOG.warn("Filechooser returned unknown retVal: " + retVal);
		}
		
		return selectedFile;
	}

  /**
   * Setzt die Druckeinstellungen eines Dokuments.
   * 
   * @param beleg
   * @param printChecks
   * @param includeNotes
   */
  public static void prepareDocument(PdfDocument beleg, boolean printChecks, boolean includeNotes) {
    
    String ct = TITLE;
    beleg.setTitle(ct);      
    beleg.setOverlayMode(TaxPageable.OVERLAY_NONE);
    beleg.setPreviewMode(false);
  }

  /**
   * Setzt die Zustände der Formular-Elemente für den Formulardruck.
   */
  private void applySectionStates() {
    // Each section gets two independent rules. Outside names starting with AUP or VV, flags equal
    // to 1 become 2; names starting with WD, FR or PN always go through addFlags(2). E.g. WD1 with
    // flags 1 is set to 2 and then passed to addFlags(2), while AUP1 keeps its flags under the
    // first rule.
    Iterator it = ch.talterio.jastine.AppContext.getInstance().getFormModel().elementIterator();
    while (it.hasNext()) {
      FormInstance section = (FormInstance)it.next();
      if (!(section.getName().startsWith("AUP") ||
    		  section.getName().startsWith("VV"))  ) {
          if (ch.talterio.jfw.util.Utils.isEqual(section.getFlags(), 1)) {
            section.setFlags(2);
          } // endif
      } // endif
      if (section.getName().startsWith("WD") || section.getName().startsWith("FR") || section.getName().startsWith("PN")) {
          section.addFlags(2);
      } // endif
    } // while
  }

  /**
   * 
   * @param closeForm
   * @param formularePrinted
   * @param outputFile
   */
  private void showFormDialog(final boolean closeForm, final boolean formularePrinted, final String outputFile){
    final PrintSuccessDialog dialog = new PrintSuccessDialog(closeForm, formularePrinted, outputFile);
    ch.talterio.jfw.util.Utils.invokeAndWait(new Runnable() {
      @Override
      public void run() {
        dialog.showDialog();
        // The completion box is read right after showDialog, inside the same Runnable, and kept
        // for isFormAccepted.
        formAccepted = dialog.isCompletionChecked();
      }
    });
  }
  
  /**
   * @return liefert das formAccepted
   */
  public boolean isFormAccepted(){
    return formAccepted;
  }

  public static File exportPdf( String filename, PdfDocument belegExport, boolean encrypted )
  {
	    File out = null;
	    // A name without text falls back to a temporary file deleted when the JVM exits; if that
	    // can't be created, null is returned.
	    if (ch.talterio.jfw.util.Utils.hasText(filename)) {
	      out = new File(filename);
	    } else {
	      try {
	        out = File.createTempFile("SofTaxJP",".pdf");
	        out.deleteOnExit();
	      } // try
	      catch (IOException ioe) {
	        return out;
	      } // catch
	    } // endif fileName == null

	    try {
	      // The encrypted path calls prepareExport before passing the document, its export info
	      // and the configured G to F.A; the plain path passes only the document and the file
	      // path.
	      if(encrypted){
	        G settings = new G();
	        settings.A("PDF_PASSWORD");
	        settings.B(2052);
	        settings.A(false);
	        settings.C(G.A);
	        
	        belegExport.prepareExport();
	        F.A(belegExport, out.getPath(), settings, belegExport.getExportInfo());
	      }else {
	        F.A(belegExport, out.getPath());
	      }
	    }
	    catch (B ex) {
	      // An exception of type B yields null, which printOrSave treats as a failed export.
	      out = null;
	    } 

	    return out;
  }

}

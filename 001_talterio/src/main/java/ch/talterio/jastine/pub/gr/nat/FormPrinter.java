package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.DefaultFormClass;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.pub.PdfViewerDialog;
import ch.talterio.jastine.pub.gr.nat.dialogs.PrintSuccessDialog;
import ch.talterio.jastine.pub.gr.nat.dialogs.ProgressDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.ui.JfwFileChooser;
import ch.talterio.jfw.ui.JfwFileFilter;
import ch.talterio.jfw.util.FileNames;
import ch.talterio.jfw.util.PathUtil;

import com.glance.pdf.A.B;
import com.glance.pdf.A.F;
import com.glance.pdf.A.G;

import java.awt.Window;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.Sides;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Druckt die Formulare oder schreibt sie in eine PDF-Datei.
 *
 */
public class FormPrinter
{

	/** Logger Comment für <code>LOG</code>. */
	static final Logger LOG = Logger.getLogger("jastine.pub.gr.nat.FormularPrinter");

	/** Druckreihenfolge */
	public static final String PRINT_ORDER = "Druckreihenfolge";

	/** Report about whether the user has confirmed the print dialog. */
	private boolean printConfirmed = false;

	private boolean dialogResult = false;

	/** Vom Benutzer gewählte Ziel-Datei */
	private static File targetFile = null;


	/**
	 * Druckt das Formular.
	 *
	 * @param writeFile true, falls ein File geschrieben werden soll.
	 * @param embedFonts wird an applyPrintSettings weitergegeben.
	 * @param duplex true, falls beidseitiges Drucken verwendet werden soll.
	 * @param from_fcAction wird an den Ergebnis-Dialog weitergegeben.
	 */
	public void print(final boolean writeFile, final boolean embedFonts, final boolean duplex, final boolean from_fcAction)
	{
		// With duplex a second document is created and always flagged for duplex, because its back
		// pages are written to a PDF file.
		final PdfDocument document = AppContext.getInstance().createPdfDocument();
		applyPrintSettings(document, writeFile, embedFonts);

		final PdfDocument doc2;
		if (duplex)
		{
			setDuplexOptions();
			doc2 = AppContext.getInstance().createPdfDocument();
			applyPrintSettings(doc2, true, embedFonts);
		}
		else
		{
			doc2 = null;
		}

		final PrinterJob printerJob;
		final PrintRequestAttributeSet attributes;
		// Reset per call; the dialog sets it on the event thread, and writing a file needs no
		// confirmation.
		this.printConfirmed = false;
		if (!writeFile)
		{
			printerJob = PrinterJob.getPrinterJob();
			printerJob.setPageable(document);

			attributes = new HashPrintRequestAttributeSet();
			attributes.add(new JobName(Translator.getInstance().getText("_ProgramName"), Translator.getInstance().getLocale()));
			attributes.add(new Copies(1));
			// The page range 1 to Integer.MAX_VALUE asks for every page.
			attributes.add(new PageRanges(1, Integer.MAX_VALUE));
			attributes.add(MediaSizeName.ISO_A4);
			attributes.add(Sides.ONE_SIDED);

			PathUtil.runOnEventThread(new Runnable()
			{
				public void run()
				{
					if (JfwApplication.useNativePrintDialog())
					{
						printConfirmed = printerJob.printDialog();
					}
					else
					{
						printConfirmed = printerJob.printDialog(attributes);
					}
				}
			});
		}
		else
		{
			printerJob = null;
			attributes = null;
			printConfirmed = true;
		}

		if (printConfirmed)
		{
			final ObservableSettings settings = new ObservableSettings()
			{
				{
					// A document printed in two passes counts its pages twice, so progress reaches
					// the total; the duplex back pages are added on top.
					int numPages;
					if (document.isSinglePass())
					{
						numPages = document.getNumberOfPages();
					}
					else
					{
						numPages = document.getNumberOfPages() * 2;
					}

					document.addPropertyChangeListener(this);

					if (duplex)
					{
						numPages += doc2.getNumberOfPages();
						doc2.addPropertyChangeListener(this);
					}

					setValue(numPages);
				}

				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					getChangeSupport().firePropertyChange(this, evt.getPropertyName(), evt.getOldValue(),
						evt.getNewValue());
				}
			};

			final ProgressDialog progressDialog =
					new ProgressDialog(Start.getInstance().getMainFrame(), printerJob, settings);

			boolean printSuccess = false;
			/* druckt rückseiten */
			boolean printSuccessPage2 = !duplex; // print2 successful only if execute print2!
			String targetFileName = null;

			File outFile = null;
			if (!writeFile)
			{
				//Drucken
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						progressDialog.pack();
						progressDialog.showDialog();
					}
				});

				try
				{
					// With no print service nothing is printed and printSuccess stays false.
					if (printerJob.getPrintService() != null)
					{
						// print only if the printer is configured:
						printerJob.print(attributes);
						printSuccess = true;
					}
				}
				catch (PrinterAbortException e)
				{ // abgebrochen
					MessageUtil.showWarning(JfwApplication.thisApp.getMainWindow(), "_ProgramName",
						"_druckAbbruch");

				}
				catch (PrinterException e)
				{
					MessageUtil.showError(JfwApplication.thisApp.getMainWindow(), "_ProgramName", "_druckProblem");
				}
			}
			else
			{
				// Pdf Write or print to File
				targetFileName = getDefaultPdfPath();
				File file;
				// Without a default path the chooser is skipped and writePdf falls back to a
				// temporary file.
				if (targetFileName != null)
				{
					file = chooseTargetFile(targetFileName, JfwApplication.thisApp.getMainWindow());
					if (file == null)
					{
						// Abbruch durch den Benutzer
						return;
					}
					targetFileName = file.getAbsolutePath();
				}

				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						progressDialog.pack();
						progressDialog.showDialog();
					}
				});

				outFile = writePdf(targetFileName, document, true);

				if (outFile != null)
				{
					printSuccess = true;
					if (duplex)
					{
						printSuccessPage2 = true;
					}
				}
			}

			// When printing on paper with duplex, the back pages go to a PDF at the default path,
			// not to the printer.
			if (printSuccess && duplex && !writeFile)
			{
				// Rückseiten in die PDF-Datei unter dem Standard-Pfad schreiben
				targetFileName = getDefaultPdfPath();
				if (writePdf(targetFileName, doc2, true) != null)
				{
					printSuccessPage2 = true;
				}
			}

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					progressDialog.close();
				}
			});

			// Only the first document is destroyed here; doc2 is not.
			document.destruct();

			if (printSuccess)
			{
				showResultDialog(from_fcAction, printSuccessPage2, targetFileName);
				if (writeFile)
				{
					PdfViewerDialog pvd = new PdfViewerDialog();
					pvd.showPdf(outFile, true);
				}
			}
			else if (!printSuccess && duplex)
			{
				MessageUtil.showWarning(JfwApplication.thisApp.getMainWindow(), "_ProgramName",
					"_druckErrorUnknown");
			}

			// Target-File zurücksetzen, wird über #chooseTargetFile() gesetzt.
			targetFile = null;
		}
	} // Schluss print(...)


	/**
	 * Erzeugt und liefert den Standard-Pfad für eine PDF-Datei, oder null, falls das aktuelle
	 * Formular keine Datei hat.
	 *
	 * @return String
	 */
	public static String getDefaultPdfPath()
	{
		if (Start.getInstance().getCurrentForm().getFile() == null)
		{
			return null;
		}

		String path = Start.getInstance().getCurrentForm().getFile().getAbsolutePath();
		int dotpos = path.lastIndexOf(".");

		// Example: "C:\forms\tax.xml" becomes "C:\forms\tax_2021.pdf". A path without a dot makes
		// lastIndexOf return -1 and substring throws.
		return path.substring(0, dotpos) + "_" + 2021 + ".pdf";
	} // Schluss getDefaultPdfPath(...)


	/**
	 * Let the user select the target PDF file. Returns null if aborted, the File
	 * if selected or a default value if something went wrong.
	 *
	 * @param defaultPath
	 * @param owner
	 * @return <code>File</code>
	 */
	private static File chooseTargetFile(final String defaultPath, final Window owner)
	{

		try
		{
			// The chooser runs on the event thread and this call waits for it, so targetFile is
			// set before it is returned.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					JfwFileChooser chooser = new JfwFileChooser();
					chooser.setDialogType(JfwFileChooser.SAVE_DIALOG);
					chooser.setCurrentDirectory(Start.getInstance().getCurrentForm().getFile()
							.getParentFile());
					chooser.setFileFilter(new JfwFileFilter("pdf", "PDF"));
					chooser.setMultiSelectionEnabled(false);

					File defaultFile = FileNames.toValidFile(new File(defaultPath));
					chooser.setSelectedFile(defaultFile);
					chooser.setFileCheckMode(JfwFileChooser.CONFIRM_OVERWRITE);

					int retVal = chooser.showDialog(owner, null);
					if (retVal == JfwFileChooser.APPROVE_OPTION)
					{
						String selectedFileName = chooser.getSelectedFile().getAbsolutePath();
						// Example: choosing "return" gives "return.pdf"; the check is
						// case-sensitive, so "A.PDF" becomes "A.PDF.pdf".
						if (!selectedFileName.endsWith(".pdf"))
						{
							// Not assured by the file chooser.
							selectedFileName += ".pdf";
						}
						targetFile = new File(selectedFileName);
					}
					else if (retVal == JfwFileChooser.CANCEL_OPTION)
					{
						targetFile = null;
					}
					else if (retVal == JfwFileChooser.ERROR_OPTION)
					{
						LOG.warn("Filechooser returned ERROR_OPTION");
						// On a chooser error the default file is used instead of cancelling.
						targetFile = defaultFile;
					}
					else
					{
						String errorMsg = "Filechooser returned unknown retVal: " + retVal;
						LOG.warn(errorMsg);
						targetFile = defaultFile;
					}
				}
			});
		}
		catch (InvocationTargetException e)
		{
			targetFile = null;
		}
		catch (InterruptedException e)
		{
			targetFile = null;
		}

		return targetFile;
	} // Schluss chooseTargetFile(...)


	/**
	 * Applies settings that are valid independently
	 * for print and pdf printing.
	 *
	 * @param document document to print or write
	 * @param duplex flag passed to the document
	 * @param embedFonts embedFonts (unused)
	 */
	public static void applyPrintSettings(final PdfDocument document, final boolean duplex, final boolean embedFonts)
	{

		// The duplex flag is passed to the document as given; embedFonts is not used.
		document.setOrderAttribute(PRINT_ORDER);
		document.setDuplex(duplex);
		document.setPageOffset(0);
		document.setPrintMode(true);
	}


	/**
	 * Passt die Druckoptionen der geladenen Formulare für beidseitiges Drucken an.
	 */
	private void setDuplexOptions()
	{

		Iterator forms = AppContext.getInstance().getFormModel().elementIterator();
		while (forms.hasNext())
		{
			DefaultFormClass loadedForm = (DefaultFormClass) ((FormInstance) forms.next()).getForm();
			// Forms whose code starts with "AUP" never get the page break of 2, even when flag 1
			// is set.
			if (!loadedForm.getCode().startsWith("AUP"))
			{
				if (PathUtil.hasFlag(loadedForm.getFlags(), 1))
				{
					loadedForm.setPageBreak(2);
				}
			}
			if (loadedForm.getCode().startsWith("WD") || loadedForm.getCode().startsWith("PN") ||
				loadedForm.getCode().startsWith("VV"))
			{
				loadedForm.setStartPage(2);
			}
		}
	}


	/**
	 * Opens the answer dialog.
	 *
	 * @param testPrint flag passed to the dialog
	 * @param printSuccess Second Printer job was successful (duplex)
	 * @param targetFile written PDF file
	 */
	private void showResultDialog(final boolean testPrint, final boolean printSuccess, final String targetFile)
	{
		final PrintSuccessDialog successDialog =
				new PrintSuccessDialog(testPrint, printSuccess, targetFile);
		// The dialog result is stored on the event thread; isDialogResult reads it afterwards.
		PathUtil.runOnEventThread(new Runnable()
		{
			public void run()
			{
				successDialog.showDialog();
				FormPrinter.this.dialogResult = successDialog.isFinalizeSelected();
			}
		});
	}


	/** @return die Auswahl des Benutzers im Ergebnis-Dialog. */
	public boolean isDialogResult()
	{
		return dialogResult;
	}


	/**
	 * Schreibt das Dokument in eine PDF-Datei. Ist kein Dateiname angegeben, wird eine
	 * temporäre Datei verwendet.
	 *
	 * @param fileName Ziel-Datei
	 * @param doc zu schreibendes Dokument
	 * @param embedFonts Schalter für den geschützten Export
	 */
	public static File writePdf(String fileName, PdfDocument doc, boolean embedFonts)
	{
		File fFile;
		// An empty or null file name leads to a temporary file removed on exit.
		if (PathUtil.hasText(fileName))
		{
			fFile = new File(fileName);
		}
		else
		{
			try
			{
				fFile = File.createTempFile("SofTax", ".pdf");
				fFile.deleteOnExit();
			}
			catch (IOException uie)
			{
				return null;
			}
		}

		try
		{
			// This branch builds the options from the taxpayer's name, birth date, postal code and
			// town, read from the static data elements.
			if (embedFonts)
			{
				G options = new G();
				options.A("CHANGE_ME");
				options.B(2052);
				options.A(false);
				options.B(AppContext.getInstance().getDataModel().getElement("StaticElements").getElement("MDT_CName").getText() +
					" " +
					AppContext.getInstance().getDataModel().getElement("StaticElements").getElement("MDT_CVorname").getText() +
					" " +
					AppContext.getInstance().getDataModel().getElement("StaticElements").getElement("MDT_DGeburtsdatum").getText() +
					", " +
					AppContext.getInstance().getDataModel().getElement("StaticElements").getElement("MDT_CPlz").getText() +
					" " +
					AppContext.getInstance().getDataModel().getElement("StaticElements").getElement("MDT_COrt").getText());
				options.C(G.A);
				doc.prepareExport();
				F.A(doc, fFile.getPath(), options, doc.getExportSettings());
			}
			else
			{
				F.A(doc, fFile.getPath());
			}
		}
		catch (B b)
		{
			LOG.warn("Could not write PDF: " + b);
			return null;
		}
		return fFile;
	} // Schluss writePdf(...)

} // Schluss FormularPrinter

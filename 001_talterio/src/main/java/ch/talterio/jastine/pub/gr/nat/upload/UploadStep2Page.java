/*
 * Shows the second upload step, with a cover-sheet text and a receipt text, each followed by a
 * button. The receipt button always opens the protocol PDF in a viewer. The cover button opens the
 * cover-page PDF in the viewer when the checkbox is ticked; otherwise it prints that PDF through a
 * PrinterJob on a background thread while a modal progress dialog is shown. PrintablePages adapts
 * the PDF to Pageable and fires a "SEITE" property change on this page before each page; the
 * progress dialog listens for it and shows the text. The components are built in initLayout, which
 * the base class calls once on the first addNotify.
 */
package ch.talterio.jastine.pub.gr.nat.upload;

import ch.talterio.jastine.pdf.PdfSupport;
import ch.talterio.jastine.pdf.PdfDocument;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.PdfViewerDialog;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.ui.BaseAction;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.Sides;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class UploadStep2Page extends UploadStepBase
{
  private BasePanel coverPanel;
  private BasePanel receiptPanel;
	private CheckBox pdfCheckBox;
  private ActionButton receiptButton;
  private ActionButton coverButton;
  /**
   * Title of the form "QA", read once at construction and inserted into each per-page status
   * message.
   */
  private String documentId;
  /**
   * Resource text passed as the argument of the print-success message.
   */
  private String attachmentText;

  
  /**
   * Constructor for the Page 2 of the Steuer-Upload-Dialog
   * 
   */
  public UploadStep2Page(UploadDialog dialog)
  { super();
    
    // Stores bundle keys, not translated text; setNumbered(true) makes getButtonPanel return null,
    // so this step offers no external button.
    initTexts();
    documentId = AppContext.getInstance().getFormModel().getForm("QA").getTitle();
    attachmentText = Resources.getInstance().getString("upload.step2.beilagenText");
  }

  private void initTexts()
  {
		setTitle("upload.step2.title");
		setDescription("upload.step2.description");
		setNumber("upload.step2.number");
		setNumbered(true);
		setSkippable(false);
  }
  
  /**
   * @see ch.talterio.jfw.gui.BasePanel#initLayout()
   */
  @Override
  protected void initLayout()
  { super.initLayout();

		// Five constraints stack the components in one column, rows 0 to 4, each filling the
		// width; the insets add 15 above the checkbox, 50 below the cover button, 2 above and 35
		// below the receipt button.
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0, 0,0);
		
		GridBagConstraints c2 = new GridBagConstraints();
		
		c2.gridx = 0;
		c2.gridy = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(15,0, 5,0);
		
		GridBagConstraints c3 = new GridBagConstraints();
		
		c3.gridx = 0;
		c3.gridy = 2;
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.anchor = GridBagConstraints.WEST;
		c3.insets = new Insets(0,0, 50,0);
	
		GridBagConstraints c4 = new GridBagConstraints();
		
		c4.gridx = 0;
		c4.gridy = 3;
		c4.fill = GridBagConstraints.HORIZONTAL;
		c4.anchor = GridBagConstraints.WEST;
		c4.insets = new Insets(0,0, 0,0);
	
		GridBagConstraints c5 = new GridBagConstraints();
		
		c5.gridx = 0;
		c5.gridy = 4;
		c5.fill = GridBagConstraints.HORIZONTAL;
		c5.anchor = GridBagConstraints.WEST;
		c5.insets = new Insets(2,0, 35,0);
	
		// The GridBagLayout must be set before the add calls, because their constraints only take
		// effect under this layout, replacing whatever the superclass set.
		setLayout(new GridBagLayout());
		add(getCoverPanel(), c);
		add(getPdfCheckBox(), c2);
		add(getCoverButton(), c3);
		add(getReceiptPanel(), c4);
		add(getReceiptButton(), c5);
		
		setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
  }
  
  			   	
	/**
	 * Returns the cover sheet text panel. (Single instance)
	 * 
	 * @return BasePanel The cover sheet text panel
	 */
	private BasePanel getCoverPanel() 
	{
		if (coverPanel == null) 
		{
			coverPanel = new BasePanel();
			coverPanel.setLayout(new BorderLayout());
			coverPanel.setBackground(getBackground());
			coverPanel.setFocusable(false);
			TextLabel titleLabel;
			// The attachment count comes from a numeric data element and is cast to int, so 2.0
			// gives 2 and a fraction such as 0.9 gives 0; any value above zero inserts the
			// "including attachments" key into the cover text, and zero or less inserts an empty
			// string.
			int attCount = (int) AppContext.getInstance().getCurrentData().getElement("StaticElements").getElement("MDT_NAnzahlBeilagen").getNumericValue();
			if (attCount > 0)					
				titleLabel = new TextLabel(Resources.getInstance().getTextWithKeys("upload.step2.textDeckblatt",new String[]{"upload.step2.textInklBeilagen"}));
			else 
				titleLabel = new TextLabel(Resources.getInstance().getTextWithKeys("upload.step2.textDeckblatt",new String[]{""}));
			coverPanel.add(titleLabel, BorderLayout.CENTER);
		}
		return coverPanel;
	}

	/**
	 * Returns the receipt print button. (Single instance)
	 * 
	 * @return ActionButton The receipt print button
	 */
	private ActionButton getReceiptButton() 
	{
		if (receiptButton == null) 
		{
			receiptButton = new ActionButton(new ReceiptPrintAction());
			receiptButton.setMargin(new Insets(10,10,10,10));
		}
		return receiptButton;
	}

	/**
	 * Returns the pdf printout checkbox.
	 * 
	 * @return CheckBox The pdf checkbox
	 */
	private CheckBox getPdfCheckBox() 
	{
		if (pdfCheckBox == null) 
		{
			pdfCheckBox = new CheckBox("upload.print.pdfcheckbox");
			// With printing restricted, the box is ticked and locked, so the cover action always
			// takes the viewer branch; the box has no listener and is only read when the button is
			// pressed.
			if (JfwApplication.isPrintRestricted()) // always use pdf without printer jobs
			{
				pdfCheckBox.setSelected(true);
				pdfCheckBox.setEnabled(false);
			}
		}
		return pdfCheckBox;
	}

	/**
	 * Returns the receipt text panel. (Single instance)
	 * 
	 * @return BasePanel The receipt text panel
	 */
	private BasePanel getReceiptPanel() 
	{
		if (receiptPanel == null) 
		{
			receiptPanel = new BasePanel();
			receiptPanel.setLayout(new BorderLayout());
			receiptPanel.setBackground(getBackground());
			receiptPanel.setFocusable(false);
			TextLabel titleLabel = new TextLabel(Resources.getInstance().getString("upload.step2.textQuittung"));
			receiptPanel.add(titleLabel);
		}
		return receiptPanel;
	}

	/**
	 * Returns the cover sheet print button. (Single instance)
	 * 
	 * @return ActionButton The cover sheet print button
	 */
	private ActionButton getCoverButton() 
	{
		if (coverButton == null) 
		{
			coverButton = new ActionButton(new CoverPrintAction());
			coverButton.setMargin(new Insets(10,10,10,10));
		}
		return coverButton;
	}
	
	/**
	 * Gets the button of this step: the receipt print button,
	 * or null if the step is numbered.
	 * 
	 */
	@Override
	public ActionButton getButtonPanel()
	{	if (isNumbered())
			return null;
		else
			return getReceiptButton();
	}
	
	/**
	 * Ignores the checkbox and always opens the protocol file in the viewer.
	 */
	private class ReceiptPrintAction extends BaseAction
  {
    public ReceiptPrintAction()
    { putValue(Action.NAME, Resources.getInstance().getString("upload.print.buttonQuittung"));
    }
  
    protected void doAction(ActionEvent e)
    { new PdfViewerDialog().open(new File(TaxUploader.getProtocolPath()),true);
    }
  }
  
  private class CoverPrintAction extends BaseAction
  {
    public CoverPrintAction()
    { putValue(Action.NAME, Resources.getInstance().getString("upload.print.buttonDeckblatt"));
    }
  
    protected void doAction(ActionEvent e)
    {	if (getPdfCheckBox().isSelected())
    	{ new PdfViewerDialog().open(new File(CoverPage.getCoverPagePath()),true);
    	}
    	else
    	{
				PrinterJob pjob = PrinterJob.getPrinterJob();
	
				// Creating PrintablePages disables PdfSupport until destruct is called, so both
				// branches below end in destruct: directly when the dialog is declined, and at the
				// end of the print thread otherwise.
				final PrintablePages pages = new PrintablePages(new File(CoverPage.getCoverPagePath()));
	
				pjob.setPageable(pages);
	
				// Preset for the job: the program name plus "_B" as job name, one copy, all pages,
				// A4, one-sided.
				final PrintRequestAttributeSet pset = new HashPrintRequestAttributeSet();
				pset.add(new JobName(Resources.getInstance().getString("_ProgramName") + "_B", Resources.getInstance().getLocale()));
				pset.add(new Copies(1));
				pset.add(new PageRanges(1, Integer.MAX_VALUE));
				pset.add(MediaSizeName.ISO_A4);
				pset.add(Sides.ONE_SIDED);
	
				boolean doPrint;
				// The no-argument printDialog shows the platform's native dialog and ignores pset;
				// the other form shows the cross-platform dialog and lets the user edit pset. In
				// both cases pset is passed to print.
				if (JfwApplication.isPrintRestricted())
					doPrint = pjob.printDialog();
				else
					doPrint = pjob.printDialog(pset);
					
				if (doPrint) 
				{	final PrinterJob printJob = pjob;
					// The dialog's constructor registers it as a property listener on this page,
					// so the page events fired by PrintablePages reach it.
					final PrintProgressDialog progressDialog = new PrintProgressDialog(printJob, pages);
					Thread printThread = new Thread()
					{ public void run()
					  {	try 
							{
								// print blocks this thread until the job is done; each of the
								// three outcomes closes the progress dialog before showing its
								// message, which ends the modal showDialog below.
								printJob.print(pset);
								progressDialog.close();
								MessageUtil.showMessage(getParentDialog(),"_ProgramName","_druckOK",new String[]{attachmentText});
							}
							catch (PrinterAbortException ex)
							{	progressDialog.close();
								MessageUtil.showWarning(getParentDialog(),"_ProgramName","_druckAbbruch");
							}
							catch (PrinterException ex)
							{	progressDialog.close();
								MessageUtil.showMessage(getParentDialog(),"_ProgramName","_druckProblem");
							}
							// Runs after success, abort or printer error, re-enabling PdfSupport
							// and releasing the document.
							pages.destruct();
						}
					};
					// The thread is started from the event queue, so it only runs once the modal dialog
					// is showing; showDialog does not return until close or cancel.
					SwingUtilities.invokeLater(printThread::start);
					progressDialog.showDialog();
				}
				else
				{ pages.destruct();
				}
    	}
      
    }
  }

  
  /**
   * Class for printing PDF documents alias pageables.
   */
  private class PrintablePages implements Pageable, Destructible
  {
    /**
     * Opened in the constructor and released in destruct; it must not be used after destruct.
     */
    private PdfDocument pdfDocument = null;
    /**
     * -1 marks the count as not yet read; getNumberOfPages reads it once from the page tree root
     * and then reuses it.
     */
    private int pageCount = -1;

    /**
     * Creates a new PrintablePages object.
     * 
     * @param file
     *        File
     */
    public PrintablePages(File file)
    { super();
      // PdfSupport stays disabled for as long as this document is open; destruct turns it back on.
      PdfSupport.setEnabled(false);
      pdfDocument = new PdfDocument(file);
    }

    public void destruct()
    { PdfSupport.setEnabled(true);
      pdfDocument.destruct();
    }
    
    /**
     * Returns the number of pages in this Pageable.
     * 
     * @return int
     * @see java.awt.print.Pageable#getNumberOfPages()
     */
    public int getNumberOfPages()
    { if (pageCount == -1)
      { pageCount = pdfDocument.getCatalog().getPageTree().getRoot().getCount();
      }
      return pageCount;
    }

    /**
     * Returns the PageFormat of the page specified by pageIndex.
     * 
     * @param pageIndex
     *        int
     * @return PageFormat
     * @throws IndexOutOfBoundsException
     * @see java.awt.print.Pageable#getPageFormat(int)
     */
    public PageFormat getPageFormat(int pageIndex)
        throws IndexOutOfBoundsException
    {
      // Page formats come straight from the PDF, so each page may have its own size and
      // orientation.
      return pdfDocument.getPageFormat(pageIndex);
    }

    /**
     * Returns the Printable instance responsible for rendering the page
     * specified by pageIndex.
     * 
     * @param pageIndex
     *        int
     * @return Printable
     * @throws IndexOutOfBoundsException
     * @see java.awt.print.Pageable#getPrintable(int)
     */
    public Printable getPrintable(int pageIndex)
        throws IndexOutOfBoundsException
    {
      // The print method's pageIndex parameter shadows the one given to getPrintable, so the index
      // passed by the printing system decides which page is drawn.
      return new Printable()
      {
        public int print(Graphics graphics, PageFormat pageFormat,
            int pageIndex) throws PrinterException
        {
          // For a 3-page document, indices 0 to 2 are printed and reported as "1 of 3" to "3 of
          // 3", and index 3 returns NO_SUCH_PAGE.
          if (pageIndex >= getNumberOfPages())
          { return NO_SUCH_PAGE;
          }
          else
          { 
            // fire event for status message on print dialog
            String message = Resources.getInstance().getText("_drucktSeite",new String[]{documentId,""+(pageIndex+1),""+PrintablePages.this.getNumberOfPages()});
            PropertyChangeEvent evt = new PropertyChangeEvent(this,"SEITE","",message);
            // PrintablePages is not a component, so these are the listeners of the enclosing page,
            // called synchronously on the printing thread before the page is drawn.
            PropertyChangeListener[] lstrs = getPropertyChangeListeners();
            for (int i = 0; i < lstrs.length; i++)
						{ lstrs[i].propertyChange(evt);
            }

            // print page
            PrintablePages.this.pdfDocument.getPrintable(pageIndex).print(graphics,
                pageFormat, pageIndex);
            return PAGE_EXISTS;
          }
        }
      };
    }

  }
  
  
  // -----------------------------------------------------------------------------

  private class PrintProgressDialog extends BaseDialog implements PropertyChangeListener
  {
    /**
     * Kept only so that onCancel can cancel the running job.
     */
    private PrinterJob printJob;
    private TextLabel statusLabel;
    private TextLabel detailLabel;
    public PrintProgressDialog(PrinterJob printJob, Pageable pages)
    { 
			// Modal and owned by the page's parent dialog, so showDialog blocks the caller until
			// close is called.
			super(UploadStep2Page.this.getParentDialog(),"_dlgDruckStatusTitel", true);
			setCloseMode(DISPOSE_ON_CLOSE);
			setResizable(false);
			this.printJob = printJob;
			// Registration is undone in both close and onCancel.
			UploadStep2Page.this.addPropertyChangeListener(this);
			initLabels();
			layoutDialog();
    }

    private void initLabels()
    { statusLabel=new TextLabel("_druckStatusLaeuft");
      detailLabel = new TextLabel("");
    }

    private void layoutDialog()
    { BasePanel panel = new BasePanel(new BorderLayout());
      panel.setPreferredSize(new Dimension(300,50));
      panel.add(statusLabel,BorderLayout.NORTH);
      panel.add(detailLabel,BorderLayout.CENTER);
      getContentPane().add(panel,BorderLayout.CENTER);
      pack();
    }

    /**
     * Unregisters first, so that later page events cannot overwrite the cancel text. It then
     * disables the cancel button and cancels the job. The dialog itself is closed by the print
     * thread once print throws or returns.
     */
    public boolean onCancel()
    { UploadStep2Page.this.removePropertyChangeListener(this);
      statusLabel.setPlainText("");
      detailLabel.setText("_druckStatusAbbruch");
      getCancelButton().setEnabled(false);
      pack();
      printJob.cancel();
      return false;
    }

    /**
     * Removing the listener here keeps a finished dialog from staying registered on the page,
     * which outlives it.
     */
    public void close()
    { UploadStep2Page.this.removePropertyChangeListener(this);
      super.close();
    }

    /**
     * pack resizes the dialog to fit the new message length.
     */
    private void setStatusMessage(String statusMessage)
    { detailLabel.setPlainText(statusMessage);
      pack();
    }

    public void propertyChange(PropertyChangeEvent evt)
    { // update label
      // Only "SEITE" events carry a status text, as their new value; all other property changes of
      // the page are ignored.
      if ("SEITE".equals(evt.getPropertyName()))
	      setStatusMessage((String) evt.getNewValue());
    }

  }
  
}

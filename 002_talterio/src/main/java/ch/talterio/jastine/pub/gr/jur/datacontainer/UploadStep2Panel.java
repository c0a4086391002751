/*
 * Second step of the upload wizard: the user prints or opens the generated declaration and an
 * attachments file, and only then may move forward. Each of the two print actions enables forward
 * and then takes one of two paths. If the PDF check box is ticked, the file goes to FileOpener.
 * Otherwise the file is wrapped in a PrintableDocument, a print dialog is shown, and printing runs
 * on a worker thread while a modal PrintStatusDialog is displayed. Page progress reaches that
 * dialog as "SEITE" property-change events fired on this panel, and the PrintableDocument is
 * destructed when printing ends or the dialog is declined.
 */
package ch.talterio.jastine.pub.gr.jur.datacontainer;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pdf.PdfDocument;
import ch.talterio.jastine.pdf.PrintContext;
import ch.talterio.jastine.pub.FileOpener;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.widgets.JfwCheckBox;
import ch.talterio.jfw.action.JfwAction;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.gui.JfwLabel;
import ch.talterio.jfw.gui.JfwPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.gui.JfwTextArea;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Messages;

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
import javax.swing.SwingUtilities;

/**
 * Wizard page whose forward button starts disabled and is enabled by the first click on either
 * print button; getDefaultButton depends on that flag.
 */
public class UploadStep2Panel extends WizardPage {

    private JfwTextArea         instructionText;
    private JfwButton             printButton;
    private JfwCheckBox           pdfCheckBox;

    /**
     * Display text for the declaration, resolved in the constructor through Messages from the
     * value of configuration property "QA"; it fills the success message and the per-page progress
     * text of both print actions.
     */
    private String documentName;
	/**
	 * Text inserted into the success message after the attachments file has been printed.
	 */
	private String beilagenText;
    private JfwButton 		beilagenButton;

    /**
     * configure() runs before the texts are resolved; the widgets themselves are created lazily
     * when buildLayout asks for them.
     */
    public UploadStep2Panel(UploadDialog owner) {
        super();
        
        configure();
        
    	documentName = Messages.getInstance()
    		.getText(ch.talterio.jfw.Configuration.getInstance()
    		        .getProperty("QA", "QA"));
        
    	beilagenText = Messages.getInstance().getText("upload.step2.beilagenText");
    	
    }

	/**
	 * Title, header and footer are resource keys; forward starts disabled so a print action must
	 * run first, while back and cancel stay available.
	 */
	private void configure() {
		setTitle			("upload.step2.title");
		setHeader			("upload.step2.description");
		setFooter			("upload.step2.number");
		
		setForwardEnabled	(false);
		setBackEnabled		(true);
		setCancelEnabled	(true);
	}

    @Override
    protected void buildLayout() {
    	super.buildLayout();
        
        GridBagConstraints gbc_instructionText        = new GridBagConstraints();
        GridBagConstraints gbc_printButton            = new GridBagConstraints();
        GridBagConstraints gbc_pdfCheckBox            = new GridBagConstraints();
        GridBagConstraints gbc_beilagenButton         = new GridBagConstraints();

        
        gbc_instructionText.fill      = GridBagConstraints.BOTH;
        gbc_instructionText.gridx     = 0; 
        gbc_instructionText.gridy     = 0;
        gbc_instructionText.weightx   = 0.0; 
        gbc_instructionText.weighty   = 1.0;
        gbc_instructionText.insets    = new Insets(10, 10, 5, 10);
        gbc_instructionText.gridwidth = 5;
        
        gbc_printButton.gridx         = 2; 
        gbc_printButton.gridy         = 2;
        
        
        gbc_printButton.fill          = GridBagConstraints.HORIZONTAL; 
        gbc_printButton.weightx       = 0.5; 
        gbc_printButton.anchor        = GridBagConstraints.LINE_END;
        gbc_printButton.insets        = new Insets(10, 160, 20, 160);
        
        gbc_pdfCheckBox.gridx         = 2;
        gbc_pdfCheckBox.gridy         = 1;
        
        gbc_pdfCheckBox.fill          = GridBagConstraints.NONE;
        gbc_pdfCheckBox.weightx       = 0.5; 
        // With fill NONE the check box keeps its preferred size and sits at the lower leading
        // corner of its cell.
        gbc_pdfCheckBox.anchor        = GridBagConstraints.LAST_LINE_START;
        gbc_pdfCheckBox.insets        = new Insets(25, 160, 5, 160);
        
        gbc_beilagenButton.gridx      = 2; 
        gbc_beilagenButton.gridy      = 3;
        
        gbc_beilagenButton.fill       = GridBagConstraints.HORIZONTAL; 
        gbc_beilagenButton.weightx    = 0.5; 
        gbc_beilagenButton.anchor     = GridBagConstraints.LINE_END;
        gbc_beilagenButton.insets     = new Insets(0, 160, 30, 160);
        
        // The layout is set after super.buildLayout(), so the constraints below govern the
        // components added here.
        setLayout(new GridBagLayout());
        add(getInstructionText(), gbc_instructionText);
        add(getPrintButton(),     gbc_printButton);
        add(getPdfCheckBox(),     gbc_pdfCheckBox);
        add(getBeilagenButton(),  gbc_beilagenButton);
    }

    /**
     * Lazily builds a read-only, non-focusable, word-wrapped text area painted in the panel's
     * background colour.
     */
    private JfwTextArea getInstructionText() {
        if (instructionText == null) {
            instructionText = new JfwTextArea();
            instructionText.setBackground ( getBackground() );
            instructionText.setEditable   ( false );
            instructionText.setFocusable  ( false );
            instructionText.setLineWrap   ( true );              
            instructionText.setWrapStyleWord( true );
			// The template upload.step2.text gets five arguments in this order: print button
			// label, PDF check box label, forward button label, file menu, upload menu item;
			// reordering the array changes which label fills which placeholder.
			String text = Messages.getInstance().
					formatText(	"upload.step2.text", 
							new String[] {										
		    				Messages.getInstance().getText("upload.print.button"), 
		    				Messages.getInstance().getText("upload.print.pdfcheckbox"), 
							Messages.getInstance().getText("_buttonWeiter"),
		    				Messages.getInstance().getText("_menuDatei"), 
							Messages.getInstance().getText("_menuItemUpload")
					}
			);
			instructionText.setText ( text );
        }

        return instructionText;
    }

    private JfwButton getPrintButton() {
        if (printButton == null) {
            printButton = new JfwButton( new PrintAction() );
            printButton.setMargin ( new Insets ( 10, 10, 10, 10 ) );

        }
        
        return printButton;
    }
    
    private JfwCheckBox getPdfCheckBox() {
        if (pdfCheckBox == null) {
            pdfCheckBox = new JfwCheckBox("upload.print.pdfcheckbox");
            // When the native print dialog is in use the box is forced on and disabled, so both
            // print actions always take the FileOpener path instead of PrinterJob.
            if (JfwApplication.usesNativePrintDialog()) {
                pdfCheckBox.setSelected(true);
                pdfCheckBox.setEnabled(false);
            }
        }
        
        return pdfCheckBox;
    }

	/**
	 * While forward is still disabled, the print button is the default, so Enter starts printing;
	 * once a print action has enabled forward, null is returned.
	 */
	@Override
	public JfwButton getDefaultButton() {
		if (isForwardEnabled()) {
			return null;
		} else {
	        return getPrintButton();
		}
	}
	
        /**
         * Enabled only when the static element MDT_NAnzahlBeilagen, cast to int, is above zero (0
         * disables, 3 enables); it is read once, when the button is first created.
         */
        private JfwButton getBeilagenButton () {
            if (beilagenButton == null) {
                beilagenButton = new JfwButton( new PrintBeilagenAction());
                beilagenButton.setMargin ( new Insets ( 10, 0, 10, 0 ) );
                int steuerbelegeAnzahl = (int) AppContext.getInstance().getStaticElements().getElement("MDT_NAnzahlBeilagen").getNumber();
                if (steuerbelegeAnzahl > 0) beilagenButton.setEnabled(true);
                    else beilagenButton.setEnabled(false);
            }
            return beilagenButton;
        }


    private class PrintAction extends JfwAction {
        
        public PrintAction() {
            super();
            
        	putValue(
        		"Name", 
        		Messages.getInstance().getText("upload.print.button")
        	);
        }

        /**
         * Forward is enabled before anything else, so the user can continue even if printing is
         * later declined, cancelled or fails.
         */
        protected void performAction(ActionEvent e) {
            setForwardEnabled(true);
            ((UploadDialog)getDialog()).updateButtons();
            
            // With the box ticked the declaration file is opened and the method returns before any
            // PrinterJob is created.
            if (getPdfCheckBox().isSelected()) {
                new FileOpener().open(new File(TaxUploader.buildDeclarationPath()), true);
                return;
            }
            
            final PrinterJob           printerJob = PrinterJob.getPrinterJob();
            final PrintableDocument printable     = new PrintableDocument( new File( TaxUploader.buildDeclarationPath() ) );
            printerJob.setPageable( printable );
            
            // One copy, pages 1 to Integer.MAX_VALUE (all pages), A4, one-sided; these preset the
            // cross-platform dialog and are passed to print() in both dialog modes.
            PrintRequestAttributeSet attr1 = new HashPrintRequestAttributeSet();
            attr1.add( new JobName( Messages.getInstance().getText("_ProgramName"), Messages.getInstance().getLocale() ) );
            attr1.add( new Copies(1) );
            attr1.add( new PageRanges( 1, Integer.MAX_VALUE ) );
            attr1.add( MediaSizeName.ISO_A4 );
            attr1.add( Sides.ONE_SIDED );
            
            boolean confirmed;
            if (JfwApplication.usesNativePrintDialog()) {
                confirmed = printerJob.printDialog();
            } else {
                confirmed = printerJob.printDialog( attr1 );
            }
	        // Only a confirmed dialog creates the status dialog and worker; a declined dialog
	        // releases the PDF at once.
	        if (confirmed) {
	            PrintStatusDialog statusDialog = new PrintStatusDialog(printerJob, printable);
	            final Thread worker = new Thread() {
	                @Override
	                public void run() {
	                    // PrinterAbortException is a subclass of PrinterException, so its handler
	                    // must stay first; each path closes the status dialog before showing its
	                    // message.
	                    try {
	                        printerJob.print(attr1);                            
	                        statusDialog.close();
							MessageDialogs.showInfo(		"_ProgramName",
										"_druckOK",
										new String[] {documentName});
	                    } 
	                    catch (PrinterAbortException paEx) {
	                        statusDialog.close();
	                        MessageDialogs.showInfo(		"_ProgramName",
	                    					"_druckAbbruch");
	                    } 
	                    catch (PrinterException pEx) {
	                        statusDialog.close();
	                        MessageDialogs.showError(		"_ProgramName",
	                        					"_druckProblem");
	                    }
	                    // Reached after every checked outcome, so the PDF is released once the
	                    // result message has been shown.
	                    printable.destruct();
	                }
	            };
	            // The worker is started from the event queue, so it only runs once the modal dialog is showing.
	            SwingUtilities.invokeLater(worker::start);
	            // Created as modal, so this call holds the event thread in the dialog while the
	            // worker prints and later closes it.
	            statusDialog.showDialog();
	        }
	        else {
	            printable.destruct();
	        }	    
        }
    }
    
    
    /**
     * Same flow as PrintAction but for ReceiptAttachments.buildOutputPath(), with its own button
     * label, a job name ending in "_B" and beilagenText in the success message.
     */
    private class PrintBeilagenAction extends JfwAction {

    	public PrintBeilagenAction() {
    		super();
    		putValue(
    				"Name", 
    				Messages.getInstance().getText("upload.print.button2")
    		);
    	}

    	protected void performAction(ActionEvent e) {
    		setForwardEnabled(true);
    		((UploadDialog)getDialog()).updateButtons();

    		if (getPdfCheckBox().isSelected()) {
    			new FileOpener().open(new File(ReceiptAttachments.buildOutputPath()), true);
    			return;
    		}

    		if (getPdfCheckBox().isSelected()) {
                new FileOpener().open(new File(ReceiptAttachments.buildOutputPath()), true);
                return;
            }
    		
    		final PrinterJob           printerJob = PrinterJob.getPrinterJob();
    		final PrintableDocument printable     = new PrintableDocument( new File( ReceiptAttachments.buildOutputPath() ) );
    		printerJob.setPageable( printable );

    		PrintRequestAttributeSet attrBeilagen = new HashPrintRequestAttributeSet();
    		// The "_B" suffix keeps this job's name distinct from the declaration job in the print
    		// queue.
    		attrBeilagen.add( new JobName( Messages.getInstance().getText("_ProgramName") + "_B", Messages.getInstance().getLocale() ) );
    		attrBeilagen.add( new Copies(1) );
    		attrBeilagen.add( new PageRanges( 1, Integer.MAX_VALUE ) );
    		attrBeilagen.add( MediaSizeName.ISO_A4 );
    		attrBeilagen.add( Sides.ONE_SIDED );

    		boolean confirmed;
    		if (JfwApplication.usesNativePrintDialog()) {
    			confirmed = printerJob.printDialog();
    		} else {
    			confirmed = printerJob.printDialog( attrBeilagen );
    		}
    		if (confirmed) {
    			PrintStatusDialog statusDialog = new PrintStatusDialog(printerJob, printable);
    			final Thread worker = new Thread() {
    				@Override
    				public void run() {
    					try {
    						// Uses the attachments attributes in both dialog modes, as PrintAction
    						// does with its own set.
    						printerJob.print(attrBeilagen);                            
    						statusDialog.close();
    						MessageDialogs.showInfo(		"_ProgramName",
    								"_druckOK",
    								new String[] {beilagenText});
    					} 
    					catch (PrinterAbortException paEx) {
    						statusDialog.close();
    						MessageDialogs.showInfo(		"_ProgramName",
    								"_druckAbbruch");
    					} 
    					catch (PrinterException pEx) {
    						statusDialog.close();
    						MessageDialogs.showError(		"_ProgramName",
    								"_druckProblem");
    					}
    					printable.destruct();
    				}
    			};
    			// Started from the event queue, as in PrintAction, so printing begins after the
    			// modal dialog is showing.
    			SwingUtilities.invokeLater(worker::start);
    			statusDialog.showDialog();
    		}
    		else {
    			printable.destruct();
    		}	    
    	}
    }

    /**
     * Modal progress dialog owned by the wizard dialog; it registers as a property-change listener
     * on the panel when built and unregisters in close() and onCancel(), so later page events stop
     * updating it.
     */
    private class PrintStatusDialog extends JfwDialog 
    								implements 	PropertyChangeListener {

        private PrinterJob 		printerJob;
        private JfwLabel         statusLabel;
        private JfwLabel         detailLabel;

        public PrintStatusDialog(PrinterJob printerJob, Pageable document) {
            // The true argument makes the dialog modal; the title is a resource key.
            super(UploadStep2Panel.this.getDialog(), "_dlgDruckStatusTitel", true);
            setButtonMode(CANCEL);
            setResizable(false);
            this.printerJob   = printerJob;
            UploadStep2Panel.this.addPropertyChangeListener(this);
            initLabels();
            initContent();
        }

        private void initLabels() {
            statusLabel = new JfwLabel ( "_druckStatusLaeuft" );
            detailLabel = new JfwLabel ( "" );
        }   

        private void initContent () {

            JfwPanel contentPanel = new JfwPanel ( new BorderLayout() );
            // Fixed preferred size of 300 by 50 before pack(), so the two labels don't size the
            // dialog by themselves.
            contentPanel.setPreferredSize ( new Dimension ( 300, 50 ) );

            contentPanel.add ( statusLabel, BorderLayout.NORTH  );
            contentPanel.add ( detailLabel, BorderLayout.CENTER );

            getContentPane().add ( contentPanel, BorderLayout.CENTER );
            
            pack();
        }

        @Override
        public boolean onCancel() {
            UploadStep2Panel.this.removePropertyChangeListener ( this );
            
            statusLabel.setTextKey( "" );
            detailLabel.setText("_druckStatusAbbruch");
            
            getCancelButton()
                .setEnabled(false);
            pack();

            printerJob.cancel();

            return false;
        }

        @Override
        public void close() {
            UploadStep2Panel.this.removePropertyChangeListener( this );
            super.close();
        }

        /**
         * The text is used as a text key, and pack() lets the dialog resize to fit longer page
         * messages.
         */
        private void setDetailText ( String detailText ) {
            detailLabel.setTextKey( detailText );
            pack();
        }

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("SEITE".equals(evt.getPropertyName()))
				setDetailText((String)evt.getNewValue());
		}

    }

    /**
     * Pageable over a PdfDocument that it owns: page count and formats come from the PDF, and each
     * page's Printable reports progress before rendering. destruct() must be called once printing
     * is over.
     */
    private class PrintableDocument implements Pageable, Destructible {
        private PdfDocument document      = null;
        /**
         * -1 means not yet counted; the first getNumberOfPages call walks the page tree from its
         * root once and caches the result.
         */
        private int         pageCount = -1; 

        /**
         * The PrintContext flag is false from construction until destruct() sets it back to true.
         */
        public PrintableDocument(File file) {
            PrintContext.setPrinting(false);
            document = new PdfDocument(file);
        }

        public void destruct() {
            PrintContext.setPrinting(true);
            document.destruct();
        }

        @Override
        public int getNumberOfPages() {
            if (pageCount == -1) {
                pageCount = document.getCatalog().getPages().getRoot().countPages();
            }
            
            return pageCount;
        }

        @Override
        public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
            return document.getPageFormat(pageIndex);
        }

        @Override
        public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
            // A fresh Printable is returned for each call; its print method uses the page index
            // passed to print, which shadows the getPrintable argument.
            return new Printable() {
                @Override
                public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
                    // Indexes at or past the count end the job, e.g. with 4 pages index 4 returns
                    // NO_SUCH_PAGE.
                    if (pageIndex >= getNumberOfPages()) {
                        return NO_SUCH_PAGE;
                    }
                    else {
						// Progress text takes documentName, a 1-based page number and the total,
						// so index 0 of a 3-page file gives "1" and "3"; the attachments job uses
						// documentName here too.
						String text = Messages.getInstance().formatMessage(	
								"_drucktSeite", 
								new String[] {
										documentName,
										"" + (pageIndex + 1),
										"" + getNumberOfPages()									
								});
						// The event goes by hand to every listener on the panel, with old value ""
						// and the progress text as new value, before the page is rendered.
						final PropertyChangeEvent changeEvent = new PropertyChangeEvent(this, "SEITE", "", text);
						final PropertyChangeListener[] changeListeners = UploadStep2Panel.this.getPropertyChangeListeners();
						for (int i = 0; i < changeListeners.length; i++)
							changeListeners[i].propertyChange(changeEvent);
                        document.getPage(pageIndex).print(graphics, pageFormat, pageIndex);
                        return PAGE_EXISTS;
                    }
                }
            };
        }
    }
}

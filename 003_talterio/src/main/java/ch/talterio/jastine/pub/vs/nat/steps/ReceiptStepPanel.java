/*
 * Builds the receipt step of the upload wizard: explanatory labels plus a checkbox whose choice is
 * kept in the upload state's busy flag. PrintAction reads that flag and either opens the
 * declaration PDF in a browser or prints it. For printing, PageableDocument wraps the PDF as a
 * Pageable and a background thread runs the job while the modal PrintStatusDialog shows per-page
 * progress. The progress arrives as "SEITE" property change events fired on this panel. On success
 * the receipt is marked as requested on the event thread and the wizard is refreshed.
 */
package ch.talterio.jastine.pub.vs.nat.steps;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pdf.PdfDocument;
import ch.talterio.jastine.pdf.PrintMode;
import ch.talterio.jastine.pub.BrowserLauncher;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Environment;
import ch.talterio.jfw.ImageProvider;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.BaseAction;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.ContentPanel;
import ch.talterio.jfw.gui.TextLabel;
import javax.swing.SwingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.Sides;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class ReceiptStepPanel extends BasePanel {

	static final Logger LOG = Logger.getLogger("StepRecieptPanel");

	private UploadDialog wizard;
	private UploadController context;
	/**
	 * Shared with the controller; its busy flag holds the PDF-versus-print choice, and its
	 * receipt-requested flag is set once either path succeeds.
	 */
	private UploadState uploadState;
	
	/**
	 * Name of the document with code "QH", inserted into each page's progress message.
	 */
	private String reportName;

	/**
	* GUI Components
	*/
	private CheckBox pdfSwitch;
	private TextLabel doneIconLabel;
	private TextLabel doneLabel;

	public ReceiptStepPanel(UploadDialog wizard, UploadController context) {

		this.wizard = wizard;
		this.context = context;
		this.uploadState = context.getState();
		
		reportName  = Application.getInstance().getDocuments().getDocument("QH").getName();

		//layout
		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);

		// One constraints object is reused for every add, so each field set here carries over to
		// later components unless overwritten.
		GridBagConstraints gbcl = new GridBagConstraints();
		gbcl.fill = GridBagConstraints.BOTH;
		gbcl.insets = new Insets(5, 35, 5, 35);
		gbcl.anchor = GridBagConstraints.NORTHWEST;

		gbcl.gridx = 1;
		gbcl.gridy = 1;
		// Replaces the insets set just above before the first component is added.
		gbcl.insets = new Insets(25, 35, 35, 35);
		add(new TextLabel("upload.steps.reciept.successInfo"), gbcl);

		gbcl.gridx = 1;
		gbcl.gridy = 4;
		gbcl.gridheight = 2;
		gbcl.insets = new Insets(0, 35, 0, 35);
		TextLabel subhead = new TextLabel("upload.steps.reciept.subheadReciept");
		Font f = subhead.getFont();
		f = f.deriveFont(Font.BOLD);
		subhead.setFont(f);
		add(subhead, gbcl);

		gbcl.gridx = 1;
		gbcl.gridy = 6;
		gbcl.gridheight = 4;
		add(new TextLabel("upload.steps.reciept.infoReciept"), gbcl);

		gbcl.gridx = 1;
		gbcl.gridy = 10;
		gbcl.gridheight = 4;
		gbcl.insets = new Insets(15, 35, 40, 35);
		add(new TextLabel("upload.steps.reciept.longtextReciept"), gbcl);

		// The checkbox sits in column 2, right of the text column, and is the only component
		// anchored EAST with vertical fill.
		gbcl.gridx = 2;
		gbcl.gridy = 14;
		gbcl.gridheight = 4;
		gbcl.anchor = GridBagConstraints.EAST;
		gbcl.fill = GridBagConstraints.VERTICAL;
		gbcl.insets = new Insets(0, 15, 40, 0);
		add(getPdfSwitch(), gbcl);

	}

	//switch to open the declaration as pdf instead of printing it
	private CheckBox getPdfSwitch() {
		// Created once; its initial selection mirrors the busy flag, so the choice survives
		// repeated calls.
		if (pdfSwitch == null) {
			pdfSwitch = new CheckBox("upload.steps.reciept.pdfSwitch");
			pdfSwitch.setOpaque(false);
			if (uploadState.getBusy())
				pdfSwitch.setSelected(true);
			pdfSwitch.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED)
						uploadState.setBusy(true);
					else
						uploadState.setBusy(false);
					// Refreshes the wizard so it reflects the newly chosen mode.
					wizard.refreshStep();
				}
			});
		}
		return pdfSwitch;
	}

	/**
	 * Nothing to refresh here because the layout is built once in the constructor.
	 */
	@Override
	public void activate() {
	}

	/**
	* Inner class to build a Pageable over the declaration pdf for the print job
	*/

	private class PageableDocument implements Pageable, Destructible {
		private PdfDocument document = null;
		/**
		 * -1 means not yet counted; the first call to getNumberOfPages caches the catalog's page
		 * count.
		 */
		private int pageCount = -1;

		public PageableDocument() {
			// PrintMode stays disabled for this object's lifetime; destruct() turns it back on and
			// releases the PDF.
			PrintMode.setEnabled(false);
			document = new PdfDocument(new File(Uploader.declarationPdfPath()));
		}

		public void destruct() {
			PrintMode.setEnabled(true);
			document.destruct();
		}

		@Override
		public int getNumberOfPages() {
			if (pageCount == -1) {
				pageCount = document.getDocument().getCatalog().getPages().getCount();
			}
			return pageCount;
		}

		@Override
		public PageFormat getPageFormat(int pageIndex)
				throws IndexOutOfBoundsException {
			return document.getPageFormat(pageIndex);
		}

		@Override
		public Printable getPrintable(int pageIndex)
				throws IndexOutOfBoundsException {
			// Returns a new Printable for each request; its print method uses its own pageIndex
			// argument, not the one passed to getPrintable.
			return new Printable() {
				@Override
				public int print(Graphics graphics, PageFormat pageFormat,
						int pageIndex) throws PrinterException {
					// The index is 0-based: with 3 pages, index 3 returns NO_SUCH_PAGE and ends
					// the job.
					if (pageIndex >= getNumberOfPages()) {
						return NO_SUCH_PAGE;
					}
					// Arguments are the report name, the 1-based page number and the total; index
					// 0 of 3 pages gives "1" and "3".
					String status = Messages.getInstance().format("_drucktSeite", new String[] {
							reportName, "" + (pageIndex + 1),
							"" + getNumberOfPages() });
					PropertyChangeEvent message = new PropertyChangeEvent(this,
							"SEITE", "", status);
					// These are the outer panel's listeners, where PrintStatusDialog registers
					// itself, so each page printed updates the dialog.
					PropertyChangeListener listeners[] = getPropertyChangeListeners();
					for (int i = 0; i < listeners.length; i++) {
						listeners[i].propertyChange(message);
					}
					document.getPrintable(pageIndex).print(graphics, pageFormat, pageIndex);
					return PAGE_EXISTS;
				};
			};
		}
	}

	// Inner class to show the progress of the print job
	private class PrintStatusDialog extends BaseDialog implements
			PropertyChangeListener {
		private PrinterJob printJob;
		private TextLabel seiteLabel;
		private TextLabel statusLabel;

		/**
		 * Modal, owned by the wizard, with only a Cancel button; it subscribes to the panel's
		 * events until it is cancelled or closed.
		 */
		public PrintStatusDialog(PrinterJob printJob, Pageable p) {
			super(wizard, "_dlgDruckStatusTitel", true);
			setButtons(CANCEL);
			setResizable(false);
			this.printJob = printJob;
			ReceiptStepPanel.this.addPropertyChangeListener(this);
			createLabels();
			layoutContent();
		}

		private void createLabels() {
			seiteLabel = new TextLabel("_druckStatusLaeuft");
			statusLabel = new TextLabel("");
		}

		private void layoutContent() {
			ContentPanel content = new ContentPanel(new BorderLayout());
			content.setPreferredSize(new Dimension(300, 50));
			content.add(seiteLabel, BorderLayout.NORTH);
			content.add(statusLabel, BorderLayout.CENTER);
			getContentPane().add(content, BorderLayout.CENTER);
			pack();
		}

		@Override
		public boolean onCancel() {
			// Unsubscribes first so later page events no longer overwrite the abort message. The
			// button is disabled so cancel cannot be triggered twice. After PrinterJob.cancel, the
			// print thread's handlers close the dialog.
			ReceiptStepPanel.this.removePropertyChangeListener(this);
			seiteLabel.setPlainText("");
			statusLabel.setText("_druckStatusAbbruch");
			getCancelButton().setEnabled(false);
			pack();
			printJob.cancel();
			return false;
		}

		@Override
		public void close() {
			ReceiptStepPanel.this.removePropertyChangeListener(this);
			super.close();
		}

		private void showPage(String status) {
			statusLabel.setPlainText(status);
			// Repacks so the dialog resizes to the length of the status text.
			pack();
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("SEITE".equals(evt.getPropertyName())) {
				String status = (String) evt.getNewValue();
				showPage(status);
			}
		}
	}

	/**
	 * Action to print a pdf
	 */
	class PrintAction extends BaseAction {
		public PrintAction() {
			putValue(NAME, Messages.getInstance().getString("upload.print.button"));
		}

		protected void performAction(ActionEvent e) {
			wizard.refreshStep();
			
			//open the pdf instead of printing it
			if (uploadState.getBusy()) {
				try 
				{				
					BrowserLauncher bl = new BrowserLauncher();
					File dec=new File(Uploader.declarationPdfPath());
					URL declaration = dec.toURI().toURL();
					bl.open(declaration, true);
					uploadState.setReceiptRequested(true);
					context.getCurrentStep();
					if (doneIconLabel != null) {
						doneIconLabel.setIcon(new ImageIcon(ImageProvider.getInstance()
							.getImage("doneCheck64.png")));
					}
					wizard.refreshStep();
				} catch (MalformedURLException evt) {
					
				}
				return;				
			}

			// print job
			PrinterJob printJob = PrinterJob.getPrinterJob();
			final PageableDocument p = new PageableDocument();
			printJob.setPageable(p);

			// One copy, every page (range 1 to Integer.MAX_VALUE), A4 and one-sided, with the
			// application's name as the job name.
			final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			attributes.add(new JobName(Messages.getInstance().getString(Environment.APP.getNameKey()), Messages.getInstance().getLocale()));
			attributes.add(new Copies(1));
			attributes.add(new PageRanges(1, Integer.MAX_VALUE));
			attributes.add(MediaSizeName.ISO_A4);
			attributes.add(Sides.ONE_SIDED);

			boolean doPrint;
			// On Mac the platform dialog is shown without this attribute set, but the same set is
			// still passed to print() below.
			if (Environment.isMac()) {
				doPrint = printJob.printDialog();
			} else {
				doPrint = printJob.printDialog(attributes);
			}
			if (doPrint) {
				final PrintStatusDialog statusDlg = new PrintStatusDialog(printJob, p);
				// Printing runs off the event thread because showDialog blocks on the modal
				// dialog. UI updates after success are posted back with invokeLater.
				Thread printer = new Thread() {
					@Override
					public void run() {
						try {
							printJob.print(attributes);
							statusDlg.close();
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									uploadState.setReceiptRequested(true);
									context.getCurrentStep();
									if (doneIconLabel != null) {
										doneIconLabel
												.setIcon(new ImageIcon(ImageProvider
														.getInstance()
														.getImage("doneCheck64.png")));
									}
									wizard.refreshStep();
								}
							});
						} catch (PrinterAbortException pae) {
							statusDlg.close();
							MessageBox.showInfo(wizard, Environment.APP.getNameKey(),
									"_druckAbbruch");
						} catch (PrinterException pe) {
							statusDlg.close();
							MessageBox.showError(wizard,
									Environment.APP.getNameKey(),
									"_druckProblem");
						}
						// Re-enables PrintMode and releases the PDF once print() has returned or
						// one of the caught printer exceptions was handled.
						p.destruct();
					}
				};
				// The thread is started from the event queue, so it only runs once the modal dialog
				// is showing.
				SwingUtilities.invokeLater(printer::start);
				statusDlg.showDialog();
			} else {
				// The user declined the print dialog, so the document is released at once.
				p.destruct();
			}
		}
	}

}

/*
 * Builds the final step of the upload wizard: thanks text, a done icon and a "further" panel. When
 * the attachments flag is true, that panel holds a PDF-download panel and a tax-calculation panel
 * side by side; otherwise it holds only the tax-calculation panel. Both variants then show the
 * file path from the upload state. In fiduciary mode a finish checkbox may also appear, and it
 * writes the cancelable flag. activate() rebuilds the layout each time the step is shown so
 * current state is picked up.
 */
package ch.talterio.jastine.pub.vs.nat.steps;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.pub.BrowserLauncher;
import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jastine.pub.startpanel.TaxReportPrinter;
import ch.talterio.jastine.session.Session;
import ch.talterio.jfw.ImageProvider;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.ui.BaseAction;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.ContentPanel;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.WrapTextArea;
import ch.talterio.jfw.thread.WorkerThread;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

public class ResultStepPanel extends BasePanel {

	static final Logger LOG = Logger.getLogger("StepResultPanel");

	private UploadDialog wizard;
	private UploadController context;
	private UploadState uploadState;

	/**
	* GUI Components
	*/
	private ContentPanel furtherPanel;
	private ContentPanel downloadPanel;
	private ContentPanel calcPanel;
	private CheckBox finishCheckbox;
	private WrapTextArea infoArea;

	public ResultStepPanel(UploadDialog wizard, UploadController context) {

		this.wizard = wizard;
		this.context = context;
		uploadState = context.getState();

		buildLayout();
	}

	/**
	 * Called from the constructor and from activate; it only adds components, so activate clears
	 * the panel first.
	 */
	private void buildLayout() {

		//layout
		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);

		// Shared constraints: gridx, gridheight and insets carry over between adds unless reset.
		GridBagConstraints gbcl = new GridBagConstraints();
		gbcl.fill = GridBagConstraints.BOTH;
		gbcl.insets = new Insets(5, 35, 5, 35);

		gbcl.gridx = 0;
		gbcl.gridy = 1;
		TextLabel thanks = new TextLabel("upload.steps.result.thanks");
		Font f = thanks.getFont();
		f = f.deriveFont(Font.BOLD);
		thanks.setFont(f);
		add(thanks, gbcl);

		gbcl.gridy = 2;
		TextLabel tUebergabe = new TextLabel("upload.steps.result.thanksText");
		// The attachments value is a Boolean: only an explicit false switches to the reminder
		// text, and null keeps the default text.
		if (uploadState != null) {
			if (uploadState.getAttachments() != null) {
				if (!uploadState.getAttachments())
					tUebergabe.setText("upload.steps.result.thanksWithRemainder");
			}
		}
		add(tUebergabe, gbcl);

		gbcl.gridy = 3;
		gbcl.gridheight = 6;
		gbcl.insets = new Insets(40, 35, 20, 35);
		add(getFurtherPanel(), gbcl);

		// The icon goes in column 1 spanning rows 1 and 2, beside the thanks text.
		gbcl.gridx = 1;
		gbcl.gridy = 1;
		gbcl.gridheight = 2;
		gbcl.insets = new Insets(25, 0, 60, 35);
		final TextLabel done = new TextLabel(
				new ImageIcon(ImageProvider.getInstance().getImage("doneCheck64.png")));
		// Clears the label text so only the icon shows.
		done.setPlainText("");
		add(done, gbcl);

	}

	//further help panel
	private ContentPanel getFurtherPanel() {
		// Built lazily; activate sets this field to null to force a fresh build with the current
		// state.
		if (furtherPanel == null) {
			this.furtherPanel = new ContentPanel(new GridBagLayout());
			furtherPanel.setOpaque(true);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(5, 5, 5, 5);
			gbc.gridy = 1;
			gbc.gridheight = 3;
			TextLabel tFurther = new TextLabel("upload.steps.result.furtherTitle");
			tFurther.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
			tFurther.setForeground(Color.GRAY);
			// Added without gbc, so it uses GridBagLayout's default constraints.
			furtherPanel.add(tFurther);

			// True only for Boolean.TRUE; null and false both take the else branch with the
			// calculation panel alone.
			if (uploadState.getAttachments() != null && uploadState.getAttachments()) {
				gbc.gridy = 2;
				gbc.gridx = 1;
				furtherPanel.add(getDownloadPanel(), gbc);
				gbc.gridx = 2;
				furtherPanel.add(getCalcPanel(), gbc);

				gbc.gridx = 1;
				gbc.gridy = 5;
				// REMAINDER makes the label span the rest of its row.
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbc.gridheight = 1;
				gbc.insets = new Insets(10, 25, 0, 0);
				TextLabel tFile = new TextLabel("upload.steps.reciept.fileInfo");
				Font f = tFile.getFont();
				f = f.deriveFont(Font.BOLD);
				tFile.setFont(f);
				furtherPanel.add(tFile, gbc);
				gbc.gridx = 1;
				gbc.gridy = 6;
				gbc.insets = new Insets(0, 25, 25, 0);
				furtherPanel.add(getInfoArea(), gbc);

			} else {
				gbc.gridx = 1;
				gbc.anchor = GridBagConstraints.CENTER;
				furtherPanel.add(getCalcPanel(), gbc);

				gbc.gridx = 1;
				gbc.gridy = 5;
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbc.gridheight = 1;
				gbc.insets = new Insets(5, 25, 0, 0);
				TextLabel tFile = new TextLabel("upload.steps.reciept.fileInfo");
				Font f = tFile.getFont();
				f = f.deriveFont(Font.BOLD);
				tFile.setFont(f);
				furtherPanel.add(tFile, gbc);
				gbc.gridx = 1;
				gbc.gridy = 6;
				gbc.insets = new Insets(0, 25, 25, 0);
				furtherPanel.add(getInfoArea(), gbc);
			}
			// Shown only when the fiduciary setting is on and the model has no value for
			// "MDT_DSterkAbgeschlossen".
			if (Settings.getInstance().isEnabled(ConfigKey.FIDUCIARY_MODE)) {
				if (Application.getInstance().getModel().getValue("MDT_DSterkAbgeschlossen")==null) {	
					gbc.gridx = 1;
					gbc.gridy = 7;
					gbc.anchor = GridBagConstraints.EAST;
					furtherPanel.add(getFinishCheckbox(), gbc);
				}	
			}	
		}
		return furtherPanel;
	}

	private WrapTextArea getInfoArea() {
		if (infoArea == null) {
			infoArea = new WrapTextArea();
			// This text is set only on first creation; activate sets it again because the same
			// instance is reused.
			infoArea.setText(uploadState.getFilePath());
			infoArea.setOpaque(false);
			infoArea.setWrapStyleWord(true);
			infoArea.setLineWrap(true);
			infoArea.setEditable(false);
			infoArea.setFocusable(false);
			// Background, font and border come from the look-and-feel label defaults so the area
			// looks like a label.
			infoArea.setBackground(UIManager.getColor("Label.background"));
	        infoArea.setFont(UIManager.getFont("Label.font"));
	        infoArea.setBorder(UIManager.getBorder("Label.border"));
		}
		return infoArea;
	}

	//panel with download link
	private ContentPanel getDownloadPanel() {
		if (downloadPanel == null) {
			this.downloadPanel = new ContentPanel(new GridLayout(2, 1));
			Border emptyBorder = BorderFactory.createEmptyBorder(25, 25, 25, 25);
			// A 2-pixel line on the right edge, darker than the background, separates this panel
			// from the calculation panel.
			MatteBorder matteBorder = BorderFactory.createMatteBorder(0, 0, 0, 2,
					downloadPanel.getBackground().darker());
			downloadPanel.setBorder(BorderFactory.createCompoundBorder(
					matteBorder, emptyBorder));

			//download link button
			ActionButton btn = new ActionButton(new PdfPrintAction());
			downloadPanel.add(btn);
			//description
			TextLabel desc = new TextLabel("upload.steps.result.nopost");
			downloadPanel.add(desc);
		}
		return downloadPanel;
	}

	//panel with tax calculations link
	private ContentPanel getCalcPanel() {
		if (calcPanel == null) {
			this.calcPanel = new ContentPanel(new GridLayout(2, 1));
			Border emptyBorder = BorderFactory.createEmptyBorder(25, 25, 25, 25);
			calcPanel.setBorder(emptyBorder);

			//link button
			ActionButton btn = new ActionButton(new TaxCalcAction());
			calcPanel.add(btn);
			//description
			TextLabel desc = new TextLabel("upload.steps.result.nopost");
			calcPanel.add(desc);

			//disable when going back is not enabled
			if (!uploadState.getBackEnabled()) {
				btn.setEnabled(false);
				desc.setEnabled(false);
			}
		}
		return calcPanel;
	}

	//checkbox to finish tax return
	private CheckBox getFinishCheckbox() {
		if (finishCheckbox == null) {
			finishCheckbox = new CheckBox(
					"fiduciary.steuererklaerungAbschliessen");
			// It starts selected, but the listener only fires on changes, so this line alone does
			// not write the cancelable flag.
			finishCheckbox.setSelected(true);
			finishCheckbox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						uploadState.setCancelable(true);
					} else {
						uploadState.setCancelable(false);
					}
				}
			});
		}
		return finishCheckbox;
	}

	@Override
	public void activate() {
		// Only furtherPanel is reset; the download and calculation panels, the info area and the
		// checkbox are kept and re-added as they are.
		this.removeAll();
		furtherPanel = null;
		buildLayout();
		getInfoArea().setText(uploadState.getFilePath());
	}

	/**
	 * Action to open the declaration in pdf format
	 */
	class PdfPrintAction extends BaseAction {
		public PdfPrintAction() {
			putValue(NAME, Messages.getInstance().getString("upload.print.button"));
		}
		protected void performAction(ActionEvent e) {
			// Opens the declaration PDF through the browser launcher as a file URL.
			wizard.refreshStep();
			try 
			{				
				BrowserLauncher bl = new BrowserLauncher();
				File f = new File(Uploader.declarationPdfPath());
				URL fURL = f.toURI().toURL();
				bl.open(fURL, true);
			} catch (MalformedURLException ex) {
				
			}
		}
	}

	/**
	 * Action to print a tax calculation pdf
	 */
	class TaxCalcAction extends BaseAction {
		public TaxCalcAction() {
			putValue(NAME, Messages.getInstance().getString("upload.print.buttontaxcalc"));
		}

		protected void performAction(ActionEvent e) {

			// The quiet session is destructed in finally, which runs right after the print thread
			// starts, not after printing ends.
			Session session = Application.getInstance().openSession();
			session.setQuiet(true);

			try {
				//prepare all documents
				Iterator<FormInstance> dis = Application.getInstance().getDocuments().iterator();
				while (dis.hasNext()) {
					FormInstance di = dis.next();
					// Documents whose code starts with "CC" get the calculation export, all others
					// the standard export, both called with 2.
					if (di.getCode().startsWith("CC")) {
						di.prepareCalculationExport(2);
					} else {
						di.prepareExport(2);
					}
				}

				//print all calculations
				Thread print = new WorkerThread("Drucken-Thread") {
					public void run() {
						TaxReportPrinter tp = new TaxReportPrinter();
						tp.print(true, false, false, false, false);
						Application.getInstance().clearRunState();
					}
				};
				print.start();
			} catch (Exception ex) {
				LOG.error("Error while creating: Steuerberechnung PDF File", ex);
				MessageBox.showError(wizard,
						"upload.error.titletaxcalc",
						"upload.error.createtaxcalc");
				return;
			} finally {
				session.destruct();
			}
		}
	}

}

/*
 * Shows a modal three-page wizard built around one TaxUploader, which its pages reach through
 * getUploader. Navigation keeps currentIndex into pages and calls showPage, which swaps the panel
 * inside contentPanel, copies the page's title, header and footer, and sets the buttons from the
 * page's flags. On the last page the forward button becomes the finish button. Confirming there
 * may mark the declaration completed before the base dialog handles forward.
 */
package ch.talterio.jastine.pub.gr.jur.datacontainer;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.swing.DialogButton;
import ch.talterio.jfw.ui.StandardDialog;
import ch.talterio.jfw.gui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Wizard dialog with three pages for uploading the tax declaration.
 */
public class UploadDialog extends StandardDialog
{
  static final Logger logger = Logger.getLogger("UploadDialog");

  TitledPanel contentPanel;

  ArrayList<WizardPage> pages = null;
  WizardPage            currentPage = null;
  /**
   * Index into pages of the page being shown; onForward and onBack keep it within 0 to
   * pages.size() - 1.
   */
  int                   currentIndex = 0;
  private TaxUploader uploader = new TaxUploader();

  public UploadDialog(Frame parent) {
    super(parent, "upload.dialog.title", true);
    
    setNoInnerBorder(true);
    setButtons(CANCEL | FORWARD | BACK);
    
    contentPanel = new TitledPanel();
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    
    // Add other WizardPages here
    pages = new ArrayList<WizardPage>();
    addPage(new Step1Panel(this));
    addPage(new UploadStep2Panel(this));
    addPage(new Step3Panel(this));
    
    currentIndex = 0;
    showPage(currentIndex);
    
  }

  /**
   * Sizes the dialog to fit its largest page. Starting from a 750x580 minimum, each page is shown
   * and packed, and the larger width and height are kept; for example, pages preferring 700x600
   * and 800x500 give 800x600. The current page is shown again afterwards, so the measuring loop
   * does not change what the user sees.
   */
  @Override
  public int showDialog() {
    // Calculate the size
	Dimension tempSize = new Dimension(750, 580);
	setSize(tempSize);
	setMinimumSize(tempSize);
	
	Dimension maxPref = getMinimumSize();
	for (int i = 0; i < pages.size(); i++) {
		showPage(i);
		pack();
		maxPref = maxDimension(getPreferredSize(), maxPref);
	}
	showPage(currentIndex);
	
	logger.debug("Calculated Dialog-Size is " + maxPref);
	setSize(maxPref);
	setPreferredSize(maxPref);
	setMinimumSize(maxPref);
	
    return super.showDialog();
  }
  
  private Dimension maxDimension(Dimension d1, Dimension d2) {
	  int maxWidth = Math.max(d1.width, d2.width);
	  int maxHeight = Math.max(d1.height, d2.height);
	  return new Dimension(maxWidth, maxHeight);
  }

  /**
   * Sets the dialog on the page before buildLayout runs, so the layout code can already reach it.
   * The order of addPage calls is the order of the wizard.
   */
  public void addPage(WizardPage panel) {
    pages.add(panel);
    panel.setDialog(this);
    panel.buildLayout();
  }

  public void removePage(WizardPage panel) {
    pages.remove(panel);
    panel.setDialog(null);
  }

  @Override
  public boolean onForward() {
	// Before the last page, forward only advances and returns false without calling the base
	// class.
	if (currentIndex < pages.size()-1) {
		currentIndex++;
		showPage(currentIndex);
		return false;
	}

	// mark the declaration as completed if this was not done yet
	if(currentPage instanceof Step3Panel && AppContext.getInstance().getFormData().findChild("MDT_DSterkAbgeschlossen") == null){
		Start.getInstance().markCompleted(((Step3Panel)currentPage).isFinishSelected(), null);
	}
	return super.onForward();
  }

  public boolean onBack() {
	// On the first page, back stays on that page and only shows it again.
	if (currentIndex > 0) {
		currentIndex--;
	}
	showPage(currentIndex);
    return false;
  }
  
  @Override
  public boolean onCancel() {
	// Asks for confirmation only on Step1Panel while forward is enabled, or on UploadStep2Panel
	// while forward is disabled. Any answer other than Yes keeps the dialog open.
	if ((currentPage instanceof Step1Panel && currentPage.isForwardEnabled())
			|| (currentPage instanceof UploadStep2Panel && !(currentPage.isForwardEnabled()))) {
		String[] questionArgs = new String[5];
		questionArgs[0] = Translator.getInstance().getText("_menuDatei");
		questionArgs[1] = Translator.getInstance().getText("_menuItemUpload");
		int answer = MessageDialogs.showQuestion(this, null, "upload.cancel", questionArgs, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
	    if (answer != JOptionPane.YES_OPTION)
	      return false;
	}
	return super.onCancel();
  }
  
  private void showPage(final int idx) {
    // Removes the previous page first, so that only the current page stays inside contentPanel.
    if (currentPage != null) {
      contentPanel.remove(currentPage);
    }
    currentPage = pages.get(idx);
    contentPanel.add(currentPage, BorderLayout.CENTER);
    contentPanel.validate();
    
    // The last page relabels forward as the finish button; every other page restores the normal
    // label.
    if (idx == pages.size() - 1){
    	getForwardButton().setText("upload.forward.finishbutton");
    }
    else{
    	// reset for the case that the button was redefined before
    	getForwardButton().setText("_buttonWeiter");
    }
    
    updatePanelSettings();
    this.repaint();
    updateButtons();
  }

  protected void updatePanelSettings() {
    // Set the title, header and footer from the current panel
    contentPanel.setTitle(currentPage.getTitle());
    contentPanel.setHeader(currentPage.getHeader());
    contentPanel.setFooter(currentPage.getFooter());
  }

  protected void updateButtons() {
    if (pages.size() > 0) {
      getBackButton().setEnabled(currentPage.isBackEnabled());
      getForwardButton().setEnabled(currentPage.isForwardEnabled());
      getCancelButton().setEnabled(currentPage.isCancelEnabled());
  
      // finish will be the default button if forward is enabled and no other was yet defined
      javax.swing.JButton defButton = currentPage.getDefaultButton();
      // A page without its own default button, and with forward enabled, makes forward the default
      // and gives it focus. Otherwise the page's button, possibly null, becomes the default.
      if (defButton == null && currentPage.isForwardEnabled()) {
    	  this.getRootPane().setDefaultButton(getForwardButton());
          getForwardButton().requestFocusInWindow();
      } else {
    	  this.getRootPane().setDefaultButton(defButton);
      }
    } else {
      // With no pages, only the cancel button stays usable.
      getBackButton().setEnabled(false);
      getForwardButton().setEnabled(false);
      getCancelButton().setEnabled(true);
    }
  }
  
  protected TaxUploader getUploader() {
	  return uploader;
  }
  
  @Override
  public void close() {
	super.close();
  }
}

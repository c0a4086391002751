package ch.talterio.jastine.pub.gr.nat.upload;

import ch.talterio.jastine.Controller;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.gui.WizardDialog;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.gui.ContentPanel;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.TextResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class UploadDialog
    extends WizardDialog
{

  static final Logger LOG = Logger.getLogger("UploadDialog");

  ContentPanel pagePanel;

  // pages
  ArrayList<UploadStepBase> pages = null;
  UploadStepBase currentPage = null;
  int pageIndex = 0;

  private TaxUploader settings = new TaxUploader();

  /**
   * Constructor
   * 
   * @param owner
   *          Parent-Frame of the dialog
   */
  public UploadDialog(Frame owner)
  {
    super(owner, "upload.dialog.title", true);
    setNoInnerBorder(true);
    setGap(10);

    pagePanel = new ContentPanel();
    this.getContentPane().add(pagePanel, BorderLayout.CENTER);

    pages = new ArrayList<UploadStepBase>();

    this.addPage(new Step1Panel(this));
    this.addPage(new UploadStep2Page(this));
    pageIndex = 0;
    showPage(pageIndex);

  }

  /**
   * Shows the dialog
   */
  @Override
  public int showDialog()
  {
    // Berechnet die Dialog-Grösse jeder einzelnen Seite
    // und zeigt am Schluss die Grösse vom Dialog, der den grössten Inhalt
    // anzeigen muss.
    int defautlWidth = 750;
    int defautlHeight = 580;
    Dimension defautlDimension = new Dimension(defautlWidth, defautlHeight);
    setSize(defautlDimension);
    setMinimumSize(defautlDimension);

    Dimension maximumDimension = getMinimumSize();

    for (int i = 0; i < pages.size(); i++)
    {
      showPage(i);
      this.pack();
      maximumDimension = maxDimension(getPreferredSize(), maximumDimension);
    }
    
    showPage(pageIndex);
   
    LOG.debug("Calculated Dialog-Size is " + maximumDimension);
    setSize(maximumDimension);
    setPreferredSize(maximumDimension);
    setMinimumSize(maximumDimension);
    
    return super.showDialog();
  }
  
  /**
   * calculates max of two dimensions
   * @param dim1 First dimension
   * @param dim2 Second dimension
   * @return Max of two dimensions
   */  
  private Dimension maxDimension(Dimension dim1, Dimension dim2){
    final int width = Math.max(dim1.width, dim2.width);
    final int hight = Math.max(dim1.height, dim2.height); 
    
    return new Dimension(width, hight);
    
  }


  /**
   * Adds a page to the wizard
   * 
   * @param page
   *          page to add
   */
  public void addPage(UploadStepBase page)
  {
    pages.add(page);
    page.setParentDialog(this);
  }

  /**
   * Removes the page from the wizard
   * 
   * @param page
   *          page to remove
   */
  public void removePage(UploadStepBase page)
  {
    pages.remove(page);
    page.setParentDialog(null);
  }

  /**
   * Wird für das Display des nächsten Panels verwendet
   */
  @Override
  public boolean onForward()
  {

    // Every page except the last moves forward and keeps the dialog open by returning false.
    // Finishing on the last page marks the declaration as closed, but only if the close-date field
    // is not present yet.
    if (pageIndex < (pages.size()-1))
    {
      pageIndex++;
      showPage(pageIndex);
      return false;
    }
    else
    {
      if(currentPage instanceof UploadStep2Page && Controller.getInstance().getMainSection().getElement("MDT_DSterkAbgeschlossen").getDate() == null){
        Start.getInstance().setCompleted(true, null);
      }
      return super.onForward();
    }

  }


  /**
   * Overridden to define a confirmation message before closing the dialog for
   * particular pages
   */
  @Override
  public boolean onCancel()
  {
    // A confirmation is asked only when the current page is Step1Panel and numbered, or
    // UploadStep2Page and not numbered. Any answer other than option 0 keeps the dialog open.
    if ( ((currentPage instanceof Step1Panel) && currentPage.isNumbered()
           || ((currentPage instanceof UploadStep2Page) && !currentPage.isNumbered())))
    {
      // Only two of the five option slots are filled; the rest stay null.
      String[] options = new String[5];
      options[0] = TextResources.getInstance().getText("_menuDatei");
      options[1] = TextResources.getInstance().getText("_menuItemUpload");
      final int answer = MessageBox.showOptionDialog(this, null, "upload.cancel", options, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
      if (answer != 0)
      {
        return false;
      }
    }

    return super.onCancel();

  }

  /**
   * Shows the current page
   */
  private void showPage(int index)
  {
    // The previous page is removed before the new one is added, so the panel holds only one page
    // at a time.
    if (currentPage != null)
    {
      pagePanel.remove(currentPage);
    }
    currentPage = pages.get(index);
    pagePanel.add(currentPage, BorderLayout.CENTER);

    pagePanel.validate();

    // On the last page the forward button's text changes to the finish label.
    if (index == (pages.size() - 1))
    {
      this.getForwardButton().setText("upload.forward.finishbutton");
    }
    else
    {
      this.getForwardButton().setText("_buttonWeiter");
    }

    applyPageSettings();
    this.repaint();

    updateButtons();

  }

  /**
   * Applies the settings of the panel to the dialog
   */
  protected void applyPageSettings()
  {
    pagePanel.setTitle(currentPage.getTitle());
    pagePanel.setDescription(currentPage.getDescription());
    pagePanel.setNumber(currentPage.getNumber());
  }

  /**
   * Updates the button panel for the dialog
   */
  protected void updateButtons()
  {
    if (pages.size() > 0)
    {
      // isNumbered controls the forward button, isCollapsible enables the back button, and
      // isSkippable controls its visibility.
      getForwardButton().setEnabled(currentPage.isNumbered());
      getBackButton().setEnabled(currentPage.isCollapsible());
      getBackButton().setVisible(currentPage.isSkippable());

      ActionButton panel = currentPage.getButtonPanel();
      // A page with no button panel of its own, and with forward enabled, gets the forward button
      // as the default button. Otherwise the page's panel is used as the default, and it may be
      // null.
      if (panel == null && currentPage.isNumbered())
      {
        // reset default button and grab focus
        this.getRootPane().setDefaultButton(getForwardButton());
        this.getForwardButton().requestFocusInWindow();
      }
      else
      {
        // use the page's default button
        this.getRootPane().setDefaultButton(panel);
      }
    }
    else
    {
      getForwardButton().setEnabled(false);
      getBackButton().setEnabled(true);
    }
  }

  protected TaxUploader getSettings()
  {
    return settings;
  }

  @Override
  public void close()
  {
    super.close();
  }

}

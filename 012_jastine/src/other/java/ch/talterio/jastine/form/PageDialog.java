package ch.talterio.jastine.form;

import ch.talterio.jastine.model.ElementInstance;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.HelpEvent;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.TextResources;
import ch.talterio.jfw.swing.ActionBase;
import ch.talterio.jfw.swing.ButtonControl;
import ch.talterio.jfw.swing.DialogControl;
import ch.talterio.jfw.swing.MenuControl;
import ch.talterio.jfw.swing.PanelControl;
import ch.talterio.jfw.swing.ScrollPaneControl;
import ch.talterio.jfw.swing.SpacerControl;
import ch.talterio.jfw.swing.TextDocument;
import ch.talterio.jfw.swing.TextFieldControl;
import ch.talterio.jfw.swing.ToolBarControl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** a dialog to display the pages of a document in its own modal dialog
 */
public class PageDialog extends DialogControl implements ApplicationForm { 
    
  /** the scroll-pane containing the page */
  protected ScrollPaneControl scrollPane = null;
  /** the page */
  protected FormPageHost pageView = null;
  /** the current zoom */
  protected double zoom;
  /** the document */
  private ElementInstance document = null;
  /** the current page */
  private int currentPage = 0;
  /** number of pages of the document */
  private int pageCount = 0;
  /** the related helpTopic; null if none */
  private String helpTopic = null;
  /** the toolbar for page turning */
  private ToolBarControl toolbar = null;
  /** the zoom-menu */
  private ZoomMenu zoomMenu = null;
  /** the page-label */
  private TextFieldControl pageLabel = null;
  /** the prev-button */
  private ButtonControl prevButton = null;
  /** the next-button */
  private ButtonControl nextButton = null;

  //******************************************
  // Constructors
  //******************************************
  
  /**
   * creates an empty dialog
   */
  public PageDialog() {
    // Builds the controls without a document, so pageCount stays 0, the toolbar is hidden and page
    // 1 is requested from a null document.
    initLayout();
  }

  /** creates a modal PageDialog
   * using the given structureElement
   * @param parent the parent frame of the dialog
   * @param structureElement StructureElement to display
   * @param zoom current zoom-factor
   */
  public PageDialog(Frame parent, ElementInstance structureElement, double zoom) {
    this(parent, structureElement, zoom, null);
    
  }

  /** creates a modal PageDialog
   * using the given structureElement
   * @param parent the parent dialog
   * @param structureElement StructureElement to display
   * @param zoom current zoom-factor
   */
  public PageDialog(DialogControl parent, ElementInstance structureElement, double zoom) {
    this(parent, structureElement, zoom, null);
    
  }

  /** creates a modal PageDialog
   * using the given element
   * @param parent the parent frame of the dialog
   * @param element StructureElement to display
   * @param zoom current zoom-factor
   * @param helpTopic the related help topic; null if none
   */
  public PageDialog(Frame parent, ElementInstance element, double zoom, String helpTopic) {
    // Modal; the element must be non-null because its title and page info are read before the
    // layout is built.
    super(parent, true);
    // init parameters
    super.setTitle(element.getTitle());
    this.document = element;
    // pageCount has to be set before initLayout, which uses it to place the zoom panel and to show
    // or hide the toolbar.
    this.pageCount = element.getPageInfo().getPageCount();
    this.helpTopic = helpTopic;
    this.zoom = zoom;
    
    this.initLayout();
  }
  
  /** creates a modal PageDialog
   * using the given element
   * @param parent the parent dialog
   * @param element StructureElement to display
   * @param zoom current zoom-factor
   * @param helpTopic the related help topic; null if none
   */
  public PageDialog(DialogControl parent, ElementInstance element, double zoom, String helpTopic) {
    // Same as the Frame variant, only with a dialog as owner.
    super(parent, true);
    // init parameters
    super.setTitle(element.getTitle());
    this.document = element;
    this.pageCount = element.getPageInfo().getPageCount();
    this.helpTopic = helpTopic;
    this.zoom = zoom;
    this.initLayout();
  }
  
  private void initLayout() {
    pageLabel = new TextFieldControl(new TextDocument(12));
    pageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    pageLabel.setEditable(false);
    toolbar = new ToolBarControl();
    toolbar.setFloatable(false);
    // Each step action is bound to its own direction; any step other than 1 moves backwards.
    prevButton = createToolButton("prevX.gif", "_toolbarZurueck", new PageStepAction(-1));
    nextButton = createToolButton("nextX.gif", "_toolbarWeiter", new PageStepAction(1));
    toolbar.add(prevButton);
    toolbar.add(pageLabel);
    toolbar.add(nextButton);
    ch.talterio.jfw.swing.FillerControl leftItem = new ch.talterio.jfw.swing.FillerControl();
    SpacerControl rightItem = new SpacerControl();
    
    // create zoom-menu
    this.zoomMenu = (ZoomMenu)getZoomMenu();
    
    // create scroll-pane
    this.scrollPane = new ScrollPaneControl();
    // Scrolls 50 pixels per arrow click instead of the default small unit, so large pages scroll
    // at a usable speed.
    this.scrollPane.getVerticalScrollBar().setUnitIncrement(50);
    this.scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
    
    // create south-panel    
    
    PanelControl toolbarPanel_0 = new PanelControl();
    GridBagLayout gridBagLayout_0 = new GridBagLayout();
    GridBagConstraints gridBagConstraints_0 = new GridBagConstraints();
    gridBagConstraints_0.fill = GridBagConstraints.NONE;
    toolbarPanel_0.setLayout(gridBagLayout_0);
    toolbarPanel_0.add(leftItem, gridBagConstraints_0);
    toolbarPanel_0.add(rightItem, gridBagConstraints_0);
    
    PanelControl toolbarPanel_1 = new PanelControl();
    GridBagLayout gridBagLayout_1 = new GridBagLayout();
    GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
    gridBagConstraints_1.fill = GridBagConstraints.NONE;
    toolbarPanel_1.setLayout(gridBagLayout_1);
    toolbarPanel_1.add(zoomMenu, gridBagConstraints_1);
       
    PanelControl TopPanel = new PanelControl();
    TopPanel.setLayout(new GridBagLayout());
    
    GridBagConstraints gridBagConstraints_left_panel = new GridBagConstraints();
    gridBagConstraints_left_panel.gridx = 0;
    // For a single page the zoom panel moves to row 1, so the hidden toolbar's row does not leave
    // an empty gap beside it.
    gridBagConstraints_left_panel.gridy = (pageCount==1?1:0);
    gridBagConstraints_left_panel.anchor = GridBagConstraints.WEST;
    
    GridBagConstraints gridBagConstraints_center_panel = new GridBagConstraints();
    gridBagConstraints_center_panel.gridx = 1;
    gridBagConstraints_center_panel.gridy = 0;
    // Only the centre column takes extra width, keeping the toolbar centred between the side
    // panels.
    gridBagConstraints_center_panel.weightx = 2.0;
    gridBagConstraints_center_panel.anchor = GridBagConstraints.CENTER;
    
    GridBagConstraints gridBagConstraints_right_panel = new GridBagConstraints();
    gridBagConstraints_right_panel.gridx = 2;
    gridBagConstraints_right_panel.gridy = 1;
    gridBagConstraints_right_panel.anchor = GridBagConstraints.EAST;
    
    PanelControl toolbarFlowPanel = new PanelControl();
    toolbarFlowPanel.setLayout(new FlowLayout());
    PanelControl toolbar2FlowPanel = new PanelControl();
    toolbar2FlowPanel.setLayout(new FlowLayout());
    
    toolbarFlowPanel.add(toolbar);
    
    TopPanel.add(toolbarPanel_1, gridBagConstraints_left_panel);
    TopPanel.add(toolbarFlowPanel, gridBagConstraints_center_panel);
    TopPanel.add(toolbarPanel_0, gridBagConstraints_right_panel);
    
           
    // create content-panel
    PanelControl contentPanel = new PanelControl();
    contentPanel.setLayout(new BorderLayout());
   
    contentPanel.add(scrollPane, BorderLayout.CENTER);
    // The page controls sit below the page, not above it.
    contentPanel.add(TopPanel, BorderLayout.SOUTH);
    
    // add content-panel to dialog
    this.getContentPane().add(contentPanel);
    
    // init components
    this.currentPage = 1;
    // Must run after currentPage is set to 1 so that Prev starts disabled and Next is enabled only
    // when pageCount is above 1.
    this.updateButtons();
    pageLabel.setText(
      currentPage 
      + " " + TextResources.getInstance().getText("_von")
      + " " + pageCount
    );
    
    // This guards only the local parameter of the no-argument path; the field keeps 0 there, and
    // showPage reads the field through getZoom.
    if (zoom == 0) zoom = 1.0;
    this.showPage(currentPage);
    
    // Packing comes last so the preferred size includes the loaded page in the scroll pane.
    this.finishLayout();
  }

  /** shows the toolbar only for more than one page, packs the window and centers it on its parent 
   */
  private void finishLayout() {
    // A single-page document needs no page turning, so the toolbar is hidden.
    this.toolbar.setVisible(pageCount > 1);
    // The dialog is sized to the preferred size of its contents, then remains resizable.
    this.pack();
    this.setResizable(true);
    this.setLocationRelativeTo(this.getParent());
  }

  /** display next or previous page
   * @param previous if true go to previous page; otherwise go to next page
   */
  private void turnPage(boolean previous) {
    if (previous) 
      currentPage--;
    else 
      currentPage++;
    // The label and buttons are updated before the clamp below, so they show the unclamped value;
    // the disabled buttons normally keep the value in the range 1..pageCount.
    pageLabel.setText(
      currentPage 
      + " " + TextResources.getInstance().getText("_von")
      + " " + pageCount
    );
    updateButtons();
    if (currentPage < 1) 
      currentPage = 1;
    else if (currentPage > pageCount) 
      currentPage = pageCount; 
    // Every turn rebuilds the page view from scratch; the previous view is destroyed first.
    this.showPage(currentPage);
  }

  /** displays the pageNumber-th page of the document 
   * @param pageNumber
   */
  private void showPage(int pageNumber) {
    //check, if old page has to be released 
    if (pageView != null) {
      // The old page is deactivated and destroyed before its replacement is created, so only one
      // page view lives at a time.
      this.releasePage();  
    }    
    // create and prepare new page
    pageView = AppContext.getInstance().createPage(document, pageNumber);
    // Order matters: prepare, then load, then zoom, then attach to the viewport.
    pageView.prepare();
    pageView.load();
    // show new page
    setZoom(getZoom());
    scrollPane.setViewportView(pageView.getComponent());
    
  }

  /** releases this.pageView  
   */
  private void releasePage() {
    if (pageView != null) {
      // Deactivate comes before destruct; nulling the reference afterwards makes a second release
      // a no-op.
      pageView.deactivate();
      pageView.destruct();     
      pageView = null;
    }
  }

  /** updates the enabled-status of the buttons
   */
  private void updateButtons() {
    // enable/disable the buttons
    prevButton.setEnabled(currentPage > 1);
    // With pageCount 0 both buttons are disabled.
    nextButton.setEnabled(currentPage < pageCount);
  }

  /** destructs the dialog; releases the page container
   */
  @Override
  public void destruct() {
    // destruct scroll-pane
    scrollPane.setViewportView(null);
    // destruct page
    this.releasePage();
    // destruct menu
    zoomMenu.destruct();
    // destruct dialog
    super.destruct();
  }


  /** creates a button for use in the toolbar 
   * @param icon filename of the icon to use
   * @param tooltipID resource-ID of the tooltip text
   * @param action the action of the button; may be null
   * @return the ButtonControl  
   */
  private ButtonControl createToolButton(String icon, String tooltipID, AbstractAction action ) {
    ButtonControl result = null;
    ImageIcon imageIcon = null; 
    // A missing icon resource only removes the image; the button is still created.
    URL imageURL = ResourceLoader.getInstance().getResourceUrl(icon);
    if (imageURL != null) {
      imageIcon = new ImageIcon(imageURL);
    }    
    if (action != null) {
      if (imageIcon != null) {
        // The icon goes on the action because a button built from an action takes its icon from
        // it.
        action.putValue(Action.SMALL_ICON, imageIcon);
      }
      result = new ButtonControl(action);
    } else {
      result = new ButtonControl(imageIcon);
    }
    
    result.setToolTipText(TextResources.getInstance().getText(tooltipID));
    return result;
  }



  /** gets the ZoomMenu, creating it if necessary
   * @return ZoomMenu 
   */
  private MenuControl getZoomMenu() {
    // Lazy creation; initLayout relies on this to create the menu once.
    if (zoomMenu == null) {
      this.createZoomMenu();
    }
    return zoomMenu;
  }

  /** creates the form-zoom menu 
   */
  public void createZoomMenu() {
    if (zoomMenu == null) {
      this.zoomMenu = new ZoomMenu(this, TextResources.getInstance().getToolTip("_menuItemZoomToolTip"));
    }
  }

  /** activates the page when shown and deactivates it when hidden
   */
  @Override
  public void setVisible(final boolean visible) {
    // Page activation is deferred to the event queue, so it runs after super.setVisible has taken
    // effect. Because the dialog is modal, showing blocks until it is closed and the queued task
    // runs while the dialog is open. On show, pageView must not be null.
    SwingUtilities.invokeLater(new Runnable() {
   
      public void run() {
        if (visible) {
          PageDialog.this.pageView.activate();
        } else if(PageDialog.this.pageView != null){
          PageDialog.this.pageView.deactivate();
        }
      }  
    });
    super.setVisible(visible);
  }
  //--------------------------------------------------------------------------------------
  // ApplicationForm interface 
  //--------------------------------------------------------------------------------------

  /** sets the zoom-factor and applies it to the page
   * @param newZoom the new zoom
   */
  public void setZoom(double newZoom) {
    this.zoom = newZoom;
    // While the dialog is visible the page is deactivated around the zoom change and reactivated
    // afterwards; during construction it is not showing, so no activation happens.
    if (this.isShowing()) pageView.deactivate(); 
    // The scroll pane's current width is given to the menu as the available space, so before
    // layout the width may be 0; 30 is passed unchanged to applyZoom.
    this.zoomMenu.applyZoom(newZoom, scrollPane.getSize().width, (ZoomTarget)pageView, 30);
    if (this.isShowing()) pageView.activate(); 
  }

  /** gets the zoom-factor
   * @return the current zoom
   */
  public double getZoom() {
    return this.zoom;
  }

  /** requests the help for the related help topic
   * @return always true
   */
  public boolean onHelp() {
    // The topic is passed both to the constructor and through add; a null topic is dispatched
    // unchanged.
    HelpEvent event = new HelpEvent(helpTopic);
    event.add(helpTopic);
    AppContext.getInstance().dispatch(event);
    return true;
  }

  //--------------------------------------------------------------------------------------
  // Button-ActionListener 
  //--------------------------------------------------------------------------------------

  /**
   * selects next or previous page
   */
  private class PageStepAction extends ActionBase {
    private int step = 0; 

    public PageStepAction(int step) {
      this.step = step;
    }
 
    public void performAction(ActionEvent e) {
      if (step == 1) {
        PageDialog.this.turnPage(false);
      }
      else {
        PageDialog.this.turnPage(true);
      }
    }
  }

}

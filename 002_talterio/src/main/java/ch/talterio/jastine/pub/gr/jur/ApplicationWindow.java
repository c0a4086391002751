/*
 * Builds the main frame and switches what it shows. Toolbar, content area and status bar go into a
 * MainWindowLayout panel by name. The content area shows either a start view or a GridBag panel:
 * at first only the validation view, later a horizontal split of form tree, form panel, content
 * scroll pane and page preview, with or without the validation view below. Most panels are created
 * lazily on their first getter call and then reused. Saved panel sizes are read from Settings in
 * setUpWindow, applied when panels are built, shown or hidden, and written back in close, so the
 * saved sizes only reach panels built after setUpWindow.
 */
package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.graphics.preview.PagePreviewModel;
import ch.talterio.jastine.gui.MainWindowLayout;
import ch.talterio.jastine.gui.frames.TitledWindow;
import ch.talterio.jastine.gui.validation.ValidationView;
import ch.talterio.jastine.pub.settings.SettingKeys;
import ch.talterio.jastine.pub.gr.jur.attachments.AttachmentListener;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.ui.JfwScrollPane;
import ch.talterio.jfw.ui.JfwSplitPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.SystemColor;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * Applikationsspezifisches Hauptfenster mit eigener Toolbar,
 * Statusleiste und Menü.
 */
public class ApplicationWindow extends ch.talterio.jastine.gui.MainWindow {

  static final Logger log = Logger.getLogger("pub.gr.jur.ApplikationsFenster");
  
  ///// Instanzvariablen 
  private JfwPanel contentPanel = null;
  /**
   * Wraps the horizontal split of form area and main split; it is first built when
   * setValidationVisible rebuilds the content panel, then reused.
   */
  private JfwPanel formSplitHolder = null;
  private JfwPanel validationContainer = null;
  private ValidationView validationView = null;
  /**
   * Separate attachments window created by getTitledWindow; getAttachmentViewer casts it back to
   * AttachmentViewer.
   */
  private TitledWindow titledWindow;
  private JfwSplitPane formsSplitPane = null;
  private JfwSplitPane mainSplitPane = null;
  private ch.talterio.graphics.preview.PagePreview pagePreview = null;
  
  /**
   * Form panel size loaded in setUpWindow; null before that call or when no setting exists, and
   * then the form panel keeps its computed size.
   */
  private Dimension formPanelSize = null;
  /**
   * Page panel size for the arrangement below the content. close refreshes it only while that
   * arrangement is active, otherwise it keeps its loaded value.
   */
  private Dimension bottomPanelSize = null;
  /**
   * Page panel size for the east arrangement, refreshed in close only while that arrangement is
   * active.
   */
  private Dimension sidePanelSize = null;
  
  /**
   * Form panel at the bottom of the vertical forms split, also handed to the attachments window in
   * getTitledWindow.
   */
  private AttachmentListener formPanel = null;
  
  private JfwPanel pagePanel = null;
  
  /// Konstanten  
  private static int minWidth = 230;
  private static int minHeight = 150;
  public static final int VIEW_VALIDATION = 1;
  public static final int VIEW_FORMS = 2;
  
  
  /**
   * Konstruktor 
   */
  public ApplicationWindow(String title, String iconpic, String startX, String startY) {
    super(title, iconpic, startX, startY);
    
    // Six icon sizes let the platform pick the closest one for each place it shows an icon. The
    // 32-pixel image is added first, and getTitledWindow reuses it as index 0.
    ArrayList icons =  new ArrayList();
    icons.add(new ImageIcon( ch.talterio.jfw.ResourceLoader.getInstance().getImageResource("SofTax32.gif")).getImage());
    icons.add(new ImageIcon( ch.talterio.jfw.ResourceLoader.getInstance().getImageResource("SofTax40.gif")).getImage());
    icons.add(new ImageIcon( ch.talterio.jfw.ResourceLoader.getInstance().getImageResource("SofTax48.gif")).getImage());
    icons.add(new ImageIcon( ch.talterio.jfw.ResourceLoader.getInstance().getImageResource("SofTax64.gif")).getImage());
    icons.add(new ImageIcon( ch.talterio.jfw.ResourceLoader.getInstance().getImageResource("SofTax128.gif")).getImage());
    icons.add(new ImageIcon( ch.talterio.jfw.ResourceLoader.getInstance().getImageResource("SofTax256.gif")).getImage());
    this.setIconImages(icons);
  }

  
  /**
   * Baut den Inhalt des Fensters auf.
   */
  public void setUpWindow(){
    // Gespeicherte Panel-Grössen laden.
    formPanelSize = Settings.getInstance().getDimension(SettingKeys.FORM_PANEL_SIZE);
    bottomPanelSize = Settings.getInstance().getDimension(SettingKeys.BOTTOM_PANEL_SIZE);
    sidePanelSize = Settings.getInstance().getDimension(SettingKeys.SIDE_PANEL_SIZE);
    
    // The three parts are placed by the constraint names MainWindowLayout expects;
    // setStartPanelVisible later swaps the component in the "ContentPanel" slot.
    JPanel mainFensterContentPanel = new JPanel(new MainWindowLayout());
    mainFensterContentPanel.add(Start.getInstance().getMainToolBarPanel(),"ToolbarPanel");
    mainFensterContentPanel.add(getContentPanel(),"ContentPanel");
    mainFensterContentPanel.add(Start.getInstance().getStatusBar(), "StatusPanel");
    setContentPane(mainFensterContentPanel);
      
    this.setJMenuBar(Start.getInstance().getMenuBar());
    
    // Swing then neither hides nor disposes the frame when its close button is pressed, so closing
    // has to be done explicitly, for example through close().
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // Keine Main-Window-Verkleinerung unter 475x400.
    this.setMinimumSize(new Dimension(475, 400) );
    // No document is open yet: the start panel stands in place of the content.
    setStartPanelVisible(true);
  }
  
  /**
   * Liefert das JPanel, welches den Inhalt des Content-Panels bildet.
   *  
   * @return contentPanel-JPanel
   */
  public JfwPanel getContentPanel() {
    // At first the content panel holds only the validation panel, filling both directions;
    // setValidationVisible clears and rebuilds it.
    if (contentPanel == null) {
      contentPanel = new JfwPanel( new GridBagLayout());
      GridBagConstraints gbcMain = new GridBagConstraints();
      gbcMain.fill = GridBagConstraints.BOTH;
      gbcMain.weightx = 1;
      gbcMain.weighty = 1;
      contentPanel.add(getValidationPanel(),gbcMain);      
    }
    return contentPanel;
  }
  
  /**
   * Bevelled container that stretches the validation view. As a new Swing component it starts
   * visible, so isPreviewMode returns true until setValidationVisible(false) hides it.
   */
  public JfwPanel getValidationPanel()
  {
    if(validationContainer == null)
    {
      validationContainer = new JfwPanel(); 
      validationContainer.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      validationContainer.setOpaque(true);
      validationContainer.setLayout(new GridBagLayout());
      GridBagConstraints gbcView = new GridBagConstraints();
      gbcView.fill = GridBagConstraints.BOTH;
      gbcView.weightx = 1;
      gbcView.weighty = 1;
      validationContainer.add(getValidationView(), gbcView);
    }
    return validationContainer;
  }

  private ValidationView getValidationView() {
    if (validationView == null) {
      // Activated right after creation. setValidationVisible deactivates it on every rebuild and
      // activates it again only when the validation view is requested.
      validationView = new ValidationView(new ValidationModel());
      validationView.activate();
    }
    return validationView;
  }

  /* (non-Javadoc)
   * Panel mit horizontalem JSplitPane:
   * - links Formularbaum und Formular-Panel
   * - rechts das Haupt-SplitPane
   */
  private JfwPanel getFormSplitPanel() {
    if (formSplitHolder == null) {
      
      JfwSplitPane formSP = new JfwSplitPane(JSplitPane.HORIZONTAL_SPLIT, getFormsSplitPane(), getMainSplitPane());
      formSplitHolder = new JfwPanel(new BorderLayout());
      formSplitHolder.add(formSP,BorderLayout.CENTER);
      // The page preview starts detached from the main split; only setPagePanelVisible(true)
      // attaches it again.
      setPagePanelVisible(false);
    }
    return formSplitHolder;
  }
  
  /* (non-Javadoc)
   * Vertikales JSplitPane:
   * - oben ScrollPane mit dem Formularbaum
   * - unten das Formular-Panel
   */
  private JfwSplitPane getFormsSplitPane() {
    if (formsSplitPane == null) {
      //Formular-Tree:
      ch.talterio.jastine.gui.tree.FormTree formTree = ch.talterio.jastine.gui.tree.FormTree.getInstance();
      // The tree singleton gets the current navigation sequence when this split is built;
      // getDocumentView sets it again on every call.
      formTree.setNavigationSequence(Start.getInstance().getNavigationSequence());
      //Panel mit Header und Formulartree
      JfwPanel leftPanel = new JfwPanel(new GridBagLayout());
      leftPanel.setBackground(Color.WHITE);
      JfwLabel header = new JfwLabel("_menuFormulare");
      
      header.setFont(header.getFont().deriveFont(16.0F));
      header.setOpaque(true);
      header.setBackground(SystemColor.control);
      header.setBorder(BorderFactory.createEmptyBorder(3,5,0,0));
      GridBagConstraints gbcLL = new GridBagConstraints();
      gbcLL.fill = GridBagConstraints.HORIZONTAL;
      gbcLL.weightx = 1;
      // The header takes row 1, stretched horizontally with padding and a 3-pixel gap below.
      gbcLL.gridy = 1;
      gbcLL.ipady = 3;
      gbcLL.ipadx = 5;
      gbcLL.insets = new Insets(0,0,3,0);
      leftPanel.add(header,gbcLL);

      // The same constraints object is reused for the tree: it now fills both ways with weighty 1
      // and no padding, so the tree takes all height left below the header.
      gbcLL.fill = GridBagConstraints.BOTH;    
      gbcLL.insets = new Insets(5,2,0,0);
      gbcLL.gridy = 2;
      gbcLL.weighty = 1;
      gbcLL.ipady = 0;
      gbcLL.ipadx = 0;
      leftPanel.add(formTree,gbcLL);

      JfwScrollPane leftScrollPane = new JfwScrollPane();
      leftScrollPane.setMinimumSize(new Dimension(150,150));
      leftScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));     // Ränder beseitigen
      leftScrollPane.add(leftPanel);  
      // The panel goes into a fresh viewport that replaces the scroll pane's own, so this
      // viewport's view is what scrolls.
      JViewport veiw = new JViewport();
      veiw.add(leftPanel);
      leftScrollPane.setViewport(veiw);
      formsSplitPane = new JfwSplitPane(JSplitPane.VERTICAL_SPLIT, leftScrollPane, getFormPanel());
      // Resize weight 1.0 gives all extra height to the tree area; the form panel keeps its
      // preferred height, loaded from the settings in getFormPanel.
      formsSplitPane.setResizeWeight(1.0);
    }
    return formsSplitPane;
  }
  
  /* (non-Javadoc)
   * JSplitPane mit der Content-ScrollPane und dem Page-Panel,
   * je nach Einstellung darunter oder daneben.
   */
  private JfwSplitPane getMainSplitPane() {
    if (mainSplitPane == null) {
      
      mainSplitPane = new JfwSplitPane(JSplitPane.VERTICAL_SPLIT,
                                        Start.getInstance().getContentScrollPane(),
                                        getPagePanel());
      // The VERTICAL_SPLIT given to the constructor is replaced here by the current setting;
      // refreshLayout does the same when the setting changes.
      if (isValidationBelow()) mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      else mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      // Extra space goes to the content scroll pane, so the preview keeps its size when the window
      // grows.
      mainSplitPane.setResizeWeight(1.0);
    }
    return mainSplitPane;
  }
  
  // Panel mit der Seitenvorschau, unten oder seitlich angeordnet
  private JfwPanel getPagePanel() {
    if(pagePanel == null)
    {
      pagePanel = new JfwPanel(new BorderLayout());
      pagePanel.add(getPagePreview(), BorderLayout.CENTER);
      
      // Without a saved size the preferred size is the preview's own plus one divider width of
      // height; e.g. a 400x300 preview with a 5-pixel divider gives 400x305.
      if (isValidationBelow()){
        if (bottomPanelSize != null) pagePanel.setPreferredSize(bottomPanelSize);
        else pagePanel.setPreferredSize(new Dimension(
            getPagePreview().getPreferredSize().width, 
            getPagePreview().getPreferredSize().height + ((Integer)UIManager.get("SplitPane.dividerSize")).intValue()));
            
      }else {
        if (sidePanelSize != null) pagePanel.setPreferredSize(sidePanelSize);
        else pagePanel.setPreferredSize(new Dimension(
            getPagePreview().getPreferredSize().width, 
            getPagePreview().getPreferredSize().height + ((Integer)UIManager.get("SplitPane.dividerSize")).intValue()));
      }
    }
    // Set on every call, outside the lazy block, so the minimum is applied again whenever a method
    // fetches the panel.
    pagePanel.setMinimumSize(new Dimension(minWidth, minHeight));
    return pagePanel;
  }
  
  private ch.talterio.graphics.preview.PagePreview getPagePreview() {
    if (pagePreview == null) {
      pagePreview = new ch.talterio.graphics.preview.PagePreview(PagePreviewModel.getDefault());
    }    
    return pagePreview;
  }
  
  /**
   * Panel mit einem vertikalen Farbverlauf im oberen Bereich.
   */
  private class GradientPanel extends JfwPanel {
    public GradientPanel() {
    }

    @Override
    protected void paintComponent(Graphics g) {

      // The gradient runs from two steps brighter than the background at the top to the plain
      // background at ah pixels. adjust is 1, so ah is h/11, e.g. 20 for a 220-pixel panel; since
      // cyclic is false, everything below ah is filled with the background colour.
      Color sp = getBackground().brighter().brighter();
      Color ep = getBackground();

      int w = getWidth();
      int h = getHeight();
      int adjust = 1 % 10;

      int ah = h / 11;
      ah = Math.abs(adjust * ah);

      GradientPaint gp = new GradientPaint(0.0F, 0.0F,  sp,0.0F, ah, ep,false);

      Graphics2D g2d = (Graphics2D) g;

      // The previous paint is put back after filling, so later painting through g is not affected.
      Paint oldPaint = g2d.getPaint();

      g2d.setPaint(sp);
      g2d.setPaint(gp);
      g2d.fillRect(0, 0, w, h);
      g2d.setPaint(oldPaint);
    }
  }   
  
  /**
   * The saved size is applied only if setUpWindow loaded it before the first call.
   */
  public AttachmentListener getFormPanel() {
    if(formPanel == null){      
      formPanel = new AttachmentListener();      
      if(formPanelSize != null){
        formPanel.setPreferredSize(formPanelSize);
      }
    }    
    return formPanel;
  }
  
  // Wechselt zwischen der Validierungs-Ansicht und der Formular-Ansicht
  public void setValidationVisible(boolean b){
    // If the requested view is already shown, nothing is rebuilt and the window is only
    // revalidated and repainted. E.g. a first call with true right after setUpWindow finds the
    // validation panel visible, so the form split is not added.
    if ((!(this.getValidationPanel()).isVisible() && !b) || ((this.getValidationPanel()).isVisible() && b)) {
      revalidate();
      repaint();
    }else {
      // The content panel holds the form split, and in the check view the validation view below it.
      this.getContentPanel().removeAll();
      this.getValidationView().deactivate();
      
      GridBagConstraints gbcContent = new GridBagConstraints();
      gbcContent.fill = GridBagConstraints.BOTH;
      gbcContent.weightx = 1;
      gbcContent.weighty = 1;
      
      if (b) {
        // the page stays beside the check view, so a message followed shows its field
        this.getValidationPanel().setVisible(true);
        this.getFormSplitPanel().setVisible(true);
        this.getContentPanel().add(getFormSplitPanel(),gbcContent);
        // Second row below the form split. Weight 0.2 against 1 gives the validation panel about a
        // sixth of the extra height.
        gbcContent.gridy = 1;
        gbcContent.weighty = 0.2;
        this.getContentPanel().add(getValidationPanel(),gbcContent);
        this.getValidationView().activate();
        // Focus moves to the validation view so it can be used from the keyboard straight away.
        this.getValidationView().requestFocusInWindow();
      }
      else {
        this.getValidationPanel().setVisible(false);
        this.getFormSplitPanel().setVisible(true);
        this.getContentPanel().add(getFormSplitPanel(),gbcContent);
      }
      revalidate();
      repaint();
      this.getJMenuBar().revalidate();
    }
  }
  
  /** Whether the preview (validation) view is shown instead of the forms (Start.setPreviewMode). */
  public boolean isPreviewMode(){
    return getValidationPanel().isVisible();
  }

  /**
   * Any value other than "east", including a missing setting, counts as below.
   */
  private boolean isValidationBelow(){
    String panelPosition = Settings.getInstance().getProperty("validationpanel.position");
    if ("east".equals(panelPosition)) return false;
    return true;
  }
  
  /**
   * Ordnet das Page-Panel gemäss der aktuellen Einstellung neu an.
   */
  public void refreshLayout(){

    // Visibility is remembered because hiding stores the live size and detaches the panel. It is
    // attached again only if it was shown, so setPagePanelVisible places the divider for the new
    // orientation.
    boolean pagePanelVisible = isPagePanelVisible();
    this.setPagePanelVisible(false);
    
    if(isValidationBelow()){
      this.getMainSplitPane().setOrientation(JSplitPane.VERTICAL_SPLIT);
      // The saved field replaces the live size stored by the hide above; a null field makes Swing
      // compute the preferred size again.
      this.getPagePanel().setPreferredSize(bottomPanelSize);  
    }else {
      this.getMainSplitPane().setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      this.getPagePanel().setPreferredSize(sidePanelSize);  
    }
    
    if(pagePanelVisible) this.setPagePanelVisible(true);  
    this.getPagePreview().refresh();
  }
   
  public void setFormPanelVisible(boolean b){
    if (b){
      // The form panel is attached again only if it was removed, so repeated calls leave the split
      // untouched.
      if (this.getFormsSplitPane().getRightComponent() == null)  
      this.getFormsSplitPane().setRightComponent(getFormPanel());
    }else{
      // Before removal the live size becomes the preferred size, so attaching it again restores
      // the user's height; a 0x0 size from a panel never laid out is not stored.
      if(getFormPanel().getSize().getHeight() > 0 && getFormPanel().getSize().getWidth() > 0){
        getFormPanel().setPreferredSize(getFormPanel().getSize());        
      }
      this.getFormsSplitPane().setRightComponent(null);      
    }
  }
  
  public void setPagePanelVisible(boolean sichtbar){
    // Returns without any change when the requested state already holds.
    if ((isPagePanelVisible() && sichtbar) || (!isPagePanelVisible() && !sichtbar)) {
      return;
    }
    getPagePanel().setVisible(sichtbar);
    if (sichtbar) {

      // pos leaves the page panel its preferred extent plus the divider: split height 600,
      // preferred 200 and divider 5 give pos 395. The guard reduces to preferred plus divider at
      // least minHeight, so a preferred height of 100 (105 < 150) leaves the divider where it is.
      int pos = 0;
      if(isValidationBelow()){
        pos = this.getMainSplitPane().getSize().height 
        - getPagePanel().getPreferredSize().height
        - this.getMainSplitPane().getDividerSize();
        if ((this.getMainSplitPane().getSize().height - pos) >= ApplicationWindow.minHeight) {
          this.getMainSplitPane().setDividerLocation(pos);
        }
      }else {
        // The same calculation on widths for the side arrangement, checked against minWidth.
        pos = this.getMainSplitPane().getSize().width 
              - getPagePanel().getPreferredSize().width
              - this.getMainSplitPane().getDividerSize();
        if ((this.getMainSplitPane().getSize().width - pos) >= ApplicationWindow.minWidth) {
          this.getMainSplitPane().setDividerLocation(pos);
        }
      }
      // The panel is attached only after the divider location has been set.
      this.getMainSplitPane().setRightComponent(getPagePanel());

    }else {
      // Only a laid-out panel in a shown window has real sizes; otherwise the panel would store 0x0.
      if(isVisible() && getPagePanel().getWidth() > 0 && getPagePanel().getHeight() > 0) {
        // aktuelle Grösse als Preferred Size übernehmen
        getPagePanel().setPreferredSize(getPagePanel().getSize());
      }
      this.getMainSplitPane().setRightComponent(null);
    }
  }
  
  public boolean isPagePanelVisible(){
    return getPagePanel().isVisible();
  }
  
  @Override
  public void close() {
    // With fit-to-width active the zoom factor is set to 0 before any size is stored;
    // setZoomFactor also passes it to Start.zoomTo.
    if(Start.getInstance().isFitToWidth())
      setZoomFactor(0);
    // Speichert die FormPanel-Dimensionen in den persistenten Einstellungen.
    if(getFormPanel().getSize().getHeight() > 0 && getFormPanel().getSize().getWidth() > 0){
      Settings.getInstance().setDimension(SettingKeys.FORM_PANEL_SIZE, getFormPanel().getSize());  
    }
    
    // aktuelle Grösse des Page-Panels merken
    if(isValidationBelow()){
      // A shown panel gives its live size, a hidden one its preferred size, which
      // setPagePanelVisible(false) set to the last live size.
      if(isPagePanelVisible())bottomPanelSize = getPagePanel().getSize();
      else bottomPanelSize = getPagePanel().getPreferredSize();
    }else{
      if(isPagePanelVisible())sidePanelSize = getPagePanel().getSize();
      else sidePanelSize = getPagePanel().getPreferredSize();
    }
   
    // Each known size is written, and super.close() runs only after all settings have been set.
    if(sidePanelSize != null) Settings.getInstance().setDimension(SettingKeys.SIDE_PANEL_SIZE, sidePanelSize);
    if(bottomPanelSize != null)Settings.getInstance().setDimension(SettingKeys.BOTTOM_PANEL_SIZE,bottomPanelSize);
    super.close();
  }

  /**
   * Setzt den Zoomfaktor des Fensters.
   * @param minimizationPercent
   */
  @Override
  public void setZoomFactor(double minimizationPercent)
  {
    super.setZoomFactor(minimizationPercent);
    Start.getInstance().zoomTo(minimizationPercent);
  }
  
  private StartView startView = null;

  /**
   * Die Dokumentansicht: der Formularbaum des aktuellen Dokuments (in der Navigationssequenz
   * seiner Art der Steuererklärung).
   */
  public ch.talterio.jastine.gui.tree.FormTree getDocumentView() {
    // Setting the sequence on every call makes the tree follow whatever sequence Start returns at
    // that moment.
    ch.talterio.jastine.gui.tree.FormTree.getInstance().setNavigationSequence(Start.getInstance().getNavigationSequence());
    return ch.talterio.jastine.gui.tree.FormTree.getInstance();
  }

  /**
   * Zeigt anstelle des Inhalts das Startpanel (solange kein Dokument offen ist) oder wieder den
   * Inhalt.
   */
  public void setStartPanelVisible(boolean visible) {
    // The start view is created once and reused.
    if (startView == null) {
      startView = new StartView(new GRJStartPanelImpl());
    }
    java.awt.Container main = getContentPane();
    java.awt.Component shown = visible ? startView : getContentPanel();
    java.awt.Component hidden = visible ? getContentPanel() : startView;
    if (visible) {
      // Refreshed on every request to show it, even if it is already shown.
      startView.refresh();
    }
    // Swapping happens only when the wanted component is not yet a child of the content pane, so
    // repeated calls with the same value don't add it again.
    if (shown.getParent() != main) {
      main.remove(hidden);
      main.add(shown, "ContentPanel");
      main.revalidate();
      main.repaint();
    }
  }

  /** The connection mode of the internet services (offline: no upload attempt). */
  public ConnectionSettings getConnectionSettings() {
    // A new ConnectionSettings is returned on each call; nothing is cached.
    return new ConnectionSettings();
  }

  /** The separate window of the attachments panel. */
  public ch.talterio.jastine.view.attachments.AttachmentViewer getAttachmentViewer() {
    return (ch.talterio.jastine.view.attachments.AttachmentViewer) getTitledWindow();
  }

  public TitledWindow getTitledWindow() {
    if(titledWindow == null){
      // Built once from the frame's title, its first icon image and the shared form panel, and
      // given the same icon list as the frame.
      titledWindow = new ch.talterio.jastine.view.attachments.AttachmentViewer(getTitle(), new ImageIcon(getIconImages().get(0)),
        getFormPanel());
      titledWindow.setIconImages(getIconImages());
    }
    return titledWindow;
  }
}

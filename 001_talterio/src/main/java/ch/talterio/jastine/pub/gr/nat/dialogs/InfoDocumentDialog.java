/*
 * Resizable dialog that shows an HTML document from a URL in an HtmlDocumentView next to an info
 * picture. Beneath it sits a checkbox whose state is the negation of a boolean preference. The
 * constructor builds the layout, fixes the size, applies the zoom stored under
 * PreferenceKeys.ZOOM_FACTOR and revalidates the view on every resize. Zoom and listener both use
 * documentView, which buildLayout creates, so that order must stay. OK writes the negated checkbox
 * state back and saves the settings at once, while Cancel leaves the preference untouched.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.gui.Zoomable;
import ch.talterio.jastine.gui.view.html.HtmlDocumentView;
import ch.talterio.jastine.pub.settings.PreferenceKeys;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.SettingsManager;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.gui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Diese Klasse implementiert den Dialog, welcher die Hinweispopups
 * anzeigt.
 */
public class InfoDocumentDialog extends BaseDialog implements Zoomable {

  /**
   * Last factor passed to setZoomFactor; getZoomFactor returns this value without asking the view.
   */
  private double zoomFactor = 1.0d;

  private CheckBox showOnStartupBox = null;

  /**
   * Text looked up for the title key, handed to HtmlDocumentView together with the URL.
   */
  private String contentPath = null;

  private URL contentUrl = null;

  /** Enthält das ResourceKey, wo der Titel der CheckBox in der Resource liegt */
  private String checkBoxLabelKey = null;

  /** Enthält Präferenzschlüssel für den Zugriff auf die SettingsManager Settings */
  private String preferenceKey = null;

  private HtmlDocumentView documentView = null;

  /**
   * Constructs an InfoDocumentDialog.
   *
   * @param owner the owner parent
   * @param title the dialog title
   * @param prefKey the corresponding preference key
   */
  public InfoDocumentDialog(JFrame owner, String title, URL htmlURL, String labelKey, String prefKey) {
    super(owner, title, true);

    // The title key serves twice: the base class gets it as the dialog title, and its looked-up
    // text becomes contentPath.
    this.contentPath = ch.talterio.jfw.TextResources.getInstance().lookup(title);
    this.contentUrl = htmlURL;
    this.checkBoxLabelKey = labelKey;
    this.preferenceKey = prefKey;

    setResizable(true);

    setButtons(OK);

    buildLayout();

    pack();
    // Sizing after pack overrides the preferred size, so the dialog always opens at 800x600.
    setSize(800, 600);
    validate();

    setZoomFactor(SettingsManager.getInstance().getDouble(PreferenceKeys.ZOOM_FACTOR));

    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent ce) {
        // Revalidating on each resize lets the HTML view lay its content out again for the new
        // size.
        documentView.revalidate();
      }
    });
  }

  private void buildLayout() {
    BasePanel contentPanel = null;
    BasePanel infoImagePanel = null;
    ImageIcon infosSymbol = null;
    JLabel infos = null;
    BasePanel htmlViewPanel = null;
    BasePanel showOnStartupPanel = null;

    String showOnStartupLabel = null;
    GridBagConstraints constraints1 = new GridBagConstraints();
    GridBagConstraints constraints2 = new GridBagConstraints();

    constraints1.fill = GridBagConstraints.HORIZONTAL;
    constraints1.anchor = GridBagConstraints.NORTH;
    constraints1.insets = new Insets(2, 2, 2, 2);

    // Only the HTML panel gets weights and BOTH fill, so it takes all extra space while the
    // picture column keeps its width.
    constraints2.fill = GridBagConstraints.BOTH;
    constraints2.anchor = GridBagConstraints.NORTH;
    constraints2.insets = new Insets(2, 2, 2, 2);
    constraints2.weightx = 1.0d;
    constraints2.weighty = 1.0d;

    //------------------------------------------------------------------------
    // Build image panel
    //------------------------------------------------------------------------

    infoImagePanel = new BasePanel();
    infoImagePanel.setLayout(new BorderLayout());

    infosSymbol = new ImageIcon(ResourceManager.getInstance().getImage("infopic.jpg"), BorderLayout.NORTH);
    infos = new JLabel(infosSymbol);

    infoImagePanel.add(infos);

    //------------------------------------------------------------------------
    // HTML viewer
    //------------------------------------------------------------------------

    htmlViewPanel = new TitledPanel("");
    htmlViewPanel.setLayout(new BorderLayout());
    documentView = new HtmlDocumentView(this, contentPath, contentUrl, 20);
    documentView.setContentScale(0.9d);
    htmlViewPanel.add(documentView, BorderLayout.CENTER);

    //------------------------------------------------------------------------
    // Build checkbox panel
    //------------------------------------------------------------------------
    showOnStartupLabel = ch.talterio.jfw.TextResources.getInstance().lookup(checkBoxLabelKey);

    showOnStartupBox = new CheckBox(showOnStartupLabel);
    // The checkbox shows the negation of the preference: a stored true leaves it unchecked, a
    // stored false checks it.
    showOnStartupBox.setSelected(! SettingsManager.getInstance().getBoolean(preferenceKey));
    showOnStartupBox.setToolTipText(showOnStartupLabel);

    showOnStartupPanel = new BasePanel();
    showOnStartupPanel.setLayout(new BorderLayout());

    showOnStartupPanel.add(showOnStartupBox, BorderLayout.WEST);

    //------------------------------------------------------------------------
    // build content
    //------------------------------------------------------------------------

    contentPanel = new BasePanel();
    contentPanel.setLayout(new GridBagLayout());

    contentPanel.add(infoImagePanel, constraints1);
    contentPanel.add(htmlViewPanel, constraints2);

    //------------------------------------------------------------------------
    // Add content to dialog panel
    //------------------------------------------------------------------------
    BasePanel dialogPanel = new BasePanel();
    dialogPanel.setLayout(new BorderLayout(5, 10));
    dialogPanel.add(contentPanel, BorderLayout.CENTER);
    dialogPanel.add(showOnStartupPanel, BorderLayout.SOUTH);

    //------------------------------------------------------------------------
    // Add dialog panel to this dialog holder
    //------------------------------------------------------------------------

    getContentPane().add(dialogPanel,BorderLayout.CENTER);

  }

  /**
   * @return always true
   */
  @Override
  public boolean onCancel() {
    return true;
  }

  /**
   * @return always true
   */
  @Override
  public boolean onOk() {
    // Stores the negated state, so a checked box saves false and an unchecked box saves true;
    // save() then writes the settings right away.
    SettingsManager.getInstance().setValue(preferenceKey, new Boolean(! showOnStartupBox.isSelected()));
    SettingsManager.getInstance().save();
    return true;
  }

  /**
   * Requires buildLayout to have run, since the factor is forwarded to documentView.
   */
  public void setZoomFactor(double z) {
    zoomFactor = z;
    documentView.setZoom(z);
  }

  public double getZoomFactor() {
    return zoomFactor;
  }
}

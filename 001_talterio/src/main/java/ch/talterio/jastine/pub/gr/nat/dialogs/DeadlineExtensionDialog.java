/*
 * Dialog with Cancel as its only button that shows an info picture to the left of an explanatory
 * text and a clickable link, all taken from resources. The constructor builds the content and then
 * sizes the window to fit it.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.LinkLabel;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Dieser Dialog zeigt dem Benutzer PopUp mit Link zur Beantragung der Fristerstreckung
 */

public class DeadlineExtensionDialog extends BaseDialog{

  /**
   * Owner frame kept from the constructor; inside buildContent a local variable of the same name
   * shadows it.
   */
  JFrame parent = null;

  /**
   * erzeugt Objekt der Klasse DeadlineExtensionDialog
   * @param owner JFrame
   */
  public DeadlineExtensionDialog(JFrame owner) {
    super(owner, "_DlgFristerstreckungLinkText", true);
    parent = owner;

    setResizable(false);
    // The later pack calls replace this 200x100 size with the size the content prefers.
    setSize(200, 100);
    setButtons(CANCEL);

    buildContent();

    // packWindow only calls pack, so pack runs twice in a row.
    packWindow();
    pack();

  }

  /**
   * erzeugt panels,  InfoImage(jpg) sowie Text mit Hyperlink
   */
  private void buildContent(){

    BasePanel parent = null;
    BasePanel inner = null;
    BasePanel linkInner = null;
    ImageIcon imageIcon = null;
    JLabel imageLabel = null;
    TextLabel infoText = null;
    String pathKey = null;
    String pathText = null;
    LinkLabel link = null;

   // Content Component that displays JPG Image
   parent = new BasePanel();
   parent.setLayout(new BorderLayout(5, 10));
   imageIcon = new ImageIcon(ResourceManager.getInstance().getImage("infopic.jpg"));
   imageLabel = new JLabel(imageIcon);
   parent.add(imageLabel, BorderLayout.WEST);

   inner = new BasePanel();

   inner.setLayout(new GridBagLayout());

   GridBagConstraints constraints = new GridBagConstraints();
   constraints.fill = GridBagConstraints.HORIZONTAL;
   constraints.anchor = GridBagConstraints.WEST;
   constraints.insets = new Insets(2, 2, 2, 2);
   // A gridwidth of 0 (REMAINDER) ends the row after each component, so the text sits above the
   // link.
   constraints.gridwidth = 0;
   constraints.weightx = 1.0d;

   pathKey = "_DlgFristerstreckungText";
   // This label gets already resolved text, while LinkLabel below receives resource keys for both
   // its text and its target.
   pathText = ch.talterio.jfw.TextResources.getInstance().getLabelText(pathKey);

   infoText = new TextLabel(pathText);
   inner.add(infoText,constraints);

   link = new LinkLabel("_DlgFristerstreckungLinkText", "_DlgFristerstreckungLink");
   link.setLinkEnabled(true);

   inner.add(link,constraints);

   linkInner = new BasePanel(new BorderLayout());

   // Placing the grid in NORTH keeps it at its preferred height at the top instead of stretching
   // it over the free space.
   linkInner.add(inner,BorderLayout.NORTH);

   parent.add(linkInner, BorderLayout.CENTER);

   getContentPane().add(parent, BorderLayout.NORTH);
  }

  private void packWindow(){
    pack();
  }
}

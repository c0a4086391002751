/*
 * Lets the user set the command of the external PDF viewer. A text field is filled from the
 * "pdf.viewer.cmd" setting and sits beside a browse button whose file chooser starts in
 * /Applications, under a hint text and a link. onOk writes the field back to that setting and then
 * calls K_2.丆().丄(). OpenViewerAction in A shows this dialog before opening a PDF.
 */
package ch.talterio.jastine.K.B.A;

import ch.talterio.jfw.K_2;
import ch.talterio.jfw.N_2;
import ch.talterio.jfw.P.IA;
import ch.talterio.jfw.P.RA;
import ch.talterio.jfw.P.SB;
import ch.talterio.jfw.P.T;
import ch.talterio.jfw.P.W;
import ch.talterio.jfw.P.Y;
import ch.talterio.jfw.P.ZA;
import ch.talterio.jfw.P.a;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.border.EmptyBorder;

public class B
  extends RA
{
  Y hintArea;
  ZA adobeLink;
  IA commandField;
  W browseButton;
  B self = this;
  
  public B(Dialog owner)
    throws HeadlessException
  {
    super(owner, K_2.丆().ı("_dlgPdfViewerForMac.dlgTitle"), true);
    initComponents();
  }
  
  public B(Frame owner)
    throws HeadlessException
  {
    super(owner, K_2.丆().ı("_dlgPdfViewerForMac.dlgTitle"), true);
    initComponents();
  }
  
  private void initComponents()
  {
    º(3);
    SB centerPanel = new SB(new BorderLayout());
    SB l2 = new SB(new BorderLayout());
    commandField = new IA();
    commandField.setText(N_2.专().ľ("pdf.viewer.cmd"));
    browseButton = new W("_dlgPdfViewerForMac.durchsuchen");
    hintArea = new Y(K_2.丆().ı("_dlgPdfViewerForMac.hinweis"));
    hintArea.setEditable(false);
    hintArea.setFocusable(false);
    hintArea.setRequestFocusEnabled(false);
    hintArea.setBackground(centerPanel.getBackground());
    hintArea.setForeground(commandField.getForeground());
    hintArea.setLineWrap(true);
    hintArea.setWrapStyleWord(true);
    hintArea.setFont(commandField.getFont());
    adobeLink = new ZA("_dlgPdfViewerForMac.adobe.text", "_dlgPdfViewerForMac.adobe.link");
    adobeLink.s(true);
    adobeLink.setBorder(new EmptyBorder(10, 0, 20, 0));
    
    SB l3 = new SB(new GridBagLayout());
    // Both constraint sets use fill 2 (HORIZONTAL) and anchor 17 (WEST). gbc2 adds gridwidth 0
    // (REMAINDER), which ends a row. So the label has a row to itself, and the field shares the
    // next row with the browse button, taking all extra width through weightx 1.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = 2;
    gbc.anchor = 17;
    gbc.insets = new Insets(2, 0, 0, 2);
    gbc.weightx = 1.0D;
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.fill = 2;
    gbc2.anchor = 17;
    gbc2.insets = new Insets(2, 0, 0, 2);
    gbc2.gridwidth = 0;
    l3.add(new T("_dlgPdfViewerForMac.cmdLabel"), gbc2);
    l3.add(commandField, gbc);
    l3.add(browseButton, gbc2);
    l3.setBorder(new EmptyBorder(0, 0, 10, 0));
    centerPanel.add(hintArea, "Center");
    centerPanel.add(adobeLink, "South");
    l2.add(centerPanel, "Center");
    l2.add(l3, "South");
    browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        a fc = new a("");
        fc.setCurrentDirectory(new File("/Applications"));
        // Mode 0 is FILES_ONLY, and a return value of 0 is APPROVE_OPTION. A cancelled chooser
        // leaves the field unchanged.
        fc.setFileSelectionMode(0);
        if (fc.showOpenDialog(self) == 0)
        {
          String file = fc.getSelectedFile().getPath();
          commandField.setText(file);
        }
      }
    });
    getContentPane().add(l2, "Center");
    setSize(new Dimension(600, 480));
  }
  
  public boolean onOk()
  {
    // The text is stored as typed, even when empty, and the dialog always returns true.
    N_2.专().M("pdf.viewer.cmd", commandField.getText());
    K_2.丆().丄();
    
    return true;
  }
}

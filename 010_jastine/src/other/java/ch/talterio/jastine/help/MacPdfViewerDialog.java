/*
 * Lets the user choose the command or program used to open PDF files, kept in Settings under the
 * key pdf.viewer.cmd. Both constructors build the same layout: a read-only hint text, a link
 * label, and a row with the command field and a browse button. The browse button only fills the
 * field from a file chooser. Nothing is stored until onOk writes the field back to Settings and
 * saves the application settings.
 */
package ch.talterio.jastine.help;

import ch.talterio.jfw.AppContext;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.swing.BaseDialog;
import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.swing.FileChooser;
import ch.talterio.jfw.swing.LinkLabel;
import ch.talterio.jfw.swing.TextArea;
import ch.talterio.jfw.swing.TextButton;
import ch.talterio.jfw.gui.TextField;
import ch.talterio.jfw.ui.TextLabel;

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

import javax.swing.JFileChooser;
import javax.swing.border.EmptyBorder;

public class MacPdfViewerDialog extends BaseDialog {


  TextArea hintArea;
  LinkLabel adobeLink;
  TextField commandField;
  TextButton browseButton;

  /**
   * Kept so the anonymous listener below can pass this dialog as the file chooser's parent, since
   * inside that listener a plain this refers to the listener.
   */
  MacPdfViewerDialog self = this;


  /**
   * The two constructors differ only in the owner type. Both take the title from the application
   * texts and build the layout the same way.
   */
  public MacPdfViewerDialog(Dialog owner) throws HeadlessException {
    super(owner,AppContext.getInstance().getText("_dlgPdfViewerForMac.dlgTitle"),true);
    buildLayout();
  }


  public MacPdfViewerDialog(Frame owner) throws HeadlessException {
    super(owner,AppContext.getInstance().getText("_dlgPdfViewerForMac.dlgTitle"),true);
    buildLayout();
  }


  private void buildLayout() {
    setButtonMode(3);
    BasePanel root = new BasePanel(new BorderLayout());
    BasePanel center = new BasePanel(new BorderLayout());

    commandField = new TextField();
    // Prefills the field with the stored command, so reopening the dialog shows the last saved
    // value.
    commandField.setText(Settings.getInstance().getProperty("pdf.viewer.cmd"));
    browseButton = new TextButton("_dlgPdfViewerForMac.durchsuchen");

    // The hint area is set up to read like a label. It is not editable or focusable, uses the
    // panel background and the field's font and colour, and wraps at word boundaries.
    hintArea = new TextArea(AppContext.getInstance().getText("_dlgPdfViewerForMac.hinweis"));
    hintArea.setEditable(false);
    hintArea.setFocusable(false);
    hintArea.setRequestFocusEnabled(false);
    hintArea.setBackground(root.getBackground());
    hintArea.setForeground(commandField.getForeground());
    hintArea.setLineWrap(true);
    hintArea.setWrapStyleWord(true);
    hintArea.setFont(commandField.getFont());

    adobeLink = new LinkLabel("_dlgPdfViewerForMac.adobe.text", "_dlgPdfViewerForMac.adobe.link");
    adobeLink.setClickable(true);
    adobeLink.setBorder(new EmptyBorder(10, 0, 20, 0));

    BasePanel cmdLine = new BasePanel(new GridBagLayout());
    GridBagConstraints gc1 = new GridBagConstraints();
    gc1.fill=GridBagConstraints.HORIZONTAL;
    gc1.anchor=GridBagConstraints.WEST;
    gc1.insets = new Insets(2,0,0,2);
    gc1.weightx=1;
    // gc2 ends a row via REMAINDER, so the label sits alone on the first row and the browse button
    // closes the second. Only gc1 has weightx 1, so the command field takes all spare width.
    GridBagConstraints gc2 = new GridBagConstraints();
    gc2.fill=GridBagConstraints.HORIZONTAL;
    gc2.anchor=GridBagConstraints.WEST;
    gc2.insets = new Insets(2,0,0,2);
    gc2.gridwidth=GridBagConstraints.REMAINDER;

    cmdLine.add(new TextLabel("_dlgPdfViewerForMac.cmdLabel"), gc2);
    cmdLine.add(commandField, gc1);
    cmdLine.add(browseButton, gc2);
    cmdLine.setBorder(new EmptyBorder(0, 0, 10, 0));

    center.add(hintArea, BorderLayout.CENTER);
    center.add(adobeLink, BorderLayout.SOUTH);
    root.add(center, BorderLayout.CENTER);
    root.add(cmdLine, BorderLayout.SOUTH);

    browseButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          FileChooser fc = new FileChooser("");
          fc.setCurrentDirectory(new File("/Applications"));
          fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
          int ret = fc.showOpenDialog(self);
          // Any result other than approval keeps the current text. An approved file's full path
          // replaces it, but that path is not stored until OK.
          if (ret!=JFileChooser.APPROVE_OPTION) return;
          String cmd = fc.getSelectedFile().getPath();
          commandField.setText(cmd);
        }
      }
    );

    getContentPane().add(root, BorderLayout.CENTER);
    setSize(new Dimension(600,480));
  }


  /**
   * Stores the field text unchanged, empty text included, and then persists all settings through
   * the application context.
   */
  public boolean onOk() {
    Settings.getInstance().setProperty("pdf.viewer.cmd",commandField.getText());
    AppContext.getInstance().saveSettings();
    return true;
  }


}

package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.data.DataManager;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.LinkLabel;
import ch.talterio.jfw.gui.TextButton;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class InfoDialog extends BaseDialog {
  /**
   * Stored here but not read by any of the methods below.
   */
  JFrame parent = null;

  public InfoDialog(JFrame parent) {
    super(parent, "_Info", true);
    this.parent = parent;
    setResizable(false);

    BasePanel buttonPanel = getButtonPanel();
    TextButton btnAppInfos = new TextButton("_AppInfos");
    btnAppInfos.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The nested dialog is owned by this InfoDialog, not by the frame.
        new ch.talterio.jfw.AppInfoDialog(InfoDialog.this).showDialog();
      }
    });
    buttonPanel.add(btnAppInfos);
    setButtons(OK);

    buildContent();
    // packDialog only calls pack, so the dialog is packed twice in a row.
    packDialog();
    pack();
  }

  /**
   * Layout: picture on the west, version grid at the top of the center, about text with link in
   * the south; the whole block goes at the top of the content pane.
   */
  private void buildContent() {
    BasePanel info = new BasePanel();
    info.setLayout(new BorderLayout(5, 10));

    BasePanel dialogCenter = new BasePanel();
    dialogCenter.setLayout(new BorderLayout());

    BasePanel picturePanel = new BasePanel();
    picturePanel.setLayout(new BorderLayout());
    picturePanel.add(new JLabel(new ImageIcon(ResourceManager.getInstance()
        .getImage("infopic.gif"))), BorderLayout.NORTH);
    info.add(picturePanel, BorderLayout.WEST);

    BasePanel versionPanel = new BasePanel();
    versionPanel.setLayout(new GridBagLayout());

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(2, 2, 2, 2);
    // REMAINDER ends the row, so each component added with these constraints fills the rest of its
    // row.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx = 1.0;
    // A clone is used so changing gridwidth does not alter constraints; RELATIVE makes a label the
    // next-to-last cell, with the value that follows completing the row.
    GridBagConstraints labelconstraints = (GridBagConstraints)constraints
        .clone();
    labelconstraints.gridwidth = GridBagConstraints.RELATIVE;

    dialogCenter.add(versionPanel, BorderLayout.NORTH);
    info.add(dialogCenter, BorderLayout.CENTER);

    // The same builder is reused for several lines and emptied with setLength(0) each time.
    StringBuilder label = new StringBuilder();
    String text = ch.talterio.jfw.TextResources.getInstance().getString("_ProgramName");
    versionPanel.add(new TextLabel(text), labelconstraints);

    label.setLength(0);
    label.append(JfwApplication.thisApp.getVersion());
    // Produces, for example, version 2.1, build 45 and revision 7 as "2.1 (Build 45.7)".
    label.append(" (Build ").append(JfwApplication.thisApp.getBuild()).append(".")
        .append(JfwApplication.thisApp.getRevision()).append(")");
    versionPanel.add(new TextLabel(label.toString()), constraints);

    label.setLength(0);
    String sLabel;
    // With a Kursliste loaded, the line reads "<label>: <creation date> <version>"; without one it
    // reads "<label>: -".
    if (DataManager.getInstance().hasKursliste() == true) {
      String kursfw = DataManager.getInstance().getKursliste().getVersionDateless();
      String sdate = DataManager.getInstance().getKursliste().getErzeugungsDatum();
      sLabel = ch.talterio.jfw.TextResources.getInstance().getString("_Version.Kursliste") + ": " + sdate;
      sLabel += " " + kursfw;
      versionPanel.add(new TextLabel(sLabel), constraints);
    } else
      versionPanel.add(new TextLabel(ch.talterio.jfw.TextResources.getInstance().getString(
          "_Version.Kursliste")
          + ": -"), constraints);

    label.setLength(0);
    // Same pattern for the additional XML: creation date then version, or "-" when absent.
    if (DataManager.getInstance().hasAdditionalXml() == true) {
      String addfw = DataManager.getInstance().getAdditionalXml().getVersion();
      String adate = DataManager.getInstance().getAdditionalXml().getErzeugungsDatum();
      String s = ch.talterio.jfw.TextResources.getInstance().getString(
          "_Version.AdditionalXML")
          + ": " + adate;
      s += " " + addfw;
      versionPanel.add(new TextLabel(s), constraints);
    } else
      versionPanel.add(new TextLabel(ch.talterio.jfw.TextResources.getInstance().getString(
          "_Version.AdditionalXML")
          + ": -"), constraints);

    label.setLength(0);
    label.append(ch.talterio.jfw.TextResources.getInstance().getString("_Java")).append(":");
    // Label cell on the left, with the Java details completing the row on the right.
    versionPanel.add(new TextLabel(label.toString()), labelconstraints);

    versionPanel.add(new TextLabel(JfwApplication.getJavaInfo()), constraints);
    versionPanel.add(new TextLabel(ch.talterio.jfw.TextResources.getInstance()
        .format("_DlgAboutCopyright", new String[] { "2021" })), constraints);
    // Two blank labels add vertical space before the about text.
    versionPanel.add(new TextLabel(" "), constraints);
    versionPanel.add(new TextLabel(" "), constraints);

    BasePanel aboutPanel = new BasePanel();
    aboutPanel.setLayout(new GridBagLayout());
    // The about text is formatted with the translated program name as its argument.
    aboutPanel.add(new TextLabel(ch.talterio.jfw.TextResources.getInstance().format(
        "_DlgAboutText", new String[] { ch.talterio.jfw.TextResources.getInstance()
            .translate("_ProgramName") })), constraints);
    aboutPanel.add(new LinkLabel("_DlgAboutTextLink", "_DlgAboutTextLink"),
        constraints);
    aboutPanel.add(new TextLabel(), constraints);
    info.add(aboutPanel, BorderLayout.SOUTH);

    getContentPane().add(info, BorderLayout.NORTH);
  }

  private void packDialog() {
    pack();
  }

  /**
   * Returns true without any further checks.
   */
  public boolean onOk() {
    return true;
  }
}

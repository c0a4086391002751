/*
 * Information dialog, owned by the application's main frame, that reports a finished print run.
 * Below a bold heading it stacks optional rows: a file message with a link to the saved file, a
 * warning when no file is shown but completion is offered, and a preselected completion checkbox.
 * The checkbox appears only when completion is offered and the document's StaticElements still has
 * no MDT_DSterkAbgeschlossen date. Callers read isFinalizeSelected after the dialog closes; OK is
 * the only button, made default and focused.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.OpenPathInExplorerLabel;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.TextResources;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.EtchedBorder;

/**
 * Dieser Dialog wird geöffnet, nachdem die Steuererklärung verarbeitet wurde.
 *
 */
public class PrintSuccessDialog extends BaseDialog {

  private boolean showCompletionOption;
  private boolean showFileLink;
  private String filePath;
  private TextLabel hintLabel;
  /**
   * Created only when the completion row is built; stays null otherwise.
   */
  private CheckBox finalizeCheckBox;

  public PrintSuccessDialog(boolean showCompletionOption, boolean showFileLink, String filePath) {
    // JfwApplication.thisApp must already be set, since its main frame becomes the owner.
    super(JfwApplication.thisApp.getMainFrame(), "_Info", true);

    setResizable(false);

    this.showCompletionOption = showCompletionOption;
    this.showFileLink = showFileLink;
    this.filePath = filePath;

    // Dialog mit OK-Schaltfläche versehen.
    setButtons(OK);

    buildLayout();

    // Dialog-window resizen
    pack();

    // OK Button als Defaultbutton setzen und Focus auf diesen legen
    getRootPane().setDefaultButton(getOkButton());
    getOkButton().requestFocusInWindow();
  }

  private void buildLayout() {
    BasePanel dialogPanel = new BasePanel(new BorderLayout());
    BasePanel messagePanel = new BasePanel(new GridBagLayout());

    GridBagConstraints  constraints = null;

    // Layout-Constraints für das Hauptpanel
    constraints = new GridBagConstraints();
    constraints.fill= GridBagConstraints.HORIZONTAL;
    constraints.weightx=1.0D;
    constraints.weighty=1.0D;
    constraints.insets=new Insets(10,5,5,5);
    // A single column at gridx 0, with each row taking gridy from rowIndex++ so rows stack in the
    // order added. With a file link and an open completion, the title is row 0, message 1, link 2
    // and checkbox panel 3. Without a link but with completion, the rows are title 0, warning 1
    // and checkbox panel 2.
    constraints.gridx=0;

    int rowIndex = 0;

    // Info Icon
    TextLabel iconLabel = new TextLabel(new ImageIcon(ResourceManager.getInstance().getImage("information2.png")));
    iconLabel.setResourceKey("");
    iconLabel.setVerticalAlignment(TextLabel.TOP);
    iconLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    dialogPanel.add(iconLabel, BorderLayout.WEST);

    // Info Überschrift
    TextLabel titleLabel = new TextLabel(TextResources.getInstance().getLabelText("_druckErfolg"));
    titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
    titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

    constraints.gridy = rowIndex++;
    messagePanel.add(titleLabel, constraints);

    // With showFileLink set but filePath null, neither this block nor the warning below runs,
    // leaving only the heading.
    if (showFileLink && filePath != null) {
      File file = new File(filePath);

      // Info Nachricht
      TextLabel messageLabel = new TextLabel(TextResources.getInstance().getLabelText("_druckErfolgSte"));

      constraints.gridy = rowIndex++;
      messagePanel.add(messageLabel, constraints);

      // Dokumentpfad anzeigen
      OpenPathInExplorerLabel link = new OpenPathInExplorerLabel(file.getAbsolutePath(), file.getParentFile());

      constraints.gridy = rowIndex++;
      messagePanel.add(link, constraints);
    }

    // The warning text gets filePath as its format parameter, which may be null here.
    if (!showFileLink && showCompletionOption) {
      // Warnung anzeigen, wenn kein Dokument gespeichert (aber Benutzer aber zum Abschliessen befragt wird)
      TextLabel messageLabel = new TextLabel(TextResources.getInstance().format("_druckErfolgSteWarnung", new Object[] { filePath }),
          new ImageIcon(ResourceManager.getInstance().getImage("warning.png")), TextLabel.LEFT);

      Font font = messageLabel.getFont();
      // Bold at the same point size as the label's current font.
      messageLabel.setFont(font.deriveFont(Font.BOLD, font.getSize()));

      constraints.gridy = rowIndex++;
      messagePanel.add(messageLabel, constraints);
    }

    // Abschliessen-Frage anzeigen, falls noch nicht abgeschlossen
    if (showCompletionOption && AppContext.getInstance().getDocument().getElement("StaticElements").getDateValue("MDT_DSterkAbgeschlossen") == null) {
      // Panel für String label und Checkbox
      BasePanel checkBoxPanel = null;
      BasePanel hintTextPanel = new BasePanel(new GridBagLayout());
      GridBagConstraints checkBoxConstraints = new GridBagConstraints();

      // Inside the hint panel the hint label is row 0, and the checkbox panel sits in row 1 below
      // it, anchored bottom right without fill.
      checkBoxConstraints.gridx = 0;
      checkBoxConstraints.gridy = 1;
      checkBoxConstraints.weightx = 1.0d;
      checkBoxConstraints.weighty = 1.0d;
      checkBoxConstraints.insets = new Insets(5, 10, 5, 10);
      checkBoxConstraints.ipadx = 10;
      checkBoxConstraints.anchor = GridBagConstraints.SOUTHEAST;
      checkBoxConstraints.fill = GridBagConstraints.NONE;

      GridBagConstraints hintTextConstraints = new GridBagConstraints();

      hintTextConstraints.gridx = 0;
      hintTextConstraints.gridy = 0;
      hintTextConstraints.weightx = 0.0d;
      hintTextConstraints.weighty = 1.0d;
      hintTextConstraints.insets = new Insets(25, 0, 5, 10);
      hintTextConstraints.ipadx = 10;
      hintTextConstraints.anchor = GridBagConstraints.WEST;
      hintTextConstraints.fill = GridBagConstraints.NONE;

      checkBoxPanel = new BasePanel();
      checkBoxPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

      finalizeCheckBox = new CheckBox("steAbschliessen.steuererklaerungAbschliessen");
      // Preselected, so closing with OK leaves finalization chosen unless the user unticks it.
      finalizeCheckBox.setSelected(true);

      hintLabel = new TextLabel(TextResources.getInstance().getText("steAbschliessen.steuererklaerungAbschliessenHinweiss"));

      // CheckBox
      checkBoxPanel.add(finalizeCheckBox);
      hintTextPanel.add(checkBoxPanel,  checkBoxConstraints);
      hintTextPanel.add(hintLabel, hintTextConstraints);


      constraints.gridy = rowIndex++;
      messagePanel.add(hintTextPanel, constraints);
    }

    dialogPanel.add(messagePanel, BorderLayout.CENTER);
    // JDialog.add forwards the panel to the content pane.
    add(dialogPanel);
  }

  @Override
  public boolean onOk() {
    return true;
  }

  /**
   * Returns false when the checkbox row was never built, so callers need no null check.
   */
  public boolean isFinalizeSelected() {
    if (finalizeCheckBox != null)
      return finalizeCheckBox.isSelected();
    else
      return false;
  }
}

/*
 * Modal dialog holding a single `ZoomCombo` bound to the host window. Zoom changes are applied by
 * the combo's listener as the selection changes, so OK and Cancel just close the dialog.
 */
package ch.talterio.jastine.ui;

import ch.talterio.jfw.Translator;
import ch.talterio.jfw.widgets.BaseDialog;
import ch.talterio.jfw.components.BasePanel;
import ch.talterio.jfw.widgets.TextLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;

public class ZoomDialog extends BaseDialog {

  private ZoomHost owner = null;
  private GridBagConstraints fieldConstraints = new GridBagConstraints();
  private GridBagConstraints comboConstraints = new GridBagConstraints();
  private BasePanel content = new BasePanel();
  private ZoomCombo zoomCombo = null;

  public ZoomDialog(ZoomHost zoom, double percent) {
    // The host must itself be a `JFrame`, because it becomes the dialog's parent.
    super((JFrame) zoom, "_Zoom", true);
    this.setResizable(false);
    setButtons(3);
    owner = zoom;
    // If the host reports zoom 0, the requested value is overridden with 0, so the combo opens on
    // the fit-width entry.
    if (zoom.getZoom() == 0) {
      percent = 0;
    }
    this.createZoomCombo(percent);
    this.layoutControls();
    this.pack();
  }

  private void layoutControls() {
    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
    fieldConstraints.anchor = GridBagConstraints.WEST;
    fieldConstraints.insets = new Insets(2, 2, 2, 2);
    comboConstraints.insets = new Insets(2, 2, 2, 2);
    comboConstraints.gridwidth = GridBagConstraints.REMAINDER;
    comboConstraints.weightx = 1.0;
    content.setLayout(new GridBagLayout());
    content.add(new TextLabel("_Zoom"), fieldConstraints);
    content.add(zoomCombo, comboConstraints);
    this.getContentPane().add(content, BorderLayout.CENTER);
  }

  public boolean onOk() {
    return true;
  }

  public boolean onCancel() {
    return true;
  }

  private void createZoomCombo(double percent) {
    zoomCombo = new ZoomCombo(owner, Translator.getInstance().translate("_tooltipZoom"));
    // Passing a null view only sets the displayed entry and the fit-width flag, without computing
    // a width-based zoom.
    zoomCombo.setZoom(percent, 0, null, 0);
  }


}

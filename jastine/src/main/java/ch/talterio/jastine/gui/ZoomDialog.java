/*
 * Modal dialog with a label and a ZoomComboBox for a PageHost, which also serves as its JFrame
 * owner. If the host's zoom level is 0, the control starts at 0 whatever initialZoom was passed.
 * onOk and onCancel return true and do no other work, so the dialog applies nothing on confirm;
 * the combo box is handed the host itself.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jfw.Localization;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.ui.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;

/**
 * This is a small popup with a zoom control
 */
public class ZoomDialog
extends BaseDialog {
	private PageHost owner = null;
	private GridBagConstraints labelConstraints = new GridBagConstraints ();
	private GridBagConstraints zoomConstraints = new GridBagConstraints ();
	private ContainerPanel content = new ContainerPanel ();
	private ZoomComboBox zoomControl = null;
/**
 * @see ch.talterio.jfw.gui.BaseDialog#BaseDialog(JFrame, String, boolean)
 */
public ZoomDialog(PageHost owner, double initialZoom) {
	// owner must be a JFrame as well as a PageHost, or this cast throws ClassCastException.
	super ((JFrame)owner, "_Zoom", true);
	setResizable (false);
	setButtonMode (OK + CANCEL);
	this.owner = owner;

	if (owner.getZoomLevel()==0.)
		initialZoom = 0.;
	createZoomControl (initialZoom);
	buildLayout ();
	pack();
}
private void buildLayout () {
	labelConstraints.fill = GridBagConstraints.HORIZONTAL;
	labelConstraints.anchor = GridBagConstraints.WEST;
	labelConstraints.insets = new Insets (2,2,2,2);
	zoomConstraints.insets = new Insets (2,2,2,2);
	// REMAINDER ends the row after the combo box, and weightx 1 gives it the spare width beside
	// the label.
	zoomConstraints.gridwidth = GridBagConstraints.REMAINDER;
	zoomConstraints.weightx = 1;
	content.setLayout (new GridBagLayout());
	content.add (new LocalizedLabel("_Zoom"), labelConstraints);
	content.add (zoomControl, zoomConstraints);
	getContentPane().add (content, BorderLayout.CENTER);
}
public boolean onOk () {
	return true;
	}
public boolean onCancel () {
	return true;
	}
private void createZoomControl (double initialZoom) {
	zoomControl= new ZoomComboBox (owner, Localization.getInstance().getText("_tooltipZoom"));
	zoomControl.applyZoom (initialZoom, 0.0, null, 0);
	}
}

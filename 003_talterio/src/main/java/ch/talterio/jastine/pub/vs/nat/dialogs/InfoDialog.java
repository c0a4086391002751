/*
 * Shows a modal OK/Cancel dialog with a checkbox and a date field for marking the tax return as
 * finished. loadStatus fills both from the "MDT_DSterkAbgeschlossen" date in the "StaticElements"
 * data group. The checkbox listener enables the date field only while the box is ticked. onOk
 * passes the tick state and the entered date to Start.setFinishedDate.
 */
package ch.talterio.jastine.pub.vs.nat.dialogs;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.AppContext;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.SizeUtil;
import ch.talterio.jfw.gui.DateField;
import ch.talterio.jfw.gui.Label;
import ch.talterio.jfw.gui.Panel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;

public class InfoDialog extends BaseDialog {

	private CheckBox finalizeCheckBox;
	private DateField statusLabel;

	public InfoDialog() {
		super((JFrame) AppContext.windowManager.getMainFrame(), "_Info", true);
		setResizable(false);

		setButtonMode(OK | CANCEL);
		buildLayout();
		pack();
		// Runs after buildLayout because it writes into the checkbox and date field created there.
		// The listener is already attached by then, so loading can change the field's enabled
		// state.
		loadStatus();
		getButtonPanel().requestFocusInWindow();

	}

	private void buildLayout() {

		Panel panel = new Panel(new BorderLayout());
		Panel ip = new Panel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;

		// build checkbox
		finalizeCheckBox = new CheckBox(
				"fiduciary.steuererklaerungAbschliessen");
		// Starts ticked, so in loadStatus only a switch to false fires the item listener.
		finalizeCheckBox.setSelected(true);
		Panel checkPanel = new Panel();
		checkPanel.add(finalizeCheckBox);

		constraints.gridwidth = 2;
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.insets = new Insets(10, 2, 0, 10);
		ip.add(checkPanel, constraints);

		constraints.gridwidth = 1;

		// build label
		Label label = new Label(
				"fiduciary.steuererklaerungAbgeschlossen");

		constraints.gridy = 1;
		constraints.gridx = 0;
		constraints.insets = new Insets(5, 10, 15, 0);
		ip.add(label, constraints);

		// build status component
		statusLabel = new DateField();
		statusLabel.setPreferredSize(SizeUtil.getSizeForColumns(statusLabel, 10));
		constraints.gridy = 1;
		constraints.gridx = 1;
		constraints.insets = new Insets(5, 0, 15, 10);
		ip.add(statusLabel, constraints);

		panel.add(ip, BorderLayout.CENTER);
		this.add(panel);

		// Disables the date field while unticked, so the date can only be edited while the return
		// is marked finished.
		finalizeCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				statusLabel.setEnabled(finalizeCheckBox.isSelected());
			}
		});

	}

	private void loadStatus() {
		DateValue status = Application
				.getInstance().getDataModel().getGroup(
						"StaticElements").getDateValue(
				"MDT_DSterkAbgeschlossen");
		if (status != null) {
			statusLabel.setText(status
					.format(DateValue.getDefaultFormat()));
			// With a stored date the box stays ticked, no event fires and the date field stays
			// enabled.
			finalizeCheckBox.setSelected(true);
		} else {
			// With no stored date the field shows a freshly created DateValue. Unticking the box
			// fires the listener, which disables the field.
			statusLabel.setText(new DateValue()
					.format(DateValue.getDefaultFormat()));
			finalizeCheckBox.setSelected(false);
		}
	}

	public boolean onOk() {
		// Passes the tick state together with the date even when unticked, leaving Start to decide
		// what an unticked state means.
		if (finalizeCheckBox != null) {
			Start.getInstance().setFinishedDate(
					finalizeCheckBox.isSelected(), statusLabel.getDate());
		}
		return true;
	}

	public boolean onCancel() {
		return super.onCancel();
	}
}

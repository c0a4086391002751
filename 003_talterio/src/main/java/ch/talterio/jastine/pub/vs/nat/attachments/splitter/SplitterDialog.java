package ch.talterio.jastine.pub.vs.nat.attachments.splitter;

import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.SplitterModel;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Splits a PDF into parts that are attached on their own: the user gives the page ranges of the
 * parts ("1-2, 3, 4-6"); OK writes the parts (showDialog gives OK), cancel leaves the file whole.
 */
public class SplitterDialog extends BaseDialog {

	private final SplitterModel model;
	private final JTextField ranges;

	public SplitterDialog(Frame owner, SplitterModel model) {
		super(owner, "attachments.splitter.title", true);
		this.model = model;
		ranges = new JTextField("1-" + model.getPageCount(), 20);
		getContentPanel().setLayout(new GridLayout(0, 1, 0, 6));
		getContentPanel().add(new JLabel(Messages.getInstance().getString("attachments.splitter.ranges")
				.replace("{0}", String.valueOf(model.getPageCount()))));
		getContentPanel().add(ranges);
		setButtons(OK + CANCEL);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Writes the parts; a range that does not fit the pages keeps the dialog open. */
	@Override
	public boolean onOk() {
		try {
			model.split(ranges.getText());
			return !model.getParts().isEmpty() && super.onOk();
		} catch (Exception e) {
			MessageBox.showError(this, "attachments.splitter.title", "attachments.splitter.badranges");
			return false;
		}
	}
}

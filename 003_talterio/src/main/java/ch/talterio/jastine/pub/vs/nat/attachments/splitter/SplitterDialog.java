package ch.talterio.jastine.pub.vs.nat.attachments.splitter;

import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.SplitWorker;
import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.SplitterModel;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.LocalizedButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

/**
 * Splits a PDF page by page into attachments: the heading, the page shown with its short
 * description and type ({@link SplitterCenterPanel}, with the list of the pages and buttons to the
 * previous and next page); OK writes the attachments ({@link SplitWorker}, shown by the
 * {@link ProgressPanel}); showDialog gives OK once they are written, cancel leaves the file whole.
 */
public class SplitterDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private final SplitterModel model;

	public SplitterDialog(Frame owner, SplitterModel model) {
		super(owner, "attachments.splitter.title", true);
		this.model = model;
		BasePanel footer = new BasePanel(new FlowLayout(FlowLayout.LEFT));
		LocalizedButton previous = new LocalizedButton("attachments.splitter.previous");
		LocalizedButton next = new LocalizedButton("attachments.splitter.next");
		// The model ignores indexes outside the pages, so previous on the first page and next on
		// the last do nothing.
		previous.addActionListener(e -> model.setCurrentPageIndex(model.getCurrentPageIndex() - 1));
		next.addActionListener(e -> model.setCurrentPageIndex(model.getCurrentPageIndex() + 1));
		footer.add(previous);
		footer.add(next);
		final SplitterCenterPanel center = new SplitterCenterPanel(model, footer);
		// The centre panel redraws after every change of the model.
		model.addChangeListener(center::refresh);
		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(new HeadingPanel(), BorderLayout.NORTH);
		getContentPanel().add(center, BorderLayout.CENTER);
		setButtons(OK + CANCEL);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Writes the attachments once every page is assigned or left out; the progress panel closes the dialog. */
	@Override
	public boolean onOk() {
		// Refuses while any page is still unassigned or while no page is assigned.
		if (!model.isComplete()) {
			MessageBox.showError(this, "attachments.splitter.title", "attachments.splitter.incomplete");
			return false;
		}
		ProgressPanel progress = new ProgressPanel(this);
		setGlassPane(progress);
		progress.setVisible(true);
		SplitWorker worker = new SplitWorker(model);
		progress.setWorker(worker);
		worker.execute();
		// false keeps the dialog open; the progress panel closes it once the worker is done.
		return false;
	}
}

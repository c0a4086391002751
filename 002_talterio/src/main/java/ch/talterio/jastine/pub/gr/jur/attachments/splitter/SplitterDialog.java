/*
 * Shows a PDF one page at a time and lets the user mark the pages where a new attachment starts.
 * The shared AttachmentPager holds all the state. The previous and next actions change its
 * selected page. Its change listener redraws the page through showPage. The checkbox writes its
 * start mark back into the pager. The dialog itself keeps no split data, so the caller reads the
 * parts from the same pager after showDialog.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.splitter;

import ch.talterio.jastine.pub.gr.jur.attachments.navigation.NextAttachmentAction;
import ch.talterio.jastine.pub.gr.jur.attachments.navigation.PreviousAttachmentAction;
import ch.talterio.jastine.pub.gr.jur.attachments.splitter.model.AttachmentPager;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.JfwButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Splits a PDF into several attachments: pages one by one (previous/next), each marked whether a
 * new attachment starts there. OK (return value 1) keeps the split, so the pager's parts are added.
 */
public class SplitterDialog extends BaseDialog {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(SplitterDialog.class);

	private final AttachmentPager pager;
	private final JLabel pageView = new JLabel("", SwingConstants.CENTER);
	private final JLabel pageLabel = new JLabel();
	private final CheckBox startBox = new CheckBox("attachments.splitter.newdocument");

	public SplitterDialog(Window owner, AttachmentPager pager) {
		super(owner, "attachments.splitter.title", true);
		this.pager = pager;
		NextAttachmentAction next = new NextAttachmentAction();
		next.setPager(pager);
		PreviousAttachmentAction previous = new PreviousAttachmentAction();
		previous.setPager(pager);
		JPanel nav = new JPanel(new FlowLayout(FlowLayout.CENTER));
		nav.add(new JfwButton(previous));
		nav.add(pageLabel);
		nav.add(new JfwButton(next));
		nav.add(startBox);
		startBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mark goes to the page that is currently shown. setPartStart ignores page 0,
				// so the first page always stays a start.
				SplitterDialog.this.pager.setPartStart(SplitterDialog.this.pager.getSelectedIndex(), startBox.isSelected());
			}
		});
		// setSelectedIndex fires only for an in-range index that differs from the current one, so
		// each real page change redraws exactly once.
		pager.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				showPage();
			}
		});
		getContentPane().add(new JScrollPane(pageView), BorderLayout.CENTER);
		getContentPane().add(nav, BorderLayout.NORTH);
		setButtons(OK | CANCEL);
		// The listener reacts only to later page changes, so the first page is drawn here, or the
		// view would stay empty.
		showPage();
		setSize(600, 800);
	}

	private void showPage() {
		int page = pager.getSelectedIndex();
		// The index is 0-based and the label is 1-based: index 0 of a 12-page file shows "1 / 12".
		pageLabel.setText((page + 1) + " / " + pager.getSize());
		startBox.setSelected(pager.isPartStart(page));
		// Page 0 always starts a part, so its box is shown checked but cannot be changed.
		startBox.setEnabled(page > 0);
		try (PDDocument doc = PDDocument.load(pager.getFile())) {
			// The file is opened again for each page shown and closed by try-with-resources. At 60
			// DPI an A4 page (8.27 x 11.69 in) renders at about 496 x 701 pixels.
			BufferedImage image = new PDFRenderer(doc).renderImageWithDPI(page, 60);
			pageView.setIcon(new ImageIcon(image.getScaledInstance(image.getWidth(), image.getHeight(), Image.SCALE_FAST)));
		} catch (IOException e) {
			// If rendering fails, the view is cleared rather than left showing the previous page.
			LOG.error("page " + (page + 1) + " not shown", e);
			pageView.setIcon(null);
		}
	}

	@Override
	public boolean onOk() {
		return true;
	}

	@Override
	public boolean onCancel() {
		// Cancel does not reset the pager's marks; the caller tells the cases apart only by
		// showDialog's result.
		return true;
	}

	/** 1 when the split was confirmed (OK), else 2. */
	@Override
	public int showDialog() {
		// Any result other than OK gives 2.
		return super.showDialog() == OK ? 1 : 2;
	}
}

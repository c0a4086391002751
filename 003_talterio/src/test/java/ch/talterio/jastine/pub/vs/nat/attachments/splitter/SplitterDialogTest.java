/*
 * Drives the attachment splitter from the program's start with a new temporary home folder. A
 * 3-page PDF is handed to AttachmentHandler.addFiles off the event thread, and the test thread
 * then finds and answers the windows that call opens: the split question and then the splitter.
 * The test checks that Ctrl with the mouse wheel zooms the page, fills in page 3's fields, and
 * presses OK and then the close button. It then polls the record until it holds two attachments
 * and checks that their page counts add up to 3. The static helpers walk Swing component trees
 * recursively and are used both from the test thread and inside invokeAndWait blocks.
 */
package ch.talterio.jastine.pub.vs.nat.attachments.splitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.AttachmentHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;

/**
 * Splitting: a 3-page PDF added to the open return is split page by page: the user
 * answers the split question, gives page 3 a description and type of its own in the splitter, and
 * OK writes two attachments (pages 1-2 and page 3) into the return. Runs under Xvfb.
 */
public class SplitterDialogTest {

	/**
	 * Depth-first search below c, not including c itself. A match that is also a container is
	 * searched too, so nested matches follow their parent in the list. The order follows
	 * getComponents, which is why the test can pick the description, type and group boxes by
	 * index.
	 */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	/** The showing window of the type that holds a component of the other type. */
	static <T extends Window> T waitFor(Class<T> type, Class<?> holding) throws InterruptedException {
		// Polls Window.getWindows() up to 200 times, 50 ms apart (about 10 s). Passing
		// Window.class as type accepts any window, so the holding class alone picks it, as with
		// JOptionPane for the split question.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && type.isInstance(w) && !find(w, holding).isEmpty()) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Clicks the first showing button whose text matches exactly, without waiting. Callers run it
	 * inside invokeAndWait so that doClick and its listeners run on the event thread.
	 */
	static void press(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText()) && b.isShowing()) {
				b.doClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void threePagesBecomeTwoAttachments() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());
		Start.main(new String[] { "noupdatecheck" });
		final File pdf = new File(Files.createTempDirectory("vstax-split").toFile(), "belege.pdf");
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 3; i++) {
				doc.addPage(new PDPage());
			}
			doc.save(pdf);
		}
		final Start start = Start.getInstance();
		// invokeAndWait makes sure the new record is in place before the addFiles call below reads
		// start.getRecord().
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				start.setRecord(start.createRecordCopy());
			}
		});
		// the attachment dialog's OK: a PDF of type 1 (Lohnausweis)
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Queued with invokeLater rather than invokeAndWait, so the test thread stays free
				// to find and answer the question and splitter windows this call opens.
				new AttachmentHandler(start.getRecord(), start.getMainFrame().getAttachments()).addFiles(pdf.getPath(), "belege",
						1, "Lohnausweis", false, start.getWindow());
			}
		});
		final Window question = waitFor(Window.class, JOptionPane.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				press(question, "Ja");
			}
		});

		final SplitterDialog dialog = waitFor(SplitterDialog.class, JList.class);
		// Ctrl + mouse wheel over the middle of the page zooms in: the page is drawn larger
		final ch.talterio.jastine.viewer.pdf.PageViewer viewer = find(dialog, ch.talterio.jastine.viewer.pdf.PageViewer.class).get(0);
		// Waits up to 5 s (100 × 50 ms) for the first page to render, so that the width read next
		// is a real starting size.
		for (int i = 0; i < 100 && !viewer.hasImage(); i++) {
			Thread.sleep(50);
		}
		final int width = viewer.getImageSize().width;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dialog.getRootPane().paintImmediately(dialog.getRootPane().getBounds()); // as the screen shows it
				// The event is sent to the deepest component at that point, which is the one a
				// real wheel event would reach, even if a child lies over the viewer.
				Component under = SwingUtilities.getDeepestComponentAt(viewer.getParent(), viewer.getWidth() / 2, viewer.getHeight() / 2);
				// A wheel rotation of -1 with CTRL_DOWN_MASK is one notch away from the user with
				// Ctrl held.
				under.dispatchEvent(new java.awt.event.MouseWheelEvent(under, java.awt.event.MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
						java.awt.event.InputEvent.CTRL_DOWN_MASK, viewer.getWidth() / 2, viewer.getHeight() / 2, 0, false,
						java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			}
		});
		// Read right after invokeAndWait with no polling, so the zoom must take effect while the
		// event is dispatched.
		assertTrue(viewer.getImageSize().width > width);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Selecting index 2, the third page, makes the field changes below apply to that
				// page alone.
				find(dialog, JList.class).get(0).setSelectedIndex(2);
				List<JComboBox> combos = find(dialog, JComboBox.class);
				// The first box is editable, so the text is set in its editor as well as selected,
				// as if typed.
				combos.get(0).getEditor().setItem("Zinsausweis");
				combos.get(0).setSelectedItem("Zinsausweis");
				combos.get(1).setSelectedIndex(1);
				combos.get(2).setSelectedIndex(0);
				// Exactly one label must show the help text of the type chosen in the third box.
				assertEquals("the type's help", 1, find(dialog, javax.swing.JLabel.class).stream().filter(l -> "Bank- und Depotbelege.".equals(l.getText())).count());
				press(dialog, "OK");
			}
		});
		// Waits up to 5 s until OK's work has finished and the close button shows.
		for (int i = 0; i < 100 && !closeShown(dialog); i++) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The button's text is read from the program's resources, so the test does not
				// depend on the language.
				press(dialog, ch.talterio.jfw.Resources.getInstance().getString("_buttonClose"));
			}
		});
		for (int i = 0; i < 100 && start.getRecord().getAttachments().size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, start.getRecord().getAttachments().size());
		int pages = 0;
		// getAttachments is read as raw objects, so each is cast to Attachment to reach its file.
		for (Object a : start.getRecord().getAttachments()) {
			try (PDDocument part = PDDocument.load(((ch.talterio.jastine.persistence.attachment.Attachment) a).getFile())) {
				pages += part.getNumberOfPages();
			}
		}
		// A total of 3 means that no page was lost or repeated between the two parts.
		assertEquals(3, pages);
		assertTrue(!dialog.isShowing());
	}

	private static boolean closeShown(Container dialog) {
		for (AbstractButton b : find(dialog, AbstractButton.class)) {
			if (b.isShowing() && ch.talterio.jfw.Resources.getInstance().getString("_buttonClose").equals(b.getText())) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Drives the running program through its attachment features as a user would, and each test first
 * makes a new return the current one. The program is started once for the whole class into a
 * temporary home folder, so all tests share one program and one folder, and each makes its own
 * PDFs under distinct names. The helpers below act through menus, dialogs and the panel's buttons,
 * then poll with short sleeps until the list or dialog shows the expected state before asserting.
 * The QR test runs a local document server and plays the mobile device by decoding the code shown
 * on screen and posting a PDF to its address.
 */
package ch.talterio.jastine.pub.gr.nat.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.CloseAction;
import ch.talterio.actions.OpenAction;
import ch.talterio.jastine.gui.viewer.AttachmentViewer;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.persistence.files.TaxReturn;
import ch.talterio.jastine.pub.gr.nat.Gui;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.AddAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.AddQrAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.attachments.export.ExportAttachmentsDialog;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.ExportAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.attachments.ui.PdfPreviewPanel;
import ch.talterio.jastine.pub.gr.nat.splitter.SplitterDialog;
import ch.talterio.jfw.Configuration;
import ch.talterio.stubs.servers.QrDocumentServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Attachments, through the Attachments menu and the attachments panel of the main window: a file and a
 * document captured by QR code (the stubs QR document server, the device's upload) are added and exported with their
 * names; the panel's actions move, edit, open and remove them; a PDF of several pages is split; the attachments are
 * kept with the saved return and found again when it is opened.
 */
public class AttachmentsTest {

	/**
	 * Class-wide rather than per test, because the program started once in startProgram keeps its
	 * home folder here for every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception {
		// Skips the whole class where no display exists, since every test drives real windows.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Gui.start(tmp.newFolder("home"));
	}

	@Test
	public void fileAndQrDocumentAreAddedAndExported() throws Exception {
		TaxReturn form = newReturn();
		File lohn = pdf("lohnausweis.pdf", 1);
		add("Lohnausweis", lohn);

		// the QR document server on the address the program ships
		int port = new URL(Configuration.getInstance().getString("jastine.pub.attachments.qr.server.url")).getPort();
		// Started on the port of the configured server address, so the upload address the QR code
		// carries reaches this server.
		HttpServer server = QrDocumentServer.start(port, 5);
		try {
			Gui.choose(AddQrAttachmentAction.class);
			JDialog qr = Gui.waitFor("QR-Code");
			// the mobile device scans the code and sends its document
			File scan = pdf("scan.pdf", 1);
			// The decoded text of the shown code is the address the device posts its document to.
			HttpURLConnection device = (HttpURLConnection) new URL(decode(qr)).openConnection();
			device.setRequestMethod("POST");
			device.setDoOutput(true);
			try (OutputStream out = device.getOutputStream()) {
				out.write(Files.readAllBytes(scan.toPath()));
			}
			// A 200 answer means the server took the upload before OK is pressed in the QR dialog.
			assertEquals(200, device.getResponseCode());
			Gui.click(qr, "OK");
			// The add dialog for the received document only follows once the QR dialog has closed.
			for (int i = 0; i < 100 && qr.isShowing(); i++) {
				Thread.sleep(100);
			}
			// No file is typed here, because the received document is the attachment's file.
			fillAndConfirm("Kontoauszug", null);
			waitForEntries(2);
			// Index 1 is the QR document, since the Lohnausweis was added first; its stored copy
			// must hold exactly the uploaded bytes.
			assertArrayEquals(Files.readAllBytes(scan.toPath()), Files.readAllBytes(form.getAttachments().get(1).getFile().toPath()));
		} finally {
			server.stop(0);
		}
		// The return's model mirrors the attachments: the first row of ZZZ_TblBeilageTypen holds a
		// nested table whose row 1 must carry the QR document's description and stored file name.
		Table rows = (Table) ((Table) form.getDocument().getElement("StaticElements").getElement("ZZZ_TblBeilageTypen")).getRowAt(0)
				.getElement("ZZZ_TblBeilageProTyp");
		assertEquals("Kontoauszug", rows.getRowAt(1).getStringValue("ZZZ_ColCKurzbezeichnung"));
		assertEquals(form.getAttachments().get(1).getFileName(), rows.getRowAt(1).getStringValue("ZZZ_ColCDateiname"));

		File dir = tmp.newFolder("export");
		Gui.choose(ExportAttachmentAction.class);
		ExportAttachmentsDialog export = Gui.waitFor(ExportAttachmentsDialog.class);
		assertEquals("Beilagen exportieren", export.getTitle());
		Gui.click(export, "OK");
		Gui.chooseFiles(dir);
		// waitForFile polls, so the check also holds if the export finishes after the folder was
		// chosen.
		assertTrue(Gui.waitForFile(new File(dir, "lohnausweis.pdf")));
		assertTrue(Gui.waitForFile(new File(dir, form.getAttachments().get(1).getFileName())));
	}

	@Test
	public void panelActionsMoveEditOpenAndRemove() throws Exception {
		TaxReturn form = newReturn();
		add("Lohnausweis", pdf("lohn.pdf", 1));
		add("Konto", pdf("konto.pdf", 1));
		AttachmentsPanel panel = Start.getInstance().getMainFrame().getFormView();
		JList<?> list = Gui.find(panel, JList.class, null);

		// Row 1 is Konto; moving it up must give the order Konto, Lohnausweis.
		select(list, 1);
		press(panel, "MoveUpAttachmentAction");
		assertListed(list, "[Konto, Lohnausweis]");

		select(list, 1);
		press(panel, "EditAttachmentAction");
		Gui.waitFor("Beilage bearbeiten");
		// Editing changes only the description; the entry still points at lohn.pdf, which the open
		// step below checks through the panel's presentable.
		fillAndConfirm("Lohnausweis Firma AG", null);
		assertListed(list, "[Konto, Lohnausweis Firma AG]");

		press(panel, "OpenAttachmentAction");
		AttachmentViewer viewer = Gui.waitFor(AttachmentViewer.class);
		assertNotNull(viewer);
		// its tool bar's tooltips are texts, not keys
		List<String> tips = Gui.collect(viewer, javax.swing.AbstractButton.class).stream().map(b -> b.getToolTipText()).collect(java.util.stream.Collectors.toList());
		// Expects the translated text of the zoom button, and no tooltip starting with an
		// underscore, the form the resource keys passed to Messages have.
		assertTrue(tips.toString(), tips.contains("Vergr\u00f6ssern") && tips.stream().noneMatch(t -> t != null && t.startsWith("_")));
		assertEquals(new File(tmp.getRoot(), "lohn.pdf"), panel.getPresentable().getFile().getFile());
		SwingUtilities.invokeAndWait(viewer::dispose);

		// Row 0 is now Konto; after confirming with Ja, only the edited entry remains, still
		// stored as lohn.pdf.
		select(list, 0);
		press(panel, "RemoveAttachmentAction");
		Gui.click(Gui.waitFor("SofTax GR 2021 NP"), "Ja");
		assertListed(list, "[Lohnausweis Firma AG]");
		assertEquals(1, form.getAttachments().size());
		assertEquals("lohn.pdf", form.getAttachments().get(0).getFileName());
	}

	@Test
	public void documentOfSeveralPagesIsSplit() throws Exception {
		TaxReturn form = newReturn();
		Gui.choose(AddAttachmentAction.class);
		// Two pages make the program ask whether to split (answered Ja), and the splitter dialog
		// opens.
		fillAndConfirm("Belege", pdf("belege.pdf", 2));
		Gui.click(Gui.waitFor("SofTax"), "Ja");
		SplitterDialog splitter = Gui.waitFor(SplitterDialog.class);
		Gui.click(splitter, "OK");
		// the split runs in the background; its progress panel offers Schliessen when done
		for (int i = 0; i < 100 && !Gui.find(splitter, AbstractButton.class, "Schliessen").isShowing(); i++) {
			Thread.sleep(100);
		}
		Gui.click(splitter, "Schliessen");
		waitForEntries(1);
		try (PDDocument split = PDDocument.load(form.getAttachments().get(0).getFile())) {
			assertEquals(2, split.getNumberOfPages());
		}
		// After the split, the test expects one attachment holding both pages, its file name
		// prefixed with 001_.
		assertEquals("001_belege.pdf", form.getAttachments().get(0).getFileName());
	}

	@Test
	public void splitterShowsThePageFromTheEventThreadOnly() throws Exception {
		newReturn();
		// the threads other than the event thread that change the preview's label
		List<String> offThread = new CopyOnWriteArrayList<>();
		// The repaint manager is global, so the original is kept and restored in finally before
		// any later test runs.
		RepaintManager manager = RepaintManager.currentManager(null);
		// Records the name of any thread other than the event thread that marks dirty a component
		// whose parent is the preview panel, such as its page label; an empty list at the end
		// shows the page was only set from the event thread.
		SwingUtilities.invokeAndWait(() -> RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (!SwingUtilities.isEventDispatchThread() && c.getParent() instanceof PdfPreviewPanel) {
					offThread.add(Thread.currentThread().getName());
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		}));
		try {
			Gui.choose(AddAttachmentAction.class);
			fillAndConfirm("Seiten", pdf("seiten.pdf", 2));
			Gui.click(Gui.waitFor("SofTax"), "Ja");
			SplitterDialog splitter = Gui.waitFor(SplitterDialog.class);
			JLabel page = Gui.find(Gui.find(splitter, PdfPreviewPanel.class, null), JLabel.class, null);
			for (int i = 0; i < 100 && page.getIcon() == null; i++) {
				Thread.sleep(100);
			}
			assertNotNull(page.getIcon());
			// Cancelling the splitter returns to the add dialog, which is cancelled too, so no
			// attachment is added.
			Gui.click(splitter, "Abbrechen");
			for (int i = 0; i < 50 && splitter.isShowing(); i++) {
				Thread.sleep(100);
			}
			Gui.click(Gui.waitFor(AddEditAttachmentDialog.class), "Abbrechen");
		} finally {
			SwingUtilities.invokeAndWait(() -> RepaintManager.setCurrentManager(manager));
		}
		assertEquals("[]", offThread.toString());
	}

	@Test
	public void attachmentsAreKeptWithTheSavedReturn() throws Exception {
		TaxReturn form = newReturn();
		File lohn = pdf("lohn-kept.pdf", 1);
		File konto = pdf("konto-kept.pdf", 1);
		add("Lohnausweis", lohn);
		add("Konto", konto);
		File file = new File(tmp.getRoot(), "kept.softaxn21");
		// invokeLater rather than invokeAndWait, because saveAs waits in a file chooser that
		// chooseFiles must answer from this thread.
		SwingUtilities.invokeLater(() -> Start.getInstance().saveAs(form));
		Gui.chooseFiles(file);
		assertTrue(Gui.waitForFile(file));
		// the user's own files go: the return keeps copies of its own
		assertTrue(lohn.delete() && konto.delete());
		Gui.choose(CloseAction.class);
		// Polls up to five seconds until no return is current, so the open that follows does not
		// meet the closed one.
		for (int i = 0; i < 50 && Start.getInstance().getCurrentForm() != null; i++) {
			Thread.sleep(100);
		}
		Gui.choose(OpenAction.class);
		Gui.chooseFiles(file);
		AttachmentsPanel panel = Start.getInstance().getMainFrame().getFormView();
		assertListed(Gui.find(panel, JList.class, null), "[Lohnausweis, Konto]");
		// hasAllFiles being true means every listed attachment's file was found after reopening.
		assertTrue("the upload finds every file", panel.hasAllFiles());
		assertEquals(2, Start.getInstance().getCurrentForm().getAttachments().size());
	}

	// ------------------------------------------------------------------ the user's steps

	/** A new return made the current one, as Neu does. */
	private static TaxReturn newReturn() throws Exception {
		// Created off the event thread, but made current on it, as the Swing state it changes
		// belongs to that thread.
		final TaxReturn form = Start.getInstance().createForm();
		SwingUtilities.invokeAndWait(() -> Start.getInstance().setCurrentForm(form));
		return form;
	}

	/** Beilagen > Beilage hinzufügen with the file. */
	private static void add(String description, File file) throws Exception {
		Gui.choose(AddAttachmentAction.class);
		fillAndConfirm(description, file);
		JList<?> list = Gui.find(Start.getInstance().getMainFrame().getFormView(), JList.class, null);
		// Polls up to five seconds, because the entry appears in the panel's list only after the
		// dialog's OK has been handled.
		for (int i = 0; i < 50 && !text(list).contains(description); i++) {
			Thread.sleep(100);
		}
		assertTrue(text(list).contains(description));
	}

	/** Types the description (and the file, if any) into the showing add/edit dialog and presses OK. */
	private static void fillAndConfirm(String description, File file) throws Exception {
		AddEditAttachmentDialog dialog = Gui.waitFor(AddEditAttachmentDialog.class);
		// Relies on the order of the text fields in the dialog: the first takes the description,
		// the second the file path.
		List<JTextField> fields = Gui.collect(dialog.getContentPanel(), JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText(description);
			// A null file leaves the path field untouched, as the edit and QR steps need.
			if (file != null) {
				fields.get(1).setText(file.getPath());
			}
		});
		Gui.click(dialog, "OK");
	}

	private static void waitForEntries(int count) throws InterruptedException {
		JList<?> list = Gui.find(Start.getInstance().getMainFrame().getFormView(), JList.class, null);
		// Polls up to ten seconds; fewer entries than expected then fails on the count.
		for (int i = 0; i < 100 && list.getModel().getSize() < count; i++) {
			Thread.sleep(100);
		}
		assertEquals(count, list.getModel().getSize());
	}

	private static void select(JList<?> list, int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(index));
	}

	/** Presses the panel's tool bar button of the action. */
	private static void press(AttachmentsPanel panel, String action) throws Exception {
		for (AbstractButton b : Gui.collect(panel, AbstractButton.class)) {
			// Matched by the action's simple class name, so the panel's action classes need not be
			// imported; invokeLater because the action may open a modal dialog that would block
			// this thread.
			if (b.getAction() != null && b.getAction().getClass().getSimpleName().equals(action)) {
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button for " + action);
	}

	private static void assertListed(JList<?> list, String expected) throws InterruptedException {
		for (int i = 0; i < 50 && !text(list).equals(expected); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, text(list));
	}

	private static String text(JList<?> list) {
		// Builds "[a, b]" from each element's toString, the same format as the expected strings
		// passed to assertListed.
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < list.getModel().getSize(); i++) {
			s.append(i > 0 ? ", " : "").append(list.getModel().getElementAt(i));
		}
		return s.append("]").toString();
	}

	/** The text of the QR code the dialog shows (what the device reads). */
	private static String decode(JDialog dialog) throws Exception {
		Image image = null;
		// Takes the image of the last label that shows an ImageIcon, which in the QR dialog is the
		// code.
		for (JLabel label : Gui.collect(dialog, JLabel.class)) {
			if (label.getIcon() instanceof ImageIcon) {
				image = ((ImageIcon) label.getIcon()).getImage();
			}
		}
		// Drawn into an RGB image to get the pixel array zxing reads; PURE_BARCODE tells the
		// reader the image holds only the code.
		BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		b.getGraphics().drawImage(image, 0, 0, null);
		int[] pixels = b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	private static File pdf(String name, int pages) throws Exception {
		// Written under the class's folder root, so a second call with the same name overwrites
		// the earlier file.
		File file = new File(tmp.getRoot(), name);
		try (PDDocument doc = new PDDocument()) {
			doc.getDocumentInformation().setTitle(name);
			for (int i = 0; i < pages; i++) {
				doc.addPage(new PDPage());
			}
			doc.save(file);
		}
		return file;
	}
}

/*
 * Tests the image-to-PDF dialog on real files in a temporary folder. Each test writes a 60 x 20
 * PNG, has ImageConverter turn it into a one-page PDF, and opens an ImageToPdfDialog on the pair.
 * One test turns the image right and checks that the PDF holds the turned image and that no handle
 * to the file stays open after dispose. The other installs a RepaintManager that records repaints
 * of the page panel's label made off the event thread, and expects none. The application is shared
 * across tests, and each test gets a fresh main frame.
 */
package ch.talterio.jastine.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ch.talterio.jastine.pub.resources.PubResources;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A scanned image added as attachment is shown as a PDF page; turning it in the dialog rewrites
 * the PDF with the turned image.
 */
public class ImageToPdfDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void startApplication() {
		// The application is a process-wide singleton, so only the first test to run creates it;
		// every test still sets a new main frame and registers the resources.
		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], ImageToPdfDialogTest.class, "Test", null, null, null, null, null, false);
		}
		JfwApplication.thisApp.setMainFrame(new JFrame());
		ResourceLoader.getInstance().register(PubResources.class);
	}

	@Test
	public void rotatingRightRewritesThePdfWithTheTurnedImage() throws Exception {
		File image = folder.newFile("beleg.png");
		File pdf = convertedPdf(image);
		// Before turning, the embedded image keeps the source's 60-pixel width.
		assertEquals(60, firstImage(pdf).getWidth());

		ImageToPdfDialog dialog = new ImageToPdfDialog(null, "Beilage", pdf, image);
		dialog.rotateRight();
		dialog.dispose();
		// openHandles reads /proc/self/fd, so this check relies on Linux; a document left loaded
		// after dispose would be counted here.
		assertEquals("the closed dialog keeps no PDF open", 0, openHandles(pdf));

		PDImageXObject turned = firstImage(pdf);
		// A right turn swaps the sides: 60 wide by 20 high becomes 20 wide by 60 high.
		assertEquals(20, turned.getWidth());
		assertEquals(60, turned.getHeight());
	}

	@Test
	public void pageIsShownFromTheEventThreadOnly() throws Exception {
		File image = folder.newFile("scan.png");
		File pdf = convertedPdf(image);

		// the threads other than the event thread that change the page panel's label
		List<String> offThread = new CopyOnWriteArrayList<>();
		// The current manager is saved so the finally block can restore it; otherwise the
		// recording manager would stay installed for later tests.
		RepaintManager manager = RepaintManager.currentManager(null);
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				// Only labels directly inside a PdfPagePanel are recorded, so repaints of other
				// components from background threads do not fail the test.
				if (!SwingUtilities.isEventDispatchThread() && c.getParent() instanceof PdfPagePanel) {
					offThread.add(Thread.currentThread().getName());
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		try {
			ImageToPdfDialog[] dialog = new ImageToPdfDialog[1];
			// The dialog is built on the event thread; the one-element array lets the lambda hand
			// the dialog back, because a lambda cannot assign a local variable.
			SwingUtilities.invokeAndWait(() -> dialog[0] = new ImageToPdfDialog(null, "Beilage", pdf, image));
			BorderLayout layout = (BorderLayout) dialog[0].getContentPane().getLayout();
			JLabel page = (JLabel) ((PdfPagePanel) layout.getLayoutComponent(BorderLayout.CENTER)).getComponent(0);
			// The page icon is set later, so the loop polls up to 100 times at 100 ms, about ten
			// seconds, before the assertion.
			for (int i = 0; i < 100 && page.getIcon() == null; i++) {
				Thread.sleep(100);
			}
			assertNotNull(page.getIcon());
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		} finally {
			RepaintManager.setCurrentManager(manager);
		}
		// Any recorded thread name means the page label was repainted outside the event thread; an
		// empty list prints as [].
		assertEquals("[]", offThread.toString());
	}

	/** A 60 x 20 image written to the file, and the PDF (beside it) that the converter makes of it. */
	private File convertedPdf(File image) throws Exception {
		ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", image);
		File pdf = new File(folder.getRoot(), image.getName().replace(".png", ".pdf"));
		new ImageConverter().convertToPdf(image, pdf, false, ImageConverter.Orientation.PORTRAIT);
		return pdf;
	}

	/** The file handles of this process on the file (Linux: /proc/self/fd). */
	private static long openHandles(File file) throws Exception {
		// toRealPath resolves links, so the path compares equal to the targets the fd entries
		// point to.
		Path path = file.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					// Each entry in /proc/self/fd is a symbolic link to the file that handle has
					// open.
					return Files.readSymbolicLink(fd).equals(path);
				} catch (Exception e) {
					return false; // a handle closed meanwhile
				}
			}).count();
		}
	}

	private static PDImageXObject firstImage(File pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf)) {
			assertEquals(1, doc.getNumberOfPages());
			PDPage page = doc.getPage(0);
			for (COSName name : page.getResources().getXObjectNames()) {
				if (page.getResources().isImageXObject(name)) {
					PDImageXObject img = (PDImageXObject) page.getResources().getXObject(name);
					// The width is read once here, while the document is still open, before the
					// try block closes it on return.
					img.getWidth();
					return img;
				}
			}
		}
		// Reached when the single page has no image XObject.
		throw new AssertionError("no image in " + pdf);
	}
}

package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.talterio.jfw.JfwApplication;

import java.awt.GraphicsEnvironment;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 1 (issue 8): the program's own start path (Start.main: application object, settings, texts,
 * licence, controller and workflow, main window), started once for the tests below.
 */
public class StartPathTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// settings, resources, documents and licence control files of the program go below the user's home
		System.setProperty("user.home", home.getRoot().getPath());
		Start.main(new String[0]);
	}

	@Test
	public void startShowsMainWindowWithMenusToolbarAndStatusBar() throws Exception {
		final ApplicationFrame frame = Start.getInstance().getMainFrame();
		for (int i = 0; i < 300 && !frame.isShowing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(frame.isShowing());
		assertSame(frame, JfwApplication.thisApp.getMainFrame());

		// the window is read on the event thread once the start work queued there is done
		final int[] counts = new int[2];
		final Object[] statusPane = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				JMenuBar menus = frame.getJMenuBar();
				counts[0] = menus == null ? 0 : menus.getMenuCount();
				counts[1] = Start.getInstance().getToolBar().getComponentCount();
				statusPane[0] = ancestorContentPane(Start.getInstance().getStatusBar(), frame);
			}
		});
		// File, Edit, View, Forms, Attachments, Extras, Help
		assertEquals(7, counts[0]);
		assertTrue(counts[1] > 0);
		assertSame(frame.getContentPane(), statusPane[0]);
	}

	/**
	 * Job 2: without a licence file the program runs as the standard edition; its new, empty licence
	 * control files allow 10 returns (their missing counts read as 0, not as a damaged file).
	 */
	@Test
	public void standardEditionAllowsTenReturnsOnNewControlFiles() throws Exception {
		assertTrue(LicenseMonitor.getInstance().mayCreateReturn());
		assertEquals(10, LicenseMonitor.getInstance().remainingReturns());
	}

	/**
	 * Jobs 3/4: a return saved by the program's file manager (encrypted tax file) opens again with
	 * its values; the file is not plain XML.
	 */
	@Test
	public void savedReturnOpensAgainWithItsValues() throws Exception {
		java.io.File file = new java.io.File(home.getRoot(), "Muster.softaxn21");
		ch.talterio.jastine.persistence.files.TaxReturn saved = Start.getInstance().createForm();
		saved.getDocument().getElement("StaticElements").getElement("MDT_CName").setValue("Muster");
		saved.setFile(file);
		assertTrue(new ch.talterio.jastine.persistence.files.FileManager(
				new ch.talterio.jastine.pub.gr.nat.serialize.SaveFileNamer(), Configuration.getInstance()).save(saved));
		assertTrue(file.length() > 0);
		assertTrue(!new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("Muster"));

		ch.talterio.jastine.persistence.files.TaxReturn opened = Start.getInstance().createForm();
		opened.setFile(file);
		assertTrue(new ch.talterio.jastine.persistence.files.FileManager(
				new ch.talterio.jastine.pub.gr.nat.serialize.SaveFileNamer()).open(opened));
		assertEquals("Muster", opened.getDocument().getElement("StaticElements").getElement("MDT_CName").getText());
	}

	private static java.awt.Container ancestorContentPane(java.awt.Component c, ApplicationFrame frame) {
		for (java.awt.Component p = c; p != null; p = p.getParent()) {
			if (p.getParent() == frame.getLayeredPane()) {
				return (java.awt.Container) p;
			}
		}
		return null;
	}
}

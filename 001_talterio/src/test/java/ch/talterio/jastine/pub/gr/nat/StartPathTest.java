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
 * The program's own start path (Start.main: application object, settings, texts,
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
	 * Without a licence file the program runs as the standard edition (10 returns). A new
	 * return saved through Start (the save chooser answered as a user does) is an encrypted tax
	 * file, counts once against the licence and opens again with its values; the 11th new return
	 * is refused.
	 */
	@Test
	public void savedNewReturnsCountUpToTheStandardEditionsTen() throws Exception {
		int remaining = LicenseMonitor.getInstance().remainingReturns();
		assertEquals(10, remaining);
		java.io.File file = new java.io.File(home.getRoot(), "Muster.softaxn21");
		ch.talterio.jastine.persistence.files.TaxReturn saved = newCurrentForm();
		saved.getDocument().getElement("StaticElements").getElement("MDT_CName").setValue("Muster");
		saved.getDocument().getElement("StaticElements").getElement("MDT_NJahr").setValue(Double.valueOf(2021));
		answerFileChooser(file);
		assertTrue(Start.getInstance().save(saved));
		assertTrue(file.length() > 0);
		assertTrue(!new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("Muster"));
		assertEquals(remaining - 1, LicenseMonitor.getInstance().remainingReturns());
		// saved again: the return is no longer new and is not counted again
		assertTrue(Start.getInstance().save(saved));
		assertEquals(remaining - 1, LicenseMonitor.getInstance().remainingReturns());

		// the CSV list shows it under readable headers, with its tax year
		assertTrue(ch.talterio.jastine.pub.gr.nat.export.SterkXmlFile.csvHeader().startsWith("Steuerjahr;Register-Nr.;Name;"));
		assertTrue(new ch.talterio.jastine.pub.gr.nat.export.SterkXmlFile(file).toCsvLine().startsWith("2021;;Muster;"));
		assertEquals(file.getAbsoluteFile(), ((ch.talterio.jastine.persistence.document.RecentFile) ch.talterio.jastine.persistence.document.RecentFiles
				.getInstance().getFiles().get(0)).getFile().getAbsoluteFile());

		assertTrue(Start.getInstance().openPath(file.getPath()));
		assertEquals("Muster", Start.getInstance().getCurrentForm().getDocument().getElement("StaticElements")
				.getElement("MDT_CName").getText());

		// changed after opening, saved and closed, it opens again (Datei > Öffnen) with the change, and
		// no autosave written before that save is offered or copied over it
		Start.getInstance().getCurrentForm().getDocument().getElement("StaticElements").getElement("MDT_CName").setValue("Meier");
		assertTrue(Start.getInstance().save(Start.getInstance().getCurrentForm()));
		Gui.choose(ch.talterio.actions.CloseAction.class);
		for (int i = 0; i < 50 && Start.getInstance().getCurrentForm() != null; i++) {
			Thread.sleep(100);
		}
		Gui.choose(ch.talterio.actions.OpenAction.class);
		Gui.chooseFiles(file);
		for (int i = 0; i < 50 && Start.getInstance().getCurrentForm() == null; i++) {
			Thread.sleep(100);
		}
		Gui.closeDialogs();
		assertEquals("Meier", Start.getInstance().getCurrentForm().getDocument().getElement("StaticElements")
				.getElement("MDT_CName").getText());
		// the opening's busy mode has ended: the forms tree takes clicks again
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(!JfwApplication.thisApp.isBusy());
		// saved as another file, the return is one on disk there (Speichern asks for no file)
		answerFileChooser(new java.io.File(home.getRoot(), "Meier.softaxn21"));
		assertTrue(Start.getInstance().saveAs(Start.getInstance().getCurrentForm()));
		assertTrue(!Start.getInstance().getCurrentForm().isNew());

		for (int i = 2; i <= 10; i++) {
			answerFileChooser(new java.io.File(home.getRoot(), "R" + i + ".softaxn21"));
			assertTrue(Start.getInstance().save(newCurrentForm()));
		}
		assertTrue(!LicenseMonitor.getInstance().mayCreateReturn());
		java.io.File eleventh = new java.io.File(home.getRoot(), "R11.softaxn21");
		answerFileChooser(eleventh);
		assertTrue(!Start.getInstance().save(newCurrentForm()));
		assertTrue(!eleventh.exists());
	}

	/** A new return made the current one (as Neu does), so that the autosave follows it. */
	private static ch.talterio.jastine.persistence.files.TaxReturn newCurrentForm() throws Exception {
		final ch.talterio.jastine.persistence.files.TaxReturn form = Start.getInstance().createForm();
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				Start.getInstance().setCurrentForm(form);
			}
		});
		return form;
	}

	/** An SDS file of the EVA connection fills the tax model. */
	@Test
	public void evaSdsFileFillsTheTaxModel() throws Exception {
		String sds = "<Deklaration><Steuerpflichtiger><Name>Valor</Name></Steuerpflichtiger></Deklaration>";
		ch.talterio.jastine.TaxManager.getInstance().setTaxModel(ch.talterio.jastine.TaxManager.getInstance().createTaxModel());
		ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition.setBarcodeDefinitionFileName("AbxBarcodeDefinition_EVA.xml");
		new ch.talterio.jastine.pdftax.JstPdfTaxModelPopulater().populateTaxModel(sds.getBytes("UTF-8"),
				new ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition());
		ch.talterio.jastine.model.TaxModel model = ch.talterio.jastine.TaxManager.getInstance().getTaxModel();
		assertEquals("Valor", model.findElement("StaticElements|MDT_CName").getText());
	}

	/** An SDS file that starts with a comment before its root element fills the tax model too. */
	@Test
	public void evaSdsFileWithACommentBeforeItsRootFillsTheTaxModel() throws Exception {
		String sds = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- SDS export -->\n"
				+ "<Deklaration><Steuerpflichtiger><Name>Valor</Name></Steuerpflichtiger></Deklaration>";
		ch.talterio.jastine.TaxManager.getInstance().setTaxModel(ch.talterio.jastine.TaxManager.getInstance().createTaxModel());
		ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition.setBarcodeDefinitionFileName("AbxBarcodeDefinition_EVA.xml");
		new ch.talterio.jastine.pdftax.JstPdfTaxModelPopulater().populateTaxModel(sds.getBytes("UTF-8"),
				new ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition());
		assertEquals("Valor", ch.talterio.jastine.TaxManager.getInstance().getTaxModel().findElement("StaticElements|MDT_CName").getText());
	}

	/**
	 * Hilfe > Wegleitung (F1) opens the guide of the model in the help window; in the
	 * program's language Italian the start guidelines are the Italian ones.
	 */
	@Test
	public void helpOpensTheGuideAndTheGuidelinesInTheProgramsLanguage() throws Exception {
		Gui.choose(ch.talterio.actions.LawsAction.class);
		ch.talterio.jastine.help.pdf.PdfHelpWindow guide = Gui.waitFor(ch.talterio.jastine.help.pdf.PdfHelpWindow.class);
		SwingUtilities.invokeAndWait(guide::dispose);
		assertTrue(guide.getTitle().startsWith("Wegleitung"));

		ch.talterio.jfw.Settings.getInstance().setValue("Locale", "it_CH");
		try {
			assertEquals("it", ch.talterio.jfw.ResourceManager.getInstance().getLocale().getLanguage());
		} finally {
			ch.talterio.jfw.Settings.getInstance().setValue("Locale", "");
		}
		assertEquals("de", ch.talterio.jfw.ResourceManager.getInstance().getLocale().getLanguage());
	}

	/**
	 * A guide PDF without bookmarks opens in the help window as well: the topic asked for is not
	 * looked up, and the window shows the document.
	 */
	@Test
	public void helpWindowShowsAGuideWithoutBookmarks() throws Exception {
		java.io.File pdf = home.newFile("ohne-lesezeichen.pdf");
		try (org.apache.pdfbox.pdmodel.PDDocument document = new org.apache.pdfbox.pdmodel.PDDocument()) {
			document.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			document.save(pdf);
		}
		final java.net.URL url = pdf.toURI().toURL();
		final ch.talterio.jastine.help.pdf.PdfHelpWindow[] guide = new ch.talterio.jastine.help.pdf.PdfHelpWindow[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				guide[0] = new ch.talterio.jastine.help.pdf.PdfHelpWindow(Start.getInstance().getMainFrame(), "Wegleitung", url);
				guide[0].showFrame("Einleitung");
			});
			assertTrue(guide[0].isShowing());
		} finally {
			if (guide[0] != null) {
				SwingUtilities.invokeAndWait(guide[0]::dispose);
			}
		}
	}

	/**
	 * Approves the next file chooser that shows with the file (as typing its name and pressing Save
	 * does); a message box that shows instead is closed.
	 */
	static void answerFileChooser(final java.io.File file) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 300; i++) {
					final javax.swing.JFileChooser[] found = new javax.swing.JFileChooser[1];
					for (java.awt.Window w : java.awt.Window.getWindows()) {
						if (w.isShowing() && w instanceof javax.swing.JDialog) {
							found[0] = find(((javax.swing.JDialog) w).getContentPane());
							if (javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JOptionPane.class,
									((javax.swing.JDialog) w).getRootPane().getContentPane().getComponentCount() == 0 ? w
											: ((javax.swing.JDialog) w).getContentPane().getComponent(0)) != null
									|| ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
								SwingUtilities.invokeLater(w::dispose);
								return;
							}
						}
						if (found[0] != null) {
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									found[0].setSelectedFile(file);
									found[0].approveSelection();
								}
							});
							return;
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static javax.swing.JFileChooser find(java.awt.Container c) {
		if (c instanceof javax.swing.JFileChooser) {
			return (javax.swing.JFileChooser) c;
		}
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof java.awt.Container && find((java.awt.Container) child) != null) {
				return find((java.awt.Container) child);
			}
		}
		return null;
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

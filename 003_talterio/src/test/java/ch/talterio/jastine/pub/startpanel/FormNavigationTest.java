package ch.talterio.jastine.pub.startpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.Core;
import ch.talterio.jastine.test.Screen;
import ch.talterio.jastine.view.DocumentView;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.UserSettings;

import ch.talterio.jastine.data.record.AppContext;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.zip.InflaterInputStream;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * Forms and print: a new return shows the first page of its main form, the Forms
 * menu lists the forms of the navigation sequence, choosing one shows its page, Weiter and Zurück go
 * along the sequence, and printing (in the open version, without the dialog) writes the PDF printout
 * of the selected forms, the cover letter with the taxpayer's name, the return's 2D barcode and QR
 * code (its header with the taxpayer number); through the print dialog VV can be printed too. Runs under Xvfb.
 */
public class FormNavigationTest {

	/** Waits for the page of the form (its code) to show (also the other tests of the program). */
	static DocumentView waitForPage(String code) throws Exception {
		// Polls 100 times at 100 ms, so it fails after about 10 s.
		for (int i = 0; i < 100; i++) {
			final DocumentView[] shown = new DocumentView[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The current document is read on the event thread. It is null while no form's
					// page is shown.
					shown[0] = Core.getInstance().getCurrentDocument();
				}
			});
			if (shown[0] != null && code.equals(shown[0].getDocument().getForm().getCode())) {
				return shown[0];
			}
			Thread.sleep(100);
		}
		throw new AssertionError("page of form " + code + " not shown");
	}

	/** Runs the action (Weiter, Zurück) as its menu item does and waits for the form's page. */
	private static void step(Class action, String code) throws Exception {
		// Runs on the event thread and waits, so the step has run before the page is awaited. The
		// action event is null.
		SwingUtilities.invokeAndWait(() -> ((javax.swing.Action) ch.talterio.jfw.action.ActionRegistry.getAction(action)).actionPerformed(null));
		waitForPage(code);
	}

	@Test
	public void newReturnShowsFormsNavigatesAndPrintsPdf() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());
		Start.main(new String[] { "noupdatecheck" });
		final Start start = Start.getInstance();
		// Waits up to 10 s for the main window. The test goes on even if it never shows.
		for (int i = 0; i < 100 && !start.getWindow().isShowing(); i++) {
			Thread.sleep(100);
		}

		// a new return (as NewAction after the tax type dialog and the start wizard): its first page
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				AppContext record = start.createRecordCopy();
				// saved before printing (SecuritySorter): a return with its file is saved without asking
				record.setFile(new File(System.getProperty("user.home"), "navigation.vstax19"));
				record.getModel().getChild("StaticElements").getElement("MDT_CName").setValue("Printmuster");
				record.getModel().getChild("StaticElements").getElement("MDT_CSteuerpflNr").setValue("111.222.333.44");
				record.getModel().getChild("StaticElements").setDateValue("MDT_DGeburtsdatum", new ch.talterio.jfw.data.date.DateValue());
				start.setRecord(record);
				ProfileSettings.getInstance().showFirstPage();
			}
		});
		assertTrue(waitForPage("HA").getViewComponent().isShowing());

		// the Forms menu lists the forms of the sequence (main form HA, not HB/HC); choosing VV shows its page
		final JMenu[] forms = new JMenu[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				forms[0] = start.getFormMenu();
				String vv = ResourceManager.getInstance().getString("_formVV");
				for (int i = 0; i < forms[0].getItemCount(); i++) {
					if (vv.equals(forms[0].getItem(i).getText())) {
						// doClick runs here on the event thread, as a user's menu choice does.
						forms[0].getItem(i).doClick();
					}
				}
			}
		});
		// Seven items, one per form of the sequence HA VV RK CC BE PN KIP.
		assertEquals(7, forms[0].getItemCount());
		waitForPage("VV");

		// Weiter and Zurück follow the navigation sequence (HA VV RK CC BE PN KIP) from form to form
		step(ch.talterio.actions.ContinueAction.class, "RK");
		step(ch.talterio.actions.ContinueAction.class, "CC");
		step(ch.talterio.actions.BackAction.class, "RK");
		step(ch.talterio.actions.BackAction.class, "VV");
		step(ch.talterio.actions.BackAction.class, "HA");

		// print in the open version: no dialog, the PDF printout of the forms the print dialog selects
		UserSettings.getInstance().setBoolean(ProfileSettings.OPEN_VERSION, Boolean.TRUE);
		File pdf = TaxReportPrinter.getPrintedPdfPath();
		// Deletes the last printout first, so the poll below can only find this print's file.
		pdf.delete();
		start.printForm();
		// Waits up to 20 s for the file to appear. It may still be incomplete until the print
		// thread ends.
		for (int i = 0; i < 200 && !pdf.isFile(); i++) {
			Thread.sleep(100);
		}
		// the printout is complete once the print has ended
		Gui.waitForPrint();
		PDDocument printout = PDDocument.load(pdf);
		try {
			assertTrue(printout.getNumberOfPages() > 0);
			assertTrue(new PDFTextStripper().getText(printout).startsWith("Steuererklärung VS - Hauptformular"));
			// the forms' head holds the return's values, also on the cover letter
			assertTrue(new PDFTextStripper().getText(printout).contains("Printmuster"));
			boolean coverLetter = false;
			for (int i = 1; i <= printout.getNumberOfPages(); i++) {
				PDFTextStripper page = new PDFTextStripper();
				page.setStartPage(i);
				page.setEndPage(i);
				String text = page.getText(printout);
				coverLetter |= text.startsWith("Begleitbrief") && text.contains("Printmuster");
			}
			assertTrue("the cover letter with the taxpayer's name", coverLetter);
			// the cover letter with the return's 2D barcode and QR code
			Result code = null;
			Result qr = null;
			// Stops as soon as both the 2D barcode and the QR code are found.
			for (int i = 0; i < printout.getNumberOfPages() && (code == null || qr == null); i++) {
				// Renders each page at 200 DPI for decoding. A new renderer is made for every
				// page.
				BufferedImage image = new PDFRenderer(printout).renderImageWithDPI(i, 200);
				int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
				try {
					// Keeps the first decoded barcode. decode throws ReaderException when the page
					// holds none.
					code = code != null ? code : new PDF417Reader().decode(bitmap);
				} catch (ReaderException e) {
					// a page without a (whole) 2D barcode
				}
				try {
					// TRY_HARDER makes the reader search each page more thoroughly for the QR
					// code.
					qr = qr != null ? qr : new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
				} catch (ReaderException e) {
					// a page without the QR code
				}
			}
			assertNotNull("a page with the 2D barcode", code);
			assertTrue("the barcode holds the return's data", code.getText().length() > 100);
			assertNotNull("the QR code beside it", qr);
			// The QR text is Base64 of zlib-deflated UTF-8 data. It is decoded, then inflated by
			// InflaterInputStream.
			String data = new String(new InflaterInputStream(new ByteArrayInputStream(
					Base64.getDecoder().decode(qr.getText()))).readAllBytes(), "UTF-8");
			assertTrue("the QR code holds the return's data", data.contains("VSTax") && data.length() > 1000);
			assertTrue("its header the taxpayer number", data.contains(";NATURAL_PERSON;111.222.333.44;VSTax;"));
		} finally {
			printout.close();
			// Resets the open version even if an assertion failed, so the print below goes through
			// its dialogs.
			UserSettings.getInstance().setBoolean(ProfileSettings.OPEN_VERSION, Boolean.FALSE);
		}

		// Drucken with its dialog: the question (transmit instead?) answered "Nein"; the print dialog lists
		// VV, not selected at first; ticked, it is printed
		pdf.delete();
		// invokeLater, because printForm opens a modal question that would block invokeAndWait
		// until it is answered.
		SwingUtilities.invokeLater(start::printForm);
		Screen.click(Screen.waitFor("VSTax"), "Nein");
		final ch.talterio.jastine.pub.vs.nat.dialogs.PrintDialog dialog = Screen.waitFor(ch.talterio.jastine.pub.vs.nat.dialogs.PrintDialog.class);
		final String vv = ResourceManager.getInstance().getString("_formVV");
		final boolean[] listed = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				javax.swing.tree.DefaultMutableTreeNode root = (javax.swing.tree.DefaultMutableTreeNode)
						Screen.find(dialog, javax.swing.JTree.class, null).getModel().getRoot();
				// Walks every node, since the form's check box may sit at any depth of the tree.
				for (java.util.Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
					Object box = ((javax.swing.tree.DefaultMutableTreeNode) e.nextElement()).getUserObject();
					if (box instanceof javax.swing.AbstractButton && vv.equals(((javax.swing.AbstractButton) box).getText())) {
						// True only if VV was not selected at first. The click then ticks it.
						listed[0] = !((javax.swing.AbstractButton) box).isSelected();
						((javax.swing.AbstractButton) box).doClick();
					}
				}
			}
		});
		assertTrue("VV in the print dialog", listed[0]);
		Screen.click(dialog, "OK");
		assertTrue(Screen.waitForFile(pdf));
		Gui.waitForPrint();
		try (PDDocument withVv = PDDocument.load(pdf)) {
			assertTrue(new PDFTextStripper().getText(withVv).contains(vv));
		} finally {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Clears the changed state before closing, as RecordFilesTest.close does, so
					// the return is closed with no changes pending.
					start.getRecord().getFormData().clearChanged();
					start.setRecord(null);
				}
			});
		}
	}
}

/*
 * Checks end to end in the running program that the deadline extension form, once a date is
 * entered, prints to a PDF. The test extracts the PDF's text with PDFBox and requires it to
 * contain both the form title and that date.
 */
package ch.talterio.actions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.pub.gr.jur.Gui;

import java.awt.Container;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Extras > Fristerstreckung: the deadline typed into FR, then Datei > Drucken prints FR with it
 * (saved as PDF).
 */
public class DeadlinePrintTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deadlineFormIsPrintedWithItsDate() throws Exception {
		Gui.start(tmp.newFolder("home"));
		Gui.openNewReturn(new File(tmp.getRoot(), "muster.softaxj21"));
		Gui.choose(DeadlineExtensionAction.class);
		// Gives the form page time to appear before its field is looked up.
		Thread.sleep(1500);
		FormTextField deadline = Gui.find((Container) Gui.field("FR1_DFrist"), FormTextField.class, null);
		// Setting the text and calling the input verifier on the event thread makes the entry go
		// through the field's verification, as it would when the user leaves the field.
		SwingUtilities.invokeAndWait(() -> {
			deadline.setText("31.03.2022");
			deadline.getInputVerifier().verify(deadline);
		});

		Gui.choose(PrintAction.class);
		JDialog save = Gui.waitFor("SofTax GR 2021 JP");
		assertTrue(save.isShowing());
		Gui.click(save, "OK");
		File pdf = new File(tmp.getRoot(), "frist.pdf");
		Gui.chooseFiles(pdf);
		assertNotNull("printed", Gui.waitForPrint());
		try (PDDocument doc = PDDocument.load(pdf)) {
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text, text.contains("Fristerstreckung"));
			assertTrue(text, text.contains("31.03.2022"));
		}
	}
}

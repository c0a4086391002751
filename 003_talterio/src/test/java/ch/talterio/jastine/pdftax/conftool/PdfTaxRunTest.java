package ch.talterio.jastine.pdftax.conftool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PdfTax (configuration tool's "Ausführen"): a barcode XML of vs.nat (the form its printout carries), run on the
 * program's published classes (the publication path, here 003's class folder), becomes the PDF of the selected forms,
 * with the model's texts and the barcode's values.
 */
public class PdfTaxRunTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configurationWritesThePdfOfTheSelectedForms() throws Exception {
		// user.home points into the temporary folder, so files the run writes there are removed
		// afterwards.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		File barcode = tmp.newFile("barcode.xml");
		// One row in each of two tables (ID 0): a child and a security, each expected in the PDF's
		// text.
		Files.write(barcode.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Steuererklaerung><Steuerjahr>2019</Steuerjahr>"
				+ "<Steuerpflichtiger><Name>Muster</Name><Vorname>Anna</Vorname></Steuerpflichtiger>"
				+ "<Ehepartner><Name>Muster</Name><Vorname>Marc</Vorname></Ehepartner>"
				+ "<Kinder><Kind ID=\"0\"><KindVorname>Lena</KindVorname></Kind></Kinder>"
				+ "<Wertschriften><Wertschrift ID=\"0\"><Bezeichnung>Nestlé SA Namen</Bezeichnung></Wertschrift></Wertschriften>"
				+ "</Steuererklaerung>").getBytes(StandardCharsets.UTF_8));
		File pdf = new File(tmp.getRoot(), "muster.pdf");
		// The location the class was loaded from, a class folder or jar, serves as the publication
		// path.
		String publiPath = new File(ch.talterio.F.C.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();

		// "HA,VV" selects two forms, hence the two pages checked below.
		new JstPdfTaxConfExecutor().executeConfiguration(
				new JstPdfTaxConfiguration("Drucksequenz", publiPath, barcode.getPath(), pdf.getPath(), "HA,VV"));

		try (PDDocument doc = PDDocument.load(pdf)) {
			assertEquals(2, doc.getNumberOfPages());
			// the table's column headings are the model's texts (ch.talterio.F.C.A), not their ids
			String text = new org.apache.pdfbox.text.PDFTextStripper().getText(doc);
			assertTrue(text, text.contains("Geburtsdatum") && !text.contains("HA1_ColDKindGeburtsdatum"));
			// the spouse and the rows of the barcode's tables (a child on HA, a security on VV)
			assertTrue(text, text.contains("Marc") && text.contains("Lena") && text.contains("Nestlé SA Namen"));
		}
	}
}

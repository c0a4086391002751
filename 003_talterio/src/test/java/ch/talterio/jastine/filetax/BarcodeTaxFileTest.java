package ch.talterio.jastine.filetax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.PrintAction;
import ch.talterio.engine.Engine;
import ch.talterio.jastine.Application;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.persistence.records.RecordController;
import ch.talterio.jastine.pub.ModuleRegistry;
import ch.talterio.jastine.pub.startpanel.Gui;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.startpanel.TaxReportPrinter;
import ch.talterio.jastine.pub.vs.nat.dialogs.PrintDialog;
import ch.talterio.jastine.pub.vs.nat.steps.UploadExchangeTest;
import ch.talterio.jfw.Framework;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileTax: the barcode XML of a return vs.nat printed (its PDF417 symbols joined, the head line off), through the
 * framework's barcode reader (006 pdftax/JstPdfTax with the definition F/N/AbxBarcodeDefinition.xml) into program
 * 003's tax model, out as a tax file of the program (encrypted, named after the taxpayer), which the program opens
 * again (RecordController, as Start does) with the printed values: both persons (the spouse's occupation and 2nd
 * pillar answer), a child's row, a security's row, a property's and an estate's row and the private note. Runs under Xvfb.
 */
public class BarcodeTaxFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printedBarcodeBecomesTaxFileTheProgramOpens() throws Exception {
		// The program starts with its home in the temporary folder, which is removed after the
		// test.
		Gui.start(tmp.newFolder("home"));
		// The record is built and installed on the event thread, where Swing state belongs.
		SwingUtilities.invokeAndWait(() -> {
			AppContext record = Start.getInstance().createRecordCopy();
			record.setFile(new File(tmp.getRoot(), "bonvin.vstax19"));
			ModelNode statics = (ModelNode) record.getModel().getChild("StaticElements");
			statics.getElement("MDT_CSteuerpflNr").setValue("125.001.152.10");
			statics.getElement("MDT_CName").setValue("Bonvin");
			statics.getElement("MDT_CVorname").setValue("Luc");
			statics.getElement("MDT_DGeburtsdatum").setValue("14.02.1975");
			statics.getElement("MDT_CNameEhep").setValue("Bonvin");
			statics.getElement("MDT_CVornameEhep").setValue("Marie");
			statics.getElement("MDT_CPrivateNotiz").setValue("Belege der Bank nachreichen");
			// The accented values (Léa, Nestlé) check that non-ASCII text survives the barcode
			// bytes.
			row(statics, "HA1_TblKinder").getElement("HA1_ColCKindVorname").setValue("Léa");
			row(statics, "WV0_TblWertschriften").getElement("WV0_ColCBezeichnung").setValue("Nestlé SA Namen");
			statics.getElement("HA1_CHauptberufEhep").setValue("Lehrer/in");
			statics.getElement("MDT_BMitSaeule2Ehep").setValue(Double.valueOf(1));
			// Number and name of a cell pair are set separately and checked later under their own
			// names.
			row(statics, "LA1_TblLiegenschaften").getElement("LA1_ColNGemeinde").setValue(Double.valueOf(6266));
			row(statics, "LA1_TblLiegenschaften").getElement("LA1_ColCGemeinde").setValue("Sion");
			row(statics, "UE1_TblUnverteilteErbschaften").getElement("UE1_ColCKanton").setValue("VS");
			row(statics, "UE1_TblUnverteilteErbschaften").getElement("UE1_ColNKanton").setValue(Double.valueOf(23));
			Start.getInstance().setRecord(record);
			ch.talterio.jastine.pub.startpanel.ProfileSettings.getInstance().showFirstPage();
		});
		// The path is taken before printing, so the wait below knows which file to look for.
		File pdf = TaxReportPrinter.getPrintedPdfPath();
		Gui.choose(PrintAction.class);
		// A "VSTax" message box comes first; "Nein" leads on to the print dialog.
		Gui.click(Gui.waitFor("VSTax"), "Nein");
		Gui.click(Gui.waitFor(PrintDialog.class), "OK");
		assertTrue(Gui.waitForFile(pdf));
		// waitForFile only shows that the file exists; the symbols are read after printing has
		// ended.
		Gui.waitForPrint();
		String codes = UploadExchangeTest.symbols(pdf);
		File out = tmp.newFolder("output");

		// Drops the first line (the head line). Without a newline, indexOf gives -1 and +1 keeps
		// the whole string. ISO-8859-1 maps each char to one byte, so é stays 0xE9.
		new FileTax().saveToFile(codes.substring(codes.indexOf('\n') + 1).getBytes(StandardCharsets.ISO_8859_1), out.getPath());

		File[] files = out.listFiles();
		assertEquals(1, files.length);
		// Taxpayer number, surname and first name joined by "_", with the program's file
		// extension.
		assertEquals("125.001.152.10_Bonvin_Luc.vstax19", files[0].getName());
		new FileTax(); // the program again (saveToFile ends the framework)
		try {
			AppContext opened = new AppContext(files[0], false);
			assertTrue(new RecordController().load(opened));
			ModelNode statics = (ModelNode) opened.getModel().getChild("StaticElements");
			assertEquals("Marie", statics.getElement("MDT_CVornameEhep").getStringValue());
			assertEquals("Léa", row(statics, "HA1_TblKinder").getElement("HA1_ColCKindVorname").getStringValue());
			assertEquals("Nestlé SA Namen", row(statics, "WV0_TblWertschriften").getElement("WV0_ColCBezeichnung").getStringValue());
			assertEquals("Belege der Bank nachreichen", statics.getElement("MDT_CPrivateNotiz").getStringValue());
			assertEquals("Lehrer/in", statics.getElement("HA1_CHauptberufEhep").getStringValue());
			// Delta 0: the answer must come back exactly as 1.
			assertEquals(1, statics.getElement("MDT_BMitSaeule2Ehep").getDoubleValue(), 0);
			// each cell of a row under its own name: the property's municipality number and name, the estate's canton
			assertEquals(6266, row(statics, "LA1_TblLiegenschaften").getElement("LA1_ColNGemeinde").getDoubleValue(), 0);
			assertEquals("Sion", row(statics, "LA1_TblLiegenschaften").getElement("LA1_ColCGemeinde").getStringValue());
			assertEquals("VS", row(statics, "UE1_TblUnverteilteErbschaften").getElement("UE1_ColCKanton").getStringValue());
			assertEquals(23, row(statics, "UE1_TblUnverteilteErbschaften").getElement("UE1_ColNKanton").getDoubleValue(), 0);
			// the barcode's date keeps its month (the populater's internal form has a 0-based month)
			assertEquals("14.02.1975", statics.getElement("MDT_DGeburtsdatum").getStringValue());
		} finally {
			// FileTax's own end of a run
			Engine.unInitialize();
			// Runs even when an assertion above fails, so the program's state is always ended.
			Start.resetInstance();
			ModuleRegistry.clear();
			Application.getInstance().destruct();
			Framework.instance.shutdown();
		}
	}

	/** The first row of the table (made when the table has none). */
	private static ModelNode row(ModelNode statics, String table) {
		ComponentBuilder rows = (ComponentBuilder) statics.getElement(table);
		// Both setting and reading go through here, so each side works on row 0.
		rows.setRowCount(1);
		return (ModelNode) rows.getRowAt(0);
	}
}

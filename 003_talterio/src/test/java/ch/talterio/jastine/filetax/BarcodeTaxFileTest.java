package ch.talterio.jastine.filetax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.engine.Engine;
import ch.talterio.jastine.Application;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.persistence.records.RecordController;
import ch.talterio.jastine.pub.ModuleRegistry;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.Framework;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileTax: barcode XML in, through the framework's barcode reader (006 pdftax/JstPdfTax) into
 * program 003's tax model, out as a tax file of the program (encrypted, named after the taxpayer),
 * which the program opens again (RecordController, as Start does) with the barcode's values.
 */
public class BarcodeTaxFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String BARCODE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Steuererklaerung>"
			+ "<Steuerjahr>2019</Steuerjahr><Art>0</Art><Steuerpflichtiger><SteuerpflNr>125.001.152.10</SteuerpflNr>"
			+ "<Name>Muster</Name><Vorname>Anna</Vorname><Geburtsdatum>05.03.1980</Geburtsdatum><Ort>Sion</Ort><Unbekannt>x</Unbekannt></Steuerpflichtiger>"
			+ "</Steuererklaerung>";

	@Test
	public void barcodeBecomesTaxFileTheProgramOpens() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		File out = tmp.newFolder("output");

		new FileTax().saveToFile(BARCODE.getBytes(StandardCharsets.UTF_8), out.getPath());

		File[] files = out.listFiles();
		assertEquals(1, files.length);
		assertEquals("125.001.152.10_Muster_Anna.vstax19", files[0].getName());
		new FileTax(); // the program again (saveToFile ends the framework)
		try {
			AppContext opened = new AppContext(files[0], false);
			assertTrue(new RecordController().load(opened));
			assertEquals("Muster", opened.getModel().getValue("MDT_CName"));
			assertEquals("125.001.152.10", opened.getModel().getValue("MDT_CSteuerpflNr"));
			assertEquals("Sion", opened.getModel().getValue("MDT_COrt"));
			assertEquals(2019, ((Number) opened.getModel().getValue("MDT_NSteuerJahr")).intValue());
			// the barcode's date keeps its month (the populater's internal form has a 0-based month)
			assertEquals("05.03.1980", opened.getModel().getChild("StaticElements").getElement("MDT_DGeburtsdatum").getStringValue());
		} finally {
			// FileTax's own end of a run
			Engine.unInitialize();
			Start.resetInstance();
			ModuleRegistry.clear();
			Application.getInstance().destruct();
			Framework.instance.shutdown();
		}
	}
}

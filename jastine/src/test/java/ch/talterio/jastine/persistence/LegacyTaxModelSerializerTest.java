package ch.talterio.jastine.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.model.DataTaxModel;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.model.TextField;
import ch.talterio.jfw.JfwApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The StE tax data serializer writes a model's fields and table rows and reads them
 * into a new model through the model's serializer view (taxmodel.*: rows by id).
 */
public class LegacyTaxModelSerializerTest {

	/** A model of the data beside this test (daten/model.properties) as gr.jur's year and canton. */
	public static class Model extends DataTaxModel {
		@Override
		public void initialize() {
			// super.initialize runs first; the year and canton are set after it, and the
			// serializer writes them into the document.
			super.initialize();
			setYear(2021);
			setCountryCode("GR");
		}

		TextField name() {
			return (TextField) findElement("LI|LI_CName");
		}

		DecimalField amount() {
			return (DecimalField) findElement("LI|LI_NBetrag");
		}

		RecordTable lines() {
			return (RecordTable) findElement("LI|LI_TblZeilen");
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAndReadsFieldsAndTableRows() throws Exception {
		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], LegacyTaxModelSerializerTest.class, "Test", null, tmp.newFolder().getPath(),
					null, null, null, false);
		}
		Model saved = new Model();
		saved.name().applyValue("Muster AG");
		saved.amount().applyValue(Double.valueOf(1250));
		// Three rows; only index 0 and 2 get text, so the row between stays empty.
		for (int i = 0; i < 3; i++) {
			saved.lines().appendRowLogged();
		}
		saved.lines().getRowAt(0).setCellValue("LI_ColCText", "erste");
		saved.lines().getRowAt(2).setCellValue("LI_ColCText", "dritte");

		LegacyTaxModelSerializer serializer = new LegacyTaxModelSerializer();
		Document doc = serializer.serialize(saved);
		assertEquals("GR", serializer.readCanton(doc));
		// Read back from the document, and equal to what initialize set.
		assertEquals(2021, serializer.readTaxYear(doc));

		Model loaded = new Model();
		serializer.deserialize(doc, loaded);
		assertEquals("Muster AG", loaded.name().getStringValue());
		// Delta 0: the amount must come back exactly.
		assertEquals(1250.0, loaded.amount().getNumericValue(), 0.0);
		// The empty row is written too, so all three come back.
		assertEquals(3, loaded.lines().getRowCount());
		assertEquals("erste", loaded.lines().getRowAt(0).getCellText("LI_ColCText"));
		// the table gets its row count first, so the empty row between keeps its place and its id
		assertTrue(loaded.lines().getRowAt(1).isEmpty());
		// The row at index 1 carries id "2" after loading.
		assertEquals("2", loaded.lines().getRowAt(1).getId());
		// The children map is keyed by id and holds that same row.
		assertEquals(loaded.lines().getRowAt(1), loaded.lines().getChildren().get("2"));
		assertEquals("dritte", loaded.lines().getRowAt(2).getCellText("LI_ColCText"));
	}
}

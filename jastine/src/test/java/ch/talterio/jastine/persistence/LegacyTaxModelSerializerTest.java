package ch.talterio.jastine.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.model.AbstractTaxModelXml;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.DefaultFormModel;
import ch.talterio.jastine.model.Element;
import ch.talterio.jastine.model.Element2;
import ch.talterio.jastine.model.FormRoot;
import ch.talterio.jastine.model.JstAbstractTaxElement;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.model.TextField;
import ch.talterio.jfw.JfwApplication;

import java.util.Observable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Issue 6 (010): the StE tax data serializer writes a model's fields and table rows and reads them
 * into a new model through the model's serializer view (taxmodel.*: rows by id).
 */
public class LegacyTaxModelSerializerTest {

	static class Group extends JstAbstractTaxElement implements Element {
		Group(Element2 parent, String key) {
			super(parent, key);
		}

		public void reset() {
		}

		public void update(Observable o, Object arg) {
		}
	}

	/** A text cell of a table row. */
	static class Cell extends TextField implements Element, ch.talterio.jastine.model.CellValue {
		Cell(Element2 row, String name) {
			super(row.getFormRoot(), row, name);
		}
	}

	static class Line extends Group implements Row {
		boolean selected;

		Line(Element2 table, String name) {
			super(table, name);
			new Cell(this, "Text");
		}

		/** The row's position in its table. */
		@Override
		public int getIndex() {
			return ((RecordTable) getParent()).indexOfRow(this);
		}

		public boolean isEmpty() {
			return isChildNull("Text");
		}

		public void initialize() {
		}

		public void refreshIfEnabled() {
		}

		public void destroy() {
			dispose();
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	static class Lines extends RecordTable {
		Lines(FormRoot root, Element parent, String name) {
			super(root, parent, name);
		}

		protected Row createRowNamed(String name) {
			return new Line(this, name);
		}
	}

	public static class Model extends AbstractTaxModelXml implements FormRoot {
		TextField name;
		DecimalField amount;
		Lines lines;

		@Override
		public void initialize() {
			setOwner(new DefaultFormModel());
			setYear(2021);
			setCountryCode("GR");
			name = new TextField(this, this, "Name");
			amount = new DecimalField(this, this, "Betrag");
			lines = new Lines(this, new Group(this, "Liste"), "Zeilen");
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
		saved.name.applyValue("Muster AG");
		saved.amount.applyValue(Double.valueOf(1250));
		for (int i = 0; i < 3; i++) {
			saved.lines.appendRowLogged();
		}
		saved.lines.getRowAt(0).setCellValue("Text", "erste");
		saved.lines.getRowAt(2).setCellValue("Text", "dritte");

		LegacyTaxModelSerializer serializer = new LegacyTaxModelSerializer();
		Document doc = serializer.serialize(saved);
		assertEquals("GR", serializer.readCanton(doc));
		assertEquals(2021, serializer.readTaxYear(doc));

		Model loaded = new Model();
		serializer.deserialize(doc, loaded);
		assertEquals("Muster AG", loaded.name.getStringValue());
		assertEquals(1250.0, loaded.amount.getNumericValue(), 0.0);
		assertEquals(3, loaded.lines.getRowCount());
		assertEquals("erste", loaded.lines.getRowAt(0).getCellText("Text"));
		// the table gets its row count first, so the empty row between keeps its place and its id
		assertTrue(loaded.lines.getRowAt(1).isEmpty());
		assertEquals("2", loaded.lines.getRowAt(1).getId());
		assertEquals(loaded.lines.getRowAt(1), loaded.lines.getChildren().get("2"));
		assertEquals("dritte", loaded.lines.getRowAt(2).getCellText("Text"));
	}
}

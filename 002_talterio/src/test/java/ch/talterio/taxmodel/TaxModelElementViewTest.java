/*
 * Builds the model through TaxManager after registering TaxModel with ModelSetup, and registration
 * must come before createTaxModel. The model is then used as an ElementContainer: values are set
 * by group, by path and as a date, and read back by field name. A calculation reset is watched
 * through a document listener, and the model is written as XML and read into a second model
 * created the same way.
 */
package ch.talterio.taxmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jastine.pub.ModelSetup;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.jfw.ui.DocumentChangeListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Program 002 holds its model as an ElementContainer: the model TaxManager creates for 002's model
 * class is read and changed through that view, calculated with the document listeners told, and
 * saved and read as XML.
 */
public class TaxModelElementViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void modelFromTaxManagerIsReadAndChangedThroughElementView() throws Exception {
		// thisApp is static and may already be set by another test in the same run; in that case
		// no second application is created.
		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], TaxModelElementViewTest.class, "Test", null, tmp.newFolder().getPath(), null,
					null, null, false);
		}
		ModelSetup.register(TaxModel.class);
		ElementContainer model = (ElementContainer) TaxManager.getInstance().createTaxModel();
		assertEquals(TaxModel.TAX_YEAR, model.getTaxYear());

		ContainerElement statics = model.getGroup("StaticElements");
		statics.getField("MDT_CRegNr").setValue("CHE-101.202.303");
		((FieldElement) model.getElement("StaticElements|MDT_NArt")).setValue(Double.valueOf(2), false);
		assertTrue(((FieldElement) statics.getChild("MDT_NArt")).isValid());
		statics.setDate("MDT_DGruendung", new DateValue(2001, 2, 15));
		// A field that was never set reads as null.
		assertNull(model.getValue("MDT_CName"));
		assertEquals("CHE-101.202.303", model.getValue("MDT_CRegNr"));
		assertEquals(2L, statics.getChild("MDT_NArt").getLongValue());

		// told[0] counts start notices and told[1] counts finish notices.
		final int[] told = new int[2];
		model.addDocumentListener(new DocumentChangeListener() {
			public void onStartUpdatingSubtree() {
				told[0]++;
			}

			public void onFinishedUpdatingSubtree() {
				told[1]++;
			}
		});
		// One reset must give exactly one start and one finish notice, so repeated notices fail
		// the test.
		model.resetCalculation();
		assertEquals(1, told[0]);
		assertEquals(1, told[1]);

		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		model.writeXml(xml);
		assertTrue(xml.toString("UTF-8").contains("CHE-101.202.303"));

		// A second model is created the same way, so the values asserted below can only have come
		// through the XML.
		ElementContainer read = (ElementContainer) TaxManager.getInstance().createTaxModel();
		read.readXml(new ByteArrayInputStream(xml.toByteArray()));
		assertEquals("CHE-101.202.303", read.getValue("MDT_CRegNr"));
		assertEquals(2.0, read.getElement("StaticElements").getElement("MDT_NArt").getNumber(), 0.0);
		DateValue founded = read.getChild("StaticElements").getDateValue("MDT_DGruendung");
		// Only the year and the day of the read date are compared.
		assertEquals(2001, founded.get(java.util.Calendar.YEAR));
		assertEquals(15, founded.get(java.util.Calendar.DAY_OF_MONTH));
	}
}

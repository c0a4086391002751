/*
 * Reads a small mask page description through MaskFactory and checks that its header, field list
 * and table come back as typed elements, in the order they appear in the XML and with their
 * values.
 */
package ch.talterio.jastine.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import ch.talterio.jastine.mask.description.JstAbstractMaskPageElementListDescription.FormComponent;
import ch.talterio.jastine.mask.description.JstAbstractMaskPageElementListDescription.PageElement;
import ch.talterio.jastine.mask.description.JstMaskHeaderDescription;
import ch.talterio.jastine.mask.description.JstMaskPageDescription;
import ch.talterio.jastine.mask.description.JstMaskPageElementListDescription;
import ch.talterio.jastine.mask.description.JstMaskTableDescription;

/** A form without page class gets its mask page from an XML description; its blocks keep their order and kind. */
public class MaskDescriptionTest {

	@Test
	public void readsBlocksInPageOrder() throws Exception {
		// The description holds three blocks in this order: a header with German default text, a
		// page element list holding one text field, and an editable table with one right-aligned
		// column.
		String xml = "<maskPageDescription>"
				+ "<header><taxModelPath>.|Titel</taxModelPath><defaultText><de>Liegenschaften</de></defaultText></header>"
				+ "<pageElementList><pageElement><newLine>true</newLine><formComponent><type>TEXTFIELD</type>"
				+ "<taxElementPath>.|Ort</taxElementPath><minimumWidth>120</minimumWidth></formComponent></pageElement>"
				+ "</pageElementList>"
				+ "<table><taxTablePath>.|Liste</taxTablePath><editable>true</editable>"
				+ "<column><taxModelName>Wert</taxModelName><align>RIGHT</align></column></table>"
				+ "</maskPageDescription>";
		JstMaskPageDescription page = MaskFactory.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		// The element list keeps document order, so indexes 0, 1 and 2 are the header, the field
		// list and the table.
		assertEquals(3, page.getMaskElements().size());
		JstMaskHeaderDescription header = (JstMaskHeaderDescription) page.getMaskElements().get(0);
		assertEquals("Liegenschaften", header.getDefaultText().getDe());

		PageElement element = ((JstMaskPageElementListDescription) page.getMaskElements().get(1)).getElements().get(0);
		assertTrue(element.isNewLine());
		FormComponent field = element.getFormComponents().get(0);
		assertEquals("TEXTFIELD", field.getType());
		assertEquals(Integer.valueOf(120), field.getMinimumWidth());
		// Elements missing from the XML come back as null rather than false, as isEditable shows
		// here for the field and getShowScroolbar shows below for the table.
		assertNull("not given: editable as the layout decides", field.isEditable());

		JstMaskTableDescription table = (JstMaskTableDescription) page.getMaskElements().get(2);
		assertTrue(table.getEditable());
		assertNull("no scroll bar setting: shown", table.getShowScroolbar());
		assertEquals("RIGHT", table.getColumnsToShow().get(0).getAlign());
	}
}

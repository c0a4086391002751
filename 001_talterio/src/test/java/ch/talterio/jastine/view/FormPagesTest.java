package ch.talterio.jastine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ch.talterio.jastine.test.Screen.cell;
import static ch.talterio.jastine.test.Screen.fields;

import ch.talterio.jastine.Controller;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.pub.gr.nat.Start;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * gr.nat's forms on the framework's pages (model data daten/model.properties): a new return shows
 * the pages of HA with their fields; a value typed into a field of the table on page 4 is stored,
 * a row appended to the table gets its cells on the page, and the value is shown again when the
 * page is opened anew.
 */
public class FormPagesTest {

	@Test
	public void newReturnShowsPagesFieldsAndTable() throws Exception {
		Start.start(new String[0], null, null);
		SwingUtilities.invokeAndWait(() -> {
			// the start guidelines
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isVisible()) {
					w.dispose();
				}
			}
			Start.getInstance().setCurrentForm(Start.getInstance().createForm());
			Controller.getInstance().setCurrentPage("HA", 1);
		});
		// The empty task lets the events queued by the page change run before the asserts read the
		// page.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("HA", TaxManager.getInstance().getCurrentFormPage().getForm().getForm().getName());
		// Compared by identity: the first field must be bound to the MDT_CName element itself.
		assertTrue(fields().get(0).getPageSettings() == Controller.getInstance().getMainSection().getElement("MDT_CName"));
		SwingUtilities.invokeAndWait(() -> {
			// a date typed is stored and shown again as typed
			FormField birth = fields().get(5);
			((FormTextField) birth.getOwner()).setText("05.01.1980");
			// The value is stored only if the commit accepts the input. reset() then reloads the
			// text from the stored value.
			assertTrue(birth.tryCommit());
			birth.reset();
			assertEquals("05.01.1980", ((FormTextField) birth.getOwner()).getText());
		});

		SwingUtilities.invokeAndWait(() -> Controller.getInstance().setCurrentPage("HA", 4));
		SwingUtilities.invokeAndWait(() -> { });
		RecordTable table = (RecordTable) Controller.getInstance().getDocument().getElement("HA").getElement("HA4_TblVerluste");
		SwingUtilities.invokeAndWait(() -> {
			// typed into the cell: the field commits its input when the focus leaves it
			FormField year = cell(table, "HA4_ColNAnschJahr");
			((FormTextField) year.getOwner()).setText("500");
			assertTrue(year.tryCommit());
			// a row appended (the append row action's table operation): the page follows its table
			table.appendRowLogged();
		});
		// Flushed twice, because events run by the first flush can queue more for the rebuilt
		// page.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		// Two rows: the one the value was typed into and the one just appended.
		assertEquals(2, table.getRowCount());
		assertEquals(500, (int) table.getRowAt(0).getElement("HA4_ColNAnschJahr").getNumber());
		// the field HA4_NVermoegen and two cells a row
		assertEquals(1 + 2 * 2, fields().size());

		// Leaving the page and opening it again rebuilds its fields, so the text below comes from
		// the stored value.
		SwingUtilities.invokeAndWait(() -> Controller.getInstance().setCurrentPage("HA", 1));
		SwingUtilities.invokeAndWait(() -> Controller.getInstance().setCurrentPage("HA", 4));
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("500", ((FormTextField) cell(table, "HA4_ColNAnschJahr").getOwner()).getText());
	}
}

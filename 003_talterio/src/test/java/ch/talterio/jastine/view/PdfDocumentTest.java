package ch.talterio.jastine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ch.talterio.jastine.test.Screen.cell;
import static ch.talterio.jastine.test.Screen.fields;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.navigation.NavigationTarget;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.history.NavigationHistory;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * vs.nat's forms on the framework's pages (model data daten/model.properties, PdfDocument): the
 * main form HA shows its fields and the table of children; a value typed into a cell is stored, a
 * row appended gets its cells; the pages shown fill the history, so going back and forth returns
 * to HA, which shows the value again.
 */
public class PdfDocumentTest {

	@Test
	public void pagesFieldsTableAndHistory() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());
		Start.main(new String[] { "noupdatecheck" });
		// Waits up to 100 × 100 ms = 10 s for the main window. The test goes on even if it is
		// still hidden.
		for (int i = 0; i < 100 && !Start.getInstance().getWindow().isShowing(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			ch.talterio.jastine.data.record.AppContext record = Start.getInstance().createRecordCopy();
			record.setFile(new File(System.getProperty("user.home"), "pages.vstax19"));
			Start.getInstance().setRecord(record);
			show("HA");
		});
		// An empty task on the event thread runs only after the events queued by the block before
		// it, so the page is built before the table is read.
		SwingUtilities.invokeAndWait(() -> { });
		RecordTable children = (RecordTable) AppContext.getInstance().getStaticElements().getElement("HA1_TblKinder");
		SwingUtilities.invokeAndWait(() -> {
			FormField name = cell(children, "HA1_ColCKindName");
			((FormTextField) name.getOwner()).setText("Muster");
			// Only a successful commit stores the typed text in the model, which the assertion
			// below reads.
			assertTrue(name.tryCommit());
			children.appendRowLogged();
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("Muster", children.getRowAt(0).getElement("HA1_ColCKindName").getText());
		// Rows are one existing row plus the one appended.
		assertEquals(2, children.getRowCount());
		assertTrue(fields().contains(cell(children, "HA1_ColCKindName")));

		SwingUtilities.invokeAndWait(() -> show("PN"));
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("PN", TaxManager.getInstance().getCurrentFormPage().getForm().getForm().getName());
		// Each page shown goes into the history, so going from HA to PN leaves a step back.
		assertTrue(NavigationHistory.getInstance().canGoBack());
		SwingUtilities.invokeAndWait(() -> NavigationHistory.getInstance().goBack());
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("HA", TaxManager.getInstance().getCurrentFormPage().getForm().getForm().getName());
		// Read from the field on the page, so this checks that HA shows the value again and not
		// only that the model keeps it.
		assertEquals("Muster", ((FormTextField) cell(children, "HA1_ColCKindName").getOwner()).getText());
		SwingUtilities.invokeAndWait(() -> NavigationHistory.getInstance().goForward());
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("PN", TaxManager.getInstance().getCurrentFormPage().getForm().getForm().getName());
	}

	/** Shows the first page of the form, as the Forms menu does. */
	private static void show(String code) {
		AppContext.getInstance().getNavigator().navigate(null, new NavigationTarget(1, code, 1));
	}
}

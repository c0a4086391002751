package ch.talterio.taxmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ch.talterio.jastine.test.Screen.cell;
import static ch.talterio.jastine.test.Screen.fields;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * gr.jur's forms on the framework's pages (model data daten/model.properties, FormPage): the
 * Forms menu and the form tree list the navigation sequence of a new return; a value typed into
 * the cell of the table on page 1 of HB is stored, a row appended to the table gets its cells on the
 * page, and the value is shown again when the page is opened anew.
 */
public class FormPageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void formsMenuPagesFieldsAndTable() throws Exception {
		Gui.start(tmp.newFolder("home"));
		List<String> menu = new ArrayList<String>();
		List<String> tree = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			// The menu and the tree are read after a new return is made current, as they list that
			// return's sequence.
			Start.getInstance().setCurrentDocument(Start.getInstance().createNewDocument());
			javax.swing.JMenu forms = Start.getInstance().getFormsMenu();
			for (int i = 0; i < forms.getItemCount(); i++) {
				menu.add(forms.getItem(i).getText());
			}
			javax.swing.JTree formTree = ch.talterio.jastine.gui.tree.FormTree.getInstance();
			for (int i = 0; i < formTree.getRowCount(); i++) {
				// Each row is compared by its text, so the tree's labels must equal the menu's
				// item texts.
				tree.add(String.valueOf(formTree.getPathForRow(i).getLastPathComponent()));
			}
			AppContext.getInstance().getNavigator().navigate(null, new Target(1, "HB", 1));
		});
		assertEquals("[FR, HA, PN, SB, VV]", menu.toString());
		assertEquals(menu, tree);
		// Waits for the events queued by the navigation before the page code is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("HB", AppContext.getInstance().getCurrentPageCode());

		RecordTable table = (RecordTable) AppContext.getInstance().getStaticElements().getElement("HB1_TblGeschaeftsbetriebe");
		SwingUtilities.invokeAndWait(() -> {
			FormField place = cell(table, "HB1_ColCStandort");
			((FormTextField) place.getOwner()).setText("Chur");
			// True once the cell's text is taken into the model.
			assertTrue(place.tryCommit());
			// Appended after the commit, so the first row keeps "Chur" and a second row gets its
			// cells.
			table.appendRowLogged();
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("Chur", table.getRowAt(0).getElement("HB1_ColCStandort").getText());
		// the head fields (firm, register number) and four cells a row
		assertEquals(2 + 2 * 4, fields().size());

		// Leaving for HA and coming back makes HB's page anew, so the text must come from the
		// model, not from the old field.
		SwingUtilities.invokeAndWait(() -> AppContext.getInstance().getNavigator().navigate(null, new Target(1, "HA", 1)));
		SwingUtilities.invokeAndWait(() -> AppContext.getInstance().getNavigator().navigate(null, new Target(1, "HB", 1)));
		SwingUtilities.invokeAndWait(() -> { });
		// The cell is looked up again, as the page was made anew.
		assertEquals("Chur", ((FormTextField) cell(table, "HB1_ColCStandort").getOwner()).getText());
	}
}

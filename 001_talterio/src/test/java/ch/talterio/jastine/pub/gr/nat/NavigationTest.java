package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.Controller;
import ch.talterio.jastine.persistence.files.TaxReturn;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 5, 6, 8 on a new return, through the main window's menus and toolbar: pages, forms and
 * the history; table rows; the representation, note and calculation forms.
 */
public class NavigationTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void newReturn() throws Exception {
		Gui.start(tmp.newFolder("home"));
		TaxReturn form = Start.getInstance().createForm();
		SwingUtilities.invokeAndWait(() -> {
			Start.getInstance().setCurrentForm(form);
			Controller.getInstance().setCurrentPage("HA", 1);
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static String shown() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
		String t = Start.getInstance().getMainFrame().getTitle();
		return t.substring(t.lastIndexOf(" - ") + 3);
	}

	/** Job 5: page menu items, next/previous, forms, the history back and forward. */
	@Test
	public void pagesFormsAndHistory() throws Exception {
		Gui.menu("Ansicht", "Seite 2");
		assertEquals("HA Seite 2", shown());
		Gui.menu("Bearbeiten", "Nächste Seite");
		assertEquals("HA Seite 3", shown());
		Gui.menu("Ansicht", "Zurück");
		assertEquals("HA Seite 2", shown());
		Gui.menu("Formulare", "BA");
		assertEquals("BA Seite 1", shown());
		Gui.menu("Formulare", "LA");
		assertEquals("LA Seite 1", shown());
		Gui.menu("Bearbeiten", "Verlauf zurück");
		assertEquals("BA Seite 1", shown());
		Gui.menu("Bearbeiten", "Verlauf vorwärts");
		assertEquals("LA Seite 1", shown());
		// on a later page of a form the history steps back page by page first
		Gui.menu("Bearbeiten", "Verlauf zurück");
		Gui.menu("Bearbeiten", "Verlauf zurück");
		assertEquals("HA Seite 2", shown());
		Gui.menu("Bearbeiten", "Verlauf zurück");
		assertEquals("HA Seite 1", shown());
	}
}

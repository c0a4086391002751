package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.TakeOverAction;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.persistence.file.DefaultFileSaver;
import ch.talterio.jastine.persistence.files.TaxReturn;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Extras > Übernehmen, and "Weitere übernehmen" of Datei > Import's takeover dialog, take last year's return (a softaxn20 file of tax year 2020) over
 * as a new return of 2021, with its values and its dates moved on by one year; afterwards the menus
 * work again and the status bar names the taxpayer.
 */
public class TakeOverTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lastYearsReturnIsTakenOverAsANewReturn() throws Exception {
		Gui.start(tmp.newFolder("home"));
		// last year's return, written by the program's file saver with the model's year 2020
		TaxReturn last = Start.getInstance().createForm();
		last.getDocument().setYear(2020);
		ModelNode statics = last.getDocument().getElement("StaticElements");
		statics.getElement("MDT_CName").setValue("Vorjahr");
		// as last year's personal data leave it: the name the status bar shows
		statics.getElement("MDT_CTaxDisplayName").setValue("Vorjahr Hans");
		statics.getElement("MDT_COrt").setValue("Chur");
		statics.getElement("MDT_DSteuerpflichtVon").setValue("01.01.2020");
		File file = new File(tmp.getRoot(), "Vorjahr.softaxn20");
		last.setFile(file);
		new DefaultFileSaver().save(last, null);

		// a return is open (Neu, its personal data left), then Extras > Übernehmen
		Gui.choose(ch.talterio.actions.NewFormAction.class);
		Gui.click(Gui.waitFor(ch.talterio.jastine.pub.gr.nat.dialogs.PersonCategoryDialog.class), "OK");
		Gui.click(Gui.waitFor(ch.talterio.jastine.pub.gr.nat.dialogs.ConfirmableDialog.class), "Abbrechen");
		Thread.sleep(1000);
		Gui.choose(TakeOverAction.class);
		Gui.chooseFiles(file);
		TaxReturn first = takenOver(null);
		// Datei > Import (the return taken over is not kept), Vorjahresdaten übernehmen: "Weitere übernehmen" chooses
		// the file as Extras > Übernehmen does
		Gui.menu("Datei", "Import");
		Gui.click(Gui.waitFor(ch.talterio.jfw.JfwApplication.thisApp.getApplicationTitle()), "Nein");
		Gui.click(Gui.waitFor(ch.talterio.jastine.pub.gr.start.StartDialog.class), "Vorjahresdaten übernehmen");
		Gui.click(Gui.waitFor(ch.talterio.jastine.startpanel.MigrationStartDialog.class), "Weitere übernehmen");
		Gui.chooseFiles(file);
		TaxReturn taken = takenOver(first);
		Gui.closeDialogs();
		SwingUtilities.invokeAndWait(() -> { });
		for (Class<?> action : new Class<?>[] {ch.talterio.actions.NewFormAction.class, ch.talterio.actions.OpenAction.class,
				ch.talterio.actions.ExitAction.class, ch.talterio.actions.OptionsAction.class, ch.talterio.actions.ManualAction.class}) {
			assertTrue(action.getSimpleName() + " after the takeover",
					((javax.swing.Action) ch.talterio.jfw.action.ActionRegistry.get(action)).isEnabled());
		}
		assertEquals("Vorjahr Hans, Chur, HA", Gui.collect(Start.getInstance().getStatusBar(), javax.swing.JLabel.class).get(0).getText());
		statics = taken.getDocument().getElement("StaticElements");
		assertTrue(taken.isNew());
		assertEquals(2021, taken.getDocument().getTaxYear());
		assertEquals("Vorjahr", statics.getElement("MDT_CName").getText());
		assertEquals("01.01.2021", statics.getElement("MDT_DSteuerpflichtVon").getFormattedText());
		assertTrue(statics.getElement("MDT_BAusTestMigration").getBoolean());
	}

	/** The return shown once last year's is taken over (another than the one before). */
	private static TaxReturn takenOver(TaxReturn before) throws InterruptedException {
		TaxReturn taken = null;
		for (int i = 0; i < 200 && (taken == null || taken == before || !"Vorjahr".equals(
				taken.getDocument().getElement("StaticElements").getElement("MDT_CName").getText())); i++) {
			Thread.sleep(100);
			taken = Start.getInstance().getCurrentForm();
		}
		return taken;
	}
}

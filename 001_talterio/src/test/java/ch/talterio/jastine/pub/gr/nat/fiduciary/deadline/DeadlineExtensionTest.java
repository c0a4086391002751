package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ch.talterio.actions.DeadlineExtensionBatchAction;
import ch.talterio.jastine.pub.gr.nat.Gui;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.DeadlineExtensionPanel;
import ch.talterio.jfw.gui.InputField;

import java.io.File;
import java.io.FileWriter;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Extras > Fristerstreckung Sammel (a fiduciary's settings) asks for the contact, then
 * takes two clients' returns into the batch. The deadline set for all with "Apply To All" is kept
 * only within the rule's range (tomorrow up to 31 May two years after the tax period): 31.05.2023,
 * the last day for the period 2021, lies before today, so no row takes it and the request can't be
 * transmitted.
 */
public class DeadlineExtensionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void batchOfTwoClientsTakesOnlyADeadlineInTheRange() throws Exception {
		File home = tmp.newFolder("home");
		File settings = new File(home, ".Kanton GR/SofTax GR 2021 NP/SofTax GR 2021 NP.properties");
		settings.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(settings)) {
			w.write("fiduciary.enabled=true\n");
		}
		Gui.start(home);
		try {
			File muster = new File(tmp.getRoot(), "muster.softaxn21");
			File beispiel = new File(tmp.getRoot(), "beispiel.softaxn21");
			Gui.saveNewReturn(muster, "Muster", "901-000.00.004.567");
			Gui.saveNewReturn(beispiel, "Beispiel", "901-000.00.004.568");

			Gui.choose(DeadlineExtensionBatchAction.class);
			ContactDialog contact = Gui.waitFor(ContactDialog.class);
			assertNotNull(contact);
			SwingUtilities.invokeAndWait(() -> {
				List<InputField> fields = Gui.collect(contact, InputField.class);
				fields.get(1).setText("Treuhand");
				fields.get(5).setText("081 123 45 67");
				fields.get(6).setText("anna@treuhand.ch");
			});
			Gui.click(contact, "Weiter");
			DeadlineExtensionDialog batch = Gui.waitFor(DeadlineExtensionDialog.class);
			assertNotNull("the batch follows the contact", batch);
			Gui.click(batch, "Klienten hinzuf\u00fcgen");
			Gui.chooseFiles(muster, beispiel);
			for (int i = 0; i < 100 && Gui.collect(batch, DeadlineExtensionPanel.class).size() < 2; i++) {
				Thread.sleep(100);
			}
			List<DeadlineExtensionPanel> rows = Gui.collect(batch, DeadlineExtensionPanel.class);
			assertEquals(2, rows.size());

			SwingUtilities.invokeAndWait(() -> Gui.collect(batch, DeadlineDateField.class).stream()
					.filter(f -> f.getClass() == DeadlineDateField.class).findFirst().get()
					.setDate(new GregorianCalendar(2023, GregorianCalendar.MAY, 31).getTime()));
			Gui.click(batch, "F\u00fcr alle \u00fcbernehmen");
			SwingUtilities.invokeAndWait(() -> {
				// the button pressed (later, on the event thread) has done its work
			});
			for (DeadlineExtensionPanel row : rows) {
				assertNull(row.getDeadlineField().getDate());
			}
			assertFalse("no request without a deadline in the range",
					Gui.find(batch, AbstractButton.class, "\u00dcbermitteln").isEnabled());
		} finally {
			Gui.closeDialogs();
		}
	}
}

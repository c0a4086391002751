package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.DeadlineExtensionBatchAction;
import ch.talterio.jastine.pub.gr.nat.Gui;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.DeadlineExtensionPanel;
import ch.talterio.jastine.pub.gr.nat.serialize.SaveFileNamer;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.types.date.CalendarDate;
import ch.talterio.stubs.servers.DeadlineExtensionServer;

import java.io.File;
import java.io.FileWriter;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Extras > Fristerstreckung Sammel (a fiduciary's settings) asks for the contact, then
 * takes two clients' returns into the batch; the completed one is marked, and "Teil A erledigt"
 * unchecks it. The deadline set for all with "Für alle übernehmen" is
 * kept only within the rule's range (tomorrow up to 31 May two years after the tax period): for the
 * period 2021 no row takes 01.06.2023, all take 31.05.2023, and the request goes to the deadline
 * service, which stores it, and its receipt (Excel) is written into the save folder. The rule needs
 * a clock inside the filing season: this test runs in a JVM whose clock starts on 1 June 2022
 * (src/test/filing-season/bin/java, the module's surefire execution filing-season).
 */
public class DeadlineExtensionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void batchOfTwoClientsIsSentWithADeadlineInTheRange() throws Exception {
		// For the tax period 2021 the last allowed deadline is 31 May 2023, two years on.
		GregorianCalendar lastDay = new GregorianCalendar(2023, GregorianCalendar.MAY, 31);
		GregorianCalendar tomorrow = new GregorianCalendar();
		tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
		// Past that day no deadline can lie in the range, so the test is skipped rather than
		// failed.
		Assume.assumeTrue("the test's clock lies in the filing season of 2021", !tomorrow.after(lastDay));
		File home = tmp.newFolder("home");
		File store = tmp.newFolder("store");
		int port = Gui.freePort();
		// The settings are written before the program starts. They enable the fiduciary features
		// and point the deadline service at the local stub on the free port.
		File settings = new File(home, ".Kanton GR/SofTax GR 2021 NP/SofTax GR 2021 NP.properties");
		settings.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(settings)) {
			w.write("fiduciary.enabled=true\nesoftax.deadlineextension.url=http://127.0.0.1:" + port + DeadlineExtensionServer.PATH + "\n");
		}
		// Started before the GUI, so the configured address answers once the request is sent.
		Endpoint server = DeadlineExtensionServer.start(port, store);
		Gui.start(home);
		try {
			File muster = new File(tmp.getRoot(), "muster.softaxn21");
			File beispiel = new File(tmp.getRoot(), "beispiel.softaxn21");
			Gui.saveNewReturn(muster, "Muster", "901-000.00.004.567");
			Gui.saveNewReturn(beispiel, "Beispiel", "901-000.00.004.568");
			// Beispiel's return is completed (uploaded on 15 March): its completion date is in the file
			SwingUtilities.invokeAndWait(() -> new ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor(Start.getInstance()
					.getCurrentForm().getDocument()).put("MDT_DSterkAbgeschlossen", new CalendarDate(2022, GregorianCalendar.MARCH, 15)));
			assertTrue(Start.getInstance().save(Start.getInstance().getCurrentForm()));
			// Collected before the batch, so messages about the returns being taken in are
			// included.
			List<String> log = Gui.loggedMessages("DeadlineExtensionFileSniffer");
			File saveDir = new SaveFileNamer().getSaveDir();
			// mkdirs returning true shows the folder is new, so the receipt count below sees only
			// this run's files.
			assertTrue(saveDir.mkdirs());

			Gui.choose(DeadlineExtensionBatchAction.class);
			ContactDialog contact = Gui.waitFor(ContactDialog.class);
			assertNotNull(contact);
			SwingUtilities.invokeAndWait(() -> {
				// The fields are taken by position, so this depends on their order in the contact
				// dialog.
				List<InputField> fields = Gui.collect(contact, InputField.class);
				fields.get(1).setText("Treuhand");
				fields.get(5).setText("081 123 45 67");
				fields.get(6).setText("anna@treuhand.ch");
			});
			Gui.click(contact, "Weiter");
			DeadlineExtensionDialog batch = Gui.waitFor(DeadlineExtensionDialog.class);
			assertNotNull("the batch follows the contact", batch);
			// "Teil A erledigt" ticked before the clients come: the completed one comes unchecked
			Gui.click(batch, "Teil A erledigt");
			Gui.click(batch, "Klienten hinzuf\u00fcgen");
			Gui.chooseFiles(muster, beispiel);
			// Waits up to 100 × 100 ms, 10 s, for both clients' rows.
			for (int i = 0; i < 100 && Gui.collect(batch, DeadlineExtensionPanel.class).size() < 2; i++) {
				Thread.sleep(100);
			}
			List<DeadlineExtensionPanel> rows = Gui.collect(batch, DeadlineExtensionPanel.class);
			assertEquals(2, rows.size());
			// The empty task waits until the rows' setup queued on the event thread has run.
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals(1, rows.stream().filter(r -> !r.isChecked()).count());
			// Unticked again, so the next tick tests the toggle on rows already present.
			Gui.click(batch, "Teil A erledigt");
			// the clients with their birth date in the program's format
			assertTrue(Gui.collect(rows.get(0), javax.swing.JLabel.class).stream().anyMatch(l -> "05.01.1980".equals(l.getText())));
			// the completed return's row shows the document sent, and "Teil A erledigt" unchecks it alone (unticked: checks it again)
			Gui.click(batch, "Teil A erledigt");
			SwingUtilities.invokeAndWait(() -> { });
			for (DeadlineExtensionPanel row : rows) {
				javax.swing.JLabel document = Gui.collect(row, javax.swing.JLabel.class).stream().filter(l -> l.getToolTipText() != null).findFirst().get();
				// The row belongs to the completed return when its document tooltip is Beispiel's
				// path.
				boolean completed = document.getToolTipText().equals(beispiel.getAbsolutePath());
				assertEquals(completed, ((javax.swing.ImageIcon) document.getIcon()).getDescription().endsWith("document_small_out.png"));
				assertEquals(!completed, row.isChecked());
			}
			assertEquals(1, rows.stream().filter(r -> !r.isChecked()).count());
			// Ticking "Teil A erledigt" only unchecks; it logs no completion ("accomplish") for
			// Beispiel.
			assertFalse(log.stream().anyMatch(m -> m.contains("accomplish") && m.contains(beispiel.getAbsolutePath())));
			// Unticked, so both rows are checked and sent.
			Gui.click(batch, "Teil A erledigt");

			// 1 June 2023 is one day past the range, so no row takes it and sending stays
			// disabled.
			applyToAll(batch, new GregorianCalendar(2023, GregorianCalendar.JUNE, 1));
			for (DeadlineExtensionPanel row : rows) {
				assertNull(row.getDeadlineField().getDate());
			}
			assertFalse("no request without a deadline in the range",
					Gui.find(batch, AbstractButton.class, "\u00dcbermitteln").isEnabled());

			applyToAll(batch, lastDay);
			for (DeadlineExtensionPanel row : rows) {
				assertEquals(lastDay.getTime(), row.getDeadlineField().getDate());
			}
			Gui.click(batch, "\u00dcbermitteln");
			assertNotNull("the service took the request", Gui.waitFor(DeadlineExtensionDialog.SuccessDialog.class));
			// The stub numbers the requests it stores; "1_" is the first one.
			File request = new File(store, "1_fristverlaengerungen.xml");
			assertTrue(request.isFile());
			String xml = new String(java.nio.file.Files.readAllBytes(request.toPath()), "UTF-8");
			assertTrue(xml.contains("2023-05-31") && xml.contains("Muster") && xml.contains("Beispiel"));
			File[] receipts = saveDir.listFiles((d, n) -> n.endsWith(".xlsx"));
			assertEquals("the receipt", 1, receipts.length);
		} finally {
			Gui.closeDialogs();
			// In finally, so the port is freed even when an assertion fails.
			server.stop();
		}
	}

	/** Sets the date into the field above the rows and presses "Für alle übernehmen". */
	private static void applyToAll(DeadlineExtensionDialog batch, GregorianCalendar date) throws Exception {
		// The field above the rows is picked by its exact class; fields of subclasses are passed
		// over.
		SwingUtilities.invokeAndWait(() -> Gui.collect(batch, DeadlineDateField.class).stream()
				.filter(f -> f.getClass() == DeadlineDateField.class).findFirst().get()
				.setDate(date.getTime()));
		Gui.click(batch, "F\u00fcr alle \u00fcbernehmen");
		SwingUtilities.invokeAndWait(() -> {
			// the button pressed (later, on the event thread) has done its work
		});
	}
}

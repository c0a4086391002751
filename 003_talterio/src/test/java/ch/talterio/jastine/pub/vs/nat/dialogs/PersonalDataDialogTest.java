package ch.talterio.jastine.pub.vs.nat.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.OpenFileAction;
import ch.talterio.actions.PersonalDataAction;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.pub.startpanel.Gui;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.gui.InputField;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Personal data: the menu's personal-data action opens PersonalDataDialog over the open
 * return, showing its MDT_* personal data (here the AHV number) under German labels. A married couple's
 * occupations (Berufe tab) and answers on the 2nd pillar, taken over with Weiter, are in the saved file and
 * shown again after Öffnen; answers the dialog clears on a change of civil status (the spouse's for ledig, Konkubinat
 * for verheiratet) are saved as 0. Runs under Xvfb.
 */
public class PersonalDataDialogTest {

	@Test
	public void menuActionOpensDialogWithTheReturnsData() throws Exception {
		File home = Files.createTempDirectory("vstax-home").toFile();
		System.setProperty("user.home", home.getPath());
		Start.main(new String[] { "noupdatecheck" });
		File file = new File(home, "muster.vstax19");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				AppContext record = Start.getInstance().createRecordCopy();
				record.setFile(file);
				ContainerElement statics = record.getModel().getChild("StaticElements");
				String[][] values = { { "MDT_CSteuerpflNr", "111.222.333.44" }, { "MDT_CDossierNr", "12.345" },
						{ "MDT_CName", "Muster" }, { "MDT_CVorname", "Anna" }, { "MDT_CPlz", "1950" }, { "MDT_COrt", "Sion" },
						{ "MDT_CAhvNrNeu", "756.1234.5678.97" }, { "MDT_CNameEhep", "Muster" }, { "MDT_CMaedchenName", "Favre" },
						{ "MDT_CVornameEhep", "Marc" }, { "MDT_CAhvNrEhepNeu", "756.9876.5432.10" } };
				for (String[] v : values) {
					statics.getElement(v[0]).setValue(v[1]);
				}
				statics.setDate("MDT_DGeburtsdatum", new DateValue(1980, 0, 5));
				// The month is zero-based: 2 is March, matching the "10.03.1978" typed below.
				statics.setDate("MDT_DGeburtsdatumEhep", new DateValue(1978, 2, 10));
				statics.getElement("MDT_NGemeindeNr").setValue(Double.valueOf(6266));
				statics.getElement("MDT_NZivilstand").setValue(Double.valueOf(2));
				Start.getInstance().setRecord(record);
			}
		});

		PersonalDataDialog dialog = open();
		// The labels are expected in German.
		assertTrue(ch.talterio.jastine.test.Screen.collect(dialog, javax.swing.JLabel.class).stream().anyMatch(l -> "PLZ / Ort".equals(l.getText())));
		final String[] ahv = new String[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ahv[0] = dialog.getAhvField().getText();
			}
		});
		assertEquals("756.1234.5678.97", ahv[0]);
		// 6 typed over the selected last two digits of the dossier number 12.345
		final String[] dossier = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			DossierNrField field = Gui.find(dialog, DossierNrField.class, null);
			// Characters 4-5 of "12.345" are "45"; typing 6 over them gives "12.36", which the
			// field shows as "1.236".
			field.select(4, 6);
			field.replaceSelection("6");
			dossier[0] = field.getText();
		});
		assertEquals("1.236", dossier[0]);

		// 2nd pillar: Nein for the taxpayer, Ja for the spouse (the buttons: Konkubinat, 2. Säule, spouse's 2. Säule,
		// Mitarbeit, each Ja and Nein); Berufe: Handel, Verkauf (30) and Freie Berufe, Kunst (80) for the taxpayer,
		// Gesundheit, Bildung, Soziales (70) for the spouse, each with an occupation
		SwingUtilities.invokeAndWait(() -> {
			// Radio order: 0/1 Konkubinat Ja/Nein, 2/3 2. Säule, 4/5 the spouse's 2. Säule, 6/7
			// Mitarbeit; 3 is Nein for the taxpayer and 4 is Ja for the spouse.
			Gui.collect(dialog, JRadioButton.class).get(3).doClick();
			Gui.collect(dialog, JRadioButton.class).get(4).doClick();
			Gui.find(dialog, JTabbedPane.class, null).setSelectedIndex(1);
			List<ComboBox> boxes = Gui.collect(dialog, ComboBox.class);
			// The boxes come in category/occupation pairs for the main job, the second job and the
			// spouse's job; indexes 2, 7 and 6 give codes 30, 80 and 70.
			boxes.get(0).setSelectedIndex(2);
			boxes.get(1).setSelectedItem("Kaufmann/Kauffrau");
			boxes.get(2).setSelectedIndex(7);
			boxes.get(3).setSelectedItem("Architekt/in");
			boxes.get(4).setSelectedIndex(6);
			boxes.get(5).setSelectedItem("Lehrer/in");
		});
		ContainerElement statics = saveAndOpen(dialog, file);
		// The category is stored as its code string.
		assertEquals("30", statics.getElement("HA1_CHauptberufKategorie").getString());
		assertEquals("80", statics.getElement("HA1_CNebenberuf1Kategorie").getString());
		assertEquals("70", statics.getElement("HA1_CHauptberufEhepKategorie").getString());
		PersonalDataDialog reopened = open();
		boolean[] pension = new boolean[2];
		String[] occupations = new String[6];
		SwingUtilities.invokeAndWait(() -> {
			// The radio buttons are read again in the reopened dialog with the same indexes.
			pension[0] = Gui.collect(reopened, JRadioButton.class).get(3).isSelected();
			pension[1] = Gui.collect(reopened, JRadioButton.class).get(4).isSelected();
			Gui.find(reopened, JTabbedPane.class, null).setSelectedIndex(1);
			List<ComboBox> boxes = Gui.collect(reopened, ComboBox.class);
			for (int i = 0; i < 6; i++) {
				occupations[i] = String.valueOf(boxes.get(i).getValue());
			}
			reopened.dispose();
		});
		assertTrue("Nein for the taxpayer, Ja for the spouse", pension[0] && pension[1]);
		assertEquals("[Handel, Verkauf, Kaufmann/Kauffrau, Freie Berufe, Kunst, Architekt/in, Gesundheit, Bildung, Soziales, Lehrer/in]",
				java.util.Arrays.toString(occupations));

		// Answers the dialog clears are not saved: the spouse's Ja (2. Säule, Mitarbeit) when ledig is chosen again,
		// Konkubinat Ja (chosen while ledig) when verheiratet is chosen; the couple's own answers are kept
		PersonalDataDialog single = open();
		boolean[] chosen = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			// 6 is Mitarbeit Ja; combo index 0 switches the civil status to ledig.
			Gui.collect(single, JRadioButton.class).get(6).doClick();
			Gui.collect(single, ComboBox.class).get(0).setSelectedIndex(0);
			// Indexes 4-7 are the spouse's 2. Säule and Mitarbeit buttons, which ledig must clear.
			chosen[0] = Gui.collect(single, JRadioButton.class).subList(4, 8).stream().anyMatch(JRadioButton::isSelected);
		});
		assertFalse("no spouse answer chosen when ledig", chosen[0]);
		statics = saveAndOpen(single, file);
		assertEquals(0, statics.getElement("MDT_BMitSaeule2Ehep").getDoubleValue(), 0);
		assertEquals(0, statics.getElement("MDT_BMitarbeitImBetrieb").getDoubleValue(), 0);
		PersonalDataDialog married = open();
		SwingUtilities.invokeAndWait(() -> {
			// 0 is Konkubinat Ja, chosen while ledig; index 1 then switches to verheiratet, which
			// must clear it.
			Gui.collect(married, JRadioButton.class).get(0).doClick();
			Gui.collect(married, ComboBox.class).get(0).setSelectedIndex(1);
			List<InputField> fields = Gui.collect(married, InputField.class);
			// The spouse's data is filled again through the three input fields just before the
			// spouse AHV field, in component order.
			int spouseAhv = fields.indexOf(married.getSpouseAhvField());
			fields.get(spouseAhv - 3).setText("Favre");
			fields.get(spouseAhv - 2).setText("Marc");
			fields.get(spouseAhv - 1).setText("10.03.1978");
			married.getSpouseAhvField().setText("756.9876.5432.10");
			// Mitarbeit Ja is chosen again so the couple's own answer is saved as 1.
			Gui.collect(married, JRadioButton.class).get(6).doClick();
		});
		statics = saveAndOpen(married, file);
		assertEquals(0, statics.getElement("MDT_BKonkubinat").getDoubleValue(), 0);
		assertEquals(1, statics.getElement("MDT_BMitSaeule2Ehep").getDoubleValue(), 0);
		assertEquals(1, statics.getElement("MDT_BMitarbeitImBetrieb").getDoubleValue(), 0);
	}

	/** Weiter (from the Berufe tab) saves the return; Öffnen opens the saved file again: its StaticElements. */
	private static ContainerElement saveAndOpen(PersonalDataDialog dialog, File file) throws Exception {
		// Weiter on the Berufe tab is the last step; it takes the data over and saves the return.
		SwingUtilities.invokeAndWait(() -> Gui.find(dialog, JTabbedPane.class, null).setSelectedIndex(1));
		Gui.click(dialog, "Weiter");
		// Waits up to 10 s for the dialog to close.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(Gui.waitForFile(file));

		AppContext saved = Start.getInstance().getRecord();
		Gui.choose(OpenFileAction.class);
		Gui.chooseFiles(file);
		// Waits up to 10 s for the opened return to replace the saved record object.
		for (int i = 0; i < 100 && Start.getInstance().getRecord() == saved; i++) {
			Thread.sleep(100);
		}
		assertNotSame(saved, Start.getInstance().getRecord());
		return Start.getInstance().getRecord().getModel().getChild("StaticElements");
	}

	/** Bearbeiten > Personalien: the dialog over the open return. */
	private static PersonalDataDialog open() throws Exception {
		// invokeLater, so this thread stays free to poll for the dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new PersonalDataAction().actionPerformed(new ActionEvent(Start.getInstance().getWindow(), 0, "personalien"));
			}
		});
		PersonalDataDialog dialog = null;
		// Polls up to 10 s for a showing PersonalDataDialog; if several show, the last one found
		// is taken.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof PersonalDataDialog && w.isShowing()) {
					dialog = (PersonalDataDialog) w;
				}
			}
		}
		assertNotNull(dialog);
		return dialog;
	}
}

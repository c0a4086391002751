package ch.talterio.jastine.pub.vs.nat.dialogs;

import static org.junit.Assert.assertEquals;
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
 * shown again after Öffnen. Runs under Xvfb.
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
				statics.setDate("MDT_DGeburtsdatumEhep", new DateValue(1978, 2, 10));
				statics.getElement("MDT_NGemeindeNr").setValue(Double.valueOf(6266));
				statics.getElement("MDT_NZivilstand").setValue(Double.valueOf(2));
				Start.getInstance().setRecord(record);
			}
		});

		PersonalDataDialog dialog = open();
		assertTrue(ch.talterio.jastine.test.Screen.collect(dialog, javax.swing.JLabel.class).stream().anyMatch(l -> "PLZ / Ort".equals(l.getText())));
		final String[] ahv = new String[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ahv[0] = dialog.getAhvField().getText();
			}
		});
		assertEquals("756.1234.5678.97", ahv[0]);

		// 2nd pillar: Nein for the taxpayer, Ja for the spouse (the buttons: Konkubinat, 2. Säule, spouse's 2. Säule,
		// Mitarbeit, each Ja and Nein); Berufe: Handel, Verkauf (30) and Freie Berufe, Kunst (80) for the taxpayer,
		// Gesundheit, Bildung, Soziales (70) for the spouse, each with an occupation
		SwingUtilities.invokeAndWait(() -> {
			Gui.collect(dialog, JRadioButton.class).get(3).doClick();
			Gui.collect(dialog, JRadioButton.class).get(4).doClick();
			Gui.find(dialog, JTabbedPane.class, null).setSelectedIndex(1);
			List<ComboBox> boxes = Gui.collect(dialog, ComboBox.class);
			boxes.get(0).setSelectedIndex(2);
			boxes.get(1).setSelectedItem("Kaufmann/Kauffrau");
			boxes.get(2).setSelectedIndex(7);
			boxes.get(3).setSelectedItem("Architekt/in");
			boxes.get(4).setSelectedIndex(6);
			boxes.get(5).setSelectedItem("Lehrer/in");
		});
		Gui.click(dialog, "Weiter");
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(Gui.waitForFile(file));

		AppContext saved = Start.getInstance().getRecord();
		Gui.choose(OpenFileAction.class);
		Gui.chooseFiles(file);
		for (int i = 0; i < 100 && Start.getInstance().getRecord() == saved; i++) {
			Thread.sleep(100);
		}
		assertNotSame(saved, Start.getInstance().getRecord());
		ContainerElement statics = Start.getInstance().getRecord().getModel().getChild("StaticElements");
		assertEquals("30", statics.getElement("HA1_CHauptberufKategorie").getString());
		assertEquals("80", statics.getElement("HA1_CNebenberuf1Kategorie").getString());
		assertEquals("70", statics.getElement("HA1_CHauptberufEhepKategorie").getString());
		PersonalDataDialog reopened = open();
		boolean[] pension = new boolean[2];
		String[] occupations = new String[6];
		SwingUtilities.invokeAndWait(() -> {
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
	}

	/** Bearbeiten > Personalien: the dialog over the open return. */
	private static PersonalDataDialog open() throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new PersonalDataAction().actionPerformed(new ActionEvent(Start.getInstance().getWindow(), 0, "personalien"));
			}
		});
		PersonalDataDialog dialog = null;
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

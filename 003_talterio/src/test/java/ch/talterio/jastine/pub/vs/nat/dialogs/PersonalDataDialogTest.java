package ch.talterio.jastine.pub.vs.nat.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.PersonalDataAction;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.pub.startpanel.Start;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Personal data: the menu's personal-data action opens PersonalDataDialog over the open
 * return, showing its MDT_* personal data (here the AHV number) under German labels. Runs under Xvfb.
 */
public class PersonalDataDialogTest {

	@Test
	public void menuActionOpensDialogWithTheReturnsData() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());
		Start.main(new String[] { "noupdatecheck" });
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				AppContext record = Start.getInstance().createRecordCopy();
				record.getModel().getChild("StaticElements").getElement("MDT_CAhvNrNeu").setValue("756.1234.5678.97");
				Start.getInstance().setRecord(record);
			}
		});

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
		final PersonalDataDialog shown = dialog;
		assertTrue(ch.talterio.jastine.test.Screen.collect(dialog, javax.swing.JLabel.class).stream().anyMatch(l -> "PLZ / Ort".equals(l.getText())));
		final String[] ahv = new String[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ahv[0] = shown.getAhvField().getText();
				shown.dispose();
			}
		});
		assertEquals("756.1234.5678.97", ahv[0]);
	}
}

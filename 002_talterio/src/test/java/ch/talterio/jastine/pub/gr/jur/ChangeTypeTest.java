/*
 * Drives the change of the return's type through its dialogs: the third radio button is chosen,
 * the change is confirmed, and the firm dialog that follows is checked. The model must then hold
 * type 13 and keep the street, the representative and the business year end, and OK in the firm
 * dialog must lead to a message about the postal address.
 */
package ch.talterio.jastine.pub.gr.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import ch.talterio.actions.ChangeTypeAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.pub.gr.jur.address.CompanyRegistrationDialog;
import ch.talterio.jastine.pub.gr.jur.blankforms.DeclarationTypeDialog;
import ch.talterio.jfw.data.date.DateValue;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Bearbeiten > Art der Steuererklärung wechseln: the return becomes one of a club in
 * Graubünden (type 13) and keeps its firm data, which the firm dialog then shows and checks on OK.
 */
public class ChangeTypeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void changedTypeKeepsTheFirmData() throws Exception {
		Gui.start(tmp.newFolder("home"));
		Gui.openNewReturn(new File(tmp.getRoot(), "muster.softaxj21"));

		Gui.choose(ChangeTypeAction.class);
		DeclarationTypeDialog types = Gui.waitFor(DeclarationTypeDialog.class);
		assertNotNull(types);
		// The third radio button, index 2, is the type that the MDT_NArt assertion expects to read
		// as 13.
		SwingUtilities.invokeAndWait(() -> Gui.collect(types, JRadioButton.class).get(2).doClick());
		Gui.click(types, "Weiter");
		JDialog confirm = Gui.waitFor("Art der Steuererkl\u00e4rung wechseln");
		assertNotNull(confirm);
		Gui.click(confirm, "OK");
		CompanyRegistrationDialog firm = Gui.waitFor(CompanyRegistrationDialog.class);
		assertNotNull("firm dialog of the new type", firm);

		ContainerElement statics = AppContext.getInstance().getStaticElements();
		assertEquals(13.0, statics.getElement("MDT_NArt").getDoubleValue(), 0.0);
		assertEquals("Bahnhofstrasse 1", statics.getElement("MDT_CStrassePostAdr").getText());
		assertEquals("Treuhand AG", statics.getElement("MDT_CVertreterAdr1").getText());
		// The business year end is compared as text, in the day.month.year form that
		// DateValue.toText gives.
		assertEquals("31.12.2021", DateValue.toText(statics.getDateValue("MDT_DGeschaeftsjahrEnde")));

		// the register number shown as loaded is valid: OK checks on, to the postal address missing
		Gui.click(firm, "OK");
		JDialog message = null;
		// Polls up to 100 times, every 100 ms, for any other visible dialog; the last one found in
		// a pass is taken as the message.
		for (int i = 0; i < 100 && message == null; i++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof JDialog && w != firm && w.isVisible()) {
					message = (JDialog) w;
				}
			}
		}
		assertNotNull("OK takes the loaded register number", message);
		assertTrue(Gui.find(message, JLabel.class, null).getText().contains("Postadresse"));
	}
}

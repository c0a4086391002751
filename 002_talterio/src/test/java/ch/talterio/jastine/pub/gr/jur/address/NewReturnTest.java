package ch.talterio.jastine.pub.gr.jur.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.NewAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.blankforms.EntityTypeDialog;
import ch.talterio.jfw.data.date.DateValue;

import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A new return from the program's New action: entity type, the firm data dialog
 * (register number checked by its own verifier, business year stored as dates), the save of the new
 * return, and its main form HA. Entering the firm data does not finish the declaration.
 */
public class NewReturnTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void newReturnIsRegisteredSavedAndOpensItsMainForm() throws Exception {
		Gui.start(tmp.newFolder("home"));

		Gui.choose(NewAction.class);
		Gui.click(Gui.waitFor(EntityTypeDialog.class), "OK");
		CompanyRegistrationDialog firm = Gui.waitFor(CompanyRegistrationDialog.class);
		assertNotNull(firm);
		// Indices count the text fields in the order the dialog holds them. Moving a field shifts
		// them all.
		SwingUtilities.invokeAndWait(() -> {
			List<JTextComponent> f = Gui.collect(firm, JTextComponent.class);
			f.get(0).setText("Muster AG");
			f.get(3).setText("01.01.2021");
			f.get(4).setText("31.12.2021");
			f.get(5).setText("123456");
			f.get(7).setText("Postfach");
			f.get(11).setText("7000");
			f.get(12).setText("Chur");
			f.get(15).setText("7000");
			f.get(16).setText("Chur");
			// the second organ (Geschäftsführung) with name and address, the third left empty
			firm.getOrganFaxField().setText("Anna Muster");
			firm.getOrganZipField().setText("Bahnhofstrasse 2, Chur");
			Gui.collect(firm, JComboBox.class).get(2).setSelectedIndex(12);
			// Selecting the second tab lets the next block, collecting again, reach that tab's
			// fields. Indices 0 to 5 there name other fields than above.
			firm.getTabbedPane().setSelectedIndex(1);
		});
		SwingUtilities.invokeAndWait(() -> {
			List<JTextComponent> f = Gui.collect(firm, JTextComponent.class);
			f.get(0).setText("Treuhand AG");
			f.get(3).setText("7000");
			f.get(4).setText("Chur");
			f.get(5).setText("081 000 00 00");
			firm.getTabbedPane().setSelectedIndex(0);
		});
		Gui.click(firm, "OK");
		// "Ja" answers the address question. The file chooser follows it.
		Gui.click(Gui.waitFor(AddressQuestionDialog.class), "Ja");
		File file = new File(tmp.getRoot(), "muster.softaxj21");
		Gui.chooseFiles(file);
		// Waits up to 300 × 100 ms = 30 s until the dialog has closed, the file is written and HA
		// is shown, in whatever order these happen.
		for (int i = 0; i < 300 && (firm.isVisible() || !file.isFile()
				|| !"HA".equals(AppContext.getInstance().getCurrentPageCode())); i++) {
			Thread.sleep(100);
		}
		assertTrue(file.isFile());
		assertTrue(!firm.isVisible());
		assertEquals("HA", AppContext.getInstance().getCurrentPageCode());
		assertEquals("the status bar names the firm and its head office", "Muster AG, Chur",
				Gui.find(Start.getInstance().getStatusBar(), JLabel.class, null).getText());
		assertEquals("01.01.2021", DateValue.toText(
				AppContext.getInstance().getStaticElements().getDateValue("MDT_DGeschaeftsjahrBeginn")));
		// Null is expected because entering the firm data does not finish the declaration.
		assertNull(AppContext.getInstance().getStaticElements().getDateValue("MDT_DSterkAbgeschlossen"));
		// the upload signs in with the register number without format
		assertEquals("123456", AppContext.getInstance().getStaticElements().getElement("MDT_CRegNrUnformatiert").getText());
		assertEquals("Bahnhofstrasse 2, Chur", AppContext.getInstance().getStaticElements().getElement("MDT_COrganAdresse2").getText());

	}
}

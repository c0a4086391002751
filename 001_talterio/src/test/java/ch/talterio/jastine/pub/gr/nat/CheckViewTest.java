package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.CheckPanelAction;
import ch.talterio.gui.check.CheckManager;
import ch.talterio.jastine.Controller;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.mask.MaskStatus;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.persistence.files.TaxReturn;

import java.awt.KeyboardFocusManager;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Extras > Prüfanzeige on a new return: the model's status evaluator finds HA incomplete while its
 * required birth date (page 1) is empty, also while another page of HA is shown; the check view
 * lists that rule, the check panel follows it to the field (HA page 1, the field focused); with a
 * birth date the rule is no longer listed.
 */
public class CheckViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void brokenRuleIsListedAndFollowedToItsField() throws Exception {
		Gui.start(tmp.newFolder("home"));
		TaxReturn form = Start.getInstance().createForm();
		SwingUtilities.invokeAndWait(() -> {
			Start.getInstance().setCurrentForm(form);
			Controller.getInstance().setCurrentPage("HA", 2);
		});
		// while page 2 is shown, HA's status still counts the empty birth date of page 1
		SwingUtilities.invokeAndWait(() -> assertFalse(
				new MaskStatus(TaxManager.getInstance().getCurrentFormPage().getForm()).getAllFilled()));
		Gui.choose(CheckPanelAction.class);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(Start.getInstance().getMainFrame().isValidationVisible());
		JList view = Gui.collect(Start.getInstance().getMainFrame(), JList.class).stream()
				.filter(l -> l.getModel().getSize() > 0).findFirst().get();
		assertEquals(1, view.getModel().getSize());
		assertTrue(view.getModel().getElementAt(0).toString().contains("MDT_DGeburtsdatum"));

		// the user works in the main window; the check panel follows the first result to its field
		SwingUtilities.invokeAndWait(() -> {
			Start.getInstance().getMainFrame().toFront();
			Start.getInstance().getMainFrame().requestFocus();
		});
		for (int i = 0; i < 50 && !Start.getInstance().getMainFrame().isFocused(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> Start.getInstance().showCheckPanel(true, true, true));
		DataElement birth = (DataElement) Controller.getInstance().getMainSection().getElement("MDT_DGeburtsdatum");
		FormField focused = null;
		for (int i = 0; i < 50 && focused == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
			java.awt.Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			for (FormField f : Gui.fields()) {
				if (owner != null && f.getOwner() == owner && f.getPageSettings() == birth) {
					focused = f;
				}
			}
		}
		assertEquals(1, TaxManager.getInstance().getCurrentFormPage().getTabIndex());
		assertSame(birth, focused == null ? null : focused.getPageSettings());

		SwingUtilities.invokeAndWait(() -> {
			birth.setValueIfValid("05.01.1980");
			assertFalse(CheckManager.getInstance().runCheck());
		});
		assertEquals(0, view.getModel().getSize());
		Gui.closeDialogs();
	}
}

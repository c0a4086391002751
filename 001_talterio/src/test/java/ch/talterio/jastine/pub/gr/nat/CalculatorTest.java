package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ch.talterio.jastine.test.Screen.field;

import ch.talterio.actions.CalculatorAction;
import ch.talterio.jastine.Controller;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The calculator (F11 in a form field): on page 4 of a new return's HA, 12*5= and OK enter 60 into
 * the field.
 */
public class CalculatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resultLandsInTheFocusedField() throws Exception {
		Gui.start(tmp.newFolder("home"));
		SwingUtilities.invokeAndWait(() -> {
			Start.getInstance().setCurrentForm(Start.getInstance().createForm());
			Controller.getInstance().setCurrentPage("HA", 4);
		});
		// The empty task runs only after everything the page switch queued, so the field is shown
		// before F11 is pressed.
		SwingUtilities.invokeAndWait(() -> { });
		// F11 in the field
		assertTrue(Gui.calculate(CalculatorAction.class, field("HA4_NVermoegen").getOwner(), "1", "2", "*", "5", "="));
		// The number is cut to int so whole values are compared: 12*5 gives 60.
		assertEquals(60, (int) Controller.getInstance().getDocument().getElement("HA").getElement("HA4_NVermoegen").getNumber());
	}
}

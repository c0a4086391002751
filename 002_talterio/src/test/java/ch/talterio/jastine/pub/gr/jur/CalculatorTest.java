/*
 * Checks that the calculator, opened from the HA3_NGewinnvortrag field of a new return, evaluates
 * the keys 1 2 * 5 = to 60. The test then reads that value back from the model.
 */
package ch.talterio.jastine.pub.gr.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ch.talterio.jastine.test.Screen.field;

import ch.talterio.actions.CalculatorAction;
import ch.talterio.jastine.AppContext;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The calculator (F11 in a form field): 12*5= and OK enter 60 into that field.
 */
public class CalculatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resultLandsInTheFocusedField() throws Exception {
		Gui.start(tmp.newFolder("home"));
		Gui.openNewReturn(new File(tmp.getRoot(), "muster.softaxj21"));
		// F11 in the field
		assertTrue(Gui.calculate(CalculatorAction.class, field("HA3_NGewinnvortrag").getOwner(), "1", "2", "*", "5", "="));
		// With a tolerance of 0.0, the stored value must be exactly 60.
		assertEquals(60.0, AppContext.getInstance().getStaticElements().getElement("HA3_NGewinnvortrag").getDoubleValue(), 0.0);
	}
}

package ch.talterio.jastine.pub.gr.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ch.talterio.actions.CalculatorAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jfw.gui.CalculatorDialog;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The calculator (F11 in a form field, job 2.4): 12*5= and OK enter 60 into that field.
 */
public class CalculatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resultLandsInTheFocusedField() throws Exception {
		Gui.start(tmp.newFolder("home"));
		Gui.openNewReturn(new File(tmp.getRoot(), "muster.softaxj21"));
		FormTextField gewinnvortrag = null;
		for (FormTextField field : Gui.collect(Start.getInstance().getMainFrame(), FormTextField.class)) {
			if ("HA3_NGewinnvortrag".equals(((FormField) field.getParent()).getPageSettings().getName())) {
				gewinnvortrag = field;
			}
		}
		FormTextField f11 = gewinnvortrag;
		// F11 in the field
		SwingUtilities.invokeLater(() -> ch.talterio.jfw.action.ActionRegistry.get(CalculatorAction.class)
				.actionPerformed(new java.awt.event.ActionEvent(f11, java.awt.event.ActionEvent.ACTION_PERFORMED, "F11")));
		CalculatorDialog calculator = Gui.waitFor(CalculatorDialog.class);
		assertNotNull(calculator);
		for (String key : new String[] { "1", "2", "*", "5", "=" }) {
			SwingUtilities.invokeAndWait(() -> Gui.find(calculator, javax.swing.AbstractButton.class, key).doClick());
		}
		Gui.click(calculator, "OK");
		for (int i = 0; i < 50 && calculator.isVisible(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		assertEquals(60.0, AppContext.getInstance().getStaticElements().getElement("HA3_NGewinnvortrag").getDoubleValue(), 0.0);
	}
}

package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ch.talterio.actions.CalculatorAction;
import ch.talterio.jastine.Controller;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jfw.gui.CalculatorDialog;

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
		SwingUtilities.invokeAndWait(() -> { });
		FormTextField field = null;
		for (FormTextField f : Gui.collect(Start.getInstance().getMainFrame(), FormTextField.class)) {
			if ("HA4_NVermoegen".equals(((FormField) f.getParent()).getPageSettings().getName())) {
				field = f;
			}
		}
		FormTextField f11 = field;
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
		assertEquals(60, (int) Controller.getInstance().getDocument().getElement("HA").getElement("HA4_NVermoegen").getNumber());
	}
}

package ch.talterio.taxmodel.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.gui.validation.ValidationView;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.validation.ValidationNavigator;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The check view of a new return (Extras > Prüfen, Start.setPreviewMode): the model's status
 * evaluator finds form HA incomplete while its required field is empty, also after a value was
 * entered in another of its fields; the view lists that rule with a link to the field, following
 * it shows the page of the field beside the list (the window title names it); once the field
 * holds a value, the rule is no longer listed.
 */
public class CheckViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void brokenRuleIsListedAndFollowedToItsField() throws Exception {
		Gui.start(tmp.newFolder("home"));
		SwingUtilities.invokeAndWait(() -> {
			Start.getInstance().setCurrentDocument(Start.getInstance().createNewDocument());
			// Runs the check; it is called again after each change, as the warnings are only
			// refreshed then.
			Start.getInstance().setPreviewMode(true, true, false);
		});
		ValidationMessages warnings = ValidatorManager.getInstance().getWarnings();
		// Exactly one warning on a new return: HA's required field.
		assertEquals(1, warnings.size());
		assertTrue(warnings.get(0).getText(), warnings.get(0).getText().contains("HA3_NGewinnvortrag"));
		// The target is the field's path, group and field joined by '|'.
		assertEquals("StaticElements|HA3_NGewinnvortrag", warnings.get(0).getTargetPath());

		SwingUtilities.invokeAndWait(() -> ValidationNavigator.follow(warnings.get(0)));
		// Waits for the events queued by following the link.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("HA", AppContext.getInstance().getCurrentPageCode());
		// as the program's navigation does, the window title names the page
		assertTrue(Start.getInstance().getMainFrame().getTitle(), Start.getInstance().getMainFrame().getTitle().endsWith(" 1"));
		// the page with the field shows together with the check view
		assertEquals(1, Gui.collect(Start.getInstance().getMainFrame(), ValidationView.class).size());
		// HA's page shows its four text fields.
		assertEquals(4, Gui.collect(Start.getInstance().getMainFrame(), FormTextField.class).size());

		// a value typed into another field of HA (as the field commits it): the required one is still missing
		SwingUtilities.invokeAndWait(() -> {
			((DataElement) AppContext.getInstance().getModel().getElement("StaticElements|HA3_NVortrag")).setValueIfValid("5");
			// The check is run again; a value in another field does not fill the required one.
			Start.getInstance().setPreviewMode(true, true, false);
		});
		assertEquals(1, ValidatorManager.getInstance().getWarnings().size());

		SwingUtilities.invokeAndWait(() -> {
			((DataElement) AppContext.getInstance().getModel().getElement("StaticElements|HA3_NGewinnvortrag")).setValueIfValid("1000");
			Start.getInstance().setPreviewMode(true, true, false);
		});
		// With the required field filled, no warning is left.
		assertEquals(0, ValidatorManager.getInstance().getWarnings().size());
	}
}

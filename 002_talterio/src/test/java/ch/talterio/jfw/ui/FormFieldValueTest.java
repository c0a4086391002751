/*
 * Runs the full program, saves a new return with a firm name and register number, reopens it and
 * shows page 1 of form HA. It then collects the visible FormTextFields of the main frame, records
 * their texts and commits each one through its input verifier. The return is saved and reopened
 * once more, and the model's static elements must still hold both values. Model and Swing work run
 * on the event thread, while the test thread only polls for the fields.
 */
package ch.talterio.jfw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.request.ProcessRequest;
import ch.talterio.jastine.persistence.document.TaxDocument;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An opened return shows its stored values in the form's fields (FormTextField) and keeps them
 * when the focus leaves the fields and the return is saved and opened again.
 */
public class FormFieldValueTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void openedReturnShowsAndKeepsItsValues() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		Start.main(new String[] { "noupdatecheck" });
		// The same file is saved to and reopened from twice.
		File file = new File(tmp.getRoot(), "muster.softaxj21");
		List<String> shown = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					w.dispose();
				}
			}
			TaxDocument doc = Start.getInstance().createNewDocument();
			Start.getInstance().setCurrentDocument(doc);
			AppContext.getInstance().getStaticElements().getElement("MDT_CFirmaGenaueBezeichnung1").setValue("Muster AG");
			AppContext.getInstance().getStaticElements().getElement("MDT_CRegNr").setValue("123456");
			doc.setFile(file);
			assertTrue(Start.getInstance().saveDocument(doc));
			// The current document is cleared before exportDocument takes the file, so what
			// follows starts from the saved file rather than from the document in memory.
			Start.getInstance().setCurrentDocument((TaxDocument) null);
			assertTrue(Start.getInstance().exportDocument(file.getPath()));
			// as the Open action goes on: the first page of the main form
			AppContext.getInstance().getDispatcher().dispatch(null, new ProcessRequest(1, "HA", 1));
		});
		List<FormTextField> fields = new ArrayList<>();
		// Waits for up to 100 rounds of 100 ms, about ten seconds, for the page's fields to show.
		for (int i = 0; i < 100 && fields.isEmpty(); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> fields(Start.getInstance().getMainFrame(), fields));
		}
		SwingUtilities.invokeAndWait(() -> {
			// leaving each field commits it, as a focus change does
			for (FormTextField field : fields) {
				// Texts are taken in component order; the assertions expect the firm name first
				// and the register number second.
				shown.add(field.getText());
				assertTrue(field.getInputVerifier().verify(field));
			}
			assertTrue(Start.getInstance().saveDocument(Start.getInstance().getCurrentDocument()));
			Start.getInstance().setCurrentDocument((TaxDocument) null);
			assertTrue(Start.getInstance().exportDocument(file.getPath()));
		});
		assertEquals("Muster AG", shown.get(0));
		assertEquals("123456", shown.get(1));
		// These are read after the second save and reopen, so they check the committed values
		// survived the round trip.
		assertEquals("Muster AG", AppContext.getInstance().getStaticElements().getElement("MDT_CFirmaGenaueBezeichnung1").getText());
		assertEquals("123456", AppContext.getInstance().getStaticElements().getElement("MDT_CRegNr").getText());
	}

	/**
	 * Collects showing FormTextFields depth first; a field that is found is not searched further,
	 * and hidden fields are skipped.
	 */
	private static List<FormTextField> fields(Container c, List<FormTextField> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof FormTextField && child.isShowing()) {
				found.add((FormTextField) child);
			} else if (child instanceof Container) {
				fields((Container) child, found);
			}
		}
		return found;
	}
}

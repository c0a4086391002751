/*
 * Builds the person-category dialog over a fresh TaxDocument, without starting the program. It
 * ticks the radio button whose label contains "Erbschaft" and confirms with onOk. It then expects
 * the document's MDT_NArt to hold 3. The dialog is disposed in finally, so a failed assertion
 * leaves no window behind.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.model.TaxDocument;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JRadioButton;

import org.junit.Test;

/**
 * New return: the person category chosen in the dialog is the kind of return (MDT_NArt)
 * of the new model when the dialog is confirmed. Runs under Xvfb.
 */
public class PersonCategoryDialogTest {

	@Test
	public void chosenCategoryBecomesTheKindOfReturn() {
		TaxDocument doc = new TaxDocument();
		PersonCategoryDialog dialog = new PersonCategoryDialog(null, doc);
		try {
			JRadioButton inheritance = find(dialog.getContentPane(), "Erbschaft");
			assertNotNull("undivided inheritance option", inheritance);
			inheritance.setSelected(true);
			assertTrue(dialog.onOk());
			assertEquals(3, (int) doc.getElement("StaticElements").getElement("MDT_NArt").getNumber());
		} finally {
			dialog.dispose();
		}
	}

	/**
	 * Depth-first search over the component tree; it returns the first radio button whose text
	 * contains textPart, or null when none matches.
	 */
	private static JRadioButton find(Container c, String textPart) {
		for (Component child : c.getComponents()) {
			if (child instanceof JRadioButton && ((JRadioButton) child).getText() != null
					&& ((JRadioButton) child).getText().contains(textPart)) {
				return (JRadioButton) child;
			}
			// Every Swing component is a Container, so the search also descends into buttons that
			// did not match.
			if (child instanceof Container) {
				JRadioButton found = find((Container) child, textPart);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

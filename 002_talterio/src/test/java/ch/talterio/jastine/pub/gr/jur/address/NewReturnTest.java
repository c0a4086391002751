package ch.talterio.jastine.pub.gr.jur.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.NewAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.blankforms.EntityTypeDialog;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.data.date.DateValue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A new return (jobs 2.2, 2.5) from the program's New action: entity type, the firm data dialog
 * (register number checked by its own verifier, business year stored as dates), the save of the new
 * return, and its main form HA. Entering the firm data does not finish the declaration.
 */
public class NewReturnTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void newReturnIsRegisteredSavedAndOpensItsMainForm() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		Start.main(new String[] { "noupdatecheck" });
		for (int i = 0; i < 600 && !Start.getInstance().getMainFrame().isShowing(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					w.dispose();
				}
			}
		});

		SwingUtilities.invokeLater(() -> ActionRegistry.get(NewAction.class).actionPerformed(null));
		click(waitFor(EntityTypeDialog.class), "OK");
		CompanyRegistrationDialog firm = waitFor(CompanyRegistrationDialog.class);
		assertNotNull(firm);
		SwingUtilities.invokeAndWait(() -> {
			List<JTextComponent> f = collect(firm, JTextComponent.class, new ArrayList<JTextComponent>());
			f.get(0).setText("Muster AG");
			f.get(3).setText("01.01.2021");
			f.get(4).setText("31.12.2021");
			f.get(5).setText("123456");
			f.get(7).setText("Postfach");
			f.get(11).setText("7000");
			f.get(12).setText("Chur");
			f.get(15).setText("7000");
			f.get(16).setText("Chur");
			collect(firm, JComboBox.class, new ArrayList<JComboBox>()).get(2).setSelectedIndex(12);
			firm.getTabbedPane().setSelectedIndex(1);
		});
		SwingUtilities.invokeAndWait(() -> {
			List<JTextComponent> f = collect(firm, JTextComponent.class, new ArrayList<JTextComponent>());
			f.get(0).setText("Treuhand AG");
			f.get(3).setText("7000");
			f.get(4).setText("Chur");
			f.get(5).setText("081 000 00 00");
			firm.getTabbedPane().setSelectedIndex(0);
		});
		// the first OK has the register number checked by its verifier, the second goes on
		click(firm, "OK");
		Thread.sleep(1000);
		click(firm, "OK");
		click(waitFor(AddressQuestionDialog.class), "Ja");
		File file = new File(tmp.getRoot(), "muster.softaxj21");
		JFileChooser chooser = null;
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isVisible() && chooser == null) {
					chooser = (JFileChooser) find(w, JFileChooser.class, null);
				}
			}
		}
		assertNotNull("save dialog of the new return", chooser);
		JFileChooser save = chooser;
		SwingUtilities.invokeAndWait(() -> {
			save.setSelectedFile(file);
			save.approveSelection();
		});
		for (int i = 0; i < 100 && (firm.isVisible() || !file.isFile()); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		assertTrue(file.isFile());
		assertTrue(!firm.isVisible());
		assertEquals("HA", AppContext.getInstance().getCurrentPageCode());
		assertEquals("01.01.2021", DateValue.toText(
				AppContext.getInstance().getStaticElements().getDateValue("MDT_DGeschaeftsjahrBeginn")));
		assertNull(AppContext.getInstance().getStaticElements().getDateValue("MDT_DSterkAbgeschlossen"));

	}

	private static void click(Window w, String text) {
		AbstractButton b = (AbstractButton) find(w, AbstractButton.class, text);
		SwingUtilities.invokeLater(b::doClick);
	}

	private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isVisible()) {
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static Component find(Container c, Class<?> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T> List<T> collect(Container c, Class<T> type, List<T> l) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && child.isShowing()) {
				l.add(type.cast(child));
			} else if (child instanceof Container) {
				collect((Container) child, type, l);
			}
		}
		return l;
	}
}

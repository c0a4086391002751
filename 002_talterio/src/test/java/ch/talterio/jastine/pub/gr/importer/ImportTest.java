package ch.talterio.jastine.pub.gr.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.persistence.document.TaxDocument;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.perueb.ImportMultiStepDialog;
import ch.talterio.jastine.pub.gr.jur.persistence.FileExport;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.io.EncryptedOutputStream;
import ch.talterio.jfw.security.CipherKey;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Import of several clients (job 2.7): previous-period files dropped on the program are taken over
 * as returns of the year; more files than the standard edition allows (5) are refused.
 */
public class ImportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void twoClientsAreTakenOverAndSixAreRefused() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		Start.main(new String[] { "noupdatecheck" });
		for (int i = 0; i < 600 && !Start.getInstance().getMainFrame().isShowing(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(2000);
		closeDialogs();
		File dir = tmp.newFolder("vorjahr");
		File[] six = new File[6];
		for (int i = 0; i < six.length; i++) {
			six[i] = writeReturn(dir, "m" + i + ".softaxj20", String.valueOf(100000 + i));
		}

		SwingUtilities.invokeLater(() -> Start.getInstance().handleDroppedFiles(six));
		JDialog refused = waitFor(JDialog.class);
		assertNotNull("licence limit message", refused);
		assertEquals("Mandanten \u00fcbernehmen", refused.getTitle());
		assertNull(find(ImportMultiStepDialog.class));
		closeDialogs();

		SwingUtilities.invokeLater(() -> Start.getInstance().handleDroppedFiles(new File[] { six[0], six[1] }));
		ImportMultiStepDialog dialog = waitFor(ImportMultiStepDialog.class);
		assertNotNull(dialog);
		SwingUtilities.invokeLater(() -> button(dialog, "\u00dcbernehmen").doClick());
		File saveDir = new FileExport().saveDirectory();
		File a = new File(saveDir, "m0.softaxj21");
		File b = new File(saveDir, "m1.softaxj21");
		for (int i = 0; i < 300 && !(a.isFile() && b.isFile()); i++) {
			Thread.sleep(100);
		}
		assertTrue(a.isFile());
		assertTrue(b.isFile());
		assertTrue(!new File(saveDir, "m2.softaxj21").exists());
	}

	private static File writeReturn(File dir, String name, String regNr) throws Exception {
		TaxDocument doc = Start.getInstance().createNewDocument();
		ContainerElement statics = doc.getModel().getElement("StaticElements");
		statics.getElement("MDT_CRegNr").setValue(regNr);
		statics.getElement("MDT_CFirmaGenaueBezeichnung1").setValue("Firma " + regNr);
		statics.setDate("MDT_DGeschaeftsjahrBeginn", new DateValue(2020, 0, 1));
		statics.setDate("MDT_DGeschaeftsjahrEnde", new DateValue(2020, 11, 31));
		File file = new File(dir, name);
		try (OutputStream out = new EncryptedOutputStream(new FileOutputStream(file), new CipherKey())) {
			doc.getModel().writeXml(out);
		}
		return file;
	}

	private static void closeDialogs() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					w.dispose();
				}
			}
		});
	}

	private static <T extends Window> T find(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isVisible()) {
				return type.cast(w);
			}
		}
		return null;
	}

	private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			T w = find(type);
			if (w != null) {
				return w;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

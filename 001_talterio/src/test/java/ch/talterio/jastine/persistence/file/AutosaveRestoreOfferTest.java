package ch.talterio.jastine.persistence.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jastine.pub.gr.nat.Start;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With the autosave of an earlier session left in the program's data folder, the program starts
 * and offers to restore it (RestoreAutosaveDialog with its texts and buttons).
 */
public class AutosaveRestoreOfferTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startOffersEarlierAutosave() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		// what an earlier session's autosave of a new return leaves behind
		File folder = new File(ProductConstants.DATA_DIR, "autosave");
		folder.mkdirs();
		Files.write(new File(folder, "autosave.properties").toPath(),
				"path.1=?newfile?\nautosave.filename.1=new1.tmp\nautosave.tracker.1=t1\n".getBytes("ISO-8859-1"));
		Files.write(new File(folder, "new1.tmp").toPath(), new byte[] { 1 });

		Start.main(new String[0]);
		RestoreAutosaveDialog[] offer = new RestoreAutosaveDialog[1];
		for (int i = 0; i < 300 && offer[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof RestoreAutosaveDialog && w.isShowing()) {
						offer[0] = (RestoreAutosaveDialog) w;
					} else if (w instanceof JDialog && w.isShowing()) {
						w.dispose(); // the start guidelines shown before
					}
				}
			});
		}
		assertNotNull("restore offered", offer[0]);
		List<String> texts = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			buttons(offer[0].getSouthPanel(), texts);
			texts.add(0, offer[0].getTitle());
			offer[0].dispose();
		});
		assertEquals("[Automatische Sicherung wiederherstellen, Verwerfen, Wiederherstellen, Abbrechen]", texts.toString());
	}

	private static void buttons(Container c, List<String> texts) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && child.isShowing()) {
				texts.add(((AbstractButton) child).getText());
			}
		}
	}
}

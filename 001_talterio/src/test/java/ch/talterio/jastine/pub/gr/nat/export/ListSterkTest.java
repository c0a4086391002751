/*
 * Starts the program and creates the save folder named by SaveFileNamer. It saves two new returns
 * into that folder, then runs the listing action for running returns. The CSV written into the
 * folder is read once it appears. It must hold a header starting with "Steuerjahr" and one row per
 * return, carrying that return's register number and name.
 */
package ch.talterio.jastine.pub.gr.nat.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.ListSterkAction;
import ch.talterio.jastine.pub.gr.nat.Gui;
import ch.talterio.jastine.pub.gr.nat.serialize.SaveFileNamer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Extras > Steuererklärungen auflisten: the running returns of the save folder are listed, one CSV
 * line each below the header, in the CSV file written into that folder.
 */
public class ListSterkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runningReturnsOfTheSaveFolderAreListedInTheCsvFile() throws Exception {
		Gui.start(tmp.newFolder("home"));
		File dir = new SaveFileNamer().getSaveDir();
		// mkdirs is true only when it creates the folder, so the save folder must not exist yet in
		// the fresh home.
		assertTrue(dir.mkdirs());
		Gui.saveNewReturn(new File(dir, "muster.softaxn21"), "Muster", "901-000.00.004.567");
		Gui.saveNewReturn(new File(dir, "beispiel.softaxn21"), "Beispiel", "901-000.00.004.568");

		Gui.choose(ListSterkAction.class);
		ListSterkDialog dialog = Gui.waitFor(ListSterkDialog.class);
		assertNotNull(dialog);
		assertEquals("Steuererkl\u00e4rungen auflisten", dialog.getTitle());
		Gui.click(dialog, "Laufende Steuererkl\u00e4rungen");
		Gui.click(dialog, "Liste erstellen");
		File csv = new File(dir, "Steuererklaerungen.csv");
		assertTrue(Gui.waitForFile(csv));
		// waitForFile shows only that the file exists; the pause lets the writer finish before the
		// lines are read.
		Thread.sleep(500);
		// ISO-8859-1 maps every byte to a character, so reading never fails on the file's
		// encoding.
		List<String> lines = Files.readAllLines(csv.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
		Gui.closeDialogs();
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).startsWith("Steuerjahr"));
		// The two rows are joined because their order is not checked.
		String rows = lines.get(1) + lines.get(2);
		assertTrue(rows.contains("901-000.00.004.567") && rows.contains("Muster"));
		assertTrue(rows.contains("901-000.00.004.568") && rows.contains("Beispiel"));
	}
}

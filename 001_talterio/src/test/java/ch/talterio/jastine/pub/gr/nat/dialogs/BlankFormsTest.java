/*
 * Starts the program in a new home folder, saves a new return, then drives Extras > Drucken Leer:
 * German, the HAP and SAP entries of the forms tree ticked by mouse events, then OK. Uncaught
 * exceptions are collected through the default handler. With no print service, the message that
 * appears is confirmed, and the event queue is drained. The test then requires that no exception
 * was collected and that the data model reports no change.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.pub.gr.nat.Gui;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Extras > Drucken Leer: German, the blank forms HAP and SAP, OK. There is no printer here, so the
 * print ends with its message; the dialog's own path then ends without an error (the values it set
 * into the return restored, the return left unchanged).
 */
public class BlankFormsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void blankFormsEndWithoutAnError() throws Exception {
		Gui.start(tmp.newFolder("home"));
		Gui.saveNewReturn(new File(tmp.getRoot(), "muster.softaxn21"), "Muster", "901-000.00.004.567");
		List<Throwable> errors = new ArrayList<Throwable>();
		// The handler is set only after the return is saved, so only exceptions from the
		// blank-forms path onward land in the list.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));

		Gui.menu("Extras", "Drucken Leer");
		BlankFormsDialog dialog = Gui.waitFor(BlankFormsDialog.class);
		assertNotNull(dialog);
		Gui.click(dialog, "Deutsch");
		JTree tree = Gui.find(dialog, JTree.class, null);
		// The rows are read and clicked on the event thread, where the tree's rows and bounds are
		// kept.
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				Object box = ((javax.swing.tree.DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
				// A node whose user object is not a button gets an empty text and never matches.
				String form = box instanceof javax.swing.AbstractButton ? ((javax.swing.AbstractButton) box).getText() : "";
				if (form.equals("HAP") || form.equals("SAP")) {
					Rectangle r = tree.getRowBounds(row);
					// x is the row's middle but at most 30 pixels from its left edge (width 200
					// gives r.x + 30, width 40 gives r.x + 20); y is the row's vertical middle.
					int x = r.x + Math.min(r.width / 2, 30), y = r.y + r.height / 2;
					// Press, release and click are sent in the order a real mouse produces them;
					// only the press carries BUTTON1_DOWN_MASK.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
		Gui.click(dialog, "OK");
		JDialog message = Gui.waitFor("Message");
		assertNotNull("no print service here", message);
		Gui.click(message, "OK");
		Thread.sleep(1000);
		// invokeAndWait returns only after every event queued before it has run, so the print
		// path's last steps are done before the checks.
		SwingUtilities.invokeAndWait(() -> { });

		assertTrue(errors.toString(), errors.isEmpty());
		// No change means the values the dialog set into the return were restored.
		assertFalse(ch.talterio.jastine.AppContext.getInstance().getDataModel().hasChanged());
		Gui.closeDialogs();
	}
}

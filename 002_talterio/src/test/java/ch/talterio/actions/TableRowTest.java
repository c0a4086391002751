package ch.talterio.actions;

import static org.junit.Assert.assertEquals;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.border.MarkerButton;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.ActionRegistry;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The losses table of HA (page 4): a value typed into a cell and "Zeile anfügen" pressed in the
 * tool bar before the cell is left; the cell keeps the value and the table gets its second row.
 * Then, of four rows, the last and a middle one marked and deleted with "Zeile löschen": the other
 * rows keep their values, their markers show their numbers, and nothing is thrown or logged.
 */
public class TableRowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void typedCellIsKeptWhenARowIsAppended() throws Exception {
		Gui.start(tmp.newFolder("home"));
		Gui.openNewReturn(new File(tmp.getRoot(), "muster.softaxj21"));
		// PageAction with 4 shows page 4, where the losses table is.
		SwingUtilities.invokeAndWait(() -> ((javax.swing.Action) ActionRegistry.createAction(PageAction.class, Integer.valueOf(4)))
				.actionPerformed(null));
		// Gives the page time to be built before its table cells are looked up.
		Thread.sleep(1000);
		RecordTable losses = (RecordTable) AppContext.getInstance().getStaticElements().getElement("HA4_TblVerluste");
		FormTextField cell = Gui.find((Container) Gui.cell(losses, "HA4_ColNKanton"), FormTextField.class, null);
		// The cell has the focus, so the typed text is still uncommitted when the button is
		// pressed.
		focus(cell);
		// Only the text changes; the value reaches the model only if appending the row commits it.
		SwingUtilities.invokeAndWait(() -> cell.setText("5000"));

		press(AddRowAction.class);
		// Two rows: the one typed into and the one appended.
		assertEquals(2, losses.getRowCount());
		assertEquals(5000.0, losses.getRowAt(0).getElement("HA4_ColNKanton").getNumber(), 0.0);

		List<Throwable> errors = Gui.loggedExceptions();
		// Exceptions thrown during the appends and deletes go into the list of logged ones, which
		// must stay empty.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		// Two more appends make four rows.
		for (int r = 2; r < 4; r++) {
			focus(Gui.find((Container) Gui.cell(losses, "HA4_ColNKanton"), FormTextField.class, null));
			press(AddRowAction.class);
		}
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 1; r < 4; r++) {
				// Rows 1 to 3 get 6000, 7000 and 8000; row 0 keeps 5000.
				losses.getRowAt(r).getElement("HA4_ColNKanton").setValue(String.valueOf(5000 + r * 1000));
			}
		});
		// The last row (3) goes first, so index 1 still names the row holding 6000 when it is
		// deleted.
		for (int r : new int[] { 3, 1 }) {
			MarkerButton marker = null;
			for (MarkerButton m : Gui.collect(Start.getInstance().getMainFrame(), MarkerButton.class)) {
				// Takes the marker whose row is table row r; the last match wins.
				marker = m.getRow().getSelection() == losses.getRowAt(r) ? m : marker;
			}
			focus(marker);
			MarkerButton pressed = marker;
			// A left-button press on the marker marks its row, as a click does.
			SwingUtilities.invokeAndWait(() -> pressed.dispatchEvent(new MouseEvent(pressed, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 4, 4, 1, false, MouseEvent.BUTTON1)));
			press(DeleteRowAction.class);
		}
		assertEquals("[]", errors.toString());
		// 4 − 2 rows are left, holding 5000 and 7000.
		assertEquals(2, losses.getRowCount());
		assertEquals(5000.0, losses.getRowAt(0).getElement("HA4_ColNKanton").getNumber(), 0.0);
		assertEquals(7000.0, losses.getRowAt(1).getElement("HA4_ColNKanton").getNumber(), 0.0);
		java.util.Set<Integer> numbers = new java.util.TreeSet<Integer>();
		for (MarkerButton m : Gui.collect(Start.getInstance().getMainFrame(), MarkerButton.class)) {
			// Markers show the 1-based row index; two rows must give exactly 1 and 2.
			numbers.add(m.getRow().getSelection().getIndex() + 1);
		}
		assertEquals("[1, 2]", numbers.toString());
	}

	/** Puts the focus on the component of the main window (as a click into it does). */
	private static void focus(java.awt.Component c) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Start.getInstance().getMainFrame().toFront();
			c.requestFocus();
		});
		// Gives the focus change time to arrive before the next step.
		Thread.sleep(1000);
	}

	/** Presses the tool bar button of the action. */
	private static void press(Class<?> action) throws Exception {
		AbstractButton button = null;
		for (AbstractButton b : Gui.collect(Start.getInstance().getMainFrame(), AbstractButton.class)) {
			// The button is the one bound to the registered action instance; the last match wins.
			button = b.getAction() == ActionRegistry.get(action) ? b : button;
		}
		SwingUtilities.invokeAndWait(button::doClick);
		// Gives the events that follow the action time to run.
		Thread.sleep(500);
	}
}

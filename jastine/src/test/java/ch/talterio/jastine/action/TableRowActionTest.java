package ch.talterio.jastine.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.junit.After;
import org.junit.Test;

import ch.talterio.jastine.table.InsertRowTableAction;
import ch.talterio.jastine.table.TableInsertRowAction;
import ch.talterio.jfw.action.ActionRegistry;

/**
 * The programs' row menu entries reach the row action of the focused table through the registered
 * table row action: the focused field hands it its table's action on focus gain and takes it back
 * on focus loss.
 */
public class TableRowActionTest {

	/**
	 * Counts how often the focused table's own row action ran.
	 */
	private int runs;

	private final Action tableInsert = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			runs++;
		}
	};

	/**
	 * The registry is static and shared by all tests, so the delegate is cleared to keep later
	 * tests from seeing this test's action.
	 */
	@After
	public void unfocus() {
		ActionRegistry.getAction(InsertRowAction.class).setDelegate(null);
	}

	@Test
	public void menuEntryFollowsTheFocusedTable() {
		Action menuEntry = ActionRegistry.getAction(InsertRowTableAction.class);
		// With no delegate, the menu entry is disabled.
		assertFalse("no focused table", menuEntry.isEnabled());

		// focus gained in a table cell (FormField.bindInfoHandlers)
		ActionRegistry.getAction(InsertRowAction.class).setDelegate(tableInsert);
		assertTrue(menuEntry.isEnabled());
		menuEntry.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "insert"));
		assertEquals(1, runs);

		// the table's action gets disabled (nothing selected): so does the menu entry of another program
		tableInsert.setEnabled(false);
		// Another program's entry follows the enabled state of the same delegate.
		assertFalse(ActionRegistry.getAction(TableInsertRowAction.class).isEnabled());
		assertFalse(menuEntry.isEnabled());

		// focus lost (FormField.unbindInfoHandlers)
		tableInsert.setEnabled(true);
		ActionRegistry.getAction(InsertRowAction.class).setDelegate(null);
		assertFalse(menuEntry.isEnabled());
		// With no delegate, performing the entry runs nothing, so runs stays 1.
		menuEntry.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "insert"));
		assertEquals(1, runs);
	}
}

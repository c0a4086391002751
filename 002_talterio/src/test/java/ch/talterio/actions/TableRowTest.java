package ch.talterio.actions;

import static org.junit.Assert.assertEquals;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.model.RecordTable;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.ActionRegistry;

import java.awt.Container;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The losses table of HA (page 4): a value typed into a cell and "Zeile anfügen" pressed in the
 * tool bar before the cell is left; the cell keeps the value and the table gets its second row.
 */
public class TableRowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void typedCellIsKeptWhenARowIsAppended() throws Exception {
		Gui.start(tmp.newFolder("home"));
		Gui.openNewReturn(new File(tmp.getRoot(), "muster.softaxj21"));
		SwingUtilities.invokeAndWait(() -> ((javax.swing.Action) ActionRegistry.createAction(PageAction.class, Integer.valueOf(4)))
				.actionPerformed(null));
		Thread.sleep(1000);
		RecordTable losses = (RecordTable) AppContext.getInstance().getStaticElements().getElement("HA4_TblVerluste");
		FormTextField cell = Gui.find((Container) Gui.cell(losses, "HA4_ColNKanton"), FormTextField.class, null);
		SwingUtilities.invokeAndWait(() -> {
			Start.getInstance().getMainFrame().toFront();
			cell.requestFocus();
		});
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> cell.setText("5000"));

		AbstractButton append = null;
		for (AbstractButton b : Gui.collect(Start.getInstance().getMainFrame(), AbstractButton.class)) {
			if (b.getAction() == ActionRegistry.get(AddRowAction.class)) {
				append = b;
			}
		}
		AbstractButton button = append;
		SwingUtilities.invokeAndWait(() -> button.doClick());
		Thread.sleep(500);
		assertEquals(2, losses.getRowCount());
		assertEquals(5000.0, losses.getRowAt(0).getElement("HA4_ColNKanton").getNumber(), 0.0);
	}
}

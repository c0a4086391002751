/*
 * Builds a modal dialog that shows a model table's rows in a grid, with the header text above and
 * one left-aligned action button at the right. The grid allows only one selected row and its cells
 * are editable. The action button first commits any cell edit in progress and then clicks the
 * dialog's OK button, so it ends the same way as OK. The Dialog-owned constructor adds extra
 * height to the grid area.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.core.ContextDialog;
import ch.talterio.jastine.core.view.action.TableRow;
import ch.talterio.jastine.model.Table;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.ui.TextEditor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog over the rows of a model table: a header text, the rows in an editable grid and an action button
 * ("Aktionsbutton<index>") that takes the selected row over (OK).
 */
public class TableDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private final ContextDialog.Grid grid;

	public TableDialog(Frame owner, Table table, RowEditor editor, String title, String header, int width, int height,
			String helpTopic, int buttonFlags, int actionButtonIndex) {
		super(owner, title, true);
		// A select count of 1 makes the grid single-selection, and its first row is preselected
		// when the table has rows.
		grid = new ContextDialog.Grid(table, 1);
		build(editor, header, width, height, helpTopic, buttonFlags, actionButtonIndex);
	}

	public TableDialog(Dialog owner, Table table, RowEditor editor, String title, String header, int width, int height,
			String helpTopic, int buttonFlags, int actionButtonIndex, int extraHeight) {
		super(owner, title, true);
		grid = new ContextDialog.Grid(table, 1);
		// The extra height only enlarges the scroll area, e.g. a height of 300 and an extra height
		// of 40 give a 340-pixel-high grid.
		build(editor, header, width, height + extraHeight, helpTopic, buttonFlags, actionButtonIndex);
	}

	private void build(RowEditor editor, String header, int width, int height, String helpTopic, int buttonFlags,
			int actionButtonIndex) {
		setHelpId(helpTopic);
		// Without this the grid's model reports every cell as read-only, so the editor set next
		// would never open.
		grid.setEditable(true);
		grid.setDefaultEditor(Object.class, editor != null ? editor : new DefaultCellEditor(new TextEditor()));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new TextLabel(header), BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(grid);
		// pack() below sizes the dialog from this preferred size of the scroll pane.
		scroll.setPreferredSize(new Dimension(width, height));
		getContentPane().add(scroll, BorderLayout.CENTER);
		JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT));
		actions.add(new TableRow(new AbstractAction(ch.talterio.jfw.ResourceManager.getInstance().getText("_buttonUebernehmen")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Stopping the edit first writes the text being typed into the model cell;
				// otherwise OK would run with that value still in the editor.
				if (grid.isEditing()) {
					grid.getCellEditor().stopCellEditing();
				}
				getOkButton().doClick();
			}
		}, "Aktionsbutton" + actionButtonIndex));
		getContentPane().add(actions, BorderLayout.EAST);
		setButtons(buttonFlags);
		pack();
	}

	/** The grid of the rows. */
	public ContextDialog.Grid getTable() {
		return grid;
	}

	/** The selected row (-1: none). */
	public int getSelectedRowIndex() {
		return grid.getSelectedRow();
	}
}

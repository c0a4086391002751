package ch.talterio.jfw.ui;

import java.awt.FlowLayout;
import java.awt.Frame;

import ch.talterio.jastine.gui.TableEditorDialog;
import ch.talterio.jastine.model.ComponentBuilder;

/**
 * The detail window of a model table (e.g. the securities list): the framework's table row editor,
 * opened at a row and column.
 */
public class DetailWindow extends TableEditorDialog {
	private static final long serialVersionUID = 1L;

	public DetailWindow(Frame owner, ComponentBuilder table, String title, int row, int column) {
		super(owner, table, null, title, null, 0, FlowLayout.LEFT, null, 0, FlowLayout.RIGHT, -1, row, column);
	}
}

package ch.talterio.jastine.K;

import ch.talterio.jastine.elements.ElementList;
import ch.talterio.jastine.gui.TableEditorDialog;
import ch.talterio.jastine.model.ComponentBuilder;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * The table dialog of program 002's workflow (Workflow.resultDialogClass): edits a model table
 * whose changes the form page is told of; title, top/bottom templates with their flags and
 * alignments as TableEditorDialog takes them.
 */
public class TableDialog extends TableEditorDialog {

	public TableDialog(Frame owner, ElementList table, Form form, String title, String topTemplate, int topFlags,
			int topAlign, String bottomTemplate, int bottomFlags, int bottomAlign) {
		// The cast needs the table to be a ComponentBuilder as well. Any other ElementList throws
		// ClassCastException here, before the dialog exists.
		super(owner, (ComponentBuilder) table, form.getPage(), title, topTemplate, topFlags, topAlign,
				bottomTemplate, bottomFlags, bottomAlign);
	}

	public TableDialog(Dialog owner, ElementList table, Form form, String title, String topTemplate, int topFlags,
			int topAlign, String bottomTemplate, int bottomFlags, int bottomAlign) {
		// This is the same as the Frame constructor, but it lets the table dialog open above
		// another dialog.
		super(owner, (ComponentBuilder) table, form.getPage(), title, topTemplate, topFlags, topAlign,
				bottomTemplate, bottomFlags, bottomAlign);
	}
}

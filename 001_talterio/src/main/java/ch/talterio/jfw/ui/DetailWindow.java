package ch.talterio.jfw.ui;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Iterator;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.gui.TableEditorDialog;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.view.DataFormPage;

/**
 * The detail window of a model table (e.g. the securities list): the framework's table row editor,
 * opened at a row and column, from the page shown (the EVA connection, or an Aufstellung chosen before
 * any page, shows none: then from the first page of the return's first form). The table editor takes the
 * column before the row (its selectInitialCell; a row of NO_ROW: the first empty row).
 */
public class DetailWindow extends TableEditorDialog {
	private static final long serialVersionUID = 1L;

	public DetailWindow(Frame owner, ComponentBuilder table, String title, int row, int column) {
		// The editor takes column before row, the reverse of this constructor's parameters;
		// swapping them opens the editor at the wrong cell. -1 here is passed as is.
		super(owner, table, page(), title, null, 0, FlowLayout.LEFT, null, 0, FlowLayout.RIGHT, -1, column, row);
	}

	private static ChangeNotifier page() {
		ChangeNotifier shown = TaxManager.getInstance().getCurrentFormPage();
		if (shown != null) {
			return shown;
		}
		// With no page shown, page 1 of the return's first form; a return without forms gives a
		// null page.
		Iterator forms = TaxManager.getInstance().getTaxModelData().getFormInstances((FormInstance) null);
		return forms.hasNext() ? new DataFormPage((FormInstance) forms.next(), Integer.valueOf(1)) : null;
	}
}

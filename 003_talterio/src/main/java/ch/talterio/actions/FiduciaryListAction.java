/*
 * Menu action that builds a new ExportDialog and shows it on each invocation; its label comes from
 * the key fiduciary.listSterk.DlgTitle.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.vs.nat.csvexport.ExportDialog;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Action, um im Menu die Sterkeliste darzustellen
 */
public class FiduciaryListAction extends BaseAction {

	private FiduciaryListAction() {
		super("fiduciary.listSterk.DlgTitle");
	}

	@Override
	protected void performAction(ActionEvent e) {
		ExportDialog dlg = new ExportDialog();
		dlg.showDialog();

	}
}

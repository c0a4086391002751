/*
 * Shows the printing guidelines PDF chosen by the current locale's language, with a wait cursor on
 * the main frame around the call.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.app.AppContext;
import ch.talterio.jfw.tools.CursorUtil;

import java.awt.event.ActionEvent;
import java.util.Locale;

public class PrintGuidelinesAction extends BaseAction {

	private PrintGuidelinesAction() {
		super("_menuItemDruckenRichtlinien");
	}

	protected void performAction(ActionEvent e) {
		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
		// A German-language locale such as de_CH picks RichtlinieDrucken_d.pdf, and every other
		// language picks the _f file. Both branches pass the same keys and
		// ConfigKey.SHOW_PRINT_GUIDELINES.
		if(Application.getApplication().getLocaleSettings().getLocale().getLanguage().equals(Locale.GERMAN.getLanguage())) {
			Start.getInstance().showPdfDialog(AppContext.getResourceLoader().getResource("RichtlinieDrucken_d.pdf"), "_menuItemDruckenRichtlinien", "_ShowDruckenRichtlinienDialogNotAgain", ConfigKey.SHOW_PRINT_GUIDELINES);
		} else {
			Start.getInstance().showPdfDialog(AppContext.getResourceLoader().getResource("RichtlinieDrucken_f.pdf"), "_menuItemDruckenRichtlinien", "_ShowDruckenRichtlinienDialogNotAgain", ConfigKey.SHOW_PRINT_GUIDELINES);
		}
		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
	}

}

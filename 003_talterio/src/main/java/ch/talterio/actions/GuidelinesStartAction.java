/*
 * Shows the start guidelines PDF in the language of the current locale, with a wait cursor on the
 * main frame around the showPdfDialog call.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.app.AppContext;
import ch.talterio.jfw.tools.CursorUtil;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.ImageIcon;

public class GuidelinesStartAction extends BaseAction {

	private GuidelinesStartAction() {
		super("_menuItemStartRichtlinien", "_menuItemStartRichtlinienTooltip",
				new ImageIcon(ImageResources.getInstance().getImage("note_information.png")));
	}

	protected void performAction(ActionEvent e) {
		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
		// Only the locale's language is compared: a de_CH locale gives language de and the _d
		// file, while fr_CH or any other non-German language falls to the _f file.
		if(Application.getApplication().getLocaleSettings().getLocale().getLanguage().equals(Locale.GERMAN.getLanguage())) {
			Start.getInstance().showPdfDialog(AppContext.getResourceLoader().getResource("RichtlinieStart_d.pdf"), "_menuItemStartRichtlinien", "_ShowStartRichtlinienDialogNotAgain", ConfigKey.SHOW_START_GUIDELINES);
		} else {
			// Both branches pass the same title key, not-again key and
			// ConfigKey.SHOW_START_GUIDELINES; only the PDF resource differs.
			Start.getInstance().showPdfDialog(AppContext.getResourceLoader().getResource("RichtlinieStart_f.pdf"), "_menuItemStartRichtlinien", "_ShowStartRichtlinienDialogNotAgain", ConfigKey.SHOW_START_GUIDELINES);
		}
		CursorUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
	}

}

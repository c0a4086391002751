package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jastine.elements.FormElement;
import ch.talterio.jfw.ui.AppMenu;
import ch.talterio.jfw.ui.AppMenuItem;

import java.util.Iterator;

/**
 * Füllt das Menü Formulare: ein Eintrag je Formular des aktuellen Dokuments, der dessen erste Seite
 * zeigt.
 */
public class FormsMenuBuilder {

	public AppMenu buildMenu(AppMenu menu) {
		if (Start.getInstance().getCurrentDocument() == null
				|| Start.getInstance().getCurrentDocument().getModel() == null
				|| Start.getInstance().getCurrentDocument().getModel().getChildren() == null) {
			return menu;
		}
		for (Iterator i = Start.getInstance().getCurrentDocument().getModel().getChildren().values().iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof FormElement) {
				menu.add(new AppMenuItem(Start.getInstance().createFormulaAction((FormElement) child)));
			}
		}
		return menu;
	}
}

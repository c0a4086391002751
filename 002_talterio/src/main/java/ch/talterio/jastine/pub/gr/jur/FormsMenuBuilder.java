/*
 * Fills the given menu with one item per form instance that the tax model's data yields for the
 * start object's navigation sequence, each item running the action the start object creates for
 * it.
 */
package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jastine.FormDefinition;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.elements.FormElement;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jfw.ui.AppMenu;
import ch.talterio.jfw.ui.AppMenuItem;

import java.util.Iterator;

/**
 * Füllt das Menü Formulare: ein Eintrag je Formular der Navigationssequenz des aktuellen
 * Dokuments, der dessen erste Seite zeigt.
 */
public class FormsMenuBuilder {

	public AppMenu buildMenu(AppMenu menu) {
		// With no open document or no loaded tax model the menu comes back untouched.
		if (Start.getInstance().getCurrentDocument() == null || !TaxManager.getInstance().hasTaxModel()) {
			return menu;
		}
		for (Iterator i = TaxManager.getInstance().getTaxModelData().elementIterator(Start.getInstance().getNavigationSequence()); i.hasNext();) {
			final FormInstance form = (FormInstance) i.next();
			// The wrapper exposes the form's name as ID and the instance's title; it has no
			// definition and clearing it does nothing.
			menu.add(new AppMenuItem(Start.getInstance().createFormulaAction(new FormElement() {
				public String getId() {
					return form.getForm().getName();
				}

				public String getTitle() {
					return form.getTitle();
				}

				public FormDefinition getDefinition() {
					return null;
				}

				public void clear() {
				}
			})));
		}
		return menu;
	}
}
